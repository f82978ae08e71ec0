package com.lordaren.fireeye.memory.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

fun postDelay(action: () -> Unit, ms: Long) {
    sThreadHandler.postDelayed(Runnable {
        action()
    }, ms)
}


fun removePost(action: () -> Unit) {
    sThreadHandler.removeCallbacks(Runnable {
        action()
    })
}

val monitorThread: HandlerThread
    get() = sMonitorThread

/**
 * The monitor thread starts on first use. All handlers here, and the layout listeners, post onto
 * its single looper.
 */
private val sMonitorThread by lazy {
    HandlerThread("MonitorThread").apply {
        start()
    }
}

private val sThreadHandler by lazy { Handler(sMonitorThread.looper) }

private val sUiThreadHandler = Handler(Looper.getMainLooper())

fun runOnUiThreadDelay(action: () -> Unit, delay: Long) {
    sUiThreadHandler.postDelayed(Runnable {
        action()
    }, delay)
}
