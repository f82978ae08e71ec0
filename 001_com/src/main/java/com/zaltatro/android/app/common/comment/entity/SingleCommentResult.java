package com.zaltatro.android.app.common.comment.entity;

/**
 * One comment with its likes, as the single-comment request parses it. Status 1 is a success.
 */
public class SingleCommentResult {
    public int status;
    public int errorCode;
    public String msg;
    public int childrenId;
    public CommentEntity comment;
    /** The users who liked the comment, with their count. */
    public CommentCountEvent likes;
}
