package com.lordaren.fireeye.memory.monitor

import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.MemoryLevel
import com.lordaren.fireeye.memory.common.MemoryStatus
import com.lordaren.fireeye.memory.common.MemoryType
import com.lordaren.fireeye.memory.common.clone
import com.lordaren.fireeye.memory.util.MemoryUtil

class FdMonitor(
    private val data: MemoryStatus
) : AbstractTimerMonitor() {
    companion object {
        fun analysisType(): Int {
            return 4
        }
    }

    override fun type(): MemoryType {
        return MemoryType.FD
    }

    override fun analysisType(): Int {
        return Companion.analysisType()
    }

    override fun interval(): Long {
        return MemoryManager.config.fdInterval
    }

    override fun check(cb: (MemoryLevel) -> Unit) {
        // Take the snapshot before refreshing, so the previous fdSize survives for the increment
        // test.
        val assign = data.clone()
        val current = data.apply { fdSize = MemoryUtil.getFileSize() }
        cb(if (isDangerous(assign, current)) MemoryLevel.DANGEROUS else MemoryLevel.NORMAL)
    }

    /**
     * 具备较高危险度的情况:
     * 1、fd 绝对数大于设定的值
     * 2、fd 增量存在递增趋势
     */
    private fun isDangerous(
        assign: MemoryStatus,
        current: MemoryStatus
    ): Boolean {
        // data was just refreshed, so this is the current absolute count.
        if (data.fdSize > MemoryManager.config.fdThreshold) {
            return true
        }
        // A non-positive increment disables this test. On the first check assign.fdSize is 0, so
        // there is no previous count yet and the test is skipped. Example: 300 then 450 with an
        // increment of 100 is dangerous.
        return MemoryManager.config.fdIncrement > 0
                && assign.fdSize > 0
                && current.fdSize - assign.fdSize > MemoryManager.config.fdIncrement
    }
}
