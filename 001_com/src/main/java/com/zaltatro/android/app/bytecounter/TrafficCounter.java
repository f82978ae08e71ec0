package com.zaltatro.android.app.bytecounter;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the bytes the app downloads for its own content (skins, avatars); AVATAR names the
 * avatar downloads where a writer takes a traffic kind.
 */
public class TrafficCounter {

    public static final int AVATAR = 1;

    private static final AtomicLong downloadedBytes = new AtomicLong();

    public static void add(int bytes) {
        if (bytes > 0) {
            downloadedBytes.addAndGet(bytes);
        }
    }
}
