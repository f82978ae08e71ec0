package com.zaltatro.android.netmusic.bills.comment.event;

/** Posted when a playlist's collect, comment and share counts were loaded. */
public class SpecialCountEvent {

    public final int specialId;
    public final long collectCount;
    public final long commentCount;
    public final long shareCount;

    public SpecialCountEvent(int specialId, long collectCount, long commentCount, long shareCount) {
        this.specialId = specialId;
        this.collectCount = collectCount;
        this.commentCount = commentCount;
        this.shareCount = shareCount;
    }
}
