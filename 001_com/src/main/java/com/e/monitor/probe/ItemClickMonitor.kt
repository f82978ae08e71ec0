/*
 * Monitor for click events. reportClick counts one pending report, registers the shared frame
 * listener with the host and schedules a type 4 report task with interval 1000. The category is
 * the caller's when given; otherwise it is the clicked view's resource entry name, or its class
 * name.
 */
package com.e.monitor.probe

import android.content.res.Resources
import android.util.Log
import android.view.View
import com.e.monitor.callback.MonitorHost
import com.e.monitor.callback.ReportCallback
import com.renbetec.monitor.MonitorHandler
import com.renbetec.monitor.XpmMonitorRunnable

internal class ItemClickMonitor internal constructor(host: MonitorHost, handler: MonitorHandler) :
    Monitor(host, handler) {

    private fun reportClick(view: View?, category: String = "", extra: Map<String, String>? = null) {
        // Each call raises the pending count and the report sink lowers it, so the listener is
        // removed only after the last scheduled report.
        pendingCount.incrementAndGet()
        // The dispatcher skips a listener that is already added, so repeated clicks share one
        // registration.
        host.addListener(1, frameListener)
        if (category.isNotEmpty()) {
            handler.schedule(
                XpmMonitorRunnable.obtain(
                    4,
                    category,
                    extra,
                    reportSink
                ), interval
            )
        } else if (view != null) {
            // Fall back to the view's class name when its id has no resource entry
            val clickCategory: String = try {
                view.resources.getResourceEntryName(view.id)
            } catch (e: Resources.NotFoundException) {
                Log.e(TAG, e.toString())
                view.javaClass.simpleName
            }
            handler.schedule(
                XpmMonitorRunnable.obtain(
                    4,
                    clickCategory,
                    extra,
                    reportSink
                ), interval
            )
        }
    }

    private val clickListener = View.OnClickListener { view: View -> reportClick(view) }

    private val reportCallback: ReportCallback = object : ReportCallback {}

    override val interval: Long
        get() = 1000

    companion object {
        private const val TAG = "ItemClickMonitor"
    }
}
