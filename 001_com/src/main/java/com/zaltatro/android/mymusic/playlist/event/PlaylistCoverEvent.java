package com.zaltatro.android.mymusic.playlist.event;

/**
 * Posted when a playlist got a new cover: the playlist's id and the cover's address (a template
 * with a {size} placeholder, as Playlist.getIconUrl reads it).
 */
public class PlaylistCoverEvent {

    private final int listId;
    private final String coverUrl;

    public PlaylistCoverEvent(int listId, String coverUrl) {
        this.listId = listId;
        this.coverUrl = coverUrl;
    }

    public int getListId() {
        return listId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
