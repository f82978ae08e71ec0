/*
 * Inline helpers that run a receiver block on a value and catch any Throwable, so the caller gets
 * a value instead of an exception. Unless error is false, failures are logged through
 * FireEyeLog.printErrStackTrace under DEFAULT_TAG. safeApply hands back the object itself, the
 * callback form of safeLet sends the result to success or the error to failed, the fallback form
 * returns fallback on failure, and safeLetOrNull calls it with null as the fallback. The
 * RecentTaskInfo extension builds a readable description on older Android.
 */
package com.lordaren.fireeye.lib.base.util

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.os.Build
import com.lordaren.fireeye.lib.base.FireEyeLog

const val DEFAULT_TAG = "FireEye.Safe"

inline fun <T> safeApply(
    o: T,
    tag: String = DEFAULT_TAG,
    error: Boolean = true,
    msg: String = "",
    unsafe: T.() -> Unit
): T {
    try {
        o.unsafe()
    } catch (e: Throwable) {
        if (error) {
            FireEyeLog.printErrStackTrace(tag, e, msg)
        }
    }
    return o
}

inline fun <T, R> safeLet(
    o: T,
    unsafe: T.() -> R,
    success: R.() -> Unit = {},
    failed: Throwable.() -> Unit = {},
) {
    try {
        // success runs inside the same try block, so an exception thrown by success is also caught
        // and passed to failed.
        success(o.unsafe())
    } catch (e: Throwable) {
        failed(e)
    }
}

inline fun <T, R> safeLet(
    o: T,
    tag: String = DEFAULT_TAG, error: Boolean = true, msg: String = "",
    fallback: R,
    unsafe: T.() -> R): R {
    return try {
        o.unsafe()
    } catch (e: Throwable) {
        if (error) {
            FireEyeLog.printErrStackTrace(tag, e, msg)
        }
        fallback
    }
}

inline fun <T, R> safeLetOrNull(
    o: T,
    tag: String = DEFAULT_TAG, error: Boolean = true, msg: String = "",
    unsafe: T.() -> R): R? {
    return safeLet(o, tag, error, msg, null, unsafe)
}

/**
 * 低于 Android 10 时手动拼接描述，拼接失败则退回 toString()
 */
@SuppressLint("NewApi")
public fun ActivityManager.RecentTaskInfo.contentToString(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        toString()
    } else {
        try {
            "RecentTaskInfo{id=$id persistentId=$persistentId baseIntent=" +
                    "$baseIntent baseActivity=$baseActivity topActivity=" +
                    "$topActivity origActivity=$origActivity numActivities=" +
                    "$numActivities}"
        } catch (e: Throwable) {
            toString()
        }
    }
}
