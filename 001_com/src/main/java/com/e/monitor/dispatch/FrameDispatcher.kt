/*
 * Fans frame gaps from one FpsMeter out to per-frame and fps listeners, and runs the meter only
 * while some listener is registered. Each gap goes to every frame listener and, if any exist, to
 * the frame-time monitor. Gaps are also summed until they reach one second, and the number of
 * frames in that span is sent as fps.
 */
package com.e.monitor.dispatch

import adapter.items.FpsMeter
import listener.FpsListener
import listener.FrameListener
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class FrameDispatcher(private val frameTimeMonitor: FrameListener) : FrameListener {
    private val fpsListeners: MutableList<FpsListener> = CopyOnWriteArrayList()
    private val frameListeners: MutableList<FrameListener> = CopyOnWriteArrayList()
    private val fpsMeter = FpsMeter(this)
    /**
     * Gaps accumulated toward one second; only onFrame reads or changes this list.
     */
    private val frameTimes = mutableListOf<Long>()

    fun addFpsListener(listener: FpsListener) {
        if (!fpsListeners.contains(listener)) {
            fpsListeners.add(listener)
        }
        // The meter starts when the combined listener count reaches one, that is, on the first
        // listener of either kind.
        if (hasSingleListener()) {
            fpsMeter.start()
        }
    }

    fun removeFpsListener(listener: FpsListener) {
        fpsListeners.remove(listener)
        if (hasNoListeners()) {
            fpsMeter.stop()
        }
    }

    fun addFrameListener(listener: FrameListener) {
        if (!frameListeners.contains(listener)) {
            frameListeners.add(listener)
            if (hasSingleListener()) {
                fpsMeter.start()
            }
        }
    }

    fun removeFrameListener(listener: FrameListener) {
        frameListeners.remove(listener)
        if (hasNoListeners()) {
            fpsMeter.stop()
        }
    }

    private fun hasNoListeners() = fpsListeners.isEmpty() && frameListeners.isEmpty()

    private fun hasSingleListener() =
        fpsListeners.size + frameListeners.size == 1

    override fun onFrame(frameTime: Long) {
        frameListeners.forEach {
            it.onFrame(frameTime)
        }

        if (frameListeners.isNotEmpty()) {
            frameTimeMonitor.onFrame(frameTime)
        }

        // Once a second of frames is collected, the frame count is the fps
        frameTimes.add(frameTime)
        // Example: 60 gaps of about 16.7 ms sum to just over one second, so fps listeners receive
        // 60 and the list is reset.
        if (frameTimes.sum() >= TimeUnit.SECONDS.toNanos(1)) {
            fpsListeners.forEach {
                it.onFps(frameTimes.size)
            }
            frameTimes.clear()
        }
    }
}
