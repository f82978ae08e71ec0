package com.lordaren.fireeye.lib.base.util.download

/** Told after each chunk that saveToFile writes: the bytes saved so far and the expected total. */
fun interface SaveProgressCallback {
    fun onProgress(curSize: Long, totalSize: Long)
}
