package com.zaltatro.android.app.common.comment.model;

/**
 * Posted by the comment detail page whenever its reply count is known anew: the id of the comment
 * shown and its number of replies.
 */
public class CommentCountUpdateEvent {
    private final String commentId;
    private final int count;

    public CommentCountUpdateEvent(String commentId, int count) {
        this.commentId = commentId;
        this.count = count;
    }

    public String getCommentId() {
        return commentId;
    }

    public int getCount() {
        return count;
    }
}
