/*
 * Shows one ranking chart as three tabbed song lists (today, month, total) under a header image
 * that collapses as the lists scroll. onViewCreated reads the arguments, builds one list, adapter,
 * list delegate, locator and RankingDataManager per tab in parallel arrays indexed like tabTitles,
 * and refreshes only the selected tab's data. currentTab is the shared state: the getters, source
 * path, edit mode and playback helpers all work on the entry it selects, and onPageSelected moves
 * it. Each list's ScrollHeadListener drives the title fade and header background, keeps the other
 * tabs' lists aligned with the shared scroll layout and asks for more rows near the end. Item
 * clicks, popup menus and local broadcasts then play, queue or redraw songs through
 * PlaybackServiceUtil and the adapters.
 */
package com.zaltatro.android.netmusic.bills.rankinglist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.KGScrollHeadListener;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.WeakHandlers;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.rankinglist.protocol.RankInfoLoader;
import com.zaltatro.android.netmusic.bills.rankinglist.protocol.RankingListApi;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.android.netmusic.bills.rankinglist.protocol.RankSongProtocol;
import com.zaltatro.android.netmusic.bills.singer.a.DetailInfoDialog;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.netmusic.bills.entity.RankSongResult;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.DetailStatisticsTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @ClassName: RankingSingleSongFragment
 */
