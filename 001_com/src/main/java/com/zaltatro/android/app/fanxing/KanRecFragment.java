/*
 * Shows a pull-to-refresh list of recommendation categories, with a rotating campaign strip and a
 * banner as list headers and a loading footer plus a playing-bar footer below. requestData fetches
 * pages of categories on an RxJava io thread and applies them on the main thread. On the first
 * call it first shows a cached first page, after waiting for the pull header to be laid out.
 * loadRoomPage swaps in four more rooms for one category, and loadRoomInfo asks for song names;
 * MessageHandler takes the reply as message 18 and hands it to applySongNames. loadCampaign feeds
 * handleCampaign and bindCampaign, which swap the ViewSwitcher and run a one-pixel marquee. The
 * isLoading, pageIndex, hasMorePages, autoLoadBlocked and exposure fields are shared by the load,
 * scroll and lifecycle callbacks.
 */
package com.zaltatro.android.app.fanxing;

import com.zaltatro.framework.events.EventBusKeys;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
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

import com.zaltatro.android.advertise.MarqueeHorizontalScrollView;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.fanxing.entity.FanxingCategory;
import com.zaltatro.android.app.fanxing.entity.FanxingRotationQueue;
import com.zaltatro.android.app.fanxing.entity.FanxingTagInfo;
import com.zaltatro.android.app.fanxing.navigation.FanxingJumpHelper;
import com.zaltatro.android.app.fanxing.base.error.FanxingEmptyException;
import com.zaltatro.android.app.fanxing.recbanner.KanRecBannerController;
import com.zaltatro.android.app.fanxing.recbanner.KanRecBannerView;
import com.zaltatro.android.app.fanxing.protocol.BannerLoader;
import com.zaltatro.android.app.fanxing.protocol.FanxingListLoader;
import com.zaltatro.android.app.fanxing.protocol.FanxingRecommendLoader;
import com.zaltatro.android.app.fanxing.spv.cache.AdapterRefreshEvent;
import com.zaltatro.android.app.fanxing.spv.cache.FanxingStatsReporter;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.android.netmusic.WeakHandlers.LooperWeakHandler;
import com.zaltatro.android.netmusic.WeakHandlers.WeakFragmentHandler;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.PageLifecycle;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.widget.SkinButtonCornerView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.fanxing.apm.ApmTracker;
import com.zaltatro.fanxing.livehall.logic.request.SongNameLoader;
import com.zaltatro.fanxing.pro.imp.ISong;
import com.zaltatro.fanxing.pro.imp.SGetSongName;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.statistics.exposure.ExposureStats;
import com.zaltatro.fanxing.util.Logger2;
import com.zaltatro.fanxing.util.PageUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 看-推荐页面
 */
public class KanRecFragment extends DelegateFragment implements View.OnClickListener, PageLifecycle {

    private static final String TAG = "KanRecFragment";

    /**
     * Pull-to-refresh wrapper; listView below is its inner ListView, which holds the headers,
     * footers and adapter.
     */
    private PullToRefreshListView resultListView;
    private View loadingBar;
    private View refreshBar;
    private KanRecAdapter adapter;
    /**
     * Runs the update-done hide, campaign rotation, exposure collection and song-name replies. It
     * also hosts scrollRunnable, so removeCallbacksAndMessages in onDestroyView stops the marquee
     * too.
     */
    private MessageHandler handler;
    /**
     * Loops on message 1 only: each delivery reloads room info and re-posts itself 15 s later
     * until stopAutoRefresh removes it.
     */
    private LooperWeakHandler autoRefreshHandler;
    private TextView titleText;

    private ValueAnimator textAnimator;
    private ValueAnimator showAnimator;

    /**
     * Holds the subscription from the latest requestData call; each call overwrites it, and
     * onDestroyView unsubscribes it.
     */
    private Subscription loadSubscription;
    /**
     * Built with handler; MessageHandler treats message 18 as an SGetSongName result for
     * applySongNames.
     */
    private SongNameLoader roomInfoLoader;
    private ListView listView;
    /**
     * Set true when requestData starts and cleared when its result arrives, on both the success
     * and the empty-exception path. The pull listener, loadMore and refreshData all check it so
     * requests do not overlap.
     */
    private boolean isLoading = false;
    /**
     * Becomes true after the first non-null fetch result, even an empty one. It switches
     * refreshOnEntry from a full load to the five-minute expiry check, and it switches
     * pull-to-refresh to reloading the categories already shown.
     */
    private boolean hasLoadedOnce = false;
    /**
     * Only the first requestData call adds the cached-first-page stage; it is cleared as soon as
     * that chain is built.
     */
    private boolean firstLoad = true;
    /**
     * Limits the success-path exposure report in requestData to one.
     */
    private boolean initialDataLoaded = false;
    private boolean isPullRefresh = false;
    private String channelId;
    // 没有更多数据了 底部的文案显示
    private boolean noMoreDataShown = false;
    // 网络加载异常 底部的文案显示
    private boolean networkErrorShown = false;
    // 是否还有更多的item
    private boolean hasMorePages = true;
    /**
     * One-based page number sent to fetchRecommend. A collect-mode request resets it to 1, and
     * each non-empty page advances it by one.
     */
    private int pageIndex = 1;
    /**
     * SystemClock.elapsedRealtime in ms of the last refresh with data; 0 means none yet, which
     * keeps isRefreshExpired false.
     */
    private long lastRefreshTime;

    private KanRecBannerView bannerView;

    /**
     * True until the pull header has a measured size. waitForLayout blocks the io thread on this
     * object, and checkHeaderReady clears the flag and wakes it from a main-thread layout pass.
     */
    private AtomicBoolean pendingLayout = new AtomicBoolean(true);
    // 标记 轮播横幅的View 已经设置好了宽度
    private boolean layoutReady = false;

