package com.zaltatro.framework.netmusic.bills.entity;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

/**
 * A loaded list of songs: whether the load worked, its error, the songs and the server's total.
 */
public class SongListResult {

    private boolean success;
    private String error;
    private ArrayList<KGSong> songs;
    private int total;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setError(String error) {
        this.error = error;
    }

    public ArrayList<KGSong> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<KGSong> songs) {
        this.songs = songs;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
