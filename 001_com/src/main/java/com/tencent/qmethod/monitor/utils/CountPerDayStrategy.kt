/*
 * Limits how many times a keyed action may happen per calendar day, storing a count and a start
 * timestamp through StorageUtil under two keys derived from the caller's key. A caller checks
 * isLimit, calls record when the action runs, and may call rollBack to undo one record; each reads
 * the timestamp first to see whether the count still belongs to today.
 */
package com.tencent.qmethod.monitor.utils

import com.tencent.qmethod.monitor.base.util.StorageUtil

/**
 * 按天频率控制
 */
object CountPerDayStrategy : Strategy {

    override fun isLimit(key: String, limitCount: Int): Boolean {
        val sameDay = isToday(StorageUtil.getLongOrZero(timeKey(key)))
        if (sameDay) {
            // 跟记录时间是同一天，比较次数
            if (StorageUtil.getLongOrZero(countKey(key)) >= limitCount) {
                return true
            }
        } else {
            // 跟记录时间不是同一天就相当于次数为 0，限制条件大于 0 就没有限制了
            if (limitCount <= 0) return true
        }
        return false
    }

    override fun record(key: String): Boolean {
        if (isToday(StorageUtil.getLongOrZero(timeKey(key)))) {
            StorageUtil.putLong(countKey(key), StorageUtil.getLongOrZero(countKey(key)) + 1)
        } else {
            // An old timestamp means a new day, so the count restarts at 1 and the timestamp is
            // set to now.
            StorageUtil.putLong(countKey(key), 1)
            StorageUtil.putLong(timeKey(key), System.currentTimeMillis())
        }
        return true
    }

    override fun rollBack(key: String): Boolean {
        if (isToday(StorageUtil.getLongOrZero(timeKey(key)))) {
            val last = StorageUtil.getLongOrZero(countKey(key)) - 1L
            StorageUtil.putLong(countKey(key), if (last <= 0) 0 else last)
            return true
        }
        return false
    }

    private fun countKey(key: String) = "${key}_count"

    private fun timeKey(key: String) = "${key}_time"

}
