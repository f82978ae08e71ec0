/*
 * Gson maps remotely supplied JSON onto these properties through the SerializedName keys. Those
 * keys differ from the property names, such as memory_level_ratio for memoryLevelRate. Every ratio
 * defaults to 0.0, the nested threshold and analysis objects default to fresh instances, and the
 * two black lists stay null unless the JSON provides them.
 */
package com.lordaren.fireeye.memory.common

import com.google.gson.annotations.SerializedName

class MemoryDynamicConfig {
    @SerializedName("memory_level_ratio")
    var memoryLevelRate = 0.0

    @SerializedName("memory_level_report_ratio")
    var memoryLevelReportRate = 0.0

    @SerializedName("oom_dump_ratio")
    var oomDumpRate = 0.0

    @SerializedName("threshold_dump_ratio")
    var thresholdDumpRate = 0.0

    @SerializedName("memory_top_report_ratio")
    var memoryTopReportRate = 0.0

    @SerializedName("bitmap_monitor_ratio")
    var exceedAndInvisibleBitmapRatio = 0.0

    @SerializedName("invisible_view_monitor_ratio")
    var invisibleViewsRatio = 0.0

    @SerializedName("fix_activity_leak_ratio")
    var fixActivityLeakRatio = 0.0

    /**
     * Defaulting to a new instance lets callers read thresholds without a null check when the JSON
     * omits this key.
     */
    @SerializedName("threshold")
    var memoryThreshold: MemoryThresholdConfig = MemoryThresholdConfig()

    @SerializedName("analysis_config")
    var analysisConfig: MemoryAnalysisConfig = MemoryAnalysisConfig()

    /**
     * Nullable, so readers must handle null as well as an empty list.
     */
    @SerializedName("fork_dump_ver_black_list")
    var forkDumpVersionBlackList: List<String>? = null

    @SerializedName("fork_dump_black_list")
    var forkDumpBlackList: List<String>? = null
}
