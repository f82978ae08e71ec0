package com.zaltatro.framework.avatar.entity;

/** A stored album: its id and name (a localalbum row). */
public class AlbumInfo {

    private final long albumId;
    private final String albumName;

    public AlbumInfo(long albumId, String albumName) {
        this.albumId = albumId;
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return albumName;
    }
}
