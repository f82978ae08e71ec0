/*
 * Collects a full memory snapshot on its own Handler at a fixed interval and passes it to a
 * callback along with the time the sampling took. The snapshot covers PSS, Java heap, native heap,
 * file descriptors when enabled, thread count and VmSize. The callback is also the on/off switch:
 * start sets it and arms the timer, stop clears it, and rescheduling ends once it is null.
 */
package com.lordaren.fireeye.memory.monitor

import android.os.Debug
import android.os.Handler
import android.os.Message

import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.MemoryStatus
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.util.MemoryUtil
import com.lordaren.fireeye.memory.util.monitorThread
import com.lordaren.fireeye.memory.util.postDelay

class StatusMonitor {
    companion object {
        private const val MSG_DETECT = 126
        private const val TAG = "StatusMonitor"
    }

    private var mCallback: ((MemoryStatus, Long) -> Unit)? = null

    private var mInterval = 60000L

    private val mHandler by lazy {
        object : Handler(monitorThread.looper) {
            override fun handleMessage(msg: Message) {
                if (mCallback == null) {
                    return
                }
                detect()
                detectDelay()
            }
        }
    }

    private val mStatus by lazy {
        MemoryStatus()
    }

    fun start(mInterval: Long, callback: (MemoryStatus, Long) -> Unit) {
        MLog.i(TAG, "start $mInterval")
        // Intervals of 1000 ms or less are ignored, and the previous value, 60000 by default, is
        // kept.
        if (mInterval > 1000) {
            this.mInterval = mInterval
        }
        mCallback = callback
        detectDelay()
    }

    fun stop() {
        MLog.i(TAG, "stop")
        // The pending message stays queued; when it fires, the null callback makes it return
        // without sampling or re-arming.
        mCallback = null
    }

    fun onKeyPoint() {
        if (mCallback != null) {
            // After a 1 s delay this samples at once and restarts the timer, so the next periodic
            // sample comes a full interval later.
            postDelay({
                detectDelay()
                detect()
            }, 1000)
        }
    }

    private fun detectDelay() {
        if (mCallback == null) {
            return
        }
        mHandler.removeMessages(MSG_DETECT)
        mHandler.sendEmptyMessageDelayed(MSG_DETECT, mInterval)
    }

    private fun detect() {
        val startTime = System.currentTimeMillis()
        mStatus.totalPss = Debug.getPss()
        val dalvikSize = Runtime.getRuntime().totalMemory()
        // A non-positive Runtime reading leaves the previous value in place.
        if (dalvikSize > 0) {
            mStatus.dalvikSize = dalvikSize
        }
        val dalvikFree = Runtime.getRuntime().freeMemory()
        if (dalvikFree > 0) {
            mStatus.dalvikFree = dalvikFree
        }
        if (MemoryManager.config.enableFdAnalysis) {
            mStatus.fdSize = MemoryUtil.getFileSize()
        }

        mStatus.nativeSize = Debug.getNativeHeapSize()
        mStatus.nativeAlloc = Debug.getNativeHeapAllocatedSize()
        mStatus.nativeFree = Debug.getNativeHeapFreeSize()

        mStatus.threadCount = MemoryUtil.getPidStatus("Threads")

        mStatus.vmSize = MemoryUtil.getPidStatus("VmSize")

        val timeCost = System.currentTimeMillis() - startTime

        // The same MemoryStatus object is overwritten on every sample, so a callback that keeps it
        // will see later values.
        mCallback?.invoke(mStatus, timeCost)
    }

}
