/*
 * Thread that takes fee tasks one at a time from the shared queue and records each as current. For
 * a task with a callback, it posts the callback to the main thread through FeeStartHandler and
 * blocks until the task's release is called. A task without a callback stays current only until
 * the next loop. shutdown sets stopped and interrupts the thread; the loop returns when an
 * InterruptedException arrives while stopped.
 */
package com.zaltatro.common.musicfees.framework;

import java.util.concurrent.BlockingQueue;

/**
 * 计费任务队列的工作线程定义
 */
public class FeeTaskWorker extends Thread {

    private final BlockingQueue<FeeTask<?>> queue;
    /** 工作线程当前执行的计费任务 */
    private FeeTask<?> current;
    /** 线程是否停止 */
    private volatile boolean stopped = false;

    /**
     * 计费任务工作线程的构造方法
     *
     * @param queue
     *            计费任务队列
     */
    public FeeTaskWorker(BlockingQueue<FeeTask<?>> queue) {
        this.queue = queue;
    }

    /**
     * 计费任务线程处理方法<br>
     * 有计费任务时开启计费任务；当线程被要求停止时，执行清理工作并退出线程
     *
     * @see Thread#run()
     */
    @Override
    public void run() {
        while (true) {
            try {
                // Clearing current first means getCurrent returns null while the worker waits for
                // the next task.
                clearCurrent();
                final FeeTask<?> task = queue.take();
                setCurrent(task);
                if (task.getCallback() != null) {
                    FeeStartHandler.getInstance().scheduleCallback(
                            task.getCallback());
                    // This blocks the worker, so no other task is taken until this one is
                    // released.
                    task.awaitRelease();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt while not stopped is only printed, and the loop goes on.
                if (stopped) {
                    clearCurrent();
                    return;
                }
            }
        }
    }

    /**
     * 线程被要求停止
     */
    public void shutdown() {
        stopped = true;
        interrupt();
    }

    /**
     * 移除线程当前执行的计费任务
     */
    private synchronized void clearCurrent() {
        current = null;
    }

    /**
     * 将指定计费任务设置为当前线程的计费任务
     * @param task 指定计费任务
     */
    private synchronized void setCurrent(FeeTask<?> task) {
        // current is written here and read by other threads through getCurrent. The three
        // synchronized accessors share this object's lock.
        current = task;
    }

    /**
     * 获取当前线程执行的计费任务
     *
     * @return 当前线程的计费任务
     */
    public synchronized FeeTask<?> getCurrent() {
        return current;
    }
}
