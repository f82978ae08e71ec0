package com.zaltatro.android.app.eq.comment.event;

/**
 * The comment count of a commented item (an effect, a car, a device) after a comment was added or
 * removed; flagged marks a removal. The type names the kind of item, which the listeners tell apart
 * by its id alone.
 */
public class CommentItem {

    private final String childrenId;
    private final long commentCount;
    private final boolean flagged;

    public CommentItem(String childrenId, long commentCount, int type) {
        this(childrenId, commentCount, type, false);
    }

    public CommentItem(String childrenId, long commentCount, int type, boolean flagged) {
        this.childrenId = childrenId;
        this.commentCount = commentCount;
        this.flagged = flagged;
    }

    public String getChildrenId() {
        return childrenId;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
