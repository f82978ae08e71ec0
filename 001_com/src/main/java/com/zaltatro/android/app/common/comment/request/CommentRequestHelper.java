package com.zaltatro.android.app.common.comment.request;

/**
 * Reply key of a single comment that SingleCommentFetcher reads beside vip_type and m_type.
 */
public class CommentRequestHelper {

    /** Key of the commenter's user type (read with optInt, default 0). */
    public static String getUserTypeKey() {
        return "user_type";
    }
}
