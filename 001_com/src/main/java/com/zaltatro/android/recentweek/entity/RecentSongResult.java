package com.zaltatro.android.recentweek.entity;

import java.util.List;

/**
 * The answer to the recent-week songs request: status 1 with the songs and the server's time, or 0
 * with an error code.
 */
public class RecentSongResult {
    private int status;
    private int errorCode;
    /** ms */
    private long serverTime;
    private List<RecentSongInfo> songs;
    /** The user's place in the week's listen ranking; 0 while unranked. */
    private int rank;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setSongs(List<RecentSongInfo> songs) {
        this.songs = songs;
    }

    public int getStatus() {
        return status;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public List<RecentSongInfo> getSongInfos() {
        return songs;
    }
}
