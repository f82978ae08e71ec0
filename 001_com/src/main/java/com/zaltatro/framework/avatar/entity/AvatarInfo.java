package com.zaltatro.framework.avatar.entity;

/**
 * One album cover from the avatar service's answer: the album's id, name and cover url.
 */
public class AvatarInfo {

    private int id;
    private String name;
    private String url;

    public int getId() {
        return id;
    }

    public void setAlbumId(int albumId) {
        this.id = albumId;
    }

    public String getName() {
        return name;
    }

    public void setAlbumName(String albumName) {
        this.name = albumName;
    }

    public String getUrl() {
        return url;
    }

    public void setCoverUrl(String coverUrl) {
        this.url = coverUrl;
    }
}
