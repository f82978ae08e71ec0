/*
 * Drives a pull-to-refresh recommendation list with a rotating campaign strip in its header.
 * requestData fetches ten blocks per page on an RxJava io thread, then on the main thread
 * replaces, prepends to or appends to the adapter's data, depending on the page and on whether the
 * call is a refresh. Refreshes and load-more take their page from a random pool of pages 2 to 10
 * and advance a second page counter each time. refreshOnEntry reloads page 1 after five minutes
 * without a load. The very first request also reads a cache, blocks its io thread until the list
 * header has laid out, and compares cached and server block ids to size the new-items tip. Two
 * handlers drive a 15 s room song-name prefetch, 5 s campaign rotation, the tip collapse and
 * delayed exposure collection; the tab's hide paths stop the tick, and onDestroyView clears them.
 */
package com.zaltatro.android.app.fanxing;

import com.zaltatro.framework.events.EventBusKeys;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.zaltatro.android.advertise.MarqueeHorizontalScrollView;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.fanxing.config.RecConfig;
import com.zaltatro.android.app.fanxing.entity.FanxingBlockParams;
import com.zaltatro.android.app.fanxing.entity.FanxingRotationQueue;
import com.zaltatro.android.app.fanxing.navigation.FanxingJumpHelper;
import com.zaltatro.android.app.fanxing.recbanner.KanRecBannerController;
import com.zaltatro.android.app.fanxing.recbanner.KanRecBannerView;
import com.zaltatro.android.app.fanxing.spv.cache.AdapterRefreshEvent;
import com.zaltatro.android.app.fanxing.protocol.BannerLoader;
import com.zaltatro.android.app.fanxing.protocol.RecommendLoader;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.android.netmusic.WeakHandlers.LooperWeakHandler;
import com.zaltatro.android.netmusic.WeakHandlers.WeakFragmentHandler;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.PageLifecycle;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.widget.SkinButtonCornerView;
import com.zaltatro.common.statistics.easytrace.task.IntValueTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.fanxing.apm.ApmTracker;
import com.zaltatro.fanxing.base.entity.KGLoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.LogoutSuccessEvent;
import com.zaltatro.fanxing.livehall.logic.request.SongNameLoader;
import com.zaltatro.fanxing.pro.imp.ISong;
import com.zaltatro.fanxing.pro.imp.SGetSongName;
import com.zaltatro.fanxing.pro.imp.recharge.RechargeManager;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.statistics.exposure.ExposureStats;
import com.zaltatro.fanxing.user.UserManager2;
import com.zaltatro.fanxing.util.Logger2;
import com.zaltatro.fanxing.util.PageUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own click listener for the campaign strip and appoint button. It is also the
 * adapter's retry listener, and a retry reloads the list from the top.
 */
public class KanAllFragment extends KanSubBaseFragment implements View.OnClickListener, FanxingRecommendAdapter.OnRetryListener, PageLifecycle {

    private PullToRefreshListView pullRefreshList;
    private LinearLayout centerLayout;
    private LoginStateReceiver loginReceiver;
    private View loadingBar;
    private TextView refreshTipView;
    /**
     * Highest count of list items seen on screen. onScroll computes it as the visible rows past
     * the headers, times two; reportMaxShown trims it and reports it once, from onDestroyView.
     */
    private int maxShownCount;
    private FanxingRecommendAdapter listAdapter;
    private View refreshBar;
    /**
     * Page sent to the loader as its first paging argument. It is 1 on initial and timed refreshes
     * and otherwise comes from getLoadPage; it steps back by one when a load-more page comes back
     * empty.
     */
    private int currentPage = 1;
    /**
     * Second paging counter. getFxLoadPage advances it on every refresh and load-more, and the
     * reset methods put it back to 1.
     */
    private int fxPage = 1;
    /**
     * Set synchronously at the start of requestData and cleared on the main thread when the result
     * arrives. Pull-down, loadMore and initialLoad all ignore calls while it is true, so only one
     * request runs at a time.
     */
    private boolean isLoading = false;
    /**
     * True after any non-empty load. While it is false, refreshOnEntry performs the initial load;
     * an empty first page sets it back to false.
     */
    private boolean hasLoadedData = false;
    /**
     * Set when a load-more page returns empty from the server. It then blocks loadMore and turns
     * pull-down into the no-more tip, until initialLoad clears it.
     */
    private boolean noMoreData = false;
    /**
     * elapsedRealtime of the last non-empty load or pull-down. 0 means nothing has loaded yet,
     * which keeps isRefreshTimeout false.
     */
    private long lastRefreshTime;
    private ListView listView;
    /**
     * True only until the first requestData builds its chain. Only that first chain reads the
     * cache and waits for the header.
     */
    private boolean firstLoad = true;
    /**
     * Set by a timed refresh so that the request records an auto-refresh trace for page 1; a
     * pull-down sets it back to false.
     */
    private boolean isPullRefresh = false;
    private String channelCode;
    /**
     * Pool of pages 2 to 10, filled in onViewCreated. A page is removed from the pool once it
     * returns data, so random picks do not repeat until the pool is empty.
     */
    private List<Integer> pageCandidates = new ArrayList<>();
    private boolean firstPageReported = false;//用于apm记录
    private LooperWeakHandler refreshHandler;
    private KanRecBannerView recBannerView;

    public boolean needRefresh = false;//如果needRefresh为true，那么回到推荐的时候，要局部刷新
    private KanRecBannerController recBannerHelper = new KanRecBannerController();
    private boolean layoutMeasured = false;
    /**
     * Horizontal pixel offset of the current campaign title marquee; each scrollRunnable step adds
     * one.
     */
    int scrollOffset = 0;
    /**
     * Stops scrollRunnable. It is set when a new item is shown, when the title fits inside its
     * view, or when the scroll reaches its end.
     */
    boolean scrollStopped = false;
    /**
     * Makes the first marquee step also return the hidden switcher child to its left edge, so the
     * next item starts unscrolled.
     */
    boolean scrollToStart = true;
    /**
     * Exposure items gathered from idle scrolls, onShow and delayed collection. reportStopAnchors
     * counts their distinct ids and then clears the list.
     */
    private List<ExposureStats.ExposureItem> exposureList = new ArrayList<>();
    /**
     * 活动信息提示部分
     */
    private View campaignLayout;
    private ViewSwitcher campaignSwitcher;
    /**
     * Campaign queue from the last loadData result. It is null when the user is offline or not
     * logged in, which hides the strip and makes clicks do nothing.
     */
    private FanxingRotationQueue campaignInfo;
    private SkinButtonCornerView appointButton;
    private ViewTreeObserverRegister headerLayoutRegister;
    private ViewTreeObserverRegister campaignLayoutRegister;
    private View loadingFooterView;
    /**
     * Starts true and is flipped to false once, by waitHeaderReadyDone. Until then,
     * waitHeaderReady blocks the first request's io thread on this object's monitor.
     */
    private AtomicBoolean headerReady = new AtomicBoolean(true);
    /**
     * Handler for campaign rotation, song-name results, the tip collapse and exposure collection;
     * initViews creates it before any message is sent.
     */
    private CampaignMessageHandler handler;
    private SongNameLoader playingBarHelper;
    /**
     * Set by onShow; onHide reports the time elapsed since then.
     */
    private long resumeTime;
    private ViewTreeObserver campaignObserver;
    private Subscription subscribeCampaign;


