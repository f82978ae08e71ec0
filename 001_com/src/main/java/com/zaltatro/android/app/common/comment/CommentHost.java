package com.zaltatro.android.app.common.comment;

/**
 * What the comment input asks of the page that hosts it.
 */
public interface CommentHost {

    /** Tells how many comments the page lists, so a reply with no chosen target can go to the only one. */
    interface ListSizeProvider {
        int getListSize();
    }
}
