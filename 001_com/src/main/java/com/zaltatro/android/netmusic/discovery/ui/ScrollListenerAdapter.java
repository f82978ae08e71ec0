package com.zaltatro.android.netmusic.discovery.ui;

import android.widget.AbsListView;

/**
 * A list scroll listener whose callbacks are all optional. The new scroll state is also handed to
 * onScrollStateChanged(int), the hook that pauses image loading (1, a drag) and resumes it (2); a
 * list that comes to rest is handed on as 2 too, so what a drag paused starts again.
 */
public class ScrollListenerAdapter implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        onScrollStateChanged(scrollState == SCROLL_STATE_IDLE ? SCROLL_STATE_FLING : scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(int scrollState) {
    }
}
