/*
 * Drives a set of timer monitors from one Handler on the shared monitorThread looper. addMonitor
 * registers at most one monitor per MemoryType. start arms a single delayed message whose delay is
 * the time until the earliest monitor is due; each delivery checks every due monitor and then
 * re-arms. Each entry keeps its last result, and the listener hears only of rises in level. stop
 * cancels the pending message and clears the running flag, which the handler also checks.
 */
package com.lordaren.fireeye.memory.monitor

import android.os.Handler
import android.os.Message
import android.os.SystemClock

import com.lordaren.fireeye.memory.common.MemoryEvent
import com.lordaren.fireeye.memory.common.MemoryLevel
import com.lordaren.fireeye.memory.common.MemoryType
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.util.monitorThread

class MonitorThread (
    private val mListener: IInnerMonitorResult
) : ITimerTrigger {
    companion object {
        private const val MSG_DETECT = 0x33F

        private const val TAG = "MonitorThread"
    }

    /**
     * Per-monitor bookkeeping: lastTime starts at 0, so a new monitor is due at once; running
     * blocks a second check while a callback is outstanding; level is the last result seen.
     */
    private class MonitorEntry internal constructor(val monitor: ITimerMonitor) {

        var lastTime: Long = 0

        var running: Boolean = false

        var level: MemoryLevel = MemoryLevel.NORMAL

        fun isType(type: MemoryType): Boolean {
            return monitor.type() == type
        }

    }

    private var mRunning = false

    private val mMonitors = ArrayList<MonitorEntry>()

    private val mHandler by lazy {
        object : Handler(monitorThread.looper) {
            override fun handleMessage(msg: Message) {
                // A message already queued when stop ran is dropped here instead of re-arming.
                if (!mRunning) {
                    return
                }
                detect()
                startNextDelay()
            }
        }
    }

    fun start() {
        MLog.i(TAG, "start")
        mRunning = true
        MemoryEvent.dispatch(100)
        startNextDelay()
    }

    fun stop() {
        MLog.i(TAG, "stop")
        stopNext()
        mRunning = false
    }

    override fun addMonitor(monitor: ITimerMonitor) {
        // A second monitor of an already registered type is logged and dropped, and the first one
        // stays.
        val entry: MonitorEntry? = mMonitors.firstOrNull { it.isType(monitor.type()) }
        if (entry != null) {
            MLog.e(TAG, "addMonitor ignore, type " + monitor.type())
            return
        }
        mMonitors.add(MonitorEntry(monitor))
    }

    private fun startNextDelay() {
        if (!mRunning) {
            return
        }
        val nextTime = nextTime()
        // A negative delay means there are no monitors, so nothing is scheduled; removing first
        // keeps at most one detect message pending.
        if (nextTime >= 0) {
            mHandler.removeMessages(MSG_DETECT)
            mHandler.sendEmptyMessageDelayed(MSG_DETECT, nextTime)
        }
    }

    private fun stopNext() {
        mHandler.removeMessages(MSG_DETECT)
    }

    // Delay until the earliest monitor is due, or -1 when there is none.
    private fun nextTime(): Long {
        var next = Long.MAX_VALUE
        for (entry in mMonitors) {
            // Example: lastTime 4000 and interval 5000 give a due time of 9000; at elapsedRealtime
            // 7500 the delay is 1500, and an overdue monitor yields 0.
            next = (entry.lastTime + entry.monitor.interval()).coerceAtMost(next)
        }
        return if (next == Long.MAX_VALUE) {
            -1
        } else ((next - SystemClock.elapsedRealtime())).coerceAtLeast(0)
    }

    private fun detect() {
        for (entry in mMonitors) {
            // Monitors due within the next 300 ms are checked in this round too.
            if (entry.lastTime + entry.monitor.interval() > SystemClock.elapsedRealtime() + 300) {
                continue
            }
            // lastTime is stamped before the running check, so a monitor whose previous check has
            // not called back is skipped and pushed a full interval on.
            entry.lastTime = SystemClock.elapsedRealtime()
            if (entry.running) {
                MLog.i(TAG, "detect ignore: type " + entry.monitor.type() + " running")
                continue
            }
            entry.running = true
            // running stays true until this callback fires, whether at once or later; a check that
            // never calls back leaves its monitor skipped on every later round.
            entry.monitor.check(
                {
                    onDetectResult(entry, it)
                    entry.running = false
                }
            )
        }
    }

    private fun onDetectResult(monitorEntry: MonitorEntry, level: MemoryLevel) {
        if (monitorEntry.level == level) {
            return
        }

        MLog.i(TAG, "onDetectResult: from " + monitorEntry.level + " to " + level)

        // Only a rise by MemoryLevel's ordering notifies the listener; a fall is just recorded, so
        // a later rise reports again.
        if (monitorEntry.level < level) {
            mListener.onDangerous(
                monitorEntry.monitor as IMonitor, level)
        }
        monitorEntry.level = level
    }
}
