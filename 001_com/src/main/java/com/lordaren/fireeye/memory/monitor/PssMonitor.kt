/*
 * Reads total PSS with Debug.getPss every pssInterval and stores it in the shared MemoryStatus. It
 * reports DANGEROUS when PSS exceeds a threshold or rose too much since the previous read.
 */
package com.lordaren.fireeye.memory.monitor

import android.os.Debug

import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.MemoryLevel
import com.lordaren.fireeye.memory.common.MemoryStatus
import com.lordaren.fireeye.memory.common.MemoryType

class PssMonitor (
    private val data: MemoryStatus
) : AbstractTimerMonitor() {

    companion object {
        fun analysisType(): Int {
            return 0x02 or 0x01
        }
    }

    override fun interval(): Long {
        return MemoryManager.config.pssInterval
    }

    override fun type(): MemoryType {
        return MemoryType.PSS
    }

    override fun analysisType(): Int {
        return Companion.analysisType()
    }

    override fun check(cb: (MemoryLevel) -> Unit) {
        val last = data.totalPss
        data.totalPss = Debug.getPss()
        val level = if (isDangerous(last, data.totalPss)) MemoryLevel.DANGEROUS else MemoryLevel.NORMAL
        cb.invoke(level)
    }

    private fun isDangerous(from: Long, to: Long): Boolean {
        // Debug.getPss reports kilobytes, and the config values are divided by 1024 before
        // comparing; for example, a pssThreshold of 1073741824 becomes 1048576.
        if (to > MemoryManager.config.pssThreshold / 1024) {
            return true
        }
        // The increment check is skipped on the first read, when from is 0, and when pssIncrement
        // is 0.
        return MemoryManager.config.pssIncrement > 0 && from > 0 && to - from >
                MemoryManager.config.pssIncrement / 1024
    }
}
