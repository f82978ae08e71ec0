/*
 * Starts two background HandlerThreads, named BlockCanary-loop and BlockCanary-writer, when the
 * class is first loaded. It exposes a Handler bound to each thread's looper.
 */
package com.zaltatro.common.app.monitor;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 执行的Looper
 */

public final class LooperHolder {

    private static ThreadHolder loopThread = new ThreadHolder("loop");
    private static ThreadHolder writerThread = new ThreadHolder("writer");

    private static class ThreadHolder {
        private Handler handler = null;

        public ThreadHolder(String fix) {
            HandlerThread handlerThread = new HandlerThread("BlockCanary-" + fix);
            handlerThread.start();
            // getLooper waits until the started thread has prepared its looper, so the handler is
            // ready once the constructor returns.
            handler = new Handler(handlerThread.getLooper());
        }

        public Handler getHandler() {
            return handler;
        }
    }

    public static Handler getLoopHandler() {
        return loopThread.getHandler();
    }

    public static Handler getWriterHandler() {
        return writerThread.getHandler();
    }

}
