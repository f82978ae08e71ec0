/*
 * Copies an input stream into a file in 16 KiB chunks, reporting the running byte count against a
 * caller-given total after each chunk. On any error the partially written file is deleted and
 * false is returned.
 */
package com.lordaren.fireeye.lib.base.util.download

import java.io.File
import java.io.IOException
import java.io.InputStream

private const val STREAM_READ_BUFFER_SIZE = 16 * 1024

fun InputStream.saveToFile(
    file: File,
    totalSize: Long,
    progressCallback: SaveProgressCallback?
): Boolean {
    try {
        file.outputStream().use { outputStream ->
            var curSize = 0L
            readStreamBuffered { length, buffer ->
                outputStream.write(buffer, 0, length)
                curSize += length
                progressCallback?.onProgress(curSize, totalSize)
            }
        }
        return true
    } catch (e: Throwable) {
        e.printStackTrace()
        file.delete()
        return false
    }
}

@Throws(IOException::class)
private fun InputStream.readStreamBuffered(block: (Int, ByteArray) -> Unit) {
    val buffer = ByteArray(STREAM_READ_BUFFER_SIZE)
    // read returns -1 only at end of stream, and a chunk may be shorter than the buffer, so only
    // length bytes are written each time.
    var bytesReading = read(buffer)
    while (bytesReading != -1) {
        block(bytesReading, buffer)
        bytesReading = read(buffer)
    }
}
