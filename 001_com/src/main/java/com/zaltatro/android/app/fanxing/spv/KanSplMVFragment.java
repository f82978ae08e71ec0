/*
 * Keeps KanMVFragment's loading, layout and navigation, but replaces recordStats and every
 * tracking hook KanMVFragment overrides with empty bodies. The footer and title-bar click
 * handlers, inherited as private methods, still send their events.
 */
package com.zaltatro.android.app.fanxing.spv;

import com.zaltatro.android.app.fanxing.spv.entity.CategoryItem;
import com.zaltatro.android.app.fanxing.spv.entity.VideoItem;

public class KanSplMVFragment extends KanMVFragment {

    /**
     * Strings passed to recordStats are dropped.
     */
    @Override
    protected void recordStats(String stat) {
    }

    @Override
    protected void onRefreshRequested() {

    }

    @Override
    protected void onPageAppended() {

    }

    @Override
    protected void onLoadFirst() {

    }

    @Override
    protected void onItemClick(VideoItem item) {

    }

    @Override
    protected void onItemAction(VideoItem item) {

    }

    @Override
    protected void onSortShown() {

    }

    @Override
    protected void onChannelClick(CategoryItem categoryItem) {

    }

    @Override
    protected void onRecommendSelected() {

    }

    @Override
    protected void onNewestSelected() {

    }

    @Override
    protected void onHottestSelected() {

    }

    @Override
    protected void onSortChanged() {

    }

    @Override
    protected void onVisibleRefresh() {

    }
}
