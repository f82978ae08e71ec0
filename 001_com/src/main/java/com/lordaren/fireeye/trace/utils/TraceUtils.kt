package com.lordaren.fireeye.trace.utils

import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.Global
import java.io.File

/**
 * Stack and process helpers of the trace plugin's reports.
 */
object TraceUtils {

    private const val TAG = "FireEye.TracePlugin.TraceUtils"

    /**
     * The frame where the main thread's message loop begins; it and the frames below it stand in
     * every main-thread stack.
     */
    private const val LOOPER_ENTRY = "android.os.Looper.loop"

    /**
     * The process's scheduling priority and nice value, fields 18 and 19 of /proc/<pid>/stat, or
     * null when they can't be read.
     */
    @JvmStatic
    fun getProcessPriority(pid: Int): IntArray? {
        return try {
            val stat = File("/proc/$pid/stat").readText()
            // The command name in parentheses may hold spaces; the fields after it start at the
            // state, which is field 3.
            val fields = stat.substring(stat.lastIndexOf(')') + 2).trim().split(' ')
            intArrayOf(fields[15].toInt(), fields[16].toInt())
        } catch (e: Exception) {
            FireEyeLog.e(TAG, "[getProcessPriority] pid=$pid, err=$e")
            null
        }
    }

    /**
     * The stack as text, one frame a line, innermost first.
     */
    @JvmStatic
    fun getWholeStack(stackTrace: Array<StackTraceElement>): String {
        val sb = StringBuilder()
        for (element in stackTrace) {
            sb.append(element.toString()).append('\n')
        }
        return sb.toString()
    }

    @JvmStatic
    fun getWholeStackStringList(stackTrace: Array<StackTraceElement>): List<String> {
        return stackTrace.map { it.toString() }
    }

    /**
     * The frames of a traced stack above the message loop's entry, which every main-thread stack
     * shares.
     */
    @JvmStatic
    fun filterStackTrace(link: List<String>): List<String> {
        val entry = link.indexOfFirst { it.startsWith(LOOPER_ENTRY) }
        return if (entry < 0) link else link.subList(0, entry)
    }

    /**
     * Whether the two stacks, compared frame by frame from the innermost one over the length of the
     * shorter, differ in no more than tolerance frames.
     */
    @JvmStatic
    fun isStackTraceAlmostEqual(first: List<String>, second: List<String>, tolerance: Int): Boolean {
        val size = minOf(first.size, second.size)
        if (size == 0) {
            return false
        }
        var differences = 0
        for (i in 0 until size) {
            if (first[i] != second[i]) {
                differences++
            }
        }
        return differences <= tolerance
    }

    /**
     * A new file for a stack dump, in the trace folder of the library's own folder.
     */
    @JvmStatic
    fun createTraceFile(timeStamp: String): File {
        val dir = File(Global.fireEyeDir, "trace")
        dir.mkdirs()
        return File(dir, "$timeStamp.trace")
    }
}
