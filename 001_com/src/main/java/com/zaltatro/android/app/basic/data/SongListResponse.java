/*
 * Holds one page of playlist songs together with status, error info, paging and owner fields, all
 * filled through setters.
 */
package com.zaltatro.android.app.basic.data;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

/**
 * 请求歌单歌曲列表接口返回数据
 */
public class SongListResponse {

    // 操作结果码
    private int errorCode = -1;

    /**
     * Defaults to -1, so a response whose status was never set reports isSuccess false.
     */
    private int status = -1;

    // 错误信息
    private String message;

    // 歌单包含歌曲
    private ArrayList<KGSong> songs;

    @SuppressWarnings("FieldCanBeLocal")
    private long updateTime;

    // 过期时间
    @SuppressWarnings("FieldCanBeLocal")
    private long expireTime;

    @SuppressWarnings("FieldCanBeLocal")
    private int pageSize;

    @SuppressWarnings("FieldCanBeLocal")
    private int page;

    @SuppressWarnings("FieldCanBeLocal")
    private int type;

    // 总数
    private int totalCount;

    /** Owner user id, playlist id and playlist version of the page ("userid", "listid", "list_ver"). */
    private long userId;
    private long listId;
    private int listVersion;


    /**
     * Only status 1 counts as success; errorCode and message are stored alongside it but not
     * checked here.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    /**
     * Returns the live list, not a copy; requestSongs appends later pages straight into it.
     */
    public ArrayList<KGSong> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<KGSong> songs) {
        this.songs = songs;
    }

    /**
     * requestSongs compares this with the accumulated song count to decide whether to fetch
     * another page, so a value of 0 stops paging after the first page.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErrorCode(int errcode) {
        this.errorCode = errcode;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    public int getListVersion() {
        return listVersion;
    }

    public void setListVersion(int listVersion) {
        this.listVersion = listVersion;
    }
}
