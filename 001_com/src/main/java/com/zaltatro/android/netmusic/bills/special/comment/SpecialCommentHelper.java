package com.zaltatro.android.netmusic.bills.special.comment;

import android.os.Bundle;

import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * Opens the comment list of a playlist from its page, with the playlist comment module code that
 * NavigationUtils opens playlist comments with.
 */
public class SpecialCommentHelper {
    private static final String SPECIAL_COMMENT_CODE = "ca53b96fe5a1d9c22d71c8f522ef7c4f";

    private final AbsFrameworkFragment fragment;

    public SpecialCommentHelper(AbsFrameworkFragment fragment) {
        this.fragment = fragment;
    }

    /** The comments of the list with this id; extra carries the page's cover, name and id. */
    public void openComment(String listId, String listName, Bundle extra) {
        CommentsListFragment.launch(SPECIAL_COMMENT_CODE, fragment, listId, listName, extra);
    }
}
