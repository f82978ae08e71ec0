/*
 * Carries the outcome of one playlist import as filled in by the fetcher's response handler: a
 * status with error code and message, the playlist's name, count and extra string, a value set
 * through setExt, and the parsed songs.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.entity;

import com.zaltatro.android.common.entity.KGMusicForUI;

import java.util.ArrayList;

public class ImportResult {
    private int status;
    private int errorCode;
    private String errMsg;
    private String ext;
    private String name;
    private int count;
    private String extra;
    private ArrayList<KGMusicForUI> songs;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * With no songs set, returns a new empty list on each call instead of null; that list is not
     * stored, so adding to it leaves this result unchanged.
     */
    public ArrayList<KGMusicForUI> getSongs() {
        if (songs == null) {
            return new ArrayList<>(0);
        }
        return songs;
    }

    public void setSongs(ArrayList<KGMusicForUI> songs) {
        this.songs = songs;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
