/*
 * Shows one theme's playlists as a paged grid under a fading header, and starts playback of a
 * playlist's songs when its play button is tapped. Page loading is a chain of message codes:
 * loadData posts code 1 to a handler on a private HandlerThread, which queries one page and
 * forwards the list as code 2 to workHandler, which chooses UI codes that UiHandler applies on the
 * main thread to swap footers, state views and adapter contents. A play tap follows its own chain
 * through codes 5, 14 and 6: fetch the songs, animate and start playback, then save the playlist
 * locally. The paging state (currentPage, reachedEnd, loading) and the chosen bill and its songs
 * are fields shared by these handlers across threads. The static theme item must be set through
 * setPlayListItem before onActivityCreated runs, since that method reads its name without a null
 * check.
 */
package com.zaltatro.hw.app.fragment.repo.playlist;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.widget.KGScrollHeadListener;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.common.widget.scroll.effect.ScrollHeaderEffect;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.listenslide.dlna.log.DlnaLog;
import com.zaltatro.hw.app.fragment.record.widget.ArrowTextView;
import com.zaltatro.hw.app.fragment.record.widget.CollectionDetailDialog;
import com.zaltatro.hw.app.fragment.record.widget.RecordTagAlbumGridView;
import com.zaltatro.hw.app.fragment.record.config.AlbumRepository;
import com.zaltatro.hw.app.fragment.record.config.AlbumRepositoryImpl;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ViperThemePlayList;
import com.zaltatro.hw.app.fragment.repo.playlist.adapter.BillAdapter;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.app.util.AccountGuard;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * <p/>
 * 文件描述：主题歌单列表
 */
