/*
 * Checks Java heap use on each timer tick and reports DANGEROUS or NORMAL through the callback.
 * check first copies the shared MemoryStatus as the previous sample, then writes fresh totalMemory
 * and freeMemory values into it. isDangerous then compares the new reading with the old one.
 */
package com.lordaren.fireeye.memory.monitor

import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.MemoryLevel
import com.lordaren.fireeye.memory.common.MemoryStatus
import com.lordaren.fireeye.memory.common.MemoryType
import com.lordaren.fireeye.memory.common.clone

class JavaMonitor(
    private val data: MemoryStatus
) : AbstractTimerMonitor() {
    companion object {
        fun analysisType(): Int {
            return 3
        }
    }

    override fun type(): MemoryType {
        return MemoryType.DALVIK
    }

    override fun analysisType(): Int {
        return Companion.analysisType()
    }

    override fun interval(): Long {
        return MemoryManager.config.dalvikInterval
    }

    override fun check(cb: (MemoryLevel) -> Unit) {
        // The copy must be taken before the update, because data is changed in place and is shared
        // with the other monitors.
        val assign = data.clone()
        val current = data.apply {
            dalvikSize = Runtime.getRuntime().totalMemory()
            dalvikFree = Runtime.getRuntime().freeMemory()
        }
        cb(if (isDangerous(assign, current)) MemoryLevel.DANGEROUS else MemoryLevel.NORMAL)
    }

    private fun isDangerous(
        assign: MemoryStatus,
        current: MemoryStatus
    ): Boolean {
        // A zero max would cause a division by zero below.
        if (current.dalvikMax > 0L && current.dalvikSize > 0L) {
            // 1、Java 使用的 heap 总量大于系统设定阈值
            val total = current.dalvikSize
            val free = current.dalvikFree
            val max = current.dalvikMax
            // Used heap is taken as an integer percent of the maximum. For example, total 200 MB,
            // free 40 MB and max 256 MB give 160 * 100 / 256 = 62, truncated.
            if ((total - free) * 100 / max > MemoryManager.config.dalvikThreshold) {
                return true
            }
            // 2、Java 使用的 heap 总量环比前一次增量超过阈值
            if (assign.dalvikSize <= 0L) {
                // On the first check there is no earlier sample to compare against.
                return false
            }
            return MemoryManager.config.dalvikIncrement > 0 &&
                    (current.dalvikSize - current.dalvikFree) - (assign.dalvikSize - assign.dalvikFree) > MemoryManager.config.dalvikIncrement
        }
        return false
    }
}
