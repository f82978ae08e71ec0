/*
 * Entry point for fee tasks in the support process. It is a singleton that owns a queue holding at
 * most 12 tasks, a FeeTaskWorker thread that takes them in order, and a FeeSubTaskDispatcher for
 * background work. start must run before queued tasks are picked up. enqueue queues tasks that are
 * enabled and ready, calls execute on the caller's thread for enabled tasks that are not ready,
 * and calls onSkip for disabled ones.
 */
package com.zaltatro.common.musicfees.framework;

import android.annotation.SuppressLint;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 计费任务管理器
 * <p>
 * 计费多任务的管理入口
 */
public class FeeTaskManager {

    /**
     * With a capacity of 12, add throws IllegalStateException when the queue is full. enqueue
     * catches it, so a 13th pending task is dropped.
     */
    private final ArrayBlockingQueue<FeeTask<?>> taskQueue = new ArrayBlockingQueue<>(12);
    private FeeTaskWorker worker;
    private FeeSubTaskDispatcher dispatcher;

    private static volatile FeeTaskManager instance = null;

    @SuppressLint("Assert")
    public static FeeTaskManager getInstance() {
        // This check is active only when assertions are enabled.
        assert KGCommonApplication.isSupportProcess();

        if (instance == null) {
            synchronized (FeeTaskManager.class) {
                if (instance == null) {
                    instance = new FeeTaskManager();
                }
            }
        }
        return instance;
    }

    private FeeTaskManager(){}

    /**
     * 启动单例
     */
    public void start() {
        // Any earlier worker and dispatcher are stopped first, so calling start twice does not
        // leave two worker threads. The queue is kept, so tasks still in it go to the new worker.
        stop();
        worker = new FeeTaskWorker(taskQueue);
        worker.start();
        dispatcher = new FeeSubTaskDispatcher();
        dispatcher.start();
    }

    /**
     * 停止单例
     */
    public void stop() {
        if (worker != null) {
            worker.shutdown();
        }
        if (dispatcher != null) {
            dispatcher.stop();
        }
    }

    /**
     * 提交计费任务
     * @param task 计费任务
     */
    public void enqueue(FeeTask<?> task) {
        assert task != null;

        if (task.isEnabled()) {
            if (task.isReady()) {
                try {
                    taskQueue.add(task);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                task.execute();
            }
        } else {
            task.onSkip();
        }
    }

    /**
     * @return 当前任务管理器的线程当前执行的计费任务
     */
    public FeeTask<?> getCurrentTask() {
        if (worker != null) {
            final FeeTask<?> task = worker.getCurrent();
            if (task != null) {
                return task;
            }
        }
        return null;
    }

    /**
     * 将给定的逻辑提交到该管理器的副线程中执行
     * @param task 待执行逻辑
     */
    public void postCallback(FeeSubTask task) {
        // Before start, dispatcher is null and the task is silently dropped.
        if (dispatcher != null) {
            dispatcher.post(task);
        }
    }
}
