/*
 * Holds memory thresholds that Gson reads under the keys given in each SerializedName. The
 * no-argument constructor sets the defaults, so any key missing from the JSON keeps its value
 * here. The big_object and big_object_path defaults are 5 and 20 times 1024 * 1024.
 */
package com.lordaren.fireeye.memory.common

import com.google.gson.annotations.SerializedName

class MemoryThresholdConfig {
    @SerializedName("fd")
    var fd: Int = 1000

    @SerializedName("thread")
    var thread: Int = 450

    @SerializedName("dalvik")
    var dalvik: Int = 80

    @SerializedName("native")
    var native: Int = 100

    @SerializedName("vm")
    var vm32: Long = 0xed800000

    @SerializedName("pss")
    var pss: Long = 0x40000000

    @SerializedName("big_bitmap")
    var bigBitmap: Int = 5 * 1024 * 1024

    @SerializedName("exceed_bitmap")
    var exceedBitmap: Float = 1.5f

    @SerializedName("exceed_invisible_bitmap")
    var exceedInvisibleBitmapSize = 500 * 1024

    @SerializedName("invisible_view")
    var invisibleView: Float = 0.5f

    // 大对象监控, 单个内存分配大于5M
    @SerializedName("big_object")
    var bigObject: Int = 5 * 1024 * 1024

    // 大对象分配路径监控, 单个路径累计分配超过20M
    @SerializedName("big_object_path")
    var bigObjectPath: Int = 20 * 1024 * 1024
}
