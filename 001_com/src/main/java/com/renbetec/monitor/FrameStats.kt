/*
 * Turns frame durations in nanoseconds into a MonitorResult. buildResult raises each duration to
 * at least 16666666 ns and buckets it by missed frames. It then feeds the list to the private calc
 * helpers for a 0–100 score per level, plus the maximum, average and total. Scores are bounded by
 * computeLimit. colorForFps and formatStackTrace are standalone helpers.
 */
package com.renbetec.monitor

import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Frame Statistics
 */
object FrameStats {

    private val thresholds: MutableList<Int> = mutableListOf(1, 2, 4, 8, 16)

    fun getThresholds(): List<Int> {
        return thresholds
    }

    /**
     * Limit
     */
    private fun computeLimit(level: Int): Double {
        // Ceiling on the mean squared excess for a level: (1000/60 × level)² / (60 − level). Level
        // 20 gives 333.33² / 40 ≈ 2777.8.
        return ((TimeUnit.SECONDS.toMillis(1) / 60.0) * level).pow(2.0) / (60 - level)
    }

    /**
     * Color for a frame rate
     */
    fun colorForFps(fps: Int) =
        when (fps) {
            in Int.MIN_VALUE..0 -> -0x1000000 //  black
            in 1..50 -> -0x10000 // red
            in 51..55 -> -0x100 // yellow
            else -> -0xff0100 // green
        }

    fun formatStackTrace(stack: Array<StackTraceElement>): String {
        val sb = StringBuilder()
        stack.forEach {
            sb.append(it.className)
            sb.append("(" + it.methodName + ":" + it.lineNumber + ")")
            sb.append("\n")
        }
        return sb.toString()
    }

    fun buildResult(
        type: Int,
        location: String,
        extra: Map<String, String>?,
        timeListOrigin: List<Long>,
        stack: String?
    ): MonitorResult {
        val timeList = arrayListOf<Long>()
        var miss0FrameCount = 0
        var miss1FrameCount = 0
        var miss2FrameCount = 0
        var miss3FrameCount = 0
        var miss4FrameCount = 0
        var missAbove5FrameCount = 0
        for(time in timeListOrigin) {
            var frameTime:Long = time
            // Shorter frames are raised to the base duration, so every ratio below is at least 1
            // and calcScore never sees a negative excess.
            if (time < 16666666) {
                frameTime = 16666666
            }
            timeList.add(frameTime)
            // Bucket by the rounded ratio to the base. For example, 40,000,000 / 16,666,666 ≈ 2.4
            // rounds to 2 and counts as miss1. A ratio rounding to 6 or more goes to missAbove5.
            when (((frameTime.toDouble() / 16666666).roundToInt())) {
                1 -> miss0FrameCount++
                2 -> miss1FrameCount++
                3 -> miss2FrameCount++
                4 -> miss3FrameCount++
                5 -> miss4FrameCount++
                else -> missAbove5FrameCount++
            }
        }
        val scoreInt = calcScore(timeList)
        val maxTime = calcMaxTime(timeList)
        val avgTime = calcAvgTime(timeList)
        val totalTime = calcTotalTime(timeList)
        // 构建结果
        val result = MonitorResult(type, location, scoreInt, maxTime, avgTime, stack, totalTime)
        if (XpmSwitch.isEnabled()) {
            result.getTimeList().addAll(timeList)
        }

        // Lower levels have smaller ceilings (about 1388.9, 555.6 and 126.3), so the same jank
        // pulls these scores down faster than the default score.
        result.setScoreRely15(calcScore(timeList, 15))
        result.setScoreRely10(calcScore(timeList, 10))
        result.setScoreRely5(calcScore(timeList, 5))

        result.setMiss0FrameCount(miss0FrameCount)
        result.setMiss1FrameCount(miss1FrameCount)
        result.setMiss2FrameCount(miss2FrameCount)
        result.setMiss3FrameCount(miss3FrameCount)
        result.setMiss4FrameCount(miss4FrameCount)
        result.setMissAbove5FrameCount(missAbove5FrameCount)
        result.setExtra(extra)

        return result
    }

    private fun calcScore(timeList: List<Long>, level: Int = 20): Int {
        // 超出一帧时长不足5毫秒的部分不计入卡顿
        val times = mutableListOf<Long>()
        for(time in timeList) {
            var frameTime = TimeUnit.NANOSECONDS.toMillis(
                time - 16666666
            )
            // Truncation to whole milliseconds plus this check makes any excess under 5 ms count
            // as 0, while 5 ms counts as 25 once squared.
            if(frameTime <= 4) {
                frameTime = 0
            }
            times.add(frameTime)
        }

        var total = 0.0
        for (i in times) {
            total += i.toDouble().pow(2)
        }
        val value = total / times.size
        val valueScore = if (value >= computeLimit(level)) {
            computeLimit(level)
        } else {
            value
        }
        // The capped mean maps to 0–100: no excess gives 100, and a mean at or past the ceiling
        // gives 0. For example, one frame 60 ms over among ten at level 20 gives 3600/10 = 360,
        // and (2777.8 − 360) × 100 / 2777.8 ≈ 87.
        return ((computeLimit(level) - valueScore) * 100 / computeLimit(level)).toInt()
    }

    private fun calcAvgTime(timeList: List<Long>): Double {
        if (timeList.isEmpty() || (timeList.size == 1 && timeList[0] == 0L)) {
            return 0.0
        }
        val timeListMuteble = ArrayList(timeList)
        // One occurrence of the largest duration is dropped before averaging, and the result is
        // converted to milliseconds. For example, 16.7, 16.7 and 50 ms average to 16.7.
        timeListMuteble.remove(timeListMuteble.max())
        return timeListMuteble.average() / TimeUnit.MILLISECONDS.toNanos(1)
    }

    private fun calcTotalTime(timeList: List<Long>): Long {
        return timeList.sum()
    }

    private fun calcMaxTime(timeList: List<Long>): Double {
        if (timeList.isEmpty()) {
            return 0.toDouble()
        }
        val maxTime = timeList.max()!!
        return maxTime.toDouble() / TimeUnit.MILLISECONDS.toNanos(1)
    }

}
