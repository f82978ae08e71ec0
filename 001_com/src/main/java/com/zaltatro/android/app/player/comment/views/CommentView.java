package com.zaltatro.android.app.player.comment.views;

import android.view.View;

/**
 * A list of comments as a page shows it: which rows are highlighted, and the view it is attached
 * to.
 */
public interface CommentView {

    boolean isHighlightItem(int id);

    void attachView(View view);
}
