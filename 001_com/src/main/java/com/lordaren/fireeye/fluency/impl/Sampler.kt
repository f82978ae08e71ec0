/*
 * Makes a random sampling decision that succeeds with probability equal to the clamped rate.
 */
package com.lordaren.fireeye.fluency.impl

import java.util.Random

class Sampler {
    private val random : Random = Random()

    fun hitSampling(rate: Float): Boolean {
        val realRate = validateSampleRate(rate)
        if (realRate == 0f) return false
        if (realRate == 1f) return true
        return (realRate >= random.nextFloat())
    }

    private fun validateSampleRate(inRate: Float, defRate: Float = 1f) :Float {
        var rate = inRate
        // A negative rate falls back to defRate 1, so it samples everything; a rate above 1 is
        // capped at 1.
        if (rate < 0) {
            rate = defRate
        } else if (rate > 1) {
            rate = 1f
        }
        return rate
    }

}
