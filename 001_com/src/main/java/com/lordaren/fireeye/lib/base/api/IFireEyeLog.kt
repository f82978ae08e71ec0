package com.lordaren.fireeye.lib.base.api

/** Where FireEyeLog writes: the default logcat one, or one that the host app sets. */
interface IFireEyeLog {
    fun v(tag: String, msg: String)
    fun v(tag: String, msg: String, tr: Throwable)
    fun d(tag: String, msg: String)
    fun d(tag: String, msg: String, tr: Throwable)
    fun i(tag: String, msg: String)
    fun i(tag: String, msg: String, tr: Throwable)
    fun w(tag: String, msg: String)
    fun w(tag: String, msg: String, tr: Throwable)
    fun e(tag: String, msg: String)
    fun e(tag: String, msg: String, tr: Throwable)
}
