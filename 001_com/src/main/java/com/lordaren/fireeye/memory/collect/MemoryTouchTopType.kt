package com.lordaren.fireeye.memory.collect

/** Which memory reached its ceiling. */
enum class MemoryTouchTopType {
    DALVIK, VSS
}
