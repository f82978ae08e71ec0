package com.lordaren.fireeye.memory.monitor

/** Runs the timer monitors bound to it. */
interface ITimerTrigger {
    fun addMonitor(monitor: ITimerMonitor)
}
