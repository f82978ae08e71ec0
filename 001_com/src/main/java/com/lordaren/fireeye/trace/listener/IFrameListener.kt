package com.lordaren.fireeye.trace.listener

import android.view.FrameMetrics

/**
 * Gets the metrics of each frame that FPSTracer sees drawn.
 */
interface IFrameListener {

    /**
     * @param sceneName the activity that drew the frame
     * @param droppedFrames how many vsyncs the frame took beyond the first
     * @param refreshRate the display's refresh rate, in frames per second
     */
    fun onFrameMetricsAvailable(
        sceneName: String?,
        frameMetrics: FrameMetrics,
        droppedFrames: Float,
        refreshRate: Float
    )
}
