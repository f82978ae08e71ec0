package com.zaltatro.common.utils;

/**
 * The playing bar's height as last measured on screen, so layouts that have to leave room for the
 * bar can use the real size. 0 until the bar has been laid out once.
 */
public final class PlayingBarSizeUtil {

    private static volatile int playingBarHeight;

    private PlayingBarSizeUtil() {
    }

    /** Called by the playing bar after its first layout, with its measured height in pixels. */
    public static void setPlayingBarHeight(int height) {
        playingBarHeight = height;
    }

    public static int getPlayingBarHeight() {
        return playingBarHeight;
    }
}
