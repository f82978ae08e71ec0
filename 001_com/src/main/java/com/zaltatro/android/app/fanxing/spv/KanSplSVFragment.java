/*
 * Keeps KanSVFragment's data source and tab settings, but overrides recordStats and every tracking
 * hook KanSVFragment defines with empty bodies. As a result, none of the KAN_SV events in
 * KanSVFragment are sent.
 */
package com.zaltatro.android.app.fanxing.spv;

import com.zaltatro.android.app.fanxing.spv.entity.CategoryItem;
import com.zaltatro.android.app.fanxing.spv.entity.VideoItem;

public class KanSplSVFragment extends KanSVFragment {

    /**
     * Strings passed to recordStats are dropped.
     */
    @Override
    protected void recordStats(String action) {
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
    protected void onChannelClick(CategoryItem channelInfo) {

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
