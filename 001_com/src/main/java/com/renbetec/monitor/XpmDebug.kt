/*
 * Process-wide debug logging gate: info and error write to Android Log under "Xpm@" plus the tag,
 * only after setEnabled(true); it is off by default.
 */
package com.renbetec.monitor

import android.util.Log

class XpmDebug {
    companion object {
        private var enabled = false

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        fun isEnabled(): Boolean {
            return enabled
        }

        fun info(tag: String, value: String) {
            if (isEnabled()) {
                Log.i("Xpm@$tag", value)
            }
        }

        fun error(tag: String, value: String) {
            if (isEnabled()) {
                Log.e("Xpm@$tag", value)
            }
        }
    }

}
