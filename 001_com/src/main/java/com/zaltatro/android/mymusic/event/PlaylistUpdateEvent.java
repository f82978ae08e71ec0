package com.zaltatro.android.mymusic.event;

import com.zaltatro.android.common.entity.Playlist;

/**
 * Posted when a playlist's details (such as its tags) were edited, with the updated playlist, so an
 * open playlist page takes the new values.
 */
public class PlaylistUpdateEvent {
    private final Playlist playlist;

    public PlaylistUpdateEvent(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }
}
