package com.lordaren.fireeye.memory.monitor

import com.lordaren.fireeye.memory.common.MemoryLevel
import com.lordaren.fireeye.memory.common.MemoryStatus

/** MonitorModule's reading with the shared status, to MemoryManager. */
interface IMonitorResult {
    fun onDangerous(monitor: IMonitor, level: MemoryLevel, status: MemoryStatus)
}
