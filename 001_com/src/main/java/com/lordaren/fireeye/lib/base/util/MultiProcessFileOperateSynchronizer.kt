/*
 * Serializes file work across processes by holding an exclusive FileChannel lock on the file at
 * path, and across threads sharing one instance through @Synchronized on safeFileOperate.
 * safeFileOperate calls lockFileOperate, runs the action, then calls unlockFileOperate in a
 * finally block. lockFileOperate gets its channel from getLockChannel, which first creates the
 * file and its parent directory if they are missing. The lock and its channel are kept in the two
 * volatile fields so that unlockFileOperate can release and close them, which means each unlock
 * must follow a lock on the same instance.
 */
package com.lordaren.fireeye.lib.base.util

import com.lordaren.fireeye.lib.base.FireEyeLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.nio.channels.FileLock

/**
 * 文件锁，用于多进程同步锁
 **/
class MultiProcessFileOperateSynchronizer(val path: String) {
    @Volatile
    var lock: FileLock? = null
    @Volatile
    var lockFileChannel: FileChannel? = null

    @Synchronized
    fun safeFileOperate(action: () -> Unit) {
        // action要避免递归调用，否则死锁
        lockFileOperate()
        try {
            action()
        } finally {
            unlockFileOperate()
        }
    }

    fun lockFileOperate() {
        val channel = getLockChannel()
        try {
            // FileChannel.lock() blocks until no other process holds a lock on this file; if it
            // throws, the error is logged and the newly opened channel is closed.
            lock = channel?.lock()
            lockFileChannel = channel
        } catch (e: Throwable) {
            FireEyeLog.e("MultiProcessFileOptLock", "[lockFileOperate] err=", e)
            runCatching { channel?.close() }
        }
    }

    fun unlockFileOperate() {
        try {
            lock?.release()
            lockFileChannel?.close()
        } catch (e: Throwable) {
            FireEyeLog.e("MultiProcessFileOptLock", "[unlockFileOperate] err=", e)
        }
    }

    private fun getLockChannel(): FileChannel? {
        return try {
            // Returning null on failure makes lockFileOperate skip locking rather than throw.
            FileOutputStream(safeCreateFile(path)).channel
        } catch (e: Throwable) {
            FireEyeLog.e("MultiProcessFileOptLock", "[getLockChannel] err=", e)
            null
        }
    }

    @Synchronized
    private fun safeCreateFile(path: String): File {
        val file = File(path)
        if (!file.exists()) {
            file.parentFile?.let { mkdirs(it) }
            file.createNewFile()
        }
        return file
    }

    @Synchronized
    private fun mkdirs(directory: File) {
        if (directory.exists()) {
            if (directory.isDirectory) {
                // the directory already exists.
                return
            } else {
                // A plain file sitting at the directory path is deleted so the directory can be
                // made there; if it cannot be deleted, an IOException carrying the path is thrown.
                if (!directory.delete()) {
                    throw IOException(directory.absolutePath)
                }
            }
        }

        if (!directory.mkdirs() && !directory.isDirectory) {
            // mkdirs() might have failed for a number of reasons. If it just
            // told us that
            // "the directory already exists" we don't want to throw an exception
            throw IOException(directory.absolutePath)
        }
    }
}
