package com.zaltatro.android.app.eq.comment;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * Thrown when a sound effect may be downloaded only after the user replied to its comment.
 */
public class ReplyRequiredException extends RuntimeException {
    private final CommentEntity entity;

    public ReplyRequiredException(CommentEntity entity, String message) {
        super(message);
        this.entity = entity;
    }
}
