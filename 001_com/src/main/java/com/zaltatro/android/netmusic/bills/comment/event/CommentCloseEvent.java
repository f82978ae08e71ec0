package com.zaltatro.android.netmusic.bills.comment.event;

/**
 * Posted when a comment box closes: targetId is what was commented (a playlist's bill id as text),
 * content what was written, canceled whether the box closed without sending.
 */
public class CommentCloseEvent {

    private final String targetId;
    private final String content;
    private final boolean canceled;

    public CommentCloseEvent(String targetId, String content, boolean canceled) {
        this.targetId = targetId;
        this.content = content;
        this.canceled = canceled;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getContent() {
        return content;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
