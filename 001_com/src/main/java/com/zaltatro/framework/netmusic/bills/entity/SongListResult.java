package com.zaltatro.framework.netmusic.bills.entity;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.network.NetworkResponse;

import java.util.ArrayList;

/**
 * A loaded list of songs: whether the load worked, its error, the songs, the server's total and
 * the response of its request.
 */
public class SongListResult {

    private boolean success;
    private String error;
    private ArrayList<KGSong> songs;
    private int total;
    private NetworkResponse request;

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

    /** The response of the request that loaded the list. */
    public NetworkResponse getRequest() {
        return request;
    }

    public void setRequest(NetworkResponse request) {
        this.request = request;
    }
}
