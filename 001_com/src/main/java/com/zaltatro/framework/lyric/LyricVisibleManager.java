package com.zaltatro.framework.lyric;

/**
 * Keeps whether the player page, and with it its lyrics, is in the foreground.
 */
public class LyricVisibleManager {

    private static volatile LyricVisibleManager instance;

    private volatile boolean foreground;

    private LyricVisibleManager() {
    }

    public static LyricVisibleManager getInstance() {
        if (instance == null) {
            synchronized (LyricVisibleManager.class) {
                if (instance == null) {
                    instance = new LyricVisibleManager();
                }
            }
        }
        return instance;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
