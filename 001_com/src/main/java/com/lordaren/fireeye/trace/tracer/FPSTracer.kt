package com.lordaren.fireeye.trace.tracer

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.FrameMetrics
import android.view.Window
import androidx.annotation.RequiresApi
import com.lordaren.fireeye.lib.base.FireEye
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.report.Issue
import com.lordaren.fireeye.lib.base.util.Utils
import com.lordaren.fireeye.lib.base.util.thread.ThreadManager
import com.lordaren.fireeye.trace.TraceConfig
import com.lordaren.fireeye.trace.TracePlugin
import com.lordaren.fireeye.trace.constants.DropStatus
import com.lordaren.fireeye.trace.constants.FrameDuration
import com.lordaren.fireeye.trace.listener.IFrameListener
import com.lordaren.fireeye.trace.meta.FrameResultMeta
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 帧率监控：收集每个页面窗口的帧数据（FrameMetrics，API 26起），交给帧监听者，并按页面汇总上报
 */
class FPSTracer(private val config: TraceConfig) : Tracer() {

    companion object {
        private const val TAG = "FireEye.TracePlugin.FPSTracer"

        // 掉帧数分级，与 DropStatus 的顺序对应
        private const val DROPPED_FROZEN = 42
        private const val DROPPED_HIGH = 24
        private const val DROPPED_MIDDLE = 9
        private const val DROPPED_NORMAL = 3
    }

    private val listeners = CopyOnWriteArraySet<IFrameListener>()

    /**
     * Frame metrics arrive on this handler's thread, where the per-scene sums are kept too.
     */
    private val frameHandler: Handler by lazy { Handler(ThreadManager.defaultThreadLooper) }

    /**
     * The windows listened to, touched on the main thread only.
     */
    private val windowListeners = HashMap<Activity, Window.OnFrameMetricsAvailableListener>()

    /**
     * Sums of each scene since its last report, touched on the frame handler's thread only.
     */
    private val sceneCollectors = HashMap<String, SceneCollector>()

    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            attachWindow(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            detachWindow(activity)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    fun addListener(listener: IFrameListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: IFrameListener) {
        listeners.remove(listener)
    }

    override fun onAlive() {
        super.onAlive()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        FireEye.with().application.registerActivityLifecycleCallbacks(activityCallbacks)
        // The activity already in front when tracing starts gets no resume callback.
        config.currentActivity?.let { attachWindow(it) }
    }

    override fun onDead() {
        super.onDead()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        FireEye.with().application.unregisterActivityLifecycleCallbacks(activityCallbacks)
        ArrayList(windowListeners.keys).forEach { detachWindow(it) }
    }

    /**
     * Going to the background ends every scene's sums.
     */
    override fun onForeground(isForeground: Boolean) {
        if (!isForeground && isAlive()) {
            frameHandler.post { reportScenes() }
        }
    }

    private fun attachWindow(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || windowListeners.containsKey(activity)) {
            return
        }
        val scene = activity.javaClass.name
        @Suppress("DEPRECATION")
        val refreshRate = activity.windowManager.defaultDisplay.refreshRate
        val listener = Window.OnFrameMetricsAvailableListener { _, frameMetrics, _ ->
            // The metrics object is reused by the window, so each frame keeps a copy.
            onFrame(scene, FrameMetrics(frameMetrics), refreshRate)
        }
        windowListeners[activity] = listener
        activity.window.addOnFrameMetricsAvailableListener(listener, frameHandler)
    }

    private fun detachWindow(activity: Activity) {
        val listener = windowListeners.remove(activity) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.window.removeOnFrameMetricsAvailableListener(listener)
        }
        // Leaving the scene ends its sums.
        val scene = activity.javaClass.name
        frameHandler.post { reportScene(scene) }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun onFrame(scene: String, metrics: FrameMetrics, refreshRate: Float) {
        val frameIntervalNs = 1000_000_000f / refreshRate
        val totalNs = metrics.getMetric(FrameMetrics.TOTAL_DURATION)
        // A frame drawn within one vsync drops nothing; one that took 2.5 vsyncs dropped 1.5.
        val droppedFrames = ((totalNs - frameIntervalNs) / frameIntervalNs).coerceAtLeast(0f)
        for (listener in listeners) {
            listener.onFrameMetricsAvailable(scene, metrics, droppedFrames, refreshRate)
        }
        val collector = sceneCollectors.getOrPut(scene) { SceneCollector(scene) }
        collector.collect(metrics, droppedFrames, frameIntervalNs, refreshRate)
        val sliceMs = config.fpsTimeSliceAliveMs
        if (sliceMs > 0 && collector.elapsedMs() >= sliceMs) {
            reportScene(scene)
        }
    }

