package com.zaltatro.android.app.common.comment.request;

/**
 * Key of a comment entity's flexo value (CommentListRequest reads it with optInt, default 0).
 */
public class CommentFlexoKey {

    /** The reply field of the comment's flexo value. */
    public static String getFieldKey() {
        return "flexo";
    }
}
