/*
 * Base for monitors: it collects frame gaps through frameListener while reports are pending and
 * turns them into a score when reportSink is called. Subclasses set the interval. The sink removes
 * the listener once nothing is pending, copies and clears the gaps under the list's lock, formats
 * any stack and hands the built result to the host.
 */
package com.e.monitor.probe

import com.e.monitor.callback.MonitorHost
import com.e.monitor.callback.ReportSink
import com.renbetec.monitor.FrameStats
import com.renbetec.monitor.MonitorHandler
import com.lordaren.stacktrace.StackTraceSnapshot
import listener.FrameListener
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

internal abstract class Monitor(
    protected val host: MonitorHost,
    protected val handler: MonitorHandler
) : FrameListener {
    private val frameTimes: MutableList<Long> = Collections.synchronizedList(mutableListOf<Long>())
    protected val pendingCount = AtomicInteger(0)
    protected abstract val interval: Long

    protected val frameListener = FrameListener { frameTime -> frameTimes.add(frameTime) }

    protected val reportSink = object : ReportSink {
        override fun report(
            type: Int,
            category: String,
            extra: Map<String, String>?,
            stack: StackTraceSnapshot?
        ) {
            // Stop collecting frames once the last pending report has come in
            val pendingTasksCount = pendingCount.decrementAndGet()
            if (pendingTasksCount == 0) {
                host.removeListener(1, frameListener)
            }
            // With no frames collected nothing is reported, although the pending count has already
            // been decremented.
            if (frameTimes.isEmpty()) {
                return
            }

            // Copy and clear share the list's own lock, which synchronizedList also uses for add,
            // so a frame arriving concurrently is neither lost nor counted twice.
            val frameTimesCopy = synchronized(frameTimes) {
                ArrayList(frameTimes).also { frameTimes.clear() }
            }
            val threadStackEntries = stack?.stackTrace
            val stackTrace = if (threadStackEntries == null || threadStackEntries.isEmpty())
                ""
            else
                FrameStats.formatStackTrace(threadStackEntries)
            host.reportSmoothScore(
                FrameStats.buildResult(
                    type, category, extra, frameTimesCopy, stackTrace
                )
            )
        }
    }

    override fun onFrame(frameTime: Long) {}
}
