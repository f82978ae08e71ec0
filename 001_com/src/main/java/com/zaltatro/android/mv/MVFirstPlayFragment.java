/*
 * Shows three MV list pages, categories 1, 3 and 2, in a swipeable pager that stays in step with a
 * tab strip above it. Each page is an MvListDelegate whose view is built in initViews, but its
 * data is fetched only the first time its tab is chosen, which tabLoaded records. Tab taps and
 * page swipes both end in loadTab, which sets currentTab, moves the pager and sends trace events.
 * initialTab comes from the "type" argument and is applied in onActivityCreated, after
 * onViewCreated has built the views. The title bar shows a cache marker on resume, and a multi-tap
 * on it scrolls the current list to the top.
 */
package com.zaltatro.android.mv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.download.DownloadedMVFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * MV模块首次播放页面 MV首播为tab界面
 *
 */
public class MVFirstPlayFragment extends DelegateFragment implements ViewPager.PageChangeListener,
        SwipeTabView.TabSelectedListener, SwipeViewPage.EdgeListener {

    // 各tab对应的MV分类：华语、日韩、欧美
    private int[] tabTypes = new int[]{1, 3, 2};

    /**
     * Same index as tabTypes and as the tab strip; all three entries are filled in initViews.
     */
    private MvListDelegate[] subDelegates = new MvListDelegate[tabTypes.length];
    private ViewListPagerAdapter adapter;
    /**
     * An entry becomes true after that tab's first loadData, so going back to a tab shows its list
     * without fetching it again.
     */
    private boolean[] tabLoaded = new boolean[tabTypes.length];

    /**
     * Read from the "type" argument without a range check and later used as an index into
     * subDelegates and tabLoaded, so it must be 0, 1 or 2.
     */
    private int initialTab = 0;
    private int currentTab = 0;
    private SwipeTabView tabIndicator;
    private SwipeViewPage viewPager;
    /**
     * Returned by getSourcePath. Bundle.getString gives null when the arguments lack "source", so
     * the value can be null as well as "".
     */
    String sourcePath = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mv_first_play_tab_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            initialTab = args.getInt("type");
            sourcePath = args.getString("source");
        } else {
            initialTab = 0;
        }
        // setupTitle runs before initViews. This works because the title-tap listener reads
        // subDelegates only when the tap happens, by which time the array is filled.
        setupTitle();
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTitleDelegate().setTitleRes(R.string.kg_mv_new_title);
        // The views exist by now, so the indicator can be moved. onTabSelected then loads the
        // initial tab's data through loadTab.
        tabIndicator.setCurrentItem(initialTab);
        onTabSelected(initialTab);
        currentTab = initialTab;
    }


    private void setupTitle() {
        enableTitleDelegate();
        // A tap on the MV button in the title bar sends a trace event and opens the downloaded-MV
        // list.
        getTitleDelegate().setMvListener(new TitleBarDelegate.MvListener() {
            @Override
            public void onMvClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MV_DOWNLOAD_MANAGER_CLICK));
                startFragment(DownloadedMVFragment.class, null);
            }
        });
        initDelegates();
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                // A multi-tap jumps the list of the current tab to its first row. Empty or missing
                // lists are left alone.
                ListView listView = subDelegates[currentTab].getListView();
                if (listView != null && listView.getCount() > 0)
                    listView.setSelection(0);
            }
        });
    }

    @Override
    public String getSourcePath() {
        return sourcePath;
    }

    private void initViews() {
        tabIndicator = (SwipeTabView) findViewById(R.id.mv_tab_indicator);
        viewPager = (SwipeViewPage) findViewById(R.id.mv_viewpager);
        // The title order must match tabTypes: position 0 is Chinese (category 1), 1 is Japan (3),
        // and 2 is Europe (2).
        ArrayList<Integer> tabTitles = new ArrayList<>();
        tabTitles.add(R.string.mv_media_tab_sub_chinese);
        tabTitles.add(R.string.mv_media_tab_sub_japan);
        tabTitles.add(R.string.mv_media_tab_sub_europe);
        tabIndicator.setTabArrays(tabTitles);
        tabIndicator.setOnTabSelectedListener(this);

        ArrayList<View> views = new ArrayList<>();
        // All three pages and their views are created up front so the pager can show them. Only
        // loadData is deferred to loadTab.
        for (int i = 0; i < subDelegates.length; i++) {
            subDelegates[i] = new MvListDelegate(this);
            tabLoaded[i] = false;
            subDelegates[i].setCategory(tabTypes[i]);
            subDelegates[i].initDelegate(null);
            views.add(subDelegates[i].getView());
        }

        // The adapter copies the view list, so later changes to views here do not reach the pager.
        adapter = new ViewListPagerAdapter(views);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEdgeListener(this);
        viewPager.setAdapter(adapter);
    }

    private void refreshTitleState() {
        // The marker is shown only while the cached MV count is above zero.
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
        // Updates the cache marker before the base resume handling, then runs onFragmentRestart.
        refreshTitleState();
        super.onFragmentResume();
        onFragmentRestart();
    }

    @Override
    public boolean canScrollNext() {
        // Used by the edge listener. With three pages, swiping forward is allowed from tabs 0 and
        // 1 but not from tab 2.
        return currentTab != adapter.getCount() - 1;
    }

    @Override
    public boolean canScrollPrevious() {
        return currentTab > 0;
    }

    @Override
    public void onTabSelected(int position) {
       // loadTab sets currentTab before it moves the pager. An onPageSelected for the same
       // position therefore stops at its first check, and the tab is not loaded twice.
       loadTab(position);

    }

    @Override
    public void onPageScrollStateChanged(int currentPageByUser) {
    }

    @Override
    public void onPageSelectedAfterAnimation(int currentPageByUser) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes the raw scroll values to the indicator, so its underline follows the finger
        // between pages.
        tabIndicator.scrollIndicator(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position, boolean setCurrentByUser) {
        // Does nothing for the page already current or for a negative index. The tab strip is then
        // moved to match the swipe.
        if (position == currentTab || position < 0 || position > subDelegates.length) return;
        tabIndicator.setCurrentItem(position);
        loadTab(position);
        if (DebugLog.isDebug) {
            DebugLog.debug("alice", position + "---onPageSelected");
        }
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MV_FIRST_PLAY_PAGE_SELECTED));
    }

    /**
     * Fetches a page's data the first time only, then makes it current. The trace event is sent on
     * every call.
     */
    private void loadTab(int position) {
        // 第一次加载
        if (!tabLoaded[position]) {
            // 加载数据
            if (DebugLog.isDebug) {
                DebugLog.debug("alice", position + "---init");
            }
            subDelegates[position].loadData();
            tabLoaded[position] = true;
        }
        currentTab = position;
        viewPager.setCurrentItem(currentTab);
        reportTabEvent(position);
        EasyTraceTask.reportTabIndex(position);
    }

    private void reportTabEvent(int tab) {
        // Maps the tab index to a per-region trace event. Any other index sends nothing.
        if (tab == 0) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MV_FIRST_PLAY_TAB_CHINESE));
        } else if (tab == 1) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MV_FIRST_PLAY_TAB_JAPAN));
        } else if (tab == 2) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MV_FIRST_PLAY_TAB_EUROPE));
        }
    }

    /**
     * pagerAdapter
     */
    class ViewListPagerAdapter extends PagerAdapter {
        /**
         * A private copy filled in the constructor. The pager position is the index into this
         * list.
         */
        private List<View> views = new ArrayList<>();

        public ViewListPagerAdapter(List<View> views) {
            this.views.clear();
            this.views.addAll(views);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only views whose position is in range, so a stale position cannot throw.
            if (0 <= position && position < views.size()) {
                container.removeView(views.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (0 <= position && position < views.size()) {
                // The page view itself is returned as the key object, which is why
                // isViewFromObject compares by identity.
                container.addView(views.get(position), 0);
                return views.get(position);
            }
            if (DebugLog.isDebug) {
                DebugLog.log("qzx-search", "position = " + position + " mListViews.size() "
                        + views.size());
            }
            // An out-of-range position yields null after a debug log line.
            return null;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onDestroyView() {
        // Each delegate gets onShow before the base view teardown. Null slots, which occur if
        // initViews never ran, are skipped.
        for (int i = 0; i < subDelegates.length; i++) {
            if (subDelegates[i] != null) {
                subDelegates[i].onShow();
            }
        }
        super.onDestroyView();
    }


}
