/*
 * Holds one sampling result of frame timing for a scene: frame-interval durations, dropped-frame
 * distributions, averages and durations, all in one immutable value. Equality and hashing are
 * written out by hand because the generated data-class versions compare arrays by reference. Here
 * the three arrays are compared by content.
 */
package com.lordaren.fireeye.trace.meta

data class FrameResultMeta(
    val sceneName:String?,
    val avgDurations: LongArray, //线程的帧间隔序列
    val dropLevel : IntArray ,// 掉帧分布区间
    val dropSum : IntArray,//卡顿一帧以上的掉帧分布
    val avgDroppedFrame : Float,//丢帧均值
    val avgRefreshRate : Float,//刷新率均值
    val totalDuration: Long = 0, //本次采样时长
    val suspendDuration : Long = 0, //采样期间的卡顿时长
    val usageDuration : Long = 0, //上报期间使用时长
    val avgFps : Float,//一段时间内，fps平均值
    ) {

    // 数组按内容比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other gives a null class and fails this check, so null never equals an instance.
        if (javaClass != other?.javaClass) return false

        other as FrameResultMeta

        if (sceneName != other.sceneName) return false
        // contentEquals compares the length and each element, so two instances built from distinct
        // but identical arrays are equal.
        if (!avgDurations.contentEquals(other.avgDurations)) return false
        if (!dropLevel.contentEquals(other.dropLevel)) return false
        if (!dropSum.contentEquals(other.dropSum)) return false
        if (avgDroppedFrame != other.avgDroppedFrame) return false
        if (avgRefreshRate != other.avgRefreshRate) return false
        if (totalDuration != other.totalDuration) return false
        if (suspendDuration != other.suspendDuration) return false
        if (usageDuration != other.usageDuration) return false
        return avgFps == other.avgFps
    }

    override fun hashCode(): Int {
        // Folds the same fields as equals, in the same order, with factor 31, so equal instances
        // get the same hash; a null scene counts as 0.
        var result = sceneName?.hashCode() ?: 0
        result = 31 * result + avgDurations.contentHashCode()
        result = 31 * result + dropLevel.contentHashCode()
        result = 31 * result + dropSum.contentHashCode()
        result = 31 * result + avgDroppedFrame.hashCode()
        result = 31 * result + avgRefreshRate.hashCode()
        result = 31 * result + totalDuration.hashCode()
        result = 31 * result + suspendDuration.hashCode()
        result = 31 * result + usageDuration.hashCode()
        result = 31 * result + avgFps.hashCode()
        return result
    }
}
