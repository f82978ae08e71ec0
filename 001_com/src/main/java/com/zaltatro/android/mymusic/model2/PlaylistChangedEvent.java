package com.zaltatro.android.mymusic.model2;

/**
 * Posted when a history list changed: which list (its type) and the count it now shows.
 */
public class PlaylistChangedEvent {

    private final int type;
    private final int count;

    public PlaylistChangedEvent(int type, int count) {
        this.type = type;
        this.count = count;
    }

    /**
     * One of the user's own playlists changed (a cloud or a local one): no history tab (type -1)
     * and no count go with it, so the history page keeps its tab titles.
     */
    public PlaylistChangedEvent(boolean cloudPlaylist, long userId) {
        this(-1, 0);
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
