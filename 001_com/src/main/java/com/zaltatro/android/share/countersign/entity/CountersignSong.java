package com.zaltatro.android.share.countersign.entity;

import com.zaltatro.framework.share.entity.ShareSong;

/**
 * A song whose countersign is asked for: its hash, the name the share text shows and the song
 * being shared.
 */
public class CountersignSong {
    private final String hash;
    private final String name;
    private final ShareSong song;

    public CountersignSong(String hash, String name, ShareSong song) {
        this.hash = hash;
        this.name = name;
        this.song = song;
    }

    public String getName() {
        return name;
    }

    public ShareSong getSong() {
        return song;
    }
}
