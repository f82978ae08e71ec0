package com.lordaren.fireeye.memory.util

import android.util.Log

/** The memory module's log: through the proxy that MemoryPlugin sets, else to logcat. */
object MLog {
    @Volatile
    private var proxy: LogProxy? = null

    fun setProxy(logProxy: LogProxy?) {
        proxy = logProxy
    }

    fun i(tag: String, msg: String) {
        proxy?.i(tag, msg) ?: Log.i(tag, msg)
    }

    fun e(tag: String, msg: String, throwable: Throwable? = null) {
        val text = if (throwable == null) msg else msg + "\n" + Log.getStackTraceString(throwable)
        proxy?.e(tag, text) ?: Log.e(tag, text)
    }
}
