package com.zaltatro.android.app.player.comment.draft;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * Posted when a comment's likes change on its detail page, so the comment list shows the same
 * like state and supporters.
 */
public class CommentUpdatedEvent {
    public CommentEntity entity;

    public CommentUpdatedEvent(CommentEntity entity) {
        this.entity = entity;
    }
}
