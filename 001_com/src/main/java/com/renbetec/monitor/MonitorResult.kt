/*
 * Holds one measurement built by FrameStats.buildResult. Constructor values are fixed. The
 * per-level scores, missed-frame counts and extra map start empty and are filled by setters
 * afterwards. The per-frame time list is filled through the list that getTimeList returns, and
 * toString joins every field into one line.
 */
package com.renbetec.monitor

/**
 * score is 0–100 at the default level. maxTime and avgTime are in milliseconds, with avgTime
 * leaving out one largest frame. totalTime is the nanosecond sum of the clamped frame times.
 */
class MonitorResult (private val type: Int,
                     private val location: String,
                     private val score: Int,
                     private val maxTime: Double,
                     private val avgTime: Double,
                     private val stack: String?,
                     private val totalTime: Long) {

    /**
     * Scores for levels 15, 10 and 5, each 0–100; they stay 0 unless set.
     */
    private var scoreRely15 = 0
    private var scoreRely10 = 0
    private var scoreRely5 = 0

    /**
     * Frames are counted by their duration divided by the base duration and rounded: 1 goes to
     * miss0, 2 to miss1, and so on up to 5 for miss4, with anything higher in missAbove5.
     */
    private var miss0FrameCount = 0
    private var miss1FrameCount = 0
    private var miss2FrameCount = 0
    private var miss3FrameCount = 0
    private var miss4FrameCount = 0
    private var missAbove5FrameCount = 0

    private var extra: Map<String, String>? = null

    /**
     * Stays empty unless XpmSwitch was enabled when the result was built.
     */
    private val timeList = ArrayList<Long>()

    fun getType(): Int {
        return type
    }

    fun getLocation():String {
        return location
    }

    fun getScore(): Int {
        return score
    }

    fun getMaxTime(): Double {
        return maxTime
    }

    fun getAvgTime(): Double {
        return avgTime
    }

    fun getStack(): String? {
        return stack
    }

    fun getTotalTime(): Long {
        return totalTime
    }

    /**
     * Returns the internal list itself rather than a copy, so elements added by callers land in
     * this result.
     */
    fun getTimeList(): ArrayList<Long> {
        return timeList
    }

    fun setScoreRely15(scoreRely15: Int) {
        this.scoreRely15 = scoreRely15
    }

    fun getScoreRely15(): Int {
        return scoreRely15
    }

    fun setScoreRely10(scoreRely10: Int) {
        this.scoreRely10 = scoreRely10
    }

    fun getScoreRely10(): Int {
        return scoreRely10
    }

    fun setScoreRely5(scoreRely5: Int) {
        this.scoreRely5 = scoreRely5
    }

    fun getScoreRely5(): Int {
        return scoreRely5
    }

    fun setMiss0FrameCount (miss0FrameCount: Int) {
        this.miss0FrameCount = miss0FrameCount
    }

    fun getMiss0FrameCount() : Int {
        return miss0FrameCount
    }

    fun setMiss1FrameCount (miss1FrameCount: Int) {
        this.miss1FrameCount = miss1FrameCount
    }

    fun getMiss1FrameCount() : Int {
        return miss1FrameCount
    }

    fun setMiss2FrameCount (miss2FrameCount: Int) {
        this.miss2FrameCount = miss2FrameCount
    }

    fun getMiss2FrameCount() : Int {
        return miss2FrameCount
    }

    fun setMiss3FrameCount (miss3FrameCount: Int) {
        this.miss3FrameCount = miss3FrameCount
    }

    fun getMiss3FrameCount() : Int {
        return miss3FrameCount
    }

    fun setMiss4FrameCount (miss4FrameCount: Int) {
        this.miss4FrameCount = miss4FrameCount
    }

    fun getMiss4FrameCount() : Int {
        return miss4FrameCount
    }

    fun setMissAbove5FrameCount (missAbove5FrameCount: Int) {
        this.missAbove5FrameCount = missAbove5FrameCount
    }

    fun getMissAbove5FrameCount() : Int {
        return missAbove5FrameCount
    }

    fun setExtra(extra: Map<String, String>?) {
        this.extra = extra
    }

    override fun toString(): String {
        return "type is $type ,location is $location ,s" +
                "core is $score ," +
                "scoreRely15 = $scoreRely15 " +
                ",scoreRely10 = $scoreRely10 ," +
                "scoreRely5 = $scoreRely5 " +
                ",maxTime is $maxTime ,avgTime is $avgTime " +
                ",miss0FrameCount = $miss0FrameCount " +
                ",miss1FrameCount = $miss1FrameCount " +
                ",miss2FrameCount = $miss2FrameCount " +
                ",miss3FrameCount = $miss3FrameCount " +
                ",miss4FrameCount = $miss4FrameCount " +
                ",missAbove5FrameCount = $missAbove5FrameCount " +
                ",totalTime = $totalTime" +
                "stack is $stack" +
                "extra is $extra"
    }
}
