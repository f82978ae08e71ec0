/*
 * Pairs an int type with a list of KGSong. QqRecentPlay posts one on EventBus with type 2 after
 * caching recent plays.
 */
package com.zaltatro.hw.biz.repo;

import com.zaltatro.android.common.entity.KGSong;

import java.util.List;

public class SongListResult {
    private int type;
    public List<KGSong> songs;

    public int getType() {
        return type;
    }

    public List<KGSong> getSongs() {
        return songs;
    }

    public SongListResult(int type, List<KGSong> songs) {
        this.type = type;
        this.songs = songs;
    }
}
