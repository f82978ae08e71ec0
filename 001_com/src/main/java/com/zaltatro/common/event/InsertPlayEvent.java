package com.zaltatro.common.event;

import com.zaltatro.android.common.entity.KGSong;

/** A search result's song was inserted to play next (the plus button of a result row). */
public class InsertPlayEvent {

    public final KGSong song;

    public InsertPlayEvent(KGSong song) {
        this.song = song;
    }
}
