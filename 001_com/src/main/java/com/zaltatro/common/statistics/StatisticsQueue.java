package com.zaltatro.common.statistics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One background thread that runs statistics reports and uploads in the order they are queued.
 * flush runs the tasks still waiting on the caller's thread.
 */
public class StatisticsQueue {
    private static final StatisticsQueue instance = new StatisticsQueue();
    private final LinkedBlockingQueue<Runnable> pending = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor executor;

    private StatisticsQueue() {
        executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, pending, r -> {
            Thread thread = new Thread(r, "StatisticsQueue");
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public static StatisticsQueue getInstance() {
        return instance;
    }

    public void post(Runnable task) {
        execute(task);
    }

    public void execute(Runnable task) {
        if (task != null) {
            executor.execute(task);
        }
    }

    public void flush() {
        List<Runnable> tasks = new ArrayList<>();
        pending.drainTo(tasks);
        for (Runnable task : tasks) {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
