/*
 * Samples native heap size, allocated and free bytes into the shared MemoryStatus every
 * nativeInterval. It reports DANGEROUS when native allocation is large relative to dalvikMax or
 * grew too fast since the previous sample.
 */
package com.lordaren.fireeye.memory.monitor

import android.os.Debug

import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.MemoryLevel
import com.lordaren.fireeye.memory.common.MemoryStatus
import com.lordaren.fireeye.memory.common.MemoryType
import com.lordaren.fireeye.memory.common.clone

class NativeMonitor (
    private val data: MemoryStatus
): AbstractTimerMonitor() {

    companion object {
        fun analysisType(): Int {
            return 0x02 or 0x01
        }
    }

    private fun isDangerous(from: MemoryStatus, to: MemoryStatus): Boolean {
        // Both checks need a positive dalvikMax and allocation, and with either unset the result
        // is NORMAL. Example: 256 MB allocated against a 512 MB dalvikMax gives 50, which is
        // dangerous when nativeThreshold is below 50.
        if (to.dalvikMax > 0 && to.nativeAlloc > 0) {
            if (to.nativeAlloc * 100 / to.dalvikMax > MemoryManager.config.nativeThreshold) {
                return true
            }

            // The growth check is off when nativeIncrement is 0 or when there is no earlier
            // sample.
            return MemoryManager.config.nativeIncrement > 0 && from.nativeAlloc > 0 &&
                    to.nativeAlloc - from.nativeAlloc > MemoryManager.config.nativeIncrement
        }

        return false
    }

    override fun type(): MemoryType {
        return MemoryType.NATIVE
    }

    override fun analysisType(): Int {
        return Companion.analysisType()
    }

    override fun interval(): Long {
        return MemoryManager.config.nativeInterval
    }

    override fun check(cb: (MemoryLevel) -> Unit) {
        // The copy keeps the previous sample for the growth check before its fields are
        // overwritten.
        val from = data.clone()
        data.nativeSize = Debug.getNativeHeapSize()
        data.nativeAlloc = Debug.getNativeHeapAllocatedSize()
        data.nativeFree = Debug.getNativeHeapFreeSize()
        val level = if (isDangerous(from, data)) MemoryLevel.DANGEROUS else MemoryLevel.NORMAL
        cb.invoke(level)
    }

}
