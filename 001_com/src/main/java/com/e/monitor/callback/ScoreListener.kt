/*
 * Receives each smoothness result built from collected frame times.
 */
package com.e.monitor.callback

import com.renbetec.monitor.MonitorResult

interface ScoreListener {
    fun reportSmoothScore(params: MonitorResult)
}
