/*
 * Drives the short-video tab of the Kan screen on top of KanSpecialVideoFragment. It supplies the
 * order type, stat key, APM type and a VideoListCache, and answers the base class's hooks by
 * sending KAN_SV EasyTraceTask events. Unlike KanMVFragment, it has no entry-mode flag or extra
 * views, so no hook is gated by entry mode. Event paths come from restoreFromCache, which appends
 * the current sort label and a suffix for the sort id, and from buildItemPath for item actions.
 */
package com.zaltatro.android.app.fanxing.spv;

import com.zaltatro.android.app.fanxing.spv.entity.CategoryItem;
import com.zaltatro.android.app.fanxing.spv.entity.ChannelInfo;
import com.zaltatro.android.app.fanxing.spv.entity.VideoItem;
import com.zaltatro.android.app.fanxing.spv.cache.AdapterRefreshEvent;
import com.zaltatro.android.app.fanxing.spv.cache.EntityResultEvent;
import com.zaltatro.android.app.fanxing.spv.cache.VideoListCache;
import com.zaltatro.android.app.fanxing.base.channel.ChannelHolder;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 看界面-短片tab
 */
public class KanSVFragment extends KanSpecialVideoFragment {

    @Override
    protected int getOrderType() {
        return 9;
    }

    @Override
    protected String getStatKey() {
        return "112";
    }

    @Override
    protected ApmDataEnum getApmType() {
        return ApmDataEnum.APM_KAN_ENTER_SHORT_VIDEO_TAB;
    }

    /**
     * Same cache type as the MV tab, built with 2 instead of 1.
     */
    @Override
    protected VideoListCache createDataSource() {
        return new VideoListCache(getContext(), 2);
    }


    @Override
    protected void onRefreshRequested() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_REFRESH));
    }

    @Override
    protected void onPageAppended() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_LOAD_MORE));
    }

    @Override
    protected void onLoadFirst() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_LOAD_FIRST));
    }

    @Override
    protected void onItemClick(VideoItem item) {
        // Only sorts 4, 1 and 3 send a click event; any other sort sends none here, unlike the MV
        // tab, which counts it as 最热.
        if (item.getSort() == 4) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_RECOMMEND_ITEM_CLICK)
                    .setSource(String.format("看/短片/推荐/%s", item.getTitle()))
                    .setSn(getStatTag()));
        } else if (item.getSort() == 1) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_NEWEST_ITEM_CLICK)
                    .setSource(String.format("看/短片/最新/%s", item.getTitle()))
                    .setSn(getStatTag()));
        } else if (item.getSort() == 3) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_HOTTEST_ITEM_CLICK)
                    .setSource(String.format("看/短片/最热/%s", item.getTitle()))
                    .setSn(getStatTag()));
        }

        // The play event is sent for every click, whatever the sort.
        reportPlayEvent(item.getSort(), item.getTitle());
    }

    /**
     * The path is "看/", then restoreFromCache(sortType), then "/" and the passed title. For
     * example, label "L", sort 3 and title "T" give "看/短片/L/最热/T".
     */
    private void reportPlayEvent(int sortType, String audioId) {
        StringBuilder sb = new StringBuilder();
        String categoryName = restoreFromCache(sortType);
        sb.append("看/").append(categoryName).append("/").append(audioId);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_ITEM_PLAY)
                .setSource(sb.toString()).setSn(getStatTag()));
    }

    @Override
    protected void onItemAction(VideoItem item) {
        // Sent even when buildItemPath returns an empty string for a sort other than 4, 1 or 3.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_ITEM_ACTION)
                .setSource(buildItemPath(item)));
    }

    @Override
    protected void onSortShown() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_SORT_SHOW));
    }

    @Override
    protected void onChannelClick(CategoryItem channelInfo) {
        // Unlike the MV tab, the clicked channel's name is the event source.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_CHANNEL_CLICK)
                .setSource(channelInfo.getName()));
    }

    /**
     * The sort ids 4, 1 and 3 used by these hooks match the restoreFromCache switch.
     */
    @Override
    protected void onRecommendSelected() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_RECOMMEND_SELECT)
                .setSource(restoreFromCache(4)));
    }

    @Override
    protected void onNewestSelected() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_NEWEST_SELECT)
                .setSource(restoreFromCache(1)));
    }

    @Override
    protected void onHottestSelected() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_HOTTEST_SELECT)
                .setSource(restoreFromCache(3)));
    }

    @Override
    protected void onSortChanged() {
        // A sort change always reports the "/推荐" suffix, whatever sort was picked.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_SORT_CHANGE)
                .setSource(restoreFromCache(4)));
    }

    @Override
    protected void onVisibleRefresh() {
        // Without channel params, the fixed path "短片/全部分类/推荐" is sent using the application
        // context. Otherwise only order types 4, 1 and 3 send an event.
        ChannelInfo channelInfo = getParams();
        if (channelInfo == null) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.KAN_SV_RECOMMEND_SELECT)
                    .setSource("短片/全部分类/推荐"));
            return;
        }

        int orderType = channelInfo.getOrderType();
        if (orderType == 4) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_RECOMMEND_SELECT)
                    .setSource(restoreFromCache(orderType)));
        }
        if (orderType == 1) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_NEWEST_SELECT)
                    .setSource(restoreFromCache(orderType)));
        }
        if (orderType == 3) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_SV_HOTTEST_SELECT)
                    .setSource(restoreFromCache(orderType)));
        }
    }


    /**
     * Builds "短片/", then getSortLabel(), then a suffix: 1 gives "/最新", 3 "/最热", 4 "/推荐", and
     * others none. Unlike buildCategoryPath in the MV tab, an empty label is not replaced.
     */
    private String restoreFromCache(int statType) {
        StringBuilder sb = new StringBuilder();
        sb.append("短片/").append(getSortLabel());

        switch (statType) {
            case 1:
                sb.append("/最新");
                break;
            case 3:
                sb.append("/最热");
                break;
            case 4:
                sb.append("/推荐");
                break;
            default:
                break;
        }

        return sb.toString();
    }

    /**
     * Builds "看/短片/", then the sort label, then the suffix for the item's own sort. Sorts other
     * than 4, 1 and 3 return an empty string.
     */
    private String buildItemPath(VideoItem item) {
        String source = "";
        if (item.getSort() == 4) {
            source = "看/短片/".concat(getSortLabel()).concat("/推荐");
        } else if (item.getSort() == 1) {
            source = "看/短片/".concat(getSortLabel()).concat("/最新");
        } else if (item.getSort() == 3) {
            source = "看/短片/".concat(getSortLabel()).concat("/最热");
        }
        return source;
    }

    /**
     * The three event overloads only forward to the base class handlers.
     */
    @Override
    public void onEventMainThread(AdapterRefreshEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(ChannelHolder event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(EntityResultEvent event) {
        super.onEventMainThread(event);
    }

}