    /**
     * Marquee step: while not paused it re-posts itself every 10 ms and scrolls the current title
     * 1 px further, so a title 300 px wider than its box takes about 3 s to scroll through. The
     * first step also rewinds the hidden next view, and the scroll-bottom listener set in
     * bindCampaign sets scrollPaused to end the loop.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler == null) {
                return;
            }
            if (!scrollPaused) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 10);
                scrollX++;
                getCurrentScrollView().scrollTo(scrollX, 0);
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
     * Registered on the current title by bindCampaign. The first layout decides whether the title
     * overflows and starts or skips the marquee; after layoutReady is set, the next layout pass
     * unregisters it.
     */
    ViewTreeObserver.OnGlobalLayoutListener widthLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (layoutReady) {
                try {
                    if (campaignLayoutRegister != null) {
                        campaignLayoutRegister.unregister();
                        campaignLayoutRegister = null;
                    }
                } catch (Exception e) {
                }
                return;
            }
            scrollX = 0;
            // For example, a 500 px title in a 320 px scroll view sets layoutReady and starts
            // scrolling after 2 s, while a 200 px title stays still.
            if (getCurrentTitle().getMeasuredWidth() <= getCurrentScrollView().getMeasuredWidth()) {
                // 宽度不超过容器宽度，不需要滚动
                scrollPaused = true;
                handler.removeCallbacks(scrollRunnable);
            } else {
                layoutReady = true;
                scrollPaused = false;
                handler.postDelayed(scrollRunnable, 2000);
            }
        }
    };
    private ViewTreeObserver layoutTreeObserver;
    /**
     * Dims the campaign strip to 0.3 alpha while pressed, but only once a campaign queue is
     * loaded. It returns false so the click listener still receives the events.
     */
    View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (campaignInfo != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.3f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setAlpha(1f);
                }
            }
            return false;
        }
    };
    private LinearLayout campaignCenterLayout;
    /**
     * High-water mark of (last visible position minus header count) times 2, updated in onScroll.
     */
    private int maxScrollDistance;

    /**
     * Calls checkHeaderReady on every global layout of the root view until checkHeaderReady
     * unregisters it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            checkHeaderReady();
        }
    };
    /**
     * Set by the retry button so that the next exposure report is marked as a refresh;
     * reportExposure clears it.
     */
    private boolean refreshClicked = false;
    /**
     * Wall-clock ms when an exposure measurement started; 0 means none is pending, and
     * reportExposure resets it to 0 after reporting.
     */
    private long exposureStartTime;
    private ApmTracker exposureReporter = new ApmTracker(ApmDataEnum.APM_KAN_ENTER_ALL_TAB);
    /**
     * Public flag that onFragmentResume consumes once to redraw the list.
     */
    public boolean needRefreshOnResume = false;
    /**
     * Set after a failed or offline load so that onScroll stops calling loadMore while the end
     * stays in view. onScroll clears it when the user scrolls back far enough.
     */
    private boolean autoLoadBlocked = false;
    private KanRecBannerController bannerController = new KanRecBannerController();
    /**
     * True while the loading footer is not attached. showLoadingFooter acts only while it is true
     * and then sets it false; hideLoadingFooter sets it back.
     */
    private boolean footerAdded = true;
    private View loadingFooter = null;
    private boolean campaignShown = true;
    private ViewSwitcher campaignSwitcher;
    private View campaignLayout;
    private SkinButtonCornerView campaignAppointBtn;
    private ViewTreeObserverRegister globalLayoutRegister;
    /**
     * Holds the width listener on the current campaign title. It is replaced on each rotation and
     * released when the width is known or the view is destroyed.
     */
    private ViewTreeObserverRegister campaignLayoutRegister;
    private Subscription campaignSubscription;
    /**
     * Latest campaign queue from loadCampaign; it is set to null when the fetch is skipped for
     * being offline or logged out.
     */
    private FanxingRotationQueue campaignInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_kan_home_rec_fragment, container, false);
    }

    /**
     * initViews must run before initAnimators, which reads the title's text size. refreshOnEntry
     * then starts the first load, and the fragment registers for events here; onDestroyView
     * unregisters it through EventBus.getDefault().
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initAnimators();
        bannerController.onPause();
        bannerController.setActive(true);
        refreshOnEntry();
        startAutoRefresh();
        EventBusKeys.register(this.getClass().getClassLoader(), this.getClass().getName(), this);
        onFragmentShow();
        FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_classification_recommend_zone_exposure");
    }

    /**
     * Builds both list headers, the handlers, the adapter and the footers, and wires the pull,
     * scroll and retry listeners. The campaign header is added before the banner, so it sits above
     * it.
     */
    private void initViews(View view) {
        resultListView = (PullToRefreshListView) view.findViewById(R.id.result_listview);
        resultListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载");
        // 阻尼摩擦比例
        resultListView.setFriction(1.8f);
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        titleText = (TextView) findViewById(R.id.tv_rec);
        listView = resultListView.getRefreshableView();

        View campaignHeaderView = getLayoutInflater().inflate(R.layout.kg_kan_home_all_header, null);
        campaignLayout = campaignHeaderView.findViewById(R.id.kan_all_campaign_main_layout);
        campaignLayout.setOnTouchListener(touchAlphaListener);
        // The strip stays hidden until handleCampaign gets a non-empty queue.
        hideCampaign();
        campaignSwitcher = (ViewSwitcher) campaignHeaderView.findViewById(R.id.kan_all_campaign_switcher);
        campaignAppointBtn = (SkinButtonCornerView) campaignHeaderView.findViewById(R.id.kan_all_campaign_appoint_btn);
        campaignAppointBtn.setOnClickListener(this);

        campaignSwitcher.setAnimateFirstView(false);
        campaignCenterLayout = (LinearLayout) campaignHeaderView.findViewById(R.id.center_layout);

        listView.addHeaderView(campaignHeaderView);

        // The handlers are created before the song-name loader, which is given handler.
        handler = new MessageHandler(this);
        autoRefreshHandler = new AutoRefreshHandler(this);
        roomInfoLoader = new SongNameLoader(handler);
        bannerView = new KanRecBannerView(getContext());
        listView.addHeaderView(bannerView);
        // Binds the banner controller after its view is a header, so its content shows inside the
        // list.
        bannerController.bind(this, bannerView);

        adapter = new KanRecAdapter(this);
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.transparent);
        listView.setVerticalScrollBarEnabled(true);
        listView.setSelectionAfterHeaderView();
        // Called after setAdapter, so addPlayingBarFooter takes its adapter-present branch.
        addPlayingBarFooter(listView);
        // A pull-down is ignored while a load runs, and it ends at once when offline. With
        // categories already on screen, it reloads their rooms through filterAndShowCache;
        // otherwise it fetches page 1 again. Either way it also refreshes the campaign strip and
        // stamps lastRefreshTime.
        resultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isLoading)
                    return;
                if (!NetworkUtils.ensureNetworkAvailable(KanRecFragment.this.getContext())) {
                    resultListView.onRefreshComplete();
                    return;
                }
                bannerController.refresh(false);

                // isPullRefresh is read by reportPullRefresh and then cleared. A refresh started
                // by refreshOnEntry is traced differently from one pulled by the user.
                if (hasLoadedOnce && adapter.getDataList().size() > 0) {
                    filterAndShowCache();
                    // 上报数据
                    reportPullRefresh();
                    isPullRefresh = false;
                } else {
                    requestData(true);
                }
                lastRefreshTime = SystemClock.elapsedRealtime();
                loadCampaign();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        listView.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                int lastVisibleItemPosition = firstVisibleItem + visibleItemCount;
                // Example: firstVisibleItem 3, visibleItemCount 5 and 2 headers give (8 - 2) * 2 =
                // 12.
                int lastScrollDistance = (lastVisibleItemPosition - listView.getHeaderViewsCount()) * 2;
                if (lastScrollDistance > 0 && maxScrollDistance < lastScrollDistance) {
                    maxScrollDistance = lastScrollDistance;
                }

                // fixCount counts headers plus footers; when it equals totalItemCount there are no
                // data rows. Example: total 20 and fixCount 3 call loadMore once
                // lastVisibleItemPosition exceeds 16, unless autoLoadBlocked is set.
                int fixCount = listView.getFooterViewsCount() + listView.getHeaderViewsCount();
                if (!autoLoadBlocked && fixCount != totalItemCount && lastVisibleItemPosition > totalItemCount - 1 - fixCount) {
                    loadMore();
                }

                // In the same example, scrolling back below position 16 lifts the block, so a
                // later return to the end retries.
                if (fixCount != totalItemCount && lastVisibleItemPosition < totalItemCount - 1 - fixCount) {
                    autoLoadBlocked = false;
                }

                // When the list end is in view, any pending no-more-data or network-error toast
                // can show.
                if (lastVisibleItemPosition >= totalItemCount) {
                    checkFooterVisible(listView);
                }
            }

            // State 2 resumes Glide image requests for this fragment and state 1 pauses them;
            // other states leave them as they are.
            @Override
            public void onScrollStateChanged(int scrollState) {
                if (scrollState == 2) {
                    com.bumptech.glide.Glide.with(KanRecFragment.this).resumeRequests();
                } else if (scrollState == 1) {
                    com.bumptech.glide.Glide.with(KanRecFragment.this).pauseRequests();
                }
            }

            // When scrolling stops, the rooms now on screen are added to the exposure stats.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (adapter != null) {
                        ExposureStats.addItems(adapter.collectVisibleRooms(listView));
                    }
                }
            }
        });

        // Retry button: it does nothing when offline. Otherwise it starts a fresh exposure timer
        // flagged as a refresh, swaps the retry bar for the loading bar, and reloads.
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.ensureNetworkAvailable(KanRecFragment.this.getContext())) {
                    return;
                }
                refreshClicked = true;
                exposureStartTime = System.currentTimeMillis();
                // 显示加载中
                loadingBar.setVisibility(View.VISIBLE);
                refreshBar.setVisibility(View.GONE);
                refreshData();
            }
        });
        // Watches root layouts until the pull header has a size, which releases waitForLayout.
        globalLayoutRegister = new ViewTreeObserverRegister();
        globalLayoutRegister.register(view, layoutListener);
    }

    /**
     * Does nothing when the adapter is empty or its first item is null. The trace source joins 推荐/
     * with the first category's name; the pull variant also sets the ft label.
     */
    private void reportPullRefresh() {
        if (adapter != null && adapter.getCount() > 0) {
            FanxingCategory fanxingCategory = adapter.getItem(0);
            if (fanxingCategory != null) {
                if (isPullRefresh) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MZ).setFs(CommonSettingPrefs.getInstance().getKanHomeDefTab()).setSource("推荐/" + fanxingCategory.getName()));
                } else {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MY).setSource("推荐/" + fanxingCategory.getName()).setFs(CommonSettingPrefs.getInstance().getKanHomeDefTab()).setFt("下拉刷新"));
                }
            }
        }
    }

    /**
     * Guards run in order: no more pages, a load already running, then network. When offline it
     * sets autoLoadBlocked, so scrolling does not keep retrying. The request uses non-collect
     * mode, so the page is appended.
     */
    private void loadMore() {
        if (!hasMorePages) {
            return;
        }
        if (isLoading) {
            return;
        }
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            autoLoadBlocked = true;
            return;
        }
        showLoadingFooter();
        requestData(false);
    }

    /**
     * Inflates the loading footer once and reuses it for every later load.
     */
    private void ensureLoadingFooterView() {
        if (loadingFooter == null) {
            loadingFooter = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, null);
        }
    }

    /**
     * Runs only while the loading footer is detached. The playing-bar footer is removed first and
     * re-added after, so the loading footer sits above it.
     */
    private void showLoadingFooter() {
        if (!footerAdded) {
            return;
        }
        ensureLoadingFooterView();
        if (listView != null && loadingFooter != null) {
            View playingBarFooterView = listView.findViewById(R.id.playing_bar_list_footer);
            if (playingBarFooterView != null) {
                listView.removeFooterView(playingBarFooterView);
            }
            listView.addFooterView(loadingFooter);
        }
        addPlayingBarFooter(listView);
        footerAdded = false;
    }

    /**
     * Re-adds the playing-bar footer as the last footer and marks the loading footer detached
     * again.
     */
    private void hideLoadingFooter() {
        if (loadingFooter != null) {
            listView.removeFooterView(loadingFooter);
        }
        addPlayingBarFooter(listView);
        footerAdded = true;
    }

    /**
     * textAnimator pops the title text from 0 up to 1.2 times its size and back over 500 ms; a 40
     * px title goes 0, 48, 40. showAnimator shrinks the title height from 25 dp to 0 over 250 ms,
     * which hides it.
     */
    private void initAnimators() {
        final float defaultTextSize = titleText.getTextSize();
        textAnimator = ValueAnimator.ofFloat(0f, defaultTextSize * 1.2f, defaultTextSize);
        textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
            }
        });
        textAnimator.setTarget(titleText);
        textAnimator.setDuration(500);

        showAnimator = ValueAnimator.ofInt(DisplayUtils.dip2px(getContext(), 25f), 0);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                titleText.getLayoutParams().height = value;
                titleText.requestLayout();
            }
        });
        showAnimator.setTarget(titleText);
        showAnimator.setDuration(250);
    }

    /**
     * Both animators are cancelled first so that a collapse still running cannot fight the new
     * text. The height is reset to 25 dp, and the collapse is scheduled 2 s later, replacing any
     * earlier pending one.
     */
    private void showUpdateDone() {
        showAnimator.cancel();
        textAnimator.cancel();

        textAnimator.start();
        titleText.setText("更新完成");
        titleText.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 25f);
        titleText.setVisibility(View.VISIBLE);
        titleText.requestLayout();

        handler.removeMessages(MessageHandler.MSG_UPDATE_DONE_HIDE);
        handler.sendEmptyMessageDelayed(MessageHandler.MSG_UPDATE_DONE_HIDE, 2000);
    }

    /**
     * Pausing only stops the room-info loop; the data and the campaign rotation are left as they
     * are.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (DebugLog.isDebug)
            DebugLog.d("zwk", "onFragmentPause");
        stopAutoRefresh();

    }

    /**
     * Redraws the list once if needRefreshOnResume was set, then restarts the room-info loop and
     * reports banner exposure.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (needRefreshOnResume) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            needRefreshOnResume = false;
        }
        if (DebugLog.isDebug)
            DebugLog.d("zwk", "onFragmentResume");
        startAutoRefresh();
        bannerController.reportExposure();
    }

    /**
     * Becoming visible starts the room-info loop and an exposure session. Becoming hidden stops
     * both and drops any pending visible-room collection. The handler null check covers calls made
     * before onViewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startAutoRefresh();
            bannerController.reportExposure();
            ExposureStats.start("fx_classification_recommend_zone_user_exposure");
            Logger2.debug(TAG, "setUserVisibleHint: onPageShow");
        } else {
            stopAutoRefresh();
            ExposureStats.onEventLiveStarShow("fx_classification_recommend_zone_user_exposure");
            if (handler != null) {
                handler.removeMessages(MessageHandler.MSG_COLLECT_DATA);
            }
        }
        // After super, getUserVisibleHint returns the new value, so this tab-show event fires only
        // when the page becomes visible.
        if (getUserVisibleHint()) {
            FanxingStatistics.onEvent(getActivity(), "fx_recommendtab_show", null, PageUtil.getPageType(), null);
            Logger2.debug(TAG, "setUserVisibleHint: FX_RECOMMENDTAB_SHOW");
        }
    }

    @Override
    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /**
     * Only main tab index 1 activates the banner and triggers refreshOnEntry. The getView check
     * keeps refreshOnEntry from touching views that do not exist yet.
     */
    @Override
    public void onMainTabChanged(int currentItem) {
        final boolean onAttachedVisible = currentItem == 1;
        bannerController.setActive(onAttachedVisible);
        if (onAttachedVisible) {
            if (getView() != null) {
                refreshOnEntry();
                startAutoRefresh();
                bannerController.reportExposure();
            }
            DebugLog.d(TAG, "onMainTabChanged: ");
            FanxingStatistics.onEvent(getActivity(), "fx_recommendtab_show", null, PageUtil.getPageType(), null);
        } else {
            stopAutoRefresh();
        }
    }

    @Override
    public void onMainTabPause() {
        stopAutoRefresh();
        if (DebugLog.isDebug)
            DebugLog.d("zwk", "is onMainTabPause");
    }

    @Override
    public void onMainTabResume() {
        startAutoRefresh();
        if (DebugLog.isDebug)
            DebugLog.d("zwk", "is onMainTabResume");
        bannerController.reportExposure();
    }

    @Override
    public void onFragmentShow() {
    }

    /**
     * Removing message 1 breaks the 15 s loop in AutoRefreshHandler.
     */
    public void stopAutoRefresh() {
        if (autoRefreshHandler != null)
            autoRefreshHandler.removeMessages(1);
    }

    /**
     * Removes any pending message first so only one loop runs, then triggers an immediate
     * room-info reload.
     */
    public void startAutoRefresh() {
        if (autoRefreshHandler != null) {
            autoRefreshHandler.removeMessages(1);
            autoRefreshHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Once the pull header reports a size above 0, the flag is cleared and the waiters are
     * notified under the same monitor they wait on. The layout listener is then unregistered, so
     * later layouts skip this.
     */
    private void checkHeaderReady() {
        if (pendingLayout.get()) {
            if (resultListView.getHeaderSize() > 0) {
                pendingLayout.set(false);
                synchronized (pendingLayout) {
                    pendingLayout.notifyAll();
                    if (globalLayoutRegister != null) {
                        globalLayoutRegister.unregister();
                        globalLayoutRegister = null;
                    }
                }
            }
        }
    }

    /**
     * Runs on the io thread during the first load. It must not run on the main thread, because the
     * notify comes from a main-thread layout callback. The loop re-checks the flag after each
     * wake, and an interrupted wait just waits again.
     */
    private void waitForLayout() {
        synchronized (pendingLayout) {
            while (pendingLayout.get()) {
                try {
                    pendingLayout.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void refreshOnEntry() {
        if (!hasLoadedOnce) {
            exposureStartTime = System.currentTimeMillis();
            refreshData();
            bannerController.refresh(true);
        } else if (isRefreshExpired()) {
            if (!DisplayUtils.isNetworkConnected(getContext()))
                return;
            if (!LoginManager.isLoggedIn())
                return;
            if (resultListView != null) {
                scrollToTop();
                isPullRefresh = true;
                resultListView.setRefreshing();
            }
        }
        if (isCampaignVisible()) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.NK).setSource("推荐/提示条"));
        }
    }

    /**
     * 5 * 60 * 1000 = 300000 ms. Example: refreshed at 1,000,000 ms and now 1,300,001 ms gives
     * true; a lastRefreshTime of 0 always gives false.
     */
    public boolean isRefreshExpired() {
        boolean isExpired = (lastRefreshTime > 0 && SystemClock.elapsedRealtime() - lastRefreshTime > 5 * 60 * 1000);
        return isExpired;
    }

    /**
     * Skipped entirely while a load runs; otherwise it reloads page 1 and the campaign strip
     * together.
     */
    private void refreshData() {
        if (!isLoading) {
            requestData(true);
            loadCampaign();
        }
    }

    /**
     * Reloads rooms for the categories already shown instead of fetching new categories. On an io
     * thread it keeps the first category and every later one that has at least one type-2 tag; for
     * example [A, B with no type-2 tag, C with one] becomes [A, C]. Each survivor goes to
     * loadRoomPage in collect mode, and only the first is marked isFirst.
     */
    public void filterAndShowCache() {
        final ArrayList<FanxingCategory> dataList = adapter.getDataList();
        if (dataList == null || dataList.size() < 1)
            return;
        // The list is copied on the main thread, so the io-thread filter does not read the
        // adapter's list directly.
        rx.Observable.just(new ArrayList<FanxingCategory>(dataList))
                .observeOn(Schedulers.io())
                .map(new Func1<ArrayList<FanxingCategory>, ArrayList<FanxingCategory>>() {
                    @Override
                    public ArrayList<FanxingCategory> call(ArrayList<FanxingCategory> fanxingCategories) {
                        if (fanxingCategories != null && fanxingCategories.size() >= 1) {
                            ArrayList<FanxingCategory> resultList = new ArrayList<>();
                            int dataSize = fanxingCategories.size();
                            for (int i = 0; i < dataSize; i++) {
                                FanxingCategory fanxingCategory = fanxingCategories.get(i);
                                if (fanxingCategory != null) {
                                    if (i == 0) {
                                        resultList.add(fanxingCategory);
                                        continue;
                                    }
                                    List<FanxingTagInfo> tagInfoList = fanxingCategory.getTags();
                                    if (tagInfoList == null)
                                        continue;
                                    for (FanxingTagInfo tagInfo : tagInfoList) {
                                        if (tagInfo != null && tagInfo.getType() == 2) {
                                            resultList.add(fanxingCategory);
                                            break;
                                        }
                                    }
                                }
                            }
                            return resultList;
                        }
                        // An empty input maps to null, and the subscriber below then does nothing.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<ArrayList<FanxingCategory>>() {
                    @Override
                    public void call(ArrayList<FanxingCategory> fanxingCategories) {
                        if (fanxingCategories != null && fanxingCategories.size() > 0) {
                            int size = fanxingCategories.size();
                            for (int i = 0; i < size; i++) {
                                loadRoomPage(fanxingCategories.get(i), true, i == 0);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the next four rooms for one category, from page flag + 1. The expanded flag blocks a
     * second request for the same category until the first returns. Outside collect mode the list
     * redraws at once to show the expanded state.
     */
    public void loadRoomPage(final FanxingCategory fanxingCategory, final boolean isCollectMode, final boolean isFirst) {
        if (fanxingCategory.expanded)
            return;
        fanxingCategory.expanded = true;
        if (!isCollectMode) {
            adapter.notifyDataSetChanged();
        }
        final FanxingListLoader loader = new FanxingListLoader(fanxingCategory.getCategoryId(), fanxingCategory.getName());
        // Read on the main thread, where the first category's tags are changed.
        final List<FanxingTagInfo> firstTags = fanxingCategory.getCategoryId() == 3
                && adapter.getDataList().get(0).getCategoryId() == 4
                ? new ArrayList<FanxingTagInfo>(adapter.getDataList().get(0).getTags()) : null;
        // Runs the id join and the fetch on an io thread and applies the result on the main
        // thread.
        rx.Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, List<FanxingTagInfo>>() {
                    @Override
                    public List<FanxingTagInfo> call(Object o) {
                        // Joins non-empty, non-"0" ids from the copied tags' extras with commas;
                        // ids 11, 0 and 23 give "11,23". The trailing comma is trimmed afterwards.
                        String kugouids = "";
                        if (firstTags != null) {
                            for (FanxingTagInfo tagInfo : firstTags) {
                                if (tagInfo == null)
                                    continue;
                                String kugouId = (String) tagInfo.getExtras().get("kugouid");
                                if (TextUtils.isEmpty(kugouId) || kugouId.equals("0")) {
                                    continue;
                                }
                                kugouids += kugouId + ",";
                            }
                            if (kugouids.length() > 0) {
                                kugouids = kugouids.substring(0, kugouids.length() - 1);
                            }
                        }
                        // Asks for page flag + 1 with a size of 4; the result is read only after
                        // bannerController.waitForLoad returns.
                        List<FanxingTagInfo> result = loader.fetchList(fanxingCategory.flag + 1, 4, channelId, kugouids, fanxingCategory.getStartTime());
                        bannerController.waitForLoad();
                        return result;
                    }


                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<FanxingTagInfo>>() {
                    @Override
                    public void call(List<FanxingTagInfo> result) {
                        // Cleared first so that the retry call below can pass the expanded guard.
                        fanxingCategory.expanded = false;
                        int size = result.size();
                        // A successful empty page past page 2 means the rooms ran out. Example:
                        // flag 3 returns nothing, so flag becomes 0 and page 1 is fetched again.
                        // The retry cannot repeat, because flag is then 0.
                        if (loader.succeeded && size == 0 && fanxingCategory.flag > 1) {
                            fanxingCategory.flag = 0;
                            loadRoomPage(fanxingCategory, isCollectMode, isFirst);
                            return;
                        }
                        // The first category's reply ends the pull indicator. In collect mode it
                        // also shows the update-done banner and schedules an exposure collection
                        // 300 ms later.
                        if (isFirst) {
                            resultListView.onRefreshComplete();
                        }
                        if (isCollectMode && isFirst) {
                            showUpdateDone();
                            handler.sendEmptyMessageDelayed(MessageHandler.MSG_COLLECT_DATA, 300);
                        }
                        // A full page replaces all tags and advances flag. After page 2 loads,
                        // flag is 2 and the next request asks for page 3. Categories 3, 4 and 5
                        // then refresh song names, and 4, 2 and 1 report stats.
                        if (size == 4) {
                            fanxingCategory.flag++;
                            fanxingCategory.getTags().clear();
                            fanxingCategory.getTags().addAll(result);
                            if (fanxingCategory.getCategoryId() == 4 || fanxingCategory.getCategoryId() == 3 || fanxingCategory.getCategoryId() == 5) {
                                loadRoomInfo(adapter.getDataList());
                            }

                            if (fanxingCategory.getCategoryId() == 4 || fanxingCategory.getCategoryId() == 2 || fanxingCategory.getCategoryId() == 1) {
                                FanxingStatsReporter.report(adapter.getDataList());
                            }
                        } else if (size > 0) {
                            // A short page slides in: each new item drops the oldest tag and is
                            // appended, so [a, b, c, d] with results [x, y] becomes [c, d, x, y].
                            // flag returns to 0, so the next request starts at page 1.
                            for (FanxingTagInfo item : result) {
                                fanxingCategory.getTags().remove(0);
                                fanxingCategory.getTags().add(item);
                            }
                            fanxingCategory.flag = 0;
                            if (fanxingCategory.getCategoryId() == 4 || fanxingCategory.getCategoryId() == 3 || fanxingCategory.getCategoryId() == 5) {
                                loadRoomInfo(adapter.getDataList());
                            }
                            if (fanxingCategory.getCategoryId() == 4 || fanxingCategory.getCategoryId() == 2 || fanxingCategory.getCategoryId() == 1) {
                                FanxingStatsReporter.report(adapter.getDataList());
                            }
                        } else if (!loader.succeeded) {
                            showToast("加载失败");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Shows at most one pending toast, and only when the playing-bar footer is fully on screen and
     * the list has rows. Each flag is cleared when its toast shows.
     */
    private void checkFooterVisible(ListView listView) {
        if (noMoreDataShown || networkErrorShown) {
            View footerView = listView.findViewById(R.id.playing_bar_list_footer);
            if (footerView == null) {
                return;
            }
            if (adapter == null || adapter.getCount() < 1) {
                return;
            }

            Rect r = new Rect();
            footerView.getLocalVisibleRect(r);
            // Example: a 120 px footer with a visible rect from 0 to 120 counts as fully shown,
            // while one from 0 to 80 does not.
            if (r.bottom - r.top >= footerView.getMeasuredHeight()) {
                if (noMoreDataShown) {
                    noMoreDataShown = false;
                    ToastUtils.show(getContext(), R.string.kg_kan_short_video_no_more_data_already);
                } else if (networkErrorShown) {
                    networkErrorShown = false;
                    ToastUtils.show(getContext(), R.string.no_network);
                }
            }
        }
    }

    /**
     * Collect mode restarts at page 1 and replaces the list; otherwise the page is appended. The
     * first call also shows the cached first page before the network fetch, then waits for header
     * layout and starts the pull indicator. With no cache, the loading bar shows instead.
     */
    private void requestData(final boolean isCollectMode) {
        if (isCollectMode) {
            pageIndex = 1;
        }
        isLoading = true;
        final FanxingRecommendLoader loader = new FanxingRecommendLoader();
        getContext();
        // The chain starts from a null list, so without the cache stage the Pair's first value is
        // null.
        rx.Observable<List<FanxingCategory>> obss = rx.Observable.just((List<FanxingCategory>) null).subscribeOn(Schedulers.io());
        if (firstLoad) {
            obss = obss.observeOn(Schedulers.io()).map(new Func1<List<FanxingCategory>, List<FanxingCategory>>() {
                @Override
                public List<FanxingCategory> call(List<FanxingCategory> fanxingCategories) {
                    List<FanxingCategory> result = loader.loadCachedFirstPage();
                    waitForLayout();
                    return result;
                }
            }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<List<FanxingCategory>, List<FanxingCategory>>() {
                @Override
                public List<FanxingCategory> call(List<FanxingCategory> result) {
                    if (result != null && !result.isEmpty()) {
                        adapter.setData(result);
                        adapter.notifyDataSetChanged();
                        resultListView.setRefreshing();
                    } else {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    return result;
                }
            });
            // Cleared as soon as the chain is built, before it runs, so a second call made
            // meanwhile skips the cache stage.
            firstLoad = false;
        }
        loadSubscription = obss.observeOn(Schedulers.io()).map(new Func1<List<FanxingCategory>, Pair<List<FanxingCategory>, List<FanxingCategory>>>() {
            @Override
            public Pair<List<FanxingCategory>, List<FanxingCategory>> call(List<FanxingCategory> fanxingCategories) {
                List<FanxingCategory> resultList = null;
                try {
                    // The current adapter list goes to the loader. A FanxingEmptyException maps to
                    // a null result, which the subscriber treats as a failure.
                    resultList = loader.fetchRecommend(channelId, pageIndex, adapter == null ? null : adapter.getDataList());
                } catch (FanxingEmptyException e) {
                    return null;
                }
                bannerController.waitForLoad();
                return new Pair<>(fanxingCategories, resultList);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Pair<List<FanxingCategory>, List<FanxingCategory>>>() {
                    @Override
                    public void call(Pair<List<FanxingCategory>, List<FanxingCategory>> result) {
                        // Failure path: it ends the indicators, queues the network-error toast,
                        // blocks scroll-triggered loads, reports a failed exposure, and asks a
                        // logged-out user to sign in.
                        if (result == null) {
                            resultListView.onRefreshComplete();
                            networkErrorShown = true;
                            isLoading = false;
                            loadingBar.setVisibility(View.GONE);
                            autoLoadBlocked = true;
                            hideLoadingFooter();
                            reportExposure(false, loader.cacheLoaded, loader.errorCode);
                            if (!LoginManager.isLoggedIn()) {
                                DisplayUtils.showLoginDialog(getContext());
                            }
                            return;
                        } else if (pageIndex == 1 && loader.cacheRequested) {
                            if (!LoginManager.isLoggedIn()) {
                                DisplayUtils.showLoginDialog(getContext());
                            } else {
                                ToastUtils.show(getContext(), R.string.no_network);
                            }
                            networkErrorShown = false;
                        }

                        final List<FanxingCategory> dataList = result.second;
                        isLoading = false;
                        resultListView.onRefreshComplete();
                        // Set even when the page is empty, so later entries use the expiry path.
                        hasLoadedOnce = true;
                        loadingBar.setVisibility(View.GONE);
                        if (dataList != null && dataList.size() > 0) {
                            loadRoomInfo(dataList);
                            FanxingStatsReporter.report(dataList);
                            // The refresh time only moves when data arrived, so an empty reply
                            // does not postpone the five-minute expiry.
                            lastRefreshTime = SystemClock.elapsedRealtime();
                            if (isCollectMode) {
                                adapter.setData(dataList);
                                if (handler != null) {
                                    // Visible rooms are collected 300 ms later, after the new data
                                    // has been drawn.
                                    handler.sendEmptyMessageDelayed(MessageHandler.MSG_COLLECT_DATA, 300);
                                    DebugLog.d(TAG, "call: MSG_COLLECT_DATA");
                                }
                            } else {
                                adapter.addData(dataList);
                            }
                            if (!initialDataLoaded) {
                                reportExposure(true, loader.cacheLoaded, loader.errorCode);
                                initialDataLoaded = true;
                            }
                            adapter.notifyDataSetChanged();
                            // Example: a collect load asks for page 1 and leaves pageIndex at 2,
                            // so the next loadMore asks for page 2.
                            ++pageIndex;
                        } else {
                            // Without loader.cacheRequested, an empty page queues the no-more-data
                            // toast and clears hasMorePages, after which loadMore returns at its
                            // first check.
                            if (!loader.cacheRequested) {
                                noMoreDataShown = true;
                                hasMorePages = false;
                            }
                            // The retry bar becomes the list's empty view, so it shows when the
                            // adapter has no rows.
                            resultListView.setEmptyView(refreshBar);
                            String errorCode = loader.errorCode;
                            if (loader.networkSuccess) {
                                // After a network success, the error code becomes the tracker's
                                // own code with 01 appended for an empty list, or with 02 appended
                                // for a parse failure.
                                if (dataList != null && dataList.size() == 0) {
                                    errorCode = exposureReporter.getApmData().getCode() + "01";
                                } else if (loader.parseFailed) {
                                    errorCode = exposureReporter.getApmData().getCode() + "02";
                                }
                            }
                            if (!initialDataLoaded) {
                                // Here success is reported only when the loader used its cache,
                                // and the load type follows the same flag.
                                reportExposure(loader.cacheLoaded, loader.cacheLoaded, errorCode);
                                initialDataLoaded = true;
                            }
                        }
                        // Any queued network-error toast is dropped once a reply has been handled,
                        // and the loading footer is removed.
                        networkErrorShown = false;
                        hideLoadingFooter();
                    }
                });

    }

    /**
     * The fetch runs only when the device is online and the user is logged in, and it drops
     * invalid items before delivery. Otherwise null is delivered, which clears campaignInfo and
     * hides the strip.
     */
    private void loadCampaign() {
        final BannerLoader loader = new BannerLoader();
        campaignSubscription = rx.Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, FanxingRotationQueue>() {
                    @Override
                    public FanxingRotationQueue call(Object o) {
                        if (DisplayUtils.isNetworkConnected(KGCommonApplication.getContext()) && LoginManager.isLoggedIn()) {
                            FanxingRotationQueue result = loader.fetch();
                            result.removeInvalid();
                            return result;
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<FanxingRotationQueue>() {
                    @Override
                    public void call(FanxingRotationQueue rotationQueue) {
                        campaignInfo = rotationQueue;
                        handleCampaign(rotationQueue);
                    }
                });
    }

    /**
     * The queue must have items by both getItems and hasItems before the strip shows. The first
     * rotation then runs at once, replacing any pending one.
     */
    private void handleCampaign(FanxingRotationQueue rotationQueue) {
        campaignShown = true;
        if (rotationQueue != null
                && !rotationQueue.getItems().isEmpty()
                && rotationQueue.hasItems()) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.NK).setSource("推荐/提示条"));
            showCampaign();
            handler.removeMessages(MessageHandler.MSG_CAMPAIGN_ROTATE);
            handler.sendEmptyMessage(MessageHandler.MSG_CAMPAIGN_ROTATE);
        } else {
            hideCampaign();
        }
    }

    private void showCampaign() {
        campaignLayout.setVisibility(View.VISIBLE);
    }

    private void hideCampaign() {
        campaignLayout.setVisibility(View.GONE);
    }

    private boolean isCampaignVisible() {
        if (campaignLayout != null && campaignLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * The ViewSwitcher children are assumed to be marquee scroll views. The title is the second
     * child of each one's first LinearLayout child.
     */
    private MarqueeHorizontalScrollView getNextScrollView() {
        return (MarqueeHorizontalScrollView) campaignSwitcher.getNextView();
    }

    private MarqueeHorizontalScrollView getCurrentScrollView() {
        return (MarqueeHorizontalScrollView) campaignSwitcher.getCurrentView();
    }

    private TextView getNextTitle() {
        return (TextView) ((LinearLayout) getNextScrollView().getChildAt(0)).getChildAt(1);
    }

    private TextView getCurrentTitle() {
        return (TextView) ((LinearLayout) getCurrentScrollView().getChildAt(0)).getChildAt(1);
    }

    /**
     * Marquee state shared by scrollRunnable, widthLayoutListener and the scroll-bottom listener.
     */
    boolean scrollPaused = false;
    int scrollX = 0;
    boolean scrollToStart = true;

    /**
     * Stops the running marquee and resets its state before anything else. It writes the new title
     * into the hidden view, swaps the views, and then watches the now-current title's width to
     * decide on scrolling. It reschedules itself 5 s later only when the queue holds more than one
     * item.
     */
    private void bindCampaign(FanxingRotationQueue.RotationItem rotationItem) {
        if (rotationItem != null) {
            scrollX = 0;
            scrollPaused = true;
            scrollToStart = true;
            layoutReady = false;
            handler.removeCallbacks(scrollRunnable);
            campaignAppointBtn.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) campaignCenterLayout.getLayoutParams();
            // Keeps the title area left of the arrow so that long titles are clipped before it.
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.arrow_right);
            campaignCenterLayout.setLayoutParams(layoutParams);

            getNextScrollView().fullScroll(View.FOCUS_LEFT);
            getNextTitle().setText(rotationItem.getTitle());

            // After showNext the former next view is current, so getCurrentTitle below returns the
            // title just set.
            campaignSwitcher.showNext();

            getCurrentScrollView().fullScroll(View.FOCUS_LEFT);
            if (campaignLayoutRegister != null) {
                campaignLayoutRegister.unregister();
            }
            campaignLayoutRegister = new ViewTreeObserverRegister();
            // Any earlier width listener is dropped first, so only the current title is measured.
            campaignLayoutRegister.register(getCurrentTitle(), widthLayoutListener);

            // The whole strip becomes clickable, and the button's listener is cleared.
            campaignLayout.setOnClickListener(this);
            campaignAppointBtn.setOnClickListener(null);

            getCurrentScrollView().setScrollBottomListener(
                    new MarqueeHorizontalScrollView.OnScrollBottomListener() {
                        @Override
                        public void onScrollBottom(int positionToScroll) {
                            // Pauses the marquee once scrollX reaches the end position the view
                            // reports.
                            if (scrollX >= positionToScroll) {
                                scrollPaused = true;
                            }
                        }
                    });

            if (campaignInfo.getItems().size() > 1 && campaignInfo.getItemCount() > 1) {
                handler.removeMessages(MessageHandler.MSG_CAMPAIGN_ROTATE);
                handler.sendEmptyMessageDelayed(MessageHandler.MSG_CAMPAIGN_ROTATE, 5000);
            }
        }
    }

    /**
     * Both ids send a click trace labelled with the current item's type, then open that item. A
     * missing queue or current item does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kan_all_campaign_main_layout:
            case R.id.kan_all_campaign_appoint_btn:
                if (campaignInfo == null || campaignInfo.getCurrent() == null) {
                    return;
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.NL).setSource("推荐/提示条").setFs(getTypeLabel(campaignInfo.getCurrent().getType())));
                FanxingJumpHelper.open(this, campaignInfo.getCurrent());
                break;
        }
    }

    /**
     * Cancels everything that could call back into the views after destruction: subscriptions,
     * both handlers including the marquee runnable, the animators, the banner controller and the
     * event subscription.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (campaignLayoutRegister != null) {
            campaignLayoutRegister.unregister();
            campaignLayoutRegister = null;
        }
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        if (campaignSubscription != null) {
            campaignSubscription.unsubscribe();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (autoRefreshHandler != null) {
            autoRefreshHandler.removeCallbacksAndMessages(null);
        }
        if (textAnimator != null)
            textAnimator.cancel();
        if (showAnimator != null)
            showAnimator.cancel();
        bannerController.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs only when the LOAD_ROOM_SONG_NAME config value is 1, the device is online and the user
     * is logged in. It requests song names for the room ids from categories 3, 4 and 5, and skips
     * the request when there are none.
     */
    private void loadRoomInfo(List<FanxingCategory> data) {
        int loadInfoKey = ConfigManager2.getInstance().getInt(AppConfigKeys.LOAD_ROOM_SONG_NAME);
        if (loadInfoKey == 1) {
            if (!DisplayUtils.isNetworkConnected(KGApplication.getContext()))
                return;
            if (!LoginManager.isLoggedIn()) {
                return;
            }
            List<Integer> roomIds = collectRoomIds(data);
            if (roomIds != null && roomIds.size() > 0) {
                roomInfoLoader.loadSongNamesWithOption(getActivity(), roomIds, true);
            }
        }
    }

    /**
     * Copies the category list and each tag list before iterating. It keeps type-2 tags of
     * categories 3, 4 and 5 and parses their roomid with 0 as the default. "1024" gives 1024,
     * while "abc" gives 0 and is skipped. Duplicate ids are kept.
     */
    private List<Integer> collectRoomIds(List<FanxingCategory> data) {
        List<Integer> result = new ArrayList<>();
        List<FanxingCategory> dataCopy = new ArrayList<>();
        dataCopy.addAll(data);
        if (dataCopy.size() > 0) {
            for (FanxingCategory fanxingCategory : dataCopy) {
                if (fanxingCategory == null || fanxingCategory.getCategoryId() != 4 && fanxingCategory.getCategoryId() != 3 && fanxingCategory.getCategoryId() != 5)
                    continue;
                ArrayList<FanxingTagInfo> tags = new ArrayList<>(fanxingCategory.getTags());
                for (FanxingTagInfo tag : tags) {
                    if (tag != null && tag.getType() == 2) {
                        String roomId = (String) tag.getExtras().get("roomid");
                        int id = StringUtils.parseInt(roomId, 0);
                        if (id != 0) {
                            result.add(id);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes songname and issing ("1" when sung) into each type-2 tag whose roomid matches. If
     * several songs share a room id, the last one wins. The list redraws only when it has
     * categories.
     */
    private void applySongNames(Message msg) {
        SGetSongName object = (SGetSongName) msg.obj;
        if (object == null || object.getSongs() == null) {
            return;
        }
        ArrayList<FanxingCategory> categoryList = adapter.getDataList();
        List<ISong> songs = object.getSongs();
        if (categoryList != null && categoryList.size() > 0) {
            int dataSize = categoryList.size();
            for (int i = 0; i < dataSize; i++) {
                FanxingCategory fanxingCategory = categoryList.get(i);
                // Same category filter as collectRoomIds, so the tags updated here are those whose
                // ids were requested.
                if (fanxingCategory.getCategoryId() != 4 && fanxingCategory.getCategoryId() != 3 && fanxingCategory.getCategoryId() != 5)
                    continue;
                List<FanxingTagInfo> tagInfoList = fanxingCategory.getTags();
                for (FanxingTagInfo tag : tagInfoList) {
                    if (tag.getType() != 2) {
                        continue;
                    }
                    int roomId = StringUtils.parseInt((String) tag.getExtras().get("roomid"), 0);
                    if (roomId == 0)
                        continue;
                    for (ISong song : songs) {
                        if (song.getRoomId() == roomId) {
                            tag.getExtras().put("songname", song.getSongName());
                            tag.getExtras().put("issing", String.valueOf(song.isSing));
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * EventBus delivers this on the main thread; it redraws the list and refreshes the banner's
     * comments.
     */
    public void onEventMainThread(AdapterRefreshEvent data) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        bannerController.refreshComments();
    }


    /**
     * Holds the fragment through LooperWeakHandler. Message 1 reloads room info and re-posts
     * itself 15 s later; stopAutoRefresh breaks the loop by removing it.
     */
    private static class AutoRefreshHandler extends LooperWeakHandler<KanRecFragment> {

        public AutoRefreshHandler(KanRecFragment target) {
            super(target);
        }

        @Override
        protected void onFragmentMessage(KanRecFragment target, Message msg) {
            switch (msg.what) {
                case 1:
                    if (DebugLog.isDebug) {
                        DebugLog.d("zwk", "开始更新");
                    }
                    target.loadRoomInfo(target.adapter.getDataList());
                    target.autoRefreshHandler.removeMessages(1);
                    target.autoRefreshHandler.sendEmptyMessageDelayed(1, 15000);
                    break;
            }
        }
    }


    /**
     * Keeps one non-selectable playing-bar footer as the last footer, and does nothing when
     * hasPlayingBar is false. With an adapter set, an existing footer is removed and re-added so
     * it follows the loading footer. A NullPointerException during removal falls back to a fresh
     * inflate. Without an adapter, a footer is added only if none is found.
     */
    public void addPlayingBarFooter(ListView listview) {
        if (!hasPlayingBar()) {
            return;
        }

        if (listview == null) {
            return;
        }

        if (listview.getAdapter() != null) {
            if (listview.getFooterViewsCount() > 0) {
                View playingBarListFooter = listview.findViewById(R.id.playing_bar_list_footer);
                if (playingBarListFooter != null) {
                    try {
                        listview.removeFooterView(playingBarListFooter);
                    } catch (NullPointerException e) {
                        // 抛了空指针异常
                        e.printStackTrace();
                        playingBarListFooter = null;
                    }
                }
                if (playingBarListFooter == null) {
                    playingBarListFooter = getLayoutInflater().inflate(R.layout.kan_rec_playing_bar_list_footer, null);
                }
                listview.addFooterView(playingBarListFooter, null, false);
            } else {
                View playingBarListFooter = getLayoutInflater().inflate(R.layout.kan_rec_playing_bar_list_footer, null);
                listview.addFooterView(playingBarListFooter, null, false);
            }
        } else {
            View playingBarListFooter = listview.findViewById(R.id.playing_bar_list_footer);
            if (playingBarListFooter == null) {
                playingBarListFooter = getLayoutInflater().inflate(R.layout.kan_rec_playing_bar_list_footer, null);
                listview.addFooterView(playingBarListFooter, null, false);
            }
        }

    }

    /**
     * Reports only while exposureStartTime is above 0, then clears it, so each measurement is sent
     * once. The load type is "1" when a cache existed and "3" otherwise, and an empty error code
     * leaves the tracker's code unchanged. The overload without an end time is used when
     * ApmReporter is not enabled.
     */
    private void reportExposure(boolean refreshEvent, boolean cacheExists, String errorCode) {
        if (exposureStartTime > 0) {
            if (refreshClicked) {
                exposureReporter.setRefresh(true);
                refreshClicked = false;
            }
            exposureReporter.setState("111");
            if (!StringUtils.isEmpty(errorCode)) {
                exposureReporter.setErrorCode(errorCode);
            }
            exposureReporter.setSuccess(refreshEvent);
            String from = cacheExists ? "1" : "3";
            exposureReporter.setLoadType(from);
            if (!ApmReporter.getInstance().isEnabled()) {
                ApmReporter.getInstance().report(exposureReporter, exposureStartTime);
            } else {
                ApmReporter.getInstance().report(exposureReporter, exposureStartTime, System.currentTimeMillis());
            }
            exposureStartTime = 0;
        }
    }

    /**
     * Holds the fragment through WeakFragmentHandler. It dispatches 18 to song names,
     * MSG_UPDATE_DONE_HIDE to the title collapse, MSG_CAMPAIGN_ROTATE to the next campaign item,
     * and MSG_COLLECT_DATA to visible-room exposure.
     */
    public static class MessageHandler extends WeakFragmentHandler<KanRecFragment> {
        public static final int MSG_UPDATE_DONE_HIDE = 0x1;
        public static final int MSG_CAMPAIGN_ROTATE = 0x4;
        public static final int MSG_COLLECT_DATA = 19913;

        public MessageHandler(KanRecFragment target) {
            super(target);
        }

        @Override
        protected void onFragmentMessage(KanRecFragment target, Message msg) {
            switch (msg.what) {
                case 18:
                    target.applySongNames(msg);
                    break;
                case MSG_UPDATE_DONE_HIDE:
                    target.showAnimator.start();
                    break;
                case MSG_CAMPAIGN_ROTATE:
                    if (target.campaignInfo != null) {
                        target.bindCampaign(target.campaignInfo.nextItem());
                    }
                    break;
                case MSG_COLLECT_DATA:
                    if (target.adapter != null) {
                        ExposureStats.addItems(target.adapter.collectVisibleRooms(target.listView));
                        DebugLog.d(TAG, "handleToMessage: MSG_COLLECT_DATA");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps campaign item types 1 to 4 to trace labels; any other type gives an empty string.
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
        }
        return "";
    }
}
