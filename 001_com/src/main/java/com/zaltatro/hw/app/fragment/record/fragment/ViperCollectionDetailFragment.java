/*
 * Shows one collection, set beforehand through the static setCollection, as a scrolling page: a
 * header with its name, intro and cover, an optional row of singers, then a paged grid of albums.
 * Loading passes through three handlers: requestAlbums posts message 1 to a private background
 * thread, which fetches a page and forwards it as message 2 to the handler on getWorkLooper(),
 * which in turn posts numbered view-state messages to the main-thread UiHandler. Tapping an
 * album's play button starts a second chain: the work handler fetches the songs, the UI handler
 * animates and starts playback, then the work handler records the play. Paging state such as
 * currentPage, reachedEnd, loadingInProgress, singers, songs and selectedAlbum is shared by these
 * threads.
 */
package com.zaltatro.hw.app.fragment.record.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.widget.KGScrollHeadListener;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.common.widget.scroll.effect.ScrollHeaderEffect;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.listenslide.dlna.log.DlnaLog;
import com.zaltatro.hw.app.fragment.record.adapter.CollectionSingerHolder;
import com.zaltatro.hw.app.fragment.record.config.AlbumRepository;
import com.zaltatro.hw.app.fragment.record.config.AlbumRepositoryImpl;
import com.zaltatro.hw.app.fragment.record.widget.ArrowTextView;
import com.zaltatro.hw.app.fragment.record.widget.CollectionDetailDialog;
import com.zaltatro.hw.app.fragment.repo.adapter.HifiAlbumAdapter2;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.app.util.AccountGuard;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.album.HifiSingerInfo;
import com.zaltatro.hw.biz.repo.HifiListSource;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.impl.HifiAlbumRepository;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Collection detail screen; it also acts as the click listener for the refresh button and any view
 * with the back button id.
 */
public class ViperCollectionDetailFragment extends DelegateFragment implements View.OnClickListener {
    private static final String TAG = "";
    /**
     * Static, so the collection from the latest setCollection call is what every instance reads;
     * sCollectionId holds its tag id as text, and "0" makes message 2 treat the first page as the
     * last.
     */
    private static HifiSingerInfo sCollection;
    private static String sCollectionId = "";
    protected Bitmap coverBitmap;
    protected Bitmap blurBitmap;
    private HifiListSource singerRepo;
    private AlbumRepository recordProvider;
    private boolean pendingRefresh = false;
    private LayoutInflater layoutInflater = null;
    /**
     * One-based page for the next request; the UI handler adds one after each non-empty page and a
     * reset puts it back to 1, so a failed request retries the same page; a value of 1 also tells
     * the UI handler to add the list headers.
     */
    private int currentPage = 1;
    /**
     * Set only by a non-refresh request and cleared by each show method, so scrolling to the
     * bottom can't queue another page until the previous request has ended in some view state.
     */
    private boolean loadingInProgress = false;
    /**
     * Set by UI message 7 and cleared by message 8 or a reset; while true, requestAlbums posts
     * nothing.
     */
    private boolean reachedEnd = false;
    /**
     * Set to TYPE_ALBUM on each play tap; message 6 records recent play only for that type.
     */
    private int sortType = AlbumItem.TYPE_ALBUM;
    /**
     * Album whose play button was tapped last; messages 5 and 6 read it on the work looper.
     */
    private HifiAlbum selectedAlbum = null;
    private String keyword;
    private String sourcePrefix = "";
    /**
     * Replaced by message 5 with the selected album's tracks, then played by UI message 14 and
     * counted by message 6.
     */
    private List<KGSong> songs = new ArrayList<>();
    private UiHandler uiHandler;
    /**
     * Built on getWorkLooper(); list results (2), song fetches (5) and recent-play records (6) are
     * posted here.
     */
    private WorkHandler workHandler;
    private Context context;
    /**
     * Built on workThread's looper; only page requests (message 1) are posted here.
     */
    private WorkHandler threadHandler;
    private Activity activity;
    private HandlerThread workThread;
    private ViperGridView albumGrid;
    private HifiAlbumAdapter2 albumAdapter;
    private View listTitleView;
    private View headerView;
    private LinearLayout headerLayout;
    private KGScrollRelateLayout scrollLayout;
    private ScrollHeadListener scrollListener;
    /**
     * Zero means the header has not been measured yet; the first onScroll call measures it.
     */
    private int headerHeight = 0;
    private int titleBarHeight;
    /**
     * Scroll offset, header height minus two title bar heights, past which the title bar starts
     * fading in.
     */
    private int scrollHeight;
    private TextView titleBarTag;
    private TextView mainText;
    private CollectionSingerHolder singerAdapter;
    private CollectionSingerHolder.ViperSingerActionListener adapterListener;
    private ArrowTextView introText;
    private ImageView coverImage;
    private CollectionDetailDialog shareDialog;
    private final int defaultPage = 2;
    private final int pageLimit = 3;
    /**
     * Passed as the type argument of each tag album request.
     */
    private int albumType = 2;
    /**
     * At most one of these two footers is attached at a time; UI messages 7 and 8 swap them.
     */
    private View loadingFooter;
    private View emptyFooter;
    private AtomicLong requestCounter;
    /**
     * Singer rows of the collection, loaded once on the background thread and shown as a header
     * with the first page.
     */
    private List<HiFiSinger> singers;
    /**
     * Image inside the loading footer whose bottom margin updateViewMargin adjusts.
     */
    private ImageView loadingEmptyView;

