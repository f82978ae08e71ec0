/*
 * Shows one record-category page as a list and handles its clicks. A background WorkHandler
 * fetches page data, album songs, tag albums and further pages, then posts the results to a
 * UiHandler on the main thread, which feeds the RecordAdapter. onActivityCreated builds both
 * handlers and then starts the first load, so the click callbacks that post to workHandler depend
 * on it having run. Click callbacks first require login and network, send a tracking event, and
 * then either open a detail fragment or queue background work. Fields such as selectedAlbum,
 * songs, currentPage, totalPages and pageData are written on one thread and read on the other
 * through these messages.
 */
package com.zaltatro.hw.app.fragment.record.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.WorkerThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.record.adapter.RecordAdapter;
import com.zaltatro.hw.app.fragment.record.config.AlbumRepository;
import com.zaltatro.hw.app.fragment.record.config.AlbumRepositoryImpl;
import com.zaltatro.hw.app.fragment.record.config.ViperRecordTabConfigUtils;
import com.zaltatro.hw.app.fragment.record.dao.RecordTabContent;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordCollectionContentEntity;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.album.HifiSingerInfo;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class RecordSubFragment extends RecordBaseFragment {
    /**
     * Set true only when a REFRESH_DATA load returns null. While it is true, the UI refresh and
     * updateView leave the views as they are. onRefreshChanged clears it before each reload.
     */
    private boolean loadFailed = false;
    private int extraCount = 0;
    private boolean adapterShown = false;
    /**
     * Runs on getWorkLooper(), so its messages do the network and database work off the main
     * thread. It stays null until onActivityCreated.
     */
    private WorkHandler workHandler;
    /**
     * Bound to the main looper because it is created in onActivityCreated. Every adapter and view
     * change made after background work comes through it.
     */
    private UiHandler uiHandler;
    private ScrollListenerAdapter scrollStateListener;
    /**
     * Songs of the album last fetched by GET_ALBUM_SONGS. The list is replaced on the worker
     * thread, read on the UI thread to start playback, and read by RECORD_ALBUM_PLAY for the track
     * count.
     */
    private List<KGSong> songs = new ArrayList();
    /**
     * One-based page of the album list. nextPage moves it, and GET_NEXT_PAGE fetches whichever
     * page it holds when the delayed message runs.
     */
    private int currentPage = 1;
    /**
     * Recomputed after each paged fetch as HifiProtocol.albumTotal / pageSize with integer
     * division. For example, 250 albums / 100 gives 2 pages, and 99 albums / 100 gives 0.
     */
    private int totalPages = 1;
    private int pageSize = 100;
    //上报path
    private String reportPath;
    /**
     * Last content loaded by REFRESH_DATA on the worker; the UI REFRESH_DATA message hands it to
     * the adapter.
     */
    public RecordTabContent pageData;
    protected RecordAdapter.RecordClickListener clickListener;
    private AlbumRepository dataSource;
    private HifiDataSource albumRepo;
    /**
     * Album chosen by the last play click. showAlbumMenu sets it on the main thread, and the
     * worker reads it to fetch the album's songs and to record the play.
     */
    private HifiAlbum selectedAlbum;

    /**
     * Starts a background reload unless the inherited loading flag shows one in progress;
     * REFRESH_DATA sets that flag around loadPageData.
     */
    public void initStatusHelper() {
        if (!this.loading) {
            onRefreshChanged(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viper_record_sub_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dataSource = new AlbumRepositoryImpl();
        albumRepo = new HifiBillRepository(getContext());
        scrollStateListener = new ScrollListenerAdapter() {
            @Override
            public void onScrollStateChanged(int state) {
                // State 2 resumes Glide image requests and banner auto-play, and state 1 pauses
                // both. Any other state leaves them as they were.
                if (state == 2) {
                    Glide.with(RecordSubFragment.this).resumeRequests();
                    if (adapter != null && adapter.otherBannerHolder != null)
                        adapter.otherBannerHolder.setAutoPlay(true);
                } else if (state == 1) {
                    Glide.with(RecordSubFragment.this).pauseRequests();
                    if (adapter != null && adapter.otherBannerHolder != null)
                        adapter.otherBannerHolder.setAutoPlay(false);
                }
            }
        };
        // Scroll-state changes of the list are forwarded to scrollStateListener; onScroll does
        // nothing.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollStateListener != null) {
                    scrollStateListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * requestManager is passed into the adapter for its image loading; createAdapter calls this
     * once its listener exists.
     */
    protected void setAdapter(RecordAdapter.RecordClickListener listener, RequestManager humAlbumAuthor) {
        this.adapter = new RecordAdapter(this, humAlbumAuthor, listener);
    }

    /**
     * 上报专辑播放点击事件
     */
    private void reportAlbumClick(String path, String titleName, String singerName, String specialId) {
        // The path is stored in reportPath, and GET_ALBUM_SONGS later stamps it onto every fetched
        // song, so this must run before showAlbumMenu queues that fetch. With a specialId,
        // categoryName is joined directly to it: category "Jazz", specialId "12" and singer "Ann"
        // give "Jazz12/Ann". Otherwise the parts are slash-separated, e.g. "Jazz/hot/Ann" when
        // titleName is empty.
        if (!TextUtils.isEmpty(specialId)) {
            reportPath = categoryName + "" + specialId + "/" + singerName;
        } else if (!TextUtils.isEmpty(titleName)) {
            reportPath = categoryName + "/" + path + "/" + titleName + "/" + singerName;
        } else {
            reportPath = categoryName + "/" + path + "/" + singerName;
        }

        BackgroundServiceUtil
                .trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20209)
                        .setFt(this.categoryName)
                        .setSvar1(path)
                        .setSvar2(titleName)
                        .setAbsSvar3(singerName)
                        .setSvar4(specialId));
    }

    /**
     * 上报专辑详情点击事件
     */
    private void reportTagClick(String path, String titleName, String singerName, String specialId) {
        String reportPath2;
        // Same path rules as reportAlbumClick, but the result goes to ViperUtils.setPlayPath
        // instead of the reportPath field.
        if (!TextUtils.isEmpty(specialId)) {
            reportPath2 = categoryName + "" + specialId + "/" + singerName;
        } else if (!TextUtils.isEmpty(titleName)) {
            reportPath2 = categoryName + "/" + path + "/" + titleName + "/" + singerName;
        } else {
            reportPath2 = categoryName + "/" + path + "/" + singerName;
        }
        ViperUtils.setPlayPath(reportPath2);
        BackgroundServiceUtil
                .trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20210)
                        .setFt(this.categoryName)
                        .setSvar1(path)
                        .setSvar2(titleName)
                        .setAbsSvar3(singerName)
                        .setSvar4(specialId));
    }

    /**
     * 上报标签点击事件
     */
    private void reportThirdTagClick(String path, String titleName, String specialId) {
        String reportPath2;
        // Like reportTagClick but without a singer segment. For example, with empty specialId and
        // titleName, category "Jazz" and path "hot" give "Jazz/hot".
        if (!TextUtils.isEmpty(specialId)) {
            reportPath2 = categoryName + "" + specialId;
        } else if (!TextUtils.isEmpty(titleName)) {
            reportPath2 = categoryName + "/" + path + "/" + titleName + "";
        } else {
            reportPath2 = categoryName + "/" + path + "";
        }
        ViperUtils.setPlayPath(reportPath2);
        BackgroundServiceUtil
                .trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20211)
                        .setFt(this.categoryName)
                        .setSvar1(path)
                        .setSvar2(titleName)
                        .setSvar4(specialId)
                );
    }

    /**
     * 上报标签切换
     */
    private void reportTabSwitch(String path, String titleName) {
        // Only sends the tracking event; no play path is set for a tab switch.
        BackgroundServiceUtil
                .trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20212)
                        .setFt(this.categoryName)
                        .setSvar1(path)
                        .setSvar2(titleName)
                );
    }

    @Override
    protected void createAdapter() {


        // Every callback except onRecordClick first shows the login dialog when logged out, or a
        // no-network toast when offline, and stops there.
        this.clickListener = new RecordAdapter.RecordClickListener() {

            /**
             * 专辑或收藏点击
             */
            @Override
            public <Bean> void onRecordClickExtra(String path, View view, Bean bean, String titleName, String singerName) {
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getActivity());
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    showToast(R.string.no_network);
                    return;
                }
                //打开专辑详情
                if (bean instanceof HifiAlbum) {
                    HifiAlbum hifiAlbum = (HifiAlbum) bean;
                    reportTagClick(path, titleName, hifiAlbum.getAlbum_name(), singerName);
                    showAlbumMenuOrDetail(path, hifiAlbum);
                }
                //打开收藏详情
                if (bean instanceof HifiSingerInfo) {
                    reportThirdTagClick(path, titleName, singerName);
                    openCollectionDetail(path, (HifiSingerInfo) bean);
                }
                // A collected album is copied into a HifiAlbum with only id, name and cover set.
                // Unlike with toHifiAlbum, the detail page gets no publish date or singer from it.
                if (bean instanceof ViperRecordCollectionContentEntity.RecordCollectionAlbum) {
                    ViperRecordCollectionContentEntity.RecordCollectionAlbum album = (ViperRecordCollectionContentEntity.RecordCollectionAlbum) bean;
                    HifiAlbum hifiAlbum = new HifiAlbum();
                    hifiAlbum.setAlbum_id(album.getAlbumId());
                    hifiAlbum.setAlbum_name(album.getAlbumName());
                    hifiAlbum.setCover(album.getAlbumCover());
                    reportTagClick(path, titleName, album.getAlbumName(), singerName);
                    showAlbumMenuOrDetail(path, hifiAlbum);
                }
            }

            /**
             * 获取专辑歌曲并播放
             */
            @Override
            public <Bean> void onRecordMoreClick(String path, View view, Bean bean, String titleName, String singerName) {
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getActivity());
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    showToast(R.string.no_network);
                    return;
                }
                // Play clicks record the report path first and then queue the song fetch; playback
                // starts later from the UI handler.
                if (bean instanceof HifiAlbum) {
                    HifiAlbum hifiAlbum = (HifiAlbum) bean;
                    reportAlbumClick(path, titleName, hifiAlbum.getAlbum_name(), singerName);
                    showAlbumMenu(view, path, hifiAlbum);
                }
                if (bean instanceof ViperRecordCollectionContentEntity.RecordCollectionAlbum) {
                    ViperRecordCollectionContentEntity.RecordCollectionAlbum mAlbum = (ViperRecordCollectionContentEntity.RecordCollectionAlbum) bean;
                    // Converted with toHifiAlbum, so the album also carries its author name and
                    // publish date.
                    HifiAlbum hifiAlbum = toHifiAlbum(mAlbum);
                    reportAlbumClick(path, titleName, hifiAlbum.getAlbum_name(), singerName);
                    showAlbumMenu(view, path, hifiAlbum);
                }
            }

            /**
             * 标签及下一页点击
             */
            @Override
            public <Bean> void onRecordSingerClick(String path, View view, Bean bean, String titleName, String singerName) {
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getActivity());
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    showToast(R.string.no_network);
                    return;
                }
                if ("".equals(path)) {
                    reportThirdTagClick(path, titleName, singerName);
                    openTagDetail(path, null, 0);
                    return;
                }
                if ("".equals(path)) {
                    reportThirdTagClick(path, titleName, singerName);
                    openTagDetail(path, null, 0);
                    return;
                }
                //进入标签详情界面
                if ("".equals(path)) {
                    if (bean == null) {
                        return;
                    }
                    ViperRecordTabConfigEntity.RecordSecondTag tag = (ViperRecordTabConfigEntity.RecordSecondTag) bean;
                    // pos is the cached tab position for this second tag and becomes the detail
                    // page's key_select_pos.
                    int pos = ViperRecordTabConfigUtils.getTabCacheValue(tag.getSecondTagId());
                    reportThirdTagClick(tag.getSecondTagName(), null, singerName);
                    openTagDetail(path, tag, pos);
                    return;
                }
                //下一页
                if ("".equals(path)) {
                    // nextPage advances or wraps currentPage and schedules the fetch, while the
                    // tracking event is sent right away.
                    nextPage();
                    BackgroundServiceUtil
                            .trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20213)
                                    .setFt(categoryName));
                    return;
                }
            }

            /**
             * 三级标签切换
             */
            @Override
            public <Bean> void onRecordClick(String path, View view, Bean bean, String titleName) {
                // Switching a third-level tag reports the switch and then fetches that tag's
                // albums on the worker. Through UiHandler GET_TAG_ALBUM, the result replaces the
                // albums of its second tag.
                if (bean instanceof ViperRecordTabConfigEntity.RecordThirdTag) {
                    reportTabSwitch(titleName, ((ViperRecordTabConfigEntity.RecordThirdTag) bean).getThirdTagName());
                    loadTagAlbums((ViperRecordTabConfigEntity.RecordThirdTag) bean);
                }
            }
        };
        // requestManager is inherited from the parent; the adapter is built only after the
        // listener exists.
        setAdapter(clickListener, requestManager);
    }

    /**
     * 收藏转为在线专辑
     */
    private HifiAlbum toHifiAlbum(ViperRecordCollectionContentEntity.RecordCollectionAlbum mAlbum) {
        HifiAlbum hifiAlbum = new HifiAlbum();
        hifiAlbum.setAlbum_id(mAlbum.getAlbumId());
        hifiAlbum.setAlbum_name(mAlbum.getAlbumName());
        hifiAlbum.setAuthor_name(mAlbum.getAlbumSinger());
        hifiAlbum.setPublish_date(mAlbum.getAlbumPublishDate());
        hifiAlbum.setCover(mAlbum.getAlbumCover());
        return hifiAlbum;
    }

    /**
     * 打开收藏详情界面
     */
    private void openCollectionDetail(String path, HifiSingerInfo hifiSingerInfo) {
        // categoryName is joined directly to the singer name, with no separator.
        String reportPath2 = categoryName + "" + hifiSingerInfo.getSingerName();
        ViperUtils.setPlayPath(reportPath2);
        Bundle bundle = new Bundle();
        bundle.putString("record_tag_name", categoryName);
        // The collection is not put in the bundle; it is handed over through the static
        // setCollection right after the start call.
        startFragment(ViperCollectionDetailFragment.class, bundle);
        ViperCollectionDetailFragment.setCollection(hifiSingerInfo);
    }


    /**
     * 打开标签详情界面
     */
    private void openTagDetail(String path, ViperRecordTabConfigEntity.RecordSecondTag tag, int pos) {
        Bundle args = new Bundle();
        // Each third tag of the given second tag becomes one tab. Without a tag, or when the tag
        // has no third tags, a single "ALL" tab is built instead.
        List<ViperRecordTabConfigEntity.RecordTabItem> tabItems = new ArrayList<>();
        args.putString("key_title", tag != null ? tag.getSecondTagName() : path);
        args.putBoolean("key_sort_type_show", true);
        if (tag != null && tag.getRecordThirdTags() != null && tag.getRecordThirdTags().size() > 0) {
            for (ViperRecordTabConfigEntity.RecordThirdTag recordThirdTag : tag.getRecordThirdTags()) {
                ViperRecordTabConfigEntity.RecordTabItem item = new ViperRecordTabConfigEntity.RecordTabItem();
                item.setTabId(recordThirdTag.getThirdTagId());
                item.setTabName(recordThirdTag.getThirdTagName());
                tabItems.add(item);
            }
        } else {
            ViperRecordTabConfigEntity.RecordTabItem item = new ViperRecordTabConfigEntity.RecordTabItem();
            if (!"".equals(path) &&
                    !"".equals(path)) {
                item.setTabId(tag.getSecondTagId());

            } else {
                // This branch uses the page's own categoryId as the tab id and hides the sort
                // option.
                item.setTabId(this.categoryId);
                args.putBoolean("key_sort_type_show", false);
            }
            item.setTabName("ALL");
            tabItems.add(item);
        }
        args.putInt("key_sort_type", path == "" ? 3 : 2);
        // pos picks the tab to select; callers that pass 0 select the first tab.
        args.putInt("key_select_pos", pos);
        args.putInt("key_second_tag_id", tag != null ? tag.getSecondTagId() : 0);
        // The tab list is handed over through a static setter before the fragment starts, not
        // through args.
        RecordTagDetailFragment.setTabList(tabItems);
        startFragment(RecordTagDetailFragment.class, args);
    }

    /**
     * 在线专辑点击 显示详情
     */
    private void showAlbumMenuOrDetail(String path, HifiAlbum album) {
        Bundle bundle = new Bundle();
        // mTitle and mTitleClass both receive the album name.
        bundle.putInt("albumid", album.getAlbum_id());
        bundle.putString("time", album.getPublish_date());
        bundle.putString("singer", album.getSingername());
        bundle.putString("mTitle", album.getAlbum_name());
        bundle.putString("mTitleClass", album.getAlbum_name());
        bundle.putInt("singerid", album.getSingerid());
        startFragment(AlbumDetailFragment.class, bundle);
    }

    /**
     * 在后台获取专辑歌曲，获取后播放
     *
     * @param view
     * @param path
     * @param album
     */
    private void showAlbumMenu(View view, String path, HifiAlbum album) {
        // The worker reads the album to fetch from selectedAlbum, so it is set before the message
        // is sent. A later click replaces it, even if an earlier fetch has not run yet.
        selectedAlbum = album;
        Message msg = new Message();
        // 2 is WorkHandler.GET_ALBUM_SONGS. msg.obj carries the clicked view, so the fly animation
        // can start from it once the songs arrive.
        msg.what = 2;
        msg.obj = view;
        msg.arg1 = album.getAlbum_id();
        // Dropping a queued fetch keeps rapid clicks down to one pending song request.
        workHandler.removeMessages(WorkHandler.GET_ALBUM_SONGS);
        workHandler.sendMessage(msg);
        if (getContext() != null) {
            showToast(R.string.more);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both handlers are created here, before the first load, because checkAndLoad and the
        // click callbacks post to them.
        uiHandler = new UiHandler(this);
        workHandler = new WorkHandler(getWorkLooper(), this);
        // A null name becomes empty so that loadPageData can call hashCode on it.
        categoryName = TextUtils.isEmpty(categoryName) ? "" : categoryName;
        initViews();
        checkAndLoad();
    }

    /**
     * The page's views as its first load starts, as reloadData sets them for a reload: the loading bar until the
     * load's answer or the failure replaces it. ViperRecordChildFragment.onViewCreated has found them and set the
     * list's adapter, so they are not set up again here.
     */
    private void initViews() {
        showLoading();
    }

    @Override
    public void onDestroyView() {
        // Pending worker and UI messages are dropped first, so none of them touches the views
        // being torn down.
        this.cancleHandler(workHandler);
        this.cancelUiCallbacks();
        if (this.adapter != null) {
            if (this.adapter.otherBannerHolder != null) {
                this.adapter.otherBannerHolder.setAutoPlay(false);
            }
            // Banner auto-play is stopped before the adapter is released.
            adapter.release();
        }
        super.onDestroyView();
        this.listView.removeOnLayoutChangeListener(this.layoutChangeListener);
    }

    public void cancelUiCallbacks() {
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * After a failed load the views are left as they are. Otherwise, an adapter with no rows shows
     * the failure view through showEmpty.
     */
    protected void updateView() {
        if (!this.loadFailed) {
            this.adapter.notifyDataSetChanged();
            if (this.adapter.getCount() == 0) {
                showEmpty();
            } else {
                showContent();
            }
        }
    }

    @Override
    public void showContent() {
        super.showContent();
    }

    @Override
    public void showFailure() {
        super.showFailure();
    }

    /**
     * There is no separate empty view, so an empty page looks the same as a failed one.
     */
    protected void showEmpty() {
        showFailure();
    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }

    @Override
    public int getThisPage() {
        return 113;
    }

    @Override
    protected void onRefreshChanged(boolean fromStart) {
        // Does nothing until onActivityCreated has made the worker. Removing the pending message
        // first keeps at most one refresh queued.
        if (this.workHandler != null) {
            this.loadFailed = false;
            this.workHandler.removeMessages(1);
            this.workHandler.sendEmptyMessage(1);
        }

    }

    protected void checkAndLoad() {
        // Without network or login, the UI REFRESH_DATA is posted directly. The adapter then shows
        // whatever pageData holds, which is nothing on a first load, and updateView picks content
        // or the failure view.
        if (!this.checkNetworkAndLogin(false)) {
            if (this.isAlive() && this.uiHandler != null) {
                this.uiHandler.removeMessages(1);
                this.uiHandler.sendEmptyMessage(1);
            }
        } else {
            this.initStatusHelper();
        }

    }

    /**
     * 标签专辑播放记录
     */
    public void recordAlbumPlay() {
        // Queued on the worker because it writes to the playlist database.
        workHandler.removeMessages(WorkHandler.RECORD_ALBUM_PLAY);
        workHandler.sendEmptyMessage(WorkHandler.RECORD_ALBUM_PLAY);
    }


    @WorkerThread
    protected RecordTabContent loadPageData() {
        // Runs on the work looper through REFRESH_DATA.
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20204).setSvar1(this.categoryName));
        int index = this.categoryId;
        // This new object is what gets returned; with no dataSource it carries only its defaults.
        // On a connection timeout, the lists set before the timeout are kept and the later ones
        // stay unset.
        RecordTabContent pageData = new RecordTabContent();
        if (dataSource != null) {
            pageData.setIndex(this.categoryId);
            try {
                String name = categoryName;
                if (!(name.hashCode() == 824488 && name.equals(""))) {
                    pageData.setThirdAlbumList(dataSource.getPagedAlbums(index, currentPage, pageSize));
                    // totalPages is refreshed here as well as in GET_NEXT_PAGE, so nextPage wraps
                    // against the latest total.
                    totalPages = HifiProtocol.albumTotal / pageSize;
                    pageData.setExtraItemList(dataSource.getCollectionZones(index));
                    pageData.setSecondTagList(dataSource.getSecondTags(index));
                } else {
                    pageData.setItemList(dataSource.getCollectionZones(index));
                    pageData.setAlbumList(dataSource.getFirstPageAlbums(index));
                    pageData.setSecondAlbumList(dataSource.getRandomAlbums(index));
                }

            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            }
        }
        return pageData;
    }

    /**
     * 加载下一页，最后一页后回到第一页
     */
    private void nextPage() {
        // Wraps after the last page: with totalPages 2, page 2 goes back to 1. When totalPages is
        // 0 (fewer than 100 albums), every call lands on page 1.
        if (currentPage >= totalPages) {
            currentPage = 1;
        } else {
            currentPage++;
        }
        workHandler.removeMessages(WorkHandler.GET_NEXT_PAGE);
        // The 800 ms delay, with a pending fetch removed first, means quick repeated taps move
        // currentPage several steps but fetch only once. For example, three quick taps from page 1
        // with 4 pages fetch page 4 only.
        workHandler.sendEmptyMessageDelayed(WorkHandler.GET_NEXT_PAGE, 800);
    }

    /**
     * 选中了标签
     */
    private void loadTagAlbums(ViperRecordTabConfigEntity.RecordThirdTag recordThirdTag) {
        // Ignored before onActivityCreated. The third tag id goes in arg1 for the fetch, and the
        // second tag id goes in arg2 so the UI knows which group to update.
        if (workHandler != null) {
            workHandler.removeMessages(WorkHandler.GET_TAG_ALBUM);
            Message msg = new Message();
            msg.arg1 = recordThirdTag.getThirdTagId();
            msg.arg2 = recordThirdTag.getSecondTagId();
            msg.what = WorkHandler.GET_TAG_ALBUM;
            workHandler.sendMessage(msg);
        }
    }


    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (this.adapter != null) {
            // Rebinding all rows lets the visible items pick up the new skin.
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Its codes are matched against UiHandler by value. A failed song fetch posts 2, which
     * UiHandler reads as GET_ALBUM_SONG_FAIL, and a successful one posts 2 + 1 = 3, its
     * GET_ALBUM_PLAY. Messages are dropped once the weakly held fragment is gone or no longer
     * alive.
     */
    private static class WorkHandler extends Handler {
        private final WeakReference<RecordSubFragment> fragmentRef;
        static int RECORD_ALBUM_PLAY = 3;
        static int GET_ALBUM_SONGS = 2;
        static int REFRESH_DATA = 1;
        static int GET_TAG_ALBUM = 4;
        static int GET_NEXT_PAGE = 5;

        public WorkHandler(Looper looper, RecordSubFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordSubFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            // Every message waits for the fragment's first start before doing any work.
            fragment.waitForFragmentFirstStart();
            if (msg.what == GET_ALBUM_SONGS) {
                if (fragment.albumRepo != null && fragment.selectedAlbum != null) {
                    try {

                        // The fetched list replaces songs as a whole, and each song then gets the
                        // reportPath set by the last reportAlbumClick.
                        fragment.songs = HifiProtocol.getAlbumDetailSongs(fragment.selectedAlbum.getAlbum_id(), fragment.selectedAlbum.getAlbum_name(), 1, fragment.getSourcePath(), "").getSongs();
                        for (KGSong song : fragment.songs) {
                            song.setReportPath(fragment.reportPath);
                        }
                        Message msgPlay = new Message();
                        msgPlay.what = GET_ALBUM_SONGS + 1;
                        msgPlay.obj = msg.obj;

                        fragment.uiHandler.removeMessages(GET_ALBUM_SONGS + 1);
                        fragment.uiHandler.sendMessage(msgPlay);

                    } catch (Exception e) {
                        // Any failure here ends in a UI error toast instead of playback.
                        e.printStackTrace();
                        fragment.uiHandler.removeMessages(GET_ALBUM_SONGS);
                        fragment.uiHandler.sendEmptyMessage(GET_ALBUM_SONGS);
                    }
                }
                return;
            }
            if (msg.what == RECORD_ALBUM_PLAY) {
                if (fragment.selectedAlbum != null) {
                    // The played album is saved as a playlist entry, with the current time as its
                    // last play time. A nonzero privilege sets the privilege flag to 1.
                    AlbumItem playlist = new AlbumItem();
                    playlist.setListId(fragment.selectedAlbum.getAlbum_id());
                    playlist.setListName(fragment.selectedAlbum.getAlbum_name());
                    playlist.setListImg(fragment.selectedAlbum.getCover());
                    playlist.setSingerName(fragment.selectedAlbum.getSingername());
                    playlist.setUserId(UserVipHelper.getUserId());
                    // The track count comes from the songs fetched for playback.
                    if (fragment.songs != null) {
                        playlist.setListCount(fragment.songs.size());
                    }

                    playlist.setLastPlayTime(System.currentTimeMillis());
                    playlist.setIsAlbum(AlbumItem.TYPE_ALBUM);
                    if (fragment.selectedAlbum.getPrivilege() != 0) {
                        playlist.setPrivilegeFlag(1);
                    }
                    PlaylistDao.insertOrUpdatePlaylist(playlist, true);
                }
                return;
            }
            if (msg.what == GET_TAG_ALBUM) {
                try {
                    // On a connection timeout nothing is posted, so the tag's albums stay as they
                    // were.
                    List<HifiAlbum> albums = fragment.dataSource.getThirdTagAlbums(msg.arg1);
                    fragment.uiHandler.removeMessages(GET_TAG_ALBUM);
                    Message msgNew = new Message();
                    msgNew.arg1 = msg.arg1;
                    msgNew.arg2 = msg.arg2;
                    msgNew.obj = albums;
                    msgNew.what = GET_TAG_ALBUM;
                    fragment.uiHandler.sendMessage(msgNew);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                }

                return;
            }
            if (msg.what == GET_NEXT_PAGE) {
                try {
                    List<HifiAlbum> albums = fragment.dataSource.getPagedAlbums(fragment.categoryId, fragment.currentPage, fragment.pageSize);
                    // totalPages is updated before the result is posted, so the next nextPage call
                    // sees the new total.
                    fragment.totalPages = HifiProtocol.albumTotal / fragment.pageSize;
                    fragment.uiHandler.removeMessages(GET_NEXT_PAGE);
                    Message msgNew = new Message();
                    msgNew.what = GET_NEXT_PAGE;
                    msgNew.obj = albums;
                    fragment.uiHandler.sendMessage(msgNew);
                } catch (ConnectTimeoutException e) {
                    // A timeout leaves the shown albums unchanged, while currentPage has already
                    // advanced in nextPage.
                    e.printStackTrace();
                }

                return;
            }
            if (msg.what == REFRESH_DATA) {
                if (!fragment.checkNetworkAndLogin(false)) {
                    if (fragment.isAlive() && fragment.uiHandler != null) {
                        fragment.uiHandler.removeMessages(1);
                        fragment.uiHandler.sendEmptyMessage(1);
                    }
                } else {

                    // loading is true only while loadPageData runs, and initStatusHelper checks it
                    // before starting another load.
                    fragment.loading = true;
                    RecordTabContent s = fragment.loadPageData();
                    fragment.loading = false;
                    if (s != null) {
                        fragment.loadFailed = false;
                        fragment.pageData = s;
                    } else {
                        fragment.loadFailed = true;
                    }
                    if (fragment.isAlive() && fragment.uiHandler != null) {
                        // The UI refresh is posted only after pageData is written, so the main
                        // thread reads the new content.
                        fragment.uiHandler.removeMessages(UiHandler.REFRESH_DATA);
                        fragment.uiHandler.sendEmptyMessage(UiHandler.REFRESH_DATA);
                    }
                }
            }
        }
    }

    /**
     * Created on the main thread. Code 1 refreshes from pageData, 2 shows a load error, 3 plays
     * the fetched songs, 4 and 5 apply background results, and 6 redraws the list.
     */
    private static class UiHandler extends Handler {
        static int REFRESH_DATA = 1;
        static int GET_ALBUM_SONG_FAIL = 2;
        static int GET_ALBUM_PLAY = 3;
        static int GET_TAG_ALBUM = 4;
        static int GET_NEXT_PAGE = 5;
        static int GET_NEWS_PAGE2 = 6;

        private final WeakReference<RecordSubFragment> fragmentRef;

        public UiHandler(RecordSubFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordSubFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            if (msg.what == REFRESH_DATA) {
                if (!fragment.loadFailed) {
                    if (fragment.pageData != null) {
                        // A null pageData is skipped, so the previous rows stay. adapterShown
                        // records that data was bound at least once.
                        fragment.adapter.setData(fragment.pageData);
                        fragment.adapter.notifyDataSetChanged();
                        fragment.adapterShown = true;
                    }
                    fragment.updateView();
                }
            } else if (msg.what == GET_ALBUM_SONG_FAIL) {
                fragment.showToast(R.string.viper_load_data_error);
            } else if (msg.what == GET_ALBUM_PLAY) {
                if (fragment.songs != null && fragment.songs.size() > 0 && fragment.getContext() != null && fragment.getActivity() != null) {
                    // Songs are copied into an array before the animation starts, so a later fetch
                    // that replaces songs does not change what plays.
                    final KGSong[] songArray = new KGSong[fragment.songs.size()];
                    fragment.songs.toArray(songArray);
                    FlyAnimationUtil.flyFromCenterX(fragment.getContext(), (View) msg.obj, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            // Playback starts from index 0 only when the fly animation ends, and
                            // the play is then recorded through the worker.
                            PlaybackServiceUtil.playAll(fragment.getContext(),
                                    songArray, 0, -3L, fragment.getContext().getPagePath(),
                                    fragment.getContext().getMusicFeesDelegate(), true);
                            fragment.recordAlbumPlay();
                        }
                    });
                }
            } else if (msg.what == GET_TAG_ALBUM) {
                // arg2 selects the second tag whose albums are replaced.
                fragment.adapter.updateSecondTags(msg.arg2, (List<HifiAlbum>) msg.obj);
            } else if (msg.what == GET_NEXT_PAGE) {
                // The new page's albums are set now, but GET_NEWS_PAGE2 redraws the list 300 ms
                // later, replacing any redraw still pending.
                fragment.adapter.setListenedAlbums((List<HifiAlbum>) msg.obj);
                fragment.uiHandler.removeMessages(GET_NEWS_PAGE2);
                fragment.uiHandler.sendEmptyMessageDelayed(GET_NEWS_PAGE2, 300);
            } else if (msg.what == GET_NEWS_PAGE2) {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
