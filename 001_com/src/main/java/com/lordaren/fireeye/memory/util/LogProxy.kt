package com.lordaren.fireeye.memory.util

/** Where the memory module's log lines go (MemoryPlugin hands the fire-eye log in). */
interface LogProxy {
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun e(tag: String, msg: String)
}
