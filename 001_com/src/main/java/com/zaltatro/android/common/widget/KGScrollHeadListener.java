package com.zaltatro.android.common.widget;

import android.widget.AbsListView;

/**
 * The scroll listener of a list under a KGScrollRelateLayout: each scroll moves the header with the
 * list. Pages extend it to restyle the title bar and tabs as the header moves.
 */
public class KGScrollHeadListener implements AbsListView.OnScrollListener {

    private final KGScrollRelateLayout scrollRelateLayout;

    public KGScrollHeadListener(KGScrollRelateLayout scrollRelateLayout) {
        this.scrollRelateLayout = scrollRelateLayout;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollRelateLayout != null) {
            scrollRelateLayout.followList(view);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
