/*
 * Mutable result of a track sync reply holding status code, user, versions, list count and sort
 * entries; getCode widens the short code to int.
 */
package com.zaltatro.framework.mymusic.cloud;

import java.util.ArrayList;

public class TrackSyncResult {

    private short code;
    private long userId;
    private int totalVer;
    private int preTotalVer;
    private int listCount;
    /**
     * Null until the first addItem, which creates a default-capacity list.
     */
    private ArrayList<PlaylistSortSync.SortEntry> items = null;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getTotalVer() {
        return totalVer;
    }

    public void setTotalVer(int totalVer) {
        this.totalVer = totalVer;
    }

    public void addItem(int listId, int type, int sort) {
        if (items == null) {
            items = new ArrayList<PlaylistSortSync.SortEntry>();
        }
        // Each call builds a new SortEntry and sets its three fields directly; duplicates are
        // appended, not merged.
        PlaylistSortSync.SortEntry item = new PlaylistSortSync.SortEntry();
        item.listId = listId;
        item.type = type;
        item.sort = sort;
        items.add(item);
    }

    public void setCode(short code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setListCount(int listCount) {
        this.listCount = listCount;
    }

    public int getListCount() {
        return listCount;
    }

    public void setPreTotalVer(int preTotalVer) {
        this.preTotalVer = preTotalVer;
    }
}
