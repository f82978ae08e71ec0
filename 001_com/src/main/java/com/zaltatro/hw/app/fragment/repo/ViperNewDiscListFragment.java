/*
 * Shows a paged two-column grid of new albums, loads pages in the background, and lets the user
 * open an album or play a randomly chosen one. Requests start in requestPage, which posts a load
 * message to a handler on a private HandlerThread. That handler fetches one page from the
 * repository, converts the entries to HifiAlbum and passes the list to a second WorkHandler, which
 * picks the footer, empty or list state and hands the albums to UiHandler to append on the main
 * thread. Random play runs a similar chain: onClick picks an album, a worker fetches its songs,
 * the UI thread animates and starts playback, then a worker records the album as played. Fields
 * such as currentPage, loading, noMoreData, songs and selectedAlbum are shared across these
 * threads, and onActivityCreated must build the handlers and views before the first request.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.base.maincontainer.PresenterConfig;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.listenslide.dlna.log.DlnaLog;
import com.zaltatro.hw.app.fragment.record.widget.RecordTagAlbumGridView;
import com.zaltatro.hw.app.fragment.repo.adapter.DiscGridAdapter;
import com.zaltatro.hw.app.ui.view.ScrollDirectionListener;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.app.util.AccountGuard;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.HifiRepository;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.entity.ViperRecommSingleEntity;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.hw.biz.repo.impl.ViperRecommRepo;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ViperNewDiscListFragment extends DelegateFragment implements View.OnClickListener {

    private static final String TAG = "";
    private String title;

    private HifiRepository dataSource;
    private Activity activity;
    private Context context;
    private UiHandler uiHandler;
    private WorkHandler workHandler;
    private HandlerThread workThread;
    /**
     * A second WorkHandler, bound to the looper of workThread, receives the page-load requests
     * (what 1) so fetches run on their own thread. It forwards each result to workHandler as what
     * 2.
     */
    private WorkHandler loadHandler;
    private LayoutInflater layoutInflater = null;

    private View loadingBar, emptyView, refreshLayout, loadingFooter, endFooter;
    protected ImageLoader widget;

    private RecordTagAlbumGridView albumGrid;
    private DiscGridAdapter albumAdapter;
    private View refreshButton;

    /**
     * Page to fetch next. It starts at 1, is reset to 1 by requestPage(true, ...) and is
     * incremented only on the UI thread after a page has been appended.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * Fetching stops after this page. With pageSize 20 and maxPage 5, at most 100 albums are
     * requested; once currentPage reaches 6 the worker uses an empty list, which shows the end
     * footer.
     */
    private int maxPage = 5;

    /**
     * Set by requestPage before a scroll-triggered load and cleared by each show* state method on
     * the UI thread, so repeated bottom-scroll events do not queue overlapping loads.
     */
    private boolean loading = false;
    /**
     * Set when the end footer is shown and cleared when the loading footer is shown or the list is
     * reset. While it is true, requestPage returns without loading.
     */
    private boolean noMoreData = false;
    private int sortType = AlbumItem.TYPE_ALBUM;
    /**
     * Album picked by random play. The workers read it to fetch its songs and to build the
     * played-album record.
     */
    private HifiAlbum selectedAlbum = null;

    /**
     * Base page path. Album names are appended to it for play paths, song page paths and tracking
     * extras.
     */
    private String basePath = "首页/新碟/更多";
    /**
     * Songs of selectedAlbum. The worker replaces this list when songs load, the UI thread reads
     * it to start playback, and the record step reads it for the song count.
     */
    private List<KGSong> songs = new ArrayList<>();
    private int songIndex = 0;

    private EasyTraceEvent pageStat;
    private EasyTraceEvent subPageStat;

    /**
     * Runs on the main looper and applies results to the views. It holds the fragment weakly so
     * queued messages do not keep it alive, and drops messages once the fragment is gone or not
     * alive.
     */
    static class UiHandler extends Handler {
        private final WeakReference<ViperNewDiscListFragment> mFragment;

        public UiHandler(ViperNewDiscListFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ViperNewDiscListFragment fragment = mFragment.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch (msg.what) {
                case 13: // 歌曲加载失败
                    fragment.showToast(R.string.viper_load_data_error);
                    break;
                case 4: // 网络不可用
                    fragment.showNetworkError();
                    break;
                case 5: // 无数据
                    fragment.showEmptyView();
                    break;
                case 10:
                    fragment.showListView();
                    break;
                // currentPage advances only here, after a page arrives. A network or service
                // failure leaves the page number unchanged, so the refresh button requests the
                // same page again.
                case 1: // 追加一页专辑
                    fragment.currentPage++;
                    fragment.showListView();
                    List<HifiAlbum> albums = (List<HifiAlbum>) msg.obj;
                    fragment.albumAdapter.addAlbums(albums);
                    fragment.albumAdapter.setSource6(fragment.title);
                    break;
                case 14: // 播放随机专辑
                    // Songs are copied into an array before the animation, so playback uses the
                    // list as it was when this message arrived, even if a later random pick
                    // replaces songs.
                    if (fragment.songs != null && fragment.songs.size() > 0
                            && fragment.getContext() != null && fragment.getActivity() != null) {
                        final KGSong[] songArray = new KGSong[fragment.songs.size()];
                        fragment.songs.toArray(songArray);
                        FlyAnimationUtil.flyFromCenterX(fragment.getContext(), (View) msg.obj, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                // After the fly animation the whole album plays from index 0. Then
                                // what 6 goes to workHandler to save the album as recently played,
                                // replacing any pending record request.
                                PlaybackServiceUtil.playAll(fragment.getContext(),
                                        songArray, 0, -3L, fragment.getContext().getPagePath(),
                                        fragment.getContext().getMusicFeesDelegate(), true);
                                fragment.workHandler.removeMessages(6);
                                fragment.workHandler.sendEmptyMessage(6);
                            }
                        });
                    }
                    break;
                case 2:
                    fragment.showLoadingBar();
                    break;

                case 8: {
                    // 还有更多数据，显示加载中 footer
                    int count = fragment.albumGrid.getFooterViewsCount();
                    fragment.noMoreData = false;
                    if (count > 0) {
                        fragment.albumGrid.removeFooterView(fragment.endFooter);
                        fragment.albumGrid.removeFooterView(fragment.loadingFooter);
                        fragment.albumGrid.addFooterView(fragment.loadingFooter, null, false);
                    } else {
                        fragment.albumGrid.addFooterView(fragment.loadingFooter, null, false);
                    }
                    break;
                }

                case 7: {// 没有更多数据，显示到底 footer
                    int count = fragment.albumGrid.getFooterViewsCount();
                    fragment.noMoreData = true;
                    // Same swap as the loading case, but it leaves only the end footer and marks
                    // the list finished so requestPage stops posting loads.
                    if (count > 0) {
                        fragment.albumGrid.removeFooterView(fragment.loadingFooter);
                        fragment.albumGrid.removeFooterView(fragment.endFooter);
                        fragment.albumGrid.addFooterView(fragment.endFooter, null, false);
                    } else {
                        fragment.albumGrid.addFooterView(fragment.endFooter, null, false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Runs on a background looper. Two instances exist, workHandler on getWorkLooper and
     * loadHandler on workThread, and each handles whatever codes it is sent. Loads arrive at
     * loadHandler; results, song fetches and play records arrive at workHandler.
     */
    class WorkHandler extends Handler {
        private final WeakReference<ViperNewDiscListFragment> mFragment;

        public WorkHandler(Looper looper, ViperNewDiscListFragment fragment) {
            super(looper);
            mFragment = new WeakReference(fragment);
        }

        public void handleMessage(Message msg) {
            ViperNewDiscListFragment fragment = mFragment.get();
            if (fragment != null && fragment.isAlive()) {
                switch (msg.what) {
                    case 1: { // 加载一页专辑
                        waitForFragmentFirstStart();
                        // An arg1 of 1 comes from requestPage with showLoading true and switches
                        // the UI to the full-screen loading bar before fetching.
                        if (msg.arg1 == 1) {
                            uiHandler.removeMessages(2);
                            uiHandler.sendEmptyMessage(2);
                        }

                        // Without network, a toast is shown and the refresh layout is displayed.
                        // The load ends without touching currentPage.
                        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                            showToast(R.string.no_network);
                            uiHandler.removeMessages(4);
                            uiHandler.sendEmptyMessage(4);
                            return;
                        }

                        // When the service flag is off, the refresh layout is shown and an offline
                        // dialog is attempted. Any exception from the dialog is only printed.
                        if (!UserVipHelper.isServiceFlag()) {
                            try {
                                uiHandler.removeMessages(4);
                                uiHandler.sendEmptyMessage(4);
                                DisplayUtils.showOfflineDialog(getActivity());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return;
                        }

                        if (DebugLog.isDebug) {
                            DebugLog.error(TAG, "更新加载专辑列表数据,当前页面数mCurrentPage：" + fragment.currentPage);
                        }

                        List<ViperRecommSingleEntity> items = new ArrayList<>();
                        // Pages beyond maxPage are not requested. The empty list then travels on
                        // as an ordinary empty result.
                        if (fragment.currentPage <= fragment.maxPage) {
                            items = dataSource.getViperRecommSingles(ViperNewDiscListFragment.this.getContext(), ViperNewDiscListFragment.this.currentPage, fragment.pageSize);
                        }


                        List<HifiAlbum> hifiAlbums = new ArrayList<>();
                        if (items != null) {
                            for (ViperRecommSingleEntity item : items) {
                                hifiAlbums.add(item.toHifiAlbum());
                            }
                        }

                        // The converted list goes to workHandler as what 2. It is never null here,
                        // because a null items list still yields an empty hifiAlbums list.
                        Message bakMsg = Message.obtain();
                        bakMsg.what = 2;
                        bakMsg.obj = hifiAlbums;
                        workHandler.sendMessage(bakMsg);

                        break;

                    }
                    case 2: { // 处理加载结果
                        DebugLog.debug(TAG, "");
                        List<HifiAlbum> hifiAlbums = (List<HifiAlbum>) msg.obj;
                        // An empty page shows the end footer. So does an album total in
                        // HifiProtocol below the default page size, for example 12 against 20;
                        // otherwise the loading footer stays for more pages. Because && binds
                        // tighter than ||, the first test reads as "empty list, or null list with
                        // currentPage above 0".
                        if (hifiAlbums != null && hifiAlbums.size() == 0 || hifiAlbums == null && fragment.currentPage > 0) {
                            uiHandler.removeMessages(7);
                            uiHandler.sendEmptyMessage(7);
                        } else if (HifiProtocol.albumTotal < HifiProtocol.defaultPageSize) {
                            uiHandler.removeMessages(7);
                            uiHandler.sendEmptyMessage(7);
                        } else {
                            uiHandler.removeMessages(8);
                            uiHandler.sendEmptyMessage(8);
                        }

                        // A non-empty page is appended on the UI thread through what 1, which also
                        // increments currentPage.
                        if (hifiAlbums != null && hifiAlbums.size() > 0) {
                            if (DebugLog.isDebug) {
                                DebugLog.error(TAG, hifiAlbums.size() + "");
                            }
                            if (fragment.currentPage == 1) {
                                uiHandler.removeMessages(3);
                                Message albumMsg = new Message();
                                albumMsg.what = 3;
                                albumMsg.obj = hifiAlbums.get(0);
                                uiHandler.sendMessage(albumMsg);
                            }

                            uiHandler.removeMessages(1);
                            Message uiMsg = new Message();
                            uiMsg.what = 1;
                            uiMsg.obj = hifiAlbums;
                            uiHandler.sendMessage(uiMsg);

                        } else {
                            // With nothing loaded at all, the empty view is shown. If earlier
                            // pages exist, the grid simply stays visible.
                            if (fragment.albumAdapter == null || fragment.albumAdapter.getCount() == 0) {
                                uiHandler.removeMessages(5);
                                uiHandler.sendEmptyMessage(5);
                            } else {
                                uiHandler.removeMessages(10);
                                uiHandler.sendEmptyMessage(10);
                            }

                        }
                        break;

                    }
                    case 6: { // 记录播放过的专辑
                        // Only album-type sources are recorded. Privilege is stored as 1 for any
                        // non-zero album privilege and left unset otherwise, and
                        // insertOrUpdatePlaylist saves the item.
                        if (fragment.sortType == AlbumItem.TYPE_ALBUM && fragment.selectedAlbum != null) {
                            AlbumItem albumItem = new AlbumItem();
                            albumItem.setListId(fragment.selectedAlbum.getAlbum_id());
                            albumItem.setListName(fragment.selectedAlbum.getAlbum_name());
                            albumItem.setListImg(fragment.selectedAlbum.getCover());
                            albumItem.setSingerName(fragment.selectedAlbum.getSingername());
                            albumItem.setUserId(UserVipHelper.getLoginUserId());
                            albumItem.setListCount(songs.size());
                            albumItem.setLastPlayTime(System.currentTimeMillis());
                            albumItem.setIsAlbum(AlbumItem.TYPE_ALBUM);
                            if (fragment.selectedAlbum.getPrivilege() != 0) {
                                albumItem.setPrivilege(1);
                            }
                            PlaylistDao.insertOrUpdatePlaylist(albumItem, true);
                        }
                        break;
                    }
                    case 5: { // 加载随机专辑的歌曲
                        showToast(R.string.more);
                        // Fetches page 1 of the album's songs, tags each song with
                        // basePath/albumName, then forwards the clicked view to the UI thread as
                        // what 14 for the animation. Any failure posts what 13, which shows a
                        // load-error toast.
                        if (fragment.selectedAlbum != null) {
                            try {
                                fragment.songs = HifiProtocol.getAlbumDetailSongs(fragment.selectedAlbum.getAlbum_id(),
                                        fragment.selectedAlbum.getAlbum_name(), 1, getSourcePath(), "").getSongs();
                                for (KGSong song : fragment.songs) {
                                    song.setPagePath(fragment.basePath + "/" + fragment.selectedAlbum.getAlbum_name());

                                }
                                Message playMsg = new Message();
                                playMsg.what = 14;
                                playMsg.obj = msg.obj;
                                uiHandler.removeMessages(14);
                                uiHandler.sendMessage(playMsg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                uiHandler.removeMessages(13);
                                uiHandler.sendEmptyMessage(13);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * true reports an album open with pageStat and the extra basePath/albumName. false reports a
     * random play with subPageStat and the name appended directly after basePath. Nothing is sent
     * when the chosen event is null.
     */
    private void reportTrackClick(boolean value, String trackName) {
        if (value) {
            if (pageStat != null) {
                pageStat.setExtra(basePath + "/" + trackName);
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), pageStat));
            }
        } else {
            if (subPageStat != null) {
                subPageStat.setExtra(basePath + "" + trackName);
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), subPageStat));
            }
        }
    }

    /**
     * Refresh loads the current page with the loading bar once the account is ready, and otherwise
     * defers to AccountGuard.reserveHook. Back finishes the fragment.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.btn_refresh == id) {
            if (AccountGuard.isAccountReady(getContext())) {
                requestPage(false, true);
            } else {
                AccountGuard.reserveHook(getContext());
            }
        } else if (R.id.btn_back == id) {
            finish();
        } else if (R.id.rand_paly == id) {
            if (albumAdapter != null && albumAdapter.getAlbums() != null && albumAdapter.getAlbums().size() > 0) {
                int size = albumAdapter.getAlbums().size();
                // Math.random returns a value in [0, 1), so the index lies in 0..size-1. For
                // example, size 7 and 0.5 give index 3.
                double random = Math.random();
                int index = (int) (size * random);
                selectedAlbum = (HifiAlbum) albumAdapter.getAlbums().get(index);
                Message msg = new Message();
                msg.what = 5;
                msg.obj = view;
                msg.arg1 = selectedAlbum.getAlbum_id();
                // A new pick cancels a pending song fetch, so only the latest choice is loaded.
                workHandler.removeMessages(5);
                workHandler.sendMessage(msg);
                reportTrackClick(false, selectedAlbum.getAlbum_name());
            }
        }
    }

    /**
     * reset restarts at page 1 with an empty adapter. Any queued load is removed first;
     * showLoading then always posts a load with the loading bar, while a scroll load is posted
     * only when no scroll load is in flight. Once noMoreData is set, nothing is posted unless
     * reset is true.
     */
    private void requestPage(boolean reset, boolean showLoading) {
        DlnaLog.log(TAG, "");
        if (reset) {
            this.currentPage = 1;
            this.albumAdapter.clearAlbums();
            this.noMoreData = false;
        }

        boolean finished = this.noMoreData;
        if (finished) {
            return;
        }
        this.loadHandler.removeMessages(1);
        if (showLoading) {
            Message.obtain(this.loadHandler, 1, 1, 0).sendToTarget();
            return;
        }

        if (!this.loading) {
            this.loading = true;

            Message.obtain(this.loadHandler, 1).sendToTarget();
        }

    }

    /**
     * Each of these state methods clears loading and makes exactly one of the empty view, grid,
     * loading bar or refresh layout visible.
     */
    private void showEmptyView() {
        loading = false;
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        albumGrid.setVisibility(View.GONE);
    }

    private void showListView() {
        loading = false;
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        albumGrid.setVisibility(View.VISIBLE);

    }

    private void showLoadingBar() {
        loading = false;
        albumGrid.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void showNetworkError() {
        loading = false;
        refreshLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        albumGrid.setVisibility(View.GONE);
    }

    /**
     * The title bar shows the title from the arguments and a back button. Back clears the label,
     * finishes the fragment and posts a PresenterConfig event on EventBus.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(this.title);
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setExtraLeftVisible(false);
        getTitleDelegate().setBackVisibility(View.VISIBLE);
        getTitleDelegate().setBackListener(new com.zaltatro.android.common.delegate.TitleBarDelegate.BackListener() {

            public void onBackClick(View view) {
                ViperUtils.setLabel("");
                finish();

                EventBus.getDefault().post(new PresenterConfig().setIndex(1).setSize(1).setVisible(false));
            }
        });
    }

    /**
     * Inflated with layoutInflater, which onViewCreated sets. The footer text is the "more"
     * string.
     */
    private View createLoadingFooter() {
        View inflate = layoutInflater.inflate(R.layout.loading_layout2, null);
        ((TextView) inflate.findViewById(R.id.progress_info)).setText(R.string.more);
        return inflate;
    }

    /**
     * Must run before the first requestPage, which clears albumAdapter. Both footers are created
     * here so the handlers can swap them later.
     */
    private void initViews() {
        loadingBar = findViewById(R.id.loading_bar);
        emptyView = findViewById(R.id.common_empty);
        ((TextView) emptyView.findViewById(R.id.empty_result_text)).setText("");
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshButton = findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        loadingFooter = createLoadingFooter();
        endFooter = ViperUtils.createNoMoreView(context);
        DebugLog.error(TAG, "initViews()  -1");

        initTitleBar();
        DebugLog.error(TAG, "initViews()  -2");

        // The grid has two columns with 16dp inner and outer margins, converted to pixels.
        albumGrid = (RecordTagAlbumGridView) findViewById(R.id.album_list);
        albumGrid.setGridInnerMargin(DisplayUtils.dip2px(getContext(), 16F));
        albumGrid.setGridOutMargin(DisplayUtils.dip2px(getContext(), 16F));
        albumAdapter = new DiscGridAdapter(context);
        albumAdapter.setSource6(title);
        albumAdapter.setMode(1);
        albumGrid.setAdapter(albumAdapter);
        albumGrid.setAdapterWithMode(albumAdapter, ViperGridView.LayoutMode.GRID);
        albumGrid.setNumColumns(2);
        albumGrid.setOnGridItemClickListener(new ViperGridView.OnGridItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Out-of-range positions are ignored.
                if (position < 0 || position >= albumAdapter.getCount()) {
                    return;
                }

                HifiAlbum album = (HifiAlbum) albumAdapter.getItem(position);
                DebugLog.debug(TAG, "ViperGridView>>onItemClick() 点击子项 position:" + position + "     Album_name:" + album.getAlbum_name());

                if (album == null) {
                    return;
                }
                ViewUtils.hideSoftInput(albumGrid);
                // Passes the album id, publish date, singer, intro, a sized cover URL, the name
                // and the heat to AlbumDetailFragment under the keys below.
                Bundle bundle = new Bundle();
                bundle.putInt("albumid", album.getAlbum_id());
                bundle.putString("time", album.getPublish_date());
                bundle.putString("singer", album.getSingername());
                bundle.putString("description", album.getIntro());
                bundle.putString("imageurl", DisplayUtils.getSizedImageUrl(getContext(), album.getCoverUrl(), 1, true));
                bundle.putString("mTitle", album.getAlbum_name());
                bundle.putString("mTitleClass", album.getAlbum_name());
                bundle.putInt("singerid", album.getSingerid());
                bundle.putInt("album_count", album.getHeat());
                startFragment(AlbumDetailFragment.class, bundle);

                // The play path and the tracking extra both use basePath/albumName.
                ViperUtils.setPlayPath(basePath + "/" + album.getAlbum_name());
                reportTrackClick(true, album.getAlbum_name());
            }
        });

        albumGrid.setOnScrollListener(new ScrollDirectionListener() {
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // Reaching the bottom requests the next page without the loading bar. requestPage
            // filters the request by loading and noMoreData.
            public void onScrollToBottom() {
                super.onScrollToBottom();
                requestPage(false, false);
            }

            public void onScrollDirectionChanged(int direction) {
            }
        });
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The "title" argument is used for the title bar and as the adapter source.
        this.title = getArguments().getString("title");
    }


    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.viper_new_disc_list_fragment, null);
    }



    /**
     * Order matters here. The handlers and the work thread exist before initViews and requestPage,
     * and the thread is started before its looper is read for loadHandler. The statistics events
     * are set before any click can report.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        context = getContext();
        dataSource = new ViperRecommRepo();
        widget = new ImageLoader(context);
        uiHandler = new UiHandler(this);
        workHandler = new WorkHandler(getWorkLooper(),this);
        workThread = new HandlerThread("hifi_new_song_rc_thread" , getWorkLooperThreadPriority());
        workThread.start();
        loadHandler = new WorkHandler(this.workThread.getLooper(), this);

        pageStat = EasyTraceEvent.EVENT_20159;
        subPageStat = EasyTraceEvent.EVENT_20160;

        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20171));

        initViews();
        requestPage(true, true);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so the inflater is ready when initViews
        // builds the loading footer.
        layoutInflater = LayoutInflater.from(getContext());
    }


    public void onResume() {
        super.onResume();
    }

    /**
     * Page start and end are tracked under "well_chosen" plus the class's simple name.
     */
    public void onFragmentResume() {
        UmengUtils.onPageStart("well_chosen" + ViperNewDiscListFragment.this.getClass()
                .getSimpleName());
    }

    public void onFragmentPause() {
        UmengUtils.onPageEnd("well_chosen" + ViperNewDiscListFragment.this.getClass()
                .getSimpleName());
    }


    /**
     * Pending messages on workHandler and uiHandler are dropped so queued work does not run after
     * destroy. Errors from recycling the adapter are only logged.
     */
    public void onDestroy() {
        super.onDestroy();
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        widget.clearCache();
        try {
            if (albumAdapter != null) {
                albumAdapter.recycle();
            }
        } catch (Exception e) {
            DebugLog.print(e.getMessage());
        }
    }


}
