package com.tencent.tmachine.trace.cpu

import java.io.File

object CpuKtExtensions {
    /**
     * Throws NumberFormatException if the trimmed text is not a plain integer.
     */
    fun File.readLong(): Long {
        // we don't need to close stream after calling readText
        return readText().trim().toLong()
    }
}
