package com.e.monitor.probe

import com.e.monitor.callback.MonitorHost
import com.renbetec.monitor.MonitorHandler

internal class TwoSecondMonitor internal constructor(host: MonitorHost, handler: MonitorHandler) :
    Monitor(host, handler) {

    /**
     * 2000 ms delay; setSwitch registers this monitor under switch bit 1.
     */
    override val interval: Long = 2000
}
