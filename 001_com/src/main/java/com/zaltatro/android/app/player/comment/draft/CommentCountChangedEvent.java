package com.zaltatro.android.app.player.comment.draft;

/**
 * Posted when the comment count of a song changes. type 0 carries the new total in count, 1 is
 * one comment added and 2 one removed; the cached count for the hash is already updated.
 */
public class CommentCountChangedEvent {
    private final String hash;
    private final long count;
    private final int type;

    public CommentCountChangedEvent(String hash, long count, int type) {
        this.hash = hash;
        this.count = count;
        this.type = type;
    }

    public String getHash() {
        return hash;
    }
}
