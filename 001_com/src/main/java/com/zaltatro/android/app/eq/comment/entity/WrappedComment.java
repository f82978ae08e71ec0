package com.zaltatro.android.app.eq.comment.entity;

import com.zaltatro.android.app.common.comment.entity.CommentListResponse;

/**
 * The first page of a device model's comments, its data flagged when the model already holds
 * enough sound effects (see FlaggedComment).
 */
public class WrappedComment extends CommentListResponse {

    public WrappedComment(CommentListResponse response, boolean flagged) {
        setNetInfo(response.getNetInfo());
        if (response.getData() != null) {
            setData(new FlaggedComment(response.getData(), flagged));
        }
    }
}
