/*
 * Holds one cloud playlist's settable fields and converts them with toPlaylist into a Playlist
 * entity whose source is fixed at 2. Every field keeps its Java default until set, and toPlaylist
 * copies values as they stand at call time, so all setters should run before converting.
 */
package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.android.common.entity.Playlist;

public class CloudPlaylistInfo {
    private int type;
    private int source;
    /**
     * The playlist id is a long here but is narrowed to int when copied into the Playlist entity.
     */
    private long playlistId;
    private String name, coverUrl, ownerName;
    private int listVersion, count, listenCount, version;
    private int trackTotal;
    private int subscribeCount;
    private int weight;
    public int getType() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
    public int getSubscribeCount() {
        return subscribeCount;
    }

    public void setSubscribeCount(int subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getListenCount() {
        return listenCount;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    private String description;
    private String tagline;
    private int publicFlag;
    private int shareType;
    private int ownerType;
    private String avatarUrl;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setPublicFlag(int publicFlag) {
        this.publicFlag = publicFlag;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * The sort order is copied into the Playlist's sort type by toPlaylist.
     */
    private int sortOrder;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getName() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getListVersion() {
        return listVersion;
    }

    public void setListVersion(int listVersion) {
        this.listVersion = listVersion;
    }

    public int getTrackTotal() {
        return trackTotal;
    }

    public void setTrackTotal(int trackTotal) {
        this.trackTotal = trackTotal;
    }

    public String getPlaylistName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * 转换为播放列表实体。
     */
    public Playlist toPlaylist() {
        Playlist playlist = new Playlist();
        playlist.setListType(this.type);
        playlist.setName(this.name);
        // The source is always 2, whatever value setSource stored.
        playlist.setSource(2);
        // trackTotal and count feed two separate Playlist counts, so each must be set on its own.
        playlist.setTrackCount(this.trackTotal);
        playlist.setSongCount(this.count);
        // type 1 always gets version 0
        playlist.setVersion(this.type == 1 ? 0
                : this.listVersion);
        playlist.setSortType(this.sortOrder);

        // description, subscribeCount, avatarUrl and tagline go to the introduction, collect
        // count, image URL and tag string, and a null string is passed on as null.
        playlist.setIntroduction(this.description);
        playlist.setCollectCount(this.subscribeCount);
        playlist.setImageUrl(this.avatarUrl);
        playlist.setTagStr(this.tagline);
        playlist.setListenCount(this.getListenCount());
        // The narrowing cast keeps the low 32 bits, so an id of 4294967297 becomes 1.
        playlist.setCloudId((int) this.getPlaylistId());
        playlist.setCoverImage(this.getCoverUrl());
        playlist.setNickname(this.getOwnerName());
        playlist.setWeight(this.getType());
        return playlist;
    }
}
