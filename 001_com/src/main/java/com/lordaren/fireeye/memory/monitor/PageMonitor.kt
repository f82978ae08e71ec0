/*
 * Identifies a monitor of MemoryType.PAGE with analysis type 3 through IMonitor; it keeps the
 * shared MemoryStatus and listener but defines no interval or check.
 */
package com.lordaren.fireeye.memory.monitor

import com.lordaren.fireeye.memory.common.MemoryStatus
import com.lordaren.fireeye.memory.common.MemoryType

class PageMonitor (
    private val data: MemoryStatus,
    private val mListener: IInnerMonitorResult) : IMonitor {

    companion object {
        fun analysisType(): Int {
            return 0x02 or 0x01
        }
    }

    override fun type(): MemoryType {
        return MemoryType.PAGE
    }

    override fun analysisType(): Int {
        return Companion.analysisType()
    }

    fun start() {
    }

    fun stop() {
    }



}
