package com.zaltatro.android.app.common.comment.entity;

import java.io.Serializable;

/**
 * The "like" object of a comment: how many users liked it and whether the current user did
 * (JSON keys "count" and "haslike").
 */
public class CommentLike implements Serializable {

    private static final long serialVersionUID = 1L;

    public int count;
    public boolean hasLike;

    public CommentLike() {
    }

    public CommentLike(int count, boolean hasLike) {
        this.count = count;
        this.hasLike = hasLike;
    }
}
