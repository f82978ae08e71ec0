package com.zaltatro.framework.statistics.scan;

/**
 * Keeps the source path of the page that opened the song scan (the scan page's intent extra
 * "key_scan_source_path"), the source of the scan's statistics.
 */
public class ScanSourceTracker {

    private static volatile String sourcePath;

    public static void setSourcePath(String path) {
        sourcePath = path;
    }
}
