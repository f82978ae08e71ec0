/*
 * Runs delayed work either on a background HandlerThread that starts on first use or on the main
 * looper, and tags background posts with a token so they can be cancelled.
 */
package com.lordaren.fireeye.memory.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock

/**
 * The action itself is the token, so removePost must get the same function instance to cancel this
 * post.
 */
fun postDelay(action: () -> Unit, ms: Long) {
    sThreadHandler.postAtTime(Runnable {
        action()
    }, action, SystemClock.uptimeMillis() + ms)
}


fun removePost(action: () -> Unit) {
    sThreadHandler.removeCallbacksAndMessages(action)
}

val monitorThread: HandlerThread
    get() = sMonitorThread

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
