package com.lordaren.fireeye.lib.base.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.protocol.fireeye.Attachment
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar
import java.util.Random
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** The fire-eye library's small helpers. */
object Utils {
    private const val TAG = "FireEye.Utils"

    /** The compression of report bodies and attachments: gzip. */
    private const val ZIP_TYPE_GZIP = 2

    private val random = Random()

    /** True for the given share of calls: 0 never, 1 always. */
    @JvmStatic
    fun sampleRatio(ratio: Double): Boolean {
        return random.nextDouble() < ratio
    }

    @JvmStatic
    fun deleteFile(path: String) {
        File(path).delete()
    }

    /** The library's own folder in the app's files. */
    @JvmStatic
    fun getFireEyeFileDir(context: Context): File {
        val dir = File(context.filesDir, "fireeye")
        dir.mkdirs()
        return dir
    }

    /** Milliseconds left until the next local midnight. */
    @JvmStatic
    fun getTodayRemainMillis(): Long {
        val midnight = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return midnight.timeInMillis - System.currentTimeMillis()
    }

    /** Whether this process is a 64-bit one (forked from zygote64). */
    @JvmStatic
    fun isForkFromZygote64(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Process.is64Bit() else false
    }

    /** Whether this process is in the foreground or visible to the user now. */
    @JvmStatic
    fun isInterestingToUser(): Boolean {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }

    /** The data compressed as the zip type asks (2, gzip); null when it fails. */
    @JvmStatic
    fun zipData(data: ByteArray, zipType: Int): ByteArray? {
        return try {
            val out = ByteArrayOutputStream()
            GZIPOutputStream(out).use { it.write(data) }
            out.toByteArray()
        } catch (e: Exception) {
            FireEyeLog.e(TAG, "[zipData] type=$zipType err=", e)
            null
        }
    }

    @JvmStatic
    fun unzipData(data: ByteArray, zipType: Int): ByteArray? {
        return try {
            GZIPInputStream(ByteArrayInputStream(data)).use { it.readBytes() }
        } catch (e: Exception) {
            FireEyeLog.e(TAG, "[unzipData] type=$zipType err=", e)
            null
        }
    }

    /** A file as a compressed attachment of a report; null when it can't be read. */
    @JvmStatic
    fun encodeZipAttachment(fileName: String, context: Context, filePath: String): Attachment? {
        val file = File(filePath)
        if (!file.isFile) {
            return null
        }
        val data = zipData(file.readBytes(), ZIP_TYPE_GZIP) ?: return null
        return Attachment(ZIP_TYPE_GZIP.toByte(), fileName, data)
    }
}
