/*
 * Adapts the base MV list to a category page. It ignores entity-result and channel events, hides
 * the extra views, turns off auto refresh, requests order type 10, and reports item taps as a
 * tracking event whose source names the stat block from the arguments. Of the three event handlers
 * overridden here, only the adapter refresh handler passes on to the base class.
 */
package com.zaltatro.android.app.fanxing.spv;

import android.view.ViewGroup;

import com.zaltatro.android.app.fanxing.base.channel.ChannelHolder;
import com.zaltatro.android.app.fanxing.spv.entity.VideoItem;
import com.zaltatro.android.app.fanxing.spv.cache.AdapterRefreshEvent;
import com.zaltatro.android.app.fanxing.spv.cache.EntityResultEvent;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 分类 MV 列表
 */
public class KanTypedMVFragment extends KanSplMVFragment {
    private String statBlockName = null;
    private String statBlockTagName = null;

    @Override
    public void onEventMainThread(AdapterRefreshEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    protected void onExtraViews(ViewGroup container) {
        // Hides the children of the container the base class passes in for extra views.
        hideChildren(container);
    }

    @Override
    public void onEventMainThread(EntityResultEvent event) {
    }

    @Override
    public void onEventMainThread(ChannelHolder event) {

    }

    @Override
    protected void initStatArguments() {
        // The base class reads its own stat arguments first; both stat names then come from the
        // arguments the host page passed on.
        super.initStatArguments();
        statBlockTagName = getArguments().getString("stat_block_tagname");
        statBlockName = getArguments().getString("stat_block_name");
    }

    @Override
    protected void onItemClick(VideoItem item) {
        // Does not call the base handler, so a tap here only queues the tracking task. With block
        // name X the source reads 推荐/X/更多/X, and a missing name is printed as null.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_TYPED_MV_CLICK)
                .setSource("推荐/" + statBlockName + "/更多/" + statBlockName)
                .setFs(CommonSettingPrefs.getInstance().getKanHomeDefTab())
        );
    }

    @Override
    protected boolean canAutoRefresh() {
        return false;
    }

    @Override
    protected int getOrderType() {
        return 10;
    }
}
