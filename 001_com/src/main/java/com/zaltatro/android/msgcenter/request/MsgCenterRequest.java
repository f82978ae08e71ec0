package com.zaltatro.android.msgcenter.request;

import com.zaltatro.android.msgcenter.push.PushNotificationManager;
import com.zaltatro.common.msgcenter.MsgListener;
import com.zaltatro.common.msgcenter.MsgServiceHolder;

/**
 * The app's services for the message centre: new messages become notifications through
 * PushNotificationManager.
 */
public class MsgCenterRequest implements MsgServiceHolder {

    private int type;

    public MsgCenterRequest setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Object getService(Class<?> service) {
        if (service == MsgListener.class) {
            return PushNotificationManager.getInstance();
        }
        return null;
    }
}
