package com.zaltatro.android.kuqun;

import android.os.Handler;
import android.os.Message;

/**
 * Sends a message to a page's handler from a callback or a background task that may run before
 * the handler is made or after the page let it go: a null handler gets nothing.
 */
public class HandlerUtil {

    public static void sendMessage(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }

    public static void sendEmptyMessage(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
