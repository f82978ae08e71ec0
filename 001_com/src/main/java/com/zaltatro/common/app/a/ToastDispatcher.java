/*
 * Posts toast requests from any thread to a Handler on the main looper, which shows them using the
 * dispatcher's context. Each public method ignores null or empty text and encodes its kind in
 * msg.what. 0 is an icon toast carrying the icon id in arg1, 1 is a plain message, and 2 is a
 * message that replaces any still-queued one.
 */
package com.zaltatro.common.app.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.ToastUtils;

public class ToastDispatcher {
    private Context context;

    public ToastDispatcher(Context context) {
        this.context = context;
    }

    private class ToastHandler extends Handler {

        public ToastHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 有Icon的Toast
                    CustomToast.showIconToast(context, msg.arg1, (String) msg.obj, 0).show();
                    break;
                case 1:
                    ToastUtils.show(context, (String) msg.obj);
                    break;
                case 2:
                    ToastUtils.show(context, (String) msg.obj);
                    break;
            }
        }
        
    }
    
    private ToastHandler handler;
    
    /**
     * Creates the handler on first use; it is synchronized so concurrent callers share one
     * instance.
     */
    private synchronized ToastHandler getHandler() {
        if (handler == null)
            handler = new ToastHandler();
        
        return handler;
    }
    
    public void showToast(String msg, int icon) {        
        if (!TextUtils.isEmpty(msg))
            getHandler().obtainMessage(0, icon, 0, msg).sendToTarget();
    }
    
    public void showToast(String msg) {
        this.showToast(msg, -1);
    }
    
    public void showMessage(String msg) {      
        if (!TextUtils.isEmpty(msg))
            getHandler().obtainMessage(1, msg).sendToTarget();
    }

    public void showMessageReplacing(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // Drops queued kind-2 messages that have not been handled yet, so only the latest one
            // is shown; a toast already displayed is not affected.
            getHandler().removeMessages(2);
            getHandler().obtainMessage(2, msg).sendToTarget();
        }
    }

}
