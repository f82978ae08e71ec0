/*
 * Batches posted blocks and runs them through executeTask with at most one flush scheduled at a
 * time, so blocks run one after another in post order.
 */
package com.lordaren.fireeye.fluency.impl

import com.lordaren.fireeye.fluency.dependence.ISerialDispatcher

internal class DefaultSerialDispatcher(
        private val executeTask: (task: () -> Unit) -> Unit
) : ISerialDispatcher {

    /**
     * True from scheduling until a flush finds the queue empty; while it is set, post only
     * enqueues.
     */
    private var active = false
    private val taskQueue = ArrayList<() -> Unit>()

    private val flushTask: () -> Unit = {
        val tasks: Array<Any?>
        try {
            // Blocks run outside the lock, so posts from other threads or from a running block are
            // not held up. Those posts wait in the queue for the rescheduled flush.
            synchronized(taskQueue) {
                tasks = taskQueue.toArray()
                taskQueue.clear()
            }
            for (task in tasks) {
                @Suppress("UNCHECKED_CAST")
                (task as () -> Unit)()
            }
        } finally {
            // Placed in finally so active is reset, or the next flush scheduled, even when a block
            // throws.
            synchronized(taskQueue) {
                // still has task
                if (taskQueue.isNotEmpty()) {
                    scheduleFlushTasks()
                } else {
                    active = false
                }

            }
        }
    }

    private fun scheduleFlushTasks() {
        executeTask(flushTask)
    }

    override fun post(block: () -> Unit) {
        synchronized(taskQueue) {
            taskQueue.add(block)
            if (!active) {
                active = true
                scheduleFlushTasks()
            }
        }
    }
}
