/*
 * Time checks used by the frequency strategies: one asks whether a timestamp falls within the
 * current local calendar day, and the other asks whether it is less than 24 hours old.
 */
package com.tencent.qmethod.monitor.utils

import java.util.Calendar

private const val DAY = 1000 * 60 * 60 * 24

fun isToday(millis: Long): Boolean {
    val zero = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.MILLISECOND, 0)
    }
    val zeroMills = zero.timeInMillis
    return (millis >= zeroMills) && (millis < zeroMills + DAY)
}

fun isIn24Hours(lastTimeMillis: Long): Boolean {
    return System.currentTimeMillis() < lastTimeMillis + 24 * 60 * 60 * 1000
}
