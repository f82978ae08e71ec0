package com.zaltatro.common.utils;

/**
 * The folder of the app's installed native libraries (dataDir + "/lib/"), which the playback service
 * sets before the player libraries load; NativeLibLoader loads a library from there when the usual
 * lookup fails.
 */
public class LibPathUtil {

    private static volatile String libDir;

    public static void setLibDir(String dir) {
        libDir = dir;
    }

    /** Null until the service has set it. */
    public static String getLibDir() {
        return libDir;
    }
}
