/*
 * Chooses where work runs: UI work goes through a lazily built main-looper Handler, and background
 * work goes to a replaceable executor that falls back to a lazily created cached thread pool.
 */
package com.lordaren.fireeye.lib.base.util.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadUtil {

    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val defaultExecutorService: ExecutorService by lazy {
        Executors.newCachedThreadPool()
    }

    /**
     * Read on every runInThread call, so assigning or clearing it affects only tasks submitted
     * afterwards.
     */
    var executorServiceDelegate: ExecutorService? = null

    fun runOnUIThread(runnable: Runnable) {
        // On the main thread the runnable runs synchronously before returning; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else handler.post(runnable)
    }

    fun runInThread(runnable: () -> Unit) {
        (executorServiceDelegate ?: defaultExecutorService).execute(runnable)
    }

    fun isMainThread(): Boolean {
        return Looper.getMainLooper().getThread().equals(Thread.currentThread())
    }
}
