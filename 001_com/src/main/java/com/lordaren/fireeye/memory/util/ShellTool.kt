/*
 * Runs external commands through Runtime.exec, which splits the string on whitespace and starts
 * the program with no shell. exec starts a command and destroys the process right away, never
 * reading output. execToFile prepares the target directory, drains stderr on a background thread
 * and copies stdout to the file. It returns true only when that copy ends without an IOException.
 */
package com.lordaren.fireeye.memory.util

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ShellTool {
    companion object {
        private const val TAG = "ShellTool"

        fun exec(command: String) {
            try {
                MLog.i(TAG, "exec command: " + command)
                val process = Runtime.getRuntime().exec(command)
                process?.destroy()
            } catch (e: IOException) {
                MLog.e(TAG, "exec error", e)
            }
        }

        fun execToFile(command: String, path: String): Boolean {
            var process: Process? = null
            var `in`: BufferedInputStream? = null
            var out: BufferedOutputStream? = null
            var result = false
            val buffer = ByteArray(1024)
            var length: Int
            try {
                // A path with no parent returns false before any process starts.
                val fileDir: File = File(path).parentFile ?: return false
                if (!fileDir.exists()) {
                    fileDir.mkdirs()
                }
                // Checked again because mkdirs reports failure only through its return value,
                // which is ignored.
                if (!fileDir.exists()) {
                    MLog.e(TAG, "execToFile fail, cannot create directory " + fileDir.absolutePath)
                    return false
                }
                MLog.i(TAG, "execToFile command: " + command)
                process = Runtime.getRuntime().exec(command)
                val errorStream = process.errorStream
                // Stderr is drained on its own thread so that a child writing many errors cannot
                // fill that pipe and stall while stdout is read here.
                Thread {
                    try {
                        val skip = ByteArray(1024)
                        while (errorStream.read(skip) != -1) {
                        }
                    } catch (e: IOException) {
                        MLog.e(TAG, "execToFile stderr error", e)
                    }
                }.start()
                `in` = BufferedInputStream(process.inputStream)
                out = BufferedOutputStream(FileOutputStream(path))
                // Copies in chunks of up to 1024 bytes, until read returns -1 at the end of
                // stdout.
                length = `in`.read(buffer, 0, buffer.size)
                while (length != -1) {
                    out.write(buffer, 0, length)
                    length = `in`.read(buffer, 0, buffer.size)
                }
                result = true
            } catch (e: IOException) {
                MLog.e(TAG, "execToFile error", e)
            } finally {
                try {
                    `in`?.close()
                    out?.close()
                } catch (e: IOException) {
                    MLog.e(TAG, "execToFile finally error", e)
                }
                // Destroyed after the streams close, on success and failure alike.
                process?.destroy()
            }
            return result
        }
    }
}
