package com.zaltatro.android.common.widget;

import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The scroll listener of a list under a KGScrollRelateLayout: each scroll moves the header with the
 * list, a list view's or a recycler view's. Pages extend it to restyle the title bar and tabs as
 * the header moves.
 */
public class KGScrollHeadListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener {

    protected final KGScrollRelateLayout scrollLayout;

    public KGScrollHeadListener(KGScrollRelateLayout scrollRelateLayout) {
        this.scrollLayout = scrollRelateLayout;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollLayout != null) {
            scrollLayout.followList(view);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (scrollLayout != null) {
            scrollLayout.followList(recyclerView);
        }
    }
}
