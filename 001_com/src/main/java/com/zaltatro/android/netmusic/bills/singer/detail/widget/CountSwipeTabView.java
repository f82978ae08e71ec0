package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.swipeTab.SwipeTabView;

/**
 * The singer page's tab row, whose titles carry the counts (songs, albums, videos) once they are
 * known; refresh redraws the tabs from their current titles.
 */
public class CountSwipeTabView extends SwipeTabView {

    public CountSwipeTabView(Context context) {
        super(context);
    }

    public CountSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountSwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void refresh() {
        updateTabViews();
    }
}
