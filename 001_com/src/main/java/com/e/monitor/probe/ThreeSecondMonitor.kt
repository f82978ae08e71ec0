package com.e.monitor.probe

import com.e.monitor.callback.MonitorHost
import com.renbetec.monitor.MonitorHandler

internal class ThreeSecondMonitor internal constructor(host: MonitorHost, handler: MonitorHandler) :
    Monitor(host, handler) {

    /**
     * 3000 ms delay; setSwitch registers this monitor under switch bit 16.
     */
    override val interval: Long = 3000
}
