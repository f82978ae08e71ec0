/*
 * Mutable holder for a playlist diff reply: status code, user, flag, before and after total
 * versions, a count, and the ids reported as added or removed.
 */
package com.zaltatro.framework.mymusic.cloud;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDiffResult {
    private short code;
    private long userId;
    private int flag;
    private int preTotalVer;
    private int totalVer;
    private int count;
    /**
     * Stay null until the first addAddedId or addRemovedId call, then grow from a capacity of one.
     */
    private List<Integer> addedIds = null;
    private List<Integer> removedIds = null;


    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getTotalVer() {
        return totalVer;
    }

    public void setTotalVer(int totalVer) {
        this.totalVer = totalVer;
    }

    /**
     * Returns the short code widened to int, so a stored -1 reads back as -1.
     */
    public int getCode() {
        return code;
    }

    public void setCode(short code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public int getPreTotalVer() {
        return preTotalVer;
    }

    public void setPreTotalVer(int preTotalVer) {
        this.preTotalVer = preTotalVer;
    }


    public void addAddedId(int id) {
        if (addedIds == null) {
            addedIds = new ArrayList<Integer>(1);
        }
        // Boxes each id; repeated ids are kept as separate entries.
        addedIds.add(new Integer(id));
    }

    public void addRemovedId(int id) {
        if (removedIds == null) {
            removedIds = new ArrayList<Integer>(1);
        }
        removedIds.add(new Integer(id));
    }

}
