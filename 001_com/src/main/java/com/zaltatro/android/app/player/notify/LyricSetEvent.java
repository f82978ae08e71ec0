package com.zaltatro.android.app.player.notify;

/**
 * Posted on the EventBus when a lyric chosen in the lyric search is set for the playing song.
 */
public class LyricSetEvent {

    /** True when the lyric was set, false when setting it failed. */
    private final boolean success;

    public LyricSetEvent(boolean success) {
        this.success = success;
    }
}
