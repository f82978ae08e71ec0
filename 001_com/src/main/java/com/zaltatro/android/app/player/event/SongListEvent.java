/*
 * Carries a list of KGSong items and a position. The no-argument constructor starts with an empty
 * ArrayList and position 0. The other constructors store the given list reference as is, which may
 * be null, and the one-argument form leaves the position at 0.
 */
package com.zaltatro.android.app.player.event;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;
import java.util.List;

/**
 * 携带歌曲列表及位置的事件
 */
public class SongListEvent {
    List<KGSong> songs = new ArrayList<>();
    private int position;

    public SongListEvent(){

    }

    public SongListEvent(List<KGSong> songs) {
        this.songs = songs;
    }

    public SongListEvent(List<KGSong> songs, int position) {
        this.songs = songs;
        this.position = position;
    }

    public List<KGSong> getSongs() {
        return songs;
    }

    public int getPosition() {
        return position;
    }
}
