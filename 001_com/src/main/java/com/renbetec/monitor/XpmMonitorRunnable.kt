/*
 * Pooled Runnable that, when run, passes its id, location, extra map and stack snapshot to a
 * ReportSink. obtain takes an instance from a pool holding up to twice the threshold count, or
 * builds one, then overwrites id, location, extra and task. MonitorHandler sets the stack, runs
 * the task, then calls recycle.
 */
package com.renbetec.monitor

import androidx.core.util.Pools
import com.lordaren.stacktrace.StackTraceSnapshot
import com.e.monitor.callback.ReportSink

class XpmMonitorRunnable(
    private var id: Int,
    private var location: String,
    private var task: ReportSink
) : Runnable {

    companion object {
        private val pool: Pools.SynchronizedPool<XpmMonitorRunnable> =
            Pools.SynchronizedPool(FrameStats.getThresholds().size * 2)

        fun obtain(
            id: Int,
            location: String,
            extra: Map<String, String>?,
            task: ReportSink
        ): XpmMonitorRunnable {
            var runnable = pool.acquire()
            if (runnable == null) {
                runnable = XpmMonitorRunnable(id, location, task)
                runnable.setExtra(extra)
            } else {
                runnable.setId(id)
                runnable.setLocation(location)
                runnable.setExtra(extra)
                runnable.task = task
            }
            return runnable
        }
    }

    private val tag: String = "XpmMonitorRunnable"
    private var extra: Map<String, String>? = null
    private var stack: StackTraceSnapshot? = null

    fun getId(): Int {
        return id
    }

    fun setId(id: Int) {
        this.id = id
    }

    fun setLocation(location: String) {
        this.location = location
    }

    fun getLocation(): String {
        return location
    }

    fun setExtra(extra: Map<String, String>?) {
        this.extra = extra
    }

    fun setStack(stack: StackTraceSnapshot?) {
        this.stack = stack
    }

    override fun run() {
        task.report(id, location, extra, stack)
    }

    /**
     * extra is cleared, but stack is kept until the next setStack. release throws
     * IllegalStateException for an instance already in the pool; that is logged rather than
     * rethrown, and a full pool simply drops the instance.
     */
    fun recycle() {
        try {
            this.extra = null
            pool.release(this)
        } catch (e: IllegalStateException) {
            XpmDebug.error(tag, e.toString())
        }
    }
}
