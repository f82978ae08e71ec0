/*
 * Runs APM work on one shared background thread, so submitted tasks run one at a time in the order
 * they were queued.
 */
package com.zaltatro.common.apm.auto;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 所有记录分发器
 */
public class ApmExecutor {

    /**
     * 线程
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable r) {
        executor.execute(r);
    }

}
