package com.lordaren.fireeye.memory.common

/** A monitor's reading: within its threshold, or past it. */
enum class MemoryLevel {
    NORMAL, DANGEROUS
}
