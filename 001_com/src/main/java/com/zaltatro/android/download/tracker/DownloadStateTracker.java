package com.zaltatro.android.download.tracker;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps how each download last ended (finished or interrupted), by the key its caller gives (the
 * progress listener passes the download key), until the download's record is deleted.
 */
public final class DownloadStateTracker {

    public static final int STATE_FINISHED = 1;
    public static final int STATE_INTERRUPTED = 2;

    private static final ConcurrentHashMap<String, Integer> states = new ConcurrentHashMap<>();

    private DownloadStateTracker() {
    }

    public static void onFinished(String downloadKey) {
        put(downloadKey, STATE_FINISHED);
    }

    public static void onInterrupted(String downloadKey) {
        put(downloadKey, STATE_INTERRUPTED);
    }

    /** Forgets the download; null is ignored. */
    public static void remove(String downloadKey) {
        if (downloadKey != null) {
            states.remove(downloadKey);
        }
    }

    private static void put(String downloadKey, int state) {
        if (downloadKey != null) {
            states.put(downloadKey, state);
        }
    }
}