    private RequestManager glideManager;


    private View loadingBar;
    private View emptyView;
    private View refreshLayout;
    private View refreshButton;

    //区域滚动处理
    private TitleAlphaHelper headerScroller = new TitleAlphaHelper();
    /**
     * The header helper follows the whole scroll offset; this one drives the title bar and its tag
     * text, starting transparent.
     */
    private TitleAlphaHelper titleBarScroller = new TitleAlphaHelper();

    @Override
    public void onClick(View view) {
        // Refresh passes refresh=true without a reset, so it shows the loading view and requests
        // currentPage again while keeping albums already shown.
        int id = view.getId();
        if (id == R.id.btn_refresh) {
            if (AccountGuard.isAccountReady(getContext())) {
                requestAlbums(false, true);
            } else {
                AccountGuard.reserveHook(getContext());
            }

        } else if (id == R.id.btn_back) {
            DebugLog.e(TAG, "点击 页面返回！");
            finish();
        }
    }

    /**
     * 请求专辑列表
     */
    private void requestAlbums(boolean reset, boolean refresh) {
        // Entry point for every album request: the first load resets, refresh forces a request,
        // and scrolling to the bottom asks for the next page.
        DlnaLog.log(TAG, "");
        // A reset drops loaded albums and the end flag so paging starts again from page 1.
        if (reset) {
            currentPage = 1;
            albumAdapter.clearAlbums();
            reachedEnd = false;
        }
        if (reachedEnd) {
            return;
        }
        // Drops a request still waiting in the queue so only the newest one runs; the fetch itself
        // reads currentPage when it starts.
        threadHandler.removeMessages(1);
        // A refresh skips the loadingInProgress check and does not set it; arg1 of 1 makes message
        // 1 switch to the loading view first.
        if (refresh) {
            Message.obtain(threadHandler, 1, 1, 0).sendToTarget();
        } else if (!loadingInProgress) {
            loadingInProgress = true;
            Message.obtain(threadHandler, 1).sendToTarget();
        }
    }

    /**
     * 显示空白布局
     */
    private void showEmptyView() {
        // Each of the four view-state methods clears loadingInProgress, so whichever state a
        // request ends in allows the next page request.
        loadingInProgress = false;
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        albumGrid.setVisibility(View.GONE);
    }

    private void showAlbumList() {
        loadingInProgress = false;
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        albumGrid.setVisibility(View.VISIBLE);
    }

