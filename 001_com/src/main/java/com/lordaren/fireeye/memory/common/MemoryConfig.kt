/*
 * Holds the memory module's mutable settings, all with defaults. The enable flags start false
 * except dumpSdkVersionMatch, which depends on the OS version. Each metric has a threshold, an
 * increment and an interval. The analysis switches are mostly true, and the bitmap, view and
 * object sizes are in bytes or fractions. toString reports only the seven enable flags, not the
 * thresholds or switches.
 */
package com.lordaren.fireeye.memory.common

import android.os.Build

/**
 * 内存模块总配置
 *
 */
class MemoryConfig {
    var enableMemoryLevel = false

    var enableMemoryLevelReport = false

    var enableOOMDump = false

    var enableThresholdDump = false

    var enableExceedAndInvisibleBitmapMonitor = false

    var enableInvisibleViewMonitor = false

    var enableFixActivityLeak = false

    /**
     * Computed once when the object is built: true only for API levels 21 (LOLLIPOP) through 34
     * (UPSIDE_DOWN_CAKE) inclusive, so any newer release yields false unless a caller overwrites
     * it.
     */
    var dumpSdkVersionMatch: Boolean =
        Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    var memoryTopReportRate = false

    var removeHprof = false

    var enableLeakcanary = false

    /**
     * 定义各个内存指标阈值
     */
    var fdThreshold: Int = 1000

    var fdIncrement: Int = -1

    var fdInterval: Long = 20 * 1000

    var threadThreshold: Int = 450

    var threadIncrement: Int = -1

    var threadInterval: Long = 20 * 1000

    var dalvikThreshold: Int = 80

    var dalvikIncrement: Int = -1

    var dalvikInterval: Long = 10 * 1000

    var nativeThreshold: Int = 100

    var nativeIncrement: Int = -1

    var nativeInterval: Long = 10 * 1000

    /**
     * Declared Long because 3984588800 is above Int.MAX_VALUE (2147483647) and would not fit in an
     * Int.
     */
    var vmThreshold: Long = 3984588800L

    var vmIncrement: Int = -1

    var vmInterval: Long = 20 * 1000

    /**
     * The trailing L makes the product Long, giving 1073741824 (2^30).
     */
    var pssThreshold: Long = (1024 * 1024 * 1024L)

    var pssIncrement: Int = -1

    var pssInterval: Long = 10 * 1000

    /**
     * 分析对应子内容的控制开关
     */
    var enableDalvikAnalysis: Boolean = true

    var enableFdAnalysis: Boolean = true

    var enableThreadAnalysis: Boolean = true


    var enableSummaryAnalysis: Boolean = true

    var enableProcessAnalysis: Boolean = true

    var enableVssAnalysis: Boolean = true

    var enableNativeAnalysis: Boolean = true

    var enablePssAnalysis: Boolean = false

    var analysisHprof: Boolean = true

    var needRawSmaps: Boolean = true


    /**
     * 其它控制字段
     */
    var memoryLevelInterval: Long = 15 * 1000

    /**
     * 5 * 1024 * 1024 = 5242880, kept as an Int.
     */
    var bigBitmapThreshold = 5 * 1024 * 1024

    var exceedBitmapThresholdFactor = 1.5f

    /**
     * 500 * 1024 = 512000.
     */
    var exceedInvisibleBitmapSizeThreshold = 500 * 1024

    var leakcanaryObjectThreshold = 10


    var invisibleViewThreshold = 0.5f

    var bigObjectSize = 1 * 1024 * 1024 // 大对象大小阈值

    var bigObjectPathSize = 20 * 1024 * 1024 // 特定路径对象大小阈值

    /**
     * Builds a JSON object by hand with bare true/false values. It covers only the seven feature
     * switches above, so the thresholds, analysis switches and dumpSdkVersionMatch never appear in
     * the output.
     */
    override fun toString(): String {
        return "{\"enableMemoryLevel\":" + enableMemoryLevel.toString() + "," +
                "\"enableMemoryLevelReport\":" + enableMemoryLevelReport.toString() + "," +
                "\"enableOOMDump\":" + enableOOMDump.toString() + "," +
                "\"enableThresholdDump\":" + enableThresholdDump.toString() + "," +
                "\"enableExceedAndInvisibleBitmapMonitor\":" + enableExceedAndInvisibleBitmapMonitor.toString() + "," +
                "\"enableInvisibleViewMonitor\":" + enableInvisibleViewMonitor.toString() + "," +
                "\"enableFixActivityLeak\":" + enableFixActivityLeak.toString() +
                "}"
    }
}
