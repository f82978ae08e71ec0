/*
 * Hosts a pager of sub-tab pages whose classes, tags and titles come from a config string array,
 * keeping a built-in list of three tabs when the config yields no known tag or fails. getTabCount
 * builds the parallel per-tab arrays once, first from onCreate. onViewCreated then fills the tab
 * view, restores the configured start tab and binds the adapter, while createFragment and
 * onPageSelected fill the fragment and callback slots lazily. The host page state kept in
 * selectedTab, together with currentIndex, decides which child gets lifecycle calls, visibility
 * flags and statistics reports. EventBus handlers switch the selected sub-tab, and the Fanxing
 * modules are started once per instance.
 */
package com.zaltatro.android.app.fanxing;

import com.zaltatro.framework.events.EventBusKeys;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.fanxing.fxshortvideo.ui.KanShortVideoFragment;
import com.zaltatro.android.app.fanxing.live.KanLiveFragment;
import com.zaltatro.android.app.fanxing.spv.KanMVFragment;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentVisibility;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.PageLifecycle;
import com.zaltatro.common.base.ScrollableHost;
import com.zaltatro.common.base.FragmentEvents;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.widget.CommonAlphaBgImageView;
import com.zaltatro.fanxing.FxSwitchConfigManager;
import com.zaltatro.fanxing.FxSystemConfigManager;
import com.zaltatro.fanxing.LiveRoomIdManager;
import com.zaltatro.fanxing.delegate.EmptySubscriber;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.event.FxSwitchTabEvent;
import com.zaltatro.fanxing.event.KanLiveTabEvent;
import com.zaltatro.fanxing.event.KanProgramTabEvent;
import com.zaltatro.fanxing.main.livecount.SyncMyLiveRoomCountHelper;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.MediaModuleLoader;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.statistics.exposure.ExposureStats;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class KanMainFragment extends KanMainBaseFragment implements PageLifecycle, ScrollableHost {
    private int lastTab = -1;
    /**
     * -1 until getTabCount has run once; after that getTabCount returns the cached length without
     * reading the config again.
     */
    private int tabsLoaded = -1;
    /**
     * Last value passed to onPageStateChanged; onPause, onResume and notifyFragmentSelection act
     * on children only when it is 1.
     */
    private int selectedTab;
    /**
     * Default tab list. Index i here lines up with tabTags[i], tabTitles[i], fragments[i] and
     * tabCallbacks[i], and getTabCount replaces all five arrays together so their lengths stay
     * equal.
     */
    private Class[] fragmentClasses = new Class[]{KanLiveFragment.class,
            KanShortVideoFragment.class, KanMVFragment.class};
    /**
     * Filled lazily by createFragment or onPageSelected. A null entry means that tab's fragment has not
     * been seen yet.
     */
    private AbsFrameworkFragment[] fragments = new AbsFrameworkFragment[fragmentClasses.length];
    /**
     * Holds the same object as fragments[i], seen as PageLifecycle; the casts that fill it require
     * every tab class to implement PageLifecycle.
     */
    private PageLifecycle[] tabCallbacks = new PageLifecycle[fragmentClasses.length];
    /**
     * Keys matched against the config array, event tags and the switch statements in the report
     * methods.
     */
    private String[] tabTags = new String[]{"live", "shortvideo", "kugoumv"};
    /**
     * Shown in the tab view and stored, after a prefix, as the default-tab preference.
     */
    private String[] tabTitles = new String[]{"直播", "短视频", "MV"};
    /**
     * Set once initFanxingModules has started its requests, so later visible or state-1 entries
     * skip them.
     */
    private boolean modulesInitialized;

    /**
     * Set at the end of onViewCreated; syncMainContainerTab and the tab-switch event handlers
     * leave the pager alone until then.
     */
    private boolean viewCreated = false;
    /**
     * Index into the per-tab arrays. Several event handlers set it without going through
     * onPageSelected.
     */
    private int currentIndex = 0;

    @Override
    public int getTabCount() {
        // Cached result: the arrays were already built, possibly from config.
        if (tabsLoaded != -1) {
            return fragmentClasses.length;
        }
        try {
            // Each known entry adds one tab in config order; for example ["recommend", "live"]
            // yields KanAllFragment then KanLiveFragment, tagged recommend and live. Unknown
            // entries are skipped.
            String[] indexArray = ConfigManager2.getInstance().
                    getStringArray(AppConfigKeys.SHOW_CONFIG_SWITCH_NAV_TAB);

            List<Class> classList = new ArrayList<>();
            List<String> tagList = new ArrayList<>();
            List<String> titleList = new ArrayList<>();

            // A null array throws here and, like any other exception, is caught below, so the
            // default arrays stay in place.
            for (int i = 0; i < indexArray.length; i++) {
                if ("live".equals(indexArray[i])) {
                    classList.add(KanLiveFragment.class);
                    tagList.add("live");
                    titleList.add("直播");
                } else if ("recommend".equals(indexArray[i])) {
                    classList.add(KanAllFragment.class);
                    tagList.add("recommend");
                    titleList.add("推荐");
                } else if ("kugoumv".equals(indexArray[i])) {
                    classList.add(KanMVFragment.class);
                    tagList.add("kugoumv");
                    titleList.add("MV");
                } else if ("shortvideo".equals(indexArray[i])) {
                    classList.add(KanShortVideoFragment.class);
                    tagList.add("shortvideo");
                    titleList.add("短视频");
                }
            }

            // Only replaces the defaults when at least one entry matched; the fragment and
            // callback slots are recreated empty at the new size.
            if (classList.size() > 0) {
                fragmentClasses = classList.toArray(new Class[classList.size()]);
                fragments = new AbsFrameworkFragment[classList.size()];
                tabCallbacks = new PageLifecycle[classList.size()];
                tabTags = tagList.toArray(new String[classList.size()]);
                tabTitles = titleList.toArray(new String[classList.size()]);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Marked as loaded even after an exception, so a failed config read is never retried by
        // this instance.
        tabsLoaded = 1;
        return fragmentClasses.length;
    }

    /**
     * Uses a transparent title background for deep skins and the skin's "skin_title" drawable
     * otherwise, at full alpha, then hands the main layout and the title bar height to
     * DisplayUtils.fitTitleBar.
     */
    private void setupTitleBar(View root) {
        CommonAlphaBgImageView titleBar = (CommonAlphaBgImageView) root.findViewById(R.id.comm_navi_top_view1);
        List<Drawable> drawables = new ArrayList<>();
        if (SkinPrefs.isSkinDeep()) {
            drawables.add(0, getResources().getDrawable(R.drawable.transparent));
        } else {
            drawables.add(0, SkinEngine.getInstance().getDrawable("skin_title", R.drawable.skin_title));
        }
        titleBar.setDrawableLists(drawables);
        titleBar.setBgAlpha(255f);
        DisplayUtils.fitTitleBar(root.findViewById(R.id.kan_main_layout), getActivity(), getResources()
                .getDimensionPixelSize(R.dimen.common_title_bar_height));
    }

    @Override
    public void onNewBundle(Bundle arguments) {
        super.onNewBundle(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kan_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupTitleBar(view);
        List<String> tabTitleArray = new ArrayList<>();
        for (String tag : tabTitles) {
            tabTitleArray.add(tag);
        }
        tabView.setTabArray(tabTitleArray);

        // Runs before bindAdapter, so the index it stores in currentIndex is the page bindAdapter
        // selects.
        restoreSavedTab();

        EventBusKeys.register(getContext().getClassLoader(), KanMainFragment.class.getName(), this);
        // Set just before bindAdapter so the syncMainContainerTab call inside it can reach the
        // adapter when isDragging is already true.
        viewCreated = true;
        bindAdapter();
    }

    /**
     * Selects the tab whose tag equals the configured home-page tag and records it as the default
     * tab. An empty or unknown tag leaves currentIndex unchanged, and exceptions are only printed.
     */
    private void restoreSavedTab() {
        try {
            String tag = ConfigManager2.getInstance().getString(
                    AppConfigKeys.SHOW_CONFIG_SWITCH_NAV_TAB_HOMEPAGE);
            if (TextUtils.isEmpty(tag)) {
                return;
            }

            for (int i = 0; i < tabTags.length; i++) {
                if (tabTags[i].equals(tag)) {
                    currentIndex = i;
                    setCurrentPage(currentIndex, false);
                    // With the default arrays and a configured tag of "shortvideo", i is 1 and the
                    // stored value is "看首页/短视频"; reportTabEvent later sends this value as the
                    // trace's sn.
                    CommonSettingPrefs.getInstance().setKanHomeDefTab("看首页/" + tabTitles[i]);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new child for the slot by reflection, so each tab class needs an accessible
     * no-argument constructor. Each call replaces the slot's previous instance, and every child
     * receives this fragment's own arguments. An out-of-range position is reported and returns
     * null; any reflection or cast failure is printed and also returns null.
     */
    @Override
    protected AbsFrameworkFragment createFragment(int position) {
        if (fragments == null || position < 0 || position >= fragments.length) {
            ErrorReporter.reportUnexpected();
            return null;
        }
        try {
            fragments[position] = (AbsFrameworkFragment) fragmentClasses[position].newInstance();
            fragments[position].setArguments(getArguments());
            fragments[position].setActivity(getContext());

            if (fragments[position] != null) {
                tabCallbacks[position] = (PageLifecycle) fragments[position];
            }

            AbsFrameworkFragment fragment = fragments[position];
            return fragment;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPageSelected(int position, boolean forceRefresh) {
        // Re-selecting the index already held returns before super runs. Handlers that set
        // currentIndex first and then call setCurrentPage therefore skip this work if that
        // selection comes back through here.
        if (position == currentIndex) {
            return;
        }

        super.onPageSelected(position, forceRefresh);

        if (DebugLog.isDebug) {
            DebugLog.log("kanmain", "---" + position);
        }

        // Reports the frame page before currentIndex changes to the new position.
        DataCollector.asFore().reportFramePage(getView());


        currentIndex = position;
        int index = currentIndex;
        // Picks up a child the adapter supplied without createFragment having filled the slot, so
        // the calls below can reach it.
        if (index < tabCallbacks.length && tabCallbacks[index] == null) {
            Fragment fragment = getFragmentAt(index);
            if (fragment != null) {
                fragments[index] = (AbsFrameworkFragment) fragment;
                tabCallbacks[index] = (PageLifecycle) fragments[index];
            }
        }

        if (index < tabCallbacks.length && tabCallbacks[index] != null) {
            // Called on every actual change of selection, not only the first visit.
            tabCallbacks[index].refreshOnEntry();
        }

        // Position 1 also sends the extra exposure event below, whichever tag sits at index 1.
        if (position < tabTags.length)
            reportTabShown(tabTags[position]);

        // Tab 0's page is hidden whenever another tab is chosen. The cast requires tab 0's
        // fragment to implement FragmentEvents.
        if (position != 0 && tabCallbacks[0] != null) {
            ((FragmentEvents) tabCallbacks[0]).onHide();
        }

        if (position == 1) {
            FanxingStatistics.reportEvent(KGCommonApplication.getContext(),
                    "fx_classification_recommend_zone_exposure");
        }

        // Passes the stored page state with the new index, so child visibility follows the
        // selection only while that state is 1.
        notifyFragmentSelection(selectedTab, currentIndex);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Only the current child is resumed; the others stay paused.
        if (fragments[currentIndex] != null) {
            fragments[currentIndex].onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        // Pause reaches every live child, not just the current one, before the host pauses.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && fragments[i].isAlive()) {
                fragments[i].onFragmentPause();
            }
        }
        super.onFragmentPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards the hint only to the current child, and only if it is alive.
        if (fragments[currentIndex] != null && fragments[currentIndex].isAlive()) {
            fragments[currentIndex].setUserVisibleHint(isVisibleToUser);
        }

        // The first time this page becomes visible starts the one-time module setup.
        if (isVisibleToUser) {
            initFanxingModules();
        }
    }

    private void reportTabShown(String type) {
        reportTabEvent(type, false);
    }

    /**
     * Maps a tag to a trace id and an event id. An unknown tag keeps LIVE_SHOW with no event id,
     * and SHOW, SHORT_VIDEO and PROGRAM set only a trace id. With isEventReport true only the
     * event is sent; with false a trace task carrying the default-tab preference is queued first,
     * then the event if one exists.
     */
    private void reportTabEvent(String type, boolean isEventReport) {
        EasyTraceIds easyTraceIds = EasyTraceIds.LIVE_SHOW;
        String eventId = "";
        switch (type) {
            case "live":
                easyTraceIds = EasyTraceIds.LIVE_SHOW;
                eventId = "fx_kan_live_tab_show";
                break;
            case "recommend":
                easyTraceIds = EasyTraceIds.RECOMMEND_SHOW;
                eventId = "fx_kan_recommend_tab_show";
                break;
            case "shortvideo":
                easyTraceIds = EasyTraceIds.SHORT_VIDEO_SHOW;
                eventId = "fx_kan_short_video_tab_show";
                break;
            case "kugoumv":
                easyTraceIds = EasyTraceIds.MV_SHOW;
                eventId = "fx_kan_mv_tab_show";
                break;
            case "SHOW":
                easyTraceIds = EasyTraceIds.FANXING_SHOW;
                break;
            case "SHORT_VIDEO":
                easyTraceIds = EasyTraceIds.SHORT_VIDEO_UPPER_SHOW;
                break;
            case "PROGRAM":
                easyTraceIds = EasyTraceIds.PROGRAM_SHOW;
                break;
        }

        if (isEventReport) {
            if (!TextUtils.isEmpty(eventId)) {
                FanxingStatistics.reportEvent(getActivity(), eventId);
            }
        } else {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), easyTraceIds)
                    .setSn(CommonSettingPrefs.getInstance().getKanHomeDefTab()));
            if (!TextUtils.isEmpty(eventId)) {
                FanxingStatistics.reportEvent(getActivity(), eventId);
            }
        }
    }

    /**
     * Queues a click trace for the tag. An unknown tag falls back to LIVE_CLICK, and PROGRAM sends
     * nothing.
     */
    private void reportTabExposure(String type) {
        EasyTraceIds easyTraceIds = EasyTraceIds.LIVE_CLICK;
        switch (type) {
            case "live":
                easyTraceIds = EasyTraceIds.LIVE_CLICK;
                break;
            case "recommend":
                easyTraceIds = EasyTraceIds.RECOMMEND_CLICK;
                break;
            case "shortvideo":
                easyTraceIds = EasyTraceIds.SHORT_VIDEO_CLICK;
                break;
            case "kugoumv":
                easyTraceIds = EasyTraceIds.MV_CLICK;
                break;
            case "SHOW":
                easyTraceIds = EasyTraceIds.FANXING_CLICK;
                break;
            case "SHORT_VIDEO":
                easyTraceIds = EasyTraceIds.SHORT_VIDEO_UPPER_CLICK;
                break;
            case "PROGRAM":
                easyTraceIds = EasyTraceIds.PROGRAM_CLICK;
                break;
        }

        if (easyTraceIds == EasyTraceIds.PROGRAM_CLICK) {
            return;
        }

        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), easyTraceIds));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void scrollToTop() {
        // Double-clicks reach only a child whose callback slot is already filled.
        if (tabCallbacks[currentIndex] != null) {
            if (DebugLog.isDebug) {
                DebugLog.log("kanmain", "onTopDoubleClickCallback---" + currentIndex);
            }
            tabCallbacks[currentIndex].scrollToTop();
        }
    }

    @Override
    public void refreshOnEntry() {
    }

    /**
     * Stores the page state, forwards it to the current child and gives it to the adapter as its
     * visibility mode. State 1 also triggers exposure, module setup and event reports.
     */
    @Override
    public void onPageStateChanged(int source) {
        if (DebugLog.isDebug) {
            DebugLog.log("kanmain", "tab---" + source);
        }
        selectedTab = source;
        if (tabCallbacks[currentIndex] != null) {
            tabCallbacks[currentIndex].onPageStateChanged(source);
            tabCallbacks[currentIndex].onMainTabChanged(source);
        }
        if (pagerAdapter != null) {
            pagerAdapter.setVisibilityMode(selectedTab);
        }

        if (source == 1) {
            // isDragging is set true right after, so the click trace and the APM start run only
            // while it is still false.
            if (!isDragging) {
                reportTabExposure(tabTags[currentIndex]);
                isDragging = true;
                // Avoids restarting the APM timer while one is still running.
                if (!ApmReporter.getInstance().isRunning(ApmDataEnum.APM_FX_ENTER_MAIN)) {
                    ApmReporter.getInstance().recordWithFanxingInfo(ApmDataEnum.APM_FX_ENTER_MAIN, System.currentTimeMillis());
                }
            }
            // By now isDragging is true, so the adapter is told the current index when the view
            // exists.
            syncMainContainerTab();

            initFanxingModules();

            if (currentIndex < tabTags.length) {
                // Sends only the tab event, not a second trace task.
                reportTabEvent(tabTags[currentIndex], true);
            }
        }

        notifyFragmentSelection(selectedTab, currentIndex);
    }

    /**
     * Runs once the Fanxing module instance arrives asynchronously; a null manager is ignored and
     * errors go to SimpleErrorAction1.
     */
    private void initGdxAnimation() {
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager iFanxingTargetWrapperManager) {
                if (iFanxingTargetWrapperManager == null) {
                    return;
                }
                iFanxingTargetWrapperManager.getFanxingTargetWrapper().
                        gdxAnimInit(KGCommonApplication.getContext());

            }
        }, new SimpleErrorAction1());
    }


    @Override
    public void onPageSelected(int position) {
    }


    /**
     * Marks exactly one child visible, index i, and only when tabIndex is 1. For example tabIndex
     * 1 and index 2 make child 2 visible and the rest hidden, while tabIndex 0 hides all. Empty
     * slots and children without FragmentVisibility are skipped.
     */
    public void notifyFragmentSelection(int tabIndex, int index) {
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] instanceof FragmentVisibility) {
                FragmentVisibility fragmentVisibility = (FragmentVisibility) fragments[i];
                fragmentVisibility.setFragmentVisible(tabIndex == 1 && index == i);
            }
        }
    }

    @Override
    public void onFragmentStop() {
    }

    @Override
    public void onFragmentHide() {
    }

    @Override
    public void onFragmentShow() {
    }

    @Override
    public void onPause() {
        super.onPause();
        Fragment fragment = getCurrentFragment();
        // Acts only when the base's current fragment is a MainFragmentContainer and the page state
        // is 1. The exposure event is then sent even when the current child's callback is empty.
        if (fragment instanceof MainFragmentContainer) {
            if (selectedTab == 1) {
                DebugLog.log("kanmain", "KanMainFragment onPause");
                if (tabCallbacks[currentIndex] != null) {
                    tabCallbacks[currentIndex].onFragmentStop();
                    tabCallbacks[currentIndex].onMainTabPause();
                }

                ExposureStats.onEventLiveStarShow("key_all_page");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment fragment = getCurrentFragment();
        // Same conditions as onPause; the current child receives onFragmentHide followed by
        // onMainTabResume.
        if (fragment instanceof MainFragmentContainer) {
            if (selectedTab == 1) {
                DebugLog.log("kanmain", "KanMainFragment onResume");
                if (tabCallbacks[currentIndex] != null) {
                    tabCallbacks[currentIndex].onFragmentHide();
                    tabCallbacks[currentIndex].onMainTabResume();
                }
            }
        }
    }

    @Override
    public void onScrolled(float percentX, float percentY, float ingoreInterval, int pos, float positionOffset) {
        // Only scrolling away from page 0 matters. An offset of 0.5 shows the adapter's current
        // content view, while 0.2 or less hides it.
        if (pos == 0 && pagerAdapter != null) {
            if (positionOffset > 0.3f) {
                pagerAdapter.showCurrentView();
            } else {
                pagerAdapter.hideCurrentView();
            }
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Every known child gets onFragmentShow, including those not on screen.
        for (PageLifecycle l : tabCallbacks) {
            if (l != null) {
                l.onFragmentShow();
            }
        }
    }

    @Override
    protected void bindAdapter() {
        // Syncs before super binds and selects currentIndex afterwards, so a restored or
        // event-chosen index becomes the shown page.
        syncMainContainerTab();
        super.bindAdapter();
        setCurrentPage(currentIndex, false);
    }

    private void syncMainContainerTab() {
        // Does nothing until the view exists, the adapter exists and isDragging has been set by a
        // state-1 change.
        if (isDragging && pagerAdapter != null && viewCreated) {
            pagerAdapter.onPageSettled(currentIndex);
        }
    }

    /**
     * Matches every tab with the event's tag. Selecting tab 0 this way also shows its page and
     * forwards the click source, defaulting to the recommend-tab source.
     */
    public void onEventMainThread(ProgramEvent event) {
        // Ignored before the view exists, before the adapter exists, before isDragging is set, or
        // for an empty tag. Unlike the FxSwitchTabEvent handler, it does not update currentIndex
        // itself.
        if (isDragging && pagerAdapter != null && viewCreated) {
            if (TextUtils.isEmpty(event.tag)) return;
            if (tabTags != null && tabTags.length > 0) {
                for (int i = 0; i < tabTags.length; i++) {
                    if (event.tag.equals(tabTags[i])) {
                        pagerAdapter.onPageSettled(i);
                        setCurrentPage(i, false);
                        // The FragmentEvents casts require tab 0's fragment to implement that
                        // interface.
                        if (i == 0 && tabCallbacks[i] != null) {
                            ((FragmentEvents) tabCallbacks[0]).onShow();
                            if (!TextUtils.isEmpty(event.source) &&
                                    "fx_click_ting_live_bubble".equals(event.source)) {
                                ((FragmentEvents) tabCallbacks[i]).setSource("fx_click_ting_live_bubble");
                            } else {
                                ((FragmentEvents) tabCallbacks[i]).setSource("fx_click_kan_recommend_tab");
                            }

                        }
                    }
                }

            }
        }
    }

    public void onEventMainThread(FxSwitchTabEvent event) {
        // Same guard as the ProgramEvent handler; the first matching tag wins.
        if (isDragging && pagerAdapter != null && viewCreated) {
            if (TextUtils.isEmpty(event.tag)) return;
            if (tabTags != null && tabTags.length > 0) {
                for (int i = 0; i < tabTags.length; i++) {
                    if (TextUtils.equals(event.tag, tabTags[i])) {
                        currentIndex = i;
                        pagerAdapter.onPageSettled(i);
                        setCurrentPage(i, false);
                        // Records the switch as the default tab, the value later sent as the trace
                        // sn.
                        CommonSettingPrefs.getInstance().setKanHomeDefTab("看首页/" + tabTitles[i]);

                        break;
                    }
                }

            }
        }
    }

    public void onEventMainThread(TabRequestEvent event) {
        // Only before isDragging is set, since a later request would override a tab the user
        // already reached.
        if (viewCreated && !isDragging) {
            if (DebugLog.isDebug) {
                DebugLog.log("kanmain", "request main tab update");
            }
            restoreSavedTab();
        }
    }

    /**
     * Jumps to the tab tagged "live"; without such a tab nothing changes. This handler does not
     * check viewCreated or isDragging.
     */
    public void onEventMainThread(KanLiveTabEvent event) {
        if (event == null) {
            return;
        }
        int i = 0;
        for (; i < tabTags.length; i++) {
            if (TextUtils.equals("live", tabTags[i])) {
                break;
            }
        }
        if (i >= tabTags.length) {
            return;
        }
        currentIndex = i;
        setCurrentPage(currentIndex, false);
        CommonSettingPrefs.getInstance().setKanHomeDefTab("看首页/" + tabTitles[i]);
    }

    /**
     * If the launcher's current fragment is a MainFragmentContainer, selects its tab 2 first, then
     * the local tab tagged "PROGRAM" if one exists.
     */
    public void onEventMainThread(KanProgramTabEvent event) {
        if (event == null) {
            return;
        }
        AbsFrameworkFragment frag = FragmentLauncher.getCurrentFragment();
        if (frag instanceof MainFragmentContainer) {
            ((MainFragmentContainer) frag).selectTab(2);
            int i = 0;
            for (; i < tabTags.length; i++) {
                if (TextUtils.equals("PROGRAM", tabTags[i])) {
                    break;
                }
            }
            if (i >= tabTags.length) {
                return;
            }
            currentIndex = i;
            setCurrentPage(currentIndex, false);
            CommonSettingPrefs.getInstance().setKanHomeDefTab("看首页/" + tabTitles[i]);
        }
    }

    /**
     * Starts animation setup and the live-room count, config and room-id requests once; the flag
     * is set only after all five calls return.
     */
    private void initFanxingModules() {
        if (!modulesInitialized) {
            initGdxAnimation();
            SyncMyLiveRoomCountHelper.getInstance().setContext(KGApplication.getContext());
            FxSwitchConfigManager.requestSwitchConfig(KGApplication.getContext());
            FxSystemConfigManager.requestSystemConfig(KGApplication.getContext());
            LiveRoomIdManager.getInstance().requestRoomIds();
            modulesInitialized = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the media module asynchronously and, once it arrives, requests the Fanxing module
        // with an empty subscriber; errors are printed.
        MediaModuleLoader.getMediaModuleAsync().subscribe(new Action1<IFanxingMediaModule>() {
            @Override
            public void call(IFanxingMediaModule iFanxingMediaModule) {
                FanxingModule.getInstanceAsynchronous().subscribe(new EmptySubscriber());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        // Builds the tab arrays before onViewCreated and the adapter read them.
        getTabCount();
    }
}