    /**
     * 显示loading布局
     */
    private void showLoadingView() {
        loadingInProgress = false;
        albumGrid.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * 显示错误布局
     */
    private void showErrorView() {
        loadingInProgress = false;
        refreshLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        albumGrid.setVisibility(View.GONE);
    }

    private void initHeaderScroll() {
        // The title bar height sets both the fade range of the title bar and, doubled, the
        // threshold computed in ScrollHeadListener.
        titleBarHeight = DisplayUtils.getTitleBarHeight();
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "initHeaderScroll()：titleH  " + titleBarHeight);
        }
        int headHeight = (int) getResources().getDimension(R.dimen.hw_650px_height);
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "initHeaderScroll()：headH  " + headHeight);
        }
        // Header effect range comes from a fixed dimension, independent of the measured header
        // height.
        headerScroller.setScrollRange(headHeight);
        headerScroller.setTargetView(headerLayout);
        headerScroller.setBackgroundView(headerLayout);
        headerScroller.setEffect(new ScrollHeaderEffect());

        titleBarScroller.setScrollRange(titleBarHeight);
        titleBarScroller.setBackgroundView(getTitleDelegate().getTitleBar());
        titleBarScroller.setTargetView(titleBarTag);
        // Starts transparent so the title bar tag appears only after the header has scrolled away.
        titleBarScroller.setAlpha(0.0f);
    }


    /**
     * 界面滚动回调：改变头部
     */
    private class ScrollHeadListener extends KGScrollHeadListener {

        /**
         * Receives the grid's scroll events and maps them onto the header and title bar fades, and
         * triggers loading of the next page.
         */
        public ScrollHeadListener(KGScrollRelateLayout relateLayout) {
            super(relateLayout);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Header height is read lazily because the layout has no height until it is laid out;
            // for example a 600 px header and a 100 px title bar give a threshold of 400 px.
            if (ViperCollectionDetailFragment.this.headerHeight == 0) {
                ViperCollectionDetailFragment.this.headerHeight = ViperCollectionDetailFragment.this.headerLayout.getHeight();
                ViperCollectionDetailFragment.this.scrollHeight = ViperCollectionDetailFragment.this.headerHeight - ViperCollectionDetailFragment.this.titleBarHeight * 2;
                if (DebugLog.DEBUG) {
                    DebugLog.e(TAG, "ScrollHeadListener()>onScroll()获得headLayoutViewHeight：" + ViperCollectionDetailFragment.this.headerHeight);
                }
                if (DebugLog.DEBUG) {
                    DebugLog.e(TAG, "ScrollHeadListener()>onScroll()获得 mScrollHeight：" + ViperCollectionDetailFragment.this.scrollHeight);
                }
            }
            int scrollY = ViperCollectionDetailFragment.this.scrollLayout.getScrollY();
            ViperCollectionDetailFragment.this.headerScroller.onScrollChanged(ViperCollectionDetailFragment.this.scrollLayout.getScrollY());
            // With that 400 px threshold, scrollY 450 passes 50 to the title bar helper, whose
            // range was set to the 100 px title bar height.
            if (scrollY > ViperCollectionDetailFragment.this.scrollHeight) {
                ViperCollectionDetailFragment.this.titleBarScroller.onScrollChanged(scrollY - ViperCollectionDetailFragment.this.scrollHeight);
                if (DebugLog.DEBUG) {
                    DebugLog.e(TAG, "ScrollHeadListener()>onScroll()>>mScrollHead 超过界限，开始标题bar渐变   scrollY - mScrollHeight:" + (scrollY - ViperCollectionDetailFragment.this.scrollHeight));
                }
            } else {
                // Below the threshold the title bar is forced fully transparent, so scrolling back
                // up hides it again.
                ViperCollectionDetailFragment.this.titleBarScroller.setAlpha(0.0f);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            super.onScrollStateChanged(absListView, scrollState);
            if (DebugLog.DEBUG) {
                DebugLog.e(TAG, "ScrollHeadListener()>onScrollStateChanged()>> scrollState:" + scrollState);
            }
            // Only fling or idle states count, not touch scrolling; with 25 items, last visible
            // position 24 reaches the bottom.
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    && absListView.getLastVisiblePosition() >= absListView.getCount() - 1) {
                this.onScrolledToBottom();
            }
        }

        public void onScrolledToBottom() {
            DebugLog.log(ViperCollectionDetailFragment.TAG, "ViperGridView>>scrollToBottom()滑动到底部");
            // Non-refresh request, ignored while a page is loading or after the end has been
            // reached.
            requestAlbums(false, false);
        }

    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleBarStyle(0);
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setMenuVisible(false);
        titleBarTag = (TextView) findViewById(R.id.title_bar_tag);
        headerLayout = (LinearLayout) findViewById(R.id.header_view_layout);
        // Tapping anywhere on the header opens the share dialog.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
    }

    private View createLoadingFooter() {
        // Uses layoutInflater from onViewCreated and attaches to no parent, since it is added as a
        // grid footer later.
        View footer = layoutInflater.inflate(R.layout.loading_layout2, null);
        ((TextView) footer.findViewById(R.id.progress_info)).setText(R.string.more);
        // Kept so updateViewMargin can move the image inside this footer.
        loadingEmptyView = (ImageView) footer.findViewById(R.id.loading_empty);
        return footer;
    }

    private void initViews() {
        // Must run after onViewCreated because the footers and headers use layoutInflater.
        loadingBar = findViewById(R.id.loading_bar);
        emptyView = findViewById(R.id.common_empty);
        ((TextView) emptyView.findViewById(R.id.empty_result_text))
                .setText(R.string.hifi_album_empty_tips);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshButton = findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        loadingFooter = createLoadingFooter();
        emptyFooter = ViperUtils.createNoMoreView(context);
        //顶部标题
        initTitleBar();
        //顶部组合列表
        adapterListener = new CollectionSingerHolder.ViperSingerActionListener() {
            @Override
            public <Bean> void onItemClick(View view, Bean bean) {
                if (!LoginManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                if (!DisplayUtils.isNetworkConnected(getActivity())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (bean instanceof HiFiSinger) {
                    openSingerDetail((HiFiSinger) bean);
                }
            }

            @Override
            public <Bean> void onItemLongClick(View view, Bean bean) {
                if (!LoginManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                if (!DisplayUtils.isNetworkConnected(getActivity())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (bean instanceof SingerAlbum) {
                    openAlbumDetail((SingerAlbum) bean);
                }
            }
        };
        singerAdapter = new CollectionSingerHolder(this, glideManager, getContext().getLayoutInflater(), adapterListener);
        //专辑列表
        albumGrid = (ViperGridView) findViewById(R.id.album_list);
        albumAdapter = new HifiAlbumAdapter2(context);
        albumAdapter.setSelectable(false);
        albumAdapter.setSource5(keyword);
        // Play tap: caches the album and hands the fetch of its tracks to the work handler.
        HifiAlbumAdapter2.OnPlayClickListener playClickListener = new HifiAlbumAdapter2.OnPlayClickListener() {
            @Override
            public void onPlayClick(HifiAlbum album, View obj, int position, String source) {
                sortType = AlbumItem.TYPE_ALBUM;
                //缓存选中的专辑对象用于加入最近播放使用
                selectedAlbum = album;
                // obj carries the tapped view so UI message 14 can start the fly animation from
                // it.
                Message message = new Message();
                message.what = 5;
                message.obj = obj;
                message.arg1 = album.getAlbum_id();
                // Removing a pending message 5 means rapid taps before the fetch starts only play
                // the last album.
                workHandler.removeMessages(5);
                workHandler.sendMessage(message);
                // Tracking reads sCollection, so setCollection must have been called with a
                // non-null value.
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20209).setFt(recordTagName).setSvar1("")
                        .setAbsSvar3(selectedAlbum.getAlbum_name()).setSvar4(sCollection.getSingerName()));
            }
        };
        albumAdapter.setOnPlayClickListener(playClickListener);
        albumGrid.setAdapter(albumAdapter);
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions below the header count belong to headers, not albums; with three
                // headers, position 5 maps to adapter item 2.
                if (i == 0 || i < albumGrid.getHeaderViewsCount()) {
                    return;
                }
                HifiAlbum album = (HifiAlbum) albumAdapter.getItem(i - albumGrid.getHeaderViewsCount());
                // A missing album or a non-positive id cannot open a detail page, so only a toast
                // is shown.
                if (album == null || album.getAlbum_id() <= 0) {
                    ToastUtils.show(context, "该专辑出错了");
                } else {
                    ViewUtils.hideSoftInput(albumGrid);
                    // Detail pages get a path of the play path captured in onCreate followed by
                    // the album name.
                    ViperUtils.setOverridePath(sourcePrefix + "" + album.getAlbum_name());
                    Bundle bundle = new Bundle();
                    bundle.putInt("albumid", album.getAlbum_id());
                    bundle.putString("time", album.getPublish_date());
                    bundle.putString("singer", album.getSingername());
                    bundle.putString("mTitle", album.getAlbum_name());
                    bundle.putString("mTitleClass", album.getAlbum_name());
                    bundle.putInt("singerid", album.getSingerid());
                    bundle.putInt("album_count", album.getHeat());
                    startFragment(AlbumDetailFragment.class, bundle);
                    BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20210).setFt(recordTagName).setSvar1("")
                            .setAbsSvar3(album.getAlbum_name()).setSvar4(sCollection.getSingerName()));
                }
            }
        });
        //专辑列表区域滚动
        headerView = layoutInflater.inflate(R.layout.viper_collection_detail_head_layout, null);
        // Transparent first header of the grid; it counts in getHeaderViewsCount, which item
        // clicks subtract.
        headerView.setAlpha(0);
        albumGrid.addHeaderView(headerView);
        listTitleView = layoutInflater.inflate(R.layout.viper_collection_detail_list_title_layout, null);
        scrollLayout = (KGScrollRelateLayout) findViewById(R.id.scroll_layout);
        // One listener drives both the header effects and paging, so it replaces any other scroll
        // listener on the grid.
        scrollListener = new ScrollHeadListener(scrollLayout);
        albumGrid.setOnScrollListener(scrollListener);
        // These views live inside headerLayout, not the grid headers, so initTitleBar must have
        // run first.
        mainText = headerLayout.findViewById(R.id.collection_main_text);
        introText = headerLayout.findViewById(R.id.collection_intro_text);
        coverImage = headerLayout.findViewById(R.id.collection_cover);
        // Runs last because it needs headerLayout and titleBarTag from initTitleBar.
        initHeaderScroll();

    }

    private void openSingerDetail(HiFiSinger item) {
        // Same path scheme as album clicks, with the singer name appended.
        ViperUtils.setOverridePath(sourcePrefix + "" + item.getSingerName());
        Bundle bundle = new Bundle();
        bundle.putString("apm_from_page_source", "player");
        bundle.putString("singer_search", item.getSingerName());
        bundle.putInt("singer_id_search", item.getSingerId());
        bundle.putParcelable("singer_info", null);
        startFragment(SingerDetailFragment.class, bundle);
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20214).setFt(recordTagName)
                .setSvar1(item.getSingerName()).setSvar4(sCollection.getSingerName()));
    }

    private void openAlbumDetail(SingerAlbum item) {
        ViperUtils.setOverridePath(sourcePrefix + "" + item.getAlbumName());
        Bundle bundle = new Bundle();
        // Bundle keys match the grid item click, except that album_count is not set here.
        bundle.putInt("albumid", (int) item.getAlbumId());
        bundle.putString("time", item.getPublishTime());
        bundle.putString("singer", item.getSingerName());
        bundle.putString("mTitle", item.getAlbumName());
        bundle.putString("mTitleClass", item.getAlbumName());
        bundle.putInt("singerid", item.getSingerId());
        startFragment(AlbumDetailFragment.class, bundle);
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20210).setFt(recordTagName)
                .setSvar1("").setSvar2(item.getSingerName() + "")
                .setAbsSvar3(item.getAlbumName()).setSvar4(sCollection.getSingerName()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide manager bound to this fragment's context, used for the header cover and handed to
        // the singer header.
        glideManager = com.bumptech.glide.Glide.with(getContext());
        recordProvider = new AlbumRepositoryImpl();
        // Captured once; it prefixes override paths and the source path of songs played from here.
        sourcePrefix = ViperUtils.getPlayPath();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view.
        return inflater.inflate(R.layout.viper_record_collection_detail_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        this.context = getContext();
        // Constructed without a looper, so it binds to the calling main thread and all its view
        // changes run there.
        uiHandler = new UiHandler(this);
        workHandler = new WorkHandler(getWorkLooper(), this);
        // The thread must be started before getLooper is called, or that call waits for a looper
        // that never arrives.
        workThread = new HandlerThread("viper_collection_detail_thread", getWorkLooperThreadPriority());
        workThread.start();
        threadHandler = new WorkHandler(workThread.getLooper(), this);
        albumRepo = new HifiBillRepository(context);
        singerRepo = new HifiAlbumRepository();
        // Registered on the local broadcast bus so footer margins follow playback changes.
        listenPartReceiver = new ListenPartReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listen_part_changed");
        BroadcastUtils.registerLocal(listenPartReceiver, filter);
        if (getArguments() != null) {
            // Tag name is sent as the ft field of every tracking event from this page.
            recordTagName = getArguments().getString("record_tag_name");
        }
        // Views first: margins, header text and the first request all use views made in initViews.
        initViews();
        updateViewMargin();
        updateCollectionInfo();
        // First load resets paging and shows the loading view.
        requestAlbums(true, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so initViews sees this inflater.
        layoutInflater = LayoutInflater.from(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only checked for null before the song fetch in message 5.
     */
    private HifiBillRepository albumRepo;
    private String recordTagName;
    private ListenPartReceiver listenPartReceiver;

    /**
     * Non-static, so updateViewMargin acts on the enclosing fragment; the weak reference only
     * checks that it still exists.
     */
    class ListenPartReceiver extends BroadcastReceiver {
        private final WeakReference<ViperCollectionDetailFragment> fragmentRef;

        public ListenPartReceiver(ViperCollectionDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ViperCollectionDetailFragment fragment = fragmentRef.get();
            if (fragment != null) {
                String action = intent.getAction();
                // Any other action on this receiver is ignored.
                if ("com.zaltatro.android.music.listen_part_changed".equals(action))
                    updateViewMargin();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onActivityCreated.
        BroadcastUtils.unregisterAll(listenPartReceiver);
        // Pending work and UI messages are dropped so none touch views after destroy; handlers
        // also check isAlive.
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (singerAdapter != null) {
            singerAdapter.clear();
        }
        // Recycling errors are only logged so destroy completes.
        try {
            if (albumAdapter != null) {
                albumAdapter.recycle();
            }
        } catch (Exception e) {
            DebugLog.print(e.getMessage());
        }
    }

    /**
     * Must be called before the fragment is shown, since the header and every request read the
     * collection.
     */
    public static void setCollection(HifiSingerInfo collection) {
        sCollection = collection;
        // Null clears the collection but keeps the previous id; a tag id of 0 gives "0", which
        // limits the list to one page.
        if (sCollection != null) {
            sCollectionId = sCollection.getAlbumTagId() + "";
        }
    }

    private void updateCollectionInfo() {
        if (sCollection != null) {
            titleBarTag.setText(sCollection.getSingerName());
            mainText.setText(sCollection.getSingerName());
            showIntro(sCollection.getSingerIntro());
            // Loaded as a bitmap into a target so it can be kept for the share dialog as well as
            // shown.
            glideManager.load(StringUtils.getResizedImageUrl(sCollection.getSingerImage(), 480)).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    coverImage.setImageBitmap(bitmap);
                    coverBitmap = bitmap;
                }

                @Override
                public void onLoadFailed(Exception e, Drawable drawable) {

                }
            });
        }
    }

    private void showIntro(String intro) {
        if (TextUtils.isEmpty(intro)) {
            // An empty or null intro shows fixed placeholder text instead.
            introText.setText("暂无合集简介");
        } else {
            // Posted so mainText has been laid out and getLineCount reflects the real wrap.
            mainText.post(new Runnable() {
                @Override
                public void run() {
                    // A title wrapping to 2 lines leaves room for 3 intro lines; 1 line, or more
                    // than 2, allows 4.
                    if (mainText.getLineCount() == 2) {
                        introText.setEllipsizedText(intro.trim(), 3);
                    } else {
                        introText.setEllipsizedText(intro.trim(), 4);
                    }
                }
            });
        }
    }

    @Override
    public void onFragmentResume() {
    }

    @Override
    public void onFragmentPause() {
    }

    @Override
    public void updateViewMargin() {
        // While streaming with a non-empty queue, the image margin becomes 100 dp and the end
        // footer 130 dp tall; otherwise 70 dp and 120 dp.
        if (PlaybackServiceUtil.isStreaming() && PlaybackServiceUtil.getQueueSize() > 0) {
            ViewUtils.setMargins(loadingEmptyView, 0, 0, 0, DisplayUtils.dip2px(100.0F));
            loadingEmptyView.requestLayout();

            // -1 is MATCH_PARENT width for the footer.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, DisplayUtils.dip2px(130.0F));
            emptyFooter.setLayoutParams(params);
        } else {
            ViewUtils.setMargins(loadingEmptyView, 0, 0, 0, DisplayUtils.dip2px(70.0F));
            loadingEmptyView.requestLayout();

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, DisplayUtils.dip2px(120.0F));
            emptyFooter.setLayoutParams(params);
        }
    }

    private void showShareDialog() {
        // Shown only while the activity is alive and not finishing.
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            // Created once with the bitmaps at that moment; later opens reuse it and only reset
            // text and cover URL.
            if (shareDialog == null) {
                shareDialog = new CollectionDetailDialog(this, coverBitmap, blurBitmap);
            }
            shareDialog.setTitleText(sCollection.getSingerName());
            shareDialog.setIntro(sCollection.getSingerIntro());
            shareDialog.setCoverUrl(sCollection.getSingerImage());
            // Lays the dialog out and binds the title, intro and cover set above.
            shareDialog.initViews();
            shareDialog.show();
        }
    }

    /**
     * 事件处理辅助线程
     */
    class WorkHandler extends Handler {
        /**
         * The same class serves both loopers; the weak reference is used for the liveness check
         * while other fields are read through the enclosing fragment.
         */
        private final WeakReference<ViperCollectionDetailFragment> fragmentRef;

        public WorkHandler(Looper looper, ViperCollectionDetailFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);

        }

        @Override
        public void handleMessage(Message msg) {
            ViperCollectionDetailFragment fragment = fragmentRef.get();
            // Messages arriving after the fragment is gone or no longer alive are dropped.
            if (fragment != null && fragment.isAlive()) {

                switch (msg.what) {
                    // Page request, run on workThread.
                    case 1:
                        waitForFragmentFirstStart();
                        // arg1 of 1, set by a refresh, switches to the loading view before
                        // fetching.
                        if (msg.arg1 == 1) {
                            //显示loading布局
                            uiHandler.removeMessages(2);
                            uiHandler.sendEmptyMessage(2);
                        }
                        // Without network the request ends in the error view, leaving currentPage
                        // unchanged for a retry.
                        if (!DisplayUtils.isNetworkConnected(getActivity())) {
                            showToast(R.string.no_network);
                            //显示error布局
                            uiHandler.removeMessages(4);
                            uiHandler.sendEmptyMessage(4);
                            return;
                        }
                        // Offline mode also ends in the error view and shows the offline dialog.
                        if (!LoginManager.isOnlineMode()) {
                            try {
                                //显示error布局
                                uiHandler.removeMessages(4);
                                uiHandler.sendEmptyMessage(4);
                                DisplayUtils.showOfflineDialog(getActivity());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        if (requestCounter == null) {
                            requestCounter = new AtomicLong(1000L);
                        }
                        //更新组合列表数据
                        if ((singers == null || singers.size() == 0) && recordProvider != null && sCollection != null) {
                            // Loaded only while the list is empty, so later pages and retries
                            // after a success do not reload singers.
                            singers = recordProvider.loadSingerAlbums(sCollection.getSingers());
                        }
                        if (DebugLog.DEBUG) {
                            DebugLog.e(TAG, "更新加载专辑列表数据,当前页面数mCurrentPage：" + currentPage);
                        }
                        //更新专辑列表数据
                        List<HifiAlbum> albums = null;
                        try {
                            // Tag id 0 means the albums came with the collection; every request
                            // returns that same list, and message 2 then marks the end so it is
                            // added once.
                            if (sCollection.getAlbumTagId() == 0) {//服务端传的数据
                                albums = sCollection.getAlbums();
                            } else {//拉取接口数据
                                // Pages of 20 albums for the collection tag, starting from
                                // currentPage.
                                albums = HifiProtocol.getHifiAlbumsByTag(sCollectionId + "", "", albumType, currentPage, 20, null, 0L);
                            }
                        } catch (ConnectTimeoutException e) {
                            DebugLog.e(TAG, "" + e.getMessage());
                            //显示error界面
                            uiHandler.removeMessages(4);
                            uiHandler.sendEmptyMessage(4);
                            return;
                        }
                        // A null result becomes an empty list, which message 2 treats as an empty
                        // page.
                        if (albums == null)
                            albums = new ArrayList<>();
                        //专辑列表
                        Message messageAlbum = Message.obtain();
                        messageAlbum.what = 2;
                        messageAlbum.obj = albums;
                        // Result goes to the work looper handler, not back to this thread.
                        fragment.workHandler.sendMessage(messageAlbum);
                        break;

                    // Decides the footer and view state for a fetched page.
                    case 2:
                        DebugLog.log(TAG, "");
                        //获取专辑列表数据完成
                        List<HifiAlbum> albumList = (List<HifiAlbum>) msg.obj;
                        // An empty page or collection id "0" marks the end; otherwise
                        // HifiProtocol.albumTotal below HifiProtocol.defaultPageSize also does,
                        // and anything else shows the loading footer.
                        if ((albumList != null && albumList.size() == 0) || (albumList == null && currentPage > 0) || "0".equals(sCollectionId)) {
                            //显示已经到达底部
                            uiHandler.removeMessages(7);
                            uiHandler.sendEmptyMessage(7);
                        } else if (HifiProtocol.albumTotal < HifiProtocol.defaultPageSize) {
                            //显示已经到达底部
                            uiHandler.removeMessages(7);
                            uiHandler.sendEmptyMessage(7);
                        } else {
                            //显示还没到达底部
                            uiHandler.removeMessages(8);
                            uiHandler.sendEmptyMessage(8);
                        }
                        // The footer message is posted before this one, so the UI handler sets the
                        // footer before adding albums.
                        if (albumList != null && albumList.size() > 0) {
                            if (DebugLog.DEBUG) {
                                DebugLog.e(TAG, albumList.size() + "");
                            }
                            //显示专辑列表界面
                            uiHandler.removeMessages(1);
                            Message message = new Message();
                            message.what = 1;
                            message.obj = albumList;
                            uiHandler.sendMessage(message);
                        } else {
                            // An empty page after earlier pages keeps the list visible; only a
                            // first empty page shows the empty view.
                            if (albumAdapter != null && albumAdapter.getCount() != 0) {//以前获取过数据，只显示列表内容
                                uiHandler.removeMessages(10);
                                uiHandler.sendEmptyMessage(10);
                            } else {
                                //显示空白页面
                                uiHandler.removeMessages(5);
                                uiHandler.sendEmptyMessage(5);
                            }
                        }
                        break;
                    // Fetches the tracks of selectedAlbum for the play tap.
                    case 5:
                        showToast(R.string.more);
                        int type = msg.arg1;
                        if (albumRepo != null && selectedAlbum != null) {
                            try {
                                // Page 1 of the album's songs; each gets a source path built from
                                // the play path and album name.
                                songs = HifiProtocol.getAlbumDetailSongs(selectedAlbum.getAlbum_id(), selectedAlbum.getAlbum_name(), 1, getSourcePath(), "").getSongs();
                                for (KGSong song : songs) {
                                    song.setSourcePath(sourcePrefix + "" + selectedAlbum.getAlbum_name());
                                }
                                // obj is the tapped view, passed on for the fly animation.
                                Message message = new Message();
                                message.what = 14;
                                message.obj = msg.obj;
                                uiHandler.removeMessages(14);
                                uiHandler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure in fetching shows an error toast instead of playing.
                                uiHandler.removeMessages(13);
                                uiHandler.sendEmptyMessage(13);
                            }
                        }
                        break;

                    // Records the played album in the recent playlist after playback starts.
                    case 6:
                        if (sortType == AlbumItem.TYPE_ALBUM && selectedAlbum != null) {
                            AlbumItem albumItem = new AlbumItem();
                            albumItem.setAlbumId(selectedAlbum.getAlbum_id());
                            albumItem.setAlbumName(selectedAlbum.getAlbum_name());
                            albumItem.setCover(selectedAlbum.getCover());
                            albumItem.setSingerName(selectedAlbum.getSingername());
                            albumItem.setUserId(UserVipHelper.getUserId());
                            albumItem.setSongCount(songs.size());
                            albumItem.setPlayTime(System.currentTimeMillis());
                            albumItem.setType(AlbumItem.TYPE_ALBUM);
                            // Any non-zero privilege is stored as 1.
                            if (selectedAlbum.getPrivilege() != 0) {
                                albumItem.setPrivilege(1);
                            }
                            PlaylistDao.insertOrUpdatePlaylist(albumItem, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * ui事件处理
     */
    static class UiHandler extends Handler {

        /**
         * Runs on the main thread; every view and adapter change from the request chains happens
         * here.
         */
        private final WeakReference<ViperCollectionDetailFragment> fragmentRef;

        public UiHandler(ViperCollectionDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ViperCollectionDetailFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                switch (msg.what) {
                    case 1:
                        // First page only: the singer row and list title are added as headers
                        // before the albums.
                        if (fragment.currentPage == 1) {
                            if (fragment.singers != null && fragment.singers.size() > 0) {
                                fragment.singerAdapter.setSingers(fragment.singers);
                                // Removed before adding so the singer header appears once.
                                fragment.albumGrid.removeHeaderView(fragment.singerAdapter.getView());
                                fragment.albumGrid.addHeaderView(fragment.singerAdapter.getView());
                            }
                            fragment.albumGrid.addHeaderView(fragment.listTitleView);
                        }
                        // Advanced here, after a non-empty page is shown, so the next request asks
                        // for the following page.
                        fragment.currentPage++;
                        //显示专辑列表界面
                        fragment.showAlbumList();
                        List<HifiAlbum> albumList = (List<HifiAlbum>) msg.obj;
                        //加载专辑列表
                        fragment.albumAdapter.addAlbums(albumList);
                        // Reapplies keyword to the adapter after new albums are added.
                        fragment.albumAdapter.setSource5(fragment.keyword);
                        break;
                    case 2:
                        fragment.showLoadingView();
                        break;

                    case 4:
                        //显示error界面
                        fragment.showErrorView();
                        break;
                    case 5:
                        //空白列表
                        fragment.showEmptyView();
                        break;
                    // End reached: blocks further requests and shows the non-selectable end footer
                    // in place of the loading footer.
                    case 7://显示已经到达底部
                        int footersCount = fragment.albumGrid.getFooterViewsCount();
                        fragment.reachedEnd = true;
                        if (footersCount > 0) {
                            fragment.albumGrid.removeFooterView(fragment.loadingFooter);
                            fragment.albumGrid.removeFooterView(fragment.emptyFooter);
                            fragment.albumGrid.addFooterView(fragment.emptyFooter, null, false);
                        } else {
                            fragment.albumGrid.addFooterView(fragment.emptyFooter, null, false);

                        }
                        break;
                    // More pages: clears the end flag and shows the non-selectable loading footer
                    // in place of the end footer.
                    case 8://显示正在loading界面
                        footersCount = fragment.albumGrid.getFooterViewsCount();
                        fragment.reachedEnd = false;
                        if (footersCount > 0) {
                            fragment.albumGrid.removeFooterView(fragment.emptyFooter);
                            fragment.albumGrid.removeFooterView(fragment.loadingFooter);
                            fragment.albumGrid.addFooterView(fragment.loadingFooter, null, false);
                        } else {
                            fragment.albumGrid.addFooterView(fragment.loadingFooter, null, false);
                        }
                        break;
                    // Earlier albums stay visible when a later page comes back empty.
                    case 10:
                        fragment.showAlbumList();
                        break;

                    case 13:
                        fragment.showToast(R.string.viper_load_data_error);
                        break;
                    case 14:

                        // Plays only if songs were fetched and the fragment still has a context
                        // and activity.
                        if (fragment.songs != null && fragment.songs.size() > 0 && fragment.getContext() != null && fragment.getActivity() != null) {
                            KGSong[] songsArray = new KGSong[fragment.songs.size()];
                            fragment.songs.toArray(songsArray);
                            // Playback starts only once the animation from the tapped view
                            // finishes.
                            FlyAnimationUtil.flyFromCenterX(fragment.getContext(), (View) msg.obj, new FlyAnimationUtil.AnimationCallback() {
                                @Override
                                public void onAnimationFinished() {
                                    // Plays the whole album from its first track.
                                    PlaybackServiceUtil.playAll(fragment.getContext(),
                                            songsArray,
                                            0,
                                            -3L,
                                            fragment.getContext().getPagePath(),
                                            fragment.getContext().getMusicFeesDelegate(),
                                            true);
                                    // Recording the play after playback starts keeps song count
                                    // and time in line with what was played.
                                    fragment.workHandler.removeMessages(6);
                                    fragment.workHandler.sendEmptyMessage(6);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
