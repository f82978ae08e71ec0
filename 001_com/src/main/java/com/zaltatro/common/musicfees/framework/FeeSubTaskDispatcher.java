/*
 * Runs FeeSubTask work on one background HandlerThread. start creates the thread and a Handler on
 * its Looper. post wraps a task in message 65537, and handleMessage runs it on that thread,
 * printing any Exception so one failing task does not end the thread. stop drops tasks still
 * queued and quits the Looper. Before start, post does nothing because handler is still null.
 */
package com.zaltatro.common.musicfees.framework;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.utils.DebugLog;

/**
 * 任务副线程，用来分发除主线程任务外的任务
 */
public class FeeSubTaskDispatcher implements Handler.Callback {

    private HandlerThread thread;
    private Handler handler;

    /**
     * 启动该副线程
     */
    public void start() {
        thread = new HandlerThread("FeeSubTaskDispatcher");
        thread.start();
        // getLooper waits until the new thread has prepared its Looper. It returns null only if
        // the thread is no longer alive, and then no handler is made.
        if (thread.getLooper() != null) {
            handler = new Handler(thread.getLooper(), this);
        } else {
            if (DebugLog.isDebugEnabled() || DebugLog.isTraceEnabled()) {
                DebugLog.info("FeeSubTaskDispatcher",
                        "FeeSubTaskDispatcher thread not start");
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 65537) {
            try {
                ((FeeSubTask) msg.obj).run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     *
     * 将待执行逻辑提交至副线程执行
     *
     * @param task
     *            待执行逻辑
     */
    public void post(FeeSubTask task) {
        if (handler != null) {
            handler
                    .obtainMessage(65537, task)
                    .sendToTarget();
        }
    }

    /**
     * 停止副线程
     */
    public void stop() {
        if (handler != null) {
            // This drops only queued tasks; a task that is already running still finishes.
            handler.removeMessages(65537);
        }
        if (thread != null && thread.isAlive()) {
            Looper looper = thread.getLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }
}
