/*
 * Executor that defers every task until the main thread's message queue goes idle. After
 * startThread has been called, the idle callback posts the task to a background handler thread
 * with a 5-second delay; before that, it runs the task inline on the main thread. Tasks submitted
 * from other threads are first posted to the main handler, so the idle handler is always
 * registered on the main queue.
 */
package com.zaltatro.common.app.monitor.leak;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;

import java.util.concurrent.Executor;

class IdleExecutor implements Executor {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CheckThread checkThread;

    /**
     * Volatile so the main-thread idle callback sees the handler that startThread sets.
     */
    private volatile Handler checkHandler;

    @Override
    public void execute(final Runnable task) {
        if (isMainThread()) {
            runWhenIdle(task);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    runWhenIdle(task);
                }
            });
        }
    }

    void startThread() {
        // Creates the thread only once. getLooper blocks until the thread's looper is ready.
        if (checkHandler == null) {
            checkThread = new CheckThread("KugouMonitor-LeakChecker");
            checkThread.start();
            checkHandler = new Handler(checkThread.getLooper());
        }
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private void runWhenIdle(final Runnable task) {
        // Callers run this only on the main thread, so myQueue is the main queue here.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                Handler handler = checkHandler;
                if (handler == null) {
                    task.run();
                } else {
                    handler.postDelayed(task, 5000);
                }
                // Returning false unregisters the idle handler after this single run.
                return false;
            }
        });
    }

    private class CheckThread extends HandlerThread {

        private boolean started = false;

        public CheckThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            started = true;
        }
    }
}