    private fun reportScenes() {
        ArrayList(sceneCollectors.keys).forEach { reportScene(it) }
    }

    private fun reportScene(scene: String) {
        // A scene has sums only once one of its frames came.
        val collector = sceneCollectors.remove(scene) ?: return
        val meta = collector.toMeta()
        if (config.isDebug()) {
            FireEyeLog.d(TAG, "[report] $meta, durations:${FrameDuration.stringify(meta.avgDurations)}")
        }
        if (!Utils.sampleRatio(config.getFPSReportSampleRate())) {
            return
        }
        val plugin = FireEye.with().getPluginByClass(TracePlugin::class.java) ?: return
        val json = JSONObject()
        json.put("scene", meta.sceneName)
        json.put("avg_durations", FrameDuration.stringify(meta.avgDurations))
        json.put("dropped", DropStatus.stringify(meta.dropLevel, meta.dropSum))
        json.put("avg_dropped_frame", meta.avgDroppedFrame.toDouble())
        json.put("avg_refresh_rate", meta.avgRefreshRate.toDouble())
        json.put("total_duration", meta.totalDuration)
        json.put("suspend_duration", meta.suspendDuration)
        json.put("usage_duration", meta.usageDuration)
        json.put("avg_fps", meta.avgFps.toDouble())
        plugin.reportIssue(Issue("14", "fps", json, null))
    }

    /**
     * The frames of one scene since its last report.
     */
    private class SceneCollector(private val scene: String) {
        private val beginMs = SystemClock.uptimeMillis()
        private val durationSums = LongArray(FrameDuration.values().size)
        private val dropLevel = IntArray(DropStatus.values().size)
        private val dropSum = IntArray(DropStatus.values().size)
        private var frameCount = 0
        private var droppedSum = 0f
        private var refreshRateSum = 0f
        private var usageNs = 0f
        private var suspendNs = 0f

        fun elapsedMs(): Long = SystemClock.uptimeMillis() - beginMs

        @RequiresApi(Build.VERSION_CODES.O)
        fun collect(metrics: FrameMetrics, droppedFrames: Float, frameIntervalNs: Float, refreshRate: Float) {
            for (duration in FrameDuration.values()) {
                durationSums[duration.ordinal] += metrics.getMetric(FrameDuration.indices[duration.ordinal])
            }
            val dropped = droppedFrames.toInt()
            val status = when {
                dropped >= DROPPED_FROZEN -> DropStatus.DROPPED_FROZEN
                dropped >= DROPPED_HIGH -> DropStatus.DROPPED_HIGH
                dropped >= DROPPED_MIDDLE -> DropStatus.DROPPED_MIDDLE
                dropped >= DROPPED_NORMAL -> DropStatus.DROPPED_NORMAL
                else -> DropStatus.DROPPED_BEST
            }
            dropLevel[status.ordinal]++
            dropSum[status.ordinal] += dropped
            frameCount++
            droppedSum += droppedFrames
            refreshRateSum += refreshRate
            // A frame holds the screen for its own vsync and every one it dropped.
            usageNs += (1 + droppedFrames) * frameIntervalNs
            suspendNs += droppedFrames * frameIntervalNs
        }

        fun toMeta(): FrameResultMeta {
            val usageMs = (usageNs / 1000_000).toLong()
            return FrameResultMeta(
                sceneName = scene,
                avgDurations = LongArray(durationSums.size) { durationSums[it] / frameCount },
                dropLevel = dropLevel,
                dropSum = dropSum,
                avgDroppedFrame = droppedSum / frameCount,
                avgRefreshRate = refreshRateSum / frameCount,
                totalDuration = elapsedMs(),
                suspendDuration = (suspendNs / 1000_000).toLong(),
                usageDuration = usageMs,
                avgFps = if (usageNs > 0) frameCount * 1000_000_000f / usageNs else 0f
            )
        }
    }
}
