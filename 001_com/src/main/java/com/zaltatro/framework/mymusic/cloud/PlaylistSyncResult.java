/*
 * Mutable result of a remote playlist operation: status code, user, versions before and after,
 * list count and the list entries the reply described.
 */
package com.zaltatro.framework.mymusic.cloud;

import java.util.ArrayList;

/**
 * 歌单的远程操作的返回结果集
 *
 */
public class PlaylistSyncResult {

    private short code;
    private long userId;
    private int preTotalVer;
    private int totalVer;
    private int listCount;
    /**
     * Null until the first addItem, which creates it with capacity one and wraps each call's
     * values in a new PlaylistEntry.
     */
    private ArrayList<PlaylistEntry> items = null;

    public void addItem(int listid, int sort, String name, int type) {
        if (items == null) {
            items = new ArrayList<PlaylistEntry>(1);
        }
        PlaylistEntry item = new PlaylistEntry(listid, sort, name, type);
        items.add(item);
    }

    /**
     * Stays 0 unless a handler sets it.
     */
    public short getCode() {
        return code;
    }

    public void setCode(short code) {
        this.code = code;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getPreTotalVer() {
        return preTotalVer;
    }

    public void setPreTotalVer(int preTotalVer) {
        this.preTotalVer = preTotalVer;
    }

    public int getTotalVer() {
        return totalVer;
    }

    public void setTotalVer(int totalVer) {
        this.totalVer = totalVer;
    }

    public void setListCount(int listCount) {
        this.listCount = listCount;
    }
}
