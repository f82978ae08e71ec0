/*
 * Samples the process thread count into the shared MemoryStatus and calls back DANGEROUS when the
 * new count passes the configured ceiling or rose by more than the configured increment since the
 * previous sample, otherwise NORMAL; a zero baseline never trips the growth rule.
 */
package com.lordaren.fireeye.memory.monitor

import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.MemoryLevel
import com.lordaren.fireeye.memory.common.MemoryStatus
import com.lordaren.fireeye.memory.common.MemoryType
import com.lordaren.fireeye.memory.util.MemoryUtil

class ThreadMonitor(private val data: MemoryStatus): AbstractTimerMonitor() {
    override fun type() = MemoryType.THREAD_COUNT

    override fun check(cb: (MemoryLevel) -> Unit) {
        // Read before overwriting, because it is the growth baseline: with from 100, to 160 and an
        // increment of 50, the rise of 60 gives DANGEROUS.
        val fromThreadCount = data.threadCount
        data.threadCount = MemoryUtil.getPidStatus("Threads")
        cb(if (isDangerous(fromThreadCount, data.threadCount)) {
            MemoryLevel.DANGEROUS
        } else {
            MemoryLevel.NORMAL
        })
    }

    /**
     * 判断threadCount，是否危险
     */
    private fun isDangerous(from: Int, to: Int): Boolean {
        //超过上限
        return if (to > MemoryManager.config.threadThreshold) {
            true
        } else {
            //超过增量
            MemoryManager.config.threadIncrement > 0 && from > 0 && to - from > MemoryManager.config.threadIncrement
        }
    }

    override fun interval(): Long {
        return MemoryManager.config.threadInterval
    }

    override fun analysisType(): Int {
        return Companion.analysisType()
    }

    companion object {
        fun analysisType() = 8
    }
}
