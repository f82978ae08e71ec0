package com.e.monitor.probe

import com.e.monitor.callback.MonitorHost
import com.renbetec.monitor.MonitorHandler

internal class TenSecondMonitor internal constructor(host: MonitorHost, handler: MonitorHandler) :
    Monitor(host, handler) {

    /**
     * 10000 ms delay; setSwitch registers this monitor under switch bit 8.
     */
    override val interval: Long = 10000
}
