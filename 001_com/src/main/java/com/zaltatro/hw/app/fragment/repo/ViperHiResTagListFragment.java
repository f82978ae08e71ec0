/*
 * Shows a Hi-Res category page: a collapsing header with a fading title bar above one or two album
 * lists, "new" and optionally "hot", hosted as child fragments in a swipe pager. Setup in
 * onViewCreated runs in a fixed order, because each step reads state the one before it set:
 * handlers and repository first, then arguments and category, then title bar, views and tabs.
 * Choosing an album, or a random one from the current tab, posts a request to a worker-thread
 * handler that fetches the album's songs. The worker then hands off to a UI-thread handler that
 * animates and starts playback, and finally posts back to the worker to record the album as a
 * playlist entry. The fields currentAlbum, albumSongs and playType carry the chosen album across
 * these threads.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.common.widget.scroll.effect.ScrollHeaderEffect;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.SingerScrollableLayout;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.SwipeScrollTabView;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.repo.adapter.HifiAlbumAdapter2;
import com.zaltatro.hw.app.fragment.repo.view.HiResHeaderController;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ViperHiResTagListFragment extends DelegateFragment {
    /**
     * Parallel tables indexed by tab index (0 = new, 1 = hot): the key doubles as the child
     * fragment tag and the tab key, and the resource id gives the tab label.
     */
    private static final String[] sortKeys = new String[]{"NEW_SORT_LIST", "HOT_SORT_LIST"};
    private static final int[] sortNameResIds = new int[]{R.string.new_sort_name, R.string.hot_sort_name};
    // Handler
    private LoadHandler workHandler;
    /**
     * Handler created on the thread running onViewCreated, which for a fragment is the UI thread;
     * it runs toasts and playback, while workHandler runs on the work looper.
     */
    private PlaybackHandler uiHandler;
    /**
     * Position of the selected tab; it also indexes subFragments and scrollContainers, which
     * createTabFragment fills in tab order.
     */
    private int currentTab = 0;
    /**
     * Set to the opposite of recDataEnabled in readArguments; when false only the "new" tab is
     * built and the tab strip is hidden.
     */
    public boolean showTabs = true;
    public boolean showPickStyle = false;
    /**
     * Tab indexes to build, always 0 and additionally 1 when showTabs is true; each value indexes
     * sortKeys and sortNameResIds.
     */
    private List<Integer> tabIndexes = new ArrayList<Integer>();

    private List<ViperHiResTagListSubFragment> subFragments = new ArrayList<ViperHiResTagListSubFragment>();
    private List<ScrollableHelper.ScrollableContainer> scrollContainers = new ArrayList<ScrollableHelper.ScrollableContainer>();

    // 头部相关
    private int headHeight = 0;
    private int scrollMaxY = 0;
    private TitleAlphaHelper titleAnim = new TitleAlphaHelper();
    private TitleAlphaHelper headerAnim = new TitleAlphaHelper();

    // Common
    private HifiDataSource dataManager;
    private SingerScrollableLayout scrollLayout;
    private View emptyLayout;
    private View loadingBar;
    private KGLoadFailureCommonView1 failureView;
    private SwipeScrollTabView tabView;
    private Bundle savedBundle;
    public String basePath = "";
    /**
     * Category id written to the settings in setCategory; stays 81 when the title is null, empty
     * or matches no known category.
     */
    public int categoryId = 81;
    public String categoryFilter = "";
    private HiResHeaderController headerController;

    public String tagName;
    public String selectedTag;
    private ViperHiResTagNewListFragment newListFragment;
    private ViperHiResTagHotListFragment hotListFragment;
    public boolean recDataEnabled;
    private EasyTraceEvent listTrace;
    private EasyTraceEvent recTrace;

    /**
     * Sends a click trace. When z is true it uses recTrace, with basePath, "/" and str as extra;
     * otherwise it uses listTrace, with basePath and str joined directly. Nothing is sent when the
     * chosen event was never set by setCategory.
     */
    public void reportTrace(boolean z, String str) {
        if (z) {
            if (recTrace != null) {
                recTrace.setExtra(basePath + "/" + str);
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), recTrace));
            }
        } else {
            if (listTrace != null) {
                listTrace.setExtra(basePath + "" + str);
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), listTrace));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_hires_tag_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so createTabFragment can tell a recreated fragment from a fresh one and reuse
        // restored child fragments.
        savedBundle = savedInstanceState;
        uiHandler = new PlaybackHandler(this);
        workHandler = new LoadHandler(getWorkLooper(), this);
        dataManager = new HifiBillRepository(getContext());

        // readArguments must run before initTitleBar, because it sets categoryFilter, which
        // becomes the title.
        readArguments();
        initTitleBar();
        // initViews must run before loadTabs, because setupSwipe uses scrollLayout and the head
        // layouts.
        initViews();
        loadTabs();
        scrollLayout.addHeadView($(R.id.viper_hires_tag_head_layout));
    }

    protected void readArguments() {
        // Reads the arguments without a null check, so the fragment must be created with an
        // arguments Bundle.
        showPickStyle = getArguments().getBoolean("isShowPickStyle");
        recDataEnabled = getArguments().getBoolean("isGetRecData");
        // Pages that take recommendation data show a single tab with no tab strip.
        showTabs = !recDataEnabled;
        String str = getArguments().getString("title");
        basePath = ViperUtils.getPlayPath();
        setCategory(str);
    }

    private void initTitleBar() {
        enableTitleDelegate();
        getTitleDelegate().initViews();
        getTitleDelegate().setMenuVisible(false);
        // categoryFilter holds the display name chosen by setCategory, for example the recommend
        // string when the title was one of the two recommend areas.
        getTitleDelegate().setTitle(categoryFilter);
        // The title bar starts fully transparent; the scroll listener fades it in as the header
        // scrolls away.
        getTitleDelegate().setTitleBarAlpha(0);
        if (getTitleDelegate().getTitleTextView() != null) {
            getTitleDelegate().getTitleTextView().setSingleLine(true);
        }
        getTitleDelegate().setSearchVisible(false);
    }

    private void initViews() {
        scrollLayout = ((SingerScrollableLayout) $(R.id.viper_hires_tag_scroll_layout));
        headerController = new HiResHeaderController(this);
        emptyLayout = $(R.id.empty_layout);
        loadingBar = $(R.id.search_loading_bar);
        emptyLayout.setOnClickListener(emptyClickListener);
        failureView = (KGLoadFailureCommonView1) $(R.id.refresh_bar_layout);
        loadingBar.setOnClickListener(emptyClickListener);
        failureView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViperHiResTagListFragment.this.onRetryClick(view);
            }
        });

        failureView.setVisibility(View.GONE);
        // Example: with a 3x density, 190dp becomes 570px, and scrollMaxY is the title bar height
        // plus 570.
        int titleDelegateHeight = DisplayUtils.getTitleBarHeight();
        headHeight = DeviceUtils.dpToPx(getContext(), 190.0f);
        scrollMaxY = titleDelegateHeight + headHeight;

        initHeader();

        scrollLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int scrollY, int maxY, int offsetY) {
                // At the top (scrollY <= 0) the title is transparent and the header opaque; at or
                // past maxY the reverse. Only in between do the helpers interpolate from scrollY.
                if (scrollY <= 0) {
                    titleAnim.setAlpha(0.0f);
                } else if (scrollY >= maxY) {
                    titleAnim.setAlpha(1.0f);
                } else {
                    titleAnim.onScrollChanged(scrollY);
                }
                if (scrollY <= 0) {
                    headerAnim.setAlpha(1.0f);
                } else if (scrollY >= maxY) {
                    headerAnim.setAlpha(0.0f);
                } else {
                    headerAnim.onScrollChanged(scrollY);
                }
                // Head scrolling of the child lists is on only while the header is part-way
                // collapsed; at either end it is turned off.
                if (scrollY <= 0 || scrollY >= maxY) {
                    disableHeadScroll();
                } else {
                    enableHeadScroll();
                }
            }

            @Override
            public void onAction(MotionEvent event, int action, int currentY, int dayNightMode) {
                // Any touch first turns off head scrolling, then forwards the event to every child
                // list.
                disableHeadScroll();
                for (ViperHiResTagListSubFragment subFragment : subFragments) {
                    if (subFragment != null) {
                        subFragment.onTouchMotion(event, action, currentY, dayNightMode);
                    }
                }
            }
        });
        scrollLayout.setInterceptWhenScrolling(false);
        scrollLayout.setOnCustomListener(new KtvScrollableLayout.OnCustomListener() {
            @Override
            public void onRealStop(int currentY, int f) {

            }

            @Override
            public boolean canExceedMinY(int i, int i2, int i3, float offsetY[]) {
                // Returning false keeps the layout from scrolling above its minimum position.
                return false;
            }
        });
    }

    /**
     * Maps a category title to an id and two trace events, then saves the id to the settings.
     * Example: the "best type" title gives id 87 and the tag "87#" plus the previous
     * categoryFilter; the recommend titles give id 0 and "0#".
     */
    public void setCategory(String str) {
        // Starts as the old filter; branches that clear it make the saved tag end right after "#".
        String queryHifiRcConfig = categoryFilter;
        if (str != null && !str.isEmpty()) {
            // The two recommend-area titles are renamed to the recommend title and get id 0, but
            // set no trace events, so reportTrace then sends nothing unless events were set
            // earlier.
            if (str.equals(getString(R.string.reco_hires_area))) {
                str = getString(R.string.hires_recommend);
                categoryId = 0;
                queryHifiRcConfig = "";
            } else if (str.equals(getString(R.string.hires_everyday_reco_area))) {
                str = getString(R.string.hires_recommend);
                categoryId = 0;
                queryHifiRcConfig = "";
            } else if (str.equals(getString(R.string.hires_recommend))) {
                categoryId = 0;
                queryHifiRcConfig = "";
                listTrace = EasyTraceEvent.EVENT_20093;
                recTrace = EasyTraceEvent.EVENT_20092;
            } else if (str.equals(getString(R.string.hires_best_type)) || str.equals(getString(R.string.kg_viper_hires_audio_test_disc))) {
                categoryId = 87;
                listTrace = EasyTraceEvent.EVENT_20074;
                recTrace = EasyTraceEvent.EVENT_20075;
            } else if (str.equals(getString(R.string.hires_figure_type))) {
                categoryId = 95;
                listTrace = EasyTraceEvent.EVENT_20077;
                recTrace = EasyTraceEvent.EVENT_20078;
            } else if (str.equals(getString(R.string.hires_dsd_type)) || str.equals(getString(R.string.kg_viper_hires_bsd))) {
                categoryId = 91;
                listTrace = EasyTraceEvent.EVENT_20080;
                recTrace = EasyTraceEvent.EVENT_20081;
            } else if (str.equals(getString(R.string.hires_more_type))) {
                categoryId = 0;
                queryHifiRcConfig = "";
                listTrace = EasyTraceEvent.EVENT_20083;
                recTrace = EasyTraceEvent.EVENT_20084;
            } else if (str.equals(getString(R.string.hires_popular_style))) {
                categoryId = 81;
                listTrace = EasyTraceEvent.EVENT_20087;
                recTrace = EasyTraceEvent.EVENT_20090;
            } else if (str.equals(getString(R.string.hires_classical_style))) {
                categoryId = 79;
                listTrace = EasyTraceEvent.EVENT_20087;
                recTrace = EasyTraceEvent.EVENT_20090;
            } else if (str.equals(getString(R.string.hires_acg_style))) {
                categoryId = 85;
                listTrace = EasyTraceEvent.EVENT_20087;
                recTrace = EasyTraceEvent.EVENT_20090;
            } else if (str.equals(getString(R.string.hires_light_style))) {
                categoryId = 80;
                listTrace = EasyTraceEvent.EVENT_20087;
                recTrace = EasyTraceEvent.EVENT_20090;
            } else if (str.equals(getString(R.string.hires_Jazz_style))) {
                categoryId = 82;
                listTrace = EasyTraceEvent.EVENT_20087;
                recTrace = EasyTraceEvent.EVENT_20090;
            } else if (str.equals(getString(R.string.hires_national_style))) {
                categoryId = 83;
                listTrace = EasyTraceEvent.EVENT_20087;
                recTrace = EasyTraceEvent.EVENT_20090;
            }

            // Runs for any non-empty title, even one matched by no branch, so such a title still
            // becomes tagName, categoryFilter and selectedTag while the id and events stay
            // unchanged.
            tagName = str;
            this.categoryFilter = tagName;
            selectedTag = this.categoryFilter;
        }
        // Runs even for a null or empty title, saving the current id (81 by default).
        CommonSettingPrefs.getInstance().setHiresAreaSelectedTag(categoryId);
        SettingPreferences.getInstance().setHifiRcTag(categoryId + "#" + queryHifiRcConfig);
    }

    private void loadTabs() {
        // Cleared so that a retry, which calls this again, rebuilds the tab list from scratch.
        tabIndexes.clear();
        tabIndexes.add(0); // 最新
        if (showTabs) {
            tabIndexes.add(1); // 最热
        }
        setupSwipe();
    }

    private void setupSwipe() {
        currentTab = 0;
        if (showTabs) {
            // The saved sort type 2 selects the "new" tab and any other value selects "hot"; with
            // one tab the page always starts on tab 0.
            currentTab = CommonSettingPrefs.getInstance().getHiresSortType() == 2 ? 0 : 1;
        }
        enableSwipeDelegate(new DelegateListener.OnDelegateListener() {
            @Override
            public void onPageSelected(int pos) {
                // Swiping saves the sort type back (tab 0 as 2, tab 1 as 3), so the next visit
                // opens on the same tab.
                currentTab = pos;
                if (tabView != null) {
                    tabView.setCurrentItem(pos);
                }
                CommonSettingPrefs.getInstance().setHiresSortType(currentTab == 0 ? 2 : 3);
                if (DebugLog.isDebug) DebugLog.debug("", "onPageSelected");
                // 更新当前item
                if (scrollLayout != null && pos < scrollContainers.size()) {
                    scrollLayout.getHelper().setCurrentScrollableContainer(scrollContainers.get(pos));
                }
                scrollContainers.get(pos).getScrollableView();
                for (ViperHiResTagListSubFragment measureFragment : subFragments) {
                    measureFragment.onItemSelected(pos);
                }
            }

            @Override
            public void onPageScrolled(int pos, float offset, int offsetPixel) {
                CommonSettingPrefs.getInstance().setHiresSortType(pos == 0 ? 2 : 3);
                for (ViperHiResTagListSubFragment subFragment : subFragments) {
                    if (subFragment != null) {
                        subFragment.onTabChanged(pos);
                    }
                }
            }

            @Override
            public void onPageSelectedAfterAnimation(int pos) {
                if (DebugLog.isDebug) DebugLog.debug("", "onPageSelectedAfterAnimation");
                // 更新当前item
                if (scrollLayout != null && pos < scrollContainers.size()) {
                    scrollLayout.getHelper().setCurrentScrollableContainer(scrollContainers.get(pos));
                }
            }

            public void onPageStart(int y) {
                for (ViperHiResTagListSubFragment subFragment : subFragments) {
                    subFragment.onPageChanged(y);
                }
            }
        });
        getSwipeDelegate().init();

        getSwipeDelegate().resetTabs();
        SwipeDelegate.SwipeTabBuilder swipeTabBuilder = new SwipeDelegate.SwipeTabBuilder();
        // Keeps every tab's page alive (one or two), so their lists and scroll positions survive
        // switching.
        getSwipeDelegate().setOffscreenPageLimit(tabIndexes.size());
        // Each createTabFragment call also appends to subFragments and scrollContainers, so list
        // positions match tab positions.
        for (Integer tabIndex : tabIndexes) {
            swipeTabBuilder.addTab(
                    createTabFragment(tabIndex.intValue()),
                    getString(sortNameResIds[tabIndex.intValue()]),
                    sortKeys[tabIndex.intValue()]
            );
        }

        getSwipeDelegate().setTabScrollable(true);
        getSwipeDelegate().setTabs(swipeTabBuilder, currentTab);
        getSwipeDelegate().setCurrentItem(currentTab, false);
        getSwipeDelegate().setSwipeEnabled(true);
        // Relies on subFragments holding an entry at currentTab, which the loop above adds in tab
        // order.
        scrollLayout.getHelper().setCurrentScrollableContainer(subFragments.get(currentTab));
        getSwipeDelegate().getTabView().setBottomLineVisible(false);
        getSwipeDelegate().getTabView().setAutoSetBg(false);
        getSwipeDelegate().getTabView().setBackgroundColor(0);
        tabView = (SwipeScrollTabView) findViewById(R.id.swipe_scroll_tab_view);
        tabView.setTabLength(tabIndexes.size());
        tabView.getSwipeTabView().setHScrollTab(true);
        tabView.setVisibility(showTabs ? View.VISIBLE : View.GONE);
        // The tab strip is part of the collapsing header only when it is shown.
        if (showTabs) {
            scrollLayout.addHeadView(tabView);
        }
        scrollLayout.addHeadView(findViewById(R.id.singer_detail_head_banner_layout));
        scrollLayout.addHeadView(findViewById(R.id.viper_hires_tag_head_info_layout));
    }

    /**
     * On recreation it reuses the restored child fragment found by the tab's key tag; otherwise it
     * builds a new "new" or "hot" list. Either way it passes a copy of this fragment's arguments
     * plus "sort_tab_key" set to the position, then registers the fragment as a child list and
     * scroll container.
     */
    private DelegateFragment createTabFragment(int position) {
        ViperHiResTagListSubFragment fragment = savedBundle != null ? (ViperHiResTagListSubFragment) getChildFragmentManager().findFragmentByTag(sortKeys[position]) : null;
        if (fragment == null) {
            switch (position) {
                case 0: // 最新
                    newListFragment = new ViperHiResTagNewListFragment();
                    fragment = newListFragment;
                    break;
                case 1: // 最热
                    hotListFragment = new ViperHiResTagHotListFragment();
                    fragment = hotListFragment;
                    break;
            }
        }
        if (fragment != null) {
            Bundle args = new Bundle(getArguments());
            args.putInt("sort_tab_key", position);
            fragment.setArguments(args);
            fragment.setParentFragment(this);
            subFragments.add(fragment);
            scrollContainers.add(fragment);
        }
        return fragment;
    }

    private void initHeader() {
        resetTitle();
        // Both helpers share the header height as range, so the title bar becomes opaque exactly
        // when the header has faded out.
        titleAnim.setScrollRange(headHeight);
        titleAnim.setBackgroundView(getTitleDelegate().getTitleBar());
        titleAnim.setTargetView(getTitleDelegate().getTitleTextView());
        titleAnim.setAlpha(0.0f);

        headerAnim.setScrollRange(headHeight);
        headerAnim.setTargetView(findViewById(R.id.viper_hires_tag_variable_layout));
        headerAnim.setEffect(new ScrollHeaderEffect());
        // The argument is true while less than half the range has been scrolled, for example an
        // offset of 200 against a range of 570.
        applyTitleState(titleAnim.getScrollOffset() * 2 < titleAnim.getScrollRange());
    }

    private void resetTitle() {
        if (getTitleDelegate() == null) {
            return;
        }

        getTitleDelegate().setTitleBarStyle(TitleBarDelegate.TITLE_BAR_STYLE_SKIN);
    }

    private void applyTitleState(boolean z) {
        if (getTitleDelegate() == null) {
            return;
        }
        // -1 as a color int is opaque white; the title text and the back, menu and search icons
        // are tinted white over the header.
        getTitleDelegate().setTitleColor(-1);
        setViewVisibility(getTitleDelegate().getBackImageView(), -1);
        setViewVisibility(getTitleDelegate().getMenuButton(), -1);
        setViewVisibility(getTitleDelegate().getSearchView(), -1);
    }

    private void setViewVisibility(View view, int visibility) {
        // Passes the value through as a tint color, not as a View visibility constant.
        ViewUtils.setTintColor(view, visibility);
    }

    /**
     * Turns on head scrolling in every child list and tells each child its data changed; called on
     * every scroll step strictly inside the header range.
     */
    public void enableHeadScroll() {
        for (ViperHiResTagListSubFragment subFragment : subFragments) {
            if (subFragment.getTabListView() != null) {
                subFragment.getTabListView().setHeadScroll(true);
            }
            subFragment.onDataChanged();
        }
    }

    /**
     * Turns off head scrolling and calls onClearData on every child; runs at either scroll end and
     * on every touch.
     */
    public void disableHeadScroll() {
        for (ViperHiResTagListSubFragment subFragment : subFragments) {
            if (subFragment.getTabListView() != null) {
                subFragment.getTabListView().setHeadScroll(false);
            }
            subFragment.onClearData();
        }
    }

    private void onRetryClick(View view) {
        // Rebuilds the tab list and the swipe pages.
        loadTabs();
    }

    public void setHeaderMaxY(int maxY) {
        if (scrollLayout != null) {
            scrollLayout.setMaxY(maxY, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (headerController != null) {
            headerController.onDestroy();
        }
        // Removes this fragment from the default EventBus when its view is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (headerController != null) {
            headerController.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (headerController != null) {
            headerController.onResume();
        }
    }

    /**
     * Fragment-level pause and resume are mapped to the header controller's stop and start,
     * separate from the activity-driven onPause and onResume above.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (headerController != null) {
            headerController.onStop();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (headerController != null) {
            headerController.onStart();
        }
    }

    /**
     * Only TYPE_DEFAULT lets the worker save the album as a playlist entry after playback starts.
     */
    private int playType = AlbumItem.TYPE_DEFAULT;
    private HifiAlbum currentAlbum = null;
    private List<KGSong> albumSongs = new ArrayList<KGSong>();

    /**
     * Plays a chosen album. The view travels in the message as the start point of the fly
     * animation; the worker reads the album from currentAlbum. Pending requests are removed first,
     * so only the latest selection is fetched.
     */
    public void loadAlbumSongs(HifiAlbum hifiAlbum, View view) {
        playType = AlbumItem.TYPE_DEFAULT;
        currentAlbum = hifiAlbum;
        Message message = new Message();
        message.what = 5;
        message.obj = view;
        message.arg1 = hifiAlbum.getAlbum_id();
        workHandler.removeMessages(5);
        workHandler.sendMessage(message);
        // Reported through the rec event with a "/" separator.
        reportTrace(true, currentAlbum.getAlbum_name());
    }

    public void playRandomSong(View view) {
        if (subFragments == null) {
            return;
        }
        HifiAlbumAdapter2 adapter;
        // Any tab other than 0 reads the second child, which exists only when showTabs built the
        // "hot" tab.
        if (currentTab == 0) {
            adapter = (HifiAlbumAdapter2) subFragments.get(0).getListAdapter();
        } else {
            adapter = (HifiAlbumAdapter2) subFragments.get(1).getListAdapter();
        }
        if (adapter == null || adapter.getAlbums() == null || adapter.getAlbums().size() <= 0) {
            return;
        }
        int size = adapter.getAlbums().size();
        // Gives an index from 0 to size-1; for example size 5 and Math.random() 0.73 gives 3.65,
        // cast down to 3.
        int random = (int) (Math.random() * size);

        currentAlbum = (HifiAlbum) adapter.getAlbums().get(random);
        Message message = new Message();
        message.what = 5;
        message.obj = view;
        message.arg1 = currentAlbum.getAlbum_id();
        workHandler.removeMessages(5);
        workHandler.sendMessage(message);
        // Reported through the list event, unlike loadAlbumSongs.
        reportTrace(false, currentAlbum.getAlbum_name());
    }

    @Override
    public void onReload() {
        if (subFragments == null) {
            return;
        }
        for (ViperHiResTagListSubFragment subFragment : subFragments) {
            subFragment.onRefresh();
        }
    }

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    static class PlaybackHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a closed fragment in memory; messages
         * that arrive after the fragment is gone or no longer alive are dropped.
         */
        private final WeakReference<ViperHiResTagListFragment> fragmentRef;

        public PlaybackHandler(ViperHiResTagListFragment fragment) {
            fragmentRef = new WeakReference<ViperHiResTagListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ViperHiResTagListFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 13: {
                    // Message 13 comes from the worker when the song fetch throws.
                    fragment.showToast(R.string.viper_load_data_error);
                    break;
                }
                case 14: {
                    // Message 14 arrives after the worker has filled albumSongs; it plays only
                    // when songs exist and the fragment is still attached.
                    if (fragment.albumSongs != null && fragment.albumSongs.size() > 0 && fragment.getContext() != null && fragment.getActivity() != null) {
                        // Copied into an array now, so the callback plays the list as it was when
                        // the animation started.
                        final KGSong[] arrayOfKGSongs = new KGSong[fragment.albumSongs.size()];
                        fragment.albumSongs.toArray(arrayOfKGSongs);
                        FlyAnimationUtil.flyFromCenterX(fragment.getContext(), (View) msg.obj, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                // Playback starts after the fly animation ends, from the first
                                // song, using the context's page path and fee delegate.
                                PlaybackServiceUtil.playAll(fragment.getContext(), arrayOfKGSongs, 0, -3L, fragment.getContext().getPagePath(), fragment.getContext().getMusicFeesDelegate(), true);
                                fragment.workHandler.removeMessages(6);
                                // Hands back to the worker to save the album as a playlist entry
                                // once playback has begun.
                                fragment.workHandler.sendEmptyMessage(6);
                            }
                        });
                    }
                    break;
                }
            }
        }
    }

    /**
     * 播放辅助线程
     */
    class LoadHandler extends Handler {
        /**
         * Runs on getWorkLooper(), so the network fetch and database write stay off the UI thread.
         */
        private final WeakReference<ViperHiResTagListFragment> fragmentRef;

        public LoadHandler(Looper looper, ViperHiResTagListFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<ViperHiResTagListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ViperHiResTagListFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 5: {
                    ViperHiResTagListFragment.this.showToast(R.string.more);
                    int id = msg.arg1;
                    // Does nothing when the repository or album is missing. It fetches page 1 of
                    // the album's songs and tags each song with basePath, "/" and the album name
                    // as its play source.
                    if (fragment.dataManager != null && fragment.currentAlbum != null) {
                        try {
                            fragment.albumSongs = HifiProtocol.getAlbumDetailSongs(fragment.currentAlbum.getAlbum_id(), fragment.currentAlbum.getAlbum_name(), 1, fragment.getSourcePath(), "").getSongs();
                            for (KGSong song : fragment.albumSongs) {
                                song.setPlaySourcePath(fragment.basePath + "/" + fragment.currentAlbum.getAlbum_name());
                            }
                            Message message = new Message();
                            message.what = 14;
                            // Passes the clicked view on so the UI handler can start the animation
                            // from it.
                            message.obj = msg.obj;
                            fragment.uiHandler.removeMessages(14);
                            fragment.uiHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            fragment.uiHandler.removeMessages(13);
                            fragment.uiHandler.sendEmptyMessage(13);
                        }
                    }
                    break;
                }
                case 6: {
                    // 加入播放列表
                    if (fragment.playType == AlbumItem.TYPE_DEFAULT && fragment.currentAlbum != null) {
                        AlbumItem albumItem = new AlbumItem();
                        albumItem.setListId(fragment.currentAlbum.getAlbum_id());
                        albumItem.setListName(fragment.currentAlbum.getAlbum_name());
                        albumItem.setListImg(fragment.currentAlbum.getCover());
                        albumItem.setSingerName(fragment.currentAlbum.getSingername());
                        albumItem.setUserId(UserVipHelper.getLoginUserId());
                        albumItem.setListCount(fragment.albumSongs.size());
                        albumItem.setLastPlayTime(System.currentTimeMillis());
                        albumItem.setType(AlbumItem.TYPE_DEFAULT);
                        if (fragment.currentAlbum.getPrivilege() != 0) {
                            albumItem.setPrivilege(1);
                        }
                        PlaylistDao.insertOrUpdatePlaylist(albumItem, true);
                    }
                    break;
                }
            }
        }
    }
}
