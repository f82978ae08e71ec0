package com.zaltatro.android.app.common.comment.request;

/**
 * JSON keys of the comment list reply that CommentListLoader reads beside star_v_status and
 * reply_num.
 */
public class CommentRequestKeys {

    /** Key of a comment's extra value (read with optInt, default 0). */
    public static String getExtraKey() {
        return "extra";
    }
}
