package com.zaltatro.android.mymusic.localmusic.invalid;

import com.zaltatro.android.common.entity.LocalMusic;

import java.util.ArrayList;

/**
 * Posted when the local music list found songs whose files are gone.
 */
public class InvalidMusicEvent {

    private final ArrayList<LocalMusic> musicList;

    public InvalidMusicEvent(ArrayList<LocalMusic> musicList) {
        this.musicList = musicList;
    }

    public ArrayList<LocalMusic> getMusicList() {
        return musicList;
    }
}
