/*
 * Bundles the content shown for one record tab: three album lists, two singer lists and the
 * second-level tags from the tab config. Each field starts null and is set only through its
 * setter, which stores the caller's list reference, so later changes to that list show through
 * here.
 */
package com.zaltatro.hw.app.fragment.record.dao;

import com.zaltatro.hw.biz.album.HifiSingerInfo;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.util.List;

public class RecordTabContent {

    private List<HifiAlbum> albumList;
    private List<HifiAlbum> secondAlbumList;
    private List<HifiAlbum> thirdAlbumList;
    /**
     * Singers held as HifiSingerInfo; extraItemList below keeps a separate second list of the same
     * type.
     */
    private List<HifiSingerInfo> itemList;
    private List<HifiSingerInfo> extraItemList;
    /**
     * Uses the config's RecordSecondTag type, whose albumData list lets each tag carry its own
     * albums.
     */
    private List<ViperRecordTabConfigEntity.RecordSecondTag> secondTagList;

    private int index;

    public List<HifiAlbum> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<HifiAlbum> albumList) {
        this.albumList = albumList;
    }

    public List<HifiAlbum> getSecondAlbumList() {
        return secondAlbumList;
    }

    public void setSecondAlbumList(List<HifiAlbum> secondAlbumList) {
        this.secondAlbumList = secondAlbumList;
    }

    public List<HifiAlbum> getThirdAlbumList() {
        return thirdAlbumList;
    }

    public void setThirdAlbumList(List<HifiAlbum> thirdAlbumList) {
        this.thirdAlbumList = thirdAlbumList;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<HifiSingerInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<HifiSingerInfo> itemList) {
        this.itemList = itemList;
    }

    public List<HifiSingerInfo> getExtraItemList() {
        return extraItemList;
    }

    public void setExtraItemList(List<HifiSingerInfo> extraItemList) {
        this.extraItemList = extraItemList;
    }

    public List<ViperRecordTabConfigEntity.RecordSecondTag> getSecondTagList() {
        return secondTagList;
    }

    public void setSecondTagList(List<ViperRecordTabConfigEntity.RecordSecondTag> secondTagList) {
        this.secondTagList = secondTagList;
    }
}
