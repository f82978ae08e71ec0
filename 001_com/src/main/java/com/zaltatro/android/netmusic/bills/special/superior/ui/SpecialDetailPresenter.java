/*
 * Runs the song list of a playlist detail page. It builds the header bar, the song adapter wrapped
 * in a delegating adapter, the footer, the locate-current-song delegate and the floating header,
 * then fills them when setSongs receives fetched songs. setSongs refills the shared synchronized
 * songs list, and refreshList hands that list to the adapter and starts two background Rx jobs:
 * one scans the songs and recounts the hidden ones, the other reads the favorites playlist into
 * FavStateCache. A song fav toggle writes the cache directly and stamps lastFavTime, so a
 * background fav result that lands within three seconds is discarded instead of overwriting the
 * toggle. Scroll callbacks drive the floating header, the locate button and the exposure
 * collectors.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.ListScrollListener;
import com.zaltatro.android.mymusic.playlist.AudioListAdapter;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.DelegatingListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialSongListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.util.SpecialSongController;
import com.zaltatro.android.netmusic.bills.special.superior.loader.AvatarLoader;
import com.zaltatro.android.netmusic.bills.special.superior.controller.SpecialListScroller;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SpecialBarHolder;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SpecialHeadView;
import com.zaltatro.android.netmusic.bills.special.superior.widget.TabListView;
import com.zaltatro.android.netmusic.discovery.exposure.NamedExposureCollector;
import com.zaltatro.android.netmusic.discovery.exposure.SpecialExposureCollector;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.UserCenterManager;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.utils.MusicInfo;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** Collaborator for {@link SpecialDetailFragment}. */
public class SpecialDetailPresenter extends SpecialDetailBase implements View.OnClickListener, EditModeDelegate.EditModeCallback, LocationViewDelegate.LocationViewHost {

    /**
     * Elapsed-realtime stamp of the latest song fav toggle. The toggle callback writes it and the
     * fav-load subscriber reads it. It stays zero until the first toggle, so before any toggle the
     * window check only drops results that land within the first three seconds after boot.
     */
    private volatile long lastFavTime = 0;
    /**
     * Fav-load results that arrive within this many milliseconds of a toggle are ignored. For
     * example, a toggle at 10,000 ms and a result at 12,500 ms give 2,500 < 3,000, so the result
     * is dropped; a result at 13,200 ms is applied.
     */
    private static final long FAV_SYNC_WINDOW_MS = 3000L;

