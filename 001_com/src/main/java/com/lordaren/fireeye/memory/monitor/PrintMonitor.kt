/*
 * Logs the shared MemoryStatus every 10 seconds and hands it to MemoryEvent.onMonitorStatus. Its
 * result is always NORMAL, so under MonitorThread it never triggers onDangerous.
 */
package com.lordaren.fireeye.memory.monitor

import com.lordaren.fireeye.memory.common.MemoryEvent
import com.lordaren.fireeye.memory.common.MemoryLevel
import com.lordaren.fireeye.memory.common.MemoryStatus
import com.lordaren.fireeye.memory.common.MemoryType
import com.lordaren.fireeye.memory.util.MLog

class PrintMonitor (
    private val data: MemoryStatus) : AbstractTimerMonitor() {
    companion object {
        private const val TAG = "PrintMonitor"
    }

    override fun check(cb: (MemoryLevel) -> Unit) {
        MLog.i(TAG, data.toString())
        MemoryEvent.onMonitorStatus(data)
        // Calling back also lets MonitorThread clear this entry's running flag.
        cb(MemoryLevel.NORMAL)
    }

    override fun type(): MemoryType {
        return MemoryType.NONE
    }

    override fun analysisType(): Int {
        return 0x00
    }

    override fun interval(): Long {
        return 10 * 1000
    }
}
