package com.lordaren.fireeye.memory.monitor

import com.lordaren.fireeye.memory.common.MemoryLevel

/** A monitor's reading, to MonitorModule. */
interface IInnerMonitorResult {
    fun onDangerous(monitor: IMonitor, level: MemoryLevel)
}
