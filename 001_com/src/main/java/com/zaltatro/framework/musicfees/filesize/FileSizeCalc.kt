/*
 * Converts milliseconds to an estimated byte count using whole seconds only, so 1999 ms gives
 * 1152000 bytes.
 */
package com.zaltatro.framework.musicfees.filesize

/**
 * 根据时长计算文件大小
 */
object FileSizeCalc {

    @JvmStatic
    fun durationToBytes(durationMs: Long): Long {
        if (durationMs <= 0) {
            return 0L
        }
        //按 192000 × 24 位 × 双声道换算为字节数
        val bitRate = 192000L
        return durationMs / 1000 * bitRate * 24 * 2 / 8
    }
}
