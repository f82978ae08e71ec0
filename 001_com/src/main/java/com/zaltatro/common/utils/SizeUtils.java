package com.zaltatro.common.utils;

/**
 * Converts file sizes between units.
 */
public class SizeUtils {

    /** Bytes to whole megabytes (1024 * 1024 bytes), rounded down. */
    public static long toMegabytes(long bytes) {
        return bytes / (1024L * 1024L);
    }
}
