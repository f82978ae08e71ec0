package com.zaltatro.android.app.common.comment.request;

/**
 * Key of a comment entity's flexo value (CommentListRequest reads it with optInt, default 0).
 */
public class FlexoPageManager {

    /** The first commit hides this key: a hidden key answers blank and no text is put in its place. */
    public static String getFieldKey() {
        return "";
    }
}
