package com.zaltatro.android.app.player.domain.rec.entity;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * A comment in the player's recommend panel; a click opens the comment it holds.
 */
public class RecComment {
    public CommentEntity commentInfo;
}
