package com.zaltatro.android.app.player.helper;

/**
 * Whether the player page's lyric animation runs in place of the turning cover. The page starts it
 * when the cover fails to load or avatar mode is off, and stops it when the cover shows.
 */
public class CoverAnimationUtil {

    private static volatile boolean running;

    private CoverAnimationUtil() {
    }

    public static void start() {
        running = true;
    }

    public static void stop() {
        running = false;
    }
}
