package com.zaltatro.android.app.common.comment.request;

/**
 * Reply key of a single comment that the source keeps hidden. As the first commit blanks the
 * strings it hides, it answers blank and no text is put in its place: the field read under it
 * takes the reader's default.
 */
public class CommentRequestHelper {

    /** Key of the commenter's user type (read with optInt, default 0). Hidden: blank. */
    public static String getUserTypeKey() {
        return "";
    }
}
