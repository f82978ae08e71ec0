/*
 * Shows a tab of high-resolution music: it loads a block of albums and six style sections in
 * parallel, then pages in bill lists below them, and opens or plays whatever the user taps. A load
 * starts when onReload calls showLoadingState, which posts work message 1; that runs loadData,
 * whose merged RxJava requests finish on the main thread and post UI message 1 to fill the list
 * headers. UI message 1 then queues work message 4, which queries one page of bills on the work
 * looper and passes it to work message 2 for a request-key check; UI messages 5, 6 and 17 then
 * update the footers and append rows. Results pass between threads through the fragment's fields
 * rather than through emitted values, and each later scroll to the bottom posts work message 4
 * again. Plays go through UI message 16 and end in work message 3, which stores the played bill.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.repo.hires.HiResBillAdapter;
import com.zaltatro.hw.app.fragment.repo.hires.HiResTagView;
import com.zaltatro.hw.app.fragment.repo.hires.DailyRecView;
import com.zaltatro.hw.app.fragment.repo.hires.StyleSection;
import com.zaltatro.hw.app.fragment.repo.hires.BillListHeader;
import com.zaltatro.hw.app.ui.view.ScrollDirectionListener;
import com.zaltatro.hw.app.util.AccountGuard;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.entity.HiResBill;
import com.zaltatro.hw.biz.repo.entity.HiResEntity;
import com.zaltatro.hw.biz.repo.entity.HiResStyle;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.HifiListSource;
import com.zaltatro.hw.biz.repo.impl.HifiAlbumRepository;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.hw.biz.repo.impl.ViperRecommRepo;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Viper Hi-Res音乐Fragment
 */
public class ViperHiResFragment extends DiscoverySubFragmentBase implements View.OnClickListener {

    /** 图片加载管理 */
    private RequestManager glideManager;

    private RelativeLayout mainLayout;

    /**
     * One of these four state layouts is meant to show at a time: showEmptyState, showNoNetwork
     * and showNetworkTimeout each turn one on and hide the other three plus mainLayout, while
     * showContent hides all four and shows the list.
     */
    private View emptyLayout;
    private View loadingLayout;
    private View noNetworkLayout;
    private View networkTimeoutLayout;

    /**
     * Both belong to the footer built by createFooterView and stay null until initViews calls it;
     * loadingView's animation is started and stopped by UI messages 5, 6 and 7, and
     * loadingEmptyView only gets its bottom margin from updateViewMargin.
     */
    private CommonLoadingView loadingView;
    private ImageView loadingEmptyView;

    private Button retryButton;
    private Button networkConnectButton;
    private ImageView backToTopButton;
    /**
     * Created at 1000 by work message 1; each page request in work message 4 takes the next value
     * as requestKey, so keys run 1000, 1001, 1002 and so on.
     */
    private AtomicLong requestKeySeed; // 生成请求key
    /**
     * Key of the newest page request; a page reply whose arg1 differs from it is dropped in work
     * message 2.
     */
    private long requestKey;
    /**
     * Used only to log how long loadData took, from its start to onCompleted.
     */
    private long requestStartTime;
    private long requestEndTime;

    private ListView listView;
    /**
     * topFooterView is the loading-more footer whose spinner is loadingView, and footerView is the
     * no-more footer; UI messages 5 and 6 swap between them, removing before adding so neither is
     * attached twice.
     */
    private View topFooterView;
    private View footerView;
    private HiResBillAdapter adapter;

    /**
     * workHandler runs on the looper from getWorkLooper and does the page queries and database
     * writes; uiHandler changes views. A message code means something different in each, e.g. code
     * 2 is a page reply in workHandler but the no-network layout in uiHandler.
     */
    private WorkHandler workHandler;
    private UiHandler uiHandler;

    /**
     * Header views are added to the list in initViews in the order recommendHeader,
     * popStyleHeader, styleHeader, tagHeader; UI message 1 removes recommendHeader or styleHeader
     * when their data is empty.
     */
    private HiResTagView popStyleHeader;

    private DailyRecView recommendHeader;

    private StyleSection styleHeader; // 风格鉴赏Header

    private BillListHeader tagHeader; // "Hi-Res歌单"

    /**
     * Subscription to the merged requests of the latest loadData; it is unsubscribed before a new
     * load and in onDestroy, so a replaced load can no longer post its result.
     */
    Subscription subscription;

