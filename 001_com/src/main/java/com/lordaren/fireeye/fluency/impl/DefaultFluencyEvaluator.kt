/*
 * Accumulates per-period frame statistics in a PeriodResult stored on period.evalResult, created
 * on the period's first frame. evaluateFrame turns each frame's UI-thread cost into whole vsyncs
 * lost and adds it to the totals. When the detector reports a bad frame of level 0 to 3, it also
 * updates per-level counters. evaluateFinished copies the period's begin and end times, which pack
 * needs to produce its JSON report; async() returns false.
 */
package com.lordaren.fireeye.fluency.impl

import com.lordaren.fireeye.fluency.dependence.FluencyLog
import com.lordaren.fireeye.fluency.framework.FluencyModule
import com.lordaren.fireeye.fluency.framework.FluencyObserver
import com.lordaren.fireeye.fluency.framework.IBadFrameDetector
import com.lordaren.fireeye.fluency.framework.IFluencyEvaluator
import com.lordaren.fireeye.fluency.framework.toJSONString
import org.json.JSONObject
import kotlin.math.ceil

class DefaultFluencyEvaluator
    : IFluencyEvaluator {

    companion object {
        const val FOCUS_ON_UI_THREAD = true

        const val TAG = "DefaultFluencyEvaluator"

        val INSTANCE = DefaultFluencyEvaluator()
    }

    override fun evaluateFrame(
            period: FluencyObserver.Period?,
            intendStartNs: Long,
            startNs: Long,
            uiThreadCostNs: Long,
            totalCostNs: Long,
            refreshRate: Float,
            detector: IBadFrameDetector?
    ) {
        if (period == null) {
            return
        }
        var result = period.evalResult as? PeriodResult
        if (result == null) {
            result = PeriodResult()
            period.evalResult = result
            // The detector name is recorded once, from the first frame's detector; later frames do
            // not change it.
            result.badDetectorName = detector?.name() ?: null
        }
        val oneVsyncNs = 1000_000_000 / refreshRate
        // Counts extra vsyncs, rounded up. At 60 Hz one vsync is about 16,666,667 ns, so a 40 ms
        // UI cost gives (40 - 16.67) / 16.67 = 1.4, rounded to 2. A cost of one vsync or less is
        // clamped to 0 and counts as a perfect frame.
        val ceilLoss =
                ((uiThreadCostNs - oneVsyncNs) / oneVsyncNs)
                    .coerceAtLeast(0f)
                    .let { ceil(it).toInt() }

        result.frameCount++
        result.lossCount += ceilLoss
        result.refreshRateSum += refreshRate
        if (ceilLoss <= 0) {
            result.perfectFrameCount++
        }

        if (detector == null) {
            return
        }

        val info = detector.detectFrame(
                intendStartNs, startNs, uiThreadCostNs, totalCostNs, ceilLoss, refreshRate
        )

        if (info != null) {
            // Levels outside 0 to 3, such as 5, map to Int.MAX_VALUE, which fails the takeIf, so
            // those frames stay out of the per-level arrays.
            val level = when (info.level) {
                0 -> PeriodResult.INDEX_BAD_LEVEL_0
                1 -> PeriodResult.INDEX_BAD_LEVEL_1
                2 -> PeriodResult.INDEX_BAD_LEVEL_2
                3 -> PeriodResult.INDEX_BAD_LEVEL_3
                else -> Int.MAX_VALUE //unsupported level
            }.takeIf { it < PeriodResult.BAD_LEVE_STORE_SIZE }
            if (level != null) {
                // Each bad frame adds one count, its UI cost truncated to whole milliseconds and
                // its ceilLoss. For example, 40,500,000 ns adds 40, and anything under 1,000,000
                // ns adds 0.
                result.badLevelCounts[level]++
                result.badLevelCostsMs[level] += uiThreadCostNs / 1000 / 1000
                result.badLevelLosses[level] += ceilLoss
            }
        }
    }

    override fun evaluateFinished(period: FluencyObserver.Period?) {
        if (period == null) {
            return
        }
        val result1 = period.evalResult as? PeriodResult
        if (result1 != null) {
            // Times are stamped only if evaluateFrame created a result for this period; a period
            // with no frames has nothing to stamp.
            result1.beginTimeMs = period.beginMs
            result1.endTimeMs = period.endMs
        }
    }

    // Running totals for one period; the three arrays are indexed by the INDEX_BAD_LEVEL
    // constants.
    private class PeriodResult : IFluencyEvaluator.IResult {

        var badDetectorName: String? = null

        var frameCount: Int = 0
        var lossCount: Int = 0
        var perfectFrameCount: Int = 0

        var refreshRateSum: Float = 0f

        /**
         * Stays -1 until evaluateFinished runs; pack then sees a duration of 0 and returns null.
         */
        var beginTimeMs: Long = -1L
        var endTimeMs: Long = -1L

        val badLevelLosses = IntArray(BAD_LEVE_STORE_SIZE)
        val badLevelCounts = IntArray(BAD_LEVE_STORE_SIZE)
        val badLevelCostsMs = LongArray(BAD_LEVE_STORE_SIZE)

        override fun pack(scene: String, extras: Map<String, Any?>?): JSONObject? {
            val duration = endTimeMs - beginTimeMs
            if (duration <= 0) {
                if (FluencyModule.config().debug) {
                    FluencyLog.e(TAG, "illegal duration")
                }
                return null
            }
            val result = JSONObject()
            result.put("detector", badDetectorName)
            result.put("evaluator", "Default")
            result.put("scene", scene)
            result.put("extras", extras?.toJSONString())
            result.put("duration", duration)
            result.put("frame_cnt", frameCount)
            result.put("perfect_frame_cnt", perfectFrameCount)
            result.put("loss_cnt", lossCount)
            // frameCount is at least 1 whenever this result came from evaluateFrame, which creates
            // it and counts the frame in the same call.
            result.put("refresh_rate_avg", refreshRateSum / frameCount)

            result.put("bad_l0_lost", badLevelLosses[INDEX_BAD_LEVEL_0])
            result.put("bad_l1_lost", badLevelLosses[INDEX_BAD_LEVEL_1])
            result.put("bad_l2_lost", badLevelLosses[INDEX_BAD_LEVEL_2])
            result.put("bad_l3_lost", badLevelLosses[INDEX_BAD_LEVEL_3])

            result.put("bad_l0_cnt", badLevelCounts[INDEX_BAD_LEVEL_0])
            result.put("bad_l1_cnt", badLevelCounts[INDEX_BAD_LEVEL_1])
            result.put("bad_l2_cnt", badLevelCounts[INDEX_BAD_LEVEL_2])
            result.put("bad_l3_cnt", badLevelCounts[INDEX_BAD_LEVEL_3])

            result.put("bad_l0_cost", badLevelCostsMs[INDEX_BAD_LEVEL_0])
            result.put("bad_l1_cost", badLevelCostsMs[INDEX_BAD_LEVEL_1])
            result.put("bad_l2_cost", badLevelCostsMs[INDEX_BAD_LEVEL_2])
            result.put("bad_l3_cost", badLevelCostsMs[INDEX_BAD_LEVEL_3])
            return result
        }

        companion object {
            const val INDEX_BAD_LEVEL_0 = 0
            const val INDEX_BAD_LEVEL_1 = 1
            const val INDEX_BAD_LEVEL_2 = 2
            const val INDEX_BAD_LEVEL_3 = 3

            /**
             * Length of the per-level arrays; evaluateFrame's takeIf checks each index against it.
             */
            const val BAD_LEVE_STORE_SIZE = 4
        }

    }

    override fun async() = false
}
