/*
 * Lets monitors report scores and add or remove typed frame listeners.
 */
package com.e.monitor.callback

interface MonitorHost : ScoreListener {

    fun addListener(type: Int, listener: Any)

    fun removeListener(type: Int, listener: Any)
}
