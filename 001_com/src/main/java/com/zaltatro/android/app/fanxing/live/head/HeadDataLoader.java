/*
 * Carries out the live home page's header actions. Each handler opens a page through
 * FanxingLiveListRouter on the current fragment, and most also record a trace task or a statistics
 * event. The fromSource and sourcePrefix given at construction tag every trace task and prefix the
 * search, mine and download event names.
 */
package com.zaltatro.android.app.fanxing.live.head;

import android.content.Intent;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.livelist.FanxingLiveListRouter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

public class HeadDataLoader implements LiveHomeActionListener {
    /**
     * Stored as the fs value on every trace task built by createTraceTask.
     */
    private String fromSource;
    /**
     * Put in front of the event names of search, mine and download clicks; for example, a prefix
     * of "a_" gives "a_fx_click_tab_livehome_search".
     */
    private String sourcePrefix;

    public HeadDataLoader(String fromSource, String sourcePrefix) {
        this.fromSource = fromSource;
        this.sourcePrefix = sourcePrefix;
    }

    public void onSearchClicked(boolean fromSplendid) {
        FanxingLiveListRouter.openSearch(FragmentLauncher.getCurrentFragment(), fromSplendid);
        BackgroundServiceUtil.trackTask(createTraceTask(EasyTraceIds.LIVE_TAB_CLICK, "搜索"));
        FanxingStatistics.trackEvent(KGApplication.getContext(), this.sourcePrefix + "fx_click_tab_livehome_search");
    }

    /**
     * Goes through onCategoryClicked with key 10, so it opens a category page and records a
     * category trace rather than a tab trace.
     */
    public void onNearbyClicked(boolean fromSplendid) {
        onCategoryClicked(10, "nearby", "附近");
    }

    public void onMineClicked() {
        FanxingLiveListRouter.openMySpace("showMine", FragmentLauncher.getCurrentFragment(), null);
        BackgroundServiceUtil.trackTask(createTraceTask(EasyTraceIds.LIVE_TAB_CLICK, "我的"));
        FanxingStatistics.trackEvent(KGApplication.getContext(), this.sourcePrefix + "fx_click_tab_livehome_mine");
    }

    /**
     * Takes the same path as onNearbyClicked, with key 3.
     */
    public void onNovaClicked() {
        onCategoryClicked(3, "nova", "新秀");
    }

    public void onDownloadClicked() {
        FanxingStatistics.trackEvent(KGApplication.getContext(), this.sourcePrefix + "fx_click_livelist_download_fx");
        FanxingStatistics.trackEvent(KGApplication.getContext(), this.sourcePrefix + "fx_click_tab_livehome_open_fx_app");
        // Freshly created and never filled, so the extras handed to the Fanxing component carry
        // nothing from this class.
        final Intent intent = new Intent();
        // The module is obtained asynchronously; the success action ignores the result, and errors
        // go to SimpleErrorAction1.
        FanxingModule.getInstanceAsynchronous().flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {
            public Observable<?> call(IFanxingTargetWrapperManager m) {
                return m.getFanxingTargetWrapper().startFanxingComponentAsObservable("跳转繁星模块", FragmentLauncher.getCurrentFragment().getActivity(), intent.getExtras(), 0);
            }
        }).subscribe(new Action1<Object>() {
            public void call(Object o) {
            }
        }, new SimpleErrorAction1());
    }

    public void onHourRankClicked(int position) {
        FanxingLiveListRouter.openRankPage(FragmentLauncher.getCurrentFragment(), "排行榜");
        // Position 1 records the tag event and every other position records the banner event; both
        // open the same rank page.
        if (position == 1) {
            FanxingStatistics.trackEvent(KGCommonApplication.getContext(), "fx_hour_rank_first_tag_click");
        } else {
            FanxingStatistics.trackEvent(KGCommonApplication.getContext(), "fx_hour_rank_first_banner_click");
        }
    }

    public void onGoodVoiceClicked() {
        onCategoryClicked(1, "goodvoice", "好声音");
    }

    /**
     * Used by the three fixed category shortcuts and by category tabs backed by loaded data; only
     * the category trace is recorded here, with the title as the source suffix.
     */
    public void onCategoryClicked(int key, String id, String title) {
        FanxingLiveListRouter.openCategoryPageWithKey(FragmentLauncher.getCurrentFragment(), key, id, title);
        BackgroundServiceUtil.trackTask(createTraceTask(EasyTraceIds.LIVE_CATEGORY_CLICK, title));
    }

    public void setTabFlag(String id, boolean inSplendid) {
        FanxingLiveListRouter.openPkZone(FragmentLauncher.getCurrentFragment(), id, inSplendid);
    }

    public void updateCategory(int key, String id, boolean inSplendid) {
        FanxingLiveListRouter.openTopicUnion(FragmentLauncher.getCurrentFragment(), key, id, inSplendid);
    }

    public void refreshCategory(int key, String id, boolean inSplendid) {
        FanxingLiveListRouter.openTopicList(FragmentLauncher.getCurrentFragment(), key, id, inSplendid);
    }

    /**
     * Builds a trace whose source is the fixed prefix plus the title, so the title passed in
     * decides how the click is labelled.
     */
    private EasyTraceTask createTraceTask(EasyTraceIds easyId, String title) {
        EasyTraceTask traceTask = new EasyTraceTask(KGApplication.getContext(), easyId);
        traceTask.setFs(this.fromSource);
        traceTask.setSource("直播/" + title);
        return traceTask;
    }

    public void onRefreshRequested() {
        FanxingLiveListRouter.openSongHall(FragmentLauncher.getCurrentFragment());
    }
}
