/*
 * Lazily built process-wide singleton around one single-thread executor, so runnables given to
 * execute run one at a time in submission order. Null runnables are dropped, as is anything
 * submitted after the executor shuts down.
 */
package com.zaltatro.android.mymusic.localmusic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerialExecutor {
    private static volatile SerialExecutor instance;
    private ExecutorService executor = null;

    private SerialExecutor() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * The volatile field is read without a lock; createInstance checks again under the class lock,
     * so two racing callers still build only one instance.
     */
    public static SerialExecutor getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new SerialExecutor();
        }
    }

    public void execute(Runnable runnable) {
        if (runnable != null && !this.executor.isShutdown()) {
            this.executor.execute(runnable);
        }
    }
}
