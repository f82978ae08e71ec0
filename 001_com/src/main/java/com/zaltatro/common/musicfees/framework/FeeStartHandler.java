/*
 * Runs a fee task's callback on the main thread. scheduleCallback stores the callback and posts
 * message 1 to a Handler bound to the main Looper. handleMessage then calls startActivity on the
 * stored callback and logs how long the call took.
 */
package com.zaltatro.common.musicfees.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.utils.DebugLog;

public class FeeStartHandler implements Handler.Callback {

    /**
     * Only one callback is held. A message handled later runs whichever callback is stored at that
     * moment.
     */
    private FeeCallback callback;
    private Handler handler;

    private static volatile FeeStartHandler instance;

    public static FeeStartHandler getInstance() {
        if(instance == null) {
            instance = new FeeStartHandler();
        }
        return instance;
    }

    private FeeStartHandler() {
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    public void scheduleCallback(FeeCallback callback) {
        this.callback = callback;
        handler.sendEmptyMessage(1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is the only message this class sends. A null callback turns the message into a
        // no-op.
        if (msg.what == 1 && callback != null) {
            long ts = System.currentTimeMillis();
            if (DebugLog.DEBUG)
                DebugLog.log("musicfees", "--startActivity--" + ts);
            callback.startActivity();
            DebugLog.log("musicfees",
                    "--startActivity--" + System.currentTimeMillis() + " | " + (System.currentTimeMillis() - ts));
        }

        // Returning false passes the message on to the plain Handler's own handleMessage, which
        // does nothing.
        return false;
    }
}
