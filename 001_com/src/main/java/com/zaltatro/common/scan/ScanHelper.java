package com.zaltatro.common.scan;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One scan's record of the audio paths it met. The same storage is often reachable under several
 * roots (/sdcard, /storage/emulated/0, ...); a path whose file was already met under another path
 * in this scan is filtered, so each file goes into the library once. markPath records a path
 * before isFiltered asks about it; release forgets the scan.
 */
public class ScanHelper {

    /** Canonical file path -> the first path it was met under. */
    private final HashMap<String, String> seenFiles = new HashMap<>();
    private final HashSet<String> filteredPaths = new HashSet<>();

    public ScanHelper(Context context) {
    }

    public synchronized void markPath(String path) {
        if (path == null) {
            return;
        }
        String canonical = canonicalPath(path);
        String first = seenFiles.get(canonical);
        if (first == null) {
            seenFiles.put(canonical, path);
        } else if (!first.equals(path)) {
            filteredPaths.add(path);
        }
    }

    public synchronized boolean isFiltered(String path) {
        return path != null && filteredPaths.contains(path);
    }

    public synchronized void release() {
        seenFiles.clear();
        filteredPaths.clear();
    }

    private static String canonicalPath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return path;
        }
    }
}
