package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list type that comment lists build on (CommentListView adds its own scroll bookkeeping on
 * top). It pins section headers exactly as {@link PinnedSectionListView} does.
 */
public class KgPinnedListView extends PinnedSectionListView {

    public KgPinnedListView(Context context) {
        super(context);
    }

    public KgPinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KgPinnedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
