package com.zaltatro.fanxing.pro.imp;

import java.io.Serializable;
import java.util.List;

/**
 * The answer to asking which songs a set of live rooms sing: one entry a room.
 */
public class SGetSongName implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ISong> songs;

    public SGetSongName(List<ISong> songs) {
        this.songs = songs;
    }

    public List<ISong> getSongs() {
        return songs;
    }
}
