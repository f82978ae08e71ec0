package com.zaltatro.framework.lyric;

/**
 * The player's lyric around a song switch: the lyric of the song being left is cleared (as after
 * clearing the queue), so that it is not shown against the next song until that one's loads.
 */
public class LyricLoadManager {

    private static final LyricLoadManager instance = new LyricLoadManager();

    public static LyricLoadManager getInstance() {
        return instance;
    }

    /** direction is "previous" or "next". */
    public void onSongSwitch(String direction) {
        LyricManager.getInstance().reset();
    }
}
