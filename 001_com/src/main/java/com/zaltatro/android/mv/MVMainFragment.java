/*
 * Hosts the MV home screen as three swipe tabs holding child fragments: recommendation, new
 * releases and category. setupSwipeTabs creates the children from fragmentClasses on a fresh
 * start, or looks them up by tag after a restore, and hands them to the swipe delegate. The start
 * tab comes from the "key_mv_main_start_tab" argument, clamped to 0..2. A page change runs through
 * onPageSelected, which pauses the old child, resumes the new one, sends trace events, and either
 * refreshes or shows a refresh bar depending on the network. Resume, pause and skin changes are
 * forwarded to the children, and APM timing runs from onCreate to the first start.
 */
package com.zaltatro.android.mv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.download.DownloadedMVFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * MV主页（第一个tab为MV推荐）
 */
public class MVMainFragment extends DelegateFragment
        implements
        DelegateListener.OnDelegateListener, MVSubFragmentBase.HostCallback {

    /**
     * Index into fragments. It is changed only in onPageSelected, so it stays 0 until a page
     * change.
     */
    private int currentTab = 0;
    /**
     * fragmentClasses, fragments, fragmentTags and the tab titles share one order: 0 is
     * recommendation, 1 is new releases, 2 is category. Changing one array means changing them
     * all.
     */
    private Class<MVSubFragmentBase>[] fragmentClasses = (Class<MVSubFragmentBase>[]) new Class[]{
            MVTabRecFragment.class, MVNewFragment.class, MVTabCategoryFragment.class};
    private MVSubFragmentBase[] fragments = new MVSubFragmentBase[3];

    /**
     * The tags let the child fragment manager return the same child instances after the host is
     * recreated.
     */
    private final String[] fragmentTags = new String[]{"mv_rec_fragment",
            "mv_new_fragment", "mv_category_fragment"};
    /**
     * An entry is set to false once that tab's trace events have been sent by reportTabEvents.
     */
    private boolean[] tabPending = new boolean[]{true, true, true};

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
        // Only the current child is told about the skin change.
        fragments[currentTab].onSkinColorChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts the APM timer before the base creation work. onFragmentFirstStart ends it, using
        // the same enum and -2L.
        ApmReporter.getInstance().startData(ApmDataEnum.APM_ENTER_MV_REC, -2L);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_mv_main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment with the swipe delegate, so the page callbacks below are
        // delivered here.
        enableSwipeDelegate(this);
        enableTitleDelegate();
        // The MV button traces the click and opens the downloaded-MV list. The search button opens
        // search with "isFromMV" set to true.
        getTitleDelegate().setMvListener(new TitleBarDelegate.MvListener() {
            @Override
            public void onMvClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MV_DOWNLOAD_MANAGER_CLICK));
                startFragment(DownloadedMVFragment.class, null);
            }
        });
        getTitleDelegate().setSearchListener(new TitleBarDelegate.SearchListener() {
            @Override
            public void onSearchClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean("isFromMV", true);
                startFragment(SearchMainFragment.class, args, true);
            }
        });
        initDelegates();
        getTitleDelegate().setTitle(getContext().getString(R.string.kg_mv_title));
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                // Both checks are needed: a child slot can be null after a failed creation or
                // lookup, and a child may have no list.
                if (fragments[currentTab] != null && fragments[currentTab].getListView() != null) {
                    fragments[currentTab].getListView().setSelection(0);
                }
            }
        });
        // Must run before the start-tab code below, which indexes fragments.
        setupSwipeTabs(savedInstanceState);
        Bundle args = getArguments();
        // getInt returns 0 when the key is absent, so the recommendation tab is the default. A
        // value such as 5 is reset to 0 by the check that follows.
        int defaultTab = args.getInt("key_mv_main_start_tab");
        if (defaultTab < 0 || defaultTab > 2) {
            defaultTab = 0;
        }
        // Only the category tab is given the arguments explicitly, through applyArguments.
        if (defaultTab == 2) {
            fragments[defaultTab].applyArguments(args);
        }

        // currentTab is not assigned here. The start tab's trace events are sent and its content
        // is refreshed directly.
        getSwipeDelegate().setCurrentItem(defaultTab, false);
        reportTabEvents(defaultTab);
        fragments[defaultTab].refresh();
    }

    private void refreshTitleState() {
        if (AudioSettingsPreferences.getInstance().getMvCacheCount() > 0) {
            getTitleDelegate().setMvNotifyVisible(true);
        } else {
            getTitleDelegate().setMvNotifyVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTitleState();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        refreshTitleState();
        // Forwards the resume to the visible child only, through onParentResume.
        if (fragments[currentTab] != null) {
            fragments[currentTab].onParentResume();
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        ApmReporter.getInstance().endData(ApmDataEnum.APM_ENTER_MV_REC, -2L);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Unlike resume, the pause is forwarded to every child that exists, not just the current
        // one.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                fragments[i].onFragmentPause();
            }
        }
    }

    private void setupSwipeTabs(Bundle savedInstanceState) {
        ArrayList<String> tabTitles = new ArrayList<String>();
        tabTitles.add(getString(R.string.kg_mv_tab_rec));
        tabTitles.add(getString(R.string.kg_mv_new_title));
        tabTitles.add(getString(R.string.kg_mv_tab_library));
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        for (int i = 0; i < fragments.length; i++) {
            try {
                // After a restore the child manager already holds the children, so they are found
                // by tag instead of created again. A failed lookup leaves a null slot, and that
                // tab is not added to the builder.
                if (savedInstanceState != null) {
                    fragments[i] = (MVSubFragmentBase) getChildFragmentManager()
                            .findFragmentByTag(fragmentTags[i]);
                } else {
                    // On a fresh start each child is created by reflection and given the host's
                    // own arguments. A reflection failure is only printed, which leaves the slot
                    // null and drops the tab.
                    fragments[i] = fragmentClasses[i].newInstance();
                    fragments[i].setArguments(getArguments());
                }
                if (fragments[i] != null) {
                    builder.addTab(fragments[i], tabTitles.get(i), fragmentTags[i]);
                }
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        getSwipeDelegate().setTabs(builder);
        // Smooth tab changes only send a swipe trace event.
        getSwipeDelegate().setOnTabSmoothListener(new DelegateListener.OnTabSmoothListener() {

            @Override
            public void onTabSmooth(int position) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("alice", "onTabSmooth--" + position);

                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MV_MAIN_TAB_SWIPE));
            }
        });
    }

    /**
     * Reads currentTab, so it must run before currentTab is updated. The old child is paused and
     * left before the new one is resumed and entered.
     */
    private void switchFragment(int position) {
        fragments[currentTab].onFragmentPause();
        fragments[currentTab].onTabLeave();
        fragments[position].onFragmentResume();
        fragments[position].onTabEnter();
    }

    @Override
    public String getIdentifier() {
        // Adds a segment for the current tab. For example, tab 1 gives the base path plus "MV首播"
        // and tab 2 adds "MV库", while tab 0 adds nothing.
        String superPath = super.getIdentifier();
        MediaPathConstants.PathBuilder path = MediaPathConstants.newPathBuilder().addSegment(
                superPath);
        if (currentTab == 1) {
            path.addSegment("MV首播");
        } else if (currentTab == 2) {
            path.addSegment("MV库");
        }
        return path.toString();
    }

    private void reportTabEvents(int tab) {
        // The defaults equal case 0, so an unmatched index still reports the recommendation
        // events. Both events are sent.
        EasyTraceIds firstEvent = EasyTraceIds.MV_MAIN_TAB_REC;
        EasyTraceIds secondEvent = EasyTraceIds.MV_ENTER_REC;
        switch (tab) {
            case 0:
                firstEvent = EasyTraceIds.MV_MAIN_TAB_REC;
                secondEvent = EasyTraceIds.MV_ENTER_REC;
                break;
            case 1:
                firstEvent = EasyTraceIds.MV_MAIN_TAB_NEW;
                secondEvent = EasyTraceIds.MV_ENTER_NEW;
                break;
            case 2:
                firstEvent = EasyTraceIds.MV_MAIN_TAB_LIBRARY;
                secondEvent = EasyTraceIds.MV_ENTER_LIBRARY;
                break;
        }
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), firstEvent));
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), secondEvent));
        tabPending[tab] = false;
    }

    @Override
    public DelegateFragment getDelegateFragment() {
        return this;
    }

    @Override
    public void onPageSelected(int position) {
        if (DebugLog.isDebug) {
            DebugLog.debug("alice", "onPageSelected");

        }
        // Ignores indexes outside fragments and a reselect of the current tab.
        if (position < 0 || position >= fragments.length || position == currentTab) {
            if (DebugLog.isDebug) {
                DebugLog.debug("BLUE", "DiscoveryMainFragment switching to a unknown tab");
            }
            return;
        }
        MVSubFragmentBase nextFragment = fragments[position];

        if (nextFragment != null) {
            switchFragment(position);
        }
        // Trace events and currentTab are updated even when the child slot is null.
        reportTabEvents(position);
        currentTab = position;
        if (nextFragment != null) {
            // When offline, the child only shows its refresh bar. When online, it reloads.
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                nextFragment.showRefreshBar(true);
            } else {
                nextFragment.refresh();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (DebugLog.isDebug) {
            DebugLog.debug("alice", "onPageScrolled");
        }

    }

    @Override
    public void onPageSelectedAfterAnimation(int position) {
        if (DebugLog.isDebug) {
            DebugLog.debug("alice", "onPageSelectedAfterAnimation");

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (DebugLog.isDebug) {
            DebugLog.debug("alice", "onPageScrollStateChanged");

        }

    }

    @Override
    public void onOffsetChanged(int pixelOffset) {
    }
}