    /**
     * Shared by the adapter and the header views; each callback first refuses when LoginManager
     * reports offline mode (offline dialog) or no network is available (toast), so none of the
     * branches below run then.
     */
    private HiResBillAdapter.BillItemListener itemClickListener = new HiResBillAdapter.BillItemListener() {

        @Override
        public <Bean> void onItemClick(String title, View view, Bean bean) {
            if (!LoginManager.isOnlineMode()) {
                DisplayUtils.showOfflineDialog(getActivity());
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                showToast(R.string.no_network);
                return;
            }
            // Dispatches on the runtime type of the tapped bean with independent ifs; a bean of
            // any other type is ignored.
            if (bean instanceof HiResBill) {
                openBillDetail((HiResBill) bean);
            }
            if (bean instanceof HifiAlbum) {
                openAlbumDetail((HifiAlbum) bean, title);
            }
            // A style tile opens the tag list with the style picker enabled, after recording a
            // play path ending in the tag name and "更多" that is also sent as the tracking field.
            if (bean instanceof HiResStyle) {
                HiResStyle style = (HiResStyle) bean;
                String playName = "首页/Hi-Res/风格鉴赏/" + style.getTagName() + "/更多";
                ViperUtils.setPlayPath(playName);
                startTagList(style.getTagId(), style.getTagName(), true, false);
                //首页-风格鉴赏-风格
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20086).setFo(playName));
            }
            // An Integer bean goes to startTagList as the tag id, with the row title used as the
            // list title and as the last play path segment.
            if (bean instanceof Integer) {
                ViperUtils.setPlayPath("首页/Hi-Res/" + title);
                startTagList((Integer) bean, title, false, false);
            }
        }

        @Override
        public <Bean> void onPlayClick(String title, View playFlag, Bean bean) {
            if (!LoginManager.isOnlineMode()) {
                DisplayUtils.showOfflineDialog(getActivity());
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                showToast(R.string.no_network);
                return;
            }
            // Only a HiResBill can be played from here; currentBill and currentSongs are set now
            // because UI message 16 reads currentSongs and work message 3 later reads both.
            if (bean instanceof HiResBill) {
                HiResBill bill = (HiResBill) bean;
                List<HifiSong> songs = bill.getHifiSongs(); // 获取歌曲列表
                currentBill = bill.getBill();
                currentSongs = convertSongs(songs, bill.getBill());
                Message message = new Message();
                message.what = 16;
                message.obj = playFlag;
                // Removing a pending message 16 first leaves only the newest play request queued
                // after rapid taps; msg.obj carries the tapped view so the fly animation starts
                // from it.
                uiHandler.removeMessages(16);
                uiHandler.sendMessage(message);
                //首页-Hi-Res歌单
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20091)
                        .setFo("首页/Hi-Res/Hi-Res歌单/" + bill.getBill().getCollectionName()));
            }
        }

        @Override
        public void onMoreClick(String title, View view) {
            if (!LoginManager.isOnlineMode()) {
                DisplayUtils.showOfflineDialog(getActivity());
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                showToast(R.string.no_network);
                return;
            }

            // Only the "每日推荐" section's more link does anything; any other title is ignored.
            if ("每日推荐".equals(title)) {
                loadDailyRecommend();
            }
        }
    };

    /**
     * Songs of the bill last chosen for play, built by convertSongs; it starts empty and
     * convertSongs always returns a list, so it is not null.
     */
    private List<KGSong> currentSongs = new ArrayList<>();
    private boolean hasRequested = false;

    private boolean isLoadedOnce = false;

    // 是否是网络超时
    private boolean hasNetworkTimeout = false;

    /**
     * hiResRepo serves albums and bill pages; billRepo is only passed through to
     * hiResRepo.queryHiResBills in work message 4.
     */
    private HifiListSource hiResRepo;
    private HifiDataSource billRepo;

    /*******************
     * 以下是请求的数据
     */
    private HiResEntity hiResEntity = null;
    /**
     * Written on the io threads of loadData and read in onCompleted after the merge finishes;
     * hiResBills is replaced by each page in work message 4.
     */
    private List<HifiAlbum> hifiAlbums = new ArrayList<>();
    private List<HifiAlbum> recommendAlbums = new ArrayList<>();
    private List<HiResBill> hiResBills = new ArrayList<>();

    /**
     * One per style section, each rebuilt by its own request in loadData and added to
     * hiResEntity.styles in this order; UI message 1 looks only at the first one's albums to
     * decide whether the style header stays.
     */
    private HiResStyle popStyle;
    private HiResStyle classicalStyle;
    private HiResStyle folkStyle;
    private HiResStyle lightMusicStyle;
    private HiResStyle jazzStyle;
    private HiResStyle acgStyle;

    /**
     * Page to request next, starting at 1; UI message 17 advances it after each accepted reply and
     * onReload resets it, while pageSize 10 also decides in work message 2 whether more pages are
     * expected.
     */
    private int pageNumber = 1;
    private int pageSize = 10;

    /**
     * Bill whose songs were last sent to playback; work message 3 saves it as a recent playlist.
     */
    private Bill currentBill;

    /**
     * Set true by UI message 5 when a short page brings up the no-more footer, and back to false
     * by UI message 6 or onReload; while true, showLoadingState does nothing.
     */
    private boolean isLoadingMore = false;
    /**
     * Makes the entry tracking event in work message 1 fire once per fragment instance.
     */
    private boolean hasReportedEntry = false;
    /**
     * Guards the non-delayed path of showLoadingState against posting work message 1 twice; each
     * show* method and notifyTabDeselected clear it.
     */
    private boolean isShowingLoading = false;
    LayoutInflater inflater;

    /**
     * Order matters: inflater and glideManager must exist before initViews, which inflates the
     * footer with the inflater and passes glideManager to the header views, and updateViewMargin
     * runs last because it adjusts views that initViews finds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        workHandler = new WorkHandler(getWorkLooper(), ViperHiResFragment.this);
        uiHandler = new UiHandler(this);
        hiResRepo = new HifiAlbumRepository();
        billRepo = new HifiBillRepository();
        inflater = getLayoutInflater();

        glideManager = Glide.with(this);
        initViews();
        // With the service flag off or no network the no-network layout is shown at once; this
        // method starts no load itself, while onReload, reached from the buttons, does.
        if (!UserVipHelper.isServiceFlag() || !DisplayUtils.isNetworkAvailable(getActivity())) {
            showNoNetwork();
        }
        updateViewMargin();
    }

    /**
     * Inflates the loading-more footer with its label set to the "more" string and stores its
     * spinner and empty image in loadingView and loadingEmptyView, which the footer messages and
     * updateViewMargin use.
     */
    private View createFooterView() {
        View footer = inflater.inflate(R.layout.loading_layout2, null);// 加载loading
        ((TextView) footer.findViewById(R.id.progress_info)).setText(R.string.more);
        loadingView = (CommonLoadingView) footer.findViewById(R.id.scanning_img);
        loadingEmptyView = (ImageView) footer.findViewById(R.id.loading_empty);
        return footer;
    }

    /**
     * Runs eight requests on io threads and merges them, so onCompleted fires on the main thread
     * only after all eight finish; each request stores its result in a field instead of emitting
     * it, and a request that catches a timeout sets hasNetworkTimeout instead of failing the
     * merge.
     */
    private void loadData() {
        requestStartTime = System.currentTimeMillis();
        // Reset per load so a timeout from an earlier load does not send this one to the timeout
        // layout.
        hasNetworkTimeout = false;
        rx.Observable<List<HifiAlbum>> albumRequest = Observable.just("")
                .map(new Func1<String, List<HifiAlbum>>() {
                    @Override
                    public List<HifiAlbum> call(String s) {
                        try {
                            // The old list is cleared in place, then the field is replaced by a
                            // fresh query result.
                            if (hifiAlbums != null) {
                                hifiAlbums.clear();
                            }
                            hifiAlbums = hiResRepo.queryHifiAlbums(1, 7, 0);
                            // Retries while the result is null or empty: counter goes 1, 2, 3, 4,
                            // so besides the first query at most three more are made, four in
                            // total, and the last result is kept even if still empty.
                            int counter = 1;
                            while ((counter <= 3) && (hifiAlbums == null || hifiAlbums.size() == 0)) {
                                counter ++;
                                hifiAlbums = hiResRepo.queryHifiAlbums(1, 7, 0);
                                DebugLog.log("===++" + (hifiAlbums == null ? 0 : hifiAlbums.size()));
                            }
                            return hifiAlbums;
                        } catch (SocketTimeoutException e) {
                            e.printStackTrace();
                            hasNetworkTimeout = true;
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io());
        // Empties recommendAlbums in place and emits that same list.
        rx.Observable<List<HifiAlbum>> recomendAlbumRequest = Observable.just("")
                .map(new Func1<String, List<HifiAlbum>>() {
                    @Override
                    public List<HifiAlbum> call(String s) {
                        recommendAlbums.clear();
                        return recommendAlbums;
                    }
                }).subscribeOn(Schedulers.io());

        // Each style request builds a fresh HiResStyle with a fixed name and tag id and fetches
        // its albums by that id; the six differ only in those two values. On
        // ConnectTimeoutException the style stays in its field without albums set, and
        // hasNetworkTimeout is raised.
        rx.Observable<List<HifiAlbum>> popStyleRequest = Observable.just("").map(new Func1<String, List<HifiAlbum>>() {
            @Override
            public List<HifiAlbum> call(String s) {
                try {
                    popStyle = new HiResStyle();
                    popStyle.setTagName("流行");
                    popStyle.setTagId(81);
                    popStyle.setAlbums(hiResRepo.queryHifiAlbumsByType(1, 100, 81, 4));
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    hasNetworkTimeout = true;
                }
                return null;
            }
        }).subscribeOn(Schedulers.io());
        rx.Observable<List<HifiAlbum>> classicalStyleRequest = Observable.just("").map(new Func1<String, List<HifiAlbum>>() {
            @Override
            public List<HifiAlbum> call(String s) {
                try {
                    classicalStyle = new HiResStyle();
                    classicalStyle.setTagName("古典");
                    classicalStyle.setTagId(79);
                    classicalStyle.setAlbums(hiResRepo.queryHifiAlbumsByType(1, 100, 79, 4));
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    hasNetworkTimeout = true;
                }
                return null;
            }
        }).subscribeOn(Schedulers.io());
        rx.Observable<List<HifiAlbum>> folkStyleRequest = Observable.just("")
                .map(new Func1<String, List<HifiAlbum>>() {
                    @Override
                    public List<HifiAlbum> call(String s) {
                        try {
                            folkStyle = new HiResStyle();
                            folkStyle.setTagName("民族");
                            folkStyle.setTagId(83);
                            folkStyle.setAlbums(hiResRepo.queryHifiAlbumsByType(1, 100, 83, 4));
                        } catch (ConnectTimeoutException e) {
                            e.printStackTrace();
                            hasNetworkTimeout = true;
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io());
        rx.Observable<List<HifiAlbum>> lightMusicStyleRequest = Observable.just("")
                .map(new Func1<String, List<HifiAlbum>>() {
                    @Override
                    public List<HifiAlbum> call(String s) {
                        try {
                            lightMusicStyle = new HiResStyle();
                            lightMusicStyle.setTagName("轻音乐");
                            lightMusicStyle.setTagId(80);
                            lightMusicStyle.setAlbums(hiResRepo.queryHifiAlbumsByType(1, 100, 80, 4));
                        } catch (ConnectTimeoutException e) {
                            e.printStackTrace();
                            hasNetworkTimeout = true;
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io());
        rx.Observable<List<HifiAlbum>> jazzStyleRequest = Observable.just("")
                .map(new Func1<String, List<HifiAlbum>>() {
                    @Override
                    public List<HifiAlbum> call(String s) {
                        try {
                            jazzStyle = new HiResStyle();
                            jazzStyle.setTagName("爵士");
                            jazzStyle.setTagId(82);
                            jazzStyle.setAlbums(hiResRepo.queryHifiAlbumsByType(1, 100, 82, 4));
                        } catch (ConnectTimeoutException e) {
                            e.printStackTrace();
                            hasNetworkTimeout = true;
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io());
        rx.Observable<List<HifiAlbum>> acgStyleRequest = Observable.just("")
                .map(new Func1<String, List<HifiAlbum>>() {
                    @Override
                    public List<HifiAlbum> call(String s) {
                        try {
                            acgStyle = new HiResStyle();
                            acgStyle.setTagName("ACG");
                            acgStyle.setTagId(85);
                            acgStyle.setAlbums(hiResRepo.queryHifiAlbumsByType(1, 100, 85, 4));
                        } catch (ConnectTimeoutException e) {
                            e.printStackTrace();
                            hasNetworkTimeout = true;
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io());

        // Drops the previous load's subscriber so its onCompleted can no longer post a result over
        // this load.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // 等待所有的请求都结束以后再去刷新界面
        subscription = Observable.merge(albumRequest,
                recomendAlbumRequest, popStyleRequest,
                classicalStyleRequest,
                folkStyleRequest,
                lightMusicStyleRequest, jazzStyleRequest, acgStyleRequest)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
                    // Runs on the main thread once every request has completed without an uncaught
                    // exception.
                    @Override
                    public void onCompleted() {
                        requestEndTime = System.currentTimeMillis();
                        DebugLog.log("请求结束!!!+HiRes" + (requestEndTime - requestStartTime));
                        // A timeout in any single request shows the timeout layout instead of
                        // partial content, and hiResEntity keeps its previous contents.
                        if (hasNetworkTimeout) {
                            uiHandler.removeMessages(3);
                            uiHandler.sendEmptyMessage(3);
                            return;
                        }
                        // hiResEntity is created once and then reused: its albums and styles lists
                        // are cleared and refilled on each load, and UI message 1 reads them.
                        if (hiResEntity == null) {
                            hiResEntity = new HiResEntity();
                        }
                        // Albums become the merged order when both lists have items, else the
                        // plain album list, else nothing; e.g. 7 albums with an empty
                        // recommendAlbums yields those 7 unchanged.
                        hiResEntity.albums.clear();
                        if (hifiAlbums != null && hifiAlbums.size() > 0) {
                            if (recommendAlbums != null && recommendAlbums.size() > 0) {
                                hiResEntity.albums.addAll(mergeAlbums());
                            } else {
                                hiResEntity.albums.addAll(hifiAlbums);
                            }
                        }
                        // All six styles are added even when some came back with no albums; UI
                        // message 1 checks only the first.
                        hiResEntity.styles.clear();
                        hiResEntity.styles.add(popStyle);
                        hiResEntity.styles.add(classicalStyle);
                        hiResEntity.styles.add(folkStyle);
                        hiResEntity.styles.add(lightMusicStyle);
                        hiResEntity.styles.add(jazzStyle);
                        hiResEntity.styles.add(acgStyle);
                        hiResEntity.status = 1;
                        // removeMessages before each send keeps at most one pending copy of a
                        // code; the same pairing precedes most sends in both handlers.
                        uiHandler.removeMessages(1);
                        uiHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        DebugLog.log("请求失败!!");
                        uiHandler.removeMessages(3);
                        uiHandler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    /**
     * With exactly 7 albums and 3 recommendations it interleaves h0, r0, h1, h2, r1, h3, h4, r2,
     * h5, h6, a recommendation after the 1st, 3rd and 5th album, ten items in all. Any other sizes
     * just append recommendations after the albums, e.g. 5 and 2 give 7 items, albums first.
     */
    private List<HifiAlbum> mergeAlbums() {
        List<HifiAlbum> albums = new ArrayList<>();
        if (hifiAlbums.size() == 7 && recommendAlbums.size() == 3) {
            albums.add(hifiAlbums.get(0));
            albums.add(recommendAlbums.get(0));
            albums.add(hifiAlbums.get(1));
            albums.add(hifiAlbums.get(2));
            albums.add(recommendAlbums.get(1));
            albums.add(hifiAlbums.get(3));
            albums.add(hifiAlbums.get(4));
            albums.add(recommendAlbums.get(2));
            albums.add(hifiAlbums.get(5));
            albums.add(hifiAlbums.get(6));
        } else {
            albums.addAll(hifiAlbums);
            albums.addAll(recommendAlbums);
        }
        return albums;
    }

    /**
     * Both paths post work message 1 after clearing any pending one. With needDelayShow true the
     * footers are hidden and arg1 is 1, which makes work message 1 post UI message 9 to show the
     * loading layout; with false the footers are shown and arg1 is 0.
     */
    private void showLoadingState(boolean needDelayShow) {
        // Nothing happens while the no-more footer is up; onReload clears isLoadingMore first, so
        // a reload still gets through.
        if (isLoadingMore) {
            return;
        }
        workHandler.removeMessages(1);
        if (needDelayShow) {
            if (topFooterView != null) {
                topFooterView.setVisibility(View.GONE);
            }
            if (footerView != null) {
                footerView.setVisibility(View.GONE);
            }
            Message loadingMsg = Message.obtain(workHandler, 1, 1, 0);
            loadingMsg.sendToTarget();
        } else {
            // Only this path checks and sets isShowingLoading, so a repeated non-delayed call is
            // ignored until a show* method clears the flag; the delayed path posts each time.
            if (isShowingLoading) return;
            isShowingLoading = true;
            if (topFooterView != null) {
                topFooterView.setVisibility(View.VISIBLE);
            }
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
            Message loadingMsg = Message.obtain(workHandler, 1);
            loadingMsg.sendToTarget();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflated with a null root, so the layout params of the layout's root element are not applied
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hw_hires_tab_fragment, null);
    }

    @Override
    public int getTabIndex() {
        return 0;
    }

    /**
     * Clears both handler queues and the subscription so queued messages and a pending load result
     * are dropped once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }

    private void onRequestPrepared() {

    }

    @Override
    public void notifyTabSelected() {
    }

    /**
     * Hides the list, both footers and every state layout except the loading layout; it is reached
     * through UI message 9 at the start of a delayed load and needs initViews to have run, as it
     * uses the views directly.
     */
    @Override
    public void notifyTabDeselected() {
        isShowingLoading = false;
        topFooterView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        networkTimeoutLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * Finds the views, builds the adapter and the footers, and registers the scroll listener and
     * the four header views; initViews must run before any handler message touches listView or the
     * footers.
     */
    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.hires_main_layout);
        emptyLayout = findViewById(R.id.common_empty);
        loadingLayout = findViewById(R.id.loading_view);
        // Starts hidden; it is made visible only in notifyTabDeselected.
        loadingLayout.setVisibility(View.GONE);

        noNetworkLayout = findViewById(R.id.no_network_layout);
        networkTimeoutLayout = findViewById(R.id.network_timeout_layout);
        networkConnectButton = (Button) findViewById(R.id.btn_network_connect);
        retryButton = (Button) findViewById(R.id.btn_retry_connect);
        retryButton.setOnClickListener(this);
        networkConnectButton.setOnClickListener(this);

        backToTopButton = (ImageView) findViewById(R.id.back_to_top);
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView != null) {
                    scrollToPosition(0);
                }
            }
        });

        adapter = new HiResBillAdapter(getActivity(), this, itemClickListener);
        topFooterView = createFooterView();

        // The adapter is set before any footer; adding and then removing topFooterView leaves the
        // list with no footer, and UI messages 5 and 6 attach footers later.
        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.addFooterView(topFooterView);
        listView.removeFooterView(topFooterView);

        listView.setOnScrollListener(new ScrollDirectionListener() {
            @Override
            public void onScrollDirectionChanged(int newScrollDirection) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows back-to-top once the first visible row has index 2 or more; header rows
                // count in this index.
                if (firstVisibleItem > 1) {//多屏的返回顶部按钮逻辑
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    backToTopButton.setVisibility(View.GONE);
                }
            }

            // Each scroll to the bottom requests another page through work message 4, replacing
            // any pending one; stale replies are dropped by the key check in work message 2.
            @Override
            public void onScrollToBottom() {
                super.onScrollToBottom();
                workHandler.removeMessages(4);
                workHandler.sendEmptyMessage(4);
            }
        });

        recommendHeader = new DailyRecView(this, glideManager, inflater, itemClickListener);
        listView.addHeaderView(recommendHeader.getRootView());

        popStyleHeader = new HiResTagView(this, inflater, itemClickListener);
        listView.addHeaderView(popStyleHeader.getRootView());

        styleHeader = new StyleSection(this, glideManager, inflater, itemClickListener);
        listView.addHeaderView(styleHeader.getRootView());

        tagHeader = new BillListHeader(inflater);
        listView.addHeaderView(tagHeader.getView());

        // footerView is created here but not attached; UI message 5 attaches it.
        footerView = ViperUtils.createNoMoreViewWithMargin(getContext());

        // With a custom skin the fragment background is set to fully transparent (zero alpha).
        if (com.zaltatro.common.skinpro.config.SkinPrefs.isCustomSkin()) {
            View bgView = this.findViewById(R.id.hw_fragment_main_bg);
            if (bgView != null) {
                bgView.setBackgroundColor(0x00000000);
            }
        }
    }

    /**
     * From API 8 it smooth-scrolls and then, 300 ms later, calls setSelection(0), so the list ends
     * on the first row wherever the smooth scroll stopped; older versions jump at once.
     */
    private void scrollToPosition(int position) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            listView.smoothScrollToPosition(position);
            listView.postDelayed(new Runnable() {
                @Override public void run() {
                    listView.setSelection(0);
                }
            }, 300);
        } else {
            listView.setSelection(position);
        }
    }

    /**
     * Hands saving the played bill to work message 3 on the work looper.
     */
    public void reportPlayStatistics() {
        workHandler.removeMessages(3);
        workHandler.sendEmptyMessage(3);
    }

    /**
     * The connect button reloads only when AccountGuard reports the account ready and otherwise
     * calls reserveHook; the retry button reloads unconditionally.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_network_connect) {
            if (AccountGuard.isAccountReady(getContext())) {
                onReload();
            } else {
                AccountGuard.reserveHook(getContext());
            }
        } else if (id == R.id.btn_retry_connect) {
            onReload();
        }
    }

    /**
     * Unlike the other show* methods this leaves mainLayout alone; UI message 1 makes it visible
     * after calling this.
     */
    public void showContent() {
        isShowingLoading = false;
        footerView.setVisibility(View.VISIBLE);
        topFooterView.setVisibility(View.VISIBLE);
        networkTimeoutLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    public void showEmptyState() {
        // Both footers are removed when any footer is attached; removing a footer that is not in
        // the list has no effect.
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
            listView.removeFooterView(topFooterView);
        }
        isShowingLoading = false;
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);
        networkTimeoutLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * 显示网络错误的布局
     */
    private void showNoNetwork() {
        isShowingLoading = false;
        loadingLayout.setVisibility(View.GONE);
        networkTimeoutLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * 显示网络超时的布局
     */
    private void showNetworkTimeout() {
        isShowingLoading = false;
        loadingLayout.setVisibility(View.GONE);
        networkTimeoutLayout.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the adapter's bills, restarts paging at page 1 and clears isLoadingMore before a
     * delayed load, so the whole tab, headers included, is loaded again.
     */
    @Override
    public void onReload() {
        if (adapter != null) {
            adapter.clearBills();
        }
        pageNumber = 1; // 恢复为第1页的请求
        isLoadingMore = false;
        // 刷新数据
        showLoadingState(true);
    }

    /**
     * Uses larger bottom offsets while playback is streaming with a non-empty queue: 130 dp for
     * back-to-top and the footer's empty image and a 180 dp-high no-more footer, against 110, 120
     * and 160 dp otherwise.
     */
    @Override
    public void updateViewMargin() {
        if (PlaybackServiceUtil.isStreaming() && PlaybackServiceUtil.getQueueSize() > 0) {
            if (backToTopButton != null) {
                ViewUtils.setMargins(backToTopButton, 0, 0, 0, DisplayUtils.dip2px(130.0F));
                backToTopButton.requestLayout();
            }
            if (loadingEmptyView != null) {
                ViewUtils.setMargins(loadingEmptyView, 0, 0, 0, DisplayUtils.dip2px(130.0F));
                loadingEmptyView.requestLayout();
            }
            if (footerView != null) {
                // -1 is MATCH_PARENT, so the footer spans the list width at the given height.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, DisplayUtils.dip2px(180.0F));
                footerView.setLayoutParams(layoutParams);
            }

        } else {
            if (backToTopButton != null) {
                ViewUtils.setMargins(backToTopButton, 0, 0, 0, DisplayUtils.dip2px(110.0F));
                backToTopButton.invalidate();
            }
            if (loadingEmptyView != null) {
                ViewUtils.setMargins(loadingEmptyView, 0, 0, 0, DisplayUtils.dip2px(120.0F));
                loadingEmptyView.requestLayout();
            }
            if (footerView != null) {
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, DisplayUtils.dip2px(160.0F));
                footerView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Opens the tag list in recommendation mode, titled with the hires_recommend string, and
     * tracks the event.
     */
    private void loadDailyRecommend() {
        ViperUtils.setPlayPath("首页/Hi-Res/每日推荐/往期");
        startTagList(0, getString(R.string.hires_recommend), false, true);
        //首页-每日推荐-往期
        BackgroundServiceUtil.trackTask(
                new ItemTask(getContext(), EasyTraceEvent.EVENT_20072).setFo("首页/Hi-Res/每日推荐/往期"));
    }

    /**
     * Opens ViperHiResTagListFragment with the title and the two flags in its arguments bundle.
     */
    private void startTagList(int tagId, String tag, boolean showPickStyle, boolean isGetRecData) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowPickStyle", showPickStyle);
        bundle.putString("title", tag);
        bundle.putBoolean("isGetRecData", isGetRecData);
        startFragment(ViperHiResTagListFragment.class, bundle);
    }

    /**
     * 打开专辑页
     */
    private void openAlbumDetail(HifiAlbum hifiAlbum, String title) {
        // Only the "每日推荐" title sets a play path and sends a tracking event; any other title goes
        // straight to the album page.
        EasyTraceEvent event = EasyTraceEvent.EVENT_20071;
        switch (title) {
            case "每日推荐":
                //首页-每日推荐-专辑
                ViperUtils.setPlayPath("首页/Hi-Res/" + title + "/" + hifiAlbum.getAlbum_name());
                event = EasyTraceEvent.EVENT_20071;
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), event)
                        .setFo("首页/Hi-Res/" + title + "/" + hifiAlbum.getAlbum_name()));
                break;
        }
        // The album name is passed under both "mTitle" and "mTitleClass".
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", hifiAlbum.getAlbum_id());
        bundle.putString("time", hifiAlbum.getPublish_date());
        bundle.putString("singer", hifiAlbum.getSingername());
        bundle.putString("mTitle", hifiAlbum.getAlbum_name());
        bundle.putString("mTitleClass", hifiAlbum.getAlbum_name());
        bundle.putInt("singerid", hifiAlbum.getSingerid());
        startFragment(AlbumDetailFragment.class, bundle);
    }

    /**
     * 打开歌单详情
     */
    private void openBillDetail(HiResBill hiResBill) {
        // A HiResBill without a Bill opens nothing.
        Bill bill = hiResBill.getBill();
        if (bill == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt("title_key", 19);
        bundle.putInt("activity_index_key", 39);
        bundle.putInt("list_id", bill.getCollectionId());
        bundle.putString("playlist_name", bill.getCollectionName());
        bundle.putInt("source_type", 3);
        bundle.putString("source_net_detail", "search");
        bundle.putLong("list_user_id", bill.getUserId());
        bundle.putString("list_user_name", bill.getUserName());
        bundle.putInt("list_type", 2);
        bundle.putInt("specialid", bill.getCollectionId());
        bundle.putString("global_collection_id", bill.getGlobalCollectionId());
        bundle.putBoolean("from_discovery", true);
        bundle.putInt("play_count", bill.getCollectCount());
        bundle.putInt("collect_count", bill.getCollectCount());
        bundle.putInt("special_source_type", 1);
        // This writes into this fragment's own arguments, not the detail page's bundle, so
        // getArguments must be non-null here.
        getArguments().putString("key_custom_identifier", "歌单");
        ViperUtils.setPlayPath("首页/Hi-Res/Hi-Res歌单/" + bill.getCollectionName());
        startFragment(SpecialDetailFragment.class, bundle);
        //首页-Hi-Res歌单
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20091)
                .setFo("首页/Hi-Res/Hi-Res歌单/" + bill.getCollectionName()));
    }

    /**
     * Converts each HifiSong through HifiProtocol and tags it with a source path built from the
     * bill name; with a null bill the songs keep whatever path the conversion set.
     */
    private List<KGSong> convertSongs(List<HifiSong> mSongList, Bill hwBillInfo) {
        // The play source is set even when the list turns out to be empty.
        UserVipHelper.setPlaySource("乐库");
        List<KGSong> kgSongs = new ArrayList<KGSong>();
        // Null or empty input yields an empty list, so UI message 16 then plays nothing.
        if (mSongList == null || mSongList.size() == 0) {
            return kgSongs;
        }
        KGSong kgSong;
        for (HifiSong song : mSongList) {
            kgSong = HifiProtocol.hifiSongToKGSong(song);

            if (hwBillInfo != null) {
                kgSong.setSourcePath("首页/HiRes/Hi-Res歌单/" + hwBillInfo.getCollectionName());
            }
            kgSongs.add(kgSong);
        }
        return kgSongs;
    }

    /**
     * Handler on the work looper. It holds the fragment weakly and ignores every message once the
     * fragment is gone or isAlive is false. Page queries run here synchronously, so they queue
     * behind each other.
     */
    private class WorkHandler extends Handler {

        private final WeakReference<ViperHiResFragment> fragmentRef;

        public WorkHandler(Looper looper, ViperHiResFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ViperHiResFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1: // 首次加载页面数据
                    waitForFragmentFirstStart();
                    // hasReportedEntry makes this entry event fire on the first load only.
                    if (!hasReportedEntry) {
                        hasReportedEntry = true;
                        // 统计
                        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20208)
                                .setFo("发现音乐/Hi-Res").setFt("Hi-Res"));
                    }
                    // arg1 1 comes from the delayed path of showLoadingState; UI message 9 then
                    // shows the loading layout.
                    if (msg.arg1 == 1) {
                        uiHandler.removeMessages(9);
                        uiHandler.sendEmptyMessage(9);
                    }
                    // Offline or without network the load ends on the no-network layout (UI
                    // message 2) and loadData is not called.
                    if (!LoginManager.isOnlineMode()) {
                        DisplayUtils.showOfflineDialog(getActivity());
                        uiHandler.removeMessages(2);
                        uiHandler.sendEmptyMessage(2);
                        return;
                    }
                    if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
                        showToast(R.string.no_network);
                        uiHandler.removeMessages(2);
                        uiHandler.sendEmptyMessage(2);
                        return;
                    }
                    // Created on the first load only, so keys keep rising across reloads; work
                    // message 4 reads it and so must not run before this.
                    if (requestKeySeed == null) {
                        requestKeySeed = new AtomicLong(1000);
                    }
                    ViperRecommRepo.dataAvailable = true;
                    // loadData returns at once; the load finishes later on the main thread.
                    loadData();
                    break;
                // Example: two message 4s run before the first reply is checked; both read the
                // same pageNumber, which only advances in UI message 17, and get keys 1000 and
                // 1001. Reply 1000 no longer matches requestKey 1001 and is dropped, so that page
                // is appended once. A null reply is dropped too.
                case 2: // 歌单分页数据返回
                    // 判断请求key是否有效，无效则滤刨这次更新
                    if (msg.arg1 != fragment.requestKey || msg.obj == null) {
                        DebugLog.log("dev_testrequest", "响应key不符合当前请求key，不更新列表");
                        isShowingLoading = false;
                        return;
                    }
                    List<HiResBill> newBills = (List<HiResBill>) msg.obj;
                    // A page shorter than pageSize means no more pages: with pageSize 10, a page
                    // of 7 bills posts UI 5 (no-more footer) and one of 10 posts UI 6 (loading
                    // footer); an empty page counts as short.
                    if (newBills != null && newBills.size() < fragment.pageSize) {
                        fragment.uiHandler.removeMessages(5);
                        fragment.uiHandler.sendEmptyMessage(5);
                    } else {
                        fragment.uiHandler.removeMessages(6);
                        fragment.uiHandler.sendEmptyMessage(6);
                    }
                    // Without an adapter the empty layout is shown; otherwise UI message 17
                    // appends the bills.
                    if (fragment.adapter == null) {
                        fragment.uiHandler.removeMessages(4);
                        fragment.uiHandler.sendEmptyMessage(4);
                    } else {
                        fragment.uiHandler.removeMessages(17);
                        Message message = new Message();
                        message.what = 17;
                        message.obj = newBills;
                        fragment.uiHandler.sendMessage(message);
                    }
                    break;
                case 3: // 记录播放的歌单
                    // Saves the last played bill as a playlist entry with the logged-in user as
                    // owner, the size of currentSongs as count and the current time as last play
                    // time; nothing happens without a currentBill.
                    if (fragment.currentBill != null) {
                        AlbumItem playlist = new AlbumItem();
                        playlist.setListId(fragment.currentBill.getCollectionId());
                        playlist.setListName(fragment.currentBill.getCollectionName());
                        playlist.setListType(2);
                        playlist.setSourceType(3);
                        playlist.setListImg(fragment.currentBill.getSizableCover());
                        playlist.setPlaylistId(fragment.currentBill.getCollectionId());
                        playlist.setUserName(fragment.currentBill.getUserName());
                        playlist.setUserId(UserVipHelper.getLoginUserId());
                        playlist.setListCount(fragment.currentSongs.size());
                        playlist.setLastPlayTime(System.currentTimeMillis());
                        playlist.setCategory(AlbumItem.CATEGORY_DEFAULT);
                        playlist.setSpecialId(fragment.currentBill.getCollectionId());
                        PlaylistDao.insertOrUpdatePlaylist(playlist, true);
                    }
                    break;
                case 4: // 加载下一页歌单
                    // Each page request takes a fresh key; the reply returns to this same handler
                    // as message 2 with the key in arg1, so its check runs after any message 4
                    // already queued.
                    fragment.requestKey = fragment.requestKeySeed.getAndIncrement();
                    hiResBills = new ArrayList<>();
                    // Blocks this looper thread until the page returns; the empty list assigned
                    // just before is replaced by the result.
                    hiResBills = hiResRepo.queryHiResBills(billRepo, pageNumber, pageSize, fragment.requestKey);
                    fragment.onRequestPrepared();
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = hiResBills;
                    message.arg1 = (int) fragment.requestKey;
                    fragment.workHandler.sendMessage(message);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handler for view changes. Built without a looper, it binds to the creating thread, the main
     * thread where onActivityCreated runs. It drops messages only once the fragment has been
     * collected.
     */
    private class UiHandler extends Handler {

        private final WeakReference<ViperHiResFragment> fragmentRef;

        public UiHandler(ViperHiResFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ViperHiResFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1: // 页面数据加载成功
                    fragment.showContent();
                    if (hiResEntity == null) return;
                    // The recommend header shows the albums, or is removed from the list when
                    // there are none.
                    if (hiResEntity.albums != null && hiResEntity.albums.size() > 0) {
                        recommendHeader.setAlbums(hiResEntity.albums, 0);
                    } else {
                        listView.removeHeaderView(recommendHeader.getRootView());
                    }
                    popStyleHeader.updateEmptyState(hiResEntity);

                    if (hiResEntity.styles != null && hiResEntity.styles.size() > 0 && hiResEntity.styles.get(0).getAlbums().size() > 0) {
                        // 第一个风格（流行）有专辑时才显示风格区
                        styleHeader.setStyles(hiResEntity.styles);
                    } else {
                        listView.removeHeaderView(styleHeader.getRootView());
                    }
                    tagHeader.setTitle("Hi-Res歌单");
                    mainLayout.setVisibility(View.VISIBLE);
                    // After the headers, the loading-more footer is shown and the first bill page
                    // is requested 200 ms later on the work looper.
                    fragment.uiHandler.removeMessages(6);
                    fragment.uiHandler.sendEmptyMessage(6);
                    fragment.workHandler.removeMessages(4);
                    fragment.workHandler.sendEmptyMessageDelayed(4, 200);
                    break;
                case 2:
                    fragment.showNoNetwork();
                    break;
                case 3:
                    fragment.showNetworkTimeout();
                    break;
                case 4:
                    fragment.showEmptyState();
                    break;
                case 5: // 没有更多数据
                    // No more pages: stops the spinner and swaps the loading footer for the
                    // no-more footer; removing footerView before adding it keeps it from being
                    // attached twice when message 5 arrives again.
                    int footerCount = fragment.listView.getFooterViewsCount();
                    // This flag now makes showLoadingState return early until UI message 6 or
                    // onReload clears it.
                    fragment.isLoadingMore = true;
                    if (footerCount > 0) {
                        if (fragment.loadingView != null) {
                            fragment.loadingView.getLoadingPresenter().stopLoading();
                        }
                        fragment.listView.removeFooterView(fragment.topFooterView);
                        fragment.listView.removeFooterView(fragment.footerView);
                        fragment.listView.addFooterView(fragment.footerView);
                    } else {
                        fragment.listView.addFooterView(fragment.footerView);
                    }

                    break;
                case 6: // 显示加载更多
                    // Reverse of message 5: removes the no-more footer, re-attaches the loading
                    // footer and restarts its spinner, clearing isLoadingMore.
                    int footerCount2 = fragment.listView.getFooterViewsCount();
                    fragment.isLoadingMore = false;
                    if (footerCount2 > 0) {
                        fragment.listView.removeFooterView(fragment.footerView);
                        if (fragment.loadingView != null) {
                            fragment.loadingView.getLoadingPresenter().stopLoading();
                        }
                        fragment.listView.removeFooterView(fragment.topFooterView);
                        fragment.listView.addFooterView(fragment.topFooterView);
                        if (fragment.loadingView != null) {
                            fragment.loadingView.getLoadingPresenter().startLoading();
                        }
                    } else {
                        fragment.listView.addFooterView(fragment.topFooterView);
                        if (fragment.loadingView != null) {
                            fragment.loadingView.getLoadingPresenter().startLoading();
                        }
                    }
                    break;

                case 7: // 移除底部视图
                    // Detaches both footers and stops the spinner without changing isLoadingMore.
                    fragment.listView.removeFooterView(fragment.footerView);
                    if (fragment.loadingView != null) {
                        fragment.loadingView.getLoadingPresenter().stopLoading();
                    }
                    fragment.listView.removeFooterView(fragment.topFooterView);
                    break;
                case 8:
                    fragment.notifyTabSelected();
                    break;
                case 9:
                    fragment.notifyTabDeselected();
                    break;
                case 16: // 播放歌单
                    // Plays only with a non-empty song list while context and activity exist; the
                    // array is a copy taken now, so the animation callback plays this snapshot
                    // even if currentSongs is replaced meanwhile.
                    if (fragment.currentSongs != null && fragment.currentSongs.size() > 0 && fragment.getContext() != null && fragment.getActivity() != null) {
                        final KGSong[] songArray = new KGSong[fragment.currentSongs.size()];
                        fragment.currentSongs.toArray(songArray);
                        FlyAnimationUtil.flyFromCenterX(fragment.getContext(), (View) msg.obj, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                // Starts at song 0 of the array, then posts work message 3 to save
                                // the bill.
                                PlaybackServiceUtil.playAll(fragment.getContext(), songArray, 0, -3L, fragment.getContext()
                                        .getPagePath(), fragment.getContext().getMusicFeesDelegate(), true);
                                fragment.reportPlayStatistics();
                            }
                        });
                    }
                    break;
                case 17: // 追加歌单数据
                    // pageNumber advances for every reply that passed the key check, even an empty
                    // page; null or empty pages add no rows.
                    fragment.pageNumber++;
                    fragment.showContent();
                    List<HiResBill> pageBills = (List<HiResBill>) msg.obj;
                    if (pageBills != null && pageBills.size() > 0) {
                        adapter.addBills(pageBills);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
