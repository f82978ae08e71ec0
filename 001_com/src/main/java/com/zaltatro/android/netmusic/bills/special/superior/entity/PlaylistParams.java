/*
 * Mutable request parameters for loading one playlist: record id, title, display mode, author,
 * create time, list type, sort type, cover image, page size and page number. Defaults are preset
 * in the field initialisers.
 */
package com.zaltatro.android.netmusic.bills.special.superior.entity;

/**
 * 歌单获取参数
 */
public class PlaylistParams {
    private long playlistId;//歌单记录ID
    /**
     * Defaults to an empty string, not null.
     */
    private String title = "";
    private int mode;//显示模式
    private String authorName;//创建作者名字
    private long createTime;//创建或修改时间
    /**
     * Defaults to "playlist" and has no setter, so it keeps that value.
     */
    private String listType = "playlist";
    private int sortType = 1;
    private String imageUrl;
    private int pageLimit = -1;//每页条数
    private int viewStyle = 1;//页面样式
    private int page = 1;//当前请求的页码

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    /** The page being requested, from 1; the song-list loader sets it before each page request. */
    public int getPage() {
        return page;
    }

    /**
     * No range check is made here; page numbers start at 1.
     */
    public void setPage(int page) {
        this.page = page;
    }
}