    /**
     * The header fav widget passes the page's current fav state and a fixed source tag to the
     * fragment, which handles the actual favorite action.
     */
    private final android.view.View.OnClickListener FAV_LAYOUT_CLICKLISTENER = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            fragment.favorite(v, fragment.isFavorite(), favLayoutTag);
        }
    };

    private static final String favLayoutTag = "special_fav_from_user_layout";

    /**
     * Shared song list. It is handed to the adapter's constructor, copied for the locate delegate,
     * scanned on an io thread in loadFavStatus, and cleared and refilled in setSongs.
     */
    private final List<KGMusicForUI> songs = Collections.synchronizedList(new ArrayList<KGMusicForUI>(0));
    public SpecialSongListAdapter adapter;
    private DelegatingListAdapter headerAdapter;
    private ListDelegate listDelegate;
    private EditModeDelegate editDelegate;
    /**
     * Reused buffer for getLocationInWindow in computeVisibleRows; index 1 holds the list's top y
     * in window coordinates.
     */
    private int[] location = new int[2];
    private int sourceType;
    /**
     * Zero until getScreenHeight first looks up the display height; after that it is never
     * refreshed.
     */
    private int cachedScreenHeight;
    private int visibleCount = 0;
    private boolean hasData;
    /**
     * Set by onLocationClick and cleared at the end of every onLocate, so only a user-requested
     * locate scrolls the list; other locates just redraw it.
     */
    private boolean scrollPending = false;
    private SpecialSongController fetchHelper;
    private SpecialExposureCollector exposureTracker;
    /**
     * Passed to adapter.addSongs. It becomes true when the footer is tapped and nothing in this
     * class resets it.
     */
    private boolean showAll = false;
    /**
     * Count returned by adapter.addSongs. refreshList keeps the footer attached only while this is
     * positive and showAll is false, and the footer tip prints this number.
     */
    private int footCount = 0;
    private Subscription scanSubscription;

    // Header bar holders
    private LinearLayout headerScrollLayout;
    private SpecialBarHolder headerBar;

    // Header list
    private LinearLayout headerLayout;
    private View footView;
    private TextView footTipText;
    private NamedExposureCollector headerTitleInfo;
    private LocationViewDelegate.LocalLocationDelegate locationCallback;
    private SpecialListScroller floatingHeaderDelegate;
    private View footSpacer;

    // ---- header info and fav widgets ----
    private TextView  infoText;
    private ImageView favIcon;
    private TextView  favNumText;
    private FrameLayout favLayout;
    private long  favCount = 0L;
    private boolean isFav  = false;
    private AvatarLoader songFavLoader;

    /**
     * Fav states of the songs, keyed by their music info.
     */
    private FavStateCache favCache;
    private Subscription favSubscription;
    
    /**
     * Answers the adapter's per-row fav check from favStates. favStates is filled by background
     * loads and by optimistic toggles. favTimes records, on each toggle, the song hash mapped to
     * the toggle time and the new state.
     */
    class FavStateCache implements SongListAdapter.FavChecker {

        public Map<MusicInfo, Boolean> favStates = new ConcurrentHashMap();
        public Map<String, Pair<Long, Boolean>> favTimes = new ConcurrentHashMap();

        /**
         * A song with no entry yet, because it was neither loaded nor toggled, reads as not
         * favorite.
         */
        @Override
        public boolean test(KGSong song) {
            boolean result = false;
            if (favStates.containsKey(song.getMusicInfo())) {
                result = favStates.get(song.getMusicInfo());
            }
            return result;
        }

        /**
         * Ignores null input. It cancels any running load so that only the newest result is
         * applied. On an io thread it picks the favorites playlist: for a logged-in user it looks
         * it up by the localized fav name with type 2, otherwise by id 1. Each given song is
         * marked true when its music info appears in that playlist. A missing playlist yields
         * null, which leaves the cache unchanged but still refreshes the adapter.
         */
        public void loadFavStates(final Collection<KGSong> songs) {
            if (songs != null) {
                if (favSubscription != null && !favSubscription.isUnsubscribed()) {
                    favSubscription.unsubscribe();
                }
                favSubscription = rx.Observable.just(songs)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Collection<KGSong>, Map<MusicInfo, Boolean>>() {
                            @Override
                            public Map<MusicInfo, Boolean> call(Collection<KGSong> songs) {
                                Playlist playlist;
                                if (UserVipHelper.hasLoginUser()) {
                                    playlist = KGPlayListDao.getPlaylistByName(getActivityContext().getString(R.string.kg_navigation_my_fav),
                                            2);
                                } else {
                                    playlist = KGPlayListDao.getPlaylistById(1L);
                                }
                                if (playlist != null) {
                                    List<MusicInfo> songListFromPlaylist = PlaylistSongDao.getMusicInfos(playlist.getPlaylistId());
                                    Map<MusicInfo, Boolean> unfavoriteMap = new HashMap<>();
                                    Map<MusicInfo, Boolean> checkMap = new HashMap<>();
                                    // Only the keys matter here; the map serves as a membership
                                    // set of the playlist's music infos.
                                    for (MusicInfo song : songListFromPlaylist) {
                                        unfavoriteMap.put(song, false);
                                    }
                                    // Null songs are skipped, and songs that share a music info
                                    // collapse into one entry.
                                    for (KGSong song : songs) {
                                        if (song != null) {
                                            boolean fav = unfavoriteMap.containsKey(song.getMusicInfo());
                                            checkMap.put(song.getMusicInfo(), fav);
                                        }
                                    }
                                    return checkMap;
                                } else {
                                    return null;
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Map<MusicInfo, Boolean>>() {
                            @Override
                            public void call(Map<MusicInfo, Boolean> result) {
                                // Inside the window the whole result is dropped, including the
                                // redraw, so the optimistic toggled state is not replaced by a
                                // read that may have started before the toggle.
                                if (SystemClock.elapsedRealtime() - lastFavTime < FAV_SYNC_WINDOW_MS) {
                                    return;
                                }
                                if (result != null) {
                                    // putAll merges the result, so songs absent from it keep their
                                    // earlier cached values.
                                    favStates.putAll(result);
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        }

    }

    public SpecialDetailPresenter(SpecialDetailFragment fragment) {
        super(fragment);
    }

    public List<KGMusicForUI> getSongs() {
        return songs;
    }

    public SpecialSongListAdapter getAdapter() {
        return adapter;
    }

    /** The bar above the list (song count, play all, edit); null before initViews. */
    public SpecialBarHolder getHeaderBar() {
        return headerBar;
    }

    public LocationViewDelegate.LocalLocationDelegate getLocationCallback() {
        return locationCallback;
    }

    public ListDelegate getListDelegate() {
        return listDelegate;
    }

    public EditModeDelegate getEditDelegate() {
        return editDelegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_superior_special_song_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read once here; setSongs later stamps this value onto every loaded song.
        sourceType = fragment.getSpecialSourceType();
        // Must run before initViews, which uses editDelegate for the select-all box and
        // fetchHelper for the icon listener.
        initDelegates();
        initViews();

        // Registered after initViews, so the page's broadcasts and events find the adapter and
        // views in place (the album page's song list registers its page the same way). The page
        // itself starts the load once its header and controllers exist.
        fragment.registerActionReceiver();

        // Created after the views exist; the scroll paths check it for null, so scroll events that
        // arrive before this line are not collected.
        exposureTracker = new SpecialExposureCollector(3);
    }

    @Override
    public void onFragmentPause() {
        if (adapter != null) {
            adapter.onHide();
        }

        notifyAdapterChanged();
        if (headerBar != null) {
            headerBar.setHeaderBarVisible(false);
        }
        super.onFragmentPause();
    }

    @Override
    public void onFragmentStop() {
        if (adapter != null) {
            adapter.onHide();
        }

        notifyAdapterChanged();
        if (headerBar != null) {
            headerBar.setHeaderBarVisible(false);
        }
        super.onFragmentStop();
    }

    /**
     * The song controller is shared with ListDelegate, and the edit delegate comes from the list
     * delegate. After an edit-mode item action, the local playlist record is rewritten with the
     * adapter's current count. That callback dereferences adapter, which initViews creates later,
     * before any action can fire.
     */
    private void initDelegates() {
        fetchHelper = new SpecialSongController(fragment);

        listDelegate = new ListDelegate(getFragment(), fetchHelper);
        listDelegate.bind(getFragment(), this, listDelegate, getRootView());
        listDelegate.init();
        editDelegate = listDelegate.getEditModeDelegate();//编辑模式
        editDelegate.initViews();
        editDelegate.setItemActionListener(new EditModeDelegate.ItemActionListener() {
            @Override
            public void onItemActionDone() {
                reportFavInfo(adapter.getCount());
            }
        });

    }

    /**
     * Adds an empty, non-selectable LinearLayout as a list header; this header counts in
     * getHeaderViewsCount, which SpecialScrollListener subtracts. It also sets the title count
     * text in the header scroll layout to an 80 dp right margin. headerScrollLayout must already
     * be found when this runs.
     */
    private void addHeaderView2() {
        //为了加载headerview，getListDelegate().getListView()添加的listview的headerview
        headerLayout = new LinearLayout(getActivityContext());//头信息的容器
        getListDelegate().getListView().addHeaderView(headerLayout, null, false);
        TextView titleCount = (TextView) headerScrollLayout.findViewById(R.id.common_title_count_text);
        if (titleCount != null) {
            ((RelativeLayout.LayoutParams) titleCount.getLayoutParams()).rightMargin = DisplayUtils.dip2px(80.0F);
        }
    }

    /**
     * Needs both adapter and headerScrollLayout, so initViews calls it only after both are set.
     */
    private void initFloatingHeader() {
        floatingHeaderDelegate = new SpecialListScroller(adapter, fragment);
        floatingHeaderDelegate.setTargetView(headerScrollLayout);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // ---- header bar ----
        headerBar = new SpecialBarHolder(findView(R.id.special_bar_header_list_edit), this);
        // Hidden until showContentView; pause, stop, loading and refresh hide it again.
        headerBar.setHeaderBarVisible(false);
        headerBar.setSelectAllHint(false);
        headerBar.setEditModeVisible(true);
        headerBar.setCancelVisible(true);
        editDelegate.setSelectAllCheckBox(headerBar.selectAllCheckBox);
        editDelegate.setTitleCountView(headerBar.titleCountText, true);

        // ---- foot spacer ----
        footSpacer = new View(fragment.getContext());
        // A match-parent by 100 px spacer, attached as footer whenever the show-all footer is not.
        footSpacer.setLayoutParams(new AbsListView.LayoutParams(-1, 100));

        // ---- song list adapter ----
        adapter = new SpecialSongListAdapter(fragment, songs) {
            @Override
            public void notifyDataSetChanged() {
                SpecialDetailPresenter.this.notifyAdapterChanged();
            }
        };
        // Created before setActionListeners so the adapter receives it as its FavChecker.
        favCache = new FavStateCache();
        adapter.setActionListeners(new SongListAdapter.SongCallback() {
            @Override
            public void onSongSelected(KGSong song) {
                // Logged-out users are sent to login and nothing is toggled.
                if (!UserVipHelper.hasLoginUser()) {
                    NavigationUtils.startLogin(getActivityContext());
                    return;
                }

                if (song == null) {
                    return;
                }
                
                KGMusic music = song.toKGMusic();
                String hash = song.getHashValue();

                // look the song up in the database, inserting it when missing
                KGMusic databaseMusic = SongDao.findByHash(hash);
                if (databaseMusic == null) {
                    if (music != null) {
                        SongDao.insertMusic(song.toKGMusic());
                        databaseMusic = SongDao.findByHash(hash);
                    } else {
                        return;
                    }
                }
                if (databaseMusic == null) {
                    return;
                }
                
                // Read before the toggle; the cache below stores its negation as the new state
                // without waiting for a reload.
                boolean isFavorite = MyFavUtils.isFavorite(databaseMusic);

                // Stamped before toggling so that a fav load already in flight is dropped when it
                // lands within the sync window.
                lastFavTime = SystemClock.elapsedRealtime();
                // This presenter's hash code as a string, passed to the toggle as its identifier.
                String identifier = String.valueOf(hashCode());
                MyFavUtils.getInstance().toggleFavorite(getFragment().getPageKey(), databaseMusic, identifier, getActivityContext().getMusicFeesDelegate());
                favCache.favStates.put(song.getMusicInfo(), !isFavorite);
                favCache.favTimes.put(hash, new Pair(SystemClock.elapsedRealtime(), !isFavorite));

                adapter.notifyDataSetChanged();
            }
        }, favCache);
        adapter.setEventSource(getSourcePath());
        adapter.setPlaylistId(fragment.getSpecialId());
        adapter.setPlaylistTag(fragment.getSpecialTag());
        adapter.setDisplayFlag(true);
        adapter.setPlaybackListener(new AudioListAdapter.OnItemAddListener() {
            @Override
            public void onItemAdded() {
                reportFavInfo(adapter.getCount());
            }
        });
        // fetchHelper is set in initDelegates, which onViewCreated runs before initViews.
        if (fetchHelper != null)
            adapter.setIconClickListener(fetchHelper.getClickListener());

        // 定位当前播放的歌曲
        locationCallback = new LocationViewDelegate.LocalLocationDelegate(listView, adapter) {
            @Override
            public void onLocate(final int position, final int offset) {
                // On a user-requested locate, three runnables are queued in order on the list: a
                // zero-distance smooth scroll, the fragment's tab scroll to the position, then a
                // redraw followed by setSelectionFromTop. They run in posting order. Otherwise
                // only a redraw is queued. The flag is cleared immediately, before any runnable
                // runs.
                if (scrollPending) {
                    SpecialDetailPresenter.this.listView.post(new Runnable() {
                        @Override
                        public void run() {
                            SpecialDetailPresenter.this.listView.smoothScrollBy(0, 0);
                        }
                    });
                    SpecialDetailPresenter.this.listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SpecialDetailPresenter.this.fragment.scrollToTab(position);
                        }
                    }, 0);

                    SpecialDetailPresenter.this.listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SpecialDetailPresenter.this.getAdapter().notifyDataSetChanged();
                            SpecialDetailPresenter.this.listView.setSelectionFromTop(position, offset);
                        }
                    }, 0);
                } else {
                    SpecialDetailPresenter.this.listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SpecialDetailPresenter.this.getAdapter().notifyDataSetChanged();
                        }
                    }, 0);
                }
                scrollPending = false;
            }
        };
        fragment.enableLocationViewDeleagate(locationCallback, this, 10, false, getRootView());
        fragment.getLocationViewDeleagate().init();

        // ---- main list head delegation ----
        headerAdapter = new DelegatingListAdapter(getActivityContext(), adapter);
        getListDelegate().getListView().setHeaderDividersEnabled(false);
        getListDelegate().getListView().setDivider(null);

        getListDelegate().setAdapter(headerAdapter);
        getListDelegate().setAdapter(headerAdapter);
        listView.setAdapter(headerAdapter);

        //foot加载全部的view
        footView = View.inflate(getActivityContext(), R.layout.special_detail_list_footview, null);
        footTipText = (TextView) footView.findViewById(R.id.footview_tip_text);
        // Tapping the footer switches permanently to showing all songs, re-adds them, redraws, and
        // then updates the tip. The tip stays visible only when addSongs still reports a non-zero
        // count; otherwise it is hidden.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll = true;
                footCount = adapter.addSongs(songs, showAll);
                notifyAdapterChanged();
                refreshFootViewTip(showAll, footCount);
            }
        });
        getListDelegate().initFooter();


        SpecialScrollListener scrollListener = new SpecialScrollListener();
        listView.setOnScrollListener(scrollListener);

        // ---- header scroll layout + floating header delegate ----
        headerScrollLayout = (LinearLayout) findView(R.id.header_scroll_layout);
        addHeaderView2();

        initFloatingHeader();

        infoText = (TextView) findView(R.id.tv_list_common_bar_header_info);

        // ---- fav indicator ----
        favIcon = (ImageView) findView(R.id.iv_fav);
        favNumText = (TextView) findView(R.id.tv_fav_num);
        favLayout = (FrameLayout) findView(R.id.fl_fav);
        favLayout.setOnClickListener(FAV_LAYOUT_CLICKLISTENER);
        // Initial state is not favorite with count zero: the count text is hidden and the plain
        // unfav icon is shown.
        setFavState(false, 0L);

    }

    public long getFavCount() {
        return favCount;
    }

    public boolean isFavorite() {
        return isFav;
    }

    /**
     * The values are stored even before the views exist, so getFavCount and isFavorite always
     * return the last call. There are four display cases. For example, (true, 0) hides the count
     * and shows the plain fav icon, while (false, 1200) shows the formatted count in white with
     * the unfav-with-count icon.
     */
    public void setFavState(boolean fav, long count) {
        isFav = fav;
        favCount = count;

        if (favNumText == null || favIcon == null) return;

        if (fav) {
            if (count <= 0) {
                favNumText.setVisibility(View.GONE);
                favIcon.setImageResource(R.drawable.viper_playerpage_fav_icon);
            } else {
                favNumText.setVisibility(View.VISIBLE);
                favNumText.setText(StringUtils.formatCount(count, false));
                favNumText.setTextColor(Color.parseColor("#FF972929"));
                favIcon.setImageResource(R.drawable.viper_playerpage_fav_num_icon);
            }
        } else {
            if (count <= 0) {
                favNumText.setVisibility(View.GONE);
                favIcon.setImageResource(R.drawable.viper_playerpage_unfav_icon);
            } else {
                favNumText.setVisibility(View.VISIBLE);
                favNumText.setText(StringUtils.formatCount(count, false));
                favNumText.setTextColor(getActivityContext().getResources().getColor(R.color.white));
                favIcon.setImageResource(R.drawable.viper_playerpage_unfav_num_icon);
            }
        }
    }

    /**
     * Shows the song count and the total minutes (at least one) of the songs that are not
     * excluded by both fee checks.
     */
    private void updateSongInfo(List<KGMusicForUI> songs) {
        // Songs for which hasBit4AndBit1Fee is true are left out of both the count and the
        // duration.
        List<KGMusicForUI> playable = new ArrayList<KGMusicForUI>();
        for (int i = 0, size = songs.size(); i < size; i++) {
            KGMusicForUI song = songs.get(i);
            boolean feeGated = FeeChecker.hasBit4AndBit1Fee(song.getFeeInfo());
            if (!feeGated) {
                playable.add(song);
            }
        }

        long duration = 0;

        for (KGMusicForUI musicForUI : playable) {
            duration += musicForUI.getDuration();
        }

        // Durations are summed in milliseconds and converted to whole minutes with a floor of one.
        // For example, 200,000 + 100,000 ms gives 5; a 30,000 ms total gives 0, which is raised to
        // 1.
        long minues = duration / 1000 / 60;
        minues = minues < 1 ? 1 : minues;
        infoText.setText(getActivityContext().getString(R.string.hw_viper_song_list_info_format, playable.size(), (int) minues));
    }

    /**
     * Refresh the current page
     */
    public void refreshPage() {
        if (fragment != null) {
            fragment.loadData();
        }
    }

    @Override
    public void onLocationClick(View view) {
        // Marks the next onLocate as user-requested so it scrolls, then locates against a copy of
        // the current songs.
        scrollPending = true;
        fragment.getLocationViewDeleagate().locate(new ArrayList<KGMusic>(songs), true, true, true);
    }

    /**
     * @return the exposure tag for this list, lazily initializing
     * it if necessary.
     */
    private NamedExposureCollector getHeaderInfo() {
        // Built once. The label depends on the from_home argument, and the tag is the special tag,
        // or the source type number when that tag is empty. Later changes to either are not picked
        // up.
        if (headerTitleInfo == null) {
            if (getFragmentArguments().getBoolean("from_home")) {
                headerTitleInfo = new NamedExposureCollector("首页歌单");
            } else {
                headerTitleInfo = new NamedExposureCollector("歌单");
            }
            if (fragment != null) {
                String custom = fragment.getSpecialTag();
                String tag = TextUtils.isEmpty(custom) ? String.valueOf(fragment.getSpecialSourceType()) : custom;
                headerTitleInfo.setTag(tag);
            }
        }
        return headerTitleInfo;
    }

    @Override
    public void onEditModeExit() {
        if (headerBar != null) {
            headerBar.showPlayMode();
        }
        // Refreshes the locate button only when it is showing.
        if (fragment.getLocationViewDeleagate() != null && !fragment.getLocationViewDeleagate().isHidden()) {
            fragment.getLocationViewDeleagate().refresh();
        }
    }

    @Override
    public void onAllCheckedChanged(boolean checked) {
        if (headerBar != null) headerBar.selectAllCheckBox.setChecked(checked);
    }

    @Override
    public void onCheckToggled() {
        if (headerBar != null) headerBar.selectAllCheckBox.setChecked(getEditDelegate().isAllChecked());
    }

    @Override
    public void onTitleChanged(String title) {
        if (headerBar != null) headerBar.titleCountText.setText(title);
    }

    /**
     * Unlike the other header-bar calls, these show and hide methods have no null check and rely
     * on initViews having created headerBar.
     */
    @Override
    public void showContentView() {
        super.showContentView();
        headerBar.setHeaderBarVisible(true);
        fragment.setContentShown(true);
    }

    @Override
    public void showRefreshView() {
        super.showRefreshView();
        headerBar.setHeaderBarVisible(false);
        fragment.setContentShown(false);
    }

    @Override
    public void showLoadingView() {
        super.showLoadingView();
        headerBar.setHeaderBarVisible(false);
    }

    /**
     * Populate the song list from a fetched result.
     */
    public void setSongs(boolean hasNetWork, List<KGMusicForUI> datas) {
        // Null or empty data leaves the current songs in place: with a network the empty view is
        // shown, without one the refresh view. Non-empty data replaces the list before
        // updateSongInfo and refreshList, which both read it. The source type is stamped after
        // refreshList.
        if (datas != null && datas.size() > 0) {
            songs.clear();
            songs.addAll(datas);
            updateSongInfo(datas);
            refreshList();
            if (fragment.getHeaderDelegate() != null){
                int total = songs.size();
                fragment.getHeaderDelegate().setSongCount(total);
            }
            for (int i = 0; i < songs.size(); i++) {
                KGMusicForUI s = songs.get(i);
                s.setSourceType(sourceType);
            }
            showContentView();
            refreshLocation();
            // One loader is reused across loads and released before each new load; its callback
            // only redraws.
            if(songFavLoader==null){
                songFavLoader = new AvatarLoader();
            }else{
                songFavLoader.release();
            }
            songFavLoader.loadAvatars(datas, new AvatarLoader.AvatarsCallback() {
                @Override
                public void onAvatarsReady(List<KGMusicForUI> songs) {
                    notifyAdapterChanged();
                }
            });
            if (!hasData) {
                hasData = true;
            }

            // Runs after the content is shown, so auto play starts once the list is populated.
            playSongsIfNeeded();
        } else {
            if (hasNetWork) {
                showEmptyView();
            } else {
                showRefreshView();
            }
        }
    }

    /** Plays the songs when the fragment asked for auto play. */
    private void playSongsIfNeeded() {
        KGMusic[] listToPlay = new KGMusic[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            listToPlay[i] = songs.get(i);
        }

        // Plays from index 0. autoPlay is cleared so later reloads such as retry or refresh do not
        // replay, and the welfare task is completed only on this auto-play path.
        if (fragment.autoPlay) {
            PlaybackServiceUtil.playAll(getActivityContext(), listToPlay, 0, -3L, fragment.getPagePath(), getActivityContext().getMusicFeesDelegate());
            fragment.autoPlay = false;
            if (fragment.fromWelfare) {
                UserCenterManager.getInstance().completeTask(fragment.welfareTaskId);
            }
        }
    }

    public void setCountText(int count) {
        if (headerBar != null) headerBar.songCountText.setText(String.valueOf(count));
    }

    /**
     * Refresh the song list
     */
    public void refreshList() {
        setCountText(songs.size());
        // Re-feeds the adapter with the current showAll mode; the returned count decides which
        // footer is attached below.
        footCount = adapter.addSongs(songs, showAll);

        // refresh cached fav statuses and then refresh the ui
        updateFavCache();
        notifyAdapterChanged();

        // Posted to a later main-loop pass. It locates the playing song, passing whether the page
        // came from a link source, and refreshes the list when the locate button is hidden.
        getListDelegate().getListView().post(new Runnable() {
            @Override
            public void run() {
                fragment.getLocationViewDeleagate().locate(new ArrayList<KGMusic>(songs), true, true, isFromLinkSource());
                if (fragment.getLocationViewDeleagate().isHidden()) {
                    if (getListDelegate() != null) {
                        ViewUtils.refreshListView(getListDelegate().getListView());
                    }
                }
            }
        });

        loadFavStatus();

        // Both footers are removed first so that exactly one is attached. The show-all footer is
        // used while songs are hidden and showAll is false; otherwise the spacer. Passing !showAll
        // here is always true on this branch.
        if (!showAll && footCount > 0) {
            listView.removeFooterView(footSpacer);
            listView.removeFooterView(footView);
            listView.addFooterView(footView);
            refreshFootViewTip(!showAll, footCount);
        } else {
            listView.removeFooterView(footView);
            listView.removeFooterView(footSpacer);
            listView.addFooterView(footSpacer);
        }
    }

    /**
     * Scans the songs in the background, then recounts the hidden songs.
     */
    public void loadFavStatus() {
        // Cancels the previous scan, runs ScanUtil on the shared list on an io thread, then
        // re-adds the songs on the main thread so footCount reflects the scan.
        SubscriptionUtils.unsubscribe(scanSubscription);
        scanSubscription = rx.Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        ScanUtil.addMusicsForUi(songs, false);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Skipped when the list is empty or the adapter is missing by the time the
                        // scan finishes.
                        if (songs != null && adapter != null && songs.size() > 0) {
                            footCount = adapter.addSongs(songs, showAll);
                            notifyAdapterChanged();
                        }
                    }
                });
    }

    private boolean isFromLinkSource() {
        // True only when the "from" argument equals "linksource"; a missing or empty value gives
        // false.
        String from = getFragmentArguments().getString("from");
        return !TextUtils.isEmpty(from) && from.equals("linksource");
    }

    @Override
    public void onClick(View v) {
        // Every click is reported with its view id before dispatch, including ids that no case
        // handles.
        ClickEventTrace.reportHeaderRandom(v.getId(), getSourcePath());
        new Bundle();
        switch (v.getId()) {

            case R.id.list_common_bar_header_cancel://取消
                getEditDelegate().exitEditMode();
                break;

            case R.id.list_common_bar_header_editmode://进入编辑模式
                onEditMode();
                break;

            case R.id.list_common_bar_multi_selected_btn:// 多选命令
                if (fragment != null) {
                    fragment.turnToEditMode();
                }
                break;

            case R.id.common_editmode_bar_checkbox_layout:
                getEditDelegate().onSelectAllClick();
                break;

            case R.id.list_common_bar_header_play: {
                // Clears the locate delegate's scrolling flag. When the clicked view carries a
                // View tag under the play icon id, that tagged view is passed to the head view
                // instead of the clicked one.
                locationCallback.setScrolling(false);
                SpecialHeadView headView = fragment.getHeadView();
                if (headView != null) {
                    if (v.getTag(R.id.ic_list_common_bar_header_play) instanceof android.view.View) {
                        headView.onPlayClick((android.view.View) v.getTag(R.id.ic_list_common_bar_header_play));
                    } else {
                        headView.onPlayClick(v);
                    }
                }
                break;
            }

            case R.id.bill_detail_layout_down:// 下载全部
                // Debounced for 500 ms. Without a network it shows a toast and stops before
                // tracking. Each adapter song is cast to KGMusic, so adapter songs must be KGMusic
                // instances. The tracking task is sent even when the adapter is empty.
                DisplayUtils.preventDoubleClick(v, 500);
                if (!DisplayUtils.isNetworkAvailable(fragment.getApplicationContext())) {
                    fragment.showToast(R.string.no_network);
                    break;
                }

                if (adapter != null && adapter.getSongs() != null && adapter.getSongs().size() > 0) {
                    SDcardManager.resolveFile("/viper/down_c/default/");
                    int songsSize = adapter.getSongs().size();
                    KGMusic[] mArray = new KGMusic[songsSize];
                    for (int i = 0; i < songsSize; i++) {
                        mArray[i] = (KGMusic) adapter.getSongs().get(i);
                        mArray[i].setFromType(10008);
                    }
                    UserVipHelper.setChargeSourcePath("歌单");
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.SPECIAL_DOWNLOAD_ALL).setSource(getSourcePath()));
                break;

            // 收藏
            case R.id.bill_detail_layout_store://收藏
            case R.id.common_floater_view_bar_all_favorite: {
                // Logged-out users get no action; otherwise the cached search result is cleared.
                if (!UserVipHelper.hasLoginUser()) {
                    break;
                }

                SearchResultCache.getInstance().clearCachedResult();
                break;
            }

            default:
                break;
        }
    }

    public void onEditMode() {
        // Configures the edit delegate for this playlist with source type 4, hides the locate
        // button, binds the adapter and list, and only then switches the header bar to edit mode.
        getEditDelegate().setPlaylistId((long) fragment.getPlaylistId());
        fragment.getLocationViewDeleagate().hide();
        getEditDelegate().setSourceType(4);
        getEditDelegate().setPlaylistTitle(fragment.getPlaylistName());
        getEditDelegate().setSource(getSourcePath());
        getEditDelegate().bindAdapter(adapter, getListDelegate().getListView());
        headerBar.showEditMode();
    }

    /**
     * Builds a playlist record with the special id as the spec, list and source id, type 2, list
     * source 3, the logged-in user, the given count and the current time, then inserts or updates
     * it locally.
     */
    public void reportFavInfo(int size) {
        final AlbumItem model = new AlbumItem();
        model.setSpecialId(fragment.getSpecialId());
        model.setListName(fragment.getPlaylistName());
        model.setType(2);
        model.setListSource(3);
        model.setCreatorName(fragment.getListSubtitle());

        model.setListId(fragment.getSpecialId());
        model.setSpecialTag(fragment.getSpecialTag());
        model.setListImg(fragment.getPlaylistImageUrl());
        model.setIntro(fragment.getPlaylistIntroduction());

        model.setUserId(UserVipHelper.getLoginUserId());
        model.setListCount(size);
        model.setLastPlayTime(System.currentTimeMillis());
        model.setFlag(AlbumItem.DEFAULT_FLAG);
        model.setSourceId(fragment.getSpecialId());

        //跟新数据库
        PlaylistDao.insertOrUpdatePlaylist(model, true);
    }


    @Override
    protected void onRetryClick() {
        // Clears the fragment's data before reloading.
        fragment.resetData();
        refreshPage();
    }

    public void enableHeadScroll() {
        // The cast requires the list view to be a TabListView.
        if (listView != null) {
            ((TabListView) listView).setHeadScroll(true);
        }
    }

    public void disableHeadScroll() {
        if (listView != null) {
            ((TabListView) listView).setHeadScroll(false);
        }
    }

    /**
     * Does nothing unless computeVisibleRows is positive, that is, the list is at the top and
     * measurable. It feeds the header exposure collector, then reports state 0, the idle scroll
     * state, to both collectors. moveX, maxY and moveY are only logged.
     */
    public void onScroll2(MotionEvent e, int moveX, int maxY, final int moveY) {
        DebugLog.d("14124", "onScroll moveY = " + moveY + " maxY = " + maxY);
        if (listView != null && listView.getAdapter() != null) {

            int firstVisibleItem = 0;
            final int totalVisibleItems = computeVisibleRows();
            if (totalVisibleItems > 0) {
                firstVisibleItem = listView.getFirstVisiblePosition();
                getHeaderInfo().onScroll(listView, firstVisibleItem, computeFootCount(firstVisibleItem, totalVisibleItems),
                        listView.getAdapter().getCount());
                getHeaderInfo().onScrollStateChanged(listView, 0);

                dispatchScroll(listView, firstVisibleItem, totalVisibleItems, listView.getAdapter().getCount());
                if (exposureTracker != null) {
                    exposureTracker.onScrollStateChanged(listView, 0);
                }
            }
        }
    }

    /**
     * Shifts the first visible position back by the song count. For example, with 20 songs and
     * first visible 25, 5 is passed on. With first 15 and 10 visible, first is -5, so onScroll
     * gets 0 and 5 rows. With first 3 and 10 visible, -17 exceeds the visible count and nothing is
     * reported.
     */
    private void dispatchScroll(
            AbsListView view, int firstVisibleItem, int visibleItemCount, int footTotalCount) {
        if (exposureTracker != null && adapter != null && adapter.getCount() != 0) {
            //当前滚动后的首个可见的项
            int first = firstVisibleItem - (adapter.getCount());
            if (first >= 0) {
                exposureTracker.onScroll(view, first, visibleItemCount, footTotalCount);
            } else {
                if (Math.abs(first) <= visibleItemCount) {
                    exposureTracker.onScroll(view, 0, visibleItemCount + first, footTotalCount);
                }
            }
        }
    }

    /**
     * Number of visible song rows, capped by the songs left after the first visible item.
     */
    private int computeFootCount(int firstVisibleItem, int visibleItemCount) {
        // Caps the visible count by the songs remaining from the first visible item; for example,
        // 30 songs, first 25 and 10 visible give min(10, 5) = 5.
        if (adapter == null) {
            return 0;
        }

        int songCount = adapter.getCount();
        if (songCount == 0) {
            return 0;
        }

        return Math.min(visibleItemCount, songCount - firstVisibleItem);
    }

    /**
     * Visible item count; measured from the list while it is scrolled to the top.
     */
    private int computeIndex(int firstVisibleItem, int visibleItemCount) {
        // At the top the count is measured from geometry and may be 0 when the list cannot be
        // measured; otherwise the platform's visible count is used.
        if (firstVisibleItem == 0) {
            return computeVisibleRows();
        } else {
            return visibleItemCount;
        }
    }

    /**
     * Compute the number of items visible
     */
    private int computeVisibleRows() {
        // Returns 0 unless the list is at position 0, laid out, has children, the last child has
        // height and the list top is below the window top. Height is the screen height minus the
        // list top, capped at the list height, and rows are rounded up. For example, 2000 − 400 =
        // 1600, capped to 1500; 1500 / 120 = 12 with 60 left over gives 13.
        if (listView == null || listView.getFirstVisiblePosition() != 0 || listView.getHeight() <= 0) {
            return 0;
        }

        if (listView.getChildCount() <= 0) {
            return 0;
        }

        listView.getLocationInWindow(location);

        final View lastChild = listView.getChildAt(listView.getChildCount() - 1);
        final int childHeight = lastChild != null ? lastChild.getHeight() : 0;
        if (childHeight <= 0 || location[1] <= 0) {
            return 0;
        }

        int height = getScreenHeight() - location[1];
        if (height >= listView.getHeight()) {
            height = listView.getHeight();
        }

        int lineCount = height / childHeight;
        if (height > childHeight * lineCount) {
            lineCount++;
        }
        return lineCount;
    }

    /**
     * @return the screen height, cached after the first lookup.
     */
    private int getScreenHeight() {
        if (cachedScreenHeight > 0) {
            return cachedScreenHeight;
        }

        cachedScreenHeight = DisplayUtils.getScreenHeight(getActivityContext());
        return cachedScreenHeight;
    }

    public void refreshLocation() {
        // Refreshes only while the locate button is showing.
        if (!getLocationDelegate().isHidden()) {
            getLocationDelegate().refresh();
        }
    }

    public LocationViewDelegate getLocationDelegate() {
        return fragment.getLocationViewDeleagate();
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public void notifyAdapterChanged() {
        // A no-op before initViews creates headerAdapter; all redraws in this class go through
        // here.
        if (headerAdapter == null) {
            return;
        }
        headerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Cancels both background jobs, releases the edit delegate and the list delegate's views,
        // and completes the exposure collector.
        super.onDestroy();
        SubscriptionUtils.unsubscribe(scanSubscription);
        SubscriptionUtils.unsubscribe(favSubscription);

        if (listDelegate != null) {
            listDelegate.getEditModeDelegate().release();
            listDelegate.onDestroyView();
        }

        if (exposureTracker != null) {
            exposureTracker.complete();
        }
    }

    @Override
    public void downloadMusicWithSelector(KGSong[] musics, String selectQuality) {
        // Sets the charge source path to the playlist label.
        UserVipHelper.setChargeSourcePath("歌单");
    }

    /**
     * Refresh the text displayed on the foot view
     */
    private void refreshFootViewTip(boolean showAll, int footCount) {
        DebugLog.e("SpecialDetailSongFragment", "refreshFootViewTip>> into");
        // The tip shows only when songs is non-empty, the showAll argument is true and the count
        // is non-zero; the text embeds that count. Otherwise the footer view is hidden while it
        // stays attached.
        boolean result = !(songs == null || songs.size() == 0);

        if (result && showAll && footCount != 0) {
            DebugLog.e("SpecialDetailSongFragment", "refreshFootViewTip>> 显示 隐藏无版权歌曲提示 " + footCount + "首");
            String value = "已过滤" + String.valueOf(footCount) + "首暂无版权歌曲";
            footView.setVisibility(View.VISIBLE);
            if (footTipText != null) {
                footTipText.setText(value);
            }
        } else {
            DebugLog.e("SpecialDetailSongFragment", "refreshFootViewTip>> 不显示 隐藏无版权歌曲提示");
            footView.setVisibility(View.GONE);
        }
    }

    /**
     * Query the repository for the fav state of every song
     */
    public void updateFavCache() {
        // An empty list starts no load, so earlier cached states remain. Otherwise a copy is
        // converted to KGSong and loaded, which keeps the background read off the live list.
        if (songs.isEmpty()) {
            return;
        }
        List<KGMusicForUI> songsCopy = new ArrayList(songs);
        List<KGSong> songsMusics = new ArrayList<KGSong>();
        for (KGMusicForUI song : songsCopy) {
            songsMusics.add(song.toKGSong());
        }
        favCache.loadFavStates(songsMusics);
    }

    /**
     * Turns list scroll events into floating-header updates, exposure reports and locate-button
     * state.
     */
    private class SpecialScrollListener extends ListScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            // Converts to song positions. For example, first 3, one header and 8 visible give
            // start 2 and end 10, which are passed to the floating header as the first and
            // past-last positions.
            int index = computeIndex(firstVisibleItem, visibleItemCount);
            firstVisibleItem = firstVisibleItem - SpecialDetailPresenter.this.listView.getHeaderViewsCount();
            firstVisibleItem += index;
            SpecialDetailPresenter.this.listView.getLastVisiblePosition();
            if (floatingHeaderDelegate != null) {
                floatingHeaderDelegate.onPageScrolled(firstVisibleItem - index, firstVisibleItem);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            if (exposureTracker != null) {
                exposureTracker.onScrollStateChanged(view, scrollState);
            }

            // Outside edit mode, marks the locate delegate as scrolling unless the state is idle,
            // then has it update against the adapter's songs.
            if (!getEditDelegate().isEditing()) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    locationCallback.setScrolling(false);
                else
                    locationCallback.setScrolling(true);
                fragment.getLocationViewDeleagate().updateLocation(adapter.getSongs());
            }

            if (floatingHeaderDelegate != null) {
                floatingHeaderDelegate.onScrollStateChanged(view, scrollState);
            }
        }
    }
}
