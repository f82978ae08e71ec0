/*
 * Base for timer monitors; bindTrigger registers this monitor with the given trigger.
 */
package com.lordaren.fireeye.memory.monitor

abstract class AbstractTimerMonitor : ITimerMonitor {
    fun bindTrigger(trigger: ITimerTrigger) {
        trigger.addMonitor(this)
    }
}
