package com.zaltatro.android.app.common.comment.request;

/**
 * Query parts and reply keys of the MV comment requests. The user's and the client's query parts
 * are named nowhere in the project (the request already sends the user's token and id and the app
 * id), so each answers blank and the request goes without them.
 */
public class CommentParams {

    /** The user's part of the add-comment query. Hidden: blank. */
    public static String getUserParams() {
        return "";
    }

    /** The client's part of the add-comment query. Hidden: blank. */
    public static String getClientParams() {
        return "";
    }

    /** Key of a comment's star V type in the list reply, beside star_v_status and star_v_info. */
    public static String getStarVTypeKey() {
        return "star_v_type";
    }
}
