/*
 * Base for request classes: packs a result into a pooled Message with the given what and posts it
 * to the handler.
 */
package com.zaltatro.fanxing.livehall.logic.request;

import android.os.Handler;
import android.os.Message;

public class MessageSender {

    protected void sendMessage(Handler target, Object object, int what) {
        final Message msg = target.obtainMessage();
        msg.obj = object;
        msg.what = what;
        msg.sendToTarget();
    }

}
