package com.zaltatro.android.netmusic.discovery.ui;

import android.widget.AbsListView;

/**
 * A list scroll listener that hands only the scroll state on, to onScrollStateChange.
 */
public class OnScrollListenerAdapter implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        onScrollStateChange(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChange(int state) {
    }
}
