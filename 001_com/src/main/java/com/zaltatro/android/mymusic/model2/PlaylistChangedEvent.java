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

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
