package com.zaltatro.android.netmusic.discovery.ui;

import android.widget.AbsListView;

/**
 * A list scroll listener whose callbacks are all optional. The new scroll state is also handed to
 * onScrollStateChanged(int), the hook that pauses and resumes image loading while a list flings.
 */
public class ScrollListenerAdapter implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        onScrollStateChanged(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(int scrollState) {
    }
}
