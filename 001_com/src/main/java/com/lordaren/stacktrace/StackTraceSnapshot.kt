/*
 * Pairs a private code with an optional captured stack trace.
 */
package com.lordaren.stacktrace

class StackTraceSnapshot(
    private val code: Int,
    val stackTrace: Array<StackTraceElement>?
)
