package com.zaltatro.android.netmusic.mv.entity;

import java.util.ArrayList;

/**
 * A page of MV lists: status 1 when the server answered it, else its error; the sort type is the
 * one that was asked for.
 */
public class MvListResult {
    private int status;
    private String error;
    private int errorCode;
    private int total;
    private long timestamp;
    private int sortType;
    private ArrayList<MvListItem> list;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setList(ArrayList<MvListItem> list) {
        this.list = list;
    }
}
