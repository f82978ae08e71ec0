package com.zaltatro.android.mymusic.playlist.entity;

/**
 * Playlist id and display name, or id and offline status (the playlist table's status column),
 * fixed at construction since there are no setters.
 */
public class PlaylistRef {
    public PlaylistRef(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public PlaylistRef(long id, int status) {
        this.id = id;
        this.status = status;
    }
    private long id;
    private String name;
    private int status;

    public int getStatus() {
        return status;
    }
    public String getName() {
        return name;
    }
    public long getId() {
        return id;
    }
}