public class RankingSingleSongFragment extends DelegateFragment
        implements View.OnClickListener, EditModeDelegate.EditModeCallback, LocationViewDelegate.LocationViewHost,
        DelegateListener.OnDelegateListener {


    /**
     * Scroll offset in pixels below which the title stays fully transparent; updateHeaderMetrics
     * sets it to 100dp.
     */
    private int scrollThreshold;
    protected ImageLoader imageLoader;
    protected String imagePath;
    protected String imageUrl;
    protected String timeRange = "day";
    /**
     * One locator per tab, indexed like tabTitles; getLocationViewDeleagate returns the entry for
     * currentTab.
     */
    LocationViewDelegate[] locationViewDelegate;
    /**
     * One ListDelegate per tab. After initViews they all hold the same EditModeDelegate.
     */
    ListDelegate[] delegates;
    /**
     * Taken from the first tab's ListDelegate in initViews and given to every other tab, so
     * entering or leaving edit mode acts on one shared object whichever tab is shown.
     */
    EditModeDelegate editModeDelegate;
    /**
     * Created and started in onCreate. Its reported flag gates onFragmentFirstStart,
     * trackPageState and trackPageExit, and trackPageExit clears it so those calls do nothing
     * afterwards.
     */
    public ApmDataTracker statsTracker;
    /**
     * Kept so onDestroyView can unsubscribe the background rank-info load.
     */
    Subscription subscription;
    private int dependId;
    private int dependType;
    /**
     * Built in readArguments as the "key_identifier" argument, a slash and the rank name, and
     * handed to each RankingDataManager.
     */
    private String identifier;
    private int rankId;
    private int rankType;
    private int isVol;
    private String jumpUrl;
    private String jumpTitle;
    /**
     * When true, updateTimeStamp appends one space to the time label.
     */
    private boolean fromMyAsset = false;
    /**
     * Index into every per-tab array: 0 today, 1 month, 2 total, in the order readArguments adds
     * the titles. Set from "jump_to_tab" and by onPageSelected.
     */
    private int currentTab = 0;
    private View[] tabViews;
    private SongListAdapter[] adapters;
    private ListView[] listViews;
    private String rankName;
    /**
     * Refilled in readArguments with exactly three labels; its size fixes the length of every
     * per-tab array built in initViews.
     */
    List<CharSequence> tabTitles = new ArrayList<>();
    private KGScrollRelateLayout scrollLayout;
    private SkinMainFramLyout headerLayout;
    private TextView timeStampView;
    /**
     * Set after an item click is handled; the next metachanged broadcast then redraws the whole
     * current adapter once and clears it, instead of only moving the locator.
     */
    private boolean needsRefresh = false;
    private ImageView headBgImage;
    private TitleAlphaHelper titleAlpha = new TitleAlphaHelper();
    private RankingDataManager[] dataManagers;

    /**
     * Written by the scroll listener; onSkinAllChanged reads it to choose which header background
     * to repaint.
     */
    private boolean headerCollapsed;
    /**
     * Both limits are a dimension resource plus the status bar height, compared against the scroll
     * layout's offset and the first row's top.
     */
    private int titleColorLimit;
    private int colorChangeLimit;
    /**
     * Receives message 1 after the play-later animation and adds the queued songs.
     */
    private PlayQueueHandler fragmentHandler;

    private String rankDescription;
    private String listImageUrl;

    /**
     * Per-tab list state fed to each LocationViewDelegate; the scroll listener flips its scrolling
     * flag.
     */
    private LocationViewDelegate.LocalLocationDelegate[] listStates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tracker is created and started here, before any view work, so it is ready when the
        // tracking methods run.
        statsTracker = new ApmDataTracker(ApmDataEnum.APM_TING_RANK_SONGLIST);
        statsTracker.startReport();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // Does nothing unless the tracker exists and is still marked reported; then the report is
        // failed.
        if (this.statsTracker == null || !this.statsTracker.isReported())
            return;
        this.statsTracker.failReport();
    }

    /**
     * With errorShown the tracker is restarted, failed, aborted and given state1 5; otherwise it
     * is only aborted and given state2 3. Both paths are skipped once trackPageExit has cleared
     * the reported flag.
     */
    public void trackPageState(boolean errorShown) {
        if (this.statsTracker == null || !this.statsTracker.isReported())
            return;
        if (errorShown) {
            this.statsTracker.startReport();
            this.statsTracker.failReport();
            this.statsTracker.abortReport();
            this.statsTracker.setState1(5);
         } else {
            this.statsTracker.abortReport();
            this.statsTracker.setState2(3);
        }
    }

    public void trackPageExit(boolean pvOnly) {
        if (this.statsTracker == null || !this.statsTracker.isReported())
            return;
        // Completes the report with tab 23 and then clears reported, so this and the other
        // tracking methods become no-ops for the rest of the fragment's life.
        this.statsTracker.setFlag(pvOnly);
        this.statsTracker.setTab(23);
        this.statsTracker.completeReport();
        this.statsTracker.setReported(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_ranking_single_fragment, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Must run first: it fills tabTitles, imageLoader and fragmentHandler, which initViews and
        // the tab setup below use.
        readArguments();
        // Rank details are fetched only when no detail image URL came in the arguments; the result
        // later overwrites the name, type, image URLs and description.
        if (TextUtils.isEmpty(imageUrl)) loadRankInfo(rankId);
        // The delegates are enabled before any getTitleDelegate, getSwipeViewDelegate or
        // getPlayModeDelegate call below, which rely on them.
        enableTitleDelegate();
        enableSwipeViewDelegate(this);
        enablePlayModeDelegate();
        initDelegates();
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitle(rankName);
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View target) {
                // A multi-tap on the title jumps the current tab's list back to its first row, but
                // only when the list holds any rows.
                if (listViews[currentTab] != null && listViews[currentTab].getCount() > 0) {
                    listViews[currentTab].setSelection(0);
                }
            }
        });
        // Builds all per-tab arrays; every currentTab lookup below depends on it having run.
        initViews();
        registerBroadcastReceiver();
        updateScrollLimit();

        // An explicit tab overrides the default of 0. It indexes arrays of length three, so only 0
        // to 2 are usable.
        if (this.getArguments().containsKey("jump_to_tab")) {
            this.currentTab = this.getArguments().getInt("jump_to_tab");
        }
        getSwipeViewDelegate().setTabViews(tabViews);
        getSwipeViewDelegate().getTabView().setTabArray(tabTitles);
        // Every tab page stays attached, so a page keeps its list and scroll place.
        if (getSwipeViewDelegate().getPagerView() != null) {
            // With three tabs the limit is max(1, 3 - 1) = 2.
            getSwipeViewDelegate().getPagerView().setOffscreenPageLimit(Math.max(1, tabTitles.size() - 1));
        }
        // Only the selected tab loads here; other tabs load when onPageSelected picks them.
        dataManagers[currentTab].refresh();
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.RANK_SONG_PAGE));
        this.trackTabEvent(this.currentTab);
        this.getSwipeViewDelegate().setCurrentTab(currentTab, false);

        // Runs after updateScrollLimit, so the final limit height of the scroll layout is 155dp.
        this.scrollLayout.setLimitHeight(MusicZoneUtils.dipToPx(155));
        updateHeaderMetrics();
    }

    /**
     * The title fades in across a band of scroll offsets: it starts at 100dp and spans 200dp minus
     * 100dp minus the title bar height. At density 3 with a 200px bar, the threshold is 300px and
     * the range 600 - 300 - 200 = 100px.
     */
    private void updateHeaderMetrics() {
        getTitleDelegate().resetTitleAlpha();

        int barAndStatusHeight = DisplayUtils.getTitleBarHeight();

        int searchBoxTopOffset = DisplayUtils.dip2px(getContext(), 100f);
        int searchBoxBottomOffset = DisplayUtils.dip2px(getContext(), 200f);
        this.scrollThreshold = searchBoxTopOffset;


        this.titleAlpha.setScrollRange(searchBoxBottomOffset - searchBoxTopOffset - barAndStatusHeight);
        this.titleAlpha.setBackgroundView(getTitleDelegate().getTitleBar());
        this.titleAlpha.setTargetView(getTitleDelegate().getTitleTextView());
    }

    /**
     * Reads every setting from getArguments(), so the fragment must be started with an arguments
     * bundle.
     */
    private void readArguments() {
        rankName = this.getArguments().getString("rank_name");
        rankId = this.getArguments().getInt("rank_id");
        rankType = this.getArguments().getInt("rank_type");
        dependId = this.getArguments().getInt("depend_id");
        dependType = this.getArguments().getInt("depend_type");
        // A missing "key_identifier" gives the text "null" before the slash, by Java string
        // concatenation.
        identifier = this.getArguments().getString("key_identifier") + "/" + rankName;
        listImageUrl = getArguments().getString("list_image_url");
        // Defaults to 1 when the argument is absent.
        isVol = getArguments().getInt("rank_is_vol", 1);
        rankDescription = this.getArguments().getString("rank_description_intro");
        imageUrl = this.getArguments().getString("detail_image_url");
        jumpTitle = this.getArguments().getString("extra_rank_jump_title");
        jumpUrl = this.getArguments().getString("extra_rank_jump_url");
        fromMyAsset = this.getArguments().getBoolean("extra_from_myasset");

        // Cleared first so a second view creation does not add the three labels again.
        tabTitles.clear();
        tabTitles.add(this.getContext().getString(R.string.kg_rank_today));
        tabTitles.add(this.getContext().getString(R.string.kg_rank_month));
        tabTitles.add(this.getContext().getString(R.string.kg_rank_total));

        // Both limits add the status bar height to their dimension so they are measured from the
        // same origin as the scroll offset.
        colorChangeLimit = this.getResources().getDimensionPixelSize(R.dimen.special_change_color_limmit) + DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        titleColorLimit = this.getResources().getDimensionPixelSize(R.dimen.special_title_change_color_limmit) + DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        imageLoader = new ImageLoader(getContext());

        // A new handler is made on each view creation; it holds the fragment weakly.
        fragmentHandler = new PlayQueueHandler(this);
    }

    private void loadRankInfo(int rankId) {
        // RankInfoLoader runs on the io scheduler and the result is applied on the main thread.
        // Because the callback is posted to the main thread, it runs after onViewCreated returns,
        // when initViews has already assigned headBgImage.
        subscription = Observable.just(Integer.valueOf(rankId))
                .subscribeOn(Schedulers.io()).map(new Func1() {

                    @Override
                    public Object call(Object o) {
                         return loadInfo((Integer) o);
                    }

                    public RankInfo loadInfo(Integer rankId) {
                        return new RankInfoLoader(RankingSingleSongFragment.this.getContext()).load(rankId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {

                    @Override
                    public void call(Object o) {
                         applyRankInfo((RankInfo) o);
                    }

                    public void applyRankInfo(RankInfo info) {
                        // A null result leaves every field and the title as they were.
                        if (info != null) {
                            rankName = info.getRankName();
                            rankType = info.getRankType();
                            listImageUrl = info.getListImageUrl();
                            rankDescription = info.getDescription();
                            imageUrl = info.getDetailImageUrl();
                            // Called after imageUrl is replaced, so the header can load the detail
                            // image that the arguments lacked.
                            loadHeaderImage();
                            getTitleDelegate().setTitle(rankName);
                         }
                    }
                });

    }

    private void initViews() {
        scrollLayout = (KGScrollRelateLayout) findViewById(R.id.rank_singer_scroll_layout);
        headerLayout = (SkinMainFramLyout) findViewById(R.id.rank_bar_header_list_edit);
        headBgImage = (ImageView) findViewById(R.id.rank_head_bg_img);

        // Uses imagePath or imageUrl from the arguments; when both are empty the header stays as
        // laid out until rank info arrives.
        loadHeaderImage();

        View playModeVav = this.headerLayout.findViewById(R.id.list_common_bar_header_randomplay);
        this.headerLayout.findViewById(R.id.list_common_bar_header_editmode).setOnClickListener(this);

        // The random-play control in the header is bound with the current tab's source path.
        getPlayModeDelegate().bindModeGroupWithArrow(playModeVav, getSourcePath());
        timeStampView = (TextView) findViewById(R.id.ranklist_head_time_stamp);

        findViewById(R.id.staging_detail).setOnClickListener(this);
        findViewById(R.id.rank_detail_img_layout).setOnClickListener(this);
        findViewById(R.id.ranklist_detail_btn_play).setOnClickListener(this);

        // Three, from the labels added in readArguments.
        int size = tabTitles.size();

        tabViews = new View[size];
        listViews = new ListView[size];
        adapters = new SongListAdapter[size];
        dataManagers = new RankingDataManager[size];
        locationViewDelegate = new LocationViewDelegate[size];
        delegates = new ListDelegate[size];
        listStates = new LocationViewDelegate.LocalLocationDelegate[size];

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < size; i++) {
            tabViews[i] = inflater.inflate(R.layout.kg_ranking_single_tab_view, null);
            delegates[i] = new ListDelegate(this, listCallback);
            delegates[i].bind(this, this, delegates[i], tabViews[i]);
            delegates[i].init();
            // The first tab's edit-mode delegate is initialised once and becomes the shared one;
            // later tabs receive it instead of using their own.
            if (editModeDelegate == null) {
                editModeDelegate = delegates[i].getEditModeDelegate();
                editModeDelegate.initViews();
            }  else {
                delegates[i].setEditModeDelegate(editModeDelegate);
            }
            listViews[i] = (ListView) tabViews[i].findViewById(android.R.id.list);
            adapters[i] = new SongListAdapter(this, true, true, null,
                  delegates[i], null, QuickMenuHelper
                  .createEditableSongMenuFromFragment(this), SongListAdapter.MODE_HISTORY.shortValue());
            adapters[i].setSongListMode(false);
            adapters[i].setSourcePathAlt(rankName);
            // A 285dp blank header row reserves room for the header area above the list. It counts
            // in getHeaderViewsCount, so click positions are shifted by one before indexing the
            // adapter.
            View v = new View(getContext());
            v.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtils.dip2px(getContext(), 285f)));
            listViews[i].addHeaderView(v);
            listViews[i].setAdapter(adapters[i]);
            listViews[i].setVisibility(View.GONE);
            // Each listener stores its tab index, so scroll, load-more and locator work apply to
            // that tab's arrays.
            listViews[i].setOnScrollListener(new ScrollHeadListener(i, scrollLayout));

            // Each tab's locator reads the state of its own list and adapter.
            listStates[i] = listStates[i] = new LocationViewDelegate.LocalLocationDelegate(listViews[i], adapters[i]);
            locationViewDelegate[i] = new LocationViewDelegate(this, listStates[i], this, 5, true, tabViews[i]);
            locationViewDelegate[i].init();
            // The data manager fills this tab's adapter and works on this tab's view; attachList
            // hands it the list and inflater.
            dataManagers[i] = new RankingDataManager(adapters[i], this, i, identifier, tabViews[i]);
            dataManagers[i].attachList(listViews[i], inflater);
        }
    }

    public void showContent() {
        // Makes the tab strip, scroll layout and empty view visible together.
        getSwipeViewDelegate().getTabView().setVisibility(View.VISIBLE);
        findViewById(R.id.rank_singer_scroll_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.common_empty).setVisibility(View.VISIBLE);
    }

    private void updateScrollLimit() {
        // From API 19 the limit is the dimension alone; below that the status bar height is added.
        // onViewCreated later replaces this value with 155dp.
        if (DisplayUtils.getSdkVersion() >= 19) {
            this.scrollLayout.setLimitHeight(getResources().getDimensionPixelSize(R.dimen.kg_rank_single_limit_height));
        } else {
            this.scrollLayout.setLimitHeight(getResources().getDimensionPixelSize(R.
                    dimen.kg_rank_single_limit_height) + DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext()));
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("com.zaltatro.android.music.listchanged");
        f.addAction("com.zaltatro.android.music.changeto_stopstate");
        f.addAction("com.zaltatro.viper.net_music_list_edit_mode_action");
        f.addAction("com.zaltatro.viper.action.local_audio_change");
        f.addAction("com.zaltatro.viper.action.cache_complete");
        f.addAction("android.intent.action.cloudmusic.success");
        f.addAction("com.zaltatro.viper.clear_song_cache");
        f.addAction("com.zaltatro.android.music.metachanged");
        // Registered on the local broadcast channel and removed in onDestroyView; refreshReceiver
        // decides per action what to redraw.
        BroadcastUtils.registerLocal(this.refreshReceiver, f);
    }

    public void updateTimeStamp(SongListAdapter adapter) {
        // Only the first song's update time is shown. An empty or null list leaves the label as it
        // was.
        ArrayList<KGSong>  list = adapter.getSongList();
        if (list != null && list.size() > 0 && list.get(0) != null) {
            String tempTime = String.valueOf(list.get(0).getUpdateTime());
            if (!TextUtils.isEmpty(tempTime)) {
                 // The label is the shortened date, a space and a localized suffix string.
                 String time = formatDate(tempTime) +" "+ getContext().getString(R.string.kg_ranklist_last_time_stamp);
                 if(fromMyAsset) {
                     time += " ";
                 }
                 timeStampView.setText(time);
            }
        }
    }

    /**
     * Keeps only the date part of a "yyyy-MM-dd HH:mm:ss" value. If parsing fails for any reason,
     * the input text is returned unchanged.
     */
    private String formatDate(String str) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = format.parse(str);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String date = df.format(d);
            return date;
        } catch (Exception e) {
            return str;
        }

    }

    public void updateTabList(int index, boolean forceUpdate) {
        if (adapters != null && adapters[index] != null) {
            // Passes the given tab's songs and suffix to the locator returned for currentTab;
            // forceUpdate decides whether it relocates even when nothing changed.
            getLocationViewDeleagate().locate(adapters[index].getSongList(), forceUpdate, false, buildTabSuffix(index), false);
        }
    }

    public void refreshTab(int tab) {
        updateTabList(tab, true);
    }

    private void refreshAllAdapters() {
        for (int i = 0; i < adapters.length; i++) {
            // Every tab, shown or not, is rescanned for local files and redrawn, because
            // local-audio and cache broadcasts can change any list.
            ScanUtil.addSongsToList(adapters[i].getSongList(), false);
            adapters[i].notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver is removed first so no broadcast reaches views that are being torn down.
        BroadcastUtils.unregisterReceiver(refreshReceiver);
        if (subscription != null) subscription.unsubscribe();
        if (headerLayout != null) headerLayout.resetBackground();
        if (imageLoader != null)  imageLoader.shutdown();
        // Assumes initViews has filled dataManagers; each manager's pending work is cancelled.
        for (RankingDataManager manager : dataManagers) {
            manager.cancel();
         }
        if (delegates != null) {
            for (int i = 0; i < delegates.length; i++) {
                // All delegates hold the shared edit-mode delegate, so release runs on that same
                // object once per tab.
                if (delegates[i].getEditModeDelegate() != null) {
                    delegates[i].getEditModeDelegate().release();
                 }
            }
        }
        super.onDestroyView();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Reapplies the current title alpha on a 0 to 255 scale; an alpha of 0.5 gives 127.
        getTitleDelegate().setTitleBarAlphaReset((int)(255.0f * titleAlpha.getAlpha()));
        // A collapsed header gets its cut-up background again; an expanded one only updates the
        // tab strip, and only when the skin is not custom.
        if(this.headerCollapsed) {
            this.headerLayout.updateBackgroundAtCutup();
            getSwipeViewDelegate().getTabView().onHeaderScrolled(this.scrollLayout.getScrollY(), this.scrollLayout.getLimmitHeight(), true);
        } else if (!SkinPrefs.isCustomSkin()) {
            getSwipeViewDelegate().getTabView().onHeaderScrolled(this.scrollLayout.getScrollY(), this.scrollLayout.getLimmitHeight(), false);
        }
        // Every tab's adapter redraws so rows pick up the new skin.
        if(this.adapters != null) {
            SongListAdapter[] adapterArray = adapters;
            int length = adapterArray.length;

            for(int index = 0; index < length; ++index) {
                SongListAdapter adapter = adapterArray[index];
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public ListDelegate getListDelegate() {
        // Returns the current tab's entry; the other getters below also select by currentTab.
        return delegates[currentTab];
    }

    @Override
    public EditModeDelegate getEditModeDelegate() {
        return editModeDelegate;
    }

    @Override
    public LocationViewDelegate getLocationViewDeleagate() {
        return locationViewDelegate[currentTab];
    }

    public SongListAdapter getCurrentAdapter() {
        return adapters[currentTab];
    }

    @Override
    public void onEditModeExit() {
        // Shows the header bar that turnToEditMode hid, and hides the locator if it is on screen.
        findViewById(R.id.common_list_header_bar).setVisibility(View.VISIBLE);
        if (this.getLocationViewDeleagate() != null && !this.getLocationViewDeleagate().isHidden()) {
            getLocationViewDeleagate().hide();
        }
    }

    /**
     * Disables the view for 400ms so a quick second tap is ignored. Null views are skipped.
     */
    private void disableViewTemporarily(final View view) {
        if (view == null) {
            return;
        }
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
           }
        }, 400);
    }
    @Override
    public void onClick(View v) {
        // Runs before the switch, so the tapped control stays disabled for 400ms whichever branch
        // runs.
        disableViewTemporarily(v);
        switch (v.getId()) {
            case R.id.list_common_bar_header_editmode:
                turnToEditMode();
                break;
            case R.id.ranklist_detail_btn_play:
                if (!IpCheckHelper.isIpForbidden()) {
                    IpCheckHelper.showForbiddenTip(1001);
                    return;
                } else {
                    // In random mode the start row comes from CommonUtils.randomExcept with the
                    // row count and the last played index; otherwise playback starts at row 0.
                    final int position = PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM ?
                            CommonUtils.randomExcept(getCurrentAdapter().getCount(), this.playingIndex) : 0;
                    // The song starts only after the fly animation ends, and playingIndex is set
                    // then.
                    playWithAnimation(position, v);
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                           EasyTraceIds.RANK_PLAY_ALL).setSource(getSourcePath()));
                }
            break;
            case R.id.staging_detail:
                BackgroundServiceUtil.trackTask(new DetailStatisticsTask(getIdentifier(), getSourcePath(),
                                                                        EasyTraceIds.RANK_DETAIL));
                // This control always opens the description dialog and never the web page.
                showRankDetail(true);
            break;
            case R.id.rank_detail_img_layout:
                BackgroundServiceUtil.trackTask(new DetailStatisticsTask(getIdentifier(), getSourcePath(),
                                                                        EasyTraceIds.RANK_DETAIL));
                // The image area opens the web page when both a jump title and URL exist.
                showRankDetail(false);
            break;
        }
    }

    protected void playWithAnimation(final int position, View imageView) {
        FlyAnimationUtil.flyFromViewPosition(getContext(), imageView, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                playSongList(position);
                playingIndex = position;
            }
         });
    }

    private void showRankDetail(boolean skipWeb) {
        // Without a web target the dialog shows only when a description exists; otherwise the tap
        // does nothing. The dialog gets the name, description, image URL and cached image path.
        if (skipWeb || TextUtils.isEmpty(jumpTitle) || TextUtils.isEmpty(jumpUrl)) {
            if (!TextUtils.isEmpty(rankDescription)) {
                Bundle bundle = new Bundle();
                bundle.putString("rank_title", rankName);
                bundle.putString("description", rankDescription);
                bundle.putString("imageurl", imageUrl);
                bundle.putString("path", imagePath);
                bundle.putInt("type", DetailInfoDialog.TYPE_RANK);
                new DetailInfoDialog(this, bundle, getSourcePath()).show();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", jumpUrl);
            bundle.putString("web_title", jumpTitle);
            // The web page is started from getCurrentFragment, and nothing opens when it returns
            // null.
            if (getCurrentFragment() != null) {
                getCurrentFragment().startFragment(KGFelxoWebFragment.class, bundle);
            }
        }
    }

    @Override
    public void turnToEditMode() {
        // Hides the header bar; onEditModeExit shows it again.
        findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
        // The shared edit-mode delegate gets source type 4, the rank name and the current tab's
        // path, then binds to that tab's adapter and list only.
        getEditModeDelegate().setSourceType(4);
        getEditModeDelegate().setPlaylistTitle(rankName);
        getEditModeDelegate().setSource(getSourcePath());
        getEditModeDelegate().bindAdapter(getCurrentAdapter(), listViews[currentTab]);
        getLocationViewDeleagate().hide();
    }

    @Override
    public void onLocationClick(View frompos) {
        // A locator tap forces relocation and passes true as the last flag, unlike the
        // scroll-driven updates.
        getLocationViewDeleagate().locate(getCurrentAdapter().getSongList(), true, false, buildTabSuffix(currentTab), true);
    }

    /**
     * Builds "listTitle/tabLabel" from the first song's list title, unless that title already
     * contains the tab's label. Tab 1 with title "Hot" gives "Hot/" plus the month label; a title
     * that already contains it gives "". An empty list or a tab outside 0 to 2 also gives "".
     */
    private String buildTabSuffix(int tab) {
        StringBuffer  mStringBuffer = null;
        if((adapters[tab].getSongList()) != null && (adapters[tab].getSongList().size() > 0))  {
            mStringBuffer = new StringBuffer();
            // Assumes the first song has a non-null list title, since contains is called on it.
            String tempName = adapters[tab].getSongList().get(0).getListTitle();

            if(tab == 0) {
                if(!(tempName).contains(getContext().getString(R.string.kg_rank_today))) {
                   mStringBuffer.append(tempName);
                   mStringBuffer.append("/");
                   mStringBuffer.append(getContext().getString(R.string.kg_rank_today));
                }
            }else if((tab == 1) ) {
                if(!tempName.contains(getContext().getString(R.string.kg_rank_month))) {
                   mStringBuffer.append(tempName);
                   mStringBuffer.append("/");
                   mStringBuffer.append(getContext().getString(R.string.kg_rank_month));
                }
            }else if (tab == 2) {
                if(!tempName.contains(getContext().getString(R.string.kg_rank_total))){
                    mStringBuffer.append(tempName);
                    mStringBuffer.append("/");
                    mStringBuffer.append(getContext().getString(R.string.kg_rank_total));
                }
            }
            if(DebugLog.isDebug) {
                DebugLog.debug("RankTabTitle", "mStringBuffer:" + mStringBuffer.toString());
            }
        }
        return (mStringBuffer == null) ? "" : mStringBuffer.toString();
    }

    /**
     * One page of the chart for a tab's period ("day", "month" or "all"); each song's source path
     * is the given one. Null when the request fails.
     */
    public static BillsInfo requestRankingList(int page, String period, String sourcePath) {
        // Static and built on the application context, so it can be called without a fragment
        // instance.
        return new RankingListApi(KGCommonApplication.getContext(), sourcePath).getDayRanking(page, period);
    }

    /**
     * Static; the page is passed as text, and any exception from the protocol request reaches the
     * caller.
     */
    public static RankSongResult loadRankSongs(int rankId, String page, String sourceKey) throws Exception {
        return new RankSongProtocol(KGCommonApplication.getContext(), sourceKey).request(rankId, page);
    }


    @Override
    public String getSourcePath() {
        // The current tab's label is appended, so the same rank gives a different path per tab,
        // e.g. base path "R" on tab 1 becomes "R/" plus the month label.
        String path = super.getSourcePath() + "/" + tabTitles.get(currentTab);
        if (DebugLog.isDebug) {
            DebugLog.debug("RankSourcePath", "path : " + path);
        }
        return path;
    }

    /**
     * Row callbacks for every tab's ListDelegate; each one acts on the adapter for currentTab.
     */
    final private ListDelegate.ListDelegateCallback listCallback = new ListDelegate.ListDelegateCallback() {

        @Override
        public void onItemMenuClick(int position) {
            // Row menus are ignored while edit mode is active.
            if (getEditModeDelegate().isEditing()) {
                return;
            }
            getCurrentAdapter().openMenu(position);
        }

        @Override
        public boolean isItemSelectable(int position) {
            // Selectability is whatever isSongPlayable returns for the raw list position.
            return isSongPlayable(position);
        }

        @Override
        public void onMenuItemClick(MenuItem item, final int position, final View view) {
            // The menu choice is reported with the current source path before any action runs.
            ClickEventTrace.reportMenuSource(item.getItemId(), RankingSingleSongFragment.this.getApplicationContext(),
                    RankingSingleSongFragment.this.getSourcePath());
            switch (item.getItemId()) {
            case R.id.pop_rightmenu_accom:
                openAccompaniment(position);
               break;
            case R.id.pop_rightmenu_playlater:
                // Positions queue up here and the handler drains the list after the animation, so
                // several quick taps can be added in one batch. The handler looks them up in the
                // tab that is current when the message arrives.
                pendingPlayPositions.add(Integer.valueOf(position));

                // 动画结束后发送消息 1, 播放待播歌曲
                FlyAnimationUtil.flyInToPlaylist(RankingSingleSongFragment.this.getContext(), view, new FlyAnimationUtil.AnimationCallback() {

                    @Override
                    public void onAnimationFinished() {
                        fragmentHandler.sendEmptyMessage(1);
                   }
                });

                break;
            case R.id.pop_rightmenu_addto:
                // A one-song snapshot keyed by this class's name is cached before the
                // add-to-playlist call, which gets -1 and a fixed tag.
                KGSong song = getCurrentAdapter().getSong(position);
                List<KGSong> songlist = new ArrayList<KGSong>();
                songlist.add(song);
                SearchResultCache.getInstance().setCachedResult(new SearchResultCache
                        .SearchSnapshot(RankingSingleSongFragment.this.getClass().getName(), KGMusic.fromSongs(songlist)));
                KGSystemUtil.addToPlayList(RankingSingleSongFragment.this.getContext(), song, -1, "RankingSingleSongFragment");

                break;

            case R.id.pop_rightmenu_play:
                // Adds the song with the true flag, unlike the play-later path, which passes
                // false.
                PlaybackServiceUtil.addSong(RankingSingleSongFragment.this.getApplicationContext(), getCurrentAdapter()
                        .getSong(position), true, RankingSingleSongFragment.this.getPagePath(), RankingSingleSongFragment.this.getContext().getMusicFeesDelegate());
               break;
            case R.id.pop_rightmenu_download:
            case R.id.pop_rightmenu_download_fee:
                // A null song is skipped. Otherwise the song gets the current source path and
                // source type 10009 before download to the resolved default folder.
                final KGSong item1 = getCurrentAdapter().getSong(position);
                if (item1 != null) {
                    item1.setSourcePath(RankingSingleSongFragment.this.getSourcePath());
                    item1.setSourceType(10009);
                    String path = SDcardManager.resolvePath("/viper/down_c/default/");
                    RankingSingleSongFragment.this.downloadMusicWithSelector(item1, path);
                }
                break;
            case R.id.pop_rightmenu_match_mv:
                // The whole current list goes to the MV helper together with the tapped position
                // and mode 2.
                new MvPlaybackHelper(RankingSingleSongFragment.this).playSongs(getCurrentAdapter().getSongList(), RankingSingleSongFragment.this.getSourcePath(),
                 position, 2);
               break;
            case R.id.pop_rightmenu_info:
                ConfirmDialogHelper.showScannedMusicConfirmDialog(getCurrentAdapter()
                          .getSong(position).toKGMusic(), RankingSingleSongFragment.this);
                break;
            case R.id.pop_rightmenu_comment:
                KGSong item2 = getCurrentAdapter().getSong(position);
                // Opens comments with the song's hash and display name, type 3 and the song
                // itself.
                CommentMenuHelper.openComments(RankingSingleSongFragment.this,
                       item2.getHashValue(), item2.getDisplayName(), 3, null, "播放展开栏", item2);
                break;
            case R.id.pop_rightmenu_shareto:
                // Sharing needs a network first and then a login; each failure shows its own
                // prompt. The share carries fixed stat codes "14" and "1".
                if (!DisplayUtils.isNetworkAvailable(RankingSingleSongFragment.this.getApplicationContext())) {
                    RankingSingleSongFragment.this.showToast(R.string.no_network);
                } else {
                    if (!LoginManager.isLoggedIn()) {
                        DisplayUtils.showOfflineDialog(RankingSingleSongFragment.this.getContext());
                    } else {
                        ShareSong share = ShareSong.fromKGSong(getCurrentAdapter().getSong(position));
                        share.statSource = "14";
                        share.statExtra = "1";
                        ShareHelper.shareSongCounterSign(RankingSingleSongFragment.this.getContext(), share);
                    }
                }
               break;
            }
        }

        // Same network-then-login gate as sharing; a null song starts nothing.
        private void openAccompaniment(int position) {
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                RankingSingleSongFragment.this.showToast(R.string.no_network);
            } else {
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                } else {
                    final KGSong song = RankingSingleSongFragment.this.getCurrentAdapter().getSong(position);
                    if (song != null) {
                        InterviewLauncher.startKtvRecord(song.getSongName(),
                                song.getSingerName(), song.getHashValue(), getActivity(), "ktv_ting_yueku_top_gorecord",
                                MediaPathConstants.newPathBuilder().addSegment(RankingSingleSongFragment.this.getSourcePath()).addSegment("排行榜").toString());
                    }
                }
            }
        }

        @Override
        public void onItemClick(ListView listView, View view, int position, long id) {
            boolean hasNet = DisplayUtils.isNetworkAvailable(RankingSingleSongFragment.this.getApplicationContext());
            boolean login = LoginManager.isLoggedIn();
            boolean needTrafficEnforcement = CommonSettingPrefs.getInstance().isTrafficProtected();
            if (!hasNet || !login || needTrafficEnforcement) {
                // The blank header row shifts positions by one: list position 1 maps to adapter
                // row 0.
                int posInList = position - listView.getHeaderViewsCount();
                if (posInList < RankingSingleSongFragment.this.getCurrentAdapter().getCount()) {
                    final KGSong clickedSong = RankingSingleSongFragment.this.getCurrentAdapter().getSong(posInList);
                    if (clickedSong == null) {
                        return;
                    }
                    clickedSong.setSourcePath(RankingSingleSongFragment.this.getSourcePath());
                    boolean isCurrentSong = PlaybackServiceUtil.isCurrentSong(clickedSong);
                    if (isCurrentSong && PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                        return;
                    } else {
                        // -1 from the quality check means no local copy at the preferred quality.
                        boolean noLocalQuality = LocalSongDao.checkQualityAvailable(clickedSong, AudioPlaybackUtils.getPreferredQuality(
                                RankingSingleSongFragment.this.getApplicationContext())) == -1;
                        if (noLocalQuality && clickedSong != null && !clickedSong.hasLocalFile()) {
                            if (!hasNet) {
                                RankingSingleSongFragment.this.showToast(R.string.no_network);
                                return;
                            }
                            if (!login) {
                                DisplayUtils.showOfflineDialog(RankingSingleSongFragment.this.getContext());
                                return;
                            }
                            if (DisplayUtils.needsTrafficConfirm(getActivity())) {
                                DisplayUtils.showMobileWarning(RankingSingleSongFragment.this.getActivity(), "继续播放");
                                return;
                            }
                        }
                    }
                }
            }
            // Second stage, reached only if the gate above did not return.
            int realposition = position - listView.getHeaderViewsCount();
            if (realposition < RankingSingleSongFragment.this.getCurrentAdapter().getCount()) {
                KGSong songdata = RankingSingleSongFragment.this.getCurrentAdapter().getSong(realposition);
                RankingSingleSongFragment.this.notifyDataSetChanged(RankingSingleSongFragment.this.getCurrentAdapter());
                // Tapping the current song toggles play and pause without restarting the list.
                if (PlaybackServiceUtil.isCurrentSong(songdata)) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                     } else {
                        PlaybackServiceUtil.play();
                    }
                    RankingSingleSongFragment.this.playingIndex = realposition;
                } else if (RankingSingleSongFragment.this.playingIndex == realposition && PlaybackServiceUtil
                            .isCurrentSong(songdata)) {
                    // Converts the adapter row to a visible child index: row 10, first visible
                    // position 8 and one header give child 10 + 1 - 8 = 3. An off-screen row falls
                    // back to the tapped view.
                    View curView = listView.getChildAt(realposition - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
                    if (curView == null) {
                        curView = view;
                    }

                    FlyAnimationUtil.flyFromLeftEdge(RankingSingleSongFragment.this.getApplicationContext(), curView, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                        PlaybackServiceUtil.play();
                        }
                    });
                } else {
                    // The progress mark moves from the previous playingPosition row of the current
                    // list to the tapped row.
                    ListView playingList = RankingSingleSongFragment.this.getListDelegate().getListView();
                    View child = playingList.getChildAt(RankingSingleSongFragment.this.playingPosition
                            - playingList.getFirstVisiblePosition() + playingList.getHeaderViewsCount());
                    if (child != null && child.findViewById(android.R.id.progress) != null) {
                        child.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
                    }
                    if (view.findViewById(android.R.id.progress) != null) {
                        view.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                    }
                    final int pos = realposition;
                    // playingPosition changes at once, but the list only starts after the
                    // animation ends.
                    RankingSingleSongFragment.this.playingPosition = realposition;
                    if (songdata != null) {
                        View curView = listView.getChildAt(realposition - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
                    if (curView == null) {
                            curView = view;
                     }

                        FlyAnimationUtil.flyFromLeftEdge(RankingSingleSongFragment.this.getApplicationContext(), curView, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                            RankingSingleSongFragment.this.playSongList(pos);
                            }
                        });
                        // playingIndex is set before the animation finishes, so a random play-all
                        // started meanwhile already excludes this row.
                        RankingSingleSongFragment.this.playingIndex = pos;
                    }
                }
                // The next metachanged broadcast will redraw the whole adapter.
                RankingSingleSongFragment.this.needsRefresh = true;
            }
        }
    };

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
     }

    @Override
    public void onPageSelected(int index) {
        // Reselecting the shown tab does nothing.
        if (currentTab == index) {
            return;
        }
        // currentTab changes first because updateTabList and the delegate getters read it.
        currentTab = index;
        // A tab that already has data updates its locator without forcing, and is still refreshed
        // on the next line.
        if (dataManagers[currentTab].isLoaded())  updateTabList(index, false);
        dataManagers[currentTab].refresh();
        // Leaves edit mode, which was bound to the previous tab's adapter.
        getEditModeDelegate().exitEditMode();
        trackTabEvent(index);
    }

    @Override
    public void onTabReselected(int arg0) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    private void trackTabEvent(int index) {
        // 1 reports the month tab, 2 the total tab, and any other index the today tab.
        switch (index) {
        case 1:
            BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getContext(), EasyTraceIds.RANK_TAB_MONTH));
            break;
       case 2:
            BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getContext(), EasyTraceIds.RANK_TAB_TOTAL));
            break;
       default:
            BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getContext(), EasyTraceIds.RANK_TAB_TODAY));
        }
    }

    /**
     * Scroll listener for one tab's list; position is that tab's index into the per-tab arrays.
     */
    private class ScrollHeadListener extends KGScrollHeadListener {

        int position;

        public ScrollHeadListener(int index, KGScrollRelateLayout scrollLayout) {
            super(scrollLayout);
            this.position = index;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            DebugLog.info("RankScroll", "rank mScrollHead.getScrollY() : ----" + RankingSingleSongFragment.this.scrollLayout.getScrollY() +
                    "---------limit ----------:" + RankingSingleSongFragment.this.scrollLayout.getLimmitHeight());

            // The title alpha follows how far the offset is past the threshold: with threshold
            // 300px, offset 350px passes 50. At or below the threshold it is 0.
            if (RankingSingleSongFragment.this.scrollLayout.getScrollY() > scrollThreshold) {
                titleAlpha.onScrollChanged(RankingSingleSongFragment.this.scrollLayout.getScrollY() - scrollThreshold);
            } else {
                titleAlpha.setAlpha(0.0f);
            }


            // While the first row is in view and the offset is under titleColorLimit the header
            // counts as expanded. A first row pushed far up with the offset at the layout's limit
            // gives the cut-up background. Any other case keeps the plain background but is marked
            // collapsed.
            if (firstVisibleItem <= 0 && RankingSingleSongFragment.this.scrollLayout.getScrollY() < titleColorLimit) {
                View firstChild = view.getChildAt(0);
                if (firstChild == null || firstChild.getTop() >= -colorChangeLimit || colorChangeLimit == 0 ||
                        RankingSingleSongFragment.this.scrollLayout.getScrollY() < titleColorLimit) {
                    headerLayout.clearBackground();
                    getSwipeViewDelegate().getTabView().onHeaderScrolled(RankingSingleSongFragment.this.scrollLayout.getScrollY(),
                            RankingSingleSongFragment.this.scrollLayout.getLimmitHeight(), false);
                    headerCollapsed = false;
                } else if (firstChild.getTop() < -titleColorLimit && titleColorLimit != 0 && RankingSingleSongFragment.this.
                        scrollLayout.getScrollY() >= RankingSingleSongFragment.this.scrollLayout.getLimmitHeight()) {
                    headerLayout.updateBackgroundAtCutup();
                    getSwipeViewDelegate().getTabView().onHeaderScrolled(RankingSingleSongFragment.this.scrollLayout.getScrollY(),
                            RankingSingleSongFragment.this.scrollLayout.getLimmitHeight(), true);
                    headerCollapsed = true;
                } else  {
                    headerLayout.clearBackground();
                    getSwipeViewDelegate().getTabView().onHeaderScrolled(RankingSingleSongFragment.this.scrollLayout.getScrollY(),
                            RankingSingleSongFragment.this.scrollLayout.getLimmitHeight(), false);
                    headerCollapsed = true;
                }
            } else  {
                // Once the first row is out of view or the offset passes titleColorLimit, only the
                // offset decides: at or past the limit height the cut-up background shows.
                if (RankingSingleSongFragment.this.scrollLayout.getScrollY() >= RankingSingleSongFragment.this.scrollLayout.getLimmitHeight()) {
                    headerLayout.updateBackgroundAtCutup();
                    getSwipeViewDelegate().getTabView().onHeaderScrolled(RankingSingleSongFragment.this.scrollLayout.getScrollY(),
                            RankingSingleSongFragment.this.scrollLayout.getLimmitHeight(), true);
                } else  {
                    headerLayout.clearBackground();
                    getSwipeViewDelegate().getTabView().onHeaderScrolled(RankingSingleSongFragment.this.scrollLayout.getScrollY(),
                            RankingSingleSongFragment.this.scrollLayout.getLimmitHeight(), false);
                }
                headerCollapsed = true;
            }
            // Only the shown tab's list syncs the others, so layout passes in hidden lists cannot
            // move them.
            if (position == currentTab) {
                syncScrollPositions(position);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Loads the next page when the last visible position is within two of the count, which
            // includes the header row; with 22 rows, position 20 triggers it.
            if (view.getLastVisiblePosition() >= view.getCount() - 2) {
                if (DebugLog.isDebug)  DebugLog.debug("RankLoadMore", "loadMore:" + position);
                dataManagers[position].loadPage(false);
            }
            // In edit mode the scrolling flag and locator are left alone.
            if (!getEditModeDelegate().isEditing()) {
                // 0 is AbsListView's idle state; anything else counts as scrolling.
                if(scrollState == 0) {
                    listStates[position].setScrolling(false);
                } else {
                    listStates[position].setScrolling(true);
                }
                getLocationViewDeleagate().updateLocation(adapters[position].getSongList(), buildTabSuffix(position));
            }
        }
    }

    /**
     * Points the scroll layout at the given list so it tracks that list.
     */
    public void onListViewAttached(ListView list) {
        scrollLayout.setListViewPositon(list);
    }

    /**
     * Each data manager resizes its empty view to the shared scroll offset, and every other loaded
     * tab is realigned. The loop stops at the first null manager.
     */
    private void syncScrollPositions(int index) {
        if(scrollLayout == null) {
            return;
        }
        for (int i = 0; i < tabTitles.size(); i++) {
             RankingDataManager  manager = dataManagers[i];
            if(manager == null) break;
                manager.adjustEmptyHeight(scrollLayout.getScrollY());
            if (i != index && manager.isLoaded()) {
                adjustListScroll(i);
            }
        }
    }

    private void adjustListScroll(int index) {
        if (index < 0) {
            return;
        }
        ListView listView = listViews[index];
        if (scrollLayout == null || listView == null) {
            return;
        }
        // A list is realigned while the header is not fully collapsed, or when its first row is on
        // screen at or below the shared offset.
        boolean scrollToShowHeader = scrollLayout.getScrollY() < scrollLayout.getLimmitHeight();
        boolean listAtTop = listView.getFirstVisiblePosition() <= 0 && listView.getChildAt(0) != null &&
                -scrollLayout.getScrollY() <= listView.getChildAt(0).getTop();
        if (scrollToShowHeader || listAtTop) {
            // Places row 0 at minus the offset, so an offset of 120px gives setSelectionFromTop(0,
            // -120) and the hidden list matches the shown one.
            listView.setSelectionFromTop(0, -scrollLayout.getScrollY());
        }
    }

    protected void loadHeaderImage() {
        try {
            // A cached file at imagePath is preferred; a missing file or failed decode leaves the
            // image as it was.
            if (!TextUtils.isEmpty(imagePath)) {
                FileHelper2 fileReader = new FileHelper2(imagePath);
                if(fileReader.exists()) {
                    Bitmap bitmap = ImageUtil.decodeFile(imagePath);
                    if(bitmap != null) {
                        headBgImage.setImageBitmap(bitmap);
                    }
              }
        } else if (!TextUtils.isEmpty(imageUrl)) {
                // The sized URL is downloaded, but the cache file is named from the original URL's
                // key.
                String bgUrl = DisplayUtils.getSizedImageUrl(this.getContext(), imageUrl, 1, false);
                // imagePath is set before loading, so later calls take the file branch instead of
                // downloading again.
                imagePath = CommonConstants.IMAGE_CACHE_DIR + StringUtils.toCacheKey(imageUrl);
                Bitmap bitmap = imageLoader.loadBitmap(bgUrl, imagePath, new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap result, String imageUrl) {
                        if(result != null) {
                            if(TextUtils.isEmpty(imageUrl)) {
                                return;
                            }
                            headBgImage.setImageBitmap(result);
                    }
                }
            });

                // A null immediate result shows the default background; the callback replaces it
                // when a bitmap arrives.
                if(bitmap == null) {
                    headBgImage.setImageResource(R.drawable.ic_billsdetail_bg_default);
               } else {
                    headBgImage.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isSongPlayable(int position) {
        // Converts the list position to an adapter row by removing the header rows.
        position = position - getListDelegate().getListView().getHeaderViewsCount();
        // The row one past the last song, such as a footer, counts as selectable.
        if (position == getCurrentAdapter().getCount()) {
            return true;
        }
        KGSong song = getCurrentAdapter().getSong(position);

        // Returns true for an empty row or a song with no local file, and false only for a song
        // that has a local file.
        return song == null || !song.hasLocalFile();
      }

    private void playSongList(int index) {
        // Every song of the current tab is converted and marked with play source 1019, so the
        // whole chart becomes the queue starting at index.
        KGSong[] arr = getCurrentAdapter().getSongArray();
        KGMusic[] allList = new KGMusic[arr.length];

        for (int i = 0; i < arr.length; i++) {
            allList[i] = arr[i].toKGMusic();
            allList[i].playSource = 1019;
        }
        if (arr != null && arr.length > 0) {
            KGSong[] playList = new KGSong[1];
            // index must be a valid row of the current adapter.
            playList[0] = arr[index];
            // The current path key is built from the chosen song's hash and mix id before playAll
            // is called with index and -3.
            BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(playList[0].getHashValue(), "", playList[0].getMixId()));
            PlaybackServiceUtil.playAll(getContext(),
                     allList, index, -3, this.getPagePath(), this.getContext().getMusicFeesDelegate());
        }
    }

    // start region of receivers
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                String curhash = intent.getStringExtra("currentplayhashvalue");
                String curtextname = intent.getStringExtra("currentplayextname");
                if (curhash != null && curtextname != null && RankingSingleSongFragment.this.adapters != null) {
                    RankingSingleSongFragment.this.getCurrentAdapter().setHashes(curhash, curtextname);
                }
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)
                    || "com.zaltatro.viper.action.cache_complete".equals(action)
                    || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                RankingSingleSongFragment.this.refreshAllAdapters();
            } else if (!"android.intent.action.cloudmusic.success".equals(action) &&
                    "com.zaltatro.android.music.metachanged".equals(action)) {
                if (RankingSingleSongFragment.this.needsRefresh) {
                    RankingSingleSongFragment.this.getCurrentAdapter().notifyDataSetChanged();
                } else {
                    RankingSingleSongFragment.this.getLocationViewDeleagate().
                                            updateLocation(RankingSingleSongFragment.this.getCurrentAdapter().getSongList());
                }

                RankingSingleSongFragment.this.needsRefresh = false;
            }
        }
    };
    // end region

    private int playingPosition = 0;
    /**
     * Last row started from this page; -1 means none yet.
     */
    protected int playingIndex = -1;

    /**
     * Positions queued by play-later, drained and cleared by PlayQueueHandler.
     */
    private List<Integer> pendingPlayPositions = new ArrayList<Integer>();

    /**
     * Weak handler for the play-later queue. Message 1 adds every queued position from the tab
     * current when the message is handled, with the false flag, and then empties the queue.
     */
    private static class PlayQueueHandler extends WeakHandlers.WeakFragmentHandler<RankingSingleSongFragment> {

        public PlayQueueHandler(RankingSingleSongFragment activity) {
            super(activity);
        }

        @Override
        protected void onFragmentMessage(RankingSingleSongFragment activity, Message msg) {
            if (msg.what == 1) {
                 for (Integer index : activity.pendingPlayPositions) {
                    KGSong song = activity.adapters[activity.currentTab].getSong(index);
                    PlaybackServiceUtil.addSong(activity.getApplicationContext(), song, false,
                                 activity.getPagePath(), activity.getContext().getMusicFeesDelegate());
                  }
                activity.pendingPlayPositions.clear();
            }
        }
    }


    @Override
    public void onTitleChanged(String oldTitle) {

    }

    @Override
    public void onAllCheckedChanged(boolean ischecked) {

    }

    @Override
    public void onCheckToggled() {

    }
}
