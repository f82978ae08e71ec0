package com.lordaren.fireeye.memory.common

/** What a memory monitor watches; an analysis directory is named after it. */
enum class MemoryType {
    NONE, DALVIK, NATIVE, FD, THREAD_COUNT, VIRTUAL_MEMORY, PSS, PAGE, OOM
}
