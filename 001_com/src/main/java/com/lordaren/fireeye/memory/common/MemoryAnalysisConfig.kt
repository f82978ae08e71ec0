/*
 * Holds per-analysis switches that Gson fills from snake_case JSON keys. FireEyeMemoryConfig
 * copies them into MemoryManager.config.
 */
package com.lordaren.fireeye.memory.common

import com.google.gson.annotations.SerializedName

class MemoryAnalysisConfig {
    @SerializedName("enable_native")
    var enableNative = false

    @SerializedName("enable_pss")
    var enablePss = false

    @SerializedName("remove_hprof")
    var removeHprof = false

    @SerializedName("enable_dalvik")
    var enableDalvik = true

    /**
     * Every property has an initializer, so the class has a no-argument constructor and missing
     * JSON keys keep these defaults. This ratio is passed to sampleRate.
     */
    @SerializedName("hprof_analysis_ratio")
    var hprofAnalysisRatio = 1.0

    @SerializedName("enable_fd")
    var enableFd = true

    @SerializedName("enable_thread")
    var enableThread = true

    @SerializedName("enable_vss")
    var enableVss = true
}
