/*
 * Groups shared values for the memory module in nested objects: a holder for the application,
 * (code, message) error pairs, byte units, /proc paths for the current process, disk settings, and
 * integer event and report codes. The Proc paths are built once, when that object is first
 * initialized, from Process.myPid(), so they point at the process that loaded it. App and Disk
 * hold mutable globals that other code assigns.
 */
package com.lordaren.fireeye.memory.common

import android.app.Application
import android.os.Process

class Constants {
    object App {
        /**
         * Nullable and mutable: it stays null until something assigns it, so every reader must
         * handle null.
         */
        var application: Application? = null
    }

    object Error {
        val SUCCESS: Pair<Int, String> = Pair(0, "success")
        val SO_FAIL: Pair<Int, String> = Pair(1001, "load so failed")
        val DUMP_FAIL: Pair<Int, String> = Pair(1201, "dump failed")
        val ANALYST_FAIL: Pair<Int, String> = Pair(1202, "analyst failed")
        val DISABLE: Pair<Int, String> = Pair(1203, "disable")
        val UploadException: Pair<Int, String> = Pair(1301, "occur java exception when upload file to server")
    }

    object Bytes {
        const val KB: Int = 1024
        const val MB: Int = KB * 1024
        /**
         * GB is 1024 × 1024 × 1024 = 1,073,741,824, which still fits in Int (max 2,147,483,647).
         * Doubling it would overflow.
         */
        const val GB: Int = MB * 1024
    }

    object Proc {
        const val MEMINFO: String = "/proc/meminfo"
        /**
         * Built at object initialization from the calling process's pid. For example, pid 1234
         * gives "/proc/1234/status".
         */
        val STATUS: String = "/proc/" + Process.myPid() + "/status"
        val LIMITS: String= "/proc/" + Process.myPid() + "/limits"
        val FD: String = "/proc/" + Process.myPid() + "/fd"
        val SMAPS: String = "/proc/" + Process.myPid() + "/smaps"
    }

    object Disk {
        var ENOUGH_SPACE_IN_GB: Float = 5f
        var cacheDir: String = ""
    }

    object Event {
        const val TECH_RESULT_FAIL: Int = 0
        const val TECH_RESULT_SUCCESS: Int = 1
        const val TECH_TYPE_HEAP_ANALYSIS_TIME: Int = 600
        const val TECH_TYPE_DUMP_SUSPEND_TIME_AND_SUCCESS_RATIO: Int = 601
        const val TECH_TYPE_MEMORY_LEVEL_COST: Int = 602
        /**
         * Codes come in numbered blocks. Most start codes are followed by a result code one
         * higher, e.g. StartAnalysis 200 and AnalysisResult 201, or StartDump 212 and DumpResult
         * 213.
         */
        const val StartMonitor = 100
        const val MonitorResult = 101
        const val StartAnalysis = 200
        const val AnalysisResult = 201
        const val DalvikAnalysis = 210
        const val DalvikAnalysisResult = 211
        const val StartDump = 212
        const val DumpResult = 213
        const val HprofResult = 215
        const val FdAnalysis = 220
        const val FdAnalysisResult = 221
        const val ThreadAnalysis = 230
        const val ThreadAnalysisResult = 231
        const val StartUpload = 300
        const val UploadEnd = 301
        const val KeyLeak = 500
    }
}
