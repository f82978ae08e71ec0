/*
 * Holds one shared snapshot of process resource readings (file descriptors, Java heap, native
 * heap, thread count, virtual size and PSS), which monitors overwrite in place. The two limits are
 * lazy and are read once per instance, on first access.
 */
package com.lordaren.fireeye.memory.common

import com.lordaren.fireeye.memory.util.MemoryUtil

class MemoryStatus {
    var fdSize = 0
    val fdLimit by lazy { MemoryUtil.fileLimits }

    var dalvikSize: Long = 0
    var dalvikFree: Long = 0
    /**
     * This is read once from the runtime. A new instance, such as one from clone, reads it again.
     */
    val dalvikMax by lazy { Runtime.getRuntime().maxMemory() }

    var nativeSize: Long = 0
    var nativeAlloc: Long = 0
    var nativeFree: Long = 0

    var threadCount: Int = 0

    var vmSize: Int = 0

    var totalPss: Long = 0

    override fun toString(): String {
        val sb = StringBuilder()
        sb.apply {
            append("fd: size $fdSize limit $fdLimit, ")
            append("dalvik: size $dalvikSize free $dalvikFree max $dalvikMax, ")
            append("native: size $nativeSize alloc $nativeAlloc free $nativeFree, ")
            append("thread: count $threadCount, ")
            append("vm: size $vmSize, ")
            append("pss $totalPss")
        }
        return sb.toString()
    }
}
