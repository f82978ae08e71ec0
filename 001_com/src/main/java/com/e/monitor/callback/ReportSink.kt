/*
 * Callback receiving a report's type, category, optional extras and optional stack.
 */
package com.e.monitor.callback

import com.lordaren.stacktrace.StackTraceSnapshot

fun interface ReportSink {

    fun report(type: Int, category: String, extra: Map<String, String>?, stack: StackTraceSnapshot?)
}
