package com.zaltatro.framework.lyric;

import android.os.Handler;
import android.os.Looper;

/**
 * The player's lyric around a song switch: the lyric of the song being left is dropped
 * (LyricManager.reset, "for a song about to begin"), so that it is not shown against the next
 * song until that one's is loaded. The lyric views are driven on the main thread.
 */
public class LyricLoadManager {

    private static final LyricLoadManager instance = new LyricLoadManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static LyricLoadManager getInstance() {
        return instance;
    }

    /** direction is "previous" or "next". */
    public void onSongSwitch(String direction) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LyricManager.getInstance().reset();
            }
        });
    }
}
