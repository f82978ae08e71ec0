package com.zaltatro.framework.musicfees;

/**
 * The fee purchase that a download waits for: whether one is pending (a music-package tip was
 * shown) and the resource type, behavior and module that the buy-success broadcast carries
 * (the album pages compare the type with "Album").
 */
public class DownloadFeeStatus {

    private static volatile boolean pending;

    public static void setPending(boolean isPending) {
        pending = isPending;
    }

    public static boolean isPending() {
        return pending;
    }

    public static String getType() {
        return "Album";
    }

    public static String getBehavior() {
        return "download";
    }

    public static String getModule() {
        return "album";
    }
}
