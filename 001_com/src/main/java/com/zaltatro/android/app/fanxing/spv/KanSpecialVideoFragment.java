/*
 * Runs a short-video list page: a pull-to-refresh list whose header holds three order tabs and a
 * sort button that opens a category grid panel. UI methods send a ChannelInfo in a message to a
 * worker Handler, the worker calls VideoListCache, and results come back through a main-looper
 * Handler. That Handler drops replies whose type id or order no longer match the current query.
 * The refreshing, refresh-loading and loading-more flags on the current ChannelInfo keep
 * first-page, refresh and next-page loads from overlapping. The first-page worker step waits until
 * the list header has been laid out, and recordStats sends load timing and outcome to an APM
 * tracker.
 */
package com.zaltatro.android.app.fanxing.spv;

import com.zaltatro.framework.events.EventBusKeys;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.fanxing.base.channel.ChannelHolder;
import com.zaltatro.android.app.fanxing.protocol.SpecialVideoApi;
import com.zaltatro.android.app.fanxing.spv.cache.AdapterRefreshEvent;
import com.zaltatro.android.app.fanxing.spv.cache.EntityResultEvent;
import com.zaltatro.android.app.fanxing.spv.cache.VideoListCache;
import com.zaltatro.android.app.fanxing.spv.entity.CategoryItem;
import com.zaltatro.android.app.fanxing.spv.entity.ChannelInfo;
import com.zaltatro.android.app.fanxing.spv.entity.VideoItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.KGGridListView;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.base.PageLifecycle;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.widget.SkinInverseBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.fanxing.apm.ApmTracker;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

/**
 * KanSpecialVideoFragment — 短视频子页面基类
 * Layout: kg_kan_special_video_fragment
 * Header: kg_kan_special_video_header
 */
