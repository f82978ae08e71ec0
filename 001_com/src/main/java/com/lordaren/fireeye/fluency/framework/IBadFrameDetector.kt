package com.lordaren.fireeye.fluency.framework

import androidx.annotation.AnyThread

/**
 * Tells which frames of a period count as bad, and how bad.
 */
interface IBadFrameDetector {

    /**
     * Called when a period begins; a detector that keeps no state between frames has nothing to
     * clear.
     */
    @AnyThread
    fun reset() {
    }

    fun name(): String

    /**
     * Returns null for a frame that is not bad.
     */
    fun detectFrame(
        intendStartNs: Long,
        startNs: Long,
        uiThreadCostNs: Long,
        totalCostNs: Long,
        droppedCount: Int,
        refreshRate: Float
    ): BadFrameInfo?
}
