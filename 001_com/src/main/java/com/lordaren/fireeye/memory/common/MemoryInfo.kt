package com.lordaren.fireeye.memory.common

/** The native memory figures that the memory library fills; without it, nothing is filled. */
class MemoryInfo {
    override fun toString(): String {
        return "MemoryInfo{}"
    }
}
