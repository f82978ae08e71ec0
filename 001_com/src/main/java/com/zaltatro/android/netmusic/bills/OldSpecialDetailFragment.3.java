package com.zaltatro.android.netmusic.bills;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.tracker.CurrentViewTracker;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.SwipeViewDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.SongListUtils;
import com.zaltatro.android.common.widget.KGScrollHeadListener;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.fade.FadeHelper;
import com.zaltatro.android.common.widget.fade.effect.AlphaFadeEffect;
import com.zaltatro.android.mymusic.playlist.SongListAdapter;
import com.zaltatro.android.netmusic.bills.adapter.SpecialListAdapter;
import com.zaltatro.android.netmusic.bills.comment.manager.CommentManager;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.CollectPresenter;
import com.zaltatro.android.netmusic.bills.special.collect.view.CollectView;
import com.zaltatro.android.netmusic.bills.special.comment.SpecialCommentHelper;
import com.zaltatro.android.netmusic.bills.widget.HeadImgView;
import com.zaltatro.android.netmusic.bills.widget.SpecialDetailView;
import com.zaltatro.android.netmusic.discovery.advertise.widget.DiscoveryBottomAdLayout;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastSender;
import com.zaltatro.common.constant.KGConstants;
import com.zaltatro.common.dialog8.popdialogs.PopupDialog;
import com.zaltatro.common.environment.NetworkUtil;
import com.zaltatro.common.exception.KGException;
import com.zaltatro.common.skinpro.manager.SkinResourceManager;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.skinpro.widget.SkinTabView;
import com.zaltatro.common.statistics.easytrace.task.TraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.netmusic.helper.NetMusicHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.apm.StatisticsDelegate;
import com.zaltatro.framework.statistics.easytrace.TraceIds;
import com.zaltatro.framework.statistics.easytrace.task.PageTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.TraceEvents;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.PlaylistRepository;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Playlist detail page with a song list tab and an album list tab that share one scrolling header,
 * plus edit mode, collect, comment and ad parts.
 */
