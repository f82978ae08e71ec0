package com.zaltatro.common.musicfees.mediastore;

/**
 * Posted on EventBus when the fee or copyright state of the playing song has changed, so the
 * player refreshes what depends on it.
 */
public class MediaStoreEvent {

    public static final int TYPE_CHANGED = 1;
    /** A download of the playing song changed: the player page refreshes its download button. */
    public static final int TYPE_DOWNLOAD_CHANGED = 2;

    private final int type;

    public MediaStoreEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
