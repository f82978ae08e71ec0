package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/** A comment was added to or deleted from a feed item (by its file id, or its comment id). */
public class CommentChangeEvent {
    public long fileId;
    public long commentId;
    public CommentEntity comment;
    public boolean isDelete;
}
