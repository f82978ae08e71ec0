/*
 * Receives push callbacks from the vivo PushClient library for this app. A notification click
 * reads the "data" parameter and starts whatever activity handles the VIEW_VIVO action, passing
 * that string as the data extra. NEW_TASK is set because the receiver's context need not be an
 * activity. Any failure, such as missing params or no matching activity, is swallowed, and a new
 * registration id is only logged.
 */
package com.zaltatro.common.push.vivo;

import android.content.Context;

import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.fanxing.MessageReceiver;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * Description:消息接收
 */

public class VVPushMessageReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = "VVPushMessageReceiver";
    private MessageReceiver mMessageReceiver;

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        if (null == mMessageReceiver) {
            mMessageReceiver = new MessageReceiver();
        }

        String data = null;
        try {
            // A missing data key gives null, which is still passed on as the extra.
            data = (String) msg.getParams().get("data");

            KGIntent mStartIntent = new KGIntent();
            mStartIntent.setAction("com.zaltatro.viper.push.VIEW_VIVO");
            mStartIntent.setFlags(KGIntent.FLAG_ACTIVITY_NEW_TASK);
            mStartIntent.putExtra("data", data);
            context.startActivity(mStartIntent);
        } catch (Exception ignored) {
        }
    }

    public void openApp(Context context, MsgEntity entity) {
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        VivoPushManager.log("onReceiveRegId:" + regId);
    }
}
