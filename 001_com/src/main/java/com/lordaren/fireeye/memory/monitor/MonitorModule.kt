/*
 * Runs the memory monitors and forwards their danger reports to the listener. All timer monitors
 * share one MemoryStatus and are bound once to the MonitorThread trigger, and PageMonitor is
 * started alongside it. Each report goes through postDelay, then is logged, recorded with
 * MemoryEvent and passed to the listener together with the shared status.
 */
package com.lordaren.fireeye.memory.monitor

import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.MemoryEvent
import com.lordaren.fireeye.memory.common.MemoryLevel
import com.lordaren.fireeye.memory.common.MemoryStatus
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.util.postDelay

class MonitorModule(
    private val mListener: IMonitorResult
) {
    companion object {
        private const val TAG = "MonitorModule"
    }

    private val mMemoryStatus: MemoryStatus = MemoryStatus()
    private var mInit = false
    private val mInnerMonitorListener = object : IInnerMonitorResult {
        override fun onDangerous(monitor: IMonitor, level: MemoryLevel) {
            postDelay({ onDetectResult(monitor, level) }, 0)
        }
    }
    private val mThread: MonitorThread by lazy { MonitorThread(mInnerMonitorListener) }
    private val mPageMonitor: PageMonitor by lazy { PageMonitor(mMemoryStatus, mInnerMonitorListener) }

    fun start() {
        // Monitors must be bound before the thread starts. initMonitors runs only once, so a
        // second start does not register duplicate monitors.
        initMonitors()
        mThread.start()
        mPageMonitor.start()
    }

    fun stop() {
        mThread.stop()
        mPageMonitor.stop()
    }

    /**
     * Returns the live shared object, not a copy; its fields keep changing as the monitors run.
     */
    fun getStatus(): MemoryStatus {
        return mMemoryStatus
    }

    private fun initMonitors() {
        if (mInit) {
            return
        }
        mInit = true
        // The Java heap and fd monitors depend on config flags; the others are always bound.
        if (MemoryManager.config.enableDalvikAnalysis) {
            JavaMonitor(mMemoryStatus).bindTrigger(mThread)
        }
        NativeMonitor(mMemoryStatus).bindTrigger(mThread)
        if (MemoryManager.config.enableFdAnalysis) {
            FdMonitor(mMemoryStatus).bindTrigger(mThread)
        }
        ThreadMonitor(mMemoryStatus).bindTrigger(mThread)
        VmSizeMonitor(mMemoryStatus).bindTrigger(mThread)
        PssMonitor(mMemoryStatus).bindTrigger(mThread)

        PrintMonitor(mMemoryStatus).bindTrigger(mThread)
    }

    private fun onDetectResult(monitor: IMonitor, level: MemoryLevel) {
        MLog.i(
            TAG,
            "onDetectResult type ${monitor.type()}, analysis ${monitor.analysisType()}, level $level, status $mMemoryStatus"
        )
        MemoryEvent.onDangerous(monitor.type(), monitor.analysisType())
        mListener.onDangerous(monitor, level, mMemoryStatus)
    }

}