public class ViperThemeDetailFragment extends DelegateFragment
        implements View.OnClickListener {
    private static final String TAG = "";

    /**
     * Created in onActivityCreated and used from worker threads, both for bill pages (code 1) and
     * for a bill's songs (code 5).
     */
    private HifiBillRepository billRepo;
    private LinearLayout headerLayout;
    /**
     * Set in onViewCreated, which the fragment lifecycle runs before onActivityCreated, where
     * initViews needs it to inflate the grid header and the loading footer.
     */
    private LayoutInflater inflater = null;
    //歌曲列表的页数
    private int currentPage = 1;
    //是否正在加载数据
    private boolean loading = false;
    //是否已经加载到列表尾部
    private boolean reachedEnd = false;
    /**
     * Id of the latest page request, taken from requestSeq in worker code 1 and passed to the
     * repository with that query.
     */
    private long currentRequestId = -1;

    private RecordTagAlbumGridView billGridView;
    private BillAdapter billAdapter;
    protected BillAdapter.OnBillClickListener itemClickListener;

    private Context context;
    private Activity activity;
    /**
     * Runs on the looper from getWorkLooper and takes page results (code 2), song fetches (code 5)
     * and the local save after playback (code 6).
     */
    private LoadHandler workHandler;
    private UiHandler uiHandler;
    /**
     * Private thread created and started in onActivityCreated; its looper backs loadThreadHandler.
     */
    private HandlerThread workThread;
    /**
     * Receives only page requests (code 1); loadData removes a pending one before posting, so at
     * most one request waits in its queue.
     */
    private LoadHandler loadThreadHandler;
    private View emptyView;
    private View loadingBar;
    private View refreshLayout;
    private View btnRefresh;
    private View footerLoadingView;
    private View footerNoMoreView;

    private ImageView loadingEmptyView;

    /**
     * Listens for the listen-part broadcast so the footer margins follow whether the playback
     * queue is empty.
     */
    private ListenPartChangeReceiver partChangeReceiver;

    private AlbumRepository recordHelper;

    public int sortType = 1;
    private String sourcePath;
    /**
     * Songs of the playlist whose play button was tapped last; replaced on the worker thread in
     * code 5, read on the main thread in UI code 14 and again in worker code 6 for the saved song
     * count.
     */
    private List<KGSong> songList = new ArrayList<>();
    /**
     * Created on the first page request and starting at 1000, so the first request id is 1000, the
     * next 1001, and so on.
     */
    private AtomicLong requestSeq;
    /**
     * Bill chosen by the last play tap; buildSongs uses its name for song sources and worker codes
     * 5 and 6 use its id and details.
     */
    private Bill currentBill;
    /**
     * Worker code 6 saves the playlist only while this equals AlbumItem.DEFAULT_TYPE; onPlayClick
     * resets it on every tap.
     */
    private int sourceType = AlbumItem.DEFAULT_TYPE;
    private ImageView coverView;
    private TextView mainText;
    private ArrowTextView introText;
    private CollectionDetailDialog shareDialog;
    protected Bitmap blurBitmap;
    protected Bitmap coverBitmap;// 专辑/歌手/用户详情的封面图
    private RequestManager glideManager;

    //歌单头布局高度
    private int headHeight = 0;
    /**
     * Scroll offset past which the title bar starts to fade in: header height minus twice the
     * title bar height, measured on the first scroll after layout.
     */
    private int scrollHeight;
    private int titleHeight;

    private final int sortNewType = 2;
    private final int sortHotType = 3;

    private int columnCount = 2;

    /**
     * Drives the header effect over the header's scroll range, while titleScrollHelper below fades
     * the title tag over the title bar height.
     */
    private TitleAlphaHelper headScrollHelper = new TitleAlphaHelper();
    private TitleAlphaHelper titleScrollHelper = new TitleAlphaHelper();
    private KGScrollRelateLayout scrollLayout;
    private View headView;
    private TextView titleTag;
    private ScrollListener scrollListener;
    private TextView newSortView;
    private TextView hotSortView;
    /**
     * Values stored in sortType and sent as the sort argument of the bill query; sortType starts
     * at 1, equal to modeNew, so the "new" tab is selected first.
     */
    private final int modeNew = 1;
    private final int modeHot = 2;
    private View headImageLayout;

    /**
     * Static, so one theme item is shared by every instance of this fragment and must be set
     * before one is shown.
     */
    private static ViperThemePlayList.ThemePlayListItem playListItem;

    /**
     * The refresh button reloads without resetting to page 1 or clearing the grid, but still shows
     * the loading bar; when the account is not ready it calls AccountGuard.reserveHook instead of
     * loading.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_refresh) {
            if (AccountGuard.isAccountReady(getContext())) {
                loadData(false, true);
            } else {
                AccountGuard.reserveHook(getContext());
            }
        } else if (id == R.id.btn_back) {//返回
            DebugLog.e(TAG, "点击 页面返回！");
            finish();
        }
    }

    /**
     * 组装歌单的歌曲列表数据
     */
    private List<KGSong> buildSongs(List<HifiSong> result) {
        // The play source is set before the empty check, so it changes even when no songs come
        // back.
        UserVipHelper.setPlaySource("/歌单广场/更多/主题/"+playListItem.getName());
        List<KGSong> songList = new ArrayList<>();
        // Null and empty input both give a new empty list.
        if (result == null || result.size() == 0)
            return songList;
        for (HifiSong hifiSong : result) {
            // Each song's source is sourcePath, a slash, the theme name and then the bill name
            // with nothing between them; for example "/a", "Rock" and "Mix" give "/a/RockMix".
            KGSong kgSong = HifiProtocol.hifiSongToKGSong(hifiSong);

            if (sortType == modeNew) {
                kgSong.setSource(sourcePath + "/" +
                        playListItem.getName() + "" + currentBill.getCollectionName());
            } else {
                kgSong.setSource(sourcePath + "/" +
                        playListItem.getName() + "" + currentBill.getCollectionName());
            }
            songList.add(kgSong);
        }
        return songList;
    }

    /**
     * With reload set, the page is reset to 1, the adapter emptied and reachedEnd cleared before
     * the end check, so a reload always goes ahead. showLoading posts code 1 with arg1 1, which
     * makes the worker show the loading bar first, and ignores the loading flag; a scroll load
     * posts only when no load is in flight and sets the flag, so repeated bottom-scroll events
     * collapse into one request.
     */
    private void loadData(boolean reload, boolean showLoading) {
        DlnaLog.debug(TAG, "");
        if (reload) {
            this.currentPage = 1;
            this.billAdapter.clearItems();
            this.reachedEnd = false;
        }
        // Once UI code 7 has marked the last page, only a reload gets past here.
        if (reachedEnd) {
            return;
        }
        // Drops a queued request so the new one replaces it rather than stacking behind it.
        loadThreadHandler.removeMessages(1);
        if (showLoading) {
            Message.obtain(loadThreadHandler, 1, 1, 0).sendToTarget();
        } else if (!loading) {
            loading = true;
            Message.obtain(loadThreadHandler, 1).sendToTarget();
        }
    }

    /**
     * Tracks event 20216; onPlayClick passes the bill name as svar3 and the theme name as svar4.
     */
    protected void statisticsClick(String svar2, String svar3, String svar4) {
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20216)
                .setSvar1("")
                .setSvar2(svar2)
                .setAbsSvar3(svar3)
                .setSvar4(svar4));
    }

    /**
     * Tracks event 20217 with the same fields; onItemClick calls it after opening a playlist.
     */
    protected void statisticsShow(String svar2, String svar3, String svar4) {
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20217)
                .setSvar1("")
                .setSvar2(svar2)
                .setAbsSvar3(svar3)
                .setSvar4(svar4));
    }

    /**
     * Must run before initViews, because initGrid hands itemClickListener to the adapter when it
     * is built.
     */
    private void initListeners() {
        this.itemClickListener = new BillAdapter.OnBillClickListener() {
            @Override
            public void onPlayClick(View v, Bill bill, int pos) {
                if (bill == null) {
                    return;
                }
                // Reset on each tap so that worker code 6 saves this playlist once playback
                // starts.
                sourceType = AlbumItem.DEFAULT_TYPE;
                currentBill = bill;
                // arg1 carries the collection id, but worker code 5 reads the id from currentBill
                // instead; obj carries the tapped view, which becomes the start point of the fly
                // animation in UI code 14.
                Message message = new Message();
                message.what = 5;
                message.obj = v;
                message.arg1 = bill.getCollectionId();
                // A fetch still pending from an earlier tap is dropped, so rapid taps fetch only
                // the latest bill.
                workHandler.removeMessages(5);
                workHandler.sendMessage(message);
                statisticsClick("", currentBill.getCollectionName(), playListItem.getName());
            }

            @Override
            public void onItemClick(Bill bill, int pos) {
                // Network is checked before login, so an offline user sees the no-network toast
                // rather than the offline dialog.
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showOfflineDialog(getContext());
                    return;
                }
                if (bill == null) {
                    return;
                }
                // The play path joins sourcePath, theme name and bill name with slashes, unlike
                // the song source built in buildSongs.
                ViperUtils.setPlayPath(
                        sourcePath + "/" + playListItem.getName() + "/"
                                + bill.getCollectionName());
                // Arguments read by SpecialDetailFragment; the fixed numbers and strings are
                // passed as they stand.
                Bundle bundle = new Bundle();
                bundle.putInt("title_key", 19);
                bundle.putInt("activity_index_key", 39);
                bundle.putInt("list_id", bill.getCollectionId());
                bundle.putString("playlist_name", bill.getCollectionName());
                bundle.putInt("source_type", 3);
                bundle.putString("source_net_detail", "search");
                bundle.putLong("list_user_id", bill.getUserId());
                bundle.putInt("list_type", 2);
                bundle.putInt("specialid", bill.getCollectionId());
                bundle.putString("global_collection_id", bill.getGlobalCollectionId());
                bundle.putBoolean("from_discovery", true);
                bundle.putInt("play_count", bill.getCollectCount());
                bundle.putInt("collect_count", bill.getCollectCount());
                // Clears the custom identifier in this fragment's own arguments before moving to
                // the detail page.
                ViperThemeDetailFragment.this.getArguments().putString("key_custom_identifier", "");
                startFragment(SpecialDetailFragment.class, bundle);
                statisticsShow("", bill.getCollectionName(),
                        playListItem.getName());
            }
        };
    }

    /**
     * The adapter is attached and then set again with the grid layout mode; spacing is 8dp inside
     * and 16dp outside, with three columns.
     */
    private void initGrid() {
        this.billAdapter = new BillAdapter(getContext(), this.itemClickListener);
        billGridView.setAdapter(this.billAdapter);
        billGridView.setAdapterWithMode(this.billAdapter, ViperGridView.LayoutMode.GRID);
        billGridView.setGridInnerMargin(DisplayUtils.dpToPx(getContext(), 8.0f));
        billGridView.setGridOutMargin(DisplayUtils.dpToPx(getContext(), 16.0f));
        billGridView.setNumColumns(3);
    }

    /**
     * Each of the four state methods leaves exactly one of grid, empty view, loading bar and
     * refresh layout visible, and each clears the loading flag so a later bottom scroll can post a
     * new page request.
     */
    private void showEmpty() {
        this.loading = false;
        this.refreshLayout.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
        this.loadingBar.setVisibility(View.GONE);
        this.billGridView.setVisibility(View.GONE);
    }

    private void showGrid() {
        this.loading = false;
        this.refreshLayout.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.GONE);
        this.billGridView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        this.loading = false;
        this.billGridView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.refreshLayout.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shown on no network, offline service or connect timeout; its refresh button leads back to
     * loadData through onClick.
     */
    private void showLoadFailed() {
        this.loading = false;
        this.refreshLayout.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.GONE);
        this.billGridView.setVisibility(View.GONE);
    }

    /**
     * 初始化头部
     */
    private void initHeaderScroll() {
        titleHeight = DisplayUtils.getTitleBarHeight();
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, "initHeaderScroll()：titleH  " + titleHeight);
        }

        // The header effect runs over a range taken from a dimension resource, the title fade over
        // the title bar height, and the title tag starts fully transparent.
        int headH = (int) getResources().getDimension(R.dimen.hw_650px_height);
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, "initHeaderScroll()：headH  " + headH);
        }

        headScrollHelper.setScrollRange(headH);
        headScrollHelper.setTargetView(headerLayout);
        headScrollHelper.setBackgroundView(headerLayout);
        headScrollHelper.setEffect(new ScrollHeaderEffect());

        titleScrollHelper.setScrollRange(titleHeight);
        titleScrollHelper.setBackgroundView(this.getTitleDelegate().getTitleBar());
        titleScrollHelper.setTargetView(titleTag);
        titleScrollHelper.setAlpha(0.0f);
    }

    /**
     * The title bar starts transparent and the scroll listener fades it in; this also finds
     * headerLayout, so it must run before initViews looks up views inside it.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        this.getTitleDelegate().setTitleBarAlpha(0);
        this.getTitleDelegate().setMenuVisible(false);
        this.getTitleDelegate().setSearchVisible(false);
        titleTag = (TextView) findViewById(R.id.title_bar_tag);
        headerLayout = (LinearLayout) findViewById(R.id.header_view_layout);
    }

    /**
     * Footer shown while more pages may follow; its empty image is kept in loadingEmptyView so
     * updateViewMargin can move it.
     */
    private View createFooterView() {
        final View loadingLayout = inflater.inflate(R.layout.loading_layout2, null);
        final TextView emptyText = (TextView) loadingLayout.findViewById(R.id.progress_info);
        emptyText.setText(R.string.more);
        loadingEmptyView = (ImageView) loadingLayout.findViewById(R.id.loading_empty);
        return loadingLayout;
    }

    /**
     * Order matters: the footers need inflater, initTitleBar sets headerLayout before the header
     * text and cover lookups, and initGrid needs billGridView before the header view and scroll
     * listener are attached.
     */
    private void initViews() {
        this.loadingBar = findViewById(R.id.loading_bar);
        this.emptyView = findViewById(R.id.common_empty);
        ((TextView) this.emptyView.findViewById(R.id.empty_result_text))
                .setText(R.string.hifi_bill_empty_tips);
        this.refreshLayout = findViewById(R.id.refresh_layout);
        this.btnRefresh = findViewById(R.id.btn_refresh);
        this.btnRefresh.setOnClickListener(this);
        this.footerLoadingView = createFooterView();
        this.footerNoMoreView = ViperUtils.createEndOfListView(this.context);
        initTitleBar();
        billGridView = (RecordTagAlbumGridView) findViewById(R.id.bill_gridview);
        initGrid();
        // This inflated header is added to the grid at alpha 0; the header the user sees is
        // headerLayout from the fragment layout.
        headView = inflater.inflate(R.layout.viper_theme_detail_head_layout, null);
        headView.setAlpha(0.0f);
        billGridView.addHeaderView(headView);

        scrollLayout = (KGScrollRelateLayout) findViewById(R.id.scroll_layout);
        scrollListener = new ScrollListener(scrollLayout);
        // The scroll listener both fades the header and title and triggers the next page at the
        // bottom.
        billGridView.setOnScrollListener(scrollListener);

        mainText = (TextView) this.headerLayout.findViewById(R.id.theme_main_text);
        introText = (ArrowTextView) this.headerLayout.findViewById(R.id.theme_intro_text);
        coverView = (ImageView) this.headerLayout.findViewById(R.id.theme_cover);
        initHeaderScroll();

        headImageLayout = headerLayout.findViewById(R.id.head_image_layout);
        headImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoverDialog();
            }
        });

        newSortView = (TextView) headerLayout.findViewById(R.id.new_sort_view);
        hotSortView = (TextView) headerLayout.findViewById(R.id.hot_sort_view);
        // Tab backgrounds are set for the starting sortType before the click listeners are
        // attached.
        updateSortTabs();
        newSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab already selected does nothing; switching sets the new sort and
                // reloads from page 1 with the loading bar.
                if (sortType == modeNew)
                    return;
                sortType = modeNew;
                updateSortTabs();
                loadData(true, true);
            }
        });
        hotSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortType == modeHot)
                    return;
                sortType = modeHot;
                updateSortTabs();
                loadData(true, true);
            }
        });
    }

    /**
     * The selected tab gets the highlight drawable and the other a transparent background; any
     * sortType other than modeHot highlights "new".
     */
    protected void updateSortTabs() {
        if (sortType == modeHot) {
            hotSortView.setBackground(getResources().getDrawable(R.drawable.viper_record_third_tag_select_bg));
            newSortView.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            newSortView.setBackground(getResources().getDrawable(R.drawable.viper_record_third_tag_select_bg));
            hotSortView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide and the album repository are set up here, before any view exists; refreshHeader
        // later loads the cover through this manager.
        this.glideManager = Glide.with(getContext());
        this.recordHelper = new AlbumRepositoryImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_theme_detail_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tracks page show event 20218 with the theme name, so playListItem must already be set
        // here.
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20218)
                .setSvar1("")
                .setSvar4(playListItem.getName()));

        this.sourcePath = ViperUtils.getPlayPath();
        this.activity = this.getActivity();
        this.context = this.getContext();
        // Built on the thread running this callback, the main thread, so UI codes touch views
        // there.
        this.uiHandler = new UiHandler(this);
        // Two loopers do the loading: page requests run on workThread through loadThreadHandler,
        // while results, song fetches and saves run on the work looper through workHandler.
        this.workHandler = new LoadHandler(this.getWorkLooper(), this);
        this.workThread = new HandlerThread("viper_collection_detail_thread", this.getWorkLooperThreadPriority());
        this.workThread.start();
        this.loadThreadHandler = new LoadHandler(this.workThread.getLooper(), this);
        this.billRepo = new HifiBillRepository(this.context);
        this.partChangeReceiver = new ListenPartChangeReceiver(this);
        IntentFilter listenPartFilter = new IntentFilter();
        listenPartFilter.addAction("com.zaltatro.android.music.listen_part_changed");
        // Registered locally; onDestroy unregisters it.
        BroadcastUtils.registerLocal(this.partChangeReceiver, listenPartFilter);
        // Listeners before views, views before the margin update and header fill that use them,
        // and the first reload last.
        initListeners();
        initViews();
        updateViewMargin();
        refreshHeader();
        loadData(true, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.inflater = LayoutInflater.from(this.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pending messages on workHandler and uiHandler are removed so queued results do not reach
     * views after destroy; both handlers also check isAlive before acting.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregisterAll(this.partChangeReceiver);
        if (this.workHandler != null) {
            this.workHandler.removeCallbacksAndMessages(null);
        }
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }
        // Errors while releasing adapter resources are logged rather than thrown out of onDestroy.
        try {
            if (billAdapter != null)
                this.billAdapter.releaseResources();
        } catch (Exception e) {
            DebugLog.error(e.getMessage());
        }

    }


    @Override
    public void onFragmentPause() {
    }

    @Override
    public void onFragmentResume() {
    }

    /**
     * Fades the header and title bar as the grid scrolls and asks for the next page when the last
     * item shows.
     */
    private class ScrollListener extends KGScrollHeadListener {
        public ScrollListener(KGScrollRelateLayout scrollLayout) {
            super(scrollLayout);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            // The header height is 0 until it is laid out, so measuring repeats on each scroll
            // until a real height is read.
            if (headHeight == 0) {
                headHeight = headerLayout.getHeight();
                // For example, a header of 650px and a title bar of 100px give 650 - 200 = 450.
                scrollHeight = headHeight - titleHeight * 2;

                if (DebugLog.isDebug) {
                    DebugLog.e(TAG, "ScrollHeadListener()>onScroll()获得headLayoutViewHeight：" + headHeight);
                }
                if (DebugLog.isDebug) {
                    DebugLog.e(TAG, "ScrollHeadListener()>onScroll()获得 mScrollHeight：" + scrollHeight);
                }
            }
            int scrollY = scrollLayout.getScrollY();
            headScrollHelper.onScrollChanged(scrollLayout.getScrollY());
            // With scrollHeight 450 and scrollY 500, the title helper gets 50; at or below 450 the
            // title stays fully transparent.
            if (scrollY > scrollHeight) {
                titleScrollHelper.onScrollChanged(scrollY - scrollHeight);
                if (DebugLog.isDebug) {
                    DebugLog.e(TAG, "ScrollHeadListener()>onScroll()>>mScrollHead 超过界限，开始标题bar渐变   scrollY - mScrollHeight:" + (scrollY - scrollHeight));
                }
            } else {
                titleScrollHelper.setAlpha(0.0f);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            if (DebugLog.isDebug) {
                DebugLog.e(TAG, "ScrollHeadListener()>onScrollStateChanged()>> scrollState:" + scrollState);
            }
            // The bottom check runs only when a fling starts or scrolling stops, not on every
            // scroll frame.
            if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE)
                if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                    onScrolledToBottom();
                }
        }

        public void onScrolledToBottom() {
            DebugLog.log(TAG, "ViperGridView>>scrollToBottom()滑动到底部");
            // A plain load: it does nothing while a load is in flight or after the last page.
            loadData(false, false);
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * fragment alive; each message is dropped once the fragment is gone or not alive.
     */
    static class UiHandler extends Handler {
        private final WeakReference<ViperThemeDetailFragment> fragmentRef;

        public UiHandler(ViperThemeDetailFragment activity) {
            this.fragmentRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ViperThemeDetailFragment fragment = this.fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // 追加一页歌单数据
                    fragment.currentPage += 1;
                    fragment.showGrid();
                    List<Bill> data = (List) msg.obj;
                    fragment.billAdapter.appendItems(data);
                    break;
                case 7:
                    // 没有更多数据
                    int mFooterViewsCountm = fragment.billGridView.getFooterViewsCount();
                    fragment.reachedEnd = true;
                    if (mFooterViewsCountm > 0) {
                        fragment.billGridView.removeFooterView(fragment.footerLoadingView);
                        fragment.billGridView.removeFooterView(fragment.footerNoMoreView);
                        fragment.billGridView.addFooterView(fragment.footerNoMoreView, null, false);
                    } else {
                        fragment.billGridView.addFooterView(fragment.footerNoMoreView, null, false);
                    }
                    break;
                case 8:
                    // 还可以加载更多
                    int footerViews = fragment.billGridView.getFooterViewsCount();
                    // Clearing reachedEnd and showing the loading footer lets a bottom scroll
                    // request the next page.
                    fragment.reachedEnd = false;
                    if (footerViews > 0) {
                        fragment.billGridView.removeFooterView(fragment.footerNoMoreView);
                        fragment.billGridView.removeFooterView(fragment.footerLoadingView);
                        fragment.billGridView.addFooterView(fragment.footerLoadingView, null, false);
                    } else {
                        fragment.billGridView.addFooterView(fragment.footerLoadingView, null, false);
                    }
                    break;
                case 13:
                    fragment.showToast(R.string.viper_load_data_error);
                    break;
                case 5:
                    fragment.showEmpty();
                    break;
                case 2:
                    fragment.showLoading();
                    break;
                case 4:
                    fragment.showLoadFailed();
                    break;
                case 10:
                    fragment.showGrid();
                    break;
                case 14:
                    // 播放所选歌单
                    if (fragment.songList != null && fragment.songList.size() > 0) {
                        if (fragment.getContext() == null ||
                                fragment.getActivity() == null)
                            break;
                        // Copied to an array so the callback plays this list even if songList is
                        // replaced by a later fetch.
                        final KGSong[] songs = new KGSong[fragment.songList.size()];
                        fragment.songList.toArray(songs);
                        FlyAnimationUtil.flyFromViewPosition(fragment.getContext(), (View) msg.obj,
                                new FlyAnimationUtil.AnimationCallback() {
                                    @Override
                                    public void onAnimationFinished() {
                                        // Plays from the first song once the fly animation ends,
                                        // then asks the worker to save the playlist locally (code
                                        // 6).
                                        PlaybackServiceUtil.playAll(fragment.getContext(), songs, 0, -3L,
                                                fragment.getContext().getPagePath(), fragment.getContext().getMusicFeesDelegate(), true);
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

    /**
     * Holds a weak reference like UiHandler and returns early once the fragment is gone or not
     * alive.
     */
    class LoadHandler extends Handler {
        private final WeakReference<ViperThemeDetailFragment> fragmentRef;

        public LoadHandler(Looper looper, ViperThemeDetailFragment activity) {
            super(looper);
            this.fragmentRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ViperThemeDetailFragment fragment = this.fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch (msg.what) {
                case 1: {
                    // 请求一页歌单
                    waitForFragmentFirstStart();
                    // arg1 1 comes only from loadData with showLoading set and switches the screen
                    // to the loading bar first.
                    boolean isInit = (msg.arg1 == 1);
                    if (isInit) {
                        uiHandler.removeMessages(2);
                        uiHandler.sendEmptyMessage(2);
                    }
                    // With no network, a toast shows and the screen switches to the refresh layout
                    // without querying.
                    if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                        showToast(R.string.no_network);
                        uiHandler.removeMessages(4);
                        uiHandler.sendEmptyMessage(4);
                        return;
                    }
                    // When the service flag is off, the failed state shows and the offline dialog
                    // opens; errors from that call are printed and the request still ends.
                    if (!UserVipHelper.isServiceFlag()) {
                        try {
                            uiHandler.removeMessages(4);
                            uiHandler.sendEmptyMessage(4);

                            DisplayUtils.showOfflineDialog(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    // Lazily created here, on the worker thread, the first time a page is
                    // requested.
                    if (requestSeq == null) {
                        requestSeq = new AtomicLong(1000);
                    }
                    fragment.currentRequestId = requestSeq.getAndIncrement();
                    if (DebugLog.isDebug) {
                        DebugLog.e(TAG, "更新加载歌单列表数据,当前页面数mCurrentPage：" + fragment.currentPage);
                    }

                    List<Bill> result = null;
                    try {
                        // Queries the theme's playlists by tag id with the chosen sort, the
                        // current page and this request's id.
                        result = billRepo.queryBillsDetailed(1, playListItem.getPlayListTagId() + "", "1", fragment.sortType, currentPage, null, currentRequestId,
                                HifiProtocol.defaultSortType);
                    } catch (ConnectTimeoutException e) {
                        DebugLog.e(TAG, e.getMessage() + "");
                        uiHandler.removeMessages(4);
                        uiHandler.sendEmptyMessage(4);
                        return;
                    }
                    // A null result is treated as an empty page, so code 2 takes the end or empty
                    // path.
                    if (result == null) {
                        result = new ArrayList<Bill>();
                    }
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = result;
                    // The list moves from the load thread to workHandler, whose code 2 decides
                    // which UI codes to send.
                    fragment.workHandler.sendMessage(message);
                    break;
                }
                case 2: {
                    // 处理请求结果
                    DebugLog.log(TAG, "");
                    List<Bill> data = (List) msg.obj;
                    // An empty page always marks the end; a non-empty one marks the end when
                    // HifiProtocol.albumTotal is below defaultPageSize and otherwise shows the
                    // loading footer for more.
                    if ((data != null && data.size() == 0) || (data == null && fragment.currentPage > 0)) {
                        fragment.uiHandler.removeMessages(7);
                        fragment.uiHandler.sendEmptyMessage(7);
                    } else {
                        if (HifiProtocol.albumTotal < HifiProtocol.defaultPageSize) {
                            fragment.uiHandler.removeMessages(7);
                            fragment.uiHandler.sendEmptyMessage(7);
                        } else {
                            fragment.uiHandler.removeMessages(8);
                            fragment.uiHandler.sendEmptyMessage(8);
                        }
                    }
                    // For an empty page the empty view shows only when the adapter holds nothing
                    // yet; otherwise the existing grid stays.
                    if (data == null || data.size() <= 0) {
                        if (fragment.billAdapter == null || fragment.billAdapter.getCount() == 0) {
                            fragment.uiHandler.removeMessages(5);
                            fragment.uiHandler.sendEmptyMessage(5);
                        } else {
                            fragment.uiHandler.removeMessages(10);
                            fragment.uiHandler.sendEmptyMessage(10);
                        }
                        break;
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.e(TAG, data.size() + "");
                    }
                    // A non-empty page goes to UI code 1, which appends it and moves currentPage
                    // on.
                    fragment.uiHandler.removeMessages(1);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = data;
                    fragment.uiHandler.sendMessage(message);
                    break;
                }
                case 5:
                    // 拉取歌单内的歌曲
                    showToast(R.string.more);
                    // Without a repository or a chosen bill nothing is fetched and no UI message
                    // follows.
                    if (fragment.billRepo != null && fragment.currentBill != null) {
                        try {
                            // Fetches every song of the chosen bill; any exception shows the
                            // load-error toast (UI code 13) instead of playing.
                            List<HifiSong> infoResult = billRepo.queryHifiSongs(0, 0, -1, fragment.currentBill.getCollectionId());
                            songList = buildSongs(infoResult);
                            Message message = new Message();
                            message.what = 14;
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
                case 6:
                    // Runs after playback starts and saves the played playlist in the local
                    // playlist table, with the current time as last play time.
                    if (fragment.sourceType == AlbumItem.DEFAULT_TYPE && currentBill != null) {
                        AlbumItem item = new AlbumItem();
                        item.setListId(currentBill.getCollectionId());
                        item.setListName(currentBill.getCollectionName());
                        item.setListType(2);
                        item.setSourceType(3);
                        item.setListImg(currentBill.getSizableCover());
                        item.setSpecialId(currentBill.getCollectionId());
                        item.setCreatorUserId(currentBill.getUserId());
                        item.setCreatorName(currentBill.getUserName());
                        item.setUserId(UserVipHelper.getLoginUserId());
                        // The song count comes from songList as built in code 5.
                        item.setListCount(songList.size());
                        item.setLastPlayTime(System.currentTimeMillis());
                        item.setType(AlbumItem.DEFAULT_TYPE);
                        item.setCloudListId(currentBill.getCollectionId());
                        //存入本地
                        PlaylistDao.insertOrUpdatePlaylist(item, true);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Keeps a weak reference and does nothing once the fragment is gone; on the listen-part action
     * it updates the footer margins.
     */
    class ListenPartChangeReceiver extends BroadcastReceiver {
        private final WeakReference<ViperThemeDetailFragment> fragmentRef;

        public ListenPartChangeReceiver(ViperThemeDetailFragment activity) {
            this.fragmentRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final ViperThemeDetailFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if ("com.zaltatro.android.music.listen_part_changed".equals(intent.getAction())) {
                updateViewMargin();
            }

        }
    }

    @Override
    public void updateViewMargin() {
        // With a connected playback service and a non-empty queue, the loading image gets a 100dp
        // bottom margin and the end footer is 130dp tall; otherwise 70dp and 120dp. The width -1
        // is MATCH_PARENT.
        if (PlaybackServiceUtil.isServiceConnected() &&
                PlaybackServiceUtil.getQueueSize() > 0) {
            ViewUtils.setMargins(loadingEmptyView, 0, 0, 0, DisplayUtils.dpToPxDefault(100.0f));
            loadingEmptyView.requestLayout();
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    -1, DisplayUtils.dpToPxDefault(130.0f));
            footerNoMoreView.setLayoutParams(layoutParams);
        } else {
            ViewUtils.setMargins(loadingEmptyView, 0, 0, 0, DisplayUtils.dpToPxDefault(70.0f));
            loadingEmptyView.requestLayout();
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    -1, DisplayUtils.dpToPxDefault(120.0f));
            footerNoMoreView.setLayoutParams(layoutParams);
        }

    }

    /**
     * 弹出窗口item设置
     */
    private void showCoverDialog() {
        // Nothing opens while the activity is missing, destroyed or finishing.
        if (getActivity() == null ||
                getActivity().isDestroyed() ||
                getActivity().isFinishing())
            return;
        // The dialog is built once with the cover and blur bitmaps held at that moment; later
        // opens reuse it and only refresh title, intro and cover URL.
        if (shareDialog == null) {
            shareDialog = new CollectionDetailDialog(this, coverBitmap, blurBitmap);
        }
        shareDialog.setTitleText(playListItem.getName());
        shareDialog.setIntro(playListItem.getIntro());
        shareDialog.setCoverUrl(playListItem.getHeadImgUrl());
        shareDialog.initViews();
        shareDialog.setupWindow();
        shareDialog.show();
    }


    /**
     * Fills title, header text and intro from the theme item, then loads its cover; with no item
     * set the header keeps its layout defaults.
     */
    private void refreshHeader() {
        if (playListItem != null) {
            titleTag.setText(playListItem.getName());
            mainText.setText(playListItem.getName());
            setIntro(playListItem.getIntro());
            // Requests a 480-sized cover as a bitmap; the loaded bitmap is also kept in
            // coverBitmap for the cover dialog.
            glideManager.load(StringUtils.getSizedImageUrl(playListItem.getHeadImgUrl(), 480)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    coverView.setImageBitmap(bitmap);
                    coverBitmap = bitmap;
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                }
            });
        }
    }

    /**
     * Must be called before the fragment is shown, because onActivityCreated and the click
     * handlers read the theme item.
     */
    public static void setPlayListItem(ViperThemePlayList.ThemePlayListItem playListItem) {
        ViperThemeDetailFragment.playListItem = playListItem;
    }

    /**
     * An empty intro clears the text; otherwise the line limit is set after the header text has
     * been laid out.
     */
    private void setIntro(final String intro) {
        if (TextUtils.isEmpty(intro)) {
            introText.setText("");
        } else {
            // Posted so getLineCount reflects the wrapped title after layout rather than 0.
            mainText.post(new Runnable() {
                @Override
                public void run() {
                    // A two-line title leaves room for three intro lines; any other count allows
                    // four.
                    if (mainText.getLineCount() == 2) {
                        introText.setEllipsizedText(intro.trim(), 3);
                    } else {
                        introText.setEllipsizedText(intro.trim(), 4);
                    }
                }
            });
        }
    }
}
