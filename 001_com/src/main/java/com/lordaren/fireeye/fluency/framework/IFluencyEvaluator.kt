package com.lordaren.fireeye.fluency.framework

import org.json.JSONObject

/**
 * Sums up the frames of a period into the period's evalResult.
 */
interface IFluencyEvaluator {

    /**
     * Called for each frame while the period is open; period is null when none is open.
     */
    fun evaluateFrame(
        period: FluencyObserver.Period?,
        intendStartNs: Long,
        startNs: Long,
        uiThreadCostNs: Long,
        totalCostNs: Long,
        refreshRate: Float,
        detector: IBadFrameDetector?
    )

    /**
     * Called once the period has ended, before its result is packed.
     */
    fun evaluateFinished(period: FluencyObserver.Period?)

    /**
     * Whether frames are evaluated off the ui thread.
     */
    fun async(): Boolean

    interface IResult {
        /**
         * The report of the period, or null when it has none.
         */
        fun pack(scene: String, extras: Map<String, Any?>?): JSONObject?
    }
}
