package com.lordaren.fireeye.memory.util

import android.os.StatFs
import com.lordaren.fireeye.memory.common.MemoryType
import com.lordaren.fireeye.memory.report.ReportModule
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Files of the memory module: its directories, text files and zips. */
object FileUtil {
    private const val TAG = "FileUtil"

    /**
     * A new directory under the memory folder for one analysis, named time_type; an OOM one ends
     * with "_oom", which the cleanup before each analysis keeps.
     */
    fun getDir(type: Int, memoryType: MemoryType): String {
        val time = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
        val suffix = if (memoryType == MemoryType.OOM) "_oom" else ""
        return ReportModule.baseDir + File.separator + time + "_" + type + suffix
    }

    /** Free space where the path lies, in MB (0 when it can't be read). */
    fun getSpaceInMB(path: String): Long {
        return try {
            var dir = File(path)
            while (!dir.exists() && dir.parentFile != null) {
                dir = dir.parentFile!!
            }
            StatFs(dir.absolutePath).availableBytes / (1024 * 1024)
        } catch (e: Throwable) {
            MLog.e(TAG, "getSpaceInMB fail", e)
            0
        }
    }

    /** Hands each line to the reader until it answers true or the file ends. */
    fun readFile(path: String, reader: (String) -> Boolean) {
        try {
            File(path).bufferedReader().use { br ->
                while (true) {
                    val line = br.readLine() ?: break
                    if (reader(line)) {
                        break
                    }
                }
            }
        } catch (e: Throwable) {
            MLog.e(TAG, "readFile fail $path", e)
        }
    }

    /** The files' contents, one after another, each under its path. */
    fun read(vararg paths: String): String {
        val sb = StringBuilder()
        for (path in paths) {
            sb.append(path).append('\n')
            readFile(path) {
                sb.append(it).append('\n')
                false
            }
            sb.append('\n')
        }
        return sb.toString()
    }

    fun save(content: String, path: String) {
        try {
            val file = File(path)
            file.parentFile?.mkdirs()
            file.writeText(content)
        } catch (e: Throwable) {
            MLog.e(TAG, "save fail $path", e)
        }
    }

    fun removeFolder(file: File) {
        file.deleteRecursively()
    }

    /** Zips a directory into the given name beside it (the directory's name with .zip by default); the zip's path. */
    fun zip(dir: String, zipName: String = File(dir).name + ".zip"): String {
        val src = File(dir)
        val zip = File(src.parentFile, zipName)
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            src.walkTopDown().filter { it.isFile }.forEach { file ->
                out.putNextEntry(ZipEntry(file.relativeTo(src).path))
                FileInputStream(file).use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        return zip.absolutePath
    }

    /** Zips one file into the memory folder under the given name; the zip's path. */
    fun zipFile(path: String, zipName: String): String {
        val src = File(path)
        val zip = File(ReportModule.baseDir, zipName)
        zip.parentFile?.mkdirs()
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            out.putNextEntry(ZipEntry(src.name))
            FileInputStream(src).use { it.copyTo(out) }
            out.closeEntry()
        }
        return zip.absolutePath
    }
}
