/*
 * Process-wide flag, off until setEnabled(true). FrameStats.buildResult reads it to decide whether
 * to copy frame times into the result.
 */
package com.renbetec.monitor

object XpmSwitch {
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        XpmSwitch.enabled = enabled
    }

    fun isEnabled(): Boolean {
        return enabled
    }
}
