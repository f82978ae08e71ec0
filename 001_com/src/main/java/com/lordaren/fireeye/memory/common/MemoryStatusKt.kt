/*
 * Copies every mutable reading into a new MemoryStatus so a monitor can keep the previous sample
 * before updating the shared one. The lazy limits are not copied; the copy reads them again on
 * first use.
 */
@file:JvmName("MemoryStatusKt")

package com.lordaren.fireeye.memory.common

fun MemoryStatus.clone(): MemoryStatus {
    val status = MemoryStatus()
    status.fdSize = fdSize

    status.dalvikSize = dalvikSize
    status.dalvikFree = dalvikFree

    status.nativeSize = nativeSize
    status.nativeAlloc = nativeAlloc
    status.nativeFree = nativeFree

    status.threadCount = threadCount
    status.vmSize = vmSize
    status.totalPss = totalPss

    return status
}
