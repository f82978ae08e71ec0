/*
 * Posts a non-null Runnable to the application main looper after the given delay in milliseconds;
 * a null Runnable is ignored.
 */
package com.zaltatro.ktv.android.common.misc;

import android.os.Handler;

import com.zaltatro.common.app.KGCommonApplication;

public class MainThreadRunner {
    public static void postToMainThreadDelayed(Runnable run,long delay){
        if (run == null){
            return;
        }
        // A new Handler is created per call; the posted Runnable is what the message queue keeps.
        Handler handler = new Handler(KGCommonApplication.getContext().getMainLooper());
        handler.postDelayed(run,delay);
    }
}
