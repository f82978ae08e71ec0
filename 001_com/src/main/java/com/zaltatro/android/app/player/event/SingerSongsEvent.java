package com.zaltatro.android.app.player.event;

import com.zaltatro.android.common.entity.KGSong;

import java.util.List;

/**
 * A singer's songs for the player page: type 1 opens the singer's page, any other shows them on
 * the music tab.
 */
public class SingerSongsEvent {

    private final int type;
    private final List<KGSong> songs;

    public SingerSongsEvent(int type, List<KGSong> songs) {
        this.type = type;
        this.songs = songs;
    }

    public int getType() {
        return type;
    }

    public List<KGSong> getSongs() {
        return songs;
    }
}
