package com.zaltatro.android.mymusic.playlist.entity;

/**
 * Playlist id and display name, fixed at construction since there are no setters.
 */
public class PlaylistRef {
    public PlaylistRef(long id, String name) {
        this.id = id;
        this.name = name;
    }
    private long id;
    private String name;
    public String getName() {
        return name;
    }
    public long getId() {
        return id;
    }
}
