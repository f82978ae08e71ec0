/*
 * Drives a recommendation page with a rotating banner, sub-banner shortcuts, an auto-advancing
 * operation carousel, section rows and an optional bottom ad, and sends taps on any of them to
 * detail fragments or playback. Loading runs on three background HandlerThreads through
 * ThreadHandler, which calls handleLoadState by message code. Each loader records its progress in
 * a LoadState and posts its result to FragmentMessageHandler on the main thread, which stores the
 * data and merges redraws into bindDataToViews. Banners are preloaded in onFragmentInit, and
 * loadData runs once both onActivityCreated and onPageVisible have happened.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.advertise.tracking.AdvertiseUtils;
import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.fanxing.spv.KanMVFragment;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.android.common.widget.infiniteloopvp.InfiniteLoopViewPagerAdapter;
import com.zaltatro.android.concerts.ui.ConcertsMainFragment;
import com.zaltatro.android.mv.MVNewFragment;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.newalbumpublish.NewAlbumPublishFragment;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishMainFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSingleSongFragment;
import com.zaltatro.android.netmusic.bills.selectedtopics.SelectedTopicsFragment;
import com.zaltatro.android.netmusic.bills.selectedtopics.TopicItem;
import com.zaltatro.android.netmusic.bills.singer.DiscoverySingerFragment;
import com.zaltatro.android.netmusic.bills.tag.SpecialTagFragment;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.AlbumItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.EntryItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.FmItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.LinkItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.MvItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.RankItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.RecommendItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.SingerItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.SongItem2;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.SpecialItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.TagItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.VideoItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.AdPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.AlbumPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.BannerItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.LinkPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.LivePayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.MusicStorePayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.MvDetailPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.MvPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.PlaylistPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.RadioPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.RankPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.SongPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.TagPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.ToastPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.TopicPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.WebPayload;
import com.zaltatro.android.netmusic.discovery.adapter.DiscoveryRecBannerAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.card.Carousel;
import com.zaltatro.android.netmusic.discovery.adapter.card.DiscoveryRecAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.card.RecOperationHolder;
import com.zaltatro.android.netmusic.discovery.advertise.model.DiscoveryBottomAdInfo;
import com.zaltatro.android.netmusic.discovery.advertise.protocol.DiscoveryBottomAdProtocol;
import com.zaltatro.android.netmusic.discovery.advertise.widget.DiscoveryBottomAdLayout;
import com.zaltatro.android.netmusic.discovery.banner.DiscoveryRecLoader;
import com.zaltatro.android.netmusic.discovery.banner.RecDetailLoader;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillCache;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillFragment;
import com.zaltatro.android.netmusic.discovery.recommend.RecommendPlaylistLoader;
import com.zaltatro.android.netmusic.discovery.recommend.RecommendInfo;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.SpecialMainFragment;
import com.zaltatro.android.netmusic.mv.MVDetailFragment;
import com.zaltatro.android.netmusic.radio.channels.ChannelListRequester;
import com.zaltatro.android.netmusic.radio.channel.RadioChannelFactory;
import com.zaltatro.android.netmusic.radio.widget.view.RadioListNewFragment;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.event.CountEvent;
import com.zaltatro.common.module.launcher.ModuleLauncher;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.CircleFlowIndicator;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.fanxing.kugoulive.KugouLiveHomePageForMainFragment;
import com.zaltatro.framework.bannerstat.BannerStatHelper;
import com.zaltatro.framework.bannerstat.impl.BannerStatHelperImpl;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.DetailStatisticsTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryRecFragment extends DiscoverySubFragmentBase {
    private final int messageBanner = 1;
    private final int messageDetail = 2;
    private final int messageAd = 3;
    private static final Channel guessChannel = null;
    private ApmReporter apmReporter = ApmReporter.getInstance();
    /**
     * Main-thread handler that receives loader results (codes 2 and 3), redraw requests (1),
     * carousel ticks (5) and ad data (6). It is created in onActivityCreated, so
     * postDelayedMessage and postMessageWithArgs drop anything sent before then through their null
     * checks.
     */
    private FragmentMessageHandler messageHandler;
    private DiscoveryBottomAdLayout adLayout;
    /**
     * Blank footer that keeps the last list row clear of the playing bar. onViewCreated sets
     * footerHeight to the playing-bar dimension plus 13dp, and addAdFooter re-adds the spacer so
     * it stays below the ad.
     */
    private View footerSpacer;
    private int footerHeight;
    /**
     * Handlers bound to background loopers. bannerHandler and detailHandler are made in
     * onFragmentInit and adHandler in onActivityCreated. Each one routes its messages to
     * handleLoadState: code 1 loads banners, 2 loads detail, 4 loads ads.
     */
    private ThreadHandler bannerHandler;
    private ThreadHandler detailHandler;
    private ThreadHandler adHandler;
    /**
     * Holders for the header rows that onViewCreated adds above the list items; discoveryAdapter
     * here is the operation carousel header, not the list adapter.
     */
    private LoadingHolder loadingHolder;
    private SubBannerHolder subBannerHolder;
    private BannerHolder bannerHolder;
    /**
     * Operation carousel header. fillDetailSection sets it to null when the detail data has no
     * operations, and nothing recreates it. After that, onScrollStart, onScrollStop and the code-5
     * tick in scheduleAdRefresh all skip it.
     */
    private RecOperationHolder discoveryAdapter;
    private View loadingBar;
    private View refreshBar;
    private DiscoveryRecAdapter listAdapter;
    private ListView listView;
    /**
     * Set by the refresh button so that the next loadData restarts the APM timing for entering
     * this page and records state_1 as 5.
     */
    private boolean needReload;
    /**
     * bannerDataList is the list that fillBanner shows. bannerDataTemp holds the list preloaded in
     * onFragmentInit until onActivityCreated adopts it, so views are never fed from the preload
     * thread.
     */
    private List<BannerItem> bannerDataList;
    private List<BannerItem> bannerDataTemp;
    /**
     * Network response of the most recent banner loader; both the preload and loadBannerResult
     * overwrite it.
     */
    private NetworkResponse bannerLoader;
    /**
     * Replaced only by a successful detail result in message code 3. A failed reload therefore
     * keeps the previously shown data.
     */
    private DiscoveryRecDetail detailData;
    /**
     * playHelper serves section rows, sub-banners and banners, and plays what it loads.
     * guessPlayHelper serves only the guess-radio entry and reports failed or empty loads with a
     * toast.
     */
    private NetRequestor playHelper;
    private NetRequestor guessPlayHelper;
    private BannerStatHelper statHelper;
    /**
     * Personal playlists shown next to the detail sections. loadDetailResult writes it on the
     * detail thread after filterRecommend, and removes any playlist the detail's own
     * recommendation list already contains.
     */
    public ArrayList<RecommendInfo> recommendList;
    /**
     * Result of the preload posted in onFragmentInit. onActivityCreated reads it so banners can
     * appear without waiting for loadData.
     */
    private DiscoveryResult bannerResult;
    public DiscoveryRecFragment() {
    }
    /**
     * isActivityReady and isResumeLoad are the two gates checked by loadIfReady. isDetailLoaded
     * makes bindDataToViews fill the detail sections and the list adapter only once.
     */
    private boolean isActivityReady = false;
    private boolean isResumeLoad = false;
    private boolean isDetailLoaded;
    /**
     * Registered for the local cloud-music success action in onViewCreated and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver cloudSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            "android.intent.action.cloudmusic.success".equals(intent.getAction());
        }
    };
    /**
     * Starts APM timing and begins loading banners before any view exists. The banner thread and
     * the detail thread are created here; the ad thread waits for onActivityCreated.
     */
    @Override
    public void onFragmentInit() {
        super.onFragmentInit();
        ApmReporter.getInstance().startData(ApmDataEnum.APM_ENTER_DISCOVERY, -2L);
        // Priority 10 equals Process.THREAD_PRIORITY_BACKGROUND, so loading gives way to the UI
        // thread.
        HandlerThread bannerThread = new HandlerThread("banner thread", 10);
        bannerThread.start();
        bannerHandler = new ThreadHandler(this, bannerThread.getLooper());
        // The preload runs on the banner thread. A successful list goes into bannerDataTemp rather
        // than bannerDataList, so views are touched only after onActivityCreated moves it over.
        bannerHandler.post(new Runnable() {
            @Override
            public void run() {
                DiscoveryRecLoader loader = new DiscoveryRecLoader(KGCommonApplication
                        .getContext());
                bannerResult = loader
                        .loadBanner(false, null, true);
                if (bannerResult != null && bannerResult.isSuccess()) {
                    bannerDataTemp = bannerResult.bannerItems;
                }
                DiscoveryRecFragment.this.bannerLoader = loader
                        .getResponse();
            }
        });
        // Only the thread is made here; the first detail request is posted by loadData.
        HandlerThread detailThread = new HandlerThread("detail thread", 10);
        detailThread.start();
        detailHandler = new ThreadHandler(this, detailThread.getLooper());

    }

    /**
     * Both states start at 0, which LoadState.getState reads as done. bindDataToViews therefore
     * treats a loader that has not started as finished.
     */
    private LoadState bannerState = new LoadState();
    private LoadState detailState = new LoadState();

    @Override
    public void onResume() {
        super.onResume();
        apmReporter.updateTimes(
                ApmDataEnum.APM_ENTER_DISCOVERY, -2L);
    }

    /**
     * Marks a pending load. If onActivityCreated has already run, the load starts now; otherwise
     * onActivityCreated starts it through loadIfReady.
     */
    @Override
    public void onPageVisible() {
        isResumeLoad = true;
        loadIfReady();

    }

    /**
     * Runs loadData only when both gates are set, then clears isResumeLoad. Another load needs
     * another onPageVisible, even if onActivityCreated runs again.
     */
    private void loadIfReady() {
        if (isResumeLoad && isActivityReady) {
            loadData();
            isResumeLoad = false;
        }
    }

    /**
     * Without network this shows the refresh bar and requests nothing. Otherwise it goes through
     * loadData, which asks only for missing data.
     */
    public void refresh() {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showRefresh();
            return;
        }
        loadData();
    }

    /**
     * Each of the three show methods leaves exactly one of the loading bar, the refresh bar and
     * the list visible.
     */
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    public void showRefresh() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public void showList() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Requests only what is missing: banners when bannerDataList is null or empty, detail when
     * none or a failed one is held. postMessage drops any pending message with the same code, so
     * repeated calls do not queue duplicate loads, and each loader also returns early while its
     * LoadState is loading.
     */
    private void loadData() {
        boolean loadBanner = false;

        if (needReload) {
            needReload = false;
            ApmReporter.getInstance().startData(ApmDataEnum.APM_ENTER_DISCOVERY, -2L);
            apmReporter.recordRaw(ApmDataEnum.APM_ENTER_DISCOVERY, -2L);
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_ENTER_DISCOVERY, "state_1", String
                    .valueOf(5));
        }

        // Example: the preload succeeded and no detail is held. Only code 2 is posted to the
        // detail thread, and the else branch below binds the banners right away.
        if (!EmptyUtils.isNotEmpty(bannerDataList)) {
            postMessage(bannerHandler, 1);
            loadBanner = true;
        }
        if (detailData == null || !detailData.isSuccess()) {
            postMessage(detailHandler, 2);
        }
        // only a missing banner keeps the loading view; otherwise bind what is there
        if (loadBanner) {
            showLoading();
        } else {
            bindDataToViews();
        }
    }

    /**
     * Inflates the fragment layout; the list, headers and footers are set up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_discovery_rec_fragment, container, false);
    }

    /**
     * Builds the list and its header and footer views, and wires the refresh button, scroll
     * handling and the ad layout. The holders made here must exist before bindDataToViews,
     * fillBanner or fillSubBanner run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        // The button checks network, then login, and forces a reload only when both pass. Each
        // failure shows a toast or the login dialog and stops there.
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), R.string.no_network);
                    return;
                }
                if (!LoginManager.isLogined()) {
                    DisplayUtils.showLoginDialog(getContext());
                    return;
                }

                needReload = true;
                refresh();
            }
        });
        // The list adapter and the carousel header share itemClickListener, so every section tap
        // goes through the same dispatch by bean class.
        listAdapter = new DiscoveryRecAdapter(Glide.with(this), getActivity(), hostFragment, itemClickListener);
        listView = (ListView) findViewById(android.R.id.list);
        // A fling resumes Glide requests and starts auto-run. A touch scroll pauses requests and
        // stops auto-run. The idle state changes neither.
        listView.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScrollStateChanged(int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    Glide.with(DiscoveryRecFragment.this).resumeRequests();
                    onScrollStart();
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    Glide.with(DiscoveryRecFragment.this).pauseRequests();
                    onScrollStop();
                }
            }
        });

        bannerHolder = new BannerHolder(inflater);
        loadingHolder = new LoadingHolder(inflater);
        subBannerHolder = new SubBannerHolder(inflater);
        discoveryAdapter = new RecOperationHolder(inflater, Glide.with(this), itemClickListener);
        // Headers go in this order: banner, inline loading row, optional sub-banner, carousel. The
        // sub-banner is added only when isBannerEnabled returns true, but fillSubBanner still
        // fills it either way.
        listView.addHeaderView(bannerHolder.getRootView());
        listView.addHeaderView(loadingHolder.getView());
        if (isBannerEnabled()) {
            listView.addHeaderView(subBannerHolder.getView());
        }
        listView.addHeaderView(discoveryAdapter.getView());
        // Example: a playing bar of 50px on a density-2 screen gives 50 + 26 = 76px of spacer.
        footerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.playing_bar_height_without_shadow)
                + DeviceUtils.dpToPx(getContext(), 13f);
        footerSpacer = new View(getContext());
        footerSpacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight));
        listView.addFooterView(footerSpacer);
        // The ad layout is built now, but it is only added as a footer when ad data arrives
        // through message code 6.
        adLayout = new DiscoveryBottomAdLayout(getContext());
        adLayout.setImageLoader(Glide.with(this));
        adLayout.getAdController().setAdType(0);
        adLayout.setDiscoveryBottomAdListener(adListener);
        listView.setAdapter(listAdapter);
        // The sub-banner and the carousel stay hidden until detail data is bound.
        subBannerHolder.hide();
        discoveryAdapter.hide();
        IntentFilter filter = new IntentFilter("android.intent.action.cloudmusic.success");
        BroadcastUtils.registerLocal(cloudSuccessReceiver, filter);
    }

    /**
     * Clears isPaused, so banner auto-advance and CountEvent restarts can run again.
     */
    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        isPaused = false;
    }

    /**
     * onStart and onStop tie the banner and carousel auto-scroll to the fragment being visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        onScrollStart();
    }

    @Override
    public void onStop() {
        onScrollStop();
        super.onStop();
    }

    /**
     * Clears isPaused, restarts auto-scroll, and adds the banner pager to the host's ignored views
     * while resumed; onFragmentPause removes it again.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isPaused = false;
        onScrollStart();
        if (bannerHolder != null) {
            hostFragment.addIgnoredView(bannerHolder.bannerPager);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isPaused = true;

        if (bannerHolder != null) {
            hostFragment.removeIgnoredView(bannerHolder.bannerPager);
        }
    }

    /**
     * Stops the banner pager and clears its pages, and releases both adapters. It also removes
     * every pending main-thread message, including redraws and carousel ticks, before the views go
     * away. Clearing isActivityReady makes background loaders that start afterwards return at
     * their first check.
     */
    @Override
    public void onDestroyView() {

        if (bannerHolder != null && bannerHolder.bannerPager != null) {
            bannerHolder.bannerPager.stopAutoRun();
            bannerHolder.bannerPager.removeAllViews();
        }

        if (discoveryAdapter != null) {
            discoveryAdapter.release();
        }
        cancelAdMessages();
        isActivityReady = false;
        if (listAdapter != null) {
            listAdapter.release();
        }
        // The listener is detached before the reference is dropped, so the layout no longer calls
        // back into this fragment.
        adLayout.setDiscoveryBottomAdListener(null);
        adLayout = null;
        super.onDestroyView();
    }

    /**
     * Tears down the three background handlers with cancleHandler and releases both NetRequestor
     * helpers. It also unregisters the local receiver, releases the shared recommended-playlist
     * loader and unregisters this fragment from the default EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancleHandler(bannerHandler);
        cancleHandler(detailHandler);
        cancleHandler(adHandler);
        if (playHelper != null) {
            playHelper.release();
        }
        if (guessPlayHelper != null) {
            guessPlayHelper.release();
        }
        if (cloudSuccessReceiver != null) {
            BroadcastUtils.unregisterReceiver(cloudSuccessReceiver);
        }
        isActivityReady = false;
        RecommendPlaylistLoader.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finishes setup that needs the activity: the main and ad handlers, adoption of preloaded
     * banners, and the two play helpers whose callbacks hand loaded songs to the playback service.
     */
    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        messageHandler = new FragmentMessageHandler(this);
        HandlerThread adTread = new HandlerThread("ad thread", 10);
        adTread.start();
        adHandler = new ThreadHandler(this, adTread.getLooper());
        // Set before loadIfReady below, so a page that became visible earlier starts loading here.
        isActivityReady = true;
        apmReporter.recordRaw(ApmDataEnum.APM_ENTER_DISCOVERY, -2L);
        showLoading();
        // When the preload succeeded, its banners are used without another request. The banner
        // state is marked done, APM gets state_2 "1", and refreshAsync is started on the banner
        // thread.
        if (bannerResult != null && bannerResult.isSuccess()) {
            bannerDataList = bannerDataTemp;
            ApmReporter.getInstance().reportFlag(
                    ApmDataEnum.APM_ENTER_DISCOVERY, true);
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_ENTER_DISCOVERY,
                    "state_2", "1");
            apmReporter.stopData(ApmDataEnum.APM_ENTER_DISCOVERY, -2L);
            bannerState.setState(LoadState.done);
            new DiscoveryRecLoader(KGCommonApplication.getContext())
                    .refreshAsync(bannerHandler, true);
        }
        loadIfReady();
        showPlayerPending = false;
        // Section, sub-banner and banner taps call this helper's click methods. Its callbacks
        // arrive with the loaded songs and start playback under this page's path.
        playHelper = new NetRequestor(hostFragment.getFragment(), new NetRequestor.RequestCallback() {

            @Override
            public void onSongsLoaded(KGSong[] arrayOfKGSong) {
                if (arrayOfKGSong != null && arrayOfKGSong.length > 0) {
                    // Example: with page path "A", a load in playlist state plays under "A,94", in
                    // list-id state under "A,95", and otherwise under "A".
                    String pagePath = getPagePath();
                    String path = playHelper.isPlaylistState() ? pagePath + ",94"
                            : playHelper.isListIdState() ? pagePath + ",95" : pagePath;
                    PlaybackServiceUtil.playAll(getActivity(),
                            arrayOfKGSong, -1, -3L, path,
                            getContext().getMusicFeesDelegate());
                }
            }

            @Override
            public void onRadioSongsLoaded(KGSong[] arrayOfKGSong, int rid,
                                           int recommendTypeId, Channel channel) {
                // A channel without a name takes the name of the first channel fetched for this
                // rid and recommend type. A null channel is first built from rid and
                // recommendTypeId, so the channel is never null after this block.
                if (channel == null || TextUtils.isEmpty(channel.getFmName())) {
                    if (channel == null) {
                        channel = new Channel();
                        channel.setFmId(rid);
                        channel.setRecommendType(recommendTypeId);
                    }
                    ChannelListRequester.ChannelListResponse channelListResponse = new ChannelListRequester(
                            getActivity()).fetchChannels(rid, recommendTypeId);
                    if (channelListResponse != null && channelListResponse.isSuccess()
                            && channelListResponse.channels.size() > 0) {
                        channel.setFmName(channelListResponse.channels.get(0).fmName);
                    }
                }
                if (channel != null) {
                    PlaybackServiceUtil.setChannel(channel);
                    PlaybackServiceUtil.openPlaylist(getContext(),
                            arrayOfKGSong, 0, rid, -4L,
                            getPagePath() + ",90", getContext()
                                    .getMusicFeesDelegate());
                    // The player is shown on the UI thread only when playFm set showPlayerPending
                    // and the player is not already showing. The flag is cleared, so one tap opens
                    // the player at most once.
                    runOnUITread(new Runnable() {

                        @Override
                        public void run() {
                            if (showPlayerPending) {
                                showPlayerPending = false;
                                if (!isPlayerFragmentShowing()) {
                                    showPlayerFragment(false);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onPlaylistSongsLoaded(KGSong[] arrayOfKGSong,
                                              long globalId, int specialId) {
                if (arrayOfKGSong != null && arrayOfKGSong.length > 0) {
                    String pagePath = getPagePath();
                    // Same path rule as onSongsLoaded. globalId and specialId are passed on to
                    // playAll together with the songs.
                    String path = playHelper.isPlaylistState() ? pagePath + ",94"
                            : playHelper.isListIdState() ? pagePath + ",95" : pagePath;
                    PlaybackServiceUtil.playAll(getActivity(),
                            arrayOfKGSong, -1, -3L, path,
                            getContext().getMusicFeesDelegate(), globalId,
                            specialId);

                }
            }
        }, hostFragment.getFragment().getSourcePath());
        // Bound to this fragment with an empty source path. Only its radio callback does work; the
        // songs and playlist callbacks are empty.
        guessPlayHelper = new NetRequestor(this, new NetRequestor.RequestCallback() {

            @Override
            public void onRadioSongsLoaded(KGSong[] arrayOfKGSong, int rid,
                                           int recommendTypeId, Channel channel) {
                // guessLoading is cleared first, whatever the outcome. A null array means the
                // request failed; an empty array means the service returned no songs. Each case
                // gets its own toast.
                guessLoading = false;
                if (arrayOfKGSong == null) {
                    showToast(R.string.guess_you_like_net_err);
                } else if (arrayOfKGSong.length == 0) {
                    showToast(R.string.guess_you_like_service_count_zero);
                } else {
                    Channel channel1 = PlaybackServiceUtil.getChannel();
                    // skip when the same channel is already playing
                    if (guessChannel == null || channel1 == null
                            || guessChannel.getFmId() != channel1.getFmId()
                            || guessChannel.getFmType() != channel1.getFmType()) {
                        Channel channel2 = PlaybackServiceUtil.getChannel();
                        // The list is opened only when the channel now set in the player has fm
                        // type 9, the type that openRecommendDetail requests. The first song is
                        // also handed to BackgroundServiceUtil.setSongList before the whole list
                        // opens.
                        if (channel2 != null && channel2.getFmType() == 9) {
                            if (guessChannel != null && guessChannel.getFmType() != 9) {
                                guessChannel.setRecordFlag("0");
                            }
                            KGSong favoriteSong = arrayOfKGSong[0];
                            BackgroundServiceUtil.setSongList(new KGSong[]{favoriteSong});
                            PlaybackServiceUtil.openPlaylist(getContext(),
                                    arrayOfKGSong, -4L,
                                    getPagePath() + ",96", getContext()
                                            .getMusicFeesDelegate());
                        }
                    }
                }
            }

            @Override
            public void onSongsLoaded(KGSong[] arrayOfKGSong) {
            }

            @Override
            public void onPlaylistSongsLoaded(KGSong[] arrayOfKGSong,
                                              long globalId, int specialId) {
            }

        }, "");

        // Registers this fragment as an event subscriber, keyed by the activity's class loader and
        // class name.
        EventBusKeys.register(this.getActivity().getClassLoader(),
                this.getActivity().getClass().getName(), this);

    }

    /**
     * Creates the banner stat helper on first use and reuses that single instance for all banner
     * and sub-banner statistics.
     */
    private BannerStatHelper getBannerStatHelper() {
        if (statHelper == null) {
            statHelper = new BannerStatHelperImpl(getContext());
        }
        return statHelper;
    }

    /**
     * Network check shared by the FM, singer, tag and recommend handlers; each returns early when
     * it fails.
     */
    private boolean isOnlineAllowed() {
        return DisplayUtils.checkNetworkAvailable(getActivity());
    }

    /**
     * Returns a new, empty Bundle. Its only other effect is writing the key_custom_identifier
     * argument on the host fragment.
     */
    private Bundle buildTagBundle() {
        Bundle bundle = new Bundle();
        hostFragment.getFragment().getArguments().putString("key_custom_identifier", "");
        return bundle;
    }

    /**
     * Renders from the two LoadStates. While banners load, the whole page stays on the loading
     * view. Otherwise the list and banners are shown, and detailState decides the rest: loading
     * shows the inline loading row, error switches to the refresh bar, and done fills the sections
     * and shows the sub-banner. Message code 1 calls this after each loader result.
     */
    private void bindDataToViews() {
        if (isLoading(bannerState.getState())) {
            showLoading();
        } else {
            showList();
            fillBanner();
            if (isLoading(detailState.getState())) {
                loadingHolder.showLoading();
                subBannerHolder.hide();
            } else if (isError(detailState.getState())) {
                showRefresh();
                subBannerHolder.hide();
                ApmReporter.getInstance().reportFlag(
                        ApmDataEnum.APM_ENTER_DISCOVERY, false);
            } else {
                // isDetailLoaded limits this to the first detail result, so a later successful
                // reload does not refill the sections or the adapter.
                if (detailData != null && !isDetailLoaded) {
                    isDetailLoaded = true;
                    fillDetailSection();
                    listAdapter.setData(detailData, recommendList, false);
                    listAdapter.notifyDataSetChanged();
                }
                if (detailData != null && detailData.isSuccess()) {
                    ApmReporter.getInstance().reportFlag(
                            ApmDataEnum.APM_ENTER_DISCOVERY, true);
                } else {
                    // A failed detail object still carries errCode, which is sent to APM before
                    // the failure flag.
                    if (detailData != null) {
                        ApmReporter.getInstance().addKeyValue(
                                ApmDataEnum.APM_ENTER_DISCOVERY, "",
                                String.valueOf(detailData.errCode));
                    }
                    ApmReporter.getInstance().reportFlag(
                            ApmDataEnum.APM_ENTER_DISCOVERY, false);
                }
                loadingHolder.hide();
                fillSubBanner();
                subBannerHolder.show();
            }
        }

        ViewUtils.refreshListView(listView);
    }

    /**
     * Fills slots 0 and 1 from the first two entryList items, hiding a slot when its item is
     * missing or null. Slots 2 and 3 always get fixed icons and empty titles. Example: one entry
     * shows layout1, hides layout2, and shows layout3 and the music store entry. An empty or null
     * list hides all four.
     */
    @SuppressWarnings({"unchecked"})
    private void fillSubBanner() {
        if (detailData != null && EmptyUtils.isNotEmpty(detailData.entryList)) {
            List<EntryItem> entryItems = detailData.entryList;
            int size = detailData.entryList.size();
            if (size >= 1 && entryItems.get(0) != null) {
                EntryItem item = entryItems.get(0);
                Glide.with(this)
                        .load(item.imgUrl)
                        .error(R.drawable.kg_discovery_rec_subbanner_pic_default)
                        .into(subBannerHolder.images[0]);
                subBannerHolder.title1.setText(TextUtils.isEmpty(item.title) ? ""
                        : item.title);
                subBannerHolder.layout1.setVisibility(View.VISIBLE);
            } else {
                subBannerHolder.layout1.setVisibility(View.GONE);
            }

            if (size >= 2 && entryItems.get(1) != null) {
                EntryItem item = entryItems.get(1);
                Glide.with(this)
                        .load(item.imgUrl)
                        .error(R.drawable.kg_discovery_rec_subbanner_pic_default)
                        .into(subBannerHolder.images[1]);
                subBannerHolder.title2.setText(TextUtils.isEmpty(item.title) ? ""
                        : item.title);
                subBannerHolder.layout2.setVisibility(View.VISIBLE);
            } else {
                subBannerHolder.layout2.setVisibility(View.GONE);
            }
            subBannerHolder.layout3.setVisibility(View.VISIBLE);
            subBannerHolder.musicStoreEntry.setVisibility(View.VISIBLE);
        } else {
            subBannerHolder.layout1.setVisibility(View.GONE);
            subBannerHolder.layout2.setVisibility(View.GONE);
            subBannerHolder.layout3.setVisibility(View.GONE);
            subBannerHolder.musicStoreEntry.setVisibility(View.GONE);
        }

        subBannerHolder.images[2]
                .setImageResource(R.drawable.kg_discovery_rec_sub_yanchu_icon);
        subBannerHolder.images[2].setVisibility(View.VISIBLE);
        subBannerHolder.images[2].setImageDrawable(getResources().getDrawable(
                R.drawable.kg_discovery_rec_sub_yanchu_icon));
        subBannerHolder.title3.setText("");
        subBannerHolder.title3.setVisibility(View.VISIBLE);
        subBannerHolder.images[3]
                .setImageResource(R.drawable.kg_discovery_rec_sub_jiemu_icon);
        subBannerHolder.images[3].setVisibility(View.VISIBLE);
        subBannerHolder.images[3].setImageDrawable(getResources().getDrawable(
                R.drawable.kg_discovery_rec_sub_jiemu_icon));
        subBannerHolder.title4.setText("");
        subBannerHolder.title4.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the remote switch on each call. Only the value 1 enables it, so any other value leaves
     * the sub-banner header out of the list.
     */
    public static boolean isBannerEnabled() {
        return ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_YUEKULITTLEBANNER) == 1;
    }

    /**
     * Adapters are created once, from the list present on the first non-empty call; later calls
     * only notify the pager adapter. The first display reports position 0 to the stat helper and
     * sizes the indicator to the list. An empty or null list hides the banner container.
     */
    private void fillBanner() {
        if (EmptyUtils.isNotEmpty(bannerDataList)) {
            if (bannerHolder.bannerAdapter == null) {
                bannerHolder.bannerAdapter = new DiscoveryRecBannerAdapter(
                        getActivity(), bannerDataList, Glide.with(this));
            }
            if (bannerHolder.pagerAdapter == null) {
                bannerHolder.pagerAdapter = new InfiniteLoopViewPagerAdapter(
                        bannerHolder.bannerAdapter);
                bannerHolder.bannerPager.setAdapter(bannerHolder.pagerAdapter);
                bannerHolder.bannerPager.setCurrentItem(0);
                BannerItem item = bannerDataList.get(0);
                getBannerStatHelper().onBannerShown(0, item.title, item.online, item.bannerId);
                bannerHolder.indicator.setCount(bannerDataList.size());
                bannerHolder.indicator.requestLayout();
                bannerHolder.showBanner();
            } else {
                bannerHolder.pagerAdapter.notifyDataSetChanged();
            }

        } else {
            bannerHolder.hideBanner();
        }
    }

    /**
     * Non-empty operations show the carousel and schedule its first tick, code 5, after 3 seconds.
     * Otherwise the header is removed and discoveryAdapter becomes null, which every later user
     * checks.
     */
    private void fillDetailSection() {
        if (EmptyUtils.isNotEmpty(detailData.operationList)) {
            discoveryAdapter.show();
            discoveryAdapter.setItems(detailData.operationList);
            postDelayedMessage(5, 3000);
        } else {
            listView.removeHeaderView(discoveryAdapter.getView());
            discoveryAdapter = null;
        }
    }

    /**
     * Restarts banner auto-run. The carousel is started only if it is not already auto-scrolling,
     * with its first advance 2 seconds later, so a running timer is not reset.
     */
    protected void onScrollStart() {
        if (bannerHolder != null && bannerHolder.bannerPager != null) {
            bannerHolder.bannerPager.startAutoRun();
        }
        if (discoveryAdapter != null && !discoveryAdapter.isAutoScrolling()) {
            discoveryAdapter.setAutoScroll(true);
            postDelayedMessage(5, 2000);
        }
    }

    /**
     * Stops banner auto-run and carousel scrolling, and removes any pending code-5 tick so the
     * carousel does not advance while stopped.
     */
    protected void onScrollStop() {
        if (bannerHolder != null && bannerHolder.bannerPager != null) {
            bannerHolder.bannerPager.stopAutoRun();
        }
        if (discoveryAdapter != null) {
            discoveryAdapter.setAutoScroll(false);
            messageHandler.removeMessages(5);
        }
    }

    /**
     * Holds the four sub-banner slots. Each image and title is tagged with its index 0 to 3, and
     * the shared clickListener reads that tag to decide what to open.
     */
    private final class SubBannerHolder extends HolderBase {

        private View rootView;
        public TextView title1;
        public TextView title2;
        public TextView title3;
        public TextView title4;
        public TextView[] titles;
        public LinearLayout layout1;
        public LinearLayout layout2;
        public LinearLayout layout3;
        public LinearLayout musicStoreEntry;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;
        public ImageView[] images;

        public SubBannerHolder(LayoutInflater inflater) {
            super(inflater);
            rootView = inflater.inflate(R.layout.kg_discovery_rec_subbanner,
                    null, false);

            layout1 = (LinearLayout) rootView
                    .findViewById(R.id.rec_subbanner_layout1);
            layout2 = (LinearLayout) rootView
                    .findViewById(R.id.rec_subbanner_layout2);
            layout3 = (LinearLayout) rootView
                    .findViewById(R.id.rec_subbanner_layout3);
            musicStoreEntry = (LinearLayout) rootView
                    .findViewById(R.id.rec_musicstore_entry);

            image1 = (ImageView) rootView.findViewById(R.id.sub_banner_img_1);
            image2 = (ImageView) rootView.findViewById(R.id.sub_banner_img_2);
            image3 = (ImageView) rootView.findViewById(R.id.sub_banner_img_3);
            image4 = (ImageView) rootView.findViewById(R.id.sub_banner_img_4);
            images = new ImageView[]{image1, image2, image3, image4};

            title1 = (TextView) rootView.findViewById(R.id.sub_banner_bg_1);
            title2 = (TextView) rootView.findViewById(R.id.sub_banner_bg_2);
            title3 = (TextView) rootView.findViewById(R.id.sub_banner_bg_3);
            title4 = (TextView) rootView.findViewById(R.id.sub_banner_bg_4);
            titles = new TextView[]{title1, title2, title3, title4};

            // Touching an image recolors the matching title. The touch listener returns false, so
            // the click still reaches clickListener.
            for (int index = 0; index < images.length; index++) {
                images[index].setTag(R.id.discovery_rec_sub_banner_tag_id,
                        new Integer(index));
                titles[index].setTag(R.id.discovery_rec_sub_banner_tag_id,
                        new Integer(index));
                images[index].setOnClickListener(clickListener);
                images[index].setOnTouchListener(new TextColorTouchListener(
                        titles[index]));
                titles[index].setOnClickListener(clickListener);
            }
        }

        /**
         * Switches the title to the headline color on press and back to the primary color on
         * release or cancel; other actions leave the color unchanged.
         */
        public class TextColorTouchListener implements View.OnTouchListener {
            TextView textView;

            public TextColorTouchListener(TextView textView) {
                this.textView = textView;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textView.setTextColor(SkinEngine.getInstance()
                                .getColorByType(SkinColorType.HEADLINE_TEXT));
                        break;
                    case MotionEvent.ACTION_UP:
                        textView.setTextColor(SkinEngine.getInstance()
                                .getColorByType(SkinColorType.PRIMARY_TEXT));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        textView.setTextColor(SkinEngine.getInstance()
                                .getColorByType(SkinColorType.PRIMARY_TEXT));
                        break;
                }
                return false;
            }

        }

        public void show() {
            rootView.setVisibility(View.VISIBLE);
        }

        public void hide() {
            rootView.setVisibility(View.GONE);
        }

        public View getView() {
            return rootView;
        }

        /**
         * A tap does nothing until detailData is set, even on the fixed slots 2 and 3. Slots 2 and
         * 3 open fixed fragments; slots 0 and 1 dispatch on their entry's type from 1 to 14 and
         * ignore other types. Before starting a fragment, each branch writes the slot number plus
         * one into the host's key_custom_identifier; for example, slot 0 writes "1".
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object avlue = v
                        .getTag(R.id.discovery_rec_sub_banner_tag_id);
                Integer id = null;
                // A view without an Integer tag gives a null id, and the listener ends after the
                // detailData check.
                if (avlue instanceof Integer) {
                    id = (Integer) avlue;
                }
                if (detailData == null) {
                    return;
                }
                if (id != null) {
                    getBannerStatHelper().onSubBannerClicked(id.intValue());
                    List<EntryItem> entryItems = detailData.entryList;
                    if (id.intValue() == 2) {
                        hostFragment
                                .getFragment()
                                .getArguments()
                                .putString("key_custom_identifier",
                                        "" + (id.intValue() + 1));
                        startFragment(ConcertsMainFragment.class, null);
                        return;
                    }
                    if (id.intValue() == 3) {
                        hostFragment
                                .getFragment()
                                .getArguments()
                                .putString("key_custom_identifier",
                                        "" + (id.intValue() + 1));
                        startFragment(KugouLiveHomePageForMainFragment.class,
                                null);
                        return;
                    }
                    if (EmptyUtils.isNotEmpty(entryItems)) {
                        // The index must fall inside entryList. With only one entry, a tap on slot
                        // 1 does nothing, and fillSubBanner hides that slot anyway.
                        if (id.intValue() < entryItems.size()) {
                            EntryItem item = entryItems.get(id);
                            if (item == null) {
                                return;
                            }
                            String value = ""
                                    + (id.intValue() + 1);
                            switch (item.type) {
                                // Type 1 opens a playlist detail built from the entry's special
                                // item; a missing special item does nothing.
                                case 1: {
                                    SpecialItem specialItem = item.special;
                                    if (specialItem != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("activity_index_key",
                                                19);
                                        bundle.putString("title_key",
                                                specialItem.specialName);

                                        bundle.putInt("list_id",
                                                specialItem.slid);
                                        bundle.putString("playlist_name",
                                                specialItem.specialName);

                                        bundle.putInt("source_type", 3);

                                        bundle.putLong("list_user_id",
                                                specialItem.suid);
                                        bundle.putInt("list_type", 2);
                                        bundle.putInt("specialid",
                                                specialItem.specialId);
                                        bundle.putString(
                                                "global_collection_id",
                                                specialItem.globalSpecialId);
                                        bundle.putBoolean(
                                                "from_discovery", true);
                                        bundle.putInt("play_count",
                                                (int) specialItem.playCount);
                                        bundle.putInt("collect_count",
                                                specialItem.collectCount);
                                        bundle.putString(
                                                "extra_image_url",
                                                specialItem.imgUrl);
                                        hostFragment
                                                .getFragment()
                                                .getArguments()
                                                .putString(
                                                        "key_custom_identifier",
                                                        value + "");
                                        startFragment(
                                                SpecialDetailFragment.class,
                                                bundle);
                                    }
                                    break;
                                }
                                // Type 2 opens a ranking list with its id, type, images and intro;
                                // a missing rank item does nothing.
                                case 2: {
                                    RankItem rankItem = item.rank;
                                    if (rankItem != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("rank_name",
                                                rankItem.rankName);
                                        bundle.putInt("rank_id",
                                                rankItem.rankId);
                                        bundle.putInt("rank_type",
                                                rankItem.rankType);
                                        bundle.putString(
                                                "list_image_url",
                                                rankItem.imgUrl);
                                        bundle.putString(
                                                "detail_image_url",
                                                rankItem.bannerUrl);
                                        bundle.putString(
                                                "rank_description_intro",
                                                rankItem.intro);
                                        hostFragment
                                                .getFragment()
                                                .getArguments()
                                                .putString(
                                                        "key_custom_identifier",
                                                        value + "");
                                        startFragment(
                                                RankingSingleSongFragment.class,
                                                bundle);
                                    }
                                    break;
                                }
                                case 3:
                                    hostFragment
                                            .getFragment()
                                            .getArguments()
                                            .putString("key_custom_identifier",
                                                    value);
                                    startFragment(SelectedTopicsFragment.class,
                                            null);
                                    break;
                                // Type 4 needs a non-empty innerUrl; otherwise the tap is ignored.
                                case 4: {
                                    LinkItem linkItem = item.link;
                                    if (linkItem == null
                                            || TextUtils
                                            .isEmpty(linkItem.innerUrl)) {
                                        break;
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("web_url",
                                            linkItem.innerUrl);
                                    bundle.putString("web_title", item.title);
                                    if ("".equals(item.title)) {
                                        bundle.putBoolean(
                                                "is_tag_page", true);
                                    }
                                    hostFragment
                                            .getFragment()
                                            .getArguments()
                                            .putString("key_custom_identifier",
                                                    value + "");
                                    startFragment(KGImmersionWebFragment.class,
                                            bundle);
                                    break;
                                }
                                // Type 5 plays instead of navigating. The pending title is the
                                // host source path, "/" and the slot number, so source "S" and
                                // slot 0 give "S/1". clickPlayRequest then asks for the radio, and
                                // the songs come back through playHelper's onRadioSongsLoaded.
                                case 5: {
                                    FmItem fmItem = item.fm;
                                    if (fmItem == null) {
                                        break;
                                    }
                                    playHelper
                                            .setPendingTitle(hostFragment
                                                    .getFragment()
                                                    .getSourcePath()
                                                    + "/" + value + "");
                                    playHelper
                                            .clickPlayRequest(
                                                    v,
                                                    fmItem.fmId,
                                                    fmItem.fmType,
                                                    5);

                                    break;
                                }
                                // Forwards the tag to itemClickListener, so it goes through the
                                // same onItemClick dispatch as list taps.
                                case 6: {
                                    TagItem tageItem = item.tag;
                                    if (tageItem != null) {
                                        itemClickListener.onItemClick(value, v, tageItem);

                                    }
                                    break;
                                }
                                case 7:
                                    hostFragment
                                            .getFragment()
                                            .getArguments()
                                            .putString("key_custom_identifier",
                                                    value);
                                    startFragment(RadioListNewFragment.class,
                                            null);
                                    break;
                                case 8: {
                                    hostFragment
                                            .getFragment()
                                            .getArguments()
                                            .putString("key_custom_identifier",
                                                    value);
                                    Bundle mvBundle = new Bundle();
                                    mvBundle.putBoolean("", true);
                                    startFragment(KanMVFragment.class, mvBundle);
                                    break;
                                }
                                // Types 9 to 14 differ only in the fragment they start, and all
                                // take their arguments from buildTagBundle.
                                case 9:
                                    hostFragment
                                            .getFragment()
                                            .getArguments()
                                            .putString("key_custom_identifier",
                                                    value);
                                    startFragment(SpecialMainFragment.class,
                                            buildTagBundle());
                                    break;
                                case 10:
                                    hostFragment
                                            .getFragment()
                                            .getArguments()
                                            .putString("key_custom_identifier",
                                                    value);
                                    startFragment(DiscoveryRankFragment.class,
                                            buildTagBundle());
                                    break;
                                case 11:
                                    hostFragment
                                            .getFragment()
                                            .getArguments()
                                            .putString("key_custom_identifier",
                                                    value);
                                    startFragment(DiscoverySingerFragment.class,
                                            buildTagBundle());
                                    break;
                                case 12:
                                    hostFragment
                                            .getFragment()
                                            .getArguments()
                                            .putString("key_custom_identifier",
                                                    value);
                                    startFragment(DiscoveryTagFragment.class,
                                            buildTagBundle());
                                    break;
                                case 13:
                                    hostFragment
                                            .getFragment()
                                            .getArguments()
                                            .putString("key_custom_identifier",
                                                    value);
                                    startFragment(NewSongPublishMainFragment.class,
                                            buildTagBundle());
                                    break;
                                case 14:
                                    hostFragment.getFragment().getArguments()
                                            .putString("key_custom_identifier",
                                                    value);
                                    startFragment(NewAlbumPublishFragment.class,
                                            buildTagBundle());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Wraps the auto-running banner pager and its indicator. The pager advances only while no menu
     * is open and the page is not paused. Pages map to real positions through the infinite-loop
     * adapter that fillBanner creates.
     */
    private final class BannerHolder extends HolderBase {
        private View bannerContainer;
        private View rootView;
        public AutoRunViewPager bannerPager;

        public CircleFlowIndicator indicator;

        public DiscoveryRecBannerAdapter bannerAdapter;

        public InfiniteLoopViewPagerAdapter pagerAdapter;

        public BannerHolder(LayoutInflater inflater) {
            super(inflater);
            rootView = inflater.inflate(R.layout.kg_discovery_rec_banner, null);

            bannerContainer = rootView.findViewById(R.id.banner_container);

            bannerPager = (AutoRunViewPager) bannerContainer
                    .findViewById(R.id.banner_view);
            bannerPager.setOnPreNextPageListener(new AutoRunViewPager.PreNextListener() {

                // Returning false holds the pager on its current page, so isPaused and the menu
                // state both stop auto-advance.
                @Override
                public boolean canScrollToNext() {
                    return !isMenuOpen() && !isPaused;
                }
            });
            bannerPager
                    .setOnClickListener(new AutoRunViewPager.OnItemClickListener() {
                        // Taps are ignored until fillBanner creates bannerAdapter, and every
                        // action shows a toast without network. The stat helper records the click,
                        // then the action code picks the target. value is the one-based position,
                        // so position 0 gives "1". Each case checks the payload type first, so a
                        // mismatched payload does nothing.
                        @Override
                        public void onItemClick(View v, int position) {
                            if (bannerAdapter != null) {
                                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                                    showToast(R.string.no_network);
                                    return;
                                }
                                BannerItem item = bannerAdapter
                                        .getBannerItem(position);
                                if (item != null) {
                                    if (DebugLog.isDebug) {
                                        DebugLog.d(
                                                "BLUE",
                                                "onBannerClicked: "
                                                        + position
                                                        + ", title "
                                                        + item.title
                                                        + ", online "
                                                        + item.online);
                                    }
                                    getBannerStatHelper().onBannerClicked(
                                            position, item.title, item.online,
                                            item.bannerId);
                                    String value = ""
                                            + (position + 1);
                                    switch (item.action) {
                                        // Song banner that plays one song. Playing while offline
                                        // or logged out is allowed only if the song file is on the
                                        // device. Otherwise a missing network shows a toast and a
                                        // missing login shows the login dialog, checked in that
                                        // order.
                                        case 20:
                                            if (item.payload instanceof SongPayload) {
                                                SongPayload temp = (SongPayload) item.payload;
                                                if (temp == null) {
                                                    return;
                                                }
                                                boolean isLogined = LoginManager.isLogined();
                                                KGSong kgSong = temp.getSong();
                                                if (!DisplayUtils.isNetworkAvailable(getActivity())
                                                        || !isLogined) {
                                                    if (!ScanUtil
                                                            .hasLocalFile(kgSong
                                                                    .getFilePath())) {
                                                        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                                                            showToast(R.string.no_network);
                                                            return;
                                                        }

                                                        if (!isLogined) {
                                                            DisplayUtils.showLoginDialog(getContext());
                                                            return;
                                                        }
                                                    }
                                                }
                                                final KGSong[] array = new KGSong[]{kgSong};
                                                // When the pager has a current view, playback starts
                                                // after the fly animation from that view finishes;
                                                // without one it starts at once. Either way the
                                                // current path is set from the song's hash and mix
                                                // id before playAll.
                                                if (bannerHolder.pagerAdapter != null) {
                                                    View currentVIew = bannerHolder.pagerAdapter.getCurrentView();
                                                    if (currentVIew != null) {
                                                        if (DebugLog.isDebug) {
                                                            DebugLog.e("DiscoveryRecFragment",
                                                                    "currentVIew!=null");
                                                        }

                                                        FlyAnimationUtil.flyFromViewPosition(getApplicationContext(), currentVIew, new FlyAnimationUtil.AnimationCallback() {

                                                            @Override
                                                            public void onAnimationFinished() {

                                                                BackgroundServiceUtil
                                                                        .setCurrentPath(PlayKeyCache
                                                                                .buildKey(kgSong
                                                                                        .getHash(),
                                                                                        "",
                                                                                        kgSong.getMixId()));
                                                                PlaybackServiceUtil
                                                                        .playAll(getActivity(),
                                                                                array,
                                                                                0,
                                                                                -3L,
                                                                                getPagePath(),
                                                                                getContext()
                                                                                        .getMusicFeesDelegate());
                                                            }
                                                        });
                                                    } else {
                                                        BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(kgSong.getHash(), "",
                                                                kgSong.getMixId()));
                                                        PlaybackServiceUtil
                                                                .playAll(getActivity(), array, 0, -3L, getPagePath(),
                                                                        getContext().getMusicFeesDelegate());
                                                    }
                                                } else {
                                                    BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(kgSong.getHash(), "",
                                                            kgSong.getMixId()));
                                                    PlaybackServiceUtil
                                                            .playAll(getActivity(), array, 0, -3L, getPagePath(),
                                                                    getContext().getMusicFeesDelegate());
                                                }
                                            }
                                            break;

                                        // Link banner that opens its url through
                                        // DisplayUtils.openUrl.
                                        case 999:
                                            if (item.payload instanceof LinkPayload) {
                                                DisplayUtils.openUrl(getActivity(),
                                                        ((LinkPayload) item.payload).url);
                                            }
                                            break;

                                        // Playlist banner. It opens the playlist detail and traces
                                        // a playlist page view with its name and id. The
                                        // identifier is built by MediaPathConstants from the
                                        // position value.
                                        case 1:
                                            if (item.payload instanceof PlaylistPayload) {
                                                PlaylistPayload specialItem = (PlaylistPayload) item.payload;
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("activity_index_key", 19);
                                                bundle.putString("title_key", specialItem.name);

                                                bundle.putInt("list_id", specialItem.listId);
                                                bundle.putString("playlist_name", specialItem.name);

                                                bundle.putInt("source_type", 3);

                                                bundle.putLong("list_user_id", specialItem.userId);
                                                bundle.putInt("list_type", 2);
                                                bundle.putInt("specialid", specialItem.specialId);
                                                bundle.putString("global_collection_id", specialItem.globalCollectionId);
                                                bundle.putInt("play_count", specialItem.playCount);
                                                bundle.putInt("collect_count", specialItem.collectCount);
                                                hostFragment
                                                        .getFragment()
                                                        .getArguments()
                                                        .putString(
                                                                "key_custom_identifier",
                                                                MediaPathConstants.newPathBuilder()
                                                                        .addSegment(value)
                                                                        .addSegment("")
                                                                        .toString());
                                                startFragment(
                                                        SpecialDetailFragment.class, bundle);
                                                BackgroundServiceUtil
                                                        .trackTask(new ClickTraceTask(
                                                                KGApplication.getContext(),
                                                                EasyTraceIds.PLAYLIST_PV,
                                                                "" + specialItem.name,
                                                                String.valueOf(specialItem.specialId), null));
                                            }
                                            break;

                                        // Album banner. The image url goes through
                                        // getSizedImageUrl, and the banner title and album title
                                        // go in separate keys.
                                        case 2:
                                            if (item.payload instanceof AlbumPayload) {
                                                AlbumPayload specialItem = (AlbumPayload) item.payload;

                                                Bundle bundle = new Bundle();
                                                bundle.putInt("albumid",
                                                        specialItem.albumId);
                                                bundle.putString("time",
                                                        specialItem.publishTime);
                                                bundle.putString("singer",
                                                        specialItem.singerName);
                                                bundle.putString(
                                                        "description",
                                                        specialItem.description);
                                                bundle.putString(
                                                        "imageurl",
                                                        DisplayUtils
                                                                .getSizedImageUrl(getActivity(),
                                                                        specialItem.imageUrl, 1, true));
                                                bundle.putString(
                                                        "mTitle",
                                                        item.title);
                                                bundle.putString(
                                                        "mTitleClass",
                                                        specialItem.title);
                                                bundle.putInt(
                                                        "singerid",
                                                        specialItem.singerId);
                                                hostFragment.getFragment().getArguments()
                                                        .putString(
                                                                "key_custom_identifier",
                                                                value);
                                                startFragment(
                                                        AlbumDetailFragment.class,
                                                        bundle);
                                            }
                                            break;
                                        // Ranking banner, mapped to the same keys that the
                                        // sub-banner rank entry uses.
                                        case 3:
                                            if (item.payload instanceof RankPayload) {
                                                RankPayload rankItem = (RankPayload) item.payload;
                                                Bundle bundle = new Bundle();
                                                bundle.putString("rank_name",
                                                        rankItem.name);
                                                bundle.putInt("rank_id",
                                                        rankItem.rankId);
                                                bundle.putInt("rank_type",
                                                        rankItem.rankType);
                                                bundle.putString(
                                                        "list_image_url",
                                                        rankItem.listImageUrl);
                                                bundle.putString(
                                                        "detail_image_url",
                                                        rankItem.detailImageUrl);
                                                bundle.putString(
                                                        "rank_description_intro",
                                                        rankItem.intro);
                                                hostFragment
                                                        .getFragment()
                                                        .getArguments()
                                                        .putString(
                                                                "key_custom_identifier",
                                                                value + "");
                                                startFragment(
                                                        RankingSingleSongFragment.class,
                                                        bundle);
                                            }
                                            break;
                                        // Web banner. It stores the position identifier, then
                                        // opens a web fragment with the banner title and payload
                                        // url.
                                        case 4:
                                            if (item.payload instanceof WebPayload) {
                                                WebPayload webPayload = (WebPayload) item.payload;
                                                hostFragment
                                                        .getFragment()
                                                        .getArguments()
                                                        .putString(
                                                                "key_custom_identifier",
                                                                value + "");
                                                KugouWebUtils.openWebFragment(item.title, webPayload.url);
                                            }
                                            break;
                                        // Radio banner, with the same pending title and
                                        // clickPlayRequest as the sub-banner FM entry.
                                        case 5: {
                                            if (item.payload instanceof RadioPayload) {
                                                RadioPayload radioPayload = (RadioPayload) item.payload;
                                                playHelper.setPendingTitle(hostFragment.getFragment()
                                                        .getSourcePath()
                                                        + "/" + value + "");
                                                playHelper
                                                        .clickPlayRequest(
                                                                v,
                                                                radioPayload.fmId,
                                                                radioPayload.fmType,
                                                                5);
                                            }
                                        }
                                        break;
                                        // Builds a play queue from every MV banner, not only the
                                        // tapped one, and starts at the tapped one. Example: an MV
                                        // at 0, a web banner at 1 and an MV at 2, with a tap on 2,
                                        // give a list of two and index 1. All entries share the
                                        // tapped banner's source path. Hashes are lower-cased, and
                                        // null hashes stay null.
                                        case 6: {
                                            if (item.payload instanceof MvPayload) {
                                                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                                                    showToast(R.string.no_network);
                                                    return;
                                                }
                                                ArrayList<MV> list = new ArrayList<MV>();
                                                int index = 0;
                                                for (int pos = 0; pos < bannerAdapter
                                                        .getCount(); pos++) {
                                                    BannerItem tmp = bannerAdapter.getBannerItem(pos);

                                                    if (tmp.action != 6
                                                            || !(tmp.payload instanceof MvPayload)) {
                                                        continue;
                                                    }

                                                    MvPayload mvPayload = (MvPayload) tmp.payload;
                                                    MV mv = new MV(
                                                            hostFragment.getFragment()
                                                                    .getSourcePath()
                                                                    + "/" + value + "");
                                                    mv.setHash(mvPayload.hash != null ? mvPayload.hash
                                                            .toLowerCase() : null);
                                                    mv.setName(tmp.title);
                                                    mv.setImageUrl(tmp.imageUrl);
                                                    mv.setSinger("");
                                                    list.add(mv);
                                                    if (pos == position) {
                                                        index = list.size() - 1;
                                                    }
                                                }
                                                new MvPlaybackHelper(hostFragment.getFragment())
                                                        .playMvList(list, hostFragment.getFragment()
                                                                .getSourcePath()
                                                                + "/" + value + "", index, 0);
                                            }
                                        }
                                        break;

                                        // Copies the tag payload into a TagItem and passes it to
                                        // itemClickListener with an empty value string, reusing
                                        // the list's tag handling.
                                        case 7: {
                                            if (item.payload instanceof TagPayload) {
                                                TagPayload tagPayload = (TagPayload) item.payload;
                                                TagItem bannerFmItem = new TagItem();
                                                bannerFmItem.id = tagPayload.tagId;
                                                bannerFmItem.name = tagPayload.name;
                                                bannerFmItem.imgUrl = tagPayload.iconUrl;
                                                bannerFmItem.bannerUrl = tagPayload.bannerUrl;
                                                bannerFmItem.songTagId = tagPayload.songTag;
                                                bannerFmItem.specialTagId = tagPayload.specialTag;
                                                bannerFmItem.albumTagId = tagPayload.albumTag;
                                                bannerFmItem.tagType = tagPayload.tagType;
                                                bannerFmItem.parentId = tagPayload.parentId;
                                                itemClickListener.onItemClick("", v,
                                                        bannerFmItem);
                                            }
                                        }
                                        break;

                                        // Builds a JSON description from the payload and launches
                                        // it only when it is non-empty. A JSONException is shown
                                        // as a toast with its message.
                                        case 8: {
                                            if (item.payload instanceof AdPayload) {
                                                AdPayload adPayload = (AdPayload) item.payload;
                                                try {
                                                    String json = AdvertiseUtils.buildAdJson(adPayload.content,
                                                            adPayload.type, adPayload.id, adPayload.params);
                                                    if (DebugLog.isDebug) {
                                                        DebugLog.e("", "banner::" + json);
                                                    }
                                                    if (!TextUtils.isEmpty(json)) {
                                                        ModuleLauncher.launch(getContext(), json, false, 3);
                                                    }
                                                } catch (JSONException e) {
                                                    ToastUtils.showToast(getContext(), e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        break;

                                        // An mvId of -1 shows a toast and stops; any other id
                                        // opens the MV detail with the banner title.
                                        case 9: {
                                            if (item.payload instanceof MvDetailPayload) {
                                                MvDetailPayload mvDetail = (MvDetailPayload) item.payload;
                                                if (mvDetail.mvId == -1) {
                                                    ToastUtils.showText(getContext(), "");
                                                    return;
                                                }
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("",
                                                        mvDetail.mvId);
                                                bundle.putString("title",
                                                        item.title);
                                                startFragment(MVDetailFragment.class,
                                                        bundle);
                                            }
                                        }
                                        break;

                                        // Stores the position identifier, then opens the monthly
                                        // traffic page through ActivityNavigator.
                                        case 10:
                                            hostFragment.getFragment().getArguments()
                                                    .putString(
                                                            "key_custom_identifier",
                                                            value + "");
                                            ActivityNavigator.openMonthlyTrafficDefault(getContext());
                                            break;

                                        // Topic type 1 starts the ringtone topic, type 0 starts
                                        // the color ring list, and any other type does nothing
                                        // after storing the identifier.
                                        case 13: {
                                            if (item.payload instanceof TopicPayload) {
                                                hostFragment.getFragment()
                                                        .getArguments()
                                                        .putString(
                                                                "key_custom_identifier",
                                                                value + "");
                                                TopicPayload topicPayload = (TopicPayload) item.payload;
                                                if (topicPayload.type == 1) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("name",
                                                            topicPayload.name);
                                                    bundle.putInt("topicid",
                                                            topicPayload.topicId);
                                                    bundle.putString(
                                                            "bannerUrl",
                                                            topicPayload.bannerUrl);
                                                    NavigationUtils.startRingtoneTopic(DiscoveryRecFragment.this,
                                                            bundle);
                                                } else if (topicPayload.type == 0) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean(
                                                            "isFromRingtoneClassify",
                                                            true);
                                                    bundle.putString(
                                                            "chartname",
                                                            topicPayload.name);
                                                    bundle.putInt("",
                                                            topicPayload.topicId);
                                                    bundle.putInt("", 1);

                                                    NavigationUtils.startColorRingList(DiscoveryRecFragment.this,
                                                            bundle);
                                                }
                                            }
                                        }
                                        break;
                                        // Music store banner that opens the color ring list with
                                        // the chart name and id.
                                        case 14: {
                                            if (item.payload instanceof MusicStorePayload) {
                                                hostFragment.getFragment().getArguments()
                                                        .putString(
                                                                "key_custom_identifier",
                                                                value + "");
                                                MusicStorePayload storePayload = (MusicStorePayload) item.payload;
                                                Bundle bundle = new Bundle();
                                                bundle.putString("chartname", storePayload.chartName);
                                                bundle.putInt("", storePayload.chartId);
                                                bundle.putBoolean("isFromSelectedTopicsFragment", true);
                                                NavigationUtils.startColorRingList(DiscoveryRecFragment.this, bundle);
                                            }
                                        }
                                        break;
                                        // Launches only when both kanchangId and params are
                                        // positive. It builds a JSON object whose extra field
                                        // holds both values. Any exception while building or
                                        // launching is logged and swallowed.
                                        case 15:
                                        {
                                            if (item.payload instanceof LivePayload) {
                                                hostFragment.getFragment().getArguments().putString(
                                                        "key_custom_identifier",
                                                        value + "");
                                                LivePayload mItem = (LivePayload) item.payload;

                                                if (mItem.kanchangId > 0 && mItem.params > 0)
                                                {
                                                    try {
                                                        JSONObject extra = new JSONObject();
                                                        extra.put("kanchangid", mItem.kanchangId);
                                                        extra.put("kanchangparams", mItem.params);
                                                        JSONObject jsobject = new JSONObject();
                                                        jsobject.put("extra", extra);
                                                        Log.d("", jsobject.toString());
                                                        InterviewLauncher.launch(getContext(),
                                                                jsobject.toString());
                                                    } catch (Exception e) {
                                                        Log.w("", "" + e.getMessage());
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        }
                                        break;
                                        // Shows the payload message as a toast through
                                        // AdvertiseUtils.
                                        case 16: {
                                            if (item.payload instanceof ToastPayload) {
                                                ToastPayload toastPayload = (ToastPayload) item.payload;
                                                AdvertiseUtils.showToast(getContext(), toastPayload.message);
                                            }
                                        }
                                        break;
                                        default:
                                            break;
                                    }

                                }
                            }
                        }
                    });

            indicator = (CircleFlowIndicator) bannerContainer
                    .findViewById(R.id.banner_indicator);
            // An OutOfMemoryError while decoding the indicator bitmaps is caught and printed, so
            // holder construction continues.
            try {
                indicator
                        .setCircleFlowIndicatorCommonBitmap(BitmapFactory
                                .decodeResource(getResources(),
                                        R.drawable.kg_ic_banner_indicator_common));
                indicator
                        .setCircleFlowIndicatorCurrentBitmap(BitmapFactory
                                .decodeResource(getResources(),
                                        R.drawable.kg_ic_banner_indicator_current));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            indicator.setIndicatorPadding(DisplayUtils.dip2px(KGApplication
                    .getContext(), 3.0F));
            bannerPager
                    .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        private boolean isFromDrag = false;

                        // Reports the real, unlooped position to the stat helper together with the
                        // banner's title, online flag, id and extra.
                        @Override
                        public void onPageSelected(int position) {
                            if (indicator != null
                                    && bannerPager != null) {
                                int pos = bannerPager.getRealPos();
                                BannerItem bannerItem = bannerAdapter.getBannerItem(pos);
                                getBannerStatHelper().onBannerSelected(pos, bannerItem.title, bannerItem.online,
                                        bannerItem.bannerId, bannerItem.extra);
                            }
                        }

                        // Stops and restarts auto-run on each scroll callback, so the auto-run
                        // timer starts again from the latest movement. The indicator follows the
                        // real position.
                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                                                   int offsetPixels) {
                            bannerPager.stopAutoRun();
                            if (indicator != null
                                    && bannerPager != null) {
                                indicator.setIndicatorOffset(bannerPager.getRealPos());
                            }
                            bannerPager.startAutoRun();
                        }

                        // State 1 marks a drag. At state 0 the looped item index is reduced modulo
                        // the real count, so item 1003 with 5 banners gives position 3. A drag
                        // trace is sent once if a drag led here, and the shown banner is reported.
                        // A real count of 0 skips this and avoids division by zero.
                        @Override
                        public void onPageScrollStateChanged(int state) {
                            if (state == 0) {
                                if (bannerPager != null && bannerAdapter != null) {
                                    int currentItem = bannerPager
                                            .getCurrentItem();
                                    int realCount = pagerAdapter
                                            .getRealCount();
                                    if (realCount > 0) {
                                        int pos = currentItem % realCount;
                                        if (DebugLog.isDebug) {
                                            DebugLog.d("BLUE",
                                                    "onPageScrollStateChanged-idle pos is :"
                                                            + pos
                                                            + ", isFromDrag? "
                                                            + isFromDrag);
                                        }
                                        if (isFromDrag) {
                                            BackgroundServiceUtil
                                                    .trackTask(new EasyTraceTask(
                                                            getContext(),
                                                            EasyTraceIds.BANNER_DRAG));
                                            isFromDrag = false;
                                        }
                                        BannerItem bannerItem = bannerAdapter
                                                .getBannerItem(pos);
                                        if (bannerItem != null) {
                                            getBannerStatHelper().onBannerShown(pos,
                                                    bannerItem.title, bannerItem.online, bannerItem.bannerId);
                                        }
                                    }
                                }
                            } else if (state == 1) {
                                isFromDrag = true;
                            }

                        }
                    });
        }

        public View getRootView() {
            return rootView;
        }

        public void hideBanner() {
            bannerContainer.setVisibility(View.GONE);
        }

        public void showBanner() {
            bannerContainer.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Inline loading row placed in the list header. hide clears both its loading content and its
     * refresh layout; showLoading shows only the content.
     */
    private final class LoadingHolder extends HolderBase {

        private View loadingRoot;
        private View loadingContent;
        private View refreshLayout;

        public LoadingHolder(LayoutInflater inflater) {
            super(inflater);
            loadingRoot = inflater.inflate(
                    R.layout.kg_discovery_rec_loading_layout, null);
            loadingContent = loadingRoot.findViewById(R.id.loading_content);
            refreshLayout = loadingRoot.findViewById(R.id.layout_reresh);
        }

        public void hide() {
            loadingContent.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }

        public void showLoading() {
            loadingContent.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }

        public View getView() {
            return loadingRoot;
        }
    }

    /**
     * Base for the header holders; it keeps the inflater passed in at construction.
     */
    private abstract class HolderBase {
        protected LayoutInflater inflater;

        public HolderBase(LayoutInflater inflater) {
            this.inflater = inflater;
        }
    }

    /**
     * Positions in detailData.songList that playHandler adds to the play queue on code 1; the list
     * is cleared after each run.
     */
    private List<Integer> pendingPositions = new ArrayList<Integer>();
    /**
     * isPaused is set by fragment pause, the parent's scroll state and restarts, and it blocks
     * banner auto-advance and CountEvent restarts. showPlayerPending links playFm to the radio
     * callback that opens the player.
     */
    private boolean guessLoading;
    private boolean isPaused;
    private boolean showPlayerPending;

    /**
     * Central tap handler for adapter rows, the carousel and the tags forwarded by the sub-banner
     * and banner. onItemClick sends a trace event chosen from the value string, then dispatches on
     * the bean's class, first match winning. onItemAction handles play buttons the same way.
     */
    private DiscoveryRecAdapter.ItemCallback itemClickListener = new DiscoveryRecAdapter.ItemCallback() {

        @Override
        public <Bean> void onItemClick(String value, View parent, Bean bean) {
            if (EmptyUtils.isNotEmpty(value)) {
                EasyTraceIds event = null;
                if ("".equals(value)) {
                    event = EasyTraceIds.REC_SECTION_CLICK;
                } else if ("".equals(value)) {
                    if (bean instanceof RecommendInfo) {
                        event = EasyTraceIds.GUESS_PLAYLIST_ITEM_CLICK;
                        RecommendInfo temp_new = (RecommendInfo) bean;
                        BackgroundServiceUtil
                                .trackTask(new ClickTraceTask(
                                        KGApplication.getContext(),
                                        EasyTraceIds.PLAYLIST_PV,
                                        "" + temp_new.specialName,
                                        String.valueOf(temp_new.specialId),
                                        String.valueOf(temp_new.source) + "2"));
                    } else {
                        event = EasyTraceIds.REC_PLAYLIST_CLICK;
                        if (bean instanceof SpecialItem) {
                            SpecialItem specialItem = (SpecialItem) bean;
                            BackgroundServiceUtil
                                    .trackTask(new ClickTraceTask(
                                            KGApplication.getContext(),
                                            EasyTraceIds.PLAYLIST_PV,
                                            "" + specialItem.specialName,
                                            String.valueOf(specialItem.specialId),
                                            String.valueOf(specialItem.themeType)));
                        }
                    }
                } else if (value.contains("")) {
                    event = EasyTraceIds.THEME_PLAYLIST_CLICK;
                    if (bean instanceof SpecialItem) {
                        SpecialItem specialItem = (SpecialItem) bean;
                        BackgroundServiceUtil
                                .trackTask(new ClickTraceTask(
                                        KGApplication.getContext(),
                                        EasyTraceIds.PLAYLIST_PV,
                                        "/\u4e50\u5e93/\u63a8\u8350/\u4e3b\u9898\u6b4c\u5355/" + specialItem.specialName,
                                        String.valueOf(specialItem.specialId),
                                        String.valueOf(specialItem.themeType)));
                    }
                } else if (!"".equals(value)) {
                    if ("最新音乐-新歌首发".equals(value)) {
                        event = EasyTraceIds.NEW_SONG_PUBLISH_CLICK;
                    } else if ("最新音乐-新碟上架".equals(value)) {
                        event = EasyTraceIds.NEW_ALBUM_PUBLISH_CLICK;
                    } else if ("".equals(value)) {
                        event = EasyTraceIds.REC_MORE_CLICK;
                    } else if ("".contains(value)) {
                        event = EasyTraceIds.REC_ENTRY_CLICK;
                    }
                }
                if (event != null) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), event));
                }
                value = "" + value;
            }
            // A bean of none of these classes is ignored. A RecommendInfo also calls
            // RadioChannelFactory.refreshChannelAsync(2) before its detail opens.
            if (bean instanceof SpecialItem) {
                openSpecialDetail(value, (SpecialItem) bean);
            } else if (bean instanceof AlbumItem) {
                openNewAlbum((AlbumItem) bean);
            } else if (bean instanceof RankItem) {
                openRankList(value, (RankItem) bean);
            } else if (bean instanceof FmItem) {
                playFm(value, (FmItem) bean);
            } else if (bean instanceof LinkItem) {
                openWebPage(value, (LinkItem) bean);
            } else if (bean instanceof TopicItem) {
                openTopic(value, (TopicItem) bean);
            } else if (bean instanceof VideoItem) {
                openMvDetail(value, (VideoItem) bean);
            } else if (bean instanceof SongItem2) {
                playSongItem(value, parent, (SongItem2) bean);
            } else if (bean instanceof SingerItem) {
                openSingerDetail(value, parent, (SingerItem) bean);
            } else if (bean instanceof TagItem) {
                openTagDetail(value, parent, (TagItem) bean);
            } else if (bean instanceof RecommendInfo) {
                RadioChannelFactory.refreshChannelAsync(2);
                openRecommendDetail(value, parent, (RecommendInfo) bean);
            } else if (bean instanceof MvItem) {
                openMvPage(value, parent, (MvItem) bean);
            }
        }

        // Handles play-button taps. The IpCheckHelper gate runs first, with code 1010 for FM items
        // and 1001 otherwise. When isIpForbidden returns false the tip is shown and nothing plays.
        // Bean classes not listed are ignored.
        @Override
        public <Bean> void onItemAction(String value, View parent, Bean bean) {
            boolean isFm = bean instanceof FmItem;
            int code = isFm ? 1010 : 1001;
            if (!IpCheckHelper.isIpForbidden()) {
                IpCheckHelper.showForbiddenTip(code);
                return;
            }
            "".equals(value);
            if (bean instanceof SpecialItem) {
                onSpecialAction(value, parent, (SpecialItem) bean);
            } else if (bean instanceof AlbumItem) {
                openAlbumPage(value, parent, (AlbumItem) bean);
            } else if (bean instanceof SongItem2) {
                toggleSongItem(value, parent, (SongItem2) bean);
            } else if (bean instanceof RankItem) {
                openRankAction(value, parent, (RankItem) bean);
            } else if (isFm) {
                playFmAction(value, parent, (FmItem) bean);
            } else if (bean instanceof TopicItem) {
                openTopic(value, (TopicItem) bean);
            } else if (bean instanceof MV) {
                playMv(value, parent, (MV) bean);
            } else if (bean instanceof RecommendInfo) {
                openRecommendAction(value, parent, (RecommendInfo) bean);
            } else if (bean instanceof VideoItem) {
                playMvAction(value, parent, (VideoItem) bean);
            } else if (bean instanceof TagItem) {
                openTagAction(value, parent, (TagItem) bean);
            }
        }

        // Traces the playlist play, with an extra theme trace for theme lists of themeType 0, 1 or
        // 2. It then sets a pending title, asks playHelper to load and play the playlist, and
        // saves it to recent history. Example: value "V", category "C" and name "N" give the title
        // "V/C/N"; without a category the title is "V/N".
        public void onSpecialAction(String value, View parent, SpecialItem bean) {
            if (!IpCheckHelper.isIpForbidden()) {
                IpCheckHelper.showForbiddenTip(1001);
                return;
            }
            if ("".equals(value)) {
                BackgroundServiceUtil
                        .trackTask(new ClickTraceTask(
                                KGApplication.getContext(),
                                EasyTraceIds.PLAYLIST_PV,
                                "" + bean.specialName,
                                String.valueOf(bean.specialId),
                                String.valueOf(bean.themeType)));
                BackgroundServiceUtil
                        .trackTask(new ClickTraceTask(
                                KGApplication.getContext(),
                                EasyTraceIds.PLAYLIST_PLAY_CLICK,
                                "" + bean.specialName,
                                String.valueOf(bean.specialId),
                                String.valueOf(bean.themeType)));

            } else if (value.contains("")) {
                BackgroundServiceUtil
                        .trackTask(new ClickTraceTask(
                                KGApplication.getContext(),
                                EasyTraceIds.PLAYLIST_PV,
                                "/\u4e50\u5e93/\u63a8\u8350/\u4e3b\u9898\u6b4c\u5355/" + bean.specialName,
                                String.valueOf(bean.specialId),
                                String.valueOf(bean.themeType)));
            }
            if (bean.isThemeList) {
                if (bean.themeType == 0) {
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(getContext(),
                            EasyTraceIds.THEME_PLAYLIST_PLAY,
                            "/\u4e50\u5e93/\u63a8\u8350/\u4e3b\u9898\u6b4c\u5355/" + bean.specialName,
                            String.valueOf(bean.specialId),
                            null));
                } else if (bean.themeType == 1) {
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(getContext(),
                            EasyTraceIds.THEME_PLAYLIST_PLAY_SONGS,
                            "/\u4e50\u5e93/\u63a8\u8350/\u4e3b\u9898\u6b4c\u5355/" + bean.specialName,
                            String.valueOf(bean.specialId),
                            null));
                } else if (bean.themeType == 2) {
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(getContext(),
                            EasyTraceIds.THEME_PLAYLIST_PLAY_ALBUMS,
                            "/\u4e50\u5e93/\u63a8\u8350/\u4e3b\u9898\u6b4c\u5355/" + bean.specialName,
                            String.valueOf(bean.specialId),
                            null));
                }
            }
            if (!TextUtils.isEmpty(bean.categoryName)) {
                playHelper.setPendingTitle("" + value + "/" + bean.categoryName + "/" + bean.specialName);
            } else {
                playHelper.setPendingTitle("" + value + "/" + bean.specialName);
            }

            playHelper.clickPlaylistWithSource(parent, bean.suid, bean.specialId,
                    bean.globalSpecialId);
            HistoryMainFragment.saveRecentSong(bean.globalSpecialId, bean.specialId,
                    bean.specialName, bean.imgUrl, bean.slid, bean.suid, bean.listSource);


        }

        // Opens the playlist detail for a section row; a null bean is ignored. The identifier
        // stored is value itself.
        public void openSpecialDetail(String value, SpecialItem bean) {
            SpecialItem specialItem = bean;
            if (specialItem != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("activity_index_key", 19);
                bundle.putString("title_key", specialItem.specialName);

                bundle.putInt("list_id", specialItem.slid);
                bundle.putString("playlist_name", specialItem.specialName);

                bundle.putInt("source_type", 3);

                bundle.putLong("list_user_id", specialItem.suid);
                bundle.putInt("specialid", specialItem.specialId);
                bundle.putString("global_collection_id", specialItem.globalSpecialId);
                bundle.putInt("list_type", 2);
                bundle.putBoolean("from_discovery", true);
                bundle.putInt("play_count", (int) specialItem.playCount);
                bundle.putInt("collect_count", specialItem.collectCount);
                bundle.putString("extra_image_url", specialItem.imgUrl);
                hostFragment.getFragment().getArguments().putString("key_custom_identifier",
                        value);
                startFragment(SpecialDetailFragment.class, bundle);
            }
        }

        // Maps the row target to the MV page type: 2 gives 1, 3 gives 2, and target 1, any other
        // target or a null bean gives 0.
        public void openMvPage(String value, View parent, MvItem bean) {
            Bundle bundle = new Bundle();
            int type = 0;
            if (bean != null && bean.target != 1) {
                if (bean.target == 2) {
                    type = 1;
                } else if (bean.target == 3) {
                    type = 2;
                }
            }
            bundle.putInt("type", type);
            startFragment(MVNewFragment.class, bundle);
        }

        // Plays an album by id with a pending title of source path, value and album name, and
        // saves the album to the recent list.
        public void openAlbumPage(String value, View parent, AlbumItem bean) {
            AlbumItem temp = bean;
            if (temp != null) {
                String path = hostFragment.getFragment().getSourcePath() + "/" + value;
                playHelper.setPendingTitle(path + "/" + temp.albumName);
                playHelper.clickDiscoveryById(parent, temp.albumId);
                HistoryMainFragment.saveRecentList(temp.albumId, temp.albumName, temp.imgUrl, temp.singerName, 0, temp.albumType);
            }
        }

        // The click is traced before the null check, so a null bean still counts as a click but
        // opens nothing.
        public void openNewAlbum(AlbumItem bean) {
            AlbumItem temp = bean;
            BackgroundServiceUtil
                    .trackTask(new EasyTraceTask(getContext(),
                            EasyTraceIds.NEW_ALBUM_CLICK));
            if (temp == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("albumid", temp.albumId);
            bundle.putString("time", temp.publishTime);
            bundle.putString("singer", temp.singerName);
            bundle.putString("description", temp.intro);
            bundle.putString("imageurl",
                    DisplayUtils
                            .getSizedImageUrl(getContext(), temp.imgUrl, 1,
                                    true));
            bundle.putString("mTitle", temp.albumName);
            bundle.putString("mTitleClass", temp.albumName);
            bundle.putInt("singerid", temp.singerId);
            hostFragment.getFragment().getArguments()
                    .putString(
                            "key_custom_identifier",
                            "\u63a8\u8350/\u65b0\u789f\u4e0a\u67b6");
            startFragment(AlbumDetailFragment.class, bundle);
        }

        // Plays the ranking through clickPlayRequest with request code 7, and traces the click
        // with the rank name and a path built from the source path and value.
        public void openRankAction(String value, View parent, RankItem bean) {
            RankItem temp_rank = bean;
            String path = getSourcePath() + "/" + value + "";
            playHelper.clickPlayRequest(parent, temp_rank.rankId,
                    temp_rank.rankType, 7);
            DetailStatisticsTask.traceRankClick(temp_rank.rankName, path);
        }

        // The identifier is value, "/" and the rank name, so value "V" and rank "Top" give
        // "V/Top".
        public void openRankList(String value, RankItem bean) {
            RankItem rankItem = bean;
            String valueIdentifier = value + "";
            Bundle bundle = new Bundle();
            bundle.putString("rank_name", rankItem.rankName);
            bundle.putInt("rank_id", rankItem.rankId);
            bundle.putInt("rank_type", rankItem.rankType);
            bundle.putString("list_image_url", rankItem.imgUrl);
            bundle.putString("detail_image_url",
                    rankItem.bannerUrl);
            bundle.putString("rank_description_intro",
                    rankItem.intro);
            hostFragment.getFragment().getArguments().putString("key_custom_identifier", valueIdentifier + "/" + rankItem.rankName);
            startFragment(RankingSingleSongFragment.class, bundle);
        }

        // Opens the row's inner url in a web fragment with the row title.
        public void openWebPage(String value, LinkItem bean) {
            Bundle bundle = new Bundle();
            LinkItem webItem = bean;
            bundle.putString("web_url", webItem.innerUrl);
            bundle.putString("web_title", webItem.title);
            hostFragment.getFragment().getArguments().putString("key_custom_identifier", value + "");
            startFragment(KGFelxoWebFragment.class, bundle);
        }

        // Needs network. It sets the pending title from the source path and value, then requests
        // the radio with code 5. The songs return through playHelper's onRadioSongsLoaded.
        public void playFmAction(String value, View parent, FmItem bean) {
            if (!isOnlineAllowed()) {
                return;
            }
            String path = hostFragment.getFragment().getSourcePath() + "/" + value;
            playHelper.setPendingTitle(path);
            playHelper.clickPlayRequest(parent, bean.fmId,
                    bean.fmType, 5);
        }

        // Sets showPlayerPending so the radio callback shows the player once the songs are queued,
        // then plays with a null parent view.
        public void playFm(String value, FmItem bean) {
            if (!isOnlineAllowed()) {
                return;
            }
            showPlayerPending = true;
            value = value + "";
            hostFragment.getFragment().getArguments().putString("key_custom_identifier", value);
            playFmAction(value, null, bean);
        }

        // Needs network, then plays the MV through MvPlaybackHelper with its queue.
        public void playMv(String value, View parent, MV bean) {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showToast(R.string.no_network);
                return;
            }
            MvPlaybackHelper helper = new MvPlaybackHelper(hostFragment.getFragment());
            helper.playMvWithQueue(bean, "", 0);
        }

        // Needs network, then opens the MV detail by video id under the source path plus value.
        public void playMvAction(String value, View parent, VideoItem bean) {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showToast(R.string.no_network);
                return;
            }
            final String sourcePath = hostFragment.getFragment().getSourcePath() + "/" + value;
            MvPlaybackHelper helper = new MvPlaybackHelper(hostFragment.getFragment());
            helper.openMvDetail(parent, bean.vid, sourcePath, 0, true, true, bean.title, 0);
        }

        // Opens the MV detail through the host fragment with entry key 1.
        public void openMvDetail(String value, VideoItem temp) {
            Bundle bundle = new Bundle();
            bundle.putInt("", temp.vid);
            bundle.putString("title",
                    temp.title);
            bundle.putInt("mv_page_entry_key", 1);
            hostFragment.getFragment().getArguments().putString("key_custom_identifier", value);
            hostFragment.startFragment(MVDetailFragment.class, bundle);
        }

        // Acts as a play/pause toggle for one song. While offline or logged out it first pauses
        // the song if it is current and playing; otherwise it needs a local file, or it shows the
        // network toast or the login dialog. Online, a current song switches between play and
        // pause, and any other song starts after the fly animation when a parent view exists.
        public void toggleSongItem(String value, View parent, SongItem2 bean) {
            SongItem2 temp = bean;
            if (temp == null) {
                return;
            }
            boolean isLogined = LoginManager.isLogined();
            KGSong kgSong = temp.getSong();
            if (!DisplayUtils.isNetworkAvailable(getActivity()) || !isLogined) {
                // pause if this song is already playing
                if (PlaybackServiceUtil.isCurrentSong(kgSong) && PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                    return;
                }
                if (!ScanUtil.hasLocalFile(kgSong.getFilePath())) {
                    if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                        showToast(R.string.no_network);
                        return;
                    }
                    if (!isLogined) {
                        DisplayUtils.showLoginDialog(getContext());
                        return;
                    }
                }
            }
            final KGSong[] array = new KGSong[]{kgSong};
            if (PlaybackServiceUtil.isCurrentSong(kgSong)) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else {
                    PlaybackServiceUtil.play();
                }
            } else {
                if (parent != null) {
                    FlyAnimationUtil.flyFromViewPosition(getApplicationContext(),
                            parent, new FlyAnimationUtil.AnimationCallback() {
                                @Override
                                public void onAnimationFinished() {
                                    BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(kgSong.getHash(), "", kgSong.getMixId()));
                                    PlaybackServiceUtil.playAll(getActivity(),
                                            array, 0, -3L, getPagePath(), getContext().getMusicFeesDelegate());
                                }
                            });
                } else {
                    BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(kgSong.getHash(), "", kgSong.getMixId()));
                    PlaybackServiceUtil.playAll(getActivity(),
                            array, 0, -3L, getPagePath(), getContext().getMusicFeesDelegate());
                }
            }
        }

        // Same gating as toggleSongItem without the pause shortcut, so a tap always starts the
        // song from the beginning of a one-song list.
        public void playSongItem(String value, View parent, SongItem2 bean) {
            SongItem2 temp = bean;
            if (temp == null) {
                return;
            }
            boolean isLogined = LoginManager.isLogined();
            KGSong kgSong = temp.getSong();
            if (!DisplayUtils.isNetworkAvailable(getActivity()) || !isLogined) {
                if (!ScanUtil.hasLocalFile(kgSong.getFilePath())) {
                    if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                        showToast(R.string.no_network);
                        return;
                    }
                    if (!isLogined) {
                        DisplayUtils.showLoginDialog(getContext());
                        return;
                    }
                }
            }
            final KGSong[] array = new KGSong[]{kgSong};
            if (parent != null) {
                FlyAnimationUtil.flyFromViewPosition(getApplicationContext(),
                        parent, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(kgSong.getHash(), "", kgSong.getMixId()));
                                PlaybackServiceUtil.playAll(getActivity(), array, 0, -3L, getPagePath(),
                                        getContext().getMusicFeesDelegate());
                            }
                        });
            } else {
                BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(kgSong.getHash(), "", kgSong.getMixId()));
                PlaybackServiceUtil.playAll(getActivity(), array, 0, -3L, getPagePath(),
                        getContext().getMusicFeesDelegate());
            }
        }

        // Needs network. A null item is ignored; otherwise the singer detail opens with the singer
        // info parcel and search name.
        private void openSingerDetail(String value, View parent, SingerItem bean) {
            if (!isOnlineAllowed()) {
                return;
            }
            SingerItem singerItem = bean;
            if (singerItem != null) {
                SingerInfo info = singerItem.getSingerInfo();
                Bundle bundle = new Bundle();
                bundle.putString("title_key", singerItem.singerName);
                bundle.putInt("title_type_key", 2);
                bundle.putInt("activity_index_key", 36);
                bundle.putString("singer_search",
                        singerItem.singerName);

                bundle.putParcelable("singer_info", info);

                hostFragment.getFragment().getArguments().putString("key_custom_identifier", value + "");
                startFragment(SingerDetailFragment.class, bundle);
            }
        }

        // Needs network. Tag type 1 opens a special-tag page keyed by pid; any other type opens
        // the tag detail with song, special and album tag ids.
        public void openTagDetail(String value, View parent, TagItem bean) {
            if (!isOnlineAllowed()) {
                return;
            }
            TagItem tage = bean;
            if (tage.tagType == 1) {
                Bundle bundle = new Bundle();
                bundle.putInt("pid", tage.id);
                bundle.putString("name", tage.name);
                hostFragment.getFragment().getArguments().putString("key_custom_identifier", value + "");
                startFragment(SpecialTagFragment.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("title_key", tage.name);
                bundle.putInt("current_tag_id", tage.id);
                bundle.putString("current_banner_url", tage.bannerUrl);
                bundle.putInt("current_song_tag", tage.songTagId);
                bundle.putInt("current_special_tag", tage.specialTagId);
                bundle.putInt("current_album_tag", tage.albumTagId);
                hostFragment.getFragment().getArguments().putString("key_custom_identifier", value + "");
                startFragment(TagDetailFragment.class, bundle);
            }
        }

        // Needs network. The pending title is set only when the tag has a name, then playback is
        // requested by the tag's song tag id.
        public void openTagAction(String value, View parent, TagItem bean) {
            if (!isOnlineAllowed()) {
                return;
            }
            TagItem bannerFmItem = bean;
            if (!TextUtils.isEmpty(bannerFmItem.name)) {
                playHelper.setPendingTitle(value + "/"
                        + bannerFmItem.name);
            }
            playHelper.clickDiscoveryById(parent,
                    bannerFmItem.songTagId);
        }

        // Needs network and the IpCheckHelper gate. It traces the play, sets the pending title to
        // the playlist name, plays the playlist by source and saves it to recent history with list
        // source 0.
        public void openRecommendAction(String value, View parent, RecommendInfo bean) {
            if (!isOnlineAllowed()) {
                return;
            }
            if (!IpCheckHelper.isIpForbidden()) {
                IpCheckHelper.showForbiddenTip(1001);
                return;
            }
            RecommendInfo temp = bean;
            if (temp != null) {
                BackgroundServiceUtil
                        .trackTask(new EasyTraceTask(getContext(),
                                EasyTraceIds.GUESS_PLAYLIST_PLAY));
                BackgroundServiceUtil
                        .trackTask(new ClickTraceTask(KGApplication.getContext(),
                                EasyTraceIds.PLAYLIST_PV,
                                "" + temp.specialName,
                                String.valueOf(temp.specialId),
                                String.valueOf(temp.source) + "2"));
                BackgroundServiceUtil
                        .trackTask(new ClickTraceTask(KGApplication.getContext(),
                                EasyTraceIds.PLAYLIST_PLAY_CLICK,
                                "" + temp.specialName,
                                String.valueOf(temp.specialId),
                                String.valueOf(temp.source) + "2"));
                playHelper.setPendingTitle(""
                        + temp.specialName);
                playHelper.clickPlaylistWithSource(parent,
                        temp.suid, temp.specialId, temp.globalCollectionId);
                HistoryMainFragment.saveRecentSong(temp.globalCollectionId, temp.specialId,
                        temp.specialName, temp.imgUrl, temp.slid, temp.suid, 0);
            }
        }

        // A specialId of -1 marks a fixed entry told apart by its name: one name opens
        // DailyBillFragment and another plays the guess radio. Every other item opens its playlist
        // detail. For specialId -1 the name must be non-null, since equals is called on it.
        public void openRecommendDetail(String value, View parent, RecommendInfo bean) {
            RecommendInfo temp = bean;
            if (temp != null) {
                if (temp.specialId == -1
                        && temp.specialName.equals("每日歌曲推荐")) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                            EasyTraceIds.DAILY_SONGS_OPEN));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isfromrecpage", true);
                    DiscoveryRecFragment.this.startFragment(DailyBillFragment.class, bundle);
                } else {
                    if (temp.specialId == -1
                            && temp.specialName.equals("猜你喜欢电台")) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                                EasyTraceIds.GUESS_RADIO_CLICK));
                        if (!isOnlineAllowed()) {
                            return;
                        }
                        if (!IpCheckHelper.isIpForbidden()) {
                            IpCheckHelper.showForbiddenTip(1010);
                            return;
                        }
                        // The guess radio is requested when favourites are not loaded, the FM is
                        // playing, or the queue is empty. Otherwise the current queue moves to the
                        // next song after a fly animation. Both paths look up the image inside
                        // parent, so parent must not be null.
                        boolean hasLoadFav = FavPlaylistLoader.isLoaded();
                        if (!hasLoadFav
                                || KGFmPlaybackServiceUtil.isKGFmPlaying()
                                || PlaybackServiceUtil.getQueueSize() <= 0) {
                            guessPlayHelper.setKeyword("/\u4e50\u5e93/\u63a8\u8350/\u4e2a\u6027\u5316\u63a8\u8350/\u731c\u4f60\u559c\u6b22\u7535\u53f0");
                            boolean ret = guessPlayHelper
                                    .clickPlayRequest(
                                            parent.findViewById(R.id.rec_guess_img),
                                            -1,
                                            9,
                                            102);
                            // A request that was not issued clears guessLoading; an issued one
                            // leaves it until the radio callback clears it.
                            guessLoading = ret ? guessLoading : false;
                        } else {
                            // guess radio already queued: skip to the next song
                            FlyAnimationUtil.flyFromViewPosition(getContext(), parent
                                            .findViewById(R.id.rec_guess_img),
                                    null);
                            PlaybackServiceUtil.next();
                            if (DebugLog.isDebug) {
                                DebugLog.d("burone",
                                        "乐库猜你喜欢电台--PlaybackServiceUtil.next()");
                            }
                        }
                    } else {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.GUESS_PLAYLIST_OPEN));
                        Bundle bundle = new Bundle();
                        bundle.putInt("activity_index_key",
                                19);
                        bundle.putString("title_key", temp.specialName);

                        bundle.putInt("list_id", temp.slid);
                        bundle.putString("playlist_name",
                                temp.specialName);
                        bundle.putString("from_hash",
                                temp.fromHash);
                        bundle.putInt("source_type", 3);

                        bundle.putLong("list_user_id",
                                temp.suid);
                        bundle.putInt("specialid", temp.specialId);
                        bundle.putString("global_collection_id",
                                temp.globalCollectionId);
                        bundle.putInt("list_type", 2);
                        bundle.putInt("play_count", temp.playCount);
                        bundle.putInt("collect_count",
                                temp.collectCount);
                        bundle.putBoolean("from_discovery", true);
                        bundle.putString("extra_image_url",
                                temp.imgUrl);
                        hostFragment.getFragment().getArguments().putString("key_custom_identifier",
                                value.replace("", "") + "\u731c\u4f60\u559c\u6b22\u6b4c\u5355");
                        startFragment(SpecialDetailFragment.class, bundle);
                    }
                }
            }
        }

        // A null topic is ignored. Type 1 opens a playlist, 2 an album, 3 an in-app web page with
        // back navigation, and 4 an external VIEW intent; other types only trace the click.
        public void openTopic(String value, TopicItem bean) {
            TopicItem selectedTopicEntity = bean;
            if (selectedTopicEntity == null) {
                return;
            }
            if (DebugLog.isDebug) {
                DebugLog.e("getSource", "selectedTopicEntity.getType()=" + selectedTopicEntity.getType());
            }
            DetailStatisticsTask.traceTopicClick(selectedTopicEntity.getName(), value);
            switch (selectedTopicEntity.getType()) {
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putInt("activity_index_key",
                            19);
                    bundle.putString("title_key",
                            selectedTopicEntity.getTitle());
                    bundle.putInt("list_id", selectedTopicEntity.getSlid());
                    bundle.putInt("specialid", selectedTopicEntity.getId());
                    bundle.putString("global_collection_id", selectedTopicEntity.getGlobalCollectionId());
                    bundle.putString("playlist_name", selectedTopicEntity.getName());
                    bundle.putInt("source_type", 3);
                    bundle.putLong("list_user_id", selectedTopicEntity.getSuid());
                    bundle.putInt("list_type", 2);
                    bundle.putString(
                            "extra_image_url",
                            DisplayUtils
                                    .getSizedImageUrl(getContext(),
                                            selectedTopicEntity.getImgUrl(), 1,
                                            true));
                    hostFragment.getFragment().getArguments()
                            .putString("key_custom_identifier",
                                    value + "");
                    if (DebugLog.isDebug) {
                        DebugLog.d("", getSourcePath() + "" + selectedTopicEntity.getName());
                    }
                    hostFragment.startFragment(SpecialDetailFragment.class, bundle);
                    break;
                case 2:
                    bundle = new Bundle();
                    bundle.putInt("albumid", selectedTopicEntity.getId());
                    bundle.putString("time", selectedTopicEntity.getPublishTime());
                    bundle.putString("singer", selectedTopicEntity.getSingerName());
                    bundle.putString("description",
                            selectedTopicEntity.getIntro());
                    bundle.putString("imageurl",
                            DisplayUtils.getSizedImageUrl(getContext(),
                                    selectedTopicEntity.getImgUrl(), 1, true));
                    bundle.putString("mTitle",
                            selectedTopicEntity.getName());
                    bundle.putString("mTitleClass",
                            selectedTopicEntity.getName());
                    bundle.putInt("singerid",
                            selectedTopicEntity.getSingerId());
                    hostFragment.getFragment().getArguments()
                            .putString("key_custom_identifier",
                                    value + "");
                    if (DebugLog.isDebug) {
                        DebugLog.d("", getSourcePath() + ""
                                + selectedTopicEntity.getName());
                    }
                    hostFragment.startFragment(AlbumDetailFragment.class, bundle);
                    break;
                case 3:
                    bundle = new Bundle();
                    bundle.putString("web_url", selectedTopicEntity.getUrl());
                    bundle.putString("web_title", selectedTopicEntity.getTitle());
                    bundle.putBoolean("can_back_web", true);
                    hostFragment.getFragment().getArguments().putString("key_custom_identifier", value);
                    hostFragment.startFragment(KGFelxoWebFragment.class, bundle);
                    break;
                case 4:
                    // Uri.parse needs a non-null url, and startActivity throws if no activity
                    // handles the intent.
                    Uri uri = Uri.parse(selectedTopicEntity.getUrl());
                    startActivity(new Intent(
                            "android.intent.action.VIEW", uri));
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Main-thread handler that on code 1 adds each pending song position to the play queue under
     * this page's path, clears the list, and shows the insert tip when the queue is not empty.
     */
    public Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                for (Integer pos : pendingPositions) {
                    KGSong kgsong = detailData.songList.get(pos).getSong();
                    PlaybackServiceUtil.addSong(getContext()
                                    .getApplicationContext(), kgsong, false, getPagePath(),
                            getContext().getMusicFeesDelegate());
                }
                pendingPositions.clear();
                if (!PlaybackServiceUtil.isQueueEmpty()) {
                    KGApplication.showMsg(getContext().getString(
                            R.string.insert_play_tips));
                }
            }
        }
    };

    /**
     * Closing the ad stores the current time and removes the footer. loadDetailResult checks that
     * time with DateUtils.isToday, so no ads are fetched for the rest of that day.
     */
    private DiscoveryBottomAdLayout.DiscoveryBottomAdListener adListener = new DiscoveryBottomAdLayout.DiscoveryBottomAdListener() {

        @Override
        public void onCloseClicked() {
            SettingPreferences.getInstance().setDiscoveryBottomAdCloseTime(System.currentTimeMillis());
            removeAdFooter();
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(),
                    EasyTraceIds.BOTTOM_AD_CLOSE));
        }

        @Override
        public void onAdClicked() {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(),
                    EasyTraceIds.BOTTOM_AD_CLICK));
        }

    };

    private final String uniqueTag = String.valueOf(hashCode());

    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep it alive.
     * Messages are dropped once the fragment is gone or not alive.
     */
    private static class FragmentMessageHandler extends Handler {

        private final WeakReference<DiscoveryRecFragment> fragmentRef;

        public FragmentMessageHandler(DiscoveryRecFragment fragment) {
            fragmentRef = new WeakReference<DiscoveryRecFragment>(fragment);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            DiscoveryRecFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch (msg.what) {
                // Redraws from the current states, then stops and ends the APM timing for entering
                // the page.
                case 1:
                    fragment.bindDataToViews();
                    ApmReporter.getInstance().stopData(ApmDataEnum.APM_ENTER_DISCOVERY,
                            -2L);
                    ApmReporter.getInstance().endData(ApmDataEnum.APM_ENTER_DISCOVERY, -2L);
                    break;
                // A failed result keeps the old bannerDataList. The redraw is delayed 100 ms and
                // replaces any pending one, so a banner result and a detail result that arrive
                // close together draw once.
                case 2: {
                    DiscoveryResult result = (DiscoveryResult) msg.obj;
                    if (result != null && result.isSuccess()) {
                        fragment.bannerDataList = result.bannerItems;
                    }
                    if (fragment.isAlive() && fragment.messageHandler != null) {
                        fragment.messageHandler.removeMessages(1);
                        fragment.messageHandler.sendEmptyMessageDelayed(1, 100L);
                    }
                    break;
                }
                // Adopts only a successful detail, then redraws at once, cancelling any delayed
                // redraw from code 2.
                case 3:
                    DiscoveryRecDetail recDetail = (DiscoveryRecDetail) msg.obj;
                    if (recDetail != null && recDetail.isSuccess()) {
                        fragment.detailData = recDetail;
                    }
                    this.removeMessages(1);
                    this.sendEmptyMessage(1);
                    break;
                // Advances the carousel; scheduleAdRefresh decides whether to schedule the next
                // tick.
                case 5:
                    fragment.scheduleAdRefresh(fragment.discoveryAdapter, msg.what);
                    break;
                // Ad data from loadAdData, placed into the list footer.
                case 6:
                    ArrayList<DiscoveryBottomAdInfo> list = (ArrayList<DiscoveryBottomAdInfo>) msg.obj;
                    fragment.addAdFooter(list);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Runs on a background looper and forwards each message code to handleLoadState. It keeps only
     * a weak reference, and skips the work once the fragment is gone or not alive.
     */
    private static class ThreadHandler extends Handler {
        private final WeakReference<DiscoveryRecFragment> fragmentRef;

        public ThreadHandler(DiscoveryRecFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<DiscoveryRecFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DiscoveryRecFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            fragment.handleLoadState(msg.what);
        }

    }

    /**
     * Runs on the looper of whichever ThreadHandler received the message: 1 loads banners, 2 loads
     * detail, 4 loads ads, and any other code does nothing.
     */
    private void handleLoadState(int what) {
        switch (what) {
            case 1:
                loadBannerResult();
                break;
            case 2:
                loadDetailResult();
                break;
            case 4:
                loadAdData();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches ads on the ad thread. A non-empty list is sent to the main handler as code 6 while
     * that handler exists.
     */
    private void loadAdData() {
        ArrayList<DiscoveryBottomAdInfo> result = new DiscoveryBottomAdProtocol(getContext()).fetchAds(-1L);
        if (result.size() > 0 && messageHandler != null) {
            Message msg = messageHandler.obtainMessage(6, result);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Sets the ad data, then removes and re-adds the spacer around the ad so the spacer stays the
     * last footer, below the ad.
     */
    private void addAdFooter(ArrayList<DiscoveryBottomAdInfo> adData) {
        adLayout.setAdData(adData);
        // prevent duplicate add
        if (getListView().getFooterViewsCount() > 2) {
            return;
        }
        getListView().removeFooterView(footerSpacer);
        getListView().addFooterView(adLayout);
        getListView().addFooterView(footerSpacer);
    }

    /**
     * Removes only the ad footer; the spacer stays.
     */
    private void removeAdFooter() {
        getListView().removeFooterView(adLayout);
    }

    /**
     * Runs on the banner thread. It refuses while a load is running or before the activity is
     * ready, then loads, records the outcome in bannerState and posts the result as code 2. A
     * failed load posts too, so the main thread still redraws and can show the error.
     */
    private void loadBannerResult() {
        if (isLoading(bannerState.getState()) || !isActivityReady)
            return;

        bannerState.setState(LoadState.loading);
        DiscoveryRecLoader
                loader = new DiscoveryRecLoader(getActivity());
        DiscoveryResult result = loader.load(
                true, bannerHandler);
        bannerLoader = loader.getResponse();

        boolean success = result != null && result.isSuccess();
        if (!success) {
            if (DebugLog.isDebug) {
                DebugLog.i("BLUE", "got banners failed");
            }
        }
        // state_2 is "1" when the loader served cached data and "3" when it did not; a failed
        // result also reports its errorCode.
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_ENTER_DISCOVERY,
                "state_2", loader.isCacheUsed() ? "1" : "3");

        if (result != null && !result.isSuccess()) {
            ApmReporter.getInstance().addKeyValue(
                    ApmDataEnum.APM_ENTER_DISCOVERY, "", String.valueOf(result.errorCode));
        }

        boolean ret = success;
        // The state is set and the result posted only after waitForFragmentFirstStart returns.
        waitForFragmentFirstStart();
        if (ret) {
            bannerState.setState(LoadState.done);
        } else {
            bannerState.setState(LoadState.error);
        }

        postMessageObject(2, result);
        if (DebugLog.isDebug) {
            DebugLog.i("", "banner done!");
        }
    }

    /**
     * Runs on the detail thread with the same guards as loadBannerResult. On success it also loads
     * the recommended playlists, removes the ones the detail already lists, posts code 3, and asks
     * for ads unless they were closed today. On failure it posts code 3 with null so the view
     * leaves its loading state.
     */
    private void loadDetailResult() {
        if (isLoading(detailState.getState()) || !isActivityReady)
            return;

        long beginTime = System.currentTimeMillis();
        detailState.setState(LoadState.loading);

        DiscoveryRecDetail result = new RecDetailLoader(getActivity())
                .getRecDetail(true, detailHandler, hostFragment.getFragment().getSourcePath());

        boolean ret = result != null && result.isSuccess();
        if (!ret) {
            if (DebugLog.isDebug) {
                DebugLog.i("BLUE", "download detail error");
            }
        }

        // A trace is sent only while connected. svar2 is the elapsed time in milliseconds, so a
        // 420 ms load gives "420", and fs is "1" or "0" for success.
        if (NetworkUtils.isConnected(getContext())) {
            ItemTask event = new EasyTraceTask(
                    EasyTraceIds.DISCOVERY_DETAIL_LOAD);
            event.setSvar1(NetworkUtils.getNetworkTypeName(getContext()));
            event.setSvar2(String.valueOf(System.currentTimeMillis() - beginTime));
            event.setFs(ret ? "1" : "0");
            event.setFt("");
            CommonServiceUtil2.trace(event);
        }

        if (ret) {
            DailyBillCache.fallbackEnabled = true;
            ArrayList<RecommendInfo> recommendList_ = RecommendPlaylistLoader.getInstance(getApplicationContext())
                    .loadPlaylists(Boolean.valueOf(true), false);
            if (EmptyUtils.isNotEmpty(recommendList_)) {
                recommendList = new ArrayList<RecommendInfo>();
                recommendList = filterRecommend(recommendList_);
            }
            // drop guessed playlists that already show up among the detail's recommendations
            if (EmptyUtils.isNotEmpty(result.recommendList)
                    && EmptyUtils.isNotEmpty(recommendList)) {
                // Each detail item's key is its global id when present, otherwise its numeric id
                // as text. Example: a detail item with id 123 and no global id removes a
                // recommended playlist with id 123 and no global id, but not one whose global id
                // is set.
                List<String> list_ = new ArrayList<String>();
                for (RecommendItem recommendItem : result.recommendList) {
                    String key = String.valueOf(recommendItem.special.specialId);
                    if (!TextUtils.isEmpty(recommendItem.special.globalSpecialId)) {
                        key = recommendItem.special.globalSpecialId;
                    }
                    list_.add(key);
                }
                Iterator<RecommendInfo> iterator = recommendList.iterator();
                while (iterator.hasNext()) {
                    RecommendInfo bean_ = iterator.next();
                    String key_ = String.valueOf(bean_.specialId);
                    if (!TextUtils.isEmpty(bean_.globalCollectionId)) {
                        key_ = bean_.globalCollectionId;
                    }
                    if (list_.contains(key_)) {
                        iterator.remove();
                    }
                }
            }
        }

        waitForFragmentFirstStart();
        if (ret) {
            detailState.setState(LoadState.done);
            postMessageObject(3, result);
            // Ads are requested only when the stored close time is not today, so closing the ad
            // hides it until the next day.
            if (!DateUtils.isToday(SettingPreferences.getInstance().getDiscoveryBottomAdCloseTime())) {
                postMessage(adHandler, 4);
            }
            if (DebugLog.isDebug) {
                DebugLog.i("", "detail done!");
            }
        } else {
            detailState.setState(LoadState.error);
            postMessageObject(3, null);
        }

    }

    /**
     * Filters the list in place and returns the same instance; a null or empty input is returned
     * unchanged. Entries with a null or empty name are always removed.
     */
    public ArrayList<RecommendInfo> filterRecommend(ArrayList<RecommendInfo> allList_) {
        if (allList_ != null && allList_.size() > 0) {
            Iterator<RecommendInfo> iterator = allList_.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next().specialName;
                if (!TextUtils.isEmpty(name) && !name.startsWith("")) {
                    continue;
                }
                iterator.remove();
            }
            return allList_;
        }
        return allList_;
    }

    /**
     * Load progress of one loader: 1 loading, 2 error, 3 done. getState turns any other value into
     * done, including the initial 0.
     */
    private class LoadState {
        public static final int loading = 1;
        public static final int error = 2;
        public static final int done = 3;
        private int state = 0;

        public int getState() {
            if (state != loading && state != error) {
                state = done;
            }
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    /**
     * Drops any pending message with the same code before sending, so a burst of requests for one
     * load becomes a single message. A null handler is ignored.
     */
    public void postMessage(Handler handler, int what) {
        if (handler == null)
            return;
        handler.removeMessages(what);
        handler.sendEmptyMessage(what);
    }

    /**
     * Skips the advance while the carousel is missing, touched or not auto-scrolling. After
     * showNext the next tick is scheduled 5 seconds later only while hasNext holds, so scrolling
     * stops at the end.
     */
    private void scheduleAdRefresh(Carousel carousel, int what) {
        if (carousel == null || carousel.isTouching()) {
            return;
        }
        if (!carousel.isAutoScrolling())
            return;
        carousel.showNext();
        if (carousel.hasNext()) {
            postDelayedMessage(what, 5 * 1000);
        }
    }

    /**
     * Replaces any pending message with the same code, so only the most recent delay counts.
     * Nothing is sent before the handler exists or after the fragment stops being alive.
     */
    public void postDelayedMessage(int what, int delayMillis) {
        if (messageHandler == null || !isAlive())
            return;

        messageHandler.removeMessages(what);
        messageHandler.sendMessageDelayed(
                messageHandler.obtainMessage(what),
                delayMillis);
    }

    /**
     * Clears every pending message on the main handler, including redraws, loader results,
     * carousel ticks and ad data.
     */
    public void cancelAdMessages() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sends obj with both args set to -1, replacing any pending message with the same code.
     */
    private void postMessageObject(int what, Object obj) {
        postMessageWithArgs(what, -1, -1, obj);
    }

    private void postMessageWithArgs(int what, int arg1, int arg2, Object obj) {
        if (messageHandler == null || !isAlive())
            return;

        messageHandler.removeMessages(what);
        messageHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    /**
     * A count of 0 stops banner and carousel scrolling; a count of 1 restarts them unless the page
     * is paused. Other counts are ignored.
     */
    public void onEventMainThread(CountEvent event) {
        if (event.getCount() == 0) {
            onScrollStop();
        } else if (event.getCount() == 1 && !isPaused) {
            onScrollStart();
        }
    }

    /**
     * Only state 1 of the parent counts as not paused; every other state pauses banner
     * auto-advance and CountEvent restarts.
     */
    @Override
    public void onParentScrollStateChanged(int newState) {
        isPaused = newState != 1;
    }

    /**
     * Both helpers compare against LoadState values as returned by getState, so the initial 0
     * never counts as loading or error.
     */
    private boolean isLoading(int state) {
        return state == LoadState.loading;
    }

    private boolean isError(int state) {
        return state == LoadState.error;
    }

    @Override
    public int getPageIndex() {
        return 1;
    }

    @Override
    public int getThisPage() {
        return 5;
    }
}