public class OldSpecialDetailFragment extends DelegateFragment implements View.OnClickListener,
        LocationViewDelegate.LocationCallback, TitleDelegate.TitleCallback, CollectView,
        SkinTabView.OnTabSelectedListener {
    /**
     * Fallback cover URLs keyed by special id, read only when no image URL was passed in.
     */
    private static final HashMap<Integer, String> defaultImageUrls = new HashMap<>();
    private static final String TAG = OldSpecialDetailFragment.class.getSimpleName();
    private ListView listView;
    private ListView albumListView;
    private View emptyView;
    private View loadingView;
    private String listKey;
    private String sourceName;
    private Playlist djXZPlaylist;
    protected PlaylistRepository repository;
    private String sortKey;
    private int colorChangeLimit;
    private int titleColorChangeLimit;
    private NetMusicHelper downloadHelper;
    private SpecialCommentHelper commentHelper;
    private int specialId;
    private KGScrollHeadListener listScrollListener;
    private KGScrollHeadListener alternateScrollListener;
    private DiscoveryBottomAdLayout bottomAdLayout;
    private View contentView2;
    private LinearLayout commentLayout;
    private TextView commentCountText;
    private int headerScrollThreshold;
    private TextView editTitleText;
    private CheckBox selectAllCheckBox;
    private CommentManager commentPresenter;
    private CollectPresenter collectPresenter;
    private View batchPlayView;
    private View collectButtonView;
    private SpecialDetailView commentDetailView;
    private SpecialDetailView secondDetailView;
    private View locationViewLayout;
    private CountDownLatch imageLoadLatch;
    View headerView;
    private KGScrollRelateLayout scrollRelateLayout;
    private HeadImgView headImgView;
    private SkinMainFramLyout mainFrameLayout;
    View contentView;
    PopupDialog popupDialog;
    private StatisticsDelegate statisticsHelper;
    private LocationViewDelegate.ListLocator loadMoreController;
    private SongListAdapter songAdapter;
    private SpecialListAdapter albumAdapter;
    private View topLayout;
    private DataLoadHandler secondaryHandler;
    private PlaybackHandler playHandler;
    private int playlistId;
    private String playlistName;
    private String coverUrl2;
    private Context appContext;
    private View listHeaderView;
    private final List<KGMusicForUI> musicList;
    private int sourceType;
    private long listUserId;
    private int listType;
    private int sortType;
    private boolean isLoggedIn;
    private boolean fromDiscovery;
    private boolean isGuessSpecial;
    private int currentTab;
    private LayoutInflater inflater;
    private boolean isImageLoaded;
    private boolean isAnimating;
    private boolean isAllSongsLoaded;
    private int headerOffset;
    private FadeHelper headFadeHelper;
    private FadeHelper titleFadeHelper;
    private DiscoveryBottomAdLayout.DiscoveryBottomAdListener adListener;
    Long startTime;
    private final BroadcastReceiver changeReceiver;
    private ListDelegate.ListCallback listItemListener;
    private SpecialListAdapter.Callback adapterListener;

    /**
     * Plays the songs at the pending list positions once asked to.
     */
    private static class PlaybackHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are still queued; each
         * message rechecks that it is still reachable.
         */
        private WeakReference<OldSpecialDetailFragment> fragmentRef;

        public PlaybackHandler(OldSpecialDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                WeakReference<OldSpecialDetailFragment> ref = fragmentRef;
                if (ref != null && ref.get() != null) {
                    // Every pending position is played in turn, then the set is cleared so a
                    // repeated message does not play the same songs again.
                    for (Integer position : fragmentRef.get().pendingPlayPositions) {
                        KGMusicForUI item = (KGMusicForUI) fragmentRef.get().songAdapter.getItem(position);
                        try {
                            PlaybackServiceUtil.playMusic(fragmentRef.get().getContext().getApplicationContext(), item,
                                    false, fragmentRef.get().getPagePath(),
                                    fragmentRef.get().getContext().getMusicFeesDelegate());
                        } catch (KGException e) {
                            e.printStackTrace();
                        }
                    }
                    fragmentRef.get().pendingPlayPositions.clear();
                }
            }
        }
    }

    @Override
    public int getThisPage() {
        // The flag is re-read from the arguments on each call. When the key is absent, the last
        // value is kept, so this returns 110 for a guessed special and 2 otherwise.
        if (getArguments().containsKey("is_guess_special")) {
            isGuessSpecial = getArguments().getBoolean("is_guess_special");
        }
        return isGuessSpecial ? 110 : 2;
    }

    @Override
    public int getSubPage() {
        return currentTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statisticsHelper = new StatisticsDelegate(ApmDataEnum.APM_TING_PLAYLIST);
        statisticsHelper.start();
        // Counted down once, by either outcome of the head image load; it is released only when
        // loadHeadImage actually starts a load.
        imageLoadLatch = new CountDownLatch(1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This is read back in setupViews, where it overrides the login state worked out from the
        // current user id.
        outState.putBoolean("isLogined", isLoggedIn);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.viper.R.layout.kg_special_playlist_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseArguments();
        initTitleDelegates();
        initViews();

        setupTitleColorChange();

        // Read after initViews and setupTitleColorChange; loadHeadImage uses these later from the
        // posted runnable in onActivityCreated.
        coverUrl2 = this.getArguments().getString("extra_image_url");
        specialId = this.getArguments().getInt("specialid");

        if (ViperUtils.getEntryPath().contains("banner")) {
            BackgroundServiceUtil.trace(
                    new TraceTask(this.getContext(), TraceEvents.BANNER_PLAYLIST_CLICK)
                            .setFo("\u9996\u9875/\u4e50\u5e93/banner\u56fe/" + playlistName));
        }
    }

    /**
     * With no cover URL, a positive special id selects a fallback from defaultImageUrls. A sized
     * URL that comes back empty falls back to the raw one.
     */
    private void loadHeadImage() {
        if (TextUtils.isEmpty(coverUrl2)) {
            int id = this.specialId;
            if (id > 0) {
                coverUrl2 = defaultImageUrls.get(id);
            }
        }
        if (!TextUtils.isEmpty(coverUrl2)) {
            String heroImgUrl = SystemUtils.getSizedImageUrl(getContext(), coverUrl2, 1, false);
            if (TextUtils.isEmpty(heroImgUrl)) {
                heroImgUrl = coverUrl2;
            }

            Glide.with(this).load(heroImgUrl)
                    .asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    applyBitmap(resource, animation);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A failed load also releases the latch, so waiters go on without a head
                    // image.
                    imageLoadLatch.countDown();
                }

                // The copy is mutable ARGB_8888. If it runs out of memory, null is passed on, and
                // the latch is still counted down so anything waiting on it is not blocked;
                // isImageLoaded is set only on this path, never on a failed load.
                public void applyBitmap(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    setHeadBitmap(bitmap, false);
                    imageLoadLatch.countDown();
                    isImageLoaded = true;
                }
            });
        }
    }

    /**
     * The head image fades over the head content height less the title bar, and the title over
     * that less the colour-change limit as well. With 300px content, a 60px title bar and a 40px
     * limit, the head fades over 240px and the title over 200px.
     */
    private void setupTitleColorChange() {
        int titleBarHeight = FadeHelper.getTitleBarHeight();
        int colorChangeHeight = this.getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.new_special_title_change_color_limit);
        int headMainContentHeight = (int) this.getResources()
                .getDimension(com.zaltatro.viper.R.dimen.detail_head_main_content_height);
        headerScrollThreshold = colorChangeHeight;
        View contentLayout = findViewById(com.zaltatro.viper.R.id.playlist_ad_content_layout);
        headFadeHelper.setFadeDistance(headMainContentHeight - titleBarHeight);
        headFadeHelper.setAnchorView(contentLayout);
        headFadeHelper.setFadeView(headImgView.getChildAt(0));
        headFadeHelper.setFadeEffect(new AlphaFadeEffect());
        titleFadeHelper.setFadeDistance(headMainContentHeight - colorChangeHeight - titleBarHeight);
        titleFadeHelper.setFadeView(getTitleDelegate().getTitleBar());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted to the decor view, so this runs on a later pass of the main thread after
        // onActivityCreated has returned.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                loadHeadImage();

                int sourceId = getArguments().getInt("source_id", -1);
                if (DebugLog.isDebug) {
                    DebugLog.e(TAG, "onCreate get funnelSourceId=" + sourceId);
                }
                // A missing source id reads as -1, so both a missing and a non-positive id fall
                // back to 2001.
                if (sourceId <= 0) {
                    NetworkUtil.setFunnelSourceId(2001);
                } else {
                    NetworkUtil.setFunnelSourceId(sourceId);
                }

                initDetailViews();

                albumListView = createSongListView(getActivity(), -1);
                // The tags match the tab indexes: 1 for the album list and 0 for the song list.
                albumListView.setTag(1);
                listView = createSongListView(getActivity(), android.R.id.list);
                listView.setTag(0);
                listView.setSelector(SkinResourceManager.getInstance().getListSelector());
                if (getView() != null) {
                    ((ViewGroup) getView()).addView(listView);
                    enableListDelegate(listItemListener);
                    getListDelegate().initList();
                    ((ViewGroup) getView()).removeView(listView);
                    commentDetailView.setListView(listView);
                    setupEditMode();
                }
                enableSwipeViewDelegate(new SwipeViewDelegate.SwipeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        switchTab(position);
                        // Set after switchTab and cleared when the next drag starts.
                        isAnimating = true;
                    }

                    @Override
                    public void onTabReselected(int position) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Moves the header and location views with the pager. With a width of
                        // 1080, position 0 and offset 0.5, both are shifted to -540.
                        float currentX = getSwipeViewDelegate().getViewPager().getWidth()
                                * (0 - position - positionOffset);
                        mainFrameLayout.setTranslationX(currentX);
                        locationViewLayout.setTranslationX(currentX);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Edit mode is left on every scroll state change, so a selection never
                        // carries across tabs.
                        getEditModeDelegate().exitEditMode();
                        // State 1 is ViewPager's dragging state. When a drag starts, the list of
                        // the other tab is aligned and the animating flag set in onPageSelected is
                        // cleared.
                        if (state == 1) {
                            isAnimating = false;
                            alignListScroll(getTab() == 0 ? albumListView : listView, getTab());
                        }
                    }
                });
                getSwipeViewDelegate().setup();
                setupViews(savedInstanceState);
            }
        });
    }

    private void setupEditMode() {

        enableEditModeDelegate(new EditModeDelegate.EditModeListener() {
            @Override
            public void onExitEditMode() {
                getView().findViewById(com.zaltatro.viper.R.id.special_list_header_bar).setVisibility(View.VISIBLE);
                if (mainFrameLayout != null) {
                    mainFrameLayout.findViewById(com.zaltatro.viper.R.id.special_list_header_bar)
                            .setVisibility(View.VISIBLE);
                    mainFrameLayout.findViewById(com.zaltatro.viper.R.id.special_list_editmodebar_id)
                            .setVisibility(View.GONE);
                    selectAllCheckBox.setChecked(false);
                }
                if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isLocationEnabled()) {
                    getLocationViewDeleagate().showLocationView();
                }

            }

            @Override
            public void onSelectAll(boolean selectAll) {
                selectAllCheckBox.setChecked(selectAll);

            }

            @Override
            public void onSelectionChanged() {
                selectAllCheckBox.setChecked(getEditModeDelegate().isAllSelected());
            }

            @Override
            public void onTitleChanged(String title) {
                editTitleText.setText(title);
            }

            @Override
            public void downloadMusicWithSelector(KGSong[] songs, String title) {
                NetworkUtil.setDownloadSource("\u6b4c\u5355");
            }
        });
        getEditModeDelegate().init();
        getEditModeDelegate().setOnRefreshListener(new EditModeDelegate.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes by posting message 27 instead of redrawing here.
                postMessage(27);
            }
        });
    }

    public void setupViews(Bundle savedInstanceState) {
        commentPresenter = CommentManager.getInstance();
        // A non-zero user id counts as logged in; a restored state replaces this value.
        isLoggedIn = NetworkUtil.getUserId() != 0L;
        if (savedInstanceState != null) {
            isLoggedIn = savedInstanceState.getBoolean("isLogined");
        }

        // Messages to this handler run on the work looper, not on the main thread.
        secondaryHandler = new DataLoadHandler(getWorkLooper());
        playHandler = new PlaybackHandler(this);
        appContext = getContext().getApplicationContext();
        inflater = LayoutInflater.from(getContext());

        secondDetailView.setListView(albumListView);
        getSwipeViewDelegate().setViews(new View[]{commentDetailView});
        getSwipeViewDelegate().getTabView().setTabArrays(new int[]{com.zaltatro.viper.R.string.bills_list});
        getSwipeViewDelegate().getTabView().setVisibility(View.GONE);
        initViews2();

        getTitleDelegate().setTitle(playlistName);
        getTitleDelegate().setRightViewVisibility(View.GONE);
        // The title is hidden and then shown again, so it ends up visible.
        getTitleDelegate().setTitleVisible(false);
        getTitleDelegate().setCloseVisible(false);
        getTitleDelegate().setTitleVisible(true);

        registerForContextMenu(getListDelegate().getListView());

        // Playback, download, login and playlist changes that refresh this page
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.viper.action.download_complete");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        filter.addAction("com.zaltatro.viper.action.cache_complete");
        filter.addAction("com.zaltatro.viper.add_net_fav_success");
        filter.addAction("com.zaltatro.viper.playlist_update_success");
        filter.addAction("com.zaltatro.viper.action.finish_login");
        filter.addAction("com.zaltatro.android.OfflineManager.offline_update");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.cloud_music_saved");
        filter.addAction("com.zaltatro.viper.add_net_has_fav_list");
        filter.addAction("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
        filter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
        filter.addAction("com.zaltatro.viper.clear_song_cache");
        filter.addAction("com.zaltatro.viper.mymusic.fav.earlyfav");
        filter.addAction("com.zaltatro.viper.action.vip_state_change");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("action_login_activity_finish");
        BroadcastSender.registerReceiver(changeReceiver, filter);

        EventBus.getDefault().register(getActivity().getClassLoader(), OldSpecialDetailFragment.class.getName(), this);

        CurrentViewTracker.setCurrentView(19);

        DebugLog.e("Rowan>>" + TAG, "afterActivityCreated()  (2\u5176\u4ed6)listType:" + listType
                + "   \uff083\u6765\u6e90\u4e50\u5e93\uff09sourceType:" + sourceType);

        songAdapter = new SongListAdapter(this, musicList,
                getListDelegate().getOnItemClickListener(), getListDelegate().getOnItemClickListener(),
                getListDelegate().getOnItemLongClickListener(), getOptionsMenu(), SongListUtils.getItemCallback(this),
                SongListUtils.getMenuCallback(this), (short) 1);
        songAdapter.setPlaylistId(playlistId);
        songAdapter.setSourcePath(getSourcePath());
        songAdapter.setFromDiscovery(fromDiscovery);
        songAdapter.setOnRefreshListener(new SongListAdapter.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Uses message 27, the same refresh the edit-mode delegate posts.
                postMessage(27);
            }
        });

        loadMoreController = new LocationViewDelegate.ListLocator(listView, songAdapter);
        enableLocationViewDeleagate(loadMoreController, this, 3);
        getLocationViewDeleagate().init();

        getListDelegate().getListView().setHeaderDividersEnabled(false);
        getListDelegate().getListView().setDivider(null);

        getListDelegate().setAdapter(songAdapter);
        getListDelegate().notifyAdapter(songAdapter);

        collectButtonView.setVisibility(View.GONE);

        batchPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectPresenter.onClick(v);
            }
        });


        // The batch play button shows only when the bill feature is enabled; the collect button
        // stays hidden either way.
        if (!isBillFeatureEnabled()) {
            batchPlayView.setVisibility(View.GONE);
        } else {
            batchPlayView.setVisibility(View.VISIBLE);
        }

        listView.setAdapter(songAdapter);
        sortKey = KGConstants.DEFAULT_SORT_KEY;

        albumAdapter = new SpecialListAdapter(getContext(), adapterListener, Glide.with(this));
        albumListView.setAdapter(albumAdapter);

        bottomAdLayout = new DiscoveryBottomAdLayout(getContext());
        bottomAdLayout.setLayoutBackgroudColor(0);
        bottomAdLayout.setImageLoader(Glide.with(this));
        bottomAdLayout.getAdController().setAdType(1);
        bottomAdLayout.setDiscoveryBottomAdListener(adListener);
        // Both limits add the status bar height to a dimension. A 200px limit on a 72px status bar
        // gives 272px.
        colorChangeLimit = getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.special_change_color_limmit)
                + SystemUtils.getStatusBarHeight(KGCommonApplication.getContext());
        titleColorChangeLimit = getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.special_title_change_color_limmit)
                + SystemUtils.getStatusBarHeight(KGCommonApplication.getContext());

        int playingBarHeight = getContext().getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.playing_bar_height_without_shadow);
        // Spacer so the last rows are not hidden behind the playing bar
        loadingView = new View(getContext());
        loadingView.setLayoutParams(new AbsListView.LayoutParams(-1, playingBarHeight));
        albumListView.addFooterView(loadingView);
        listView.addFooterView(loadingView);

        listScrollListener = new SpecialScrollListener(scrollRelateLayout, null);
        alternateScrollListener = new SpecialScrollListener(scrollRelateLayout, Glide.with(this));

        listView.setOnScrollListener(listScrollListener);

        albumListView.setOnScrollListener(alternateScrollListener);



        getTitleDelegate().setDividerVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {
            @Override
            public void onTitleClick(View view) {
                // Scrolls only the list of the active tab back to the top, and only when that list
                // has rows.
                if (currentTab == 0) {
                    if (listView != null && listView.getCount() > 0) {
                        listView.setSelection(0);
                    }
                } else if (currentTab == 1) {
                    if (albumListView != null && albumListView.getCount() > 0) {
                        albumListView.setSelection(0);
                    }
                }
            }
        });

        contentView2 = View.inflate(getContext(), com.zaltatro.viper.R.layout.special_detail_list_footview, null);
        commentLayout = (LinearLayout) contentView2.findViewById(com.zaltatro.viper.R.id.footview_tip);
        commentCountText = (TextView) contentView2.findViewById(com.zaltatro.viper.R.id.footview_tip_text);

        // Clicking the footer shows the whole song list
        contentView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the footer is clicked the full list stays shown; setSongs returns the
                // header offset, which is kept for later position maths.
                isAllSongsLoaded = true;
                headerOffset = songAdapter.setSongs(musicList, isAllSongsLoaded);
                getListDelegate().notifyAdapter(songAdapter);
                refreshListState();
                refreshAll();
            }
        });
        getListDelegate().updateListState();
        // Footers show in the order they are added, so this tip sits below the playing-bar spacer.
        listView.addFooterView(contentView2);
        updateHeaderVisibility();
        initTabState();

        downloadHelper = new NetMusicHelper(this, new NetMusicHelper.NetMusicListener() {

            @Override
            public void onPlayChannel(KGSong[] songs, int siteId, int rankId, Channel channel) {
            }

            @Override
            public void onPlaySongs(KGSong[] songs) {
                // Null or empty song arrays are ignored and start no playback.
                if (songs != null && songs.length > 0) {
                    PlaybackServiceUtil.playSongs(getActivity(), songs, -1, -3L, getPagePath(),
                            getContext().getMusicFeesDelegate());
                }
            }

            @Override
            public void onPlaySongsWithSource(KGSong[] songs, long id, int type) {
                if (songs != null && songs.length > 0) {
                    PlaybackServiceUtil.playSongsWithSource(getActivity(), songs, -1, -3L, getPagePath(),
                            getContext().getMusicFeesDelegate(), id, type);
                }
            }

        }, getSourcePath());
        commentHelper = new SpecialCommentHelper(this);
        collectPresenter = new CollectPresenter(this);
        collectPresenter.setCollectButton(collectButtonView);

        BackgroundServiceUtil.trace(new PageTraceTask(getContext(), TraceIds.PLAYLIST_DETAIL,
                "\u6b4c\u5355\u5185\u9875"));
    }
}
