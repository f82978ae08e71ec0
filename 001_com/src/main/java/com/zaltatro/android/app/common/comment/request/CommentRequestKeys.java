package com.zaltatro.android.app.common.comment.request;

/**
 * JSON keys of the comment list reply that the source keeps hidden. As the first commit blanks
 * the strings it hides, each key here answers blank and no text is put in its place: a reply
 * field read under it takes the reader's default.
 */
public class CommentRequestKeys {

    /** Key of a comment's extra value (read with optInt, default 0). Hidden: blank. */
    public static String getExtraKey() {
        return "";
    }
}
