package com.zaltatro.android.app.common.comment.request;

/**
 * Query parts and reply keys of the MV comment requests that the source keeps hidden. As the
 * first commit blanks the strings it hides, each answers blank and no text is put in its place:
 * the request goes without those parts, and a reply field read under a blank key takes the
 * reader's default.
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

    /** Key of a comment's star V type in the list reply. Hidden: blank. */
    public static String getStarVTypeKey() {
        return "";
    }
}