public abstract class KanSpecialVideoFragment extends DelegateFragment
        implements View.OnClickListener, PageLifecycle {

    /* ── 常量 ── */
    private static final int VIDEO_ORDER_NEW       = 1;
    /**
     * Order-type values serve as paramsByType keys, tab selectors and path suffixes. Only 1, 3 and
     * 4 select a tab in updateTabSelection, and buildSourcePath treats any value other than 1 or 3
     * as recommend.
     */
    private static final int VIDEO_ORDER_HOT       = 3;
    private static final int VIDEO_ORDER_RECOMMEND = 4;
    /**
     * Bundle keys under which buildMessage stores the request's type id and order type;
     * isMessageCurrent reads them back to match a reply against the query now shown.
     */
    private static final String PARAM_KEY_TYPE    = "type_id";
    private static final String PARAM_KEY_ORDER   = "order_type";
    /* Message codes shared by the worker and UI handlers */
    private static final int MSG_REFRESH                = 1;
    /**
     * Each of these codes names a worker request and also the reply that request posts back, so
     * the same value appears in both handler switches.
     */
    private static final int MSG_FIRST_PAGE             = 2;
    private static final int MSG_NEXT_PAGE              = 3;
    /* worker handler only */
    private static final int MSG_LOAD_CHANNELS          = 4;
    private static final int MSG_LOAD_CACHED_CHANNELS   = 5;
    /* UI handler only */
    private static final int MSG_LOAD_ERROR             = 4;
    private static final int MSG_CHANNELS_LOADED        = 5;
    private static final int MSG_HIDE_MESSAGE           = 6;
    private static final int MSG_CACHED_CHANNELS_LOADED = 7;

    /* ── View refs ── */
    private PullToRefreshListView refreshList = null;
    private ListView listView = null;
    private KanSpecialVideoAdapter adapter = null;
    private View loadingView = null;
    private View emptyView = null;
    private Button refreshButton = null;
    private TextView messageView = null;
    private ValueAnimator heightAnimator = null;
    private ValueAnimator textSizeAnimator = null;
    private View headerView = null;
    private SkinMainFramLyout headerFrame = null;
    private View recmndTab = null;
    private View newestTab = null;
    private View hottestTab = null;
    private View footerProgress = null;
    private CommonLoadingView footerLoading = null;
    private View footerView = null;
    private SkinInverseBtn sortButton = null;

    /* ── State ── */
    private VideoListCache dataSource = null;
    /**
     * True while a channel-list request is out. requestPageLoad refuses a second request while it
     * is set, showChannels clears it, and handleRefreshMessage uses it to show the grid's retry
     * view after a failure.
     */
    private boolean pendingRefresh = false;
    /**
     * Scroll-level stop flag for next-page loads, separate from the no-more-data flag on
     * queryParams. completeRefresh clears it, and scrolling back above the prefetch threshold
     * clears it too.
     */
    private boolean noMoreData = false;
    /**
     * Lets showLoadedPage request the channel list once after the first refresh result, whatever
     * the order. Later results request it only in recommend order and only while no channels are
     * cached.
     */
    private boolean firstLoaded = false;
    /**
     * Query for the order currently shown; switchParams replaces it. Requests hand the worker the
     * result of queryParams.copy() rather than this reference.
     */
    private ChannelInfo queryParams = null;
    private Handler workHandler = null;
    private Handler uiHandler = null;
    /**
     * One ChannelInfo per order type, so a tab switch keeps that order's page and flags.
     * applySortOption clears the whole map when the category changes.
     */
    private SparseArray<ChannelInfo> paramsByType = new SparseArray<>();
    private boolean viewReady = false;
    /**
     * Set by the refresh button and consumed by the next recordStats call, which marks that one
     * report as a refresh and resets the flag.
     */
    private boolean userRefresh = false;
    private String errorCode = "";
    /**
     * resultState and hasData are written only inside synchronized(this) blocks, and recordStats
     * is synchronized on the same monitor, so a report reads a consistent pair.
     */
    private int resultState = -1;
    private boolean hasData = false;
    /**
     * getApmType runs while this field is initialized, before any subclass field is assigned, so
     * an override must not depend on subclass state.
     */
    private ApmTracker statsBuilder = new ApmTracker(getApmType());
    private String statTag;
    /**
     * Set when an item click starts playback; onFragmentResume then refreshes the adapter once and
     * clears the flag.
     */
    private boolean adapterDirty = false;
    private ViewTreeObserverRegister layoutObserver;
    /**
     * Last first-page result from loadFeedVideos, written on the worker thread. When it is null or
     * empty, fetchPage and an offline refresh record resultState 3 with hasData false.
     */
    private ArrayList<VideoItem> sharedList;
    /**
     * Global-layout callback registered in bindListeners; each layout pass calls onHeaderReady,
     * which releases a worker waiting for the header.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            onHeaderReady();
        }
    };
    /**
     * Start time of the load being timed. Zero means there is nothing to report, and recordStats
     * sets it back to zero, so each timed load is reported once.
     */
    private long requestStartTime;

    /* ── Channel grid ── */
    private View channelPanel = null;
    private View popupBack = null;
    private KGGridListView channelGrid = null;
    private ChannelAdapter channelAdapter = null;
    private SkinMainFramLyout channelFrame = null;
    private View channelRefreshable = null;
    private View channelLoading = null;
    private Animation slideInAnim = null;
    private Animation slideOutAnim = null;
    private ValueAnimator fadeAnimator = null;
    private AlphaUpdateListener fadeListener = null;
    /**
     * True from the start to the end of the slide-out animation; dismissChannelPanel uses it to
     * avoid restarting a slide-out that is already running.
     */
    private boolean animatingOut = false;
    /**
     * Category label appended by buildSourcePath; applySortOption resets it to the all-categories
     * text for category id 0.
     */
    private String sortLabel = "全部分类";
    /**
     * Starts true and turns false once the list header has a size. awaitHeaderReady waits on this
     * same object until then.
     */
    private AtomicBoolean headerReady = new AtomicBoolean(true);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_kan_special_video_fragment, container, false);
    }

    /**
     * initStatArguments must run first because it creates queryParams and both handlers, which
     * refreshOnEntry needs. initViews must come before refreshOnEntry because loadFirstPage hides
     * emptyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initStatArguments();
        initViews(view);
        refreshOnEntry();
        registerEventBus();
        onFragmentShow();
    }

    /**
     * Unregisters from the event bus and drops the layout observer so the destroyed view's header
     * callback no longer runs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
        if (layoutObserver != null) {
            layoutObserver.unregister();
            layoutObserver = null;
        }
    }

    /**
     * Loads only while the current ChannelInfo is not marked loaded. switchParams marks it loaded,
     * so tab switches never start a load here.
     */
    @Override
    public void refreshOnEntry() {
        if (!queryParams.isLoaded()) {
            requestStartTime = System.currentTimeMillis();
            loadFirstPage();
        }
    }

    /**
     * The adapter count check avoids a selection call on a list that has no items.
     */
    @Override
    public void scrollToTop() {
        if (listView != null && adapter != null && adapter.getCount() > 0) {
            listView.setSelection(0);
        }
    }

    @Override
    public String getSourcePath() {
        return "短片/";
    }

    @Override
    public void onMainTabPause() {}

    @Override
    public void onMainTabResume() {}

    /**
     * Only focus state 1 triggers the subclass refresh; every other state is ignored.
     */
    @Override
    public void onPageStateChanged(int focusState) {
        if (focusState == 1) {
            onVisibleRefresh();
        }
    }

    @Override
    public void onFragmentShow() {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sortable:
                onSortClick();
                break;
            case R.id.tv_recmnd:
                selectRecommend();
                break;
            case R.id.tv_newest:
                selectNewest();
                break;
            case R.id.tv_hottest:
                selectHottest();
                break;
            case R.id.btn_refresh:
                refreshData();
                break;
        }
    }

    /**
     * This can be called before onViewCreated, so viewReady keeps the channel panel untouched
     * until initViews has finished. On becoming visible, the panel closes without animation, the
     * skin is reapplied and the subclass is asked to refresh.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (viewReady && visible) {
            dismissChannelPanel(false);
        }
        
        if (visible) {
            onSkinAllChanged();
            onVisibleRefresh();
        }
        
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes rows once after returning from playback started by an item click, then reapplies
     * the skin.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (adapterDirty) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            adapterDirty = false;
        }
        onSkinAllChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        onSkinAllChanged();
    }

    /**
     * The background reset is posted so it runs after the current message, and the panel is
     * checked at that later time. An open panel keeps its header background; otherwise the header
     * goes transparent (color 0).
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (channelAdapter != null) {
            channelAdapter.notifyDataSetChanged();
        }
        if (headerFrame != null && channelPanel != null) {
            headerFrame.post(new Runnable() {
                @Override
                public void run() {
                    if (!isChannelPanelShown()) {
                        headerFrame.setBackgroundDrawable(new ColorDrawable(0));
                    }
                }
            });
        }
    }

    /**
     * Requires an arguments bundle. If "params" is absent, a recommend-order ChannelInfo is
     * created and stored under its order; a ChannelInfo passed in is used as is and is not put in
     * paramsByType. Both handlers are created here, before any request can be sent.
     */
    protected void initStatArguments() {
        dataSource = createDataSource();
        queryParams = (ChannelInfo) getArguments().getSerializable("params");
        if (queryParams == null) {
            queryParams = new ChannelInfo();
            queryParams.setOrderType(VIDEO_ORDER_RECOMMEND);
            paramsByType.put(VIDEO_ORDER_RECOMMEND, queryParams);
        }
        createUiHandler();
        createWorkHandler();
    }

    /**
     * Overridable factory, called once from initStatArguments.
     */
    protected VideoListCache createDataSource() {
        return new VideoListCache(getContext(), 2);
    }

    /**
     * The header is added before setAdapter, which older ListView versions require. viewReady is
     * set last, so setUserVisibleHint only touches the panel once every view and listener exists.
     */
    private void initViews(View view) {
        refreshList = (PullToRefreshListView) findViewById(R.id.lv_pull_to_refresh);
        refreshList.setFriction(1.8f);
        emptyView = findViewById(R.id.v_refreshable);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        messageView = (TextView) findViewById(R.id.tv_recommend_msg);
        loadingView = findViewById(R.id.v_loading);
        listView = (ListView) refreshList.getRefreshableView();
        initHeader();
        listView.setSelector(getResources().getDrawable(R.drawable.transparent));
        listView.addHeaderView(headerView);
        adapter = new KanSpecialVideoAdapter(this);
        listView.setAdapter(adapter);
        initChannelViews();
        bindListeners(view);
        viewReady = true;
    }

    /**
     * Sets every direct child to GONE and shrinks the container to 10 dp. A null container is
     * ignored, and resizing is skipped when the container has no layout params.
     */
    protected void hideChildren(ViewGroup container) {
        if (container == null) {
            return;
        }
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child != null) {
                child.setVisibility(View.GONE);
            }
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = DisplayUtils.dpToPx(getContext(), 10);
        container.setLayoutParams(params);
    }

    /**
     * Inflates with listView as the parent but unattached so the header gets list layout params.
     * The recommend tab starts selected to match the default recommend query, and onExtraViews
     * lets subclasses add views to the header frame.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.kg_kan_special_video_header, listView, false);
        headerFrame = (SkinMainFramLyout) headerView.findViewById(R.id.sfl_header);
        recmndTab = headerView.findViewById(R.id.tv_recmnd);
        newestTab = headerView.findViewById(R.id.tv_newest);
        hottestTab = headerView.findViewById(R.id.tv_hottest);
        recmndTab.setSelected(true);
        newestTab.setSelected(false);
        hottestTab.setSelected(false);
        sortButton = (SkinInverseBtn) headerView.findViewById(R.id.btn_sortable);
        onExtraViews(headerFrame);
    }

    private void bindListeners(View view) {
        refreshButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        recmndTab.setOnClickListener(this);
        newestTab.setOnClickListener(this);
        hottestTab.setOnClickListener(this);
        
        // A touch on the sort button while the panel is open closes it. Returning false lets the
        // click still reach onClick.
        sortButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isChannelPanelShown()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    dismissChannelPanel(true);
                }
                return false;
            }
        });
        
        // Pull-down starts a network refresh of page data and notifies the subclass; pull-up does
        // nothing.
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullDown();
                onRefreshRequested();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
        });
        
        listView.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // A finger drag on the list closes the category panel.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    dismissChannelPanel(true);
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // No paging happens until the first page has been shown and queryParams marked
                // loaded.
                if (!queryParams.isLoaded()) {
                    return;
                }
                // totalItemCount includes header and footer rows. With one header, one footer and
                // 20 videos, the total is 22, headerFooterCount is 2 and the threshold is 22 - 2 -
                // 2 = 18.
                int headerFooterCount = listView.getFooterViewsCount() + listView.getHeaderViewsCount();
                // A list with no video rows, as after switchOrder clears the adapter, loads the
                // next page at once.
                if (totalItemCount - headerFooterCount == 0) {
                    loadNextPage();
                    return;
                }
                // In the 20-video example, showing rows up to index 19 gives a sum above 18, so
                // the next page is requested unless noMoreData is set.
                if (headerFooterCount != totalItemCount && (firstVisibleItem + visibleItemCount) > (totalItemCount - 2 - headerFooterCount)) {
                    if (noMoreData) {
                        return;
                    }
                    loadNextPage();
                }
                // Scrolling back so the sum drops below the threshold clears noMoreData, allowing
                // another attempt when the user scrolls down again.
                if (headerFooterCount != totalItemCount && (firstVisibleItem + visibleItemCount) < (totalItemCount - 2 - headerFooterCount)) {
                    noMoreData = false;
                }
            }
            
            @Override
            public void onScrollStateChanged(int scrollState) {
                // Scroll state 2 resumes Glide image requests for this fragment and state 1 pauses
                // them; other states leave them unchanged.
                if (scrollState == 2) {
                    Glide.with(KanSpecialVideoFragment.this).resumeRequests();
                } else if (scrollState == 1) {
                    Glide.with(KanSpecialVideoFragment.this).pauseRequests();
                }
            }
        });
        
        // Read once when listeners are bound.
        statTag = CommonSettingPrefs.getInstance().getKanHomeDefTab();
        
        // The playlist is built from every adapter item together with the clicked one.
        // adapterDirty makes the list refresh when the fragment resumes after playback.
        adapter.setListener(new KanSpecialVideoAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, VideoItem item) {
                KanSpecialVideoFragment.this.onItemClick(item);
                onItemAction(item);
                MvPlaybackHelper helper = new MvPlaybackHelper(getCurrentFragment());
                ArrayList<MV> mvList = dataSource.buildMvPlaylist(adapter.getItems(), item);
                adapterDirty = true;
                helper.playMvListWithQueue(mvList, buildSourcePath(), 0, "", getOrderType());
            }
            
            // Scrolls to the top, shows the refresh indicator and leaves the actual reload to the
            // subclass's onLoadFirst.
            @Override
            public void onRetryClick() {
                if (listView != null && adapter != null && adapter.getCount() > 0) {
                    listView.setSelection(0);
                }
                refreshList.setRefreshing();
                onLoadFirst();
            }
        });
        
        // Any touch on the header or a tab closes an open category panel; see PopupTouchListener
        // for which touches are consumed.
        PopupTouchListener touchListener = new PopupTouchListener();
        headerView.setOnTouchListener(touchListener);
        hottestTab.setOnTouchListener(touchListener);
        newestTab.setOnTouchListener(touchListener);
        recmndTab.setOnTouchListener(touchListener);
        initChannelListeners();
        
        // Registered last, on the fragment's root view; its layout callbacks release the worker
        // blocked in awaitHeaderReady.
        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.register(view, layoutListener);
    }

    /**
     * Example: source path "短片/", label "全部分类" and order 1 give "/短片/全部分类/最新". A path starting
     * with "乐库/MV" has that prefix replaced before the label is added.
     */
    protected String buildSourcePath() {
        String path = getSourcePath();
        if (path.startsWith("乐库/MV")) {
            path = path.replace("乐库/MV", "乐库/推荐/banner小图2");
        }
        if (!TextUtils.isEmpty(sortLabel)) {
            path = path.concat(sortLabel);
        }
        // Order 1 maps to "/最新", order 3 to "/最热", and any other order to "/推荐".
        return "/" + (queryParams.getOrderType() == VIDEO_ORDER_NEW ? 
            path.concat("/最新") : 
            (queryParams.getOrderType() == VIDEO_ORDER_HOT ? 
                path.concat("/最热") : 
                path.concat("/推荐")));
    }

    /**
     * Does nothing offline. Clearing loaded makes showFirstPage chain a network refresh after the
     * local first page, and clearing no-more-data lets paging start over.
     */
    private void refreshData() {
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            return;
        }
        userRefresh = true;
        requestStartTime = System.currentTimeMillis();
        queryParams.setLoaded(false);
        queryParams.setNoMoreData(false);
        loadFirstPage();
    }

    /**
     * The empty-result flag is cleared even when the guard returns; the guard skips the request if
     * any load for this query is still in flight.
     */
    private void loadFirstPage() {
        queryParams.setEmptyResult(false);
        if (queryParams.isRefreshing() || queryParams.isRefreshLoading() || queryParams.isLoadingMore()) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        requestInitialLoad();
    }

    private void requestInitialLoad() {
        queryParams.setRefreshing(true);
        queryParams.setPage(1);
        sendRequest(MSG_FIRST_PAGE, queryParams);
    }

    /**
     * Marking refreshing false before loadWithNetworkCheck matters, since that method returns
     * early while the flag is set. Marking loaded afterwards means only the first call chains a
     * network refresh.
     */
    private void showFirstPage(ArrayList<VideoItem> videos) {
        completeRefresh();
        if (videos != null && videos.size() >= 1) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            refreshList.setVisibility(View.VISIBLE);
            refreshList.setRefreshing();
            adapter.clearItems();
            adapter.addItems(videos);
            adapter.notifyDataSetChanged();
            if (listView != null && adapter != null && adapter.getCount() > 0) {
                listView.setSelection(0);
            }
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        queryParams.setRefreshing(false);
        if (!queryParams.isLoaded()) {
            loadWithNetworkCheck(true);
        }
        queryParams.setLoaded(true);
    }

    /**
     * Fills only an empty list, with the locally cached feed, so fetched items are never mixed
     * with it.
     */
    private void fillFromCache() {
        if (adapter.getCount() < 1) {
            ArrayList<VideoItem> cached = dataSource.getFeedVideos();
            if (cached != null && cached.size() > 0) {
                adapter.addItems(cached);
            }
        }
    }

    private void onPullDown() {
        loadWithNetworkCheck(false);
    }

    /**
     * When offline, it stops the pull indicator, shows the empty or list state, and records a
     * stats report without an error code. It records resultState 3 with no data only if no
     * first-page list exists.
     */
    private void loadWithNetworkCheck(boolean isFirstLoad) {
        queryParams.setEmptyResult(false);
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            refreshList.onRefreshComplete();
            updateEmptyState();
            synchronized (this) {
                if (sharedList == null || sharedList.size() == 0) {
                    resultState = 3;
                    hasData = false;
                }
                recordStats((String) null);
            }
            return;
        }
        if (queryParams.isRefreshing() || queryParams.isRefreshLoading() || queryParams.isLoadingMore()) {
            return;
        }
        requestLoad(isFirstLoad);
    }

    /**
     * Non-recommend orders always refresh from page 1. Recommend keeps its current page, so each
     * refresh asks for a further page. arg1 carries 1 for the first-load path and 0 for a
     * pull-down.
     */
    private void requestLoad(boolean isFirstLoad) {
        queryParams.setRefreshLoading(true);
        queryParams.setEmptyResult(false);
        if (queryParams.getOrderType() != VIDEO_ORDER_RECOMMEND) {
            queryParams.setPage(1);
        }
        sendMessageWithArg(MSG_REFRESH, queryParams, isFirstLoad ? 1 : 0);
    }

    /**
     * An empty result keeps the current rows and only toasts if rows exist. Recommend order falls
     * back to the cached feed when the list is empty.
     */
    private void showLoadedPage(ArrayList<VideoItem> videos, boolean isFirstLoad) {
        completeRefresh();
        if (videos == null || videos.size() < 1) {
            if (adapter != null && adapter.getCount() > 0) {
                ToastUtils.show(getContext(), R.string.kg_kan_short_video_no_more_data_already);
            }
            queryParams.setNoMoreData(true);
            if (queryParams.getOrderType() == VIDEO_ORDER_RECOMMEND) {
                fillFromCache();
            }
            updateEmptyState();
        } else {
            int size = videos.size();
            int totalCount = size;
            if (isFirstLoad) {
                // Only the first-load path counts truly new items. With existing ids {a, b, c} and
                // fetched [b, d, e], totalCount becomes 2, and that number goes into the recommend
                // message.
                List<VideoItem> existingItems = adapter.getItems();
                if (EmptyUtils.isNotEmpty(existingItems)) {
                    HashSet<Object> existingIds = new HashSet<>();
                    for (VideoItem existing : existingItems) {
                        existingIds.add(existing.getVideoId());
                    }
                    totalCount = 0;
                    for (VideoItem newItem : videos) {
                        totalCount += !existingIds.contains(newItem.getVideoId()) ? 1 : 0;
                    }
                    existingIds.clear();
                }
            }
            if (queryParams.getOrderType() == VIDEO_ORDER_RECOMMEND) {
                if (totalCount > 0) {
                    // Every "n" character in the resource text is replaced by the count, and
                    // nothing is shown when the count is 0.
                    String msg = getString(R.string.kg_kan_short_video_recommend_message).replace("n", String.valueOf(totalCount));
                    showRecommendMessage(msg);
                }
            } else {
                showRecommendMessage(getString(R.string.kg_kan_short_video_recommend_new_content));
            }
            adapter.clearItems();
            adapter.addItems(videos);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            refreshList.setVisibility(View.VISIBLE);
            // In recommend order, the page always advances, and cached history items are appended
            // behind a header whose position is size rounded up by half. For example, 7 fetched
            // items give 7 / 2 + 7 % 2 = 4.
            if (queryParams.getOrderType() == VIDEO_ORDER_RECOMMEND) {
                queryParams.nextPage();
                ArrayList<VideoItem> cached = dataSource.getHistoryVideos();
                if (cached != null && cached.size() > 0) {
                    adapter.showHeader(size / 2 + size % 2);
                    adapter.addItems(cached);
                }
            } else if (queryParams.getPage() == 1) {
                queryParams.nextPage();
            }
            adapter.notifyDataSetChanged();
            // The footer is shown so the scroll listener's next-page loads have a visible spinner.
            showLoadingFooter();
        }
        queryParams.setRefreshLoading(false);
        // After the first refresh result the channel list is requested once; later it is retried
        // only in recommend order while no channels are cached.
        if (!firstLoaded) {
            requestPageLoad();
            firstLoaded = true;
        } else if (queryParams.getOrderType() == VIDEO_ORDER_RECOMMEND) {
            ArrayList<CategoryItem> channels = dataSource.getChannels();
            if (channels == null || channels.size() < 1) {
                requestPageLoad();
            }
        }
    }

    /**
     * When offline, the footer is hidden and noMoreData is set, which stops the scroll listener
     * from retrying on every scroll event.
     */
    private void loadNextPage() {
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            hideLoadingFooter(false);
            updateEmptyState();
            noMoreData = true;
            return;
        }
        if (queryParams.isRefreshing() || queryParams.isRefreshLoading() || queryParams.isLoadingMore()) {
            return;
        }
        showLoadingFooter();
        requestNextPage();
    }

    private void requestNextPage() {
        queryParams.setLoadingMore(true);
        sendRequest(MSG_NEXT_PAGE, queryParams);
    }

    /**
     * An empty page sets both no-more-data flags and removes the footer. A non-empty page on page
     * 1 replaces the rows; otherwise it appends them.
     */
    private void showNextPage(ArrayList<VideoItem> videos) {
        completeRefresh();
        if (videos == null || videos.size() < 1) {
            queryParams.setEmptyResult(true);
            if (adapter != null && adapter.getCount() > 0) {
                ToastUtils.show(getContext(), R.string.kg_kan_short_video_no_more_data_already);
            }
            queryParams.setNoMoreData(true);
            noMoreData = true;
            hideLoadingFooter(true);
            if (queryParams.getOrderType() == VIDEO_ORDER_RECOMMEND) {
                fillFromCache();
            }
            updateEmptyState();
            // onPageAppended runs only for pages after the first, before the page number is
            // advanced.
            if (queryParams.getPage() > 1) {
                onPageAppended();
            }
        } else {
            // Page 1 arrives here after switchOrder, so the list is replaced rather than appended
            // to.
            if (queryParams.getPage() == 1) {
                adapter.clearItems();
            }
            adapter.addItems(videos);
            adapter.notifyDataSetChanged();
            if (queryParams.getPage() > 1) {
                onPageAppended();
            }
            queryParams.nextPage();
            hideLoadingFooter(false);
        }
        queryParams.setLoadingMore(false);
        updateEmptyState();
        if (queryParams.getOrderType() == VIDEO_ORDER_RECOMMEND) {
            ArrayList<CategoryItem> channels = dataSource.getChannels();
            if (channels == null || channels.size() < 1) {
                requestPageLoad();
            }
        }
    }

    /**
     * The worker receives what copy() returns instead of the live queryParams, so later UI changes
     * to the query are not visible to a running request.
     */
    private void sendRequest(int mode, ChannelInfo params) {
        workHandler.sendMessage(workHandler.obtainMessage(mode, params.copy()));
    }

    /**
     * arg1 carries the first-load flag to fetchPage, which puts it back on the reply for
     * showLoadedPage.
     */
    private void sendMessageWithArg(int mode, ChannelInfo params, int isFirstLoad) {
        Message msg = Message.obtain();
        msg.what = mode;
        msg.obj = params.copy();
        msg.arg1 = isFirstLoad;
        workHandler.sendMessage(msg);
    }

    /**
     * Also clears noMoreData, so after every result the scroll listener may prefetch again.
     */
    private void completeRefresh() {
        refreshList.onRefreshComplete();
        noMoreData = false;
    }

    /**
     * The animators are built once. The text grows from 0 to 1.2 times its size and back over 500
     * ms, the bar is shown at 25 dp, and after 2 s its height shrinks from 25 dp to 0 over 250 ms.
     * Both animators are cancelled first so a repeated call restarts the sequence.
     */
    private void showRecommendMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (heightAnimator == null) {
            heightAnimator = ValueAnimator.ofInt(new int[]{DisplayUtils.dpToPx(getContext(), 25.0f), 0});
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = ((Integer) animation.getAnimatedValue()).intValue();
                    messageView.getLayoutParams().height = height;
                    messageView.requestLayout();
                }
            });
            heightAnimator.setTarget(messageView);
            heightAnimator.setDuration(250L);
        }
        if (textSizeAnimator == null) {
            float textSize = messageView.getTextSize();
            textSizeAnimator = ValueAnimator.ofFloat(new float[]{0.0f, textSize * 1.2f, textSize});
            textSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float size = ((Float) animation.getAnimatedValue()).floatValue();
                    messageView.setTextSize(0, size);
                }
            });
            textSizeAnimator.setTarget(messageView);
            textSizeAnimator.setDuration(500L);
        }
        heightAnimator.cancel();
        textSizeAnimator.cancel();
        textSizeAnimator.start();
        messageView.setText(message);
        messageView.getLayoutParams().height = DisplayUtils.dpToPx(getContext(), 25.0f);
        messageView.setVisibility(View.VISIBLE);
        messageView.requestLayout();
        messageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                heightAnimator.start();
            }
        }, 2000L);
    }

    /**
     * Relies on heightAnimator, which showRecommendMessage creates; it must not be called before
     * that method has run once.
     */
    private void startHeightAnimation() {
        heightAnimator.start();
    }

    /**
     * Failure handler for MSG_LOAD_ERROR. The message does not say which request failed, so each
     * in-flight flag that is set gets cleared along with its follow-up: cache fallback, footer
     * removal and channel retry.
     */
    private void handleRefreshMessage(Message msg) {
        boolean isFirstLoad = true;
        if (queryParams.isRefreshLoading()) {
            queryParams.setRefreshLoading(false);
            if (queryParams.getOrderType() == VIDEO_ORDER_RECOMMEND) {
                ArrayList<CategoryItem> channels = dataSource.getChannels();
                if (channels == null || channels.size() < 1) {
                    requestPageLoad();
                }
                fillFromCache();
            }
        }
        if (queryParams.isLoadingMore()) {
            queryParams.setLoadingMore(false);
            hideLoadingFooter(true);
            if (queryParams.getOrderType() == VIDEO_ORDER_RECOMMEND) {
                if (adapter.getCount() < 1) {
                    ArrayList<VideoItem> cached = dataSource.getFeedVideos();
                    if (cached != null && cached.size() > 0) {
                        adapter.addItems(cached);
                        // A list filled from cache marks this as not a first load, which keeps the
                        // error toast from appearing.
                        isFirstLoad = false;
                    }
                }
                ArrayList<CategoryItem> channels = dataSource.getChannels();
                if (channels == null || channels.size() < 1) {
                    requestPageLoad();
                }
            }
            noMoreData = true;
        }
        if (queryParams.isRefreshing()) {
            queryParams.setRefreshing(false);
        }
        if (refreshList != null && refreshList.isRefreshing()) {
            refreshList.onRefreshComplete();
        }
        // A failure while the channel list was pending shows the grid's retry view instead of a
        // toast.
        if (pendingRefresh) {
            pendingRefresh = false;
            showChannelEmpty();
        } else if (!updateEmptyState() && isFirstLoad && msg.obj != null) {
            showToast(msg.obj.toString());
        }
    }

    /**
     * Does nothing until the channel views exist. It switches to the retry view only when the grid
     * has no channels, so an already filled grid stays visible.
     */
    private void showChannelEmpty() {
        if (channelGrid == null || channelLoading == null || channelRefreshable == null || channelAdapter == null) {
            return;
        }
        if (channelAdapter.getCount() < 1) {
            channelGrid.setVisibility(View.GONE);
            channelLoading.setVisibility(View.GONE);
            channelRefreshable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the list is empty and the empty view with its refresh button is shown
     * instead.
     */
    private boolean updateEmptyState() {
        if (adapter.getCount() > 0) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            refreshList.setVisibility(View.VISIBLE);
            return false;
        } else {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Ignored while a pull refresh is running. Opening the panel with an empty grid asks the
     * worker for the cached channel subset.
     */
    private void onSortClick() {
        if (refreshList != null && refreshList.isRefreshing()) {
            return;
        }
        if (isChannelPanelShown()) {
            dismissChannelPanel(true);
        } else {
            showChannelPanel();
            if (channelAdapter != null && channelAdapter.getCount() < 1) {
                workHandler.sendEmptyMessage(MSG_LOAD_CACHED_CHANNELS);
            }
            onSortShown();
        }
    }

    /**
     * Subclasses can block channel loading through canAutoRefresh. When offline, the retry view is
     * shown unless a request is already pending, and pendingRefresh stops duplicate requests.
     */
    private void requestPageLoad() {
        if (!canAutoRefresh()) {
            return;
        }
        if (!DeviceUtils.isNetworkConnected(getContext())) {
            if (!pendingRefresh) {
                showChannelEmpty();
            }
            return;
        }
        if (pendingRefresh) {
            return;
        }
        requestChannelList();
    }

    private void requestChannelList() {
        pendingRefresh = true;
        sendRequest(MSG_LOAD_CHANNELS, queryParams);
    }

    /**
     * Runs on the main looper. Page replies are applied only if isMessageCurrent matches them to
     * the query now shown; both channel replies go to showChannels.
     */
    private void createUiHandler() {
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REFRESH:
                        if (isMessageCurrent(msg)) {
                            boolean isFirstLoad = msg.arg1 == 1;
                            showLoadedPage((ArrayList) msg.obj, isFirstLoad);
                        }
                        break;
                    case MSG_FIRST_PAGE:
                        if (isMessageCurrent(msg)) {
                            showFirstPage((ArrayList) msg.obj);
                        }
                        break;
                    case MSG_NEXT_PAGE:
                        if (isMessageCurrent(msg)) {
                            showNextPage((ArrayList) msg.obj);
                        }
                        break;
                    case MSG_LOAD_ERROR:
                        // Errors carry their order type in arg1 rather than a bundle. They pass if
                        // the order matches the current query, or if a channel load is pending,
                        // since loadChannels failures arrive here too.
                        if ((queryParams != null && msg.arg1 == queryParams.getOrderType()) || pendingRefresh) {
                            handleRefreshMessage(msg);
                        }
                        break;
                    case MSG_CHANNELS_LOADED:
                    case MSG_CACHED_CHANNELS_LOADED:
                        showChannels((ArrayList) msg.obj);
                        break;
                    case MSG_HIDE_MESSAGE:
                        startHeightAnimation();
                        break;
                }
            }
        };
    }

    /**
     * All worker requests run one at a time on the looper from getWorkLooper, in the order they
     * were sent.
     */
    private void createWorkHandler() {
        workHandler = new Handler(this.getWorkLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REFRESH:
                        fetchPage((ChannelInfo) msg.obj, msg.arg1);
                        break;
                    case MSG_FIRST_PAGE:
                        loadFirstPageData((ChannelInfo) msg.obj);
                        break;
                    case MSG_NEXT_PAGE:
                        loadPageData((ChannelInfo) msg.obj);
                        break;
                    case MSG_LOAD_CHANNELS:
                        loadChannels((ChannelInfo) msg.obj);
                        break;
                    case MSG_LOAD_CACHED_CHANNELS:
                        loadChannelSubset();
                        break;
                }
            }
        };
    }

    /**
     * Example: a reply for type 5, order 1 that arrives after the user switched to order 3 is
     * dropped, because the stored order no longer matches.
     */
    private boolean isMessageCurrent(Message msg) {
        Bundle data = msg.getData();
        if (data == null) {
            return false;
        }
        long typeId = data.getLong(PARAM_KEY_TYPE);
        if (queryParams.getTypeId() != typeId) {
            return false;
        }
        int orderType = data.getInt(PARAM_KEY_ORDER);
        return queryParams.getOrderType() == orderType;
    }

    /**
     * Reports a failure to the UI handler with the order type in arg1. The payload is the toast
     * text or null, and null means no toast.
     */
    private void sendResult(Object payload, int orderType) {
        Message msg = Message.obtain(uiHandler, MSG_LOAD_ERROR);
        msg.arg1 = orderType;
        msg.obj = payload;
        msg.sendToTarget();
    }

    /**
     * Tags a reply with the request's type id and order so the UI side can tell whether it is
     * stale.
     */
    private Message buildMessage(int what, Object obj, ChannelInfo params) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        Bundle data = new Bundle();
        data.putLong(PARAM_KEY_TYPE, params.getTypeId());
        data.putInt(PARAM_KEY_ORDER, params.getOrderType());
        msg.setData(data);
        return msg;
    }

    /**
     * Server and request failures get a user-facing string; JSON and any other exception send a
     * null payload, which means no toast.
     */
    private void handleLoadError(ChannelInfo params, Exception e) {
        if (e instanceof SpecialVideoApi.ServerErrorException) {
            sendResult(getString(R.string.kg_kan_short_video_add_data_error), params.getOrderType());
        } else if (e instanceof JSONException) {
            sendResult((Object) null, params.getOrderType());
        } else if (e instanceof SpecialVideoApi.RequestFailedException) {
            sendResult(getString(R.string.kg_kan_short_video_network_io_error), params.getOrderType());
        } else {
            sendResult((Object) null, params.getOrderType());
        }
    }

    private void loadPageData(ChannelInfo params) {
        try {
            ArrayList<VideoItem> videos = dataSource.fetchVideos(params);
            Message msg = buildMessage(MSG_NEXT_PAGE, videos, params);
            uiHandler.sendMessage(msg);
        } catch (Exception e) {
            handleLoadError(params, e);
        }
    }

    /**
     * Blocks the worker until the header has been laid out, so the first page is delivered only
     * after the list can show it. It records resultState 1 with data before posting the reply.
     */
    private void loadFirstPageData(ChannelInfo params) {
        sharedList = dataSource.loadFeedVideos(params);
        awaitHeaderReady();
        Message msg = buildMessage(MSG_FIRST_PAGE, sharedList, params);
        synchronized (this) {
            resultState = 1;
            hasData = true;
        }
        uiHandler.sendMessage(msg);
    }

    /**
     * Before fetching, an empty first-page list marks the load as resultState 3 without data.
     */
    private void fetchPage(ChannelInfo params, int isFirstLoad) {
        boolean hasError = false;
        ArrayList<VideoItem> videos = null;
        synchronized (this) {
            if (sharedList == null || sharedList.size() == 0) {
                resultState = 3;
                hasData = false;
            }
        }
        try {
            videos = dataSource.fetchVideos(params);
            Message msg = buildMessage(MSG_REFRESH, videos, params);
            msg.arg1 = isFirstLoad;
            uiHandler.sendMessage(msg);
        } catch (Exception e) {
            // Error-code rule: server or JSON errors use the tracker code plus "02". Any other
            // exception uses the classifier's code, and hasError stops the "01" fallback from
            // overwriting it.
            if (!(e instanceof SpecialVideoApi.ServerErrorException) && !(e instanceof JSONException)) {
                errorCode = String.valueOf(ErrorClassifier.classify(e));
                hasError = true;
            } else {
                errorCode = statsBuilder.getApmData().getCode() + "02";
            }
            handleLoadError(params, e);
        }
        // A non-empty result clears the error code and records data. An empty result with no error
        // code yet gets the tracker code plus "01".
        synchronized (this) {
            if (videos != null && videos.size() > 0) {
                errorCode = null;
                hasData = true;
                resultState = 3;
            } else if (!hasError && StringUtils.isEmpty(errorCode)) {
                errorCode = statsBuilder.getApmData().getCode() + "01";
            }
            recordStats(errorCode);
        }
    }

    /**
     * A failure is sent as MSG_LOAD_ERROR with the query's order, and the UI handler accepts it
     * because pendingRefresh is still set.
     */
    private void loadChannels(ChannelInfo params) {
        Message msg = Message.obtain();
        msg.what = MSG_CHANNELS_LOADED;
        try {
            msg.obj = dataSource.fetchChannels();
            uiHandler.sendMessage(msg);
        } catch (Exception e) {
            handleLoadError(params, e);
        }
    }

    /**
     * Reads cached channels with no error handling; the reply goes to the same showChannels path
     * as a network load.
     */
    private void loadChannelSubset() {
        Message msg = Message.obtain();
        msg.what = MSG_CACHED_CHANNELS_LOADED;
        msg.obj = dataSource.getCachedChannels();
        uiHandler.sendMessage(msg);
    }

    /**
     * Keeps the current type id across orders. A cached switch (isFirstLoad true) keeps the
     * order's page; a fresh switch starts from page 1.
     */
    private void switchParams(int orderType, boolean isFirstLoad) {
        long typeId = queryParams.getTypeId();
        queryParams = paramsByType.get(orderType);
        if (queryParams == null) {
            queryParams = new ChannelInfo();
            paramsByType.put(orderType, queryParams);
        }
        int page = queryParams.getPage();
        if (!isFirstLoad) {
            page = 1;
        }
        // resetPaging clears the no-more-data flag, so it is saved here and put back. Setting
        // loaded stops refreshOnEntry from loading again.
        boolean hasNoMoreData = queryParams.hasNoMoreData();
        queryParams.resetPaging();
        queryParams.setNoMoreData(hasNoMoreData);
        queryParams.setPage(page);
        queryParams.setLoaded(true);
        queryParams.setOrderType(orderType);
        queryParams.setTypeId(typeId);
    }

    /**
     * Switches to a cached order without any network request; returns false so callers can fall
     * back to a network load. Recommend order appends history behind a header at the rounded-up
     * half of the count.
     */
    private boolean restoreFromCache(int orderType) {
        ArrayList<VideoItem> videos = dataSource.getVideosByType(orderType);
        if (videos == null || videos.size() <= 0) {
            return false;
        }
        int count = videos.size();
        switchParams(orderType, true);
        adapter.clearItems();
        adapter.addItems(videos);
        adapter.notifyDataSetChanged();
        if (queryParams.getOrderType() == VIDEO_ORDER_RECOMMEND) {
            ArrayList<VideoItem> cached = dataSource.getHistoryVideos();
            if (cached != null && cached.size() > 0) {
                adapter.showHeader(count / 2 + count % 2);
                adapter.addItems(cached);
            }
        }
        return true;
    }

    /**
     * Empties the list and shows the footer. With no video rows and loaded set, the scroll
     * listener's zero-item branch then loads page 1.
     */
    private void switchOrder(int orderType) {
        switchParams(orderType, false);
        showLoadingFooter();
        adapter.clearItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps exactly one tab selected for orders 1, 3 and 4; any other order leaves the tabs as
     * they are.
     */
    private void updateTabSelection() {
        if (queryParams == null) {
            return;
        }
        int orderType = queryParams.getOrderType();
        switch (orderType) {
            case VIDEO_ORDER_NEW:
                recmndTab.setSelected(false);
                newestTab.setSelected(true);
                hottestTab.setSelected(false);
                break;
            case VIDEO_ORDER_HOT:
                recmndTab.setSelected(false);
                newestTab.setSelected(false);
                hottestTab.setSelected(true);
                break;
            case VIDEO_ORDER_RECOMMEND:
                recmndTab.setSelected(true);
                newestTab.setSelected(false);
                hottestTab.setSelected(false);
                break;
        }
    }

    /**
     * Does nothing if recommend is already shown. A cached list is restored even offline;
     * otherwise the switch needs a network connection. selectNewest and selectHottest below follow
     * the same pattern.
     */
    private void selectRecommend() {
        if (queryParams.getOrderType() == VIDEO_ORDER_RECOMMEND) {
            return;
        }
        if (restoreFromCache(VIDEO_ORDER_RECOMMEND)) {
            updateTabSelection();
            onRecommendSelected();
        } else if (NetworkUtils.ensureNetworkAvailable(getContext())) {
            onRecommendSelected();
            switchOrder(VIDEO_ORDER_RECOMMEND);
            updateTabSelection();
        }
    }

    private void selectNewest() {
        if (queryParams.getOrderType() == VIDEO_ORDER_NEW) {
            return;
        }
        if (restoreFromCache(VIDEO_ORDER_NEW)) {
            updateTabSelection();
            onNewestSelected();
        } else if (NetworkUtils.ensureNetworkAvailable(getContext())) {
            onNewestSelected();
            switchOrder(VIDEO_ORDER_NEW);
            updateTabSelection();
        }
    }

    private void selectHottest() {
        if (queryParams.getOrderType() == VIDEO_ORDER_HOT) {
            return;
        }
        if (restoreFromCache(VIDEO_ORDER_HOT)) {
            updateTabSelection();
            onHottestSelected();
        } else if (NetworkUtils.ensureNetworkAvailable(getContext())) {
            onHottestSelected();
            switchOrder(VIDEO_ORDER_HOT);
            updateTabSelection();
        }
    }

    /**
     * The panel and its dimmed background start hidden. Subclass hooks run before the adapter is
     * created, and the grid uses 4 columns.
     */
    protected void initChannelViews() {
        channelPanel = findViewById(R.id.layout_channels);
        channelPanel.setVisibility(View.GONE);
        channelFrame = (SkinMainFramLyout) findViewById(R.id.rl_glv_frame);
        popupBack = findViewById(R.id.v_popup_back);
        popupBack.setVisibility(View.GONE);
        channelGrid = (KGGridListView) findViewById(R.id.gridviewChannel);
        initExtraViews();
        initExtras();
        channelAdapter = new ChannelAdapter(getContext());
        channelGrid.setGridAdapter(channelAdapter, "GRID");
        channelGrid.setNumColumns(4);
        channelLoading = findViewById(R.id.v_glv_loading);
        channelRefreshable = findViewById(R.id.v_glv_refreshable);
    }

    /**
     * A null selection is ignored. The grid's refresh button shows the retry view when offline;
     * otherwise it shows the spinner and requests the channel list.
     */
    protected void initChannelListeners() {
        popupBack.setOnTouchListener(new PopupTouchListener());
        channelAdapter.setOnChannelSelectedListener(new ChannelAdapter.OnChannelSelectedListener() {
            @Override
            public void onChannelSelected(CategoryItem item) {
                if (item == null) {
                    return;
                }
                dismissChannelPanel(true);
                applySortOption(item);
                KanSpecialVideoFragment.this.onChannelClick(item);
            }
        });
        findViewById(R.id.v_glv_btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeviceUtils.isNetworkConnected(getContext())) {
                    showChannelEmpty();
                    return;
                }
                channelGrid.setVisibility(View.GONE);
                channelLoading.setVisibility(View.VISIBLE);
                channelRefreshable.setVisibility(View.GONE);
                requestPageLoad();
            }
        });
    }

    protected KGGridListView getChannelGrid() {
        return channelGrid;
    }

    /**
     * Always clears pendingRefresh, including when the adapter is missing. An empty or null list
     * shows the retry view.
     */
    private void showChannels(ArrayList<CategoryItem> channels) {
        if (channelAdapter == null) {
            pendingRefresh = false;
            return;
        }
        if (channels != null && channels.size() > 0) {
            channelAdapter.setData(channels);
            channelAdapter.notifyDataSetChanged();
            channelGrid.setLayoutParams(computeChannelLayout(channels));
            channelGrid.requestLayout();
            channelLoading.setVisibility(View.GONE);
            channelRefreshable.setVisibility(View.GONE);
            channelGrid.setVisibility(View.VISIBLE);
        } else {
            channelGrid.setVisibility(View.GONE);
            channelLoading.setVisibility(View.GONE);
            channelRefreshable.setVisibility(View.VISIBLE);
        }
        pendingRefresh = false;
    }

    /**
     * With 4 columns, more than 8 channels means more than two rows, so the grid is capped at 131
     * dp and scrolls. Otherwise its height is WRAP_CONTENT (-2).
     */
    protected FrameLayout.LayoutParams computeChannelLayout(List<CategoryItem> channels) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) channelGrid.getLayoutParams();
        if (channels.size() > 8) {
            params.height = DeviceUtils.dpToPx(getContext(), 131.0f);
        } else {
            params.height = -2;
        }
        return params;
    }

    private boolean isChannelPanelShown() {
        return channelPanel != null && channelPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * The panel's top margin is the distance from the list's visible top to the header's visible
     * bottom, so the panel opens just below the header. A negative distance leaves it closed.
     */
    protected void showChannelPanel() {
        if (isChannelPanelShown()) {
            return;
        }
        Rect headerRect = new Rect();
        headerView.getGlobalVisibleRect(headerRect);
        Rect listRect = new Rect();
        listView.getGlobalVisibleRect(listRect);
        int gap = headerRect.bottom - listRect.top;
        if (gap < 0) {
            if (isChannelPanelShown()) {
                dismissChannelPanel(true);
            }
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channelPanel.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(0, 0);
        }
        params.topMargin = gap;
        channelPanel.setLayoutParams(params);
        channelPanel.setVisibility(View.VISIBLE);
        channelPanel.requestLayout();
        startPanelSlideIn();
        sortButton.setCompoundDrawablesWithIntrinsicBounds(null, null, 
            getResources().getDrawable(R.drawable.kg_sv_sort_up_icon), null);
        sortButton.applySkin();
        if (queryParams != null && channelAdapter != null) {
            channelAdapter.selectChannel(queryParams.getTypeId());
        }
    }

    /**
     * startFade must run before fadeAnimator.start so the shared listener fades in. Alpha is set
     * to 0 first so the background does not flash fully opaque.
     */
    private void startPanelSlideIn() {
        if (slideInAnim == null) {
            slideInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.kan_sv_sortable_menu_slide_in);
        }
        channelFrame.startAnimation(slideInAnim);
        channelFrame.updateBackgroundAtCutup();
        startFade(true);
        popupBack.setVisibility(View.VISIBLE);
        popupBack.setAlpha(0.0f);
        fadeAnimator.start();
    }

    /**
     * Without animation, the panel closes at once. With animation, a slide-out starts only if none
     * is already running, and the sort icon is set back to the down arrow.
     */
    protected void dismissChannelPanel(boolean animate) {
        if (!isChannelPanelShown()) {
            return;
        }
        if (!animate) {
            popupBack.setVisibility(View.GONE);
            channelPanel.setVisibility(View.GONE);
            headerFrame.setBackgroundDrawable(new ColorDrawable(0));
            if (channelAdapter != null) {
                channelAdapter.notifyDataSetChanged();
            }
            resetSortIcon();
        } else if (slideOutAnim == null || !animatingOut) {
            animateChannelPanelOut();
            resetSortIcon();
        }
    }

    private void resetSortIcon() {
        sortButton.setCompoundDrawablesWithIntrinsicBounds(null, null, 
            getResources().getDrawable(R.drawable.kg_sv_sort_down_icon), null);
        sortButton.applySkin();
    }

    /**
     * The listener is attached once. The panel is hidden only when the slide-out ends, so
     * isChannelPanelShown stays true during the animation.
     */
    private void animateChannelPanelOut() {
        if (slideOutAnim == null) {
            slideOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.kan_sv_sortable_menu_slide_out);
            slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animatingOut = true;
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    popupBack.setVisibility(View.GONE);
                    channelPanel.setVisibility(View.GONE);
                    headerFrame.setBackgroundDrawable(new ColorDrawable(0));
                    if (channelAdapter != null) {
                        channelAdapter.notifyDataSetChanged();
                    }
                    animatingOut = false;
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
        startFade(false);
        channelFrame.startAnimation(slideOutAnim);
        fadeAnimator.start();
    }

    /**
     * One 250 ms animator from 0 to 1 serves both directions; the listener's flag picks the
     * direction. Any running fade is cancelled, and callers must start the animator afterwards.
     */
    private void startFade(boolean isFadeIn) {
        if (fadeAnimator == null) {
            fadeAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f}).setDuration(250L);
        }
        if (fadeListener == null) {
            fadeListener = new AlphaUpdateListener();
        }
        if (fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        fadeListener.setFadeIn(isFadeIn);
        fadeAnimator.removeAllUpdateListeners();
        fadeAnimator.addUpdateListener(fadeListener);
    }

    /**
     * Re-selecting the current category does nothing. Id 0 means all categories. The per-order
     * queries and cached videos are cleared so every order reloads for the new category, and the
     * list switches to recommend.
     */
    protected void applySortOption(CategoryItem item) {
        if (item.isSelected()) {
            return;
        }
        queryParams.resetPaging();
        if (item.getId() == 0L) {
            sortButton.setText(getString(R.string.kg_kan_short_video_sort));
            queryParams.setTypeId(0L);
            sortLabel = "全部分类";
        } else {
            sortButton.setText(item.getName());
            queryParams.setTypeId(item.getId());
            sortLabel = item.getName();
        }
        paramsByType.clear();
        dataSource.clearVideos();
        selectRecommend();
        onSortChanged();
    }

    /**
     * The footer is inflated once and added as a non-selectable footer.
     */
    private void ensureFooter() {
        if (footerProgress == null) {
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, null);
            footerProgress = footerView.findViewById(R.id.progress_footer);
            footerLoading = (CommonLoadingView) footerView.findViewById(R.id.scanning_img);
            listView.addFooterView(footerView, null, false);
            footerProgress.setClickable(false);
        }
    }

    /**
     * Adds the footer back if hideLoadingFooter(true) removed it, and starts the spinner only if
     * it is not already visible.
     */
    private void showLoadingFooter() {
        ensureFooter();
        if (listView != null && listView.getFooterViewsCount() < 1 && footerView != null) {
            listView.addFooterView(footerView);
        }
        if (footerProgress != null && footerProgress.getVisibility() != View.VISIBLE) {
            if (DebugLog.enabled) {
                DebugLog.log("log.test", "show loading more footer");
            }
            footerProgress.setVisibility(View.VISIBLE);
            footerLoading.getLoadingPresenter().startLoading();
        }
    }

    /**
     * Always hides the spinner; removes the footer row only when asked, as when no more pages
     * exist.
     */
    private void hideLoadingFooter(boolean removeFooter) {
        if (footerProgress != null && footerProgress.getVisibility() != View.GONE) {
            footerProgress.setVisibility(View.GONE);
        }
        if (removeFooter && footerView != null) {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * A touch on the dimmed background is consumed and closes the panel. On any other view the
     * touch closes the panel but is not consumed, so that view still gets its click.
     */
    private class PopupTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isChannelPanelShown()) {
                return false;
            }
            if (v.getId() == R.id.v_popup_back) {
                dismissChannelPanel(true);
                return true;
            }
            v.getParent().requestDisallowInterceptTouchEvent(true);
            dismissChannelPanel(true);
            return false;
        }
    }

    /**
     * At animated value 0.25, a fade-in sets alpha 0.25 and a fade-out sets 0.75.
     */
    private class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private boolean fadeIn = true;
        
        public void setFadeIn(boolean value) {
            fadeIn = value;
        }
        
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = ((Float) animation.getAnimatedValue()).floatValue();
            if (fadeIn) {
                popupBack.setAlpha(alpha);
            } else {
                popupBack.setAlpha(1.0f - alpha);
            }
        }
    }

    protected ChannelInfo getParams() {
        return queryParams;
    }

    public String getStatTag() {
        return statTag;
    }

    protected String getSortLabel() {
        return sortLabel;
    }

    /**
     * Fires only on the first layout where the header has a size. After the flag turns false,
     * later layouts do nothing.
     */
    private void onHeaderReady() {
        if (headerReady.get() && refreshList.getHeaderSize() > 0) {
            headerReady.set(false);
            synchronized (headerReady) {
                headerReady.notifyAll();
            }
        }
    }

    /** Blocks the calling worker thread until the list header has been laid out. */
    private void awaitHeaderReady() {
        // An interrupt does not end the wait; the loop only exits once onHeaderReady has cleared
        // the flag.
        synchronized (headerReady) {
            while (headerReady.get()) {
                try {
                    headerReady.wait();
                    continue;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }
    }

    /**
     * Reports only while a start time is set. An error code is attached only when resultState is
     * 3. Resetting the start time afterwards stops a second report for the same load.
     */
    protected synchronized void recordStats(String errorMessage) {
        if (requestStartTime > 0) {
            statsBuilder.setState(getStatKey());
            if (userRefresh) {
                statsBuilder.setRefresh(true);
                userRefresh = false;
            }
            if (!StringUtils.isEmpty(errorMessage) && resultState == 3) {
                statsBuilder.setErrorCode(errorMessage);
            }
            statsBuilder.setSuccess(hasData);
            statsBuilder.setLoadType(String.valueOf(resultState));
            // The reporter's enabled state picks the report overload; only the enabled path passes
            // an explicit end time.
            if (!ApmReporter.getInstance().isEnabled()) {
                ApmReporter.getInstance().report(statsBuilder, requestStartTime);
            } else {
                ApmReporter.getInstance().report(statsBuilder, requestStartTime, System.currentTimeMillis());
            }
            requestStartTime = 0L;
        }
    }

    protected abstract ApmDataEnum getApmType();

    /**
     * Passed to the player with the playlist when an item is clicked.
     */
    protected abstract int getOrderType();

    protected abstract String getStatKey();

    protected abstract void onChannelClick(CategoryItem item);

    protected abstract void onItemClick(VideoItem item);

    protected abstract void onItemAction(VideoItem item);

    protected abstract void onHottestSelected();

    protected abstract void onNewestSelected();

    protected abstract void onRecommendSelected();

    /**
     * Called by the retry click after the list scrolls to the top and shows the refresh indicator.
     */
    protected abstract void onLoadFirst();

    /**
     * Called after a page beyond the first has been handled, whether it was empty or not.
     */
    protected abstract void onPageAppended();

    /**
     * Called after a pull-down has started its network refresh.
     */
    protected abstract void onRefreshRequested();

    /**
     * Called after a category change has cleared the caches and switched to recommend.
     */
    protected abstract void onSortChanged();

    /**
     * Returning false stops every channel-list request that goes through requestPageLoad.
     */
    protected boolean canAutoRefresh() {
        return true;
    }

    /**
     * Called when the page becomes visible or its focus state is 1.
     */
    protected abstract void onVisibleRefresh();

    /**
     * Receives the header frame during initHeader, before listeners are bound.
     */
    protected void onExtraViews(ViewGroup container) {}

    /**
     * initExtraViews and then initExtras run inside initChannelViews, before the channel adapter
     * exists.
     */
    protected void initExtras() {}

    protected void initExtraViews() {}

    /**
     * Called each time the sort button opens the category panel.
     */
    protected abstract void onSortShown();

    /**
     * Registration is skipped if the default bus already has this fragment; unregisterEventBus
     * removes it from the default bus.
     */
    private void registerEventBus() {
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
     * Redraws rows when another component reports changed item data.
     */
    public void onEventMainThread(AdapterRefreshEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes a received channel to the data source for lookup; nothing happens without a channel
     * or a data source.
     */
    public void onEventMainThread(ChannelHolder event) {
        CategoryItem item = event.getItem();
        if (item != null && dataSource != null) {
            dataSource.lookupChannel(item);
        }
    }

    /**
     * Uses the event's channel, or its entity if the channel is null. Applying the option is
     * posted to the list view so it runs after the current event, and only when the list exists.
     */
    public void onEventMainThread(EntityResultEvent event) {
        CategoryItem channel = null;
        if (event.getChannel() != null) {
            channel = event.getChannel();
        } else {
            channel = event.getEntity();
        }
        if (channel == null) {
            return;
        }
        if (refreshList != null) {
            final CategoryItem finalChannel = channel;
            refreshList.post(new Runnable() {
                @Override
                public void run() {
                    applySortOption(finalChannel);
                }
            });
        }
    }
}
