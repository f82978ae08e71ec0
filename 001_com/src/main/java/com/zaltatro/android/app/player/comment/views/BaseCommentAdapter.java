package com.zaltatro.android.app.player.comment.views;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * The base of the comment list adapters, with the hooks their variants share: which row types are
 * banners or headers of their own, and the theme of such a row.
 */
public abstract class BaseCommentAdapter extends BaseAdapter {

    /** Whether rows of the view type are a variant's own (banner, header) rather than comments. */
    public boolean isSpecialType(int viewType) {
        return false;
    }

    /** Gives a variant's own row the current theme. */
    public void applyTheme(View view) {
    }
}
