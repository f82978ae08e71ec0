package com.zaltatro.common.event;

import com.zaltatro.android.common.entity.KGSong;

/**
 * Posted on EventBus when songs picked in a list's edit mode are added to play: song is the first
 * of them.
 */
public class PlaySongEvent {

    public final KGSong song;

    public PlaySongEvent(KGSong song) {
        this.song = song;
    }
}
