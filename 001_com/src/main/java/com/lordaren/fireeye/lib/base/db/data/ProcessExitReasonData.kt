package com.lordaren.fireeye.lib.base.db.data

import android.app.ApplicationExitInfo
import android.os.Build
import androidx.annotation.RequiresApi
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.Global
import org.json.JSONObject
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Why a process of the app ended last time, taken from an ApplicationExitInfo, with the trace that
 * the system kept (ANR or native tombstone) zipped as its attach file, and the crash that the
 * crash module linked to it.
 */
class ProcessExitReasonData {
    var pid = 0
    var processName = ""
    var reason = 0
    var subReason = 0
    var status = 0
    var importance = 0
    var pss = 0L
    var rss = 0L
    var timestamp = 0L
    var description = ""

    /** The process's last state before it ended: 1 foreground, -1 background, 0 unknown. */
    var isForeground = 0

    /** Path of the zipped trace, "" when there is none. */
    var attachFile = ""
    var relatedId: String? = null
    var relatedType: String? = null

    fun isCrashOrAnr(): Boolean = reason == REASON_ANR || reason == REASON_CRASH || reason == REASON_CRASH_NATIVE

    /** Abnormal ends go out at once; the others wait in the cache. */
    fun isNeedReportRightNowType(): Boolean = isCrashOrAnr() || reason == REASON_LOW_MEMORY ||
            reason == REASON_EXCESSIVE_RESOURCE_USAGE || reason == REASON_INITIALIZATION_FAILURE

    fun toReportJson(): JSONObject = JSONObject().apply {
        put("pid", pid)
        put("process_name", processName)
        put("reason", reason)
        put("sub_reason", subReason)
        put("status", status)
        put("importance", importance)
        put("pss", pss)
        put("rss", rss)
        put("timestamp", timestamp)
        put("description", description)
        put("is_foreground", isForeground)
        relatedId?.let { put("related_id", it) }
        relatedType?.let { put("related_type", it) }
    }

    override fun toString(): String = toReportJson().put("attach_file", attachFile).toString()

    companion object {
        private const val TAG = "ProcessExitReasonData"

        // ApplicationExitInfo's reasons (API 30), kept here so that the checks read below R too.
        private const val REASON_LOW_MEMORY = 3
        private const val REASON_CRASH = 4
        private const val REASON_CRASH_NATIVE = 5
        private const val REASON_ANR = 6
        private const val REASON_INITIALIZATION_FAILURE = 7
        private const val REASON_EXCESSIVE_RESOURCE_USAGE = 9

        /** The data of one exit, or null when it can't be read. */
        @JvmStatic
        @RequiresApi(Build.VERSION_CODES.R)
        fun convertApplicationExitInfoToProcessExitReasonData(info: ApplicationExitInfo, isForeground: Int): ProcessExitReasonData? {
            return try {
                ProcessExitReasonData().apply {
                    pid = info.pid
                    processName = info.processName ?: ""
                    reason = info.reason
                    subReason = readSubReason(info)
                    status = info.status
                    importance = info.importance
                    pss = info.pss
                    rss = info.rss
                    timestamp = info.timestamp
                    description = info.description ?: ""
                    this.isForeground = isForeground
                    attachFile = saveTrace(info)
                }
            } catch (e: Throwable) {
                FireEyeLog.e(TAG, "[convert] err=", e)
                null
            }
        }

        /** The hidden getSubReason (readable once Reflection.unseal ran), or 0. */
        private fun readSubReason(info: ApplicationExitInfo): Int {
            return try {
                ApplicationExitInfo::class.java.getDeclaredMethod("getSubReason").invoke(info) as Int
            } catch (e: Throwable) {
                0
            }
        }

        /** Zips the exit's trace into the fire-eye folder; the path, or "" when there is no trace. */
        @RequiresApi(Build.VERSION_CODES.R)
        private fun saveTrace(info: ApplicationExitInfo): String {
            val dir = Global.fireEyeDir ?: return ""
            val input = info.traceInputStream ?: return ""
            val file = File(File(dir, "process_exit"), "${info.timestamp}_${info.pid}.zip")
            return try {
                file.parentFile?.mkdirs()
                input.use { inStream ->
                    ZipOutputStream(file.outputStream()).use { zip ->
                        zip.putNextEntry(ZipEntry("trace.txt"))
                        inStream.copyTo(zip)
                        zip.closeEntry()
                    }
                }
                file.absolutePath
            } catch (e: Throwable) {
                FireEyeLog.e(TAG, "[saveTrace] err=", e)
                file.delete()
                ""
            }
        }
    }
}
