package com.zaltatro.android.mymusic.playlist.event;

/** Posted when a playlist's detail names its creator. */
public class PlaylistCreatorEvent {

    public final long userId;
    public final String creatorName;

    public PlaylistCreatorEvent(long userId, String creatorName) {
        this.userId = userId;
        this.creatorName = creatorName;
    }
}
