/*
 * Adapts FPSTracer frame-metrics callbacks into the fluency framework's frame monitor.
 * attachFrameDetector registers this object as a listener, on Android O and later only. Each
 * callback condenses FrameMetrics into two vsync timestamps, a summed stage duration and the
 * total. These values and the refresh rate go to a lazily built UiThreadsFrameMonitor. Watcher
 * registration and the working flag are delegated to that same instance, which
 * notifyFrameDetectState and detachFrameDetector switch on and off.
 */
package com.lordaren.fireeye.trace.fluency

import android.os.Build
import android.view.FrameMetrics
import androidx.annotation.AnyThread
import androidx.annotation.RequiresApi
import com.lordaren.fireeye.fluency.framework.IFrameMonitor
import com.lordaren.fireeye.fluency.impl.UiThreadsFrameMonitor
import com.lordaren.fireeye.trace.listener.IFrameListener
import com.lordaren.fireeye.trace.tracer.FPSTracer
import kotlin.LazyThreadSafetyMode

class TraceFrameMonitor : IFrameMonitor, IFrameListener {

    /**
     * Created once on first use, under a lock.
     */
    private val impl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UiThreadsFrameMonitor() }

    /**
     * Holds the tracer only so detachFrameDetector can unregister; stays null until an attach
     * succeeds.
     */
    private var attachedFrameDetector: FPSTracer? = null

    override fun addFrameWatcher(watcher: IFrameMonitor.IWatcher): Boolean {
        return impl.addFrameWatcher(watcher)
    }

    override fun removeFrameWatcher(watcher: IFrameMonitor.IWatcher) {
        impl.removeFrameWatcher(watcher)
    }

    override fun isWorking(): Boolean {
        return impl.isWorking()
    }

    /**
     * The vsync timestamp metrics read in onFrameMetricsAvailable need API 26, so attach is
     * refused below O.
     */
    private fun isCompatibleRuntime(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onFrameMetricsAvailable(
        sceneName: String?,
        frameMetrics: FrameMetrics,
        droppedFrames: Float,
        refreshRate: Float
    ) {
        // sceneName and droppedFrames are not forwarded. Example: delay 1 ms, input 0, animation
        // 2, layout 3, draw 4, sync 1 gives uiThreadNs = 11,000,000.
        frameMetrics.let {
            val intendedVsync = it.getMetric(FrameMetrics.INTENDED_VSYNC_TIMESTAMP)
            val vsync = it.getMetric(FrameMetrics.VSYNC_TIMESTAMP)
            // This sums the stages up to SYNC in nanoseconds. COMMAND_ISSUE and
            // SWAP_BUFFERS are not counted; TOTAL_DURATION is passed separately.
            val uiThreadNs = it.getMetric(FrameMetrics.UNKNOWN_DELAY_DURATION) +
                    it.getMetric(FrameMetrics.INPUT_HANDLING_DURATION) +
                    it.getMetric(FrameMetrics.ANIMATION_DURATION)+
                    it.getMetric(FrameMetrics.LAYOUT_MEASURE_DURATION) +
                    it.getMetric(FrameMetrics.DRAW_DURATION) +
                    it.getMetric(FrameMetrics.SYNC_DURATION)
            val total = it.getMetric(FrameMetrics.TOTAL_DURATION)
            impl.dispatchFrame(intendedVsync, vsync, uiThreadNs, total, refreshRate)
        }
    }

    /**
     * FrameDetector感知到帧回调后，会间接调用本类作为数据源
     */
    @AnyThread
    fun attachFrameDetector(detector: FPSTracer): Boolean {
        if (!isCompatibleRuntime()) return false
        attachedFrameDetector = detector
        detector.addListener(this)
        return true
    }

    /**
     * 解除对FPSTracer的监听，并停止工作
     */
    @AnyThread
    fun detachFrameDetector() {
        // If attach never succeeded there is no listener to remove, but the monitor is still
        // marked as not working.
        attachedFrameDetector?.removeListener(this)
        impl.markWorking(false)
    }

    /**
     * 告知帧数据何时需要被监听
     */
    @AnyThread
    fun notifyFrameDetectState(detecting: Boolean) {
        impl.markWorking(detecting)
    }
}
