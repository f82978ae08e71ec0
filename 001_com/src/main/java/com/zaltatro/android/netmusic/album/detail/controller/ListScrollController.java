/*
 * Keeps the album song list and a separate scroll view in step: onScrollPosition records the first
 * and the given visible positions, then scrolls the view back to its top whenever the adapter
 * holds more items than the first visible index.
 */
package com.zaltatro.android.netmusic.album.detail.controller;

import android.view.View;
import android.widget.AbsListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.album.detail.adapter.AlbumDetailAdapter;
import com.zaltatro.viper.R;

/**
 * @Note: 列表滚动控制
 */
public class ListScrollController implements View.OnClickListener {
    public AlbumDetailAdapter adapter;
    private DelegateFragment fragment;
    private int firstPosition;
    private int lastPosition;
    private int scrollThreshold;
    private View scrollView;
    private int itemHeight;

    /**
     * @Note: 构造
     **/
    public ListScrollController(AlbumDetailAdapter adapter, DelegateFragment fragment) {
        // A value of -1 means no position has been recorded yet.
        firstPosition = -1;
        lastPosition = -1;
        this.adapter = adapter;
        this.fragment = fragment;
        itemHeight = fragment.getResources().getDimensionPixelOffset(R.dimen.hw_100px_height);
        // The threshold starts at two item heights; each onScrollPosition call that passes
        // canScroll sets it to one item height.
        scrollThreshold = itemHeight * 2;
    }

    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * @Note: 点击事件
     **/
    @Override
    public void onClick(View view) {
    }

    /**
     * @param absListView absListView
     * @param firstPos    firstPos
     * @Note: 列表滑动
     **/
    public void onScroll(AbsListView absListView, int firstPos) {
        if (!canScroll()) {
            return;
        }
    }

    /**
     * @Note: 是否能滚动
     **/
    private boolean canScroll() {
        // setScrollView must have been called, and the adapter must be non-empty, before either
        // scroll method does anything.
        if (adapter == null || adapter.getCount() == 0 || scrollView == null) {
            return false;
        }
        return true;
    }

    public void onScrollPosition(int firstVisibleItem, int i) {
        if (canScroll()) {
            firstPosition = firstVisibleItem;
            lastPosition = i;
            int count = adapter.getCount();
            scrollThreshold = itemHeight;
            // For example, 20 items with firstVisibleItem 5 resets the view to (0, 0), while
            // firstVisibleItem 20 leaves it unchanged.
            if (count > firstVisibleItem) {
                scrollView.scrollTo(0, 0);
            }
        }
    }
}
