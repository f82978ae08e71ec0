/*
 * Holds a parsed zone listing: a success flag, a total count, a title and a list of HifiSingerInfo
 * entries, each of which is a zone with its own albums. It extends NetRecordHolder and implements
 * Serializable.
 */
package com.zaltatro.hw.biz.album;

import com.zaltatro.framework.netmusic.search.NetRecordHolder;

import java.io.Serializable;
import java.util.List;

public class HifiAlbumList extends NetRecordHolder implements Serializable {

    /** Whether the zone request answered status 1; set by ViperZoneResourceProtocol's parser. */
    private boolean success;

    private int totalCount;

    private String title;

    /**
     * The list is stored exactly as given and is not copied, so the caller and this object share
     * it.
     */
    private List<HifiSingerInfo> albums;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<HifiSingerInfo> getAlbums() {
        return albums;
    }

    public void setAlbums(List<HifiSingerInfo> albums) {
        this.albums = albums;
    }
}
