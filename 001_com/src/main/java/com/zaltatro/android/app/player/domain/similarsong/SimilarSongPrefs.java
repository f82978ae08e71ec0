package com.zaltatro.android.app.player.domain.similarsong;

import com.zaltatro.common.preferences.BasePreferences;

/**
 * Stored values of the similar-songs radio: the name and cover path of the song it was started
 * from.
 */
public class SimilarSongPrefs extends BasePreferences {

    private static volatile SimilarSongPrefs instance;

    public static SimilarSongPrefs getInstance() {
        if (instance == null) {
            synchronized (SimilarSongPrefs.class) {
                if (instance == null) {
                    instance = new SimilarSongPrefs("SimilarSongPref");
                }
            }
        }
        return instance;
    }

    private SimilarSongPrefs(String prefname) {
        super(prefname);
    }
}
