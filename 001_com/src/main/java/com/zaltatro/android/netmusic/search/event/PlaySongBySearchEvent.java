package com.zaltatro.android.netmusic.search.event;

import com.zaltatro.android.common.entity.KGSong;

/** Posted when search plays a song it had waiting. */
public class PlaySongBySearchEvent {

    public final KGSong song;

    public PlaySongBySearchEvent(KGSong song) {
        this.song = song;
    }
}
