package com.zaltatro.android.recentweek.entity;

import com.zaltatro.android.recentweek.model.RecentSongInfo;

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

    public List<RecentSongInfo> getSongInfos() {
        return songs;
    }
}
