/*
 * Hosts a singer detail page. It checks the network, loads the singer through SingerDetailLoader
 * and, on success, builds three swipeable tabs whose child fragments sit under a shared collapsing
 * header in SingerScrollableLayout. tabTypes maps pager positions to tab types, and subFragments
 * and scrollContainers are filled in the same order, so one position indexes all three lists.
 * Vertical scroll of the outer layout drives the alpha of the title bar and the header block, and
 * tells each child whether the header is mid-scroll. Lifecycle, key and activity-result callbacks
 * are passed on to the children, and paired start/pause calls keep a running total of visible
 * time. onViewCreated must run initViews before loadSingerInfo, because the loading and failure
 * display use the views and status helper that initViews creates.
 */
package com.zaltatro.android.netmusic.bills;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.common.widget.scroll.effect.ScrollHeaderEffect;
import com.zaltatro.android.netmusic.bills.singer.detail.config.SingerDetailDefaults;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailAlbumFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailBaseFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailIndexFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailSongFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailSubFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.view.SingerHeadController;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.CountSwipeScrollTabView;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.CountSwipeTabView;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.SingerScrollableLayout;
import com.zaltatro.android.userCenter.newest.UserCenterStatusListFragment;
import com.zaltatro.android.useraccount.event.KeyCountPair;
import com.zaltatro.android.useraccount.event.ModifyUserEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.loading.LoadingStatusBuilder;
import com.zaltatro.common.loading.LoadingStatusHelper;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.ktv.android.common.misc.MainThreadRunner;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class SingerDetailFragment extends SingerDetailBaseFragment {
    /**
     * Indexed by tab type (0 songs, 1 albums, 2 detail), not by pager position. tabTitleResIds
     * follows the same order, and each tag also names the child fragment so it can be found again
     * after a restore.
     */
    private static final String[] tabTags = {"SINGER_SONG", "SINGER_ALBUM", "SINGER_DETAIL"};
    private static final int[] tabTitleResIds = new int[]{
            R.string.singer_song,
            R.string.singer_album,
            R.string.singer_detail};
    /**
     * Created on the first load and reused when the failure view triggers a retry.
     */
    private SingerDetailLoader singerInfoLoader;
    private String sourcePage;
    /**
     * startTime is the elapsed-realtime mark of the stretch being timed, or zero or -1 when no
     * stretch is being timed. watchTime is the sum of finished stretches in milliseconds.
     */
    private long startTime;
    private long watchTime;
    /**
     * Non-null only when the view is recreated from saved state. In that case createFragment looks
     * children up by tag instead of creating new ones.
     */
    private Bundle savedBundle;
    private TextView titleView;
    private SingerDetailIndexFragment indexFragment;
    private SingerDetailSongFragment songFragment;
    private SingerDetailAlbumFragment albumFragment;
    private UserCenterStatusListFragment statusListFragment;
    private SingerScrollableLayout scrollLayout;
    private SingerHeadController headerHelper;
    private View noResultView, loadingBar, locationView;
    private KGLoadFailureCommonView1 failureView;
    /**
     * Pager position of the selected tab, not a tab type. It is set on every page selection.
     */
    private int currentTab = 0;
    /**
     * Maps each position to a tab type and is filled with 0, 1, 2 after a successful load.
     * createFragment appends to subFragments and scrollContainers in this same order.
     */
    private List<Integer> tabTypes = new ArrayList<>();
    private List<SingerDetailSubFragment> subFragments = new ArrayList<>();
    private List<ScrollableHelper.ScrollableContainer> scrollContainers = new ArrayList<>();
    private CountSwipeScrollTabView scrollTabView;
    /**
     * Header scroll range in pixels (190dp), and that range plus the status bar offset.
     */
    private int headHeight = 0;
    private int totalHeight = 0;
    /**
     * titleBar fades the title bar in as the header scrolls up, and variableBar fades the header
     * block out over the same scroll.
     */
    private TitleAlphaHelper titleBar = new TitleAlphaHelper();
    private TitleAlphaHelper variableBar = new TitleAlphaHelper();
    private LoadingStatusHelper statusHelper = null;
    /**
     * Play path captured at view creation and put back each time the page resumes in the fragment
     * stack.
     */
    private String pageKey = null;
    /**
     * Listens for local broadcasts only. It is registered in registerReceivers and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.user_logout".equals(action)) {
                onUserLogout();
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                onUserLogin();
            }
        }
    };
    private boolean hasLoaded = false;
    /**
     * Setting any click listener makes a view clickable, so taps on the loading and no-result
     * overlays are consumed instead of reaching the views beneath.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private SparseBooleanArray tabFlags = new SparseBooleanArray(6);
    public boolean isPending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_singer_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order below matters. savedBundle must be set before loading because createFragment
        // reads it. The title delegate must exist before initViews wires the title alpha helper.
        // initViews must create loadingBar and statusHelper before loadSingerInfo shows a loading
        // or failure state.
        super.onViewCreated(view, savedInstanceState);
        pageKey = ViperUtils.getPlayPath();
        startWatch();
        savedBundle = savedInstanceState;
        parseArguments();
        setupTitle();
        initViews();
        loadSingerInfo();
        registerReceivers();

        // The singer head layout is added as a header part here. The tab strip, banner and info
        // layouts are added later in initSwipePages, once the tabs exist.
        scrollLayout.addHeadView($(R.id.kg_singer_head_layout));
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        BroadcastUtils.registerLocal(loginReceiver, intentFilter);
        // Registers this fragment for the onEventMainThread handlers below.
        EventBusKeys.register(getContext().getClassLoader(),
                getClass().getName(), this);
    }

    public void launchSingerWebPage() {
        // Sets 10dp, converted to pixels, in the last two margin arguments of the location view
        // container and 0 in the first two. It is called once the singer has loaded.
        ViewUtils.setMargins(findViewById(R.id.special_location_view_layout), 0, 0, DeviceUtils.dpToPx(this.getContext(), 10.0F) + 0, DeviceUtils.dpToPx(this.getContext(), 10.0F) + 0);
    }

    private void setupTitle() {
        enableTitleDelegate();
        getTitleDelegate().initViews();
        getTitleDelegate().setSearchVisible(false);
        // The title comes from the caller's arguments; showNoResult later replaces it with a fixed
        // string.
        getTitleDelegate().setTitle(getArguments().getString("title_key"));
        getTitleDelegate().setTitleMarquee(true);
        if (getTitleDelegate().getTitleTextView() != null) {
            getTitleDelegate().getTitleTextView().setSingleLine(true);
        }
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View title) {
                // A multi-tap on the title first asks the visible child to scroll its list to the
                // top. The callback then returns the outer layout to y 0 so the header is fully
                // shown. The bounds check keeps a tap made before the tabs exist from indexing an
                // empty list.
                if (subFragments != null && currentTab < subFragments.size() && subFragments.get(currentTab) != null) {
                    subFragments.get(currentTab).postScrollToTop(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollLayout != null) {
                                scrollLayout.scrollTo(0, 0);
                            }
                        }
                    });
                }

            }
        });
    }

    private void loadSingerInfo() {
        // Without a network no request is made and the failure view is shown at once; a retry
        // calls this method again.
        if (!NetworkUtils.isAvailable(getContext())) {
            showError(1, "无效网络");
            showLoadFailed();
            return;
        }
        showLoading();
        if (singerInfoLoader == null) {
            singerInfoLoader = new SingerDetailLoader();
        }
        sourcePage = getArguments().getString("user_info_source_page", "其他");
        // Results arrive in the first callback and errors in the second. Each path ends in either
        // content, the no-result view or the failure view.
        singerInfoLoader.loadSingerDetail(getContext(), false, getSingerId(), getSingerName(), new Action1<SingerDetailLoader.DetailBundle>() {
            @Override
            public void call(SingerDetailLoader.DetailBundle detailBundle) {
                // A missing bundle or an unsuccessful response counts as a failure and offers a
                // retry. A successful response that has no singer, or a singer id of zero or less,
                // shows the no-result view instead.
                if (detailBundle == null || detailBundle.singerDetail == null || !detailBundle.singerDetail.success) {
                    showError(2, "singerInfo接口异常");
                    showLoadFailed();
                    return;
                }
                if (detailBundle.singerDetail.singer == null || detailBundle.singerDetail.singer.id <= 0) {
                    showNoResult();
                    return;
                }
                singerInfo = detailBundle.singerDetail.singer;
                if (singerSongs == null) {
                    singerSongs = new ArrayList<>();
                }
                singerSongs.clear();
                singerSongs = detailBundle.singerInfo.singers;
                // The tab list is rebuilt as types 0, 1, 2, giving positions 0, 1, 2, before
                // initSwipePages creates a child for each.
                tabTypes.clear();
                tabTypes.add(0);
                tabTypes.add(1);
                tabTypes.add(2);
                initSwipePages();
                if (headerHelper != null) {
                    // The header is bound only after the pages exist, and it shares the titleBar
                    // helper with the scroll listener.
                    headerHelper.bind(singerInfo, guestUserId, titleBar);
                    headerHelper.onResume();
                }
                launchSingerWebPage();
                setupTabSelection(3);
                // Content is revealed 500 ms after setup, so the loading state stays on screen
                // until then.
                MainThreadRunner.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                    }
                }, 500);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (DebugLog.isDebug) {
                    // Logs only in debug builds. The throwable's message, or a fixed fallback when
                    // the throwable is null, goes to showError.
                    DebugLog.e("jdoe", throwable);
                }
                showError(3, throwable != null ? throwable.getMessage() : "其他异常");
                showLoadFailed();
            }
        });
    }

    private void setupTabSelection(int tabType) {
        // Only types of 3 or more other than 4 install the listener, and the one caller passes 3.
        // The song tab's views (the index of type 0) are bound, and every tab tap then moves the
        // pager to the tapped position.
        if (tabType >= 3 && tabType != 4) {
            final int index = indexOfTabType(0);
            bindTabViews(getTabTitle(index), getTabIcon(index));
            getSwipeDelegate().getTabView().setOnTabSelectedListener(new SwipeTabView.TabSelectedListener() {
                @Override
                public void onTabSelected(int i) {
                    if (i == index) {
                        int fromTab = currentTab;
                        int toTab = index;
                    }
                    if (getSwipeDelegate().getViewPager() != null) {
                        getSwipeDelegate().getViewPager().setCurrentItem(i);
                    }
                }
            });
        }
    }

    /**
     * Keeps the song tab's title view in titleView and hides its icon. imgView must be non-null
     * here.
     */
    private void bindTabViews(TextView titleView, ImageView imgView) {
        this.titleView = titleView;
        imgView.setVisibility(View.GONE);
        imgView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void reportPage(int tabType) {
        getSourcePath();
        getSingerId();
        KGCommonApplication.getContext();
    }

    private TextView getTabTitle(int tabIndex) {
        // Looks up the tab's root view by position and then its title child. The instanceof test
        // gives null both for a missing tab and for a child of another type.
        View v = getSwipeDelegate().getTabView().getTabView(tabIndex);
        if (v != null) {
            v = v.findViewById(R.id.tab_title);
        }
        return (v != null && v instanceof TextView) ? (TextView) v : null;
    }

    private ImageView getTabIcon(int tabIndex) {
        View v = getSwipeDelegate().getTabView().getTabView(tabIndex);
        if (v != null) {
            v = v.findViewById(R.id.tab_title_skin_img);
        }
        return v != null && v instanceof ImageView ? (ImageView) v : null;
    }

    private void showError(int code, String msg) {
    }

    private void showContent() {
        // statusHelper is reset before it shows success, so any earlier failure state is cleared.
        loadingBar.setVisibility(View.GONE);
        statusHelper.reset();
        statusHelper.showSuccess();
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        statusHelper.reset();
    }

    private void showLoadFailed() {
        loadingBar.setVisibility(View.GONE);
        // pauseTracking is paired with the startTracking call in onRetryClick.
        statusHelper.showFailure();
        pauseTracking();
    }

    /**
     * Puts the page into a plain no-result state. The title is fixed and fully opaque, the title
     * alpha helper is set to 1, the menu, share button and tab strip are hidden, and the no-result
     * overlay is shown over a reset status helper.
     */
    private void showNoResult() {
        getTitleDelegate().restoreTitleBackground();
        getTitleDelegate().setTitle("歌手");
        getTitleDelegate().setTitleTextAlpha(255);
        titleBar.setAlpha(1f);
        getTitleDelegate().setTitleVisibility(View.VISIBLE);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setShareVisible(false);
        if (getSwipeDelegate() != null) {
            getSwipeDelegate().getTabView().setVisibility(View.GONE);
        }
        resetTitle();
        applyTitleTint(false);
        loadingBar.setVisibility(View.GONE);
        statusHelper.reset();
        noResultView.setVisibility(View.VISIBLE);
    }

    private void resetTitle() {
        if (getTitleDelegate() == null) {
            return;
        }
        getTitleDelegate().restoreTitleBackground();
    }

    private void initSwipePages() {
        // jump_to_tab holds a tab type, not a position. It is ignored when the MV flag
        // (singer_show_mv_tab) is set or the key is absent, and an unknown type falls back to
        // position 0 through indexOfTabType.
        currentTab = indexOfTabType(showMvTab || !getArguments().containsKey("jump_to_tab") ? 0 : getArguments().getInt("jump_to_tab"));
        // These callbacks keep currentTab, the scroll tab strip and the outer layout's active
        // scrollable container in step with the pager.
        enableSwipeDelegate(new DelegateListener.OnDelegateListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                if (scrollTabView != null) {
                    scrollTabView.setCurrentItem(position);
                }
                if (DebugLog.isDebug) DebugLog.d("jd", "onPageSelected");

                // Points the outer layout's scroll helper at the selected child. The size check
                // covers a selection made before that child has been added.
                if (scrollLayout != null
                        && position < scrollContainers.size()) {
                    scrollLayout
                            .getHelper()
                            .setCurrentScrollableContainer(
                                    scrollContainers.get(position));
                }
                reportPage(getTabType(position));
                scrollContainers.get(position).getScrollableView();
                // Every child receives the new position, not only the selected one, and each one
                // decides how to react.
                for (SingerDetailSubFragment view : subFragments) {
                    view.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                for (SingerDetailSubFragment view : subFragments) {
                    if (view != null) {
                        view.onPageRefreshed(position);
                    }
                }
                if (locationView !=null && getSwipeDelegate() != null &&
                        getSwipeDelegate().getViewPager() != null) {
                    // The location view moves left by the distance the pager has scrolled. For
                    // example, with a width of 1080, position 0 and offset 0.5 give deltaX 540 and
                    // a translation of -540. Position 1 with offset 0 gives -1080.
                    float deltaX = (position + positionOffset) * getSwipeDelegate().getViewPager().getWidth();
                    locationView.setTranslationX(0 - deltaX);
                }
            }

            @Override
            public void onPageSelectedAfterAnimation(int position) {
                if (DebugLog.isDebug)
                    DebugLog.d("jd", "onPageSelectedAfterAnimation");

                // Sets the container again after the page animation ends. It returns early when
                // there is no layout or the position is past the end of the children list.
                if (scrollLayout == null
                        || position >= scrollContainers.size()) {
                    return;
                }
                scrollLayout
                        .getHelper()
                        .setCurrentScrollableContainer(
                                scrollContainers.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (SingerDetailSubFragment view : subFragments) {
                    view.onPageScrollStateChanged(state);
                }
            }
        });
        // The delegate is initialised and the page limit set before any tab is added.
        getSwipeDelegate().init();
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        // The page limit equals the tab count, so every tab's fragment stays alive while the user
        // swipes.
        getSwipeDelegate().setOffscreenPageLimit(tabTypes.size());
        for (Integer tabType : tabTypes) {
            // Each createFragment call appends to subFragments and scrollContainers, so after this
            // loop their positions match tabTypes.
            builder.addTab(createFragment(tabType), getString(tabTitleResIds[tabType]), tabTags[tabType]);
        }
        getSwipeDelegate().setSwipeEnabled(true);
        // The same currentTab is given to the tab builder and to the pager, and the pager moves
        // without animation.
        getSwipeDelegate().setTabs(builder, currentTab);
        getSwipeDelegate().setCurrentItem(currentTab, false);
        getSwipeDelegate().onFragmentFirstStart();
        // currentTab is a position from indexOfTabType, which returns either a found index or 0.
        scrollLayout.getHelper().setCurrentScrollableContainer(subFragments.get(currentTab));

        getSwipeDelegate().getTabView().setBottomLineVisible(false);
        getSwipeDelegate().getTabView().setAutoSetBg(false);
        getSwipeDelegate().getTabView().setBackgroundColor(Color.TRANSPARENT);

        // The scroll tab strip is sized to the tab count and set to scroll horizontally. It is
        // then added, with the banner and the info layout, as a header part.
        scrollTabView = (CountSwipeScrollTabView) findViewById(R.id.swipe_scroll_tab_view);
        scrollTabView.setTabLength(tabTypes.size());
        scrollTabView.getSwipeTabView().setHScrollTab(true);
        if (getSwipeTabView() != null) getSwipeTabView().refresh();

        scrollLayout.addHeadView(scrollTabView);
        scrollLayout.addHeadView(findViewById(R.id.singer_detail_head_banner_layout));
        scrollLayout.addHeadView(findViewById(R.id.kg_singer_info_layout));
    }

    public CountSwipeTabView getSwipeTabView() {
        return scrollTabView == null ? null : ((CountSwipeTabView) scrollTabView.getSwipeTabView());
    }

    private DelegateFragment createFragment(int tabType) {
        SingerDetailSubFragment fragment = null;
        // After a restore, the child fragment manager may already hold this child under its tag.
        // In that case it is reused, and a new child is made by type only when none is found.
        if (savedBundle != null) {
            fragment = (SingerDetailSubFragment) getChildFragmentManager().findFragmentByTag(tabTags[tabType]);
        }
        if (fragment == null) {
            switch (tabType) {
                case 0:
                    // songFragment, albumFragment and indexFragment are assigned only on this
                    // creation path; a child found by tag leaves them unchanged.
                    songFragment = new SingerDetailSongFragment();
                    fragment = songFragment;
                    break;
                case 1:
                    albumFragment = new SingerDetailAlbumFragment();
                    fragment = albumFragment;
                    break;
                case 2:
                    indexFragment = new SingerDetailIndexFragment();
                    fragment = indexFragment;
                    break;
            }
        }
        if (fragment != null) {
            // Each child gets a copy of this fragment's arguments plus its own tab type, and a
            // back reference to this fragment. A type outside 0..2 with no restored child returns
            // null and adds nothing.
            Bundle args = new Bundle(getArguments());
            args.putInt("singer_tab_key", tabType);
            fragment.setArguments(args);
            fragment.setDetailFragment(this);
            subFragments.add(fragment);
            scrollContainers.add(fragment);
        }
        return fragment;
    }


    private void initViews() {
        scrollLayout = (SingerScrollableLayout) $(R.id.kg_singer_scroll_layout);
        headerHelper = new SingerHeadController(this);
        noResultView = $(R.id.search_noresult_layout);
        locationView = $(R.id.special_location_view_layout);
        loadingBar = $(R.id.search_loading_bar);
        noResultView.setOnClickListener(emptyClickListener);
        failureView = (KGLoadFailureCommonView1) $(R.id.refresh_bar_layout);
        loadingBar.setOnClickListener(emptyClickListener);
        // The status helper owns the failure view, and a tap on that view restarts tracking and
        // reloads.
        statusHelper = LoadingStatusBuilder.create().setFailureView(failureView).build();
        failureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClick(v);
            }
        });
        failureView.setVisibility(View.GONE);

        // For example, 190dp at density 3 gives a headHeight of 570 px, and a 72 px status bar
        // offset makes totalHeight 642.
        int space = SystemUtils.getStatusBarOffset(getContext());
        headHeight = DeviceUtils.dpToPx(getContext(), 190.0F);
        totalHeight = headHeight + space;
        initTitleBars();
        applyBackground();
        scrollLayout
                .setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
                    @Override
                    public void onScroll(int currentY, int maxY, int deltaY) {
                        // Title bar alpha is 0 with the header fully shown and 1 once scrolled to
                        // maxY, and follows titleBar's own mapping in between. variableBar runs
                        // the other way, from 1 down to 0.
                        if (currentY <= 0) {
                            titleBar.setAlpha(0f);
                        } else if (currentY >= maxY) {
                            titleBar.setAlpha(1f);
                        } else {
                            titleBar.onScrollChanged(currentY);
                        }

                        if (currentY <= 0) {
                            variableBar.setAlpha(1f);
                        } else if (currentY >= maxY) {
                            variableBar.setAlpha(0f);
                        } else {
                            variableBar.onScrollChanged(currentY);
                        }
                        //检测到在滑动
                        if (currentY > 0
                                && currentY < maxY) {
                            onHeadScrollStart();
                        } else {
                            onHeadScrollStop();
                        }
                        // The song list is told whether the header is mid-scroll, and its location
                        // view is updated from the adapter's songs. Both happen only while the
                        // song tab is not in edit mode.
                        if (songFragment != null && songFragment.getEditModeDelegate() != null && !songFragment.getEditModeDelegate().isEditing()) {
                            if (currentY > 0 && currentY < maxY) {
                                songFragment.getScrollDelegate().setScrolling(true);
                            } else {
                                songFragment.getScrollDelegate().setScrolling(false);
                            }
                            getLocationViewDeleagate().updateLocation(songFragment.getSongAdapter().getSongList());
                        }
                    }

                    @Override
                    public void onAction(MotionEvent e, int currentY, int maxY,
                                         int deltaY) {
                        // Any touch on the header ends head scrolling before the event is passed
                        // to every child.
                        onHeadScrollStop();
                        for (SingerDetailSubFragment fragment : subFragments) {
                            if (fragment != null) {
                                fragment.onHeaderTouch(e, currentY, maxY, deltaY);
                            }
                        }
                    }
                });
        scrollLayout.setInterceptWhenScrolling(false);
        scrollLayout.setOnCustomListener(new KtvScrollableLayout.OnCustomListener() {
            @Override
            public void onRealStop(int currentY, int maxY) {
            }

            @Override
            public boolean canExceedMinY(int currentY, int maxY, int deltaY, float[] velocity) {
                return false;
            }
        });
    }

    public void setScrollMaxY(int maxY) {
        // Ignored until initViews has created the layout.
        if (scrollLayout != null) {
            scrollLayout.setMaxY(maxY, true);
        }
    }

    public void onHeightChanged(int maxY, int scrollY) {
    }

    private void onRetryClick(View v) {
        // Restarts the tracking that showLoadFailed paused, then repeats the whole load, including
        // the network check.
        startTracking();
        loadSingerInfo();
    }

    public void onHeadScrollStart() {
        // subFragments never holds null, because createFragment adds only non-null children, so
        // the fragment itself needs no null check.
        for (SingerDetailSubFragment fragment : subFragments) {
            if (fragment.getTabListView() != null) {
                fragment.getTabListView().setHeadScroll(true);
            }
            fragment.onHeadScrollStart();
        }
    }

    public void onHeadScrollStop() {
        for (SingerDetailSubFragment fragment : subFragments) {
            if (fragment.getTabListView() != null) {
                fragment.getTabListView().setHeadScroll(false);
            }
            fragment.onHeadScrollStop();
        }
    }

    private void initTitleBars() {
        resetTitle();
        // Both helpers use the header height as their scroll range, so their fades finish over the
        // same distance.
        titleBar.setScrollRange(headHeight);
        titleBar.setBackgroundView(getTitleDelegate().getTitleBar());
        titleBar.setTargetView(getTitleDelegate().getTitleTextView());
        titleBar.setAlpha(0f);
        variableBar.setScrollRange(headHeight);
        variableBar.setTargetView(this.findViewById(R.id.singer_detail_variable_layout));
        variableBar.setEffect(new ScrollHeaderEffect());
        // The argument is true while less than half the range has been scrolled. For example,
        // range 570 and offset 200 give 400 < 570, which is true; offset 300 gives 600, which is
        // false.
        applyTitleTint(titleBar.getScrollOffset() * 2 < titleBar.getScrollRange());
    }

    private void applyTitleTint(boolean toDark) {
        if (getTitleDelegate() == null) {
            return;
        }
        getTitleDelegate().setTitleColor(Color.WHITE);
        applyTint(getTitleDelegate().getBackImageView(), Color.WHITE);
        applyTint(getTitleDelegate().getMenuButton(), Color.WHITE);
        applyTint(getTitleDelegate().getShareButton(), Color.WHITE);
    }

    private void applyTint(View view, int tintColor) {
        ViewUtils.setColorFilter(view, tintColor);
    }

    /**
     * Searches tabTypes in order. A type that is not present, or an empty list, gives position 0.
     * For example, with [0, 1, 2], type 2 gives 2 and type 5 gives 0.
     */
    private int indexOfTabType(int tabType) {
        for (int i = 0; i < tabTypes.size(); i++) {
            if (tabType == tabTypes.get(i)) {
                return i;
            }
        }
        return 0;
    }

    private void startWatch() {
        // A startTime of zero or less means nothing is being timed, so a repeated start keeps the
        // first mark.
        if (startTime <= 0) {
            startTime = SystemClock.elapsedRealtime();
            if (DebugLog.isDebug) {
                DebugLog.d("jdoe_time",
                        hashCode() + " 开始计时 mStartTime=" + startTime
                                + " mWatchTime=" + watchTime);
            }
        }
    }

    private void pauseWatch() {
        // Adds the open stretch to watchTime, clamped at zero, then marks timing as stopped with
        // -1 so a second pause adds nothing. For example, a start at 10000 and a pause at 13500
        // add 3500 ms.
        if (startTime > 0) {
            long watch = SystemClock.elapsedRealtime() - startTime;
            watch = Math.max(watch, 0);
            watchTime += watch;
        }
        startTime = -1;
        if (DebugLog.isDebug)
            DebugLog.d("jdoe_time",
                    hashCode() + " 暂停计时 mStartTime=" + startTime
                            + " mWatchTime=" + watchTime);
    }

    @Override
    public void onDestroyView() {
        // Timing stops first so the logged total includes the last visible stretch. The receiver
        // and event handlers are then removed and the play path is trimmed at this page's segment.
        pauseWatch();
        if (DebugLog.isDebug)
            DebugLog.d("jdoe_time",
                    hashCode() + " 上报时间 mStartTime=" + startTime + " mWatchTime="
                            + watchTime);
        super.onDestroyView();
        if (headerHelper != null) {
            headerHelper.onDestroy();
        }
        BroadcastUtils.unregisterReceiver(loginReceiver);
        EventBus.getDefault().unregister(this);
        ViperUtils.trimPathAfter("/歌手页");
        ViperUtils.setOverridePath(null);
    }

    @Override
    public void onPause() {
        // Each pause calls pauseWatch and each resume calls startWatch, so watchTime counts only
        // the time the page is active.
        pauseWatch();
        super.onPause();
        if (headerHelper != null) {
            headerHelper.onPause();
        }
        if (statusListFragment != null) {
            statusListFragment.onPause();
        }
    }

    @Override
    public void onResume() {
        startWatch();
        super.onResume();
        if (headerHelper != null) {
            headerHelper.onResume();
        }
    }

    @Override
    public void onFragmentPause() {
        // A pause in the fragment stack stops timing and the header, and is forwarded only to
        // children that report isAlive.
        pauseWatch();
        super.onFragmentPause();
        if (headerHelper != null) {
            headerHelper.onStop();
        }
        for (SingerDetailSubFragment fragment : subFragments) {
            if (fragment != null && fragment.isAlive()) {
                fragment.onFragmentPause();
            }
        }
        if (statusListFragment != null) {
            statusListFragment.onFragmentPause();
        }
    }

    @Override
    public void onFragmentResume() {
        startWatch();
        super.onFragmentResume();
        // Puts back the play path captured in onViewCreated each time this page returns to the
        // front.
        ViperUtils.setPlayPath(pageKey);
        if (headerHelper != null) {
            headerHelper.onStart();
        }
        for (SingerDetailSubFragment fragment : subFragments) {
            if (fragment != null && fragment.isAlive()) {
                fragment.onFragmentResume();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to every child that reports isAlive, not only to the visible one.
        for (SingerDetailSubFragment fragment : subFragments) {
            if (fragment != null && fragment.isAlive()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void onUserLogout() {
    }

    private void onUserLogin() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go first to the status list fragment and then to the visible child. The first
        // one to return true consumes the event; otherwise the base class handles it.
        if (statusListFragment != null
                && statusListFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        SingerDetailSubFragment fragment = getCurrentSubFragment();
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish(boolean isPopupStackView) {
        super.finish(isPopupStackView);
    }

    private void applyBackground() {
        if (scrollLayout != null) {
            // The background color comes from SingerDetailDefaults and is reapplied on every skin
            // change.
            scrollLayout.setBackgroundColor(SingerDetailDefaults.getDefaultSort());
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        applyBackground();
        for (SingerDetailSubFragment fragment : subFragments) {
            fragment.refreshSkin();
        }
        resetTitle();
        // Title bar alpha is converted from the 0..1 range to 0..255; for example, 0.5 gives 127.
        getTitleDelegate().setTitleBarAlphaReset((int) (titleBar.getAlpha() * 255));
        applyTitleTint(titleBar.getScrollOffset() * 2 < titleBar.getScrollRange());
        if (getSwipeDelegate() != null && getSwipeDelegate().getTabView() != null) {
            getSwipeDelegate().getTabView().setBackgroundDrawable(null);
        }
    }

    public boolean isIndexTabShowing() {
        SingerDetailSubFragment fragment = getCurrentSubFragment();
        // True when the visible child is the detail fragment, which is type 2 at position 2 with
        // the current tab list.
        if (fragment != null && fragment instanceof SingerDetailIndexFragment) {
            return true;
        }
        return false;
    }

    private SingerDetailSubFragment getCurrentSubFragment() {
        if (currentTab >= 0 && currentTab < subFragments.size()) {
            return subFragments.get(currentTab);
        }
        return null;
    }

    private int getTabType(int position) {
        // A position out of range falls back to type 0, the songs tab.
        return (position >= 0 && position < tabTypes.size()) ? tabTypes.get(position) : 0;
    }

    @Override
    public int getThisPage() {
        return 25;
    }

    public void scrollToSection(int section) {
        // Scrolls to one third of the range per step, one step past the section. For example, maxY
        // 600 gives 200 per step, so section 0 scrolls to 200, section 1 to 400 and section 2 to
        // 600.
        int baseHeight = scrollLayout.getMaxY();
        int target = (section + 1) * (baseHeight / 3);
        scrollLayout.scrollTo(0, target);
    }

    public void onEventMainThread(KeyCountPair pair) {
        // Applies only while a guest is viewed and guest info exists. The pair is a new nickname
        // (key) and the profile it belongs to (count): 0 the main name, 1 the fanxing nickname,
        // 2 the ktv nickname (the fields GuestHeadDelegate shows per source); others are ignored.
        if (!isCurrentGuest() || getGuestUserInfo() == null) return;
        // The string in getKey is written to the guest's name, background URL or homepage URL
        // field, chosen by getCount.
        if (pair != null) {
            if (pair.getCount() == 0)
                getGuestUserInfo().setName(pair.getKey());
            else if (pair.getCount() == 1)
                getGuestUserInfo().setBackgroundUrl(pair.getKey());
            else if (pair.getCount() == 2)
                getGuestUserInfo().setHomepageUrl(pair.getKey());
        }
    }

    /**
     * Flags 0..3 update the avatar, gender (event type), name or signature. Other flags and a null event are
     * ignored.
     */
    public void onEventMainThread(ModifyUserEvent event) {
        if (event == null)
            return;
        // Updates apply only while the current guest is shown and guest info exists; otherwise the
        // event is dropped.
        if (isCurrentGuest() && getGuestUserInfo() != null) {
            switch (event.getEventFlag()) {
                case 0:
                    getGuestUserInfo().setAvatar(event.avatar);
                    break;
                case 1:
                    getGuestUserInfo().setGender(event.type);
                    break;
                case 2:
                    getGuestUserInfo().setName(event.name);
                    break;
                case 3:
                    getGuestUserInfo().setSignature(event.signature);
                    break;
            }
        }
    }
}
