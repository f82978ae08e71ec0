/*
 * Samples the process VmSize into the shared MemoryStatus and calls back DANGEROUS when a 32-bit
 * process exceeds the configured limit divided by 1024, or when VmSize rose by more than the
 * configured increment since the previous sample, otherwise NORMAL.
 */
package com.lordaren.fireeye.memory.monitor

import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.MemoryLevel
import com.lordaren.fireeye.memory.common.MemoryStatus
import com.lordaren.fireeye.memory.common.MemoryType
import com.lordaren.fireeye.memory.util.MemoryUtil

class VmSizeMonitor(private val data: MemoryStatus): AbstractTimerMonitor() {
    override fun type() = MemoryType.VIRTUAL_MEMORY

    override fun check(cb: (MemoryLevel) -> Unit) {
        // Captured before the overwrite as the growth baseline; a baseline of zero never trips the
        // increment rule.
        val fromVmSize = data.vmSize
        data.vmSize = MemoryUtil.getPidStatus("VmSize")
        cb(if (isDangerous(fromVmSize, data.vmSize)) {
            MemoryLevel.DANGEROUS
        } else {
            MemoryLevel.NORMAL
        })
    }


    /**
     * 判断vmSize，是否危险
     */
    private fun isDangerous(from: Int, to: Int): Boolean {
        //32位超过上限
        return if (Global.comInfo.is64Bit == false && to > MemoryManager.config.vmThreshold / 1024) {
            // Reached only when is64Bit is exactly false; a null value falls through to the
            // increment test.
            true
        } else {
            //超过增量
            MemoryManager.config.vmIncrement > 0 && from > 0 && to - from > MemoryManager.config.vmIncrement
        }
    }

    override fun interval(): Long {
        return MemoryManager.config.vmInterval
    }

    override fun analysisType(): Int {
        return Companion.analysisType()
    }

    companion object {
        fun analysisType() = 19
    }
}
