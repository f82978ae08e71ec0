package com.zaltatro.framework.netmusic.search.entity;

import com.zaltatro.android.common.entity.Channel;

/**
 * One row of the related-info strip above the song results (RelativeInfoFetcher fills it). The type
 * says what the row opens: 1 a web page, 2 a playlist, 3 a tag, 4 a singer, 5 an album, 6 a radio
 * channel. Each type uses only its own fields; the others stay 0 or null.
 */
public class RelativeInfoItem {

    private int type;
    private String imageUrl;
    private String title;
    private String info;
    private int count;
    private int albumCount;
    private int mvCount;
    private String singerName;
    private Channel channel;
    private String webUrl;
    private String listName;
    private int listId;
    private long listUserId;
    private int specialId;
    private int collectCount;
    private String name;
    private int tagKind;
    private String tagUrl;
    private int id;
    private String bannerUrl;
    private int songTag;
    private int albumTag;
    private int albumId;
    private String albumName;
    private int singerId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The row's title (a singer's or channel's name). */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The line under the title. */
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /** A singer's song count; a playlist's play count. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public int getMvCount() {
        return mvCount;
    }

    public void setMvCount(int mvCount) {
        this.mvCount = mvCount;
    }

    /** An album's singer. */
    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    /** A radio row's channel. */
    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public long getListUserId() {
        return listUserId;
    }

    public void setListUserId(long listUserId) {
        this.listUserId = listUserId;
    }

    /** A playlist's special id; a tag's playlist tag. */
    public int getSpecialId() {
        return specialId;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    /** A singer's or tag's name. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** A tag row: 1 opens a tag page (web or playlist tag), 0 the tag detail. */
    public int getTagKind() {
        return tagKind;
    }

    public void setTagKind(int tagKind) {
        this.tagKind = tagKind;
    }

    public String getTagUrl() {
        return tagUrl;
    }

    public void setTagUrl(String tagUrl) {
        this.tagUrl = tagUrl;
    }

    /** A singer's or tag's id. */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getSongTag() {
        return songTag;
    }

    public void setSongTag(int songTag) {
        this.songTag = songTag;
    }

    public int getAlbumTag() {
        return albumTag;
    }

    public void setAlbumTag(int albumTag) {
        this.albumTag = albumTag;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }
}
