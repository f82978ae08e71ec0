/*
 * Holds a set of high-water marks that only rise, reporting whether any field moved. Gson uses the
 * SerializedName keys as JSON field names. Units are whatever the caller passes in.
 */
package com.lordaren.fireeye.memory.collect

import com.google.gson.annotations.SerializedName

class MemoryLevelInfo {
    /**
     * PSS（Proportional Set Size）峰值
     */
    @SerializedName("pss")
    var maxPSS = 0

    /**
     * VSS（Virtual Set Size）峰值
     */
    @SerializedName("vss")
    var maxVSS = 0

    /**
     * dalvik(java)内存
     */
    @SerializedName("dalvik")
    var maxDalvik = 0

    /**
     * native heap(C/C++)内存
     */
    @SerializedName("native")
    var maxNative = 0

    /**
     * 记录线程数量
     */
    @SerializedName("threadCount")
    var maxThreadCount: Int = 0

    /**
     * 记录 fd 句柄数量
     */
    @SerializedName("fdCount")
    var maxFdCount: Int = 0

    /**
     * Each field is raised independently, and a value equal to the current peak is not a change.
     * Example: with pss 100 and vss 500, calling updateMax(90, 600, …) keeps pss at 100, raises
     * vss to 600 and returns true. Since all fields start at 0, zero or negative inputs never
     * change anything. The parameter maxNative shadows the field, hence this.maxNative.
     */
    fun updateMax(
        pss: Int,
        vss: Int,
        dalvik: Int,
        maxNative: Int,
        threadCount: Int,
        fdCount: Int
    ): Boolean {
        var change = false
        if (pss > maxPSS) {
            change = true
            maxPSS = pss
        }
        if (vss > maxVSS) {
            change = true
            maxVSS = vss
        }
        if (dalvik > maxDalvik) {
            change = true
            maxDalvik = dalvik
        }
        if (maxNative > this.maxNative) {
            change = true
            this.maxNative = maxNative
        }
        if (threadCount > maxThreadCount) {
            change = true
            maxThreadCount = threadCount
        }
        if (fdCount > maxFdCount) {
            change = true
            maxFdCount = fdCount
        }
        return change
    }

    /**
     * Used in log lines; it prints the property names rather than the serialized JSON keys.
     */
    override fun toString(): String {
        return "maxPSS:$maxPSS, maxVSS:$maxVSS, maxDalvik:$maxDalvik, maxNative:$maxNative, maxThreadCount:$maxThreadCount, maxFdCount:$maxFdCount"
    }
}
