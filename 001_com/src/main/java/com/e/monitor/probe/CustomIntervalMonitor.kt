/*
 * Monitor whose type and report interval are given by the caller rather than fixed.
 */
package com.e.monitor.probe

import com.e.monitor.callback.MonitorHost
import com.renbetec.monitor.MonitorHandler

internal class CustomIntervalMonitor(
    private val type: Int,
    override val interval: Long,
    host: MonitorHost,
    handler: MonitorHandler
) : Monitor(host, handler)
