/*
 * Keeps a target view unscrolled as the song list pages. onPageScrolled records the first visible
 * item and the visible count, then scrolls the target back to 0,0 whenever the first visible item
 * lies inside the adapter's range. It only does so when the adapter has items and a target view is
 * set, so setTargetView must be called first.
 */
package com.zaltatro.android.netmusic.bills.special.superior.controller;

import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialSongListAdapter;
import com.zaltatro.viper.R;

/**
 * 详情之分页滚动逻辑
 */
public class SpecialListScroller implements View.OnClickListener {

    private DelegateFragment fragment;
    private int lastFirstVisible = -1;
    private int lastVisibleCount = -1;
    private int maxOffset;
    private int itemHeight;

    public SpecialSongListAdapter adapter;
    private View targetView;

    public SpecialListScroller(SpecialSongListAdapter adapter,DelegateFragment fragment) {
        this.adapter = adapter;
        this.fragment = fragment;
        Resources resources = fragment.getResources();
        itemHeight = resources.getDimensionPixelOffset(R.dimen.hw_100px_height);
        // Starts at twice the item height; onPageScrolled resets it to one item height.
        maxOffset = 2 * itemHeight;
    }


    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /**
     * False for a null adapter, an empty adapter or no target view; onPageScrolled does nothing in
     * those cases.
     */
    private boolean hasData() {
        return adapter != null && adapter.getCount() != 0 && targetView != null;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        hasData();
    }

    public void onPageScrolled(int firstVisibleItem, int visibleItemCount) {
        if (hasData()) {
            lastFirstVisible = firstVisibleItem;
            lastVisibleCount = visibleItemCount;

            int adapterCount = adapter.getCount();
            maxOffset = itemHeight;
            // 目标视图保持不偏移
            if (firstVisibleItem < adapterCount) {
                targetView.scrollTo(0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
