package com.zaltatro.framework.mymusic.cloud;

import java.util.List;

/**
 * The cloud's answer to the playlist list request (PlaylistListSync): status 1 with the user's
 * lists and versions, or an error code.
 */
public class PlaylistListResult {

    /** One cloud playlist: its list id, code, type and cover picture. */
    public static class ListEntry {
        public int listId;
        public int code;
        public int type;
        public String pic;
    }

    private int status;
    private int errorCode;
    private List<ListEntry> list;
    private long userId;
    private int totalVer;
    private int preTotalVer;
    private int listCount;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<ListEntry> getList() {
        return list;
    }

    public void setList(List<ListEntry> list) {
        this.list = list;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setTotalVer(int totalVer) {
        this.totalVer = totalVer;
    }

    public void setPreTotalVer(int preTotalVer) {
        this.preTotalVer = preTotalVer;
    }

    public void setListCount(int listCount) {
        this.listCount = listCount;
    }
}
