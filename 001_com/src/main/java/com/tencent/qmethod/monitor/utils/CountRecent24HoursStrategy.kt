/*
 * Counts a keyed action like the per-day strategy, but its window is the 24 hours after the
 * timestamp stored by the record that opened it, not a calendar day. Its storage keys differ from
 * the per-day ones, so both counts for one key are kept apart. The window does not slide: the
 * count holds until that timestamp is 24 hours old, and then the next record restarts it at 1.
 */
package com.tencent.qmethod.monitor.utils

import com.tencent.qmethod.monitor.base.util.StorageUtil

/**
 * 24 小时频率控制
 */
object CountRecent24HoursStrategy : Strategy {

    override fun isLimit(key: String, limitCount: Int): Boolean {
        val in24Hours = isIn24Hours(StorageUtil.getLongOrZero(timeKey(key)))
        if (in24Hours) {
            if (StorageUtil.getLongOrZero(countKey(key)) >= limitCount) {
                return true
            }
        } else {
            if (limitCount <= 0) return true
        }
        return false
    }

    override fun record(key: String): Boolean {
        if (isIn24Hours(StorageUtil.getLongOrZero(timeKey(key)))) {
            StorageUtil.putLong(countKey(key), StorageUtil.getLongOrZero(countKey(key)) + 1)
        } else {
            StorageUtil.putLong(countKey(key), 1)
            StorageUtil.putLong(timeKey(key), System.currentTimeMillis())
        }
        return true
    }

    override fun rollBack(key: String): Boolean {
        return if (isIn24Hours(StorageUtil.getLongOrZero(timeKey(key)))) {
            val last = StorageUtil.getLongOrZero(countKey(key)) - 1L
            // The count is clamped at zero, so a stored 0 minus 1 is written back as 0.
            StorageUtil.putLong(countKey(key), if (last <= 0) 0 else last)
            true
        } else {
            false
        }
    }

    private fun countKey(key: String) = "${key}_24hours_count"

    private fun timeKey(key: String) = "${key}_24hours_time"

}
