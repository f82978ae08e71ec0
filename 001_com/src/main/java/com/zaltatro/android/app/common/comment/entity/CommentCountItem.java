package com.zaltatro.android.app.common.comment.entity;

/**
 * The comment count of one resource, keyed by the hash or children id it was asked for.
 */
public class CommentCountItem {
    public String key;
    public long count;
}
