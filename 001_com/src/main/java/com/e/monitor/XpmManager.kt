/*
 * Singleton host that builds frame monitors from a bit switch and routes their listeners and
 * scores. setSwitch rebuilds the monitor map from the threshold keys whose bits are on, then adds
 * custom-interval monitors from extMonitorParams. Monitors register listeners through addListener,
 * which feeds the shared FrameDispatcher, whose frame-time monitor is the MonitorHandler on a
 * dedicated thread. Scores coming back through reportSmoothScore are posted to TaskExecutor and
 * forwarded to the current ScoreListener.
 */
package com.e.monitor

import android.os.HandlerThread
import android.util.SparseArray
import com.e.monitor.callback.MonitorHost
import com.e.monitor.callback.ScoreListener
import com.renbetec.monitor.FrameStats
import com.renbetec.monitor.MonitorHandler
import com.renbetec.monitor.MonitorResult
import com.renbetec.monitor.TaskExecutor
import com.renbetec.monitor.XpmDebug
import com.renbetec.monitor.XpmSwitch
import com.e.monitor.dispatch.FrameDispatcher
import com.e.monitor.probe.CustomIntervalMonitor
import com.e.monitor.probe.FiveSecondMonitor
import com.e.monitor.probe.ItemClickMonitor
import com.e.monitor.probe.TenSecondMonitor
import com.e.monitor.probe.ThreeSecondMonitor
import com.e.monitor.probe.TwoSecondMonitor
import config.FeatureSwitch
import listener.FpsListener
import listener.FrameListener

object XpmManager : MonitorHost {
    /**
     * Keyed by switch bit; holds only the monitors built by the latest setSwitch call.
     */
    private val monitors = SparseArray<Any>()
    private val switches = FeatureSwitch()
    /**
     * Maps an extension monitor type to its interval; setSwitch validates every key here and
     * builds a CustomIntervalMonitor when that bit is on.
     */
    private val extMonitorParams = SparseArray<Long>()

    private val handler: MonitorHandler
    private val frameDispatcher: FrameDispatcher
    private var scoreListener: ScoreListener? = null

    init {
        // The thread must be started before its looper is read, since the looper exists only once
        // the thread runs.
        val thread = HandlerThread("XpmManager")
        thread.start()
        handler = MonitorHandler(thread.looper, switches)
        frameDispatcher = FrameDispatcher(handler)
    }

    fun setSwitch(switch: Int) {
        switches.setSwitch(switch)

        // Previous monitors are dropped before rebuilding, so a bit that has been switched off
        // loses its monitor.
        monitors.clear()

        FrameStats.getThresholds().forEach {
            val key = it.toInt()
            if (switches.isSwitchOn(key)) {
                // Every enabled threshold key must be one of these bits; for example, key 32 with
                // its bit on throws.
                val monitor = when (key) {
                    1 -> TwoSecondMonitor(this, handler)
                    2 -> FiveSecondMonitor(this, handler)
                    4 -> ItemClickMonitor(this, handler)
                    8 -> TenSecondMonitor(this, handler)
                    16 -> ThreeSecondMonitor(this, handler)
                    else -> throw RuntimeException("[setSwitch] need add corresponding monitor")
                }
                monitors.put(key, monitor)
            }
        }

        val size = extMonitorParams.size()
        (0 until size).forEach {
            val type = extMonitorParams.keyAt(it)
            // Extension types must be a single bit above 64 that no built-in monitor uses
            if (FrameStats.getThresholds().contains(extMonitorParams.keyAt(it))
                || type and (type - 1) != 0 || type <= 64
            ) {
                throw RuntimeException("[setSwitch] type is illegal $type")
            }
            if (switches.isSwitchOn(type)) {
                val interval = extMonitorParams.valueAt(it)
                monitors.put(type, CustomIntervalMonitor(type, interval, this, handler))
            }
        }
    }

    fun setLogEnabled(enabled: Boolean) {
        XpmDebug.setEnabled(enabled)
    }

    fun setReportEnabled(enabled: Boolean) {
        switches.setReportEnabled(enabled)
    }

    fun setTraceEnabled(enabled: Boolean) {
        XpmSwitch.setEnabled(enabled)
    }

    fun setScoreListener(listener: ScoreListener) {
        scoreListener = listener
    }

    private class SmoothScoreReporter(private val params: MonitorResult) : Runnable {
        override fun run() {
            XpmDebug.info("XpmManager", params.toString())
            // scoreListener is read when the task runs, so a listener set after posting still gets
            // the result; if none is set, nothing is forwarded.
            scoreListener?.reportSmoothScore(params)
        }
    }

    override fun reportSmoothScore(params: MonitorResult) {
        TaskExecutor.post(SmoothScoreReporter(params))
    }

    override fun addListener(type: Int, listener: Any) {
        // Type 1 registers a per-frame FrameListener and type 2 an FpsListener. Other types are
        // ignored, and a listener of the wrong kind throws ClassCastException.
        when (type) {
            1 -> {
                frameDispatcher.addFrameListener(listener as FrameListener)
            }
            2 -> {
                frameDispatcher.addFpsListener(listener as FpsListener)
            }
        }
    }

    override fun removeListener(type: Int, listener: Any) {
        when (type) {
            1 -> {
                frameDispatcher.removeFrameListener(listener as FrameListener)
            }
            2 -> {
                frameDispatcher.removeFpsListener(listener as FpsListener)
            }
        }
    }
}
