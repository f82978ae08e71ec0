package com.zaltatro.android.mymusic.localmusic.backupRecovery.bean;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

/**
 * One page of the songs a device backed up to the cloud, as the cloud file list request answers:
 * its status or error code, the user, the list version, the song count, the page and its songs.
 */
public class CloudFileListResult {

    private int status;
    private int errorCode;
    private long userId;
    private int listVersion;
    private long count;
    private int page;
    private int pageSize;
    private ArrayList<KGSong> songs;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setListVersion(int listVersion) {
        this.listVersion = listVersion;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSongs(ArrayList<KGSong> songs) {
        this.songs = songs;
    }

    public ArrayList<KGSong> getSongs() {
        return songs;
    }
}
