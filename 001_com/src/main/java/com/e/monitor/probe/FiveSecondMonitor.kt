/*
 * Monitor subclass whose only change is a fixed interval of 5000.
 */
package com.e.monitor.probe

import com.e.monitor.callback.MonitorHost
import com.renbetec.monitor.MonitorHandler

internal class FiveSecondMonitor internal constructor(host: MonitorHost, handler: MonitorHandler) :
    Monitor(host, handler) {

    override val interval: Long = 5000
}
