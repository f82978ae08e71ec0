/*
 * Runs posted tasks one at a time, in order, on a single background thread that is created on the
 * first post and reused afterwards.
 */
package com.renbetec.monitor

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class TaskExecutor {

    companion object {

        private var executor: Executor? = null

        fun post(runnable: Runnable) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor()
            }
            executor!!.execute(runnable)

        }
    }
}
