/*
 * Sorts a frame into jitter severity levels 0 to 3 by its dropped-frame count, returning null when
 * the count is below every threshold. Builder holds four thresholds that default to 3, 9, 24 and
 * 42, and build hands it to the private constructor. The constructor copies them once and fixes
 * the name string, so later Builder changes do not affect a built detector. INSTANCE is a shared
 * detector with the default thresholds.
 */
package com.lordaren.fireeye.fluency.impl

import androidx.annotation.AnyThread

import com.lordaren.fireeye.fluency.framework.BadFrameInfo
import com.lordaren.fireeye.fluency.framework.IBadFrameDetector

class JitterFrameDetector private constructor(builder: Builder) : IBadFrameDetector {
    private val level3Threshold: Int
    private val level2Threshold: Int
    private val level1Threshold: Int
    private val level0Threshold: Int
    private val name: String

    init {
        level3Threshold = builder.level3Threshold
        level2Threshold = builder.level2Threshold
        level1Threshold = builder.level1Threshold
        level0Threshold = builder.level0Threshold
        // With the default thresholds this reads "Jitter[3-9-24-42]".
        name =
            "Jitter[" + level0Threshold + "-" + level1Threshold + "-" + level2Threshold + "-" + level3Threshold + "]"
    }

    @AnyThread
    override fun reset() {
        super.reset()
    }

    override fun name(): String {
        return name
    }

    override fun detectFrame(
        intendStartNs: Long,
        startNs: Long,
        uiThreadCostNs: Long,
        totalCostNs: Long,
        droppedCount: Int,
        refreshRate: Float
    ): BadFrameInfo? {
        // A frame that dropped nothing is never reported, even when level0Threshold is zero or
        // negative.
        if (droppedCount <= 0) {
            return null
        }
        // Checks go from the highest threshold down, so the first match wins; with the defaults,
        // 10 dropped gives level 1, 42 gives level 3 and 2 gives null. The thresholds are not
        // checked for order, so the higher level is chosen whenever its threshold is met.
        val level: Int? = when {
            droppedCount >= level3Threshold -> 3
            droppedCount >= level2Threshold -> 2
            droppedCount >= level1Threshold -> 1
            droppedCount >= level0Threshold -> 0
            else -> null
        }
        // Level is the only BadFrameInfo field set here.
        return level?.let {
            BadFrameInfo().apply {
                this.level = it
            }
        }
    }

    class Builder {
        internal var level0Threshold: Int = 3
        internal var level1Threshold: Int = 9
        internal var level2Threshold: Int = 24
        internal var level3Threshold: Int = 42
        fun level3Threshold(l3: Int): Builder {
            level3Threshold = l3
            return this
        }

        fun level2Threshold(l2: Int): Builder {
            level2Threshold = l2
            return this
        }

        fun level1Threshold(l1: Int): Builder {
            level1Threshold = l1
            return this
        }

        fun level0Threshold(l0: Int): Builder {
            level0Threshold = l0
            return this
        }

        fun build(): JitterFrameDetector {
            return JitterFrameDetector(this)
        }
    }

    companion object{
        val INSTANCE = Builder().build()
    }
}
