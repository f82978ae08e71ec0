/*
 * Defines a monitor that runs periodically: interval gives its period, and check reports a
 * MemoryLevel through the callback.
 */
package com.lordaren.fireeye.memory.monitor

import com.lordaren.fireeye.memory.common.MemoryLevel

interface ITimerMonitor : IMonitor {
    fun interval(): Long
    fun check(cb: (level: MemoryLevel) -> Unit)
}