    /**
     * Marquee step. While not stopped, it reposts itself every 10 ms and shifts the current title
     * one pixel, so 100 steps move it 100 px in about a second. Calling removeCallbacks before
     * each repost keeps only one copy pending.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler == null) return;
            if (!scrollStopped) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 10);
                scrollOffset += 1;
                getCurrentScrollView().scrollTo(scrollOffset, 0);
                if (scrollToStart) {
                    getNextScrollView().fullScroll(View.FOCUS_LEFT);
                    scrollToStart = false;
                }
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Decides for each item whether its title needs to scroll. If the text is no wider than its
     * scroll view, the title stays still; otherwise scrolling starts after 2000 ms. Once
     * layoutMeasured is set, later layout passes return early, so a relayout does not restart the
     * marquee.
     */
    ViewTreeObserver.OnGlobalLayoutListener campaignLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (layoutMeasured) {
                try {
                    campaignObserver.removeGlobalOnLayoutListener(campaignLayoutListener);
                } catch (Exception e) {
                }
                return;
            }
            scrollOffset = 0;
            if (getCurrentTitleView().getMeasuredWidth() <= getCurrentScrollView().getMeasuredWidth()) {
                scrollStopped = true;
                handler.removeCallbacks(scrollRunnable);
            } else {
                layoutMeasured = true;
                scrollStopped = false;
                handler.postDelayed(scrollRunnable, 2000);
            }
        }
    };

    /**
     * While campaign data exists, dims the strip to 30% alpha on press and restores it on release
     * or cancel. Returning false lets the click listener still receive the click.
     */
    View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (campaignInfo != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.3f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
            }
            return false;
        }
    };
    /**
     * Runs on each global layout of the root view until the header is ready; at that point
     * waitHeaderReadyDone unregisters it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener headerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            waitHeaderReadyDone();
        }
    };
    /**
     * Collapses the refresh tip from 25 dp to 0 over 250 ms. The campaign handler starts it two
     * seconds after showRefreshTip.
     */
    private ValueAnimator tipHeightAnimator;
    /**
     * Pops the tip text in over 500 ms each time showRefreshTip runs.
     */
    private ValueAnimator tipTextSizeAnimator;
    /**
     * Set by the refresh button so the next load report is marked as a refresh; it is cleared once
     * that report is sent.
     */
    private boolean manualRefresh = false;
    /**
     * Start time for the APM load report. reportLoadResult zeroes it, so each start is reported at
     * most once.
     */
    private long loadStartTime;
    private ApmTracker apmTracker = new ApmTracker(ApmDataEnum.APM_KAN_ENTER_ALL_TAB);

    private boolean showCampaign = true;

    /**
     * The current list request. Each requestData call and onDestroyView cancel the previous one.
     */
    private Subscription dataSubscription;

    /**
     * Number of refreshes since the last paging reset. Once it passes RecConfig.getPageSize(), the
     * paging counters go back to the start.
     */
    private int refreshCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_kan_home_all_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views, handlers and the adapter must exist before the page pool, the animators and the
        // first load below use them.
        initViews(view);

        recBannerHelper.onPause();
        recBannerHelper.setActive(true);
        // Pages 2 to 10 form the random pool for getLoadPage. Page 1 is loaded only by initialLoad
        // and by the timed refresh.
        for (int i = 2; i <= 10; i++) {
            pageCandidates.add(i);
        }
        initAnimators();

        // hasLoadedData is still false here, so refreshOnEntry performs the initial load and the
        // banner refresh.
        refreshOnEntry();
        startTicker();
        registerEventBus();
        registerLoginReceiver();
    }

    private void initAnimators() {
        float textSize = refreshTipView.getTextSize();
        // The text size goes from 0 up to 1.2 times its current size and back over 500 ms. For 30
        // px text that is 0, then 36, then 30 px.
        tipTextSizeAnimator = ValueAnimator.ofFloat(0, textSize * 1.2f, textSize);
        tipTextSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                refreshTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
            }
        });
        tipTextSizeAnimator.setTarget(refreshTipView);
        tipTextSizeAnimator.setDuration(500);

        // The tip height runs from 25 dp down to 0; showRefreshTip resets it to 25 dp before each
        // showing.
        tipHeightAnimator = ValueAnimator.ofInt(DisplayUtils.dip2px(getContext(), 25.0f), 0);
        tipHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                refreshTipView.getLayoutParams().height = value;
                refreshTipView.requestLayout();
            }
        });
        tipHeightAnimator.setTarget(refreshTipView);
        tipHeightAnimator.setDuration(250);
    }

    private void initViews(View view) {
        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.result_listview);
        pullRefreshList.setFriction(1.8f);
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        listView = pullRefreshList.getRefreshableView();
        refreshTipView = (TextView) findViewById(R.id.tv_rec);

        LayoutInflater layoutInflater = getLayoutInflater();
        // The inflated header holds the campaign strip. It becomes the first list header, ahead of
        // the banner view, and the strip stays hidden until campaign data loads.
        View headView = layoutInflater.inflate(R.layout.kg_kan_home_all_header, null);
        campaignLayout = headView.findViewById(R.id.kan_all_campaign_main_layout);
        campaignLayout.setOnTouchListener(touchAlphaListener);
        hideCampaignView();
        campaignSwitcher = (ViewSwitcher) headView.findViewById(R.id.kan_all_campaign_switcher);
        appointButton = (SkinButtonCornerView) headView.findViewById(R.id.kan_all_campaign_appoint_btn);
        appointButton.setOnClickListener(this);
        // The first view appears without animation; later showNext calls animate.
        campaignSwitcher.setAnimateFirstView(false);
        centerLayout = (LinearLayout) headView.findViewById(R.id.center_layout);
        listView.addHeaderView(headView);

        handler = new CampaignMessageHandler(this);
        refreshHandler = new RefreshTickHandler(this);
        playingBarHelper = new SongNameLoader(handler);
        loadingFooterView = createLoadingFooter();
        // The loading footer is created once and left detached; moveFooterToEnd attaches it only
        // during load-more.
        removeLoadingFooter();

        recBannerView = new KanRecBannerView(getContext());
        listView.addHeaderView(recBannerView);
        recBannerHelper.bind(this, recBannerView);

        listAdapter = new FanxingRecommendAdapter(this);
        listAdapter.setOnRetryListener(this);
        // Called before setAdapter, so addPlayingBarFooter takes its no-adapter branch and adds
        // the footer only if none is present.
        addPlayingBarFooter(listView);
        listView.setAdapter(listAdapter);
        listView.setSelector(R.drawable.transparent);
        listView.setVerticalScrollBarEnabled(true);
        listView.setSelectionAfterHeaderView();
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull during a running request is ignored, and that request's completion closes
                // the indicator.
                if (isLoading) return;
                // After the server has run out of pages, a pull-down only closes the indicator and
                // shows the no-more tip.
                if (noMoreData) {
                    pullRefreshList.onRefreshComplete();
                    showRefreshTip(-1);
                    return;
                }
                if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                    pullRefreshList.onRefreshComplete();
                    return;
                }
                recBannerHelper.refresh(false);
                // A pull-down asks for a random pool page and the next second-page value.
                // requestData(true) then prepends the result, or replaces the list when the page
                // is 1.
                currentPage = getLoadPage();
                fxPage = getFxLoadPage();
                requestData(true);
                // Clearing the flag marks this request as a user pull rather than a timed refresh.
                isPullRefresh = false;
                // Restarts the five-minute timeout that refreshOnEntry checks.
                lastRefreshTime = SystemClock.elapsedRealtime();
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                /* pull up 禁止 */
            }
        });

        listView.setOnScrollListener(new ScrollListenerAdapter() {

            private int lastFirstVisible = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // Number of header and footer rows. When it equals totalItemCount the adapter is
                // empty, which blocks load-more.
                int curHeaderNum = listView.getHeaderViewsCount() + listView.getFooterViewsCount();
                int lastItem = firstVisibleItem + visibleItemCount;
                // Rows past the headers count as two items each. With 2 headers, first visible row
                // 3 and 5 visible rows, lastItem is 8 and appearedCount is 12.
                int appearedCount = (lastItem - listView.getHeaderViewsCount()) * 2;
                if (appearedCount > 0) {
                    if (maxShownCount < appearedCount) {
                        maxShownCount = appearedCount;
                    }
                }

                // Load-more starts when the last visible row is the second-to-last data row, and
                // only if the list is not scrolling upward. With 20 rows and 1 footer it fires at
                // lastItem 18.
                if (curHeaderNum != totalItemCount
                        && lastItem == totalItemCount - listView.getFooterViewsCount() - 2 + 1 //提前2个item就开始加载
                        && firstVisibleItem >= lastFirstVisible) {
                    loadMore();
                }

                // Second trigger, when the very bottom row (footers included) is visible. loadMore
                // ignores it if the first trigger's request is still running.
                if (curHeaderNum != totalItemCount && lastItem == totalItemCount && firstVisibleItem >= lastFirstVisible) {
                    loadMore();
                }

                lastFirstVisible = firstVisibleItem;

            }

            @Override
            public void onScrollStateChanged(int scrollState) {
                // Image loading is paused while a finger drags the list and resumed on fling or
                // idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Glide.with(KanAllFragment.this).resumeRequests();
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    Glide.with(KanAllFragment.this).pauseRequests();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // When scrolling settles, the visible items go both to the global exposure stats
                // and to exposureList, which is counted on hide.
                if (scrollState == SCROLL_STATE_IDLE && listAdapter != null) {
                    List<ExposureStats.ExposureItem> visibleItems = listAdapter.getVisibleItems(listView);
                    Logger2.debug("jdoe", "onScrollStateChanged: " + String.valueOf(visibleItems == null));
                    ExposureStats.addItems(visibleItems);
                    if (visibleItems != null)
                        exposureList.addAll(visibleItems);
                }
            }
        });

        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button shown after a failed first page brings back the loading bar,
                // marks the report as a manual refresh and reloads page 1.
                if (!NetworkUtils.ensureNetworkAvailable(getContext())) return;
                manualRefresh = true;
                loadStartTime = System.currentTimeMillis();
                loadingBar.setVisibility(View.VISIBLE);
                refreshBar.setVisibility(View.GONE);
                initialLoad();
            }
        });
        // Watches layout until the list header exists, which releases the first request waiting in
        // waitHeaderReady.
        headerLayoutRegister = new ViewTreeObserverRegister();
        headerLayoutRegister.register(view, headerLayoutListener);
    }

    /**
     * Loads campaign items on an io thread, but only when the network is connected and the user is
     * logged in; otherwise it emits null and the strip hides. The result replaces campaignInfo on
     * the main thread. Errors are ignored, so the previous state stays. onDestroyView cancels the
     * stored subscription.
     */
    private void loadData() {
        final BannerLoader loader = new BannerLoader();
        subscribeCampaign = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, FanxingRotationQueue>() {
                    @Override
                    public FanxingRotationQueue call(Object o) {
                        FanxingRotationQueue r = null;
                        if (DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())
                                && LoginManager.isLoggedIn()) {
                            r = loader.fetch();
                            r.removeInvalid();
                        }
                        return r;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FanxingRotationQueue>() {
                    @Override
                    public void call(FanxingRotationQueue fanxingRotationQueue) {
                        campaignInfo = fanxingRotationQueue;
                        if (campaignLayout != null)
                            onCampaignLoaded(campaignInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * A non-empty queue shows the strip and posts an immediate rotation message, which shows the
     * first item and schedules the next. A null or empty queue hides the strip.
     */
    private void onCampaignLoaded(FanxingRotationQueue loaded) {
        showCampaign = true;
        if (loaded == null || loaded.getItems().isEmpty() || !loaded.hasItems()) {
            hideCampaignView();
        } else {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.KAN_REC_CAMPAIGN_SHOW).setSource("推荐/提示条"));
            showCampaignView();
            handler.removeMessages(CampaignMessageHandler.MSG_CAMPAIGN_ROTATED);
            handler.sendEmptyMessage(CampaignMessageHandler.MSG_CAMPAIGN_ROTATED);
        }
    }

    private void showCampaignView() {
        if (campaignLayout != null) {
            campaignLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideCampaignView() {
        if (campaignLayout != null) {
            campaignLayout.setVisibility(View.GONE);
        }
    }

    private boolean isCampaignVisible() {
        return campaignLayout != null && campaignLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Switcher children are marquee scroll views whose first child is a LinearLayout with the
     * title TextView at index 1; the four getters below depend on that layout.
     */
    private MarqueeHorizontalScrollView getNextScrollView() {
        return (MarqueeHorizontalScrollView) campaignSwitcher.getNextView();
    }

    private MarqueeHorizontalScrollView getCurrentScrollView() {
        return (MarqueeHorizontalScrollView) campaignSwitcher.getCurrentView();
    }

    private TextView getNextTitleView() {
        return (TextView) ((LinearLayout) getNextScrollView().getChildAt(0)).getChildAt(1);
    }

    private TextView getCurrentTitleView() {
        return (TextView) ((LinearLayout) getCurrentScrollView().getChildAt(0)).getChildAt(1);
    }

    /**
     * Shows the item on the switcher's hidden child and flips to it, then restarts the marquee and
     * the rotation. All marquee state is reset and the runnable removed first, so the old title
     * stops scrolling. A null item leaves the current item on screen and schedules no further
     * rotation.
     */
    private void showCampaignItem(FanxingRotationQueue.RotationItem item) {
        if (item == null)
            return;
        scrollOffset = 0;
        scrollStopped = true;
        scrollToStart = true;
        layoutMeasured = false;
        handler.removeCallbacks(scrollRunnable);
        appointButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
        // Places the title area to the left of the arrow, since the appoint button is hidden for
        // rotated items.
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.arrow_right);
        centerLayout.setLayoutParams(layoutParams);
        // The hidden child is scrolled to its start before it gets the new title, and the new
        // current child is scrolled to its start again after the switch.
        getNextScrollView().fullScroll(View.FOCUS_LEFT);
        getNextTitleView().setText(item.getTitle());
        campaignSwitcher.showNext();
        getCurrentScrollView().fullScroll(View.FOCUS_LEFT);

        // The layout listener is registered again on the new current title, so the width check
        // applies to this item only.
        if (campaignLayoutRegister != null)
            campaignLayoutRegister.unregister();
        campaignLayoutRegister = new ViewTreeObserverRegister();
        campaignLayoutRegister.register(getCurrentTitleView(), campaignLayoutListener);
        // The whole strip becomes the click target, and the appoint button loses its listener.
        campaignLayout.setOnClickListener(this);
        appointButton.setOnClickListener(null);
        // When the marquee reaches the end offset reported by the view, scrolling stops there.
        getCurrentScrollView().setScrollBottomListener(new MarqueeHorizontalScrollView.OnScrollBottomListener() {
            @Override
            public void onScrollBottom(int offset) {
                if (scrollOffset >= offset)
                    scrollStopped = true;
            }
        });
        // Rotation continues only when there is more than one item. 5 s later the handler shows
        // nextItem, which calls back here and schedules the next rotation.
        if (campaignInfo.getItems().size() > 1 && campaignInfo.getItemCount() > 1) {
            handler.removeMessages(CampaignMessageHandler.MSG_CAMPAIGN_ROTATED);
            handler.sendEmptyMessageDelayed(CampaignMessageHandler.MSG_CAMPAIGN_ROTATED, 5000);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the button and the strip open the current campaign item, after a click trace
        // labelled by its type. With no current item, nothing happens.
        switch (v.getId()) {
            case R.id.kan_all_campaign_appoint_btn:
            case R.id.kan_all_campaign_main_layout:
                if (campaignInfo == null || campaignInfo.getCurrent() == null) return;
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.KAN_REC_CAMPAIGN_CLICK).setSource("推荐/提示条").setFs(getTypeLabel(campaignInfo.getCurrent().getType())));
                FanxingJumpHelper.open(this, campaignInfo.getCurrent());
                break;
        }
    }

    /**
     * Runs on the main thread during layout. Once the pull list reports a header, the flag is
     * cleared before notifyAll so waiting threads leave their loop, and the layout listener is
     * removed. Later calls do nothing because the flag stays false.
     */
    private void waitHeaderReadyDone() {
        if (headerReady.get() && pullRefreshList.getHeaderSize() > 0) {
            headerReady.set(false);
            synchronized (headerReady) {
                headerReady.notifyAll();
                if (headerLayoutRegister != null) {
                    headerLayoutRegister.unregister();
                    headerLayoutRegister = null;
                }
            }
        }
    }

    /**
     * Blocks the calling io thread until the header is ready; only the first request's cache stage
     * calls it. An interrupt is printed, and the wait resumes while the flag is still true.
     */
    private void waitHeaderReady() {
        synchronized (headerReady) {
            while (headerReady.get()) {
                try {
                    headerReady.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the next page at the bottom of the list unless a request is running or the server has
     * run out. It attaches the loading footer, picks a random page and appends the result through
     * requestData(false). When offline it only removes the footer.
     */
    private void loadMore() {
        if (isLoading || noMoreData)
            return;
        if (NetworkUtils.ensureNetworkAvailable(getContext())) {
            if (DebugLog.enabled) {
                DebugLog.log("pxfd-kan", "load more");
            }
            moveFooterToEnd();
            currentPage = getLoadPage();
            fxPage = getFxLoadPage();
            requestData(false);
        } else {
            removeLoadingFooter();
        }
    }

    /**
     * Keeps the loading footer above the playing-bar footer by removing both and adding them back
     * in order. Without a playing-bar footer, the loading footer is not attached here.
     */
    private void moveFooterToEnd() {
        View view = listView.findViewById(R.id.playing_bar_list_footer);
        if (view != null) {
            listView.removeFooterView(view);
            listView.removeFooterView(loadingFooterView);
            listView.addFooterView(loadingFooterView);
            listView.addFooterView(view);
        }
    }

    private void removeLoadingFooter() {
        listView.removeFooterView(loadingFooterView);
    }

    private View createLoadingFooter() {
        return getLayoutInflater().inflate(R.layout.loading_layout2, null);
    }

    //生命周期相关逻辑
    private boolean hasPausedOnce = false;

    /**
     * Runs refreshOnEntry on resume only after the fragment has paused at least once, is the
     * visible tab and still has a view, so the first resume does not repeat the load started in
     * onViewCreated.
     */
    private void onLifecycleRefresh() {
        if (DebugLog.enabled) {
            DebugLog.log(RecConfig.allRecKey, "lifecycleRefresh[mHasPausedOnce=" + hasPausedOnce + ";isCurrentFoucus=" + isFragmentVisible() + "]");
        }

        if (!hasPausedOnce) return;

        if (!isFragmentVisible()) {
            return;
        }

        if (getView() != null) {
            refreshOnEntry();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hasPausedOnce = true;
        if (DebugLog.enabled) {
            DebugLog.log(RecConfig.allRecKey, "onPause");
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        hasPausedOnce = true;
        if (DebugLog.enabled) {
            DebugLog.log(RecConfig.allRecKey, "onFragmentPause");
        }
        // A tab-level pause also stops the 15 s tick.
        stopTicker();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (DebugLog.enabled) {
            DebugLog.log(RecConfig.allRecKey, "onFragmentResume");
        }
        // needRefresh, when set from outside, triggers only a redraw of the current data, not a
        // reload.
        if (needRefresh) {
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
            needRefresh = false;
        }
        onLifecycleRefresh();
        startTicker();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DebugLog.enabled) {
            DebugLog.log(RecConfig.allRecKey, "onResume:" + isFragmentVisible());
        }
        onLifecycleRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.debug("jdoe", "setUserVisibleHint: " + getClass().getSimpleName() + ": " + String.valueOf(isVisibleToUser));
        if (isVisibleToUser) {
            onShow();
            startTicker();
            recBannerHelper.reportExposure();
            //定时采集视频推荐数据
            ExposureStats.start("fx_classification_recommend_zone_user_exposure");
            CampaignMessageHandler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(CampaignMessageHandler.MSG_COLLECT_DATA, 300);
            }
            Logger2.debug("jdoe", "setUserVisibleHint: onPageShow MSG_COLLECT_DATA");
        } else {
            onHide();
            stopTicker();
            //视频推荐数据统计上报
            ExposureStats.onEventLiveStarShow("fx_classification_recommend_zone_user_exposure");
            CampaignMessageHandler handler = this.handler;
            if (handler != null) {
                handler.removeMessages(CampaignMessageHandler.MSG_COLLECT_DATA);
            }
            Logger2.debug("jdoe", "removeMessages: MSG_COLLECT_DATA");
        }

        if (getUserVisibleHint()) {//是否在该页面,则上报
            FanxingStatistics.reportEvent(getActivity(), "fx_recommendtab_show", null,
                    PageUtil.getPageType(), null);
        }

    }

    /**
     * Trims maxShownCount before reporting. If the list has scrolled past its first row and the
     * loading footer is showing, two items per footer are subtracted; the count is then capped at
     * the adapter size. For example, 24 with 2 footers becomes 20, and drops to 18 if only 18
     * items exist. An empty adapter reports nothing.
     */
    public void reportMaxShown() {
        if (listAdapter == null || listView == null) {
            return;
        }

        int adapterItemsNum = listAdapter.getDataList().size();
        if (adapterItemsNum > 0) {
            if (listView.getFirstVisiblePosition() <= 1) {//没另外加载loading view

            } else if (loadingFooterView != null//有另外加载 loading View
                    && loadingFooterView.getVisibility() == View.VISIBLE) {
                maxShownCount = maxShownCount - listView.getFooterViewsCount() * 2;
            }
            if(maxShownCount > adapterItemsNum) {
                maxShownCount = adapterItemsNum;
            }
        } else {
            return;
        }

        if (adapterItemsNum <= 0) {
            return;
        }
        BackgroundServiceUtil.trackTask(new IntValueTask(getContext(), EasyTraceIds.KAN_REC_MAX_SHOWN, maxShownCount));
    }

    /**
     * Picks a random page from the pool while it holds more than one, and its last page when one
     * remains. Once the pool is empty it counts upward from 11: currentPage 11 gives 12, and
     * anything at or below 10 gives 11.
     */
    private int getLoadPage() {
        int result = currentPage;
        if (pageCandidates.size() > 1) {
            Random random = new Random();
            int index = random.nextInt(pageCandidates.size());
            result = pageCandidates.get(index);

        } else if (pageCandidates.size() == 1) {
            result = pageCandidates.get(0);
        } else if(currentPage > 10) {
            result = currentPage + 1;
        } else {
            result = 11;
        }

        if (DebugLog.enabled) {
            DebugLog.log("rroe", "getLoadPage" + " ----"
                    + result);
        }

        return result;
    }

    /**
     * Returns the next second-page value without storing it; callers assign it to fxPage.
     */
    private int getFxLoadPage() {
        int page = fxPage + 1;

        if (DebugLog.enabled) {
            DebugLog.log(RecConfig.allRecKey, "getFxLoadPage" + " ----"
                    + page);
        }

        return page;
    }

    /**
     * Resets the second counter to 1 and starts the refresh count at 1. increaseRefreshCount uses
     * it when the count passes the page size.
     */
    private void resetPaging() {
        fxPage = 1;
        refreshCount = 1;
    }
    /**
     * Same reset, but the count starts at 0; it is used before page-1 loads, whose refresh request
     * then raises the count to 1.
     */
    private void resetPagingNoAnchor() {
        fxPage = 1;
        refreshCount = 0;
    }
    /**
     * Counts refresh requests. With a page size of 5, the sixth refresh after a reset sets fxPage
     * back to 1 and the count to 1.
     */
    private void increaseRefreshCount() {
        refreshCount++;
        if(refreshCount > RecConfig.getPageSize()) {
            resetPaging();
        }

        if (DebugLog.enabled) {
            DebugLog.error(RecConfig.allRecKey, "processPullDownRefresh[ " + refreshCount + " ," + currentPage + ";" + fxPage + "]");
        }
    }

    public void stopTicker() {
        if (refreshHandler != null)
            refreshHandler.removeMessages(RefreshTickHandler.MSG_TICK);
    }

    /**
     * 从头开始
     */
    public void startTicker() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(RefreshTickHandler.MSG_TICK);
            refreshHandler.sendEmptyMessage(RefreshTickHandler.MSG_TICK);
        }
    }

    @Override
    public void refreshOnEntry() {//如果大于某个时间就刷新数据。
        if (hasLoadedData == false) {
            loadStartTime = System.currentTimeMillis();
            initialLoad();
            recBannerHelper.refresh(true);
        } else if (isRefreshTimeout()) {
            if (!DisplayUtils.isNetworkConnected(getContext())) {
                return;
            }
            if (!LoginManager.isLoggedIn()) {
                return;
            }

            if (pullRefreshList != null) {
                isPullRefresh = true;
                scrollToTop();
                pullRefreshList.setRefreshing();
                currentPage = 1;
                resetPagingNoAnchor();
                requestData(true);
            }
        }
        if (isCampaignVisible()) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.KAN_REC_CAMPAIGN_SHOW).setSource("推荐/提示条"));
        }
    }

    public boolean isRefreshTimeout() {
        // Five minutes is 300000 ms of elapsedRealtime, so time the device spends asleep counts
        // toward it. A value of 0 never times out.
        return lastRefreshTime > 0 && SystemClock.elapsedRealtime() - lastRefreshTime > 1000 * 60 * 5;
    }

    @Override
    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    public void onMainTabChanged(int selectedTab) {
        // Tab 1 activates the banner and runs the entry refresh, the ticker and exposure
        // reporting; any other tab stops the ticker.
        recBannerHelper.setActive(selectedTab == 1);

        if (selectedTab == 1) {
            if (getView() != null) {
                refreshOnEntry();
                startTicker();
                recBannerHelper.reportExposure();

            }
            Logger2.debug("jdoe", "onMainTabChanged: ");
            FanxingStatistics.reportEvent(getActivity(), "fx_recommendtab_show", null,
                    PageUtil.getPageType(), null);

        } else {
            stopTicker();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            startTicker();
        } else {
            stopTicker();
        }
    }

    @Override
    public void onMainTabPause() {
        onHide();
        stopTicker();
        if (DebugLog.enabled) {
            DebugLog.log("kpoe", "is onMainTabPause");
        }
    }

    @Override
    public void onMainTabResume() {
        onShow();
        startTicker();
        if (DebugLog.enabled) {
            DebugLog.log("kpoe", "is onMainTabResume");
        }
        recBannerHelper.reportExposure();
    }

    /**
     * Used by the adapter's retry. It scrolls to the top, shows the indicator and requests a
     * random pool page as a refresh, so the data is prepended unless the page is 1.
     */
    private void refreshFromTop()//from top
    {
        if (pullRefreshList == null) {
            return;
        }
        listView.setSelection(0);
        pullRefreshList.setRefreshing();

        currentPage = getLoadPage();
        fxPage = getFxLoadPage();
        requestData(true);
    }

    /**
     * Loads page 1 fresh: it clears noMoreData, resets paging and reloads campaigns. It is skipped
     * while a request is running.
     */
    private void initialLoad() {
        if (isLoading)
            return;
        currentPage = 1;
        resetPagingNoAnchor();
        noMoreData = false;
        requestData(true);
        loadData();
    }

    /**
     * Builds the Rx chain for one page request. The first call reads the cache on io, waits for
     * the header and shows the cached list on the main thread. Every call then loads ten blocks
     * for currentPage and fxPage on io and pairs them with the cache list. A new call unsubscribes
     * the previous chain.
     */
    private void requestData(final boolean fromRefresh) {
        isLoading = true;
        // Only refresh-type requests advance refreshCount; load-more does not.
        if(fromRefresh) {
            increaseRefreshCount();
        }

        final RecommendLoader loader = new RecommendLoader();
        getContext();
        // The chain starts with a null list, so later requests pair a null cache with the server
        // data and skip the new-row comparison.
        Observable observable = Observable.just((List<FanxingBlockParams>) null).subscribeOn(Schedulers.io());
        if (firstLoad) {
            observable = observable.observeOn(Schedulers.io())//开始加载缓存
                    .map(new Func1<List<FanxingBlockParams>, List<FanxingBlockParams>>() {
                        @Override
                        public List<FanxingBlockParams> call(List<FanxingBlockParams> blockParamses) {
                            List<FanxingBlockParams> cache = loader.loadCachedList();
                            waitHeaderReady();//等待headerview加载完成
                            return cache;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())//更新列表数据
                    .map(new Func1<List<FanxingBlockParams>, List<FanxingBlockParams>>() {
                        @Override
                        public List<FanxingBlockParams> call(List<FanxingBlockParams> blockParamses) {
                            // A non-empty cache is shown at once with the refresh indicator;
                            // otherwise the full loading bar shows until the server result
                            // arrives.
                            if (blockParamses != null && !blockParamses.isEmpty()) {
                                listAdapter.release();
                                listAdapter.setData(blockParamses);
                                listAdapter.notifyDataSetChanged();
                                pullRefreshList.setRefreshing();
                            } else {
                                loadingBar.setVisibility(View.VISIBLE);
                            }
                            return blockParamses;
                        }
                    });
            firstLoad = false;
        }
        if (dataSubscription != null)
            dataSubscription.unsubscribe();
        dataSubscription = observable.observeOn(Schedulers.io())//开始加载数据
                .map(new Func1<List<FanxingBlockParams>, Pair<List<FanxingBlockParams>, List<FanxingBlockParams>>>() {
                    @Override
                    public Pair<List<FanxingBlockParams>, List<FanxingBlockParams>> call(List<FanxingBlockParams> blockParamses) {
                        // Traces run on io before the load. Pages above 1 are recorded as
                        // pull-down or load-more according to fromRefresh, and page 1 after a
                        // timed refresh as an auto-refresh.
                        if (currentPage > 1) {
                            if (fromRefresh)
                                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_REC_REFRESH_LOAD).setSource("/推荐").setFs(CommonSettingPrefs.getInstance().getKanHomeDefTab()).setFt("下拉刷新"));
                            else
                                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_REC_LOAD_MORE));
                        }
                        if (isPullRefresh && currentPage == 1) {
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_REC_AUTO_REFRESH).setFs(CommonSettingPrefs.getInstance().getKanHomeDefTab()).setSource("/推荐"));
                        }

                        if (DebugLog.enabled)
                            DebugLog.log("rroe", "code" + "----"
                                    + channelCode);

                        // The loader also records fromServer, fromCache, parseFailed and
                        // errorMessage; the main-thread stage below reads them.
                        List<FanxingBlockParams> server = loader.loadList(currentPage, fxPage, 10, channelCode);
                        recBannerHelper.waitForLoad();
                        return new Pair<List<FanxingBlockParams>, List<FanxingBlockParams>>(blockParamses, server);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//更新列表数据
                .subscribe(new Action1<Pair<List<FanxingBlockParams>, List<FanxingBlockParams>>>() {
                    @Override
                    public void call(Pair<List<FanxingBlockParams>, List<FanxingBlockParams>> result) {
                        if (result == null) {
                            pullRefreshList.onRefreshComplete();
                            isLoading = false;
                            loadingBar.setVisibility(View.GONE);
                            reportLoadResult(true, loader.fromCache, loader.errorMessage);
                            if (!LoginManager.isLoggedIn())
                                DisplayUtils.showOfflineDialog(getContext());
                            return;
                        }

                        List<FanxingBlockParams> cache = result.first;
                        List<FanxingBlockParams> server = result.second;

                        // The indicator, the loading footer and the loading bar are cleared before
                        // any data is applied, whatever the outcome.
                        isLoading = false;
                        pullRefreshList.onRefreshComplete();
                        removeLoadingFooter();
                        loadingBar.setVisibility(View.GONE);
                        // For a result that did not come from the server, a load-more failure
                        // shows a network toast. A page-1 failure shows the offline dialog when
                        // logged out, or a no-network toast otherwise.
                        if (!loader.fromServer) {
                            if (currentPage > 1)
                                showToast("加载失败，请检查网络连接");
                            if (currentPage == 1) {
                                if (!LoginManager.isLoggedIn())
                                    DisplayUtils.showOfflineDialog(getContext());
                                else
                                    ToastUtils.show(getContext(), R.string.no_network);
                            }
                        }
                        Integer newRows = null;
                        // Non-empty data marks the fragment as loaded, removes the page from the
                        // pool, prefetches room song names and restarts the timeout.
                        if (server != null && server.size() > 0) {
                            hasLoadedData = true;
                            pageCandidates.remove((Integer)currentPage);
                            prefetchRooms(server);
                            lastRefreshTime = SystemClock.elapsedRealtime();
                            // A refresh releases adapter resources, then replaces the list for
                            // page 1 or prepends the data for other pages. The tip shows the
                            // server count (for example 10) unless the cache comparison below
                            // replaces it. Exposure is collected 300 ms later.
                            if (fromRefresh) {
                                listAdapter.release();
                                if (loader.fromServer)
                                    newRows = Integer.valueOf(server.size());

                                if (currentPage == 1) {
                                    listAdapter.setData(server);
                                    if (!firstPageReported) {
                                        reportLoadResult(true, loader.fromCache, loader.errorMessage);
                                        firstPageReported = true;
                                    }
                                } else {
                                    listAdapter.prependItems(server);
                                }

                                listAdapter.notifyDataSetChanged();

                                if (handler != null) {
                                    handler.sendEmptyMessageDelayed(CampaignMessageHandler.MSG_COLLECT_DATA, 300);
                                    Logger2.debug("jdoe", "call: MSG_COLLECT_DATA");
                                }

                            } else {
                                // Load-more appends to the adapter's own list in place.
                                ArrayList<FanxingBlockParams> oldValues = listAdapter.getDataList();
                                listAdapter.getDataList().addAll(oldValues.size(), server);
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty first page sets the refresh bar as the list's empty view.
                            // It reports the failure once, adding 01 to the tracker code for an
                            // empty server list or 02 for a parse failure.
                            if (currentPage == 1) {
                                hasLoadedData = false;
                                pullRefreshList.setEmptyView(refreshBar);
                                String code = loader.errorMessage;
                                if (loader.fromServer) {
                                    if (server != null && server.size() == 0) {
                                        code = apmTracker.getApmData().getCode() + "01";
                                    } else if (loader.parseFailed) {
                                        code = apmTracker.getApmData().getCode() + "02";//data parse error
                                    }
                                }
                                if (!firstPageReported) {
                                    reportLoadResult(loader.fromCache, loader.fromCache, code);
                                    firstPageReported = true;
                                }
                            } else {
                                // An empty later page steps currentPage back. When the server did
                                // answer, the list is marked finished and the tip says there is no
                                // more.
                                if (currentPage > 1) {
                                    currentPage--;
                                    if (loader.fromServer) {
                                        noMoreData = true;
                                        newRows = Integer.valueOf(-1);
                                    }

                                }

                            }
                        }

                        // 与缓存比较，统计新增条目数
                        if (cache != null && server != null) {
                            // Counts server blocks whose ids are absent from the cache. With cache
                            // ids {1,2,3} and server ids {2,3,4,5} the tip shows 2, while zero new
                            // ids suppresses the tip. Only the first request carries a cache, and
                            // this result replaces any count set above.
                            Set<Integer> cacheSet = new HashSet<>();
                            for (FanxingBlockParams p : cache) {
                                cacheSet.add(p.getBlockId());
                            }
                            int count = 0;
                            for (FanxingBlockParams p : server) {
                                if (!cacheSet.contains(p.getBlockId())) {
                                    count += 1;
                                }
                            }
                            cacheSet.clear();
                            newRows = count > 0 ? Integer.valueOf(count) : null;
                        }
                        if (newRows != null) {
                            showRefreshTip(newRows.intValue());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Shows the tip at its full 25 dp height with the text pop animation, then schedules the
     * collapse. MSG_TICK is sent to the campaign handler, which starts tipHeightAnimator after
     * 2000 ms. A negative count gives the no-more text, and 100 or more shows 99+.
     */
    private void showRefreshTip(int newRows) {
        tipHeightAnimator.cancel();
        tipTextSizeAnimator.cancel();
        tipTextSizeAnimator.start();
        if (newRows < 0) {
            refreshTipView.setText("已无更多内容");
        } else if (newRows < 100) {
            refreshTipView.setText("推荐有" + newRows + "条更新");
        } else {
            refreshTipView.setText("推荐有" + "99+" + "条更新");
        }
        refreshTipView.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 25.0f);
        refreshTipView.setVisibility(View.VISIBLE);
        refreshTipView.requestLayout();
        handler.removeMessages(RefreshTickHandler.MSG_TICK);
        handler.sendEmptyMessageDelayed(RefreshTickHandler.MSG_TICK, 2000);
    }

    @Override
    public void onDestroyView() {
        // Max-shown is reported before the adapter is released, because reportMaxShown reads its
        // data list. Both Rx subscriptions are cancelled, and all handler messages and callbacks
        // are cleared, before the listeners are unregistered.
        super.onDestroyView();
        if (campaignLayoutRegister != null) {
            campaignLayoutRegister.unregister();
            campaignLayoutRegister = null;
        }

        reportMaxShown();

        if (dataSubscription != null)
            dataSubscription.unsubscribe();
        if (subscribeCampaign != null)
            subscribeCampaign.unsubscribe();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (refreshHandler != null)
            refreshHandler.removeCallbacksAndMessages(null);
        if (tipTextSizeAnimator != null)
            tipTextSizeAnimator.cancel();
        if (tipHeightAnimator != null)
            tipHeightAnimator.cancel();
        if (listAdapter != null)
            listAdapter.release();
        recBannerHelper.onDestroy();
        unregisterEventBus();
        unregisterLoginReceiver();
    }

    @Override
    public void onRetry() {
        // Called by the adapter's retry; when offline it does nothing.
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) return;
        refreshFromTop();
    }

    /**
     * Requests song names for the live rooms in items, but only while visible, with the remote
     * switch set to 1, network connected and user logged in. The loader was built with the
     * campaign handler, whose case 18 routes to handleSongNames.
     */
    private void prefetchRooms(List<FanxingBlockParams> items) {
        if (!isFragmentVisible()) {
            return;
        }
        boolean netCallBarSwitchEnabled = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_CALL_FX_ANCHOR_SINGING_API) == 1;
        if (netCallBarSwitchEnabled) {
            if (!DisplayUtils.isNetworkConnected(KGApplication.getContext())) {
                return;
            }
            if (!LoginManager.isLoggedIn()) {
                return;
            }

            List<Integer> roomIdList = collectRoomIds(items);
            if (roomIdList != null && roomIdList.size() > 0) {
                playingBarHelper.loadSongNamesWithOption(getActivity(), roomIdList, true);
            }
        }
    }

    /**
     * Collects room ids parsed from the roomid extra of type-2 blocks; ids that parse to 0 are
     * skipped. For example, roomid values "100" and "0" give [100].
     */
    private List<Integer> collectRoomIds(List<FanxingBlockParams> items) {
        List<Integer> roomIdList = new ArrayList<>();
        List<FanxingBlockParams> lives = new ArrayList<>();
        lives.addAll(items);
        int roomId = 0;
        if (lives.size() > 0) {
            for (FanxingBlockParams block : lives) {
                if (block.getBlockType() == 2) {
                    roomId = StringUtils.parseInt((String) block.getExtras().get("roomid"), 0);
                    if (roomId != 0) roomIdList.add(Integer.valueOf(roomId));
                }
            }
        }
        return roomIdList;
    }

    /**
     * Writes songname and issing extras onto each type-2 block whose room id matches a returned
     * song, then redraws once. When several songs share a room id, the last match wins.
     */
    private void handleSongNames(Message msg) {
        SGetSongName result = (SGetSongName) msg.obj;
        if (result == null || result.getSongs() == null) {
            return;
        }
        final ArrayList<FanxingBlockParams> lives = listAdapter.getDataList();
        List<ISong> data = result.getSongs();
        if (lives != null && lives.size() > 0) {
            for (int i = 0, size = lives.size(); i < size; i++) {
                final FanxingBlockParams block = lives.get(i);
                if (block.getBlockType() == 2) {
                    int roomId = StringUtils.parseInt((String) block.getExtras().get("roomid"), 0);
                    if (roomId != 0) {
                        for (ISong song : data) {
                            if (song.getRoomId() != roomId) continue;
                            block.getExtras().put("songname", song.getSongName());
                            block.getExtras().put("issing", String.valueOf(song.isSing));
                        }

                    }
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only when hasPlayingBar is true. With an adapter set, the existing footer is removed
     * and added back as non-selectable; if removal throws a NullPointerException, a new footer is
     * inflated instead. Without an adapter, a footer is added only if none is present.
     */
    public void addPlayingBarFooter(ListView listView) {
        if (hasPlayingBar() && listView != null) {
            if (listView.getAdapter() != null) {
                View footer = null;
                if (listView.getFooterViewsCount() > 0) {
                    footer = listView.findViewById(R.id.playing_bar_list_footer);
                    if (footer != null) {
                        try {
                            listView.removeFooterView(footer);
                        } catch (NullPointerException e) {
                            footer = null; //reset to default
                            e.printStackTrace();
                        }
                    }
                }

                listView.addFooterView(
                        footer == null ? getLayoutInflater().inflate(R.layout.playing_bar_list_footer, null) : footer,
                        null, false);
            } else if (listView.findViewById(R.id.playing_bar_list_footer) == null) {
                listView.addFooterView(getLayoutInflater().inflate(R.layout.playing_bar_list_footer, null), null, false);
            }
        }
    }

    private void registerEventBus() {
        // The isRegistered check prevents a second registration when the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread for each AdapterRefreshEvent, redrawing the list and the banner
     * comments.
     */
    public void onEventMainThread(AdapterRefreshEvent event) {
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
        recBannerHelper.refreshComments();
    }

    /**
     * Reports one load to the APM tracker, only if a start time is pending, then zeroes it.
     * isFirstCode selects load type 1, otherwise 3. An empty codeMsg leaves the error code unset.
     * The reporter's enabled state decides which report call is used.
     */
    private void reportLoadResult(boolean success, boolean isFirstCode, String codeMsg) {
        if (loadStartTime > 0) {
            if (manualRefresh) {
                apmTracker.setRefresh(true);
                manualRefresh = false;
            }
            apmTracker.setState("111");
            if (!StringUtils.isEmpty(codeMsg)) {
                apmTracker.setErrorCode(codeMsg);
            }
            apmTracker.setSuccess(success);
            String loadType = isFirstCode ? "1" : "3";
            apmTracker.setLoadType(loadType);
            if (!ApmReporter.getInstance().isEnabled())
                ApmReporter.getInstance().report(apmTracker, loadStartTime);
            else
                ApmReporter.getInstance().report(apmTracker, loadStartTime, System.currentTimeMillis());
            loadStartTime = 0;
        }
    }

    private void registerLoginReceiver() {
        // Listens for the login and logout local broadcasts; onDestroyView unregisters it.
        loginReceiver = new LoginStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(loginReceiver, intentFilter);
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            BroadcastUtils.unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    public void onShow() {
        // Starts the stay timer and counts the items already on screen as exposed.
        resumeTime = SystemClock.elapsedRealtime();
        if (listAdapter != null && listView != null) {
            List<ExposureStats.ExposureItem> items = listAdapter.getVisibleItems(listView);
            if (items != null) {
                exposureList.addAll(items);
            }
        }
    }

    public void onHide() {
        // Reports the milliseconds since onShow, then the number of distinct exposed anchors.
        String time = String.valueOf(SystemClock.elapsedRealtime() - resumeTime);
        FanxingStatistics.reportEvent(KGCommonApplication.getContext(), "fx_recommend_tab_list_stop_time", null, null,
                time);
        reportStopAnchors();
    }

    /**
     * Reports the number of distinct ids in exposureList, then clears the list. For example, items
     * with ids 5, 5 and 7 report 2; an empty list reports nothing.
     */
    private void reportStopAnchors() {
        if (exposureList == null) {
            return;
        }
        if (exposureList.size() > 0) {
            Set set = new HashSet<>();
            for (int i = 0; i < exposureList.size(); i++) {
                set.add(exposureList.get(i).kugouId);
            }
            String strSize = String.valueOf(set.size());
            FanxingStatistics.reportEvent(KGCommonApplication.getContext(), "fx_recommend_tab_anchor_show_count", null, null,
                    strSize);
            exposureList.clear();
        }
    }

    /**
     * Label for the click trace, chosen by campaign type; unknown types give an empty label.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case 1:
                return "内嵌页";
            case 2:
                return "MV";
            case 3:
                return "短片";
            case 4:
                return "V单";
            default:
                return "";
        }
    }

    @Override
    public void onFragmentShow() {

    }


    /**
     * Dispatches messages to the fragment passed at construction, and only for the four cases
     * below.
     */
    public static class CampaignMessageHandler extends WeakFragmentHandler<KanAllFragment> {
        public static final int MSG_CAMPAIGN_ROTATED = 4;
        public static final int MSG_COLLECT_DATA = 19913;

        public CampaignMessageHandler(KanAllFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onFragmentMessage(KanAllFragment fragmentProxy, Message msg) {
            switch (msg.what) {
                // Song-name results, carrying an SGetSongName in msg.obj.
                case 18: //获取播放条数据
                    fragmentProxy.handleSongNames(msg);
                    break;

                // Same value, 1, as RefreshTickHandler.MSG_TICK; on this handler it only collapses
                // the refresh tip.
                case RefreshTickHandler.MSG_TICK: {
                    fragmentProxy.tipHeightAnimator.start();
                    break;
                }
                case MSG_CAMPAIGN_ROTATED:
                    if (fragmentProxy.campaignInfo == null)
                        return;
                    // Advances the queue and shows the next item; showCampaignItem schedules this
                    // message again when there is more than one item.
                    fragmentProxy.showCampaignItem(fragmentProxy.campaignInfo.nextItem());
                    break;
                // Collects the items visible 300 ms after a show or a refresh, into both the
                // exposure stats and exposureList.
                case MSG_COLLECT_DATA: {
                    if(fragmentProxy.listAdapter != null) {
                        List<ExposureStats.ExposureItem> visibleItems = fragmentProxy.listAdapter.getVisibleItems(fragmentProxy.listView);
                        Logger2.debug("jdoe", "handleToMessage: " + String.valueOf(visibleItems == null));
                        ExposureStats.addItems(visibleItems);
                        fragmentProxy.exposureList.addAll(visibleItems);
                    }
                    break;
                }

            }
        }
    }

    /**
     * Periodic tick: each MSG_TICK prefetches song names for all current list items and schedules
     * the next tick 15 s later, until stopTicker removes it.
     */
    private static class RefreshTickHandler extends LooperWeakHandler<KanAllFragment> {
        public static final int MSG_TICK = 1;

        public RefreshTickHandler(KanAllFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onFragmentMessage(KanAllFragment fragmentProxy, Message msg) {
            if (msg.what == MSG_TICK) {

                if (DebugLog.enabled)
                    DebugLog.log("kpoe", "开始更新");
                fragmentProxy.prefetchRooms(fragmentProxy.listAdapter.getDataList());
                fragmentProxy.refreshHandler.removeMessages(MSG_TICK);
                fragmentProxy.refreshHandler.sendEmptyMessageDelayed(MSG_TICK, 15000);
            }
        }
    }

    private class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                de.greenrobot.event.EventBus.getDefault().post(new KGLoginSuccessEvent());
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                new UserManager2().logout(context);
                de.greenrobot.event.EventBus.getDefault().post(new LogoutSuccessEvent());
                RechargeManager.setCallback(null);

                VariableStore.getInstance().putBoolean(20001, false);
            }

        }
    }
}
