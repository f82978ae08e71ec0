package com.zaltatro.framework.avatar.entity;

/**
 * The album a song's avatar belongs to, as the song's stored row gives it.
 */
public class AvatarEntity {

    private final String hash;
    private final String displayName;
    private final int albumId;

    public AvatarEntity(String hash, String displayName, int albumId) {
        this.hash = hash;
        this.displayName = displayName;
        this.albumId = albumId;
    }

    public int getAlbumId() {
        return albumId;
    }
}
