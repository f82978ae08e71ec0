/*
 * Builds and drives the song list of an album detail screen, with a favourite button, an edit-mode
 * header bar, a scroll-to-playing locator, a footer for filtered songs and a footer row of
 * recommended albums from the same singer. onViewCreated wires the list, edit-mode and locator
 * delegates around an AlbumDetailAdapter, which is wrapped with a recommendation footer adapter in
 * the adapter the list actually shows. setSongs is the entry point for loaded data: it replaces
 * the shared song list, refreshes the adapter and header, then starts avatar, favourite-state,
 * library-scan and recommendation work. The background steps run as RxJava subscriptions that
 * release cancels, and favourite state lives in FavStateCache, whose loads are ignored for a short
 * window after the user toggles a favourite.
 */
package com.zaltatro.android.netmusic.album.detail.ui;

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
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.ListScrollListener;
import com.zaltatro.android.netmusic.album.detail.adapter.AlbumDetailAdapter;
import com.zaltatro.android.netmusic.album.detail.adapter.AlbumDetailWrapperAdapter;
import com.zaltatro.android.netmusic.album.detail.adapter.AlbumRecFooterAdapter;
import com.zaltatro.android.netmusic.album.detail.handler.AlbumSongMenuHandler;
import com.zaltatro.android.netmusic.album.detail.controller.ListScrollController;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.loader.AvatarLoader;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SpecialBarHolder;
import com.zaltatro.android.netmusic.bills.special.superior.widget.TabListView;
import com.zaltatro.android.netmusic.discovery.advertise.widget.AlbumRecBottomLayout;
import com.zaltatro.android.netmusic.discovery.exposure.SpecialExposureCollector;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.userCenter.UserCenterManager;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.utils.MusicInfo;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlbumSongListView extends AlbumDetailBaseView implements View.OnClickListener, EditModeDelegate.EditModeCallback, LocationViewDelegate.LocationViewHost {
    
    /**
     * Window in milliseconds after a user's favourite toggle during which a finished background
     * favourite-state load is dropped by applyFavResult, so the stale database state cannot undo
     * the toggle just shown; e.g. a toggle at 10,000 ms and a load arriving at 12,500 ms gives
     * 2,500 < 3,000, so that load is ignored.
     */
    private static long favUpdateThrottleMs = 3000L;
    /**
     * Source tag passed to showSharePanel when the favourite button in the header is clicked.
     */
    private static String favFromHead = "special_fav_from_head";
    
    /**
     * Single list instance shared with songAdapter, which is built on it, and replaced in place by
     * setSongs. It is synchronized because the scan and favourite loads run on IO threads, and
     * every hand-off to background or delegate code takes a copy with new ArrayList(songs) first.
     */
    private final List<KGMusicForUI> songs = Collections.synchronizedList(new ArrayList<KGMusicForUI>(0));
    private boolean songsLoaded;
    /**
     * Becomes true when the filtered-songs footer is clicked; after that refreshSongList only
     * removes the footer and never adds it again.
     */
    private boolean showAllSongs = false;
    /**
     * Value returned by songAdapter.setSongs on each refresh and shown in the footer text; zero or
     * less means the footer is not added.
     */
    private int filteredCount = 0;
    /**
     * Reused buffer for getLocationInWindow so computeVisibleItemCount allocates nothing per
     * scroll event.
     */
    private int[] locationInWindow = new int[2];
    /**
     * Screen height cached lazily by getHeaderHeight; zero means not yet computed.
     */
    private int headerHeightCache;
    private SpecialExposureCollector scrollHelper;
    /**
     * Set only by onLocationClick and cleared at the end of each onLocate, so only a locate
     * started by the user's click moves the list.
     */
    private boolean scrollRequested = false;
    
    // 收藏
    private FrameLayout favContainer;
    private ImageView favIcon;
    private TextView favNumText;
    private TextView headerInfoText;
    /**
     * favNum and favSelected hold the last values given to updateFavStatus, even when the views
     * were not there yet to show them.
     */
    private long favNum = 0L;
    private boolean favSelected = false;
    
    /**
     * Returns the live synchronized list, not a copy, so a caller iterating it must hold its lock
     * while another thread could change it.
     */
    public List<KGMusicForUI> getSongs() {
        return songs;
    }
    private AvatarLoader songDataLoader;
    public AlbumDetailAdapter songAdapter;
    private AlbumSongMenuHandler songSource;
    private ListDelegate listDelegate;
    private LocationViewDelegate.LocalLocationDelegate scrollLocator;
    private EditModeDelegate editModeDelegate;
    /**
     * One object serves as the favourite checker handed to the adapter and as the map that
     * favourite toggles write into.
     */
    private FavStateCache favCache;
    private SpecialBarHolder headerBar;
    private LinearLayout headerLayout;
    private LinearLayout headerScrollLayout;
    private ListScrollController locationHelper;
    private View footerView;
    private TextView footerTipText;
    private int singerId;
    /**
     * Replaced on every scanSongsAsync call after the previous scan is unsubscribed, so only the
     * latest scan updates the adapter.
     */
    private Subscription scanSubscription;  // rxjava-related
    private Subscription albumRecSubscription;
    private Space recEmptyView;
    private Subscription favLoadSubscription;
    /**
     * elapsedRealtime of the last favourite toggle; zero means none yet, so the throttle check
     * passes once the device has been up for longer than 3 seconds.
     */
    private volatile long lastFavUpdateTime = 0;
    private AlbumRecFooterAdapter songDataHelper;
    private AlbumRecBottomLayout recBottomLayout;
    /**
     * Rebuilt on the IO thread on each recommendation load and read on the main thread by
     * showRecBottom; after a successful filter it holds either three albums or none.
     */
    private ArrayList<SingerAlbum> recAlbums;
    /**
     * Wrapper over songAdapter and the recommendation footer adapter; it is the adapter set on the
     * list, so notifyAdapterChanged notifies it rather than songAdapter.
     */
    private AlbumDetailWrapperAdapter listAdapter;

    /**
     * Only stores the fragment through the base class; views and delegates are built later in
     * onViewCreated.
     */
    public AlbumSongListView(AlbumDetailFragment fragment) {
        super(fragment);
    }

    public AlbumDetailAdapter getSongAdapter() {
        return songAdapter;
    }

    public LocationViewDelegate.LocalLocationDelegate getScrollLocator() {
        return scrollLocator;
    }

    public ListDelegate getListDelegate() {
        return listDelegate;
    }

    public EditModeDelegate getEditModeDelegate() {
        return editModeDelegate;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the caller attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.hw_viper_album_detail_song_fragment, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The field named singerId holds the album id here; loadRecommendedAlbums compares each
        // candidate album's id against it.
        singerId = fragment.getAlbumId();
        // Delegates must exist before initViews3, which reads editModeDelegate and songSource
        // while building the header bar and adapter.
        initDelegates();
        initViews3();
        fragment.registerReceivers();
        // Created last; the scroll callbacks and release check it for null because they can run
        // before this line.
        scrollHelper = new SpecialExposureCollector(3);
    }

    @Override
    public void showAlbumOffline() {
        if (songAdapter != null) {
            songAdapter.clearSongs();
        }
        notifyAdapterChanged();
        if (headerBar != null) {
            headerBar.setHeaderBarVisible(false);
        }
        super.showAlbumOffline();
    }

    
    /**
     * Creates the menu handler, then a list delegate bound to the root view; the edit-mode
     * delegate comes from the list delegate, so init must run before getEditModeDelegate is used.
     */
    private void initDelegates() {
        songSource = new AlbumSongMenuHandler(fragment);
        
        this.listDelegate = new ListDelegate(this.getFragment(), this.songSource);
        this.listDelegate.bind(this.getFragment(), this, this.listDelegate, this.getRootView());
        this.listDelegate.init();
        this.editModeDelegate = this.listDelegate.getEditModeDelegate();
        this.editModeDelegate.initViews();
        this.editModeDelegate.setItemActionListener(new EditModeDelegate.ItemActionListener() {
            @Override
            public void onItemActionDone() {
                // After each edit-mode item action the album record is saved again with the
                // adapter's current count, so a removal in edit mode updates the stored count.
                AlbumSongListView.this.setCountInFragment(AlbumSongListView.this.songAdapter.getCount());
            }
        });
    }
    
    /**
     * Adds an empty LinearLayout as a non-selectable list header, which shifts every adapter
     * position by the header count; AlbumSongScrollListener subtracts getHeaderViewsCount to get
     * back to song indexes.
     */
    private void initHeader() {
        this.headerLayout = new LinearLayout(this.getActivity());
        this.getListDelegate().getListView().addHeaderView(this.headerLayout, (Object)null, false);
        // headerScrollLayout must already be found; initViews3 assigns it just before calling
        // initHeader.
        TextView songCountView = (TextView)this.headerScrollLayout.findViewById(R.id.common_title_count_text);
        if(songCountView != null) {
            RelativeLayout.LayoutParams headerTitleLayoutParams = (RelativeLayout.LayoutParams)songCountView.getLayoutParams();
            // Reserves 80 dp on the right of the count text in the scrolling header.
            headerTitleLayoutParams.rightMargin = DisplayUtils.dpToPx(80.0F);
        }
    }
    
    /**
     * Needs both songAdapter and headerScrollLayout, so it is called last in initViews3.
     */
    private void initLocationHelper() {
        this.locationHelper = new ListScrollController(this.songAdapter, this.fragment);
        this.locationHelper.setScrollView(this.headerScrollLayout);
    }
    
    /**
     * Order matters: base views and loader first, then the favourite views, header bar, song
     * adapter and locator, then the wrapper adapter, footer and scroll listener, and finally the
     * header and location helper, which depend on views found earlier.
     */
    private void initViews3() {
        this.initViews();
        this.initLoader();
        
        headerInfoText = (TextView)findView(R.id.tv_list_common_bar_header_info);
        favIcon = (ImageView)findView(R.id.iv_fav);
        favNumText = (TextView)findView(R.id.tv_fav_num);
        favContainer = (FrameLayout)findView(R.id.fl_fav);
        favContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showSharePanel(v, fragment.canFavorite(), favFromHead);
            }
        });
        // Starts as not favourite with no count (the count text is hidden because 0 <= 0) until
        // the fragment pushes real values.
        updateFavStatus(false, 0L);
        
        // The header bar stays hidden until reload shows it, which setSongs triggers once songs
        // arrive.
        headerBar = new SpecialBarHolder(findView(R.id.special_bar_header_list_edit), this);
        headerBar.setHeaderBarVisible(false);
        this.headerBar.setSelectAllHint(false);
        this.headerBar.setEditModeVisible(true);
        this.headerBar.setCancelVisible(true);
        
        // The edit-mode delegate writes its select-all state and title count straight into the
        // header bar's views.
        editModeDelegate.setSelectAllCheckBox(headerBar.selectAllCheckBox);
        editModeDelegate.setTitleCountView(headerBar.titleCountText, true);
        
        // Overriding notifyDataSetChanged routes every notify on the song adapter, including the
        // ones from favourite toggles and loads, to the wrapper adapter that is attached to the
        // list.
        this.songAdapter = new AlbumDetailAdapter(this.fragment, this.songs, (short)3) {
                @Override
                public void notifyDataSetChanged() {
                    AlbumSongListView.this.notifyAdapterChanged();
                }
            };
        this.songAdapter.setTraceSource(this.getSourcePath());
        if(this.songSource != null) {
            this.songAdapter.setMenuListener(this.songSource.getMenuListener());
        }
        this.favCache = new FavStateCache();
        this.songAdapter.setListeners(
            new SongListAdapter.SongCallback() {
                @Override
                public void onSongSelected(KGSong item) {
                    // Favouriting requires a logged-in user; otherwise the login page opens and
                    // nothing is toggled.
                    if(!UserVipHelper.hasLoginUser()) {
                        NavigationUtils.startLogin(getActivity());
                        return;
                    }
                
                    if(item == null) return;
                    
                    KGMusic fileInfo = item.getMusic();
                    
                    String hash = item.getHashValue();
                    // Looks up the song's database row by hash; when missing, the song's music is
                    // inserted and looked up again, so the toggle always works on a stored row,
                    // and it gives up if there is nothing to insert or the second lookup still
                    // fails.
                    KGMusic music = SongDao.findByHash(hash);
                    if(music == null) {
                        if(fileInfo == null) {
                            return;
                        }
                        
                        SongDao.insertMusic(item.getMusic());
                        music = SongDao.findByHash(hash);
                    }
                    if(music == null) {
                        return;
                    }
                    
                    // The old state is read before the toggle so the cache can show the flipped
                    // state at once; e.g. a song that is already a favourite is stored as false
                    // and its heart clears on the next redraw.
                    boolean isCollected = MyFavUtils.isFavorite(music);
                    // Stamped before toggling so a favourite load that finishes within
                    // favUpdateThrottleMs is dropped instead of overwriting the flipped state.
                    lastFavUpdateTime = SystemClock.elapsedRealtime();
                    // this here is the anonymous SongCallback, so the path string is that callback
                    // object's hash code.
                    String uiDspPath = String.valueOf(this.hashCode());
                    MyFavUtils.getInstance().toggleFavorite(AlbumSongListView.this.getThisPage(), music, uiDspPath, getActivity().getMusicFeesDelegate());
                    favCache.favByMusic.put(item.getMusicInfo(), !isCollected);
                    // Also records the new state by hash together with the time of the change.
                    favCache.pendingFavChanges.put(hash, new Pair<>(SystemClock.elapsedRealtime(), !isCollected));
                    songAdapter.notifyDataSetChanged();
                }
            }, favCache);
        // onLocate is shared by the user's locate click and the automatic locate after a refresh.
        // Only the click (scrollRequested) moves the list.
        this.scrollLocator = new LocationViewDelegate.LocalLocationDelegate(this.listView, this.songAdapter) {
                @Override
                public void onLocate(int index, int delta) {
                    // The click path posts three tasks that run in order on the list's message
                    // queue: a zero-distance smoothScrollBy first, then the fragment's
                    // isPaidStatus for the row, then a notify and setSelectionFromTop, which puts
                    // row index delta pixels below the list top.
                    if(scrollRequested) {
                        listView.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(0, 0);
                                }
                            }
                        );
                        listView.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    fragment.isPaidStatus(index);
                                }
                            }, 0L);
                        listView.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    AlbumSongListView.this.getSongAdapter().notifyDataSetChanged();
                                    AlbumSongListView.this.listView.setSelectionFromTop(index, delta);
                                }
                            }, 0L);
                    } else {
                        // Automatic locates after a refresh only redraw the rows and leave the
                        // scroll position unchanged.
                        listView.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    AlbumSongListView.this.getSongAdapter().notifyDataSetChanged();
                                }
                            }, 0L);
                    }
                    
                    // Cleared on both paths so the next automatic locate does not scroll.
                    scrollRequested = false;
                }
            };
        // Registers the locator with the fragment; later calls reach it through
        // getLocationViewDeleagate.
        this.fragment.enableLocationViewDeleagate(this.scrollLocator, this, 10, false, this.getRootView());
        this.fragment.getLocationViewDeleagate().init();
        
        // This layout is replaced by a new one in showRecBottom each time recommendations finish
        // loading.
        recBottomLayout = new AlbumRecBottomLayout(this.fragment.getContext());
        songDataHelper = new AlbumRecFooterAdapter(getActivity(), this.fragment);
        listAdapter = new AlbumDetailWrapperAdapter(this.getActivity(), this.songAdapter, songDataHelper);
        this.getListDelegate().getListView().setHeaderDividersEnabled(false);
        this.getListDelegate().getListView().setDivider(null);
        // The wrapper is given to the list delegate and also set directly on listView.
        this.getListDelegate().setAdapter(listAdapter);
        this.getListDelegate().refreshAdapter(listAdapter);
        this.listView.setAdapter(listAdapter);
        
        // Inflated with no parent and added to the list only by refreshSongList when some songs
        // were filtered.
        footerView = View.inflate(this.getActivity(), R.layout.special_detail_list_footview, (ViewGroup)null);
        footerTipText = (TextView)footerView.findViewById(R.id.footview_tip_text);
        footerView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-setting the songs and then calling updateFilterFooter with visible =
                    // !true = false takes its else branch and hides the footer.
                    showAllSongs = true;
                    filteredCount = songAdapter.setSongs(songs);
                    notifyAdapterChanged();
                    updateFilterFooter(!showAllSongs, filteredCount);
                }
            }
        );
        this.getListDelegate().initFooter();
        AlbumSongScrollListener scrollListener = new AlbumSongScrollListener();
        this.listView.setOnScrollListener(scrollListener);
        // Must be found before initHeader and initLocationHelper, which both use it.
        headerScrollLayout = (LinearLayout)findView(R.id.header_scroll_layout);
        this.initHeader();
        this.initLocationHelper();
    }

    @Override
    public void onResume() {
        if(this.fragment != null) {
            this.fragment.loadData();
        }
    }

    @Override
    public void onLocationClick(View v) {
        // Set before locating so that onLocate scrolls the list; the locator receives a copy of
        // the songs.
        scrollRequested = true;
        this.fragment.getLocationViewDeleagate().locate(new ArrayList<KGMusicForUI>(this.songs), true, true, true);
    }
    
    @Override
    public void onEditModeExit() {
        if(this.headerBar != null) this.headerBar.showPlayMode();
        if(this.fragment.getLocationViewDeleagate() != null && !this.fragment.getLocationViewDeleagate().isHidden()) {
            this.fragment.getLocationViewDeleagate().hide();
        }
    }
    
    @Override
    public void onAllCheckedChanged(boolean isAllChecked) {
        if(this.headerBar != null) {
            this.headerBar.selectAllCheckBox.setChecked(isAllChecked);
        }
    }
    
    @Override
    public void onCheckToggled() {
        if(this.headerBar != null) {
            this.headerBar.selectAllCheckBox.setChecked(this.getEditModeDelegate().isAllChecked());
        }
    }
    
    @Override
    public void onTitleChanged(String title) {
        if(this.headerBar != null) {
            this.headerBar.titleCountText.setText(title);
        }
    }

    @Override
    public void reload() {
        super.reload();
        this.headerBar.setHeaderBarVisible(true);
    }

    public long getFavNum() {
        return favNum;
    }

    public boolean isFavSelected() {
        return favSelected;
    }

    /**
     * Picks one of four looks from selected and count: selected with a count shows the count in a
     * fixed red and the counted favourite icon; unselected with a count shows it in white with the
     * counted unfavourite icon; a count of zero or less hides the text and shows the plain icon.
     */
    public void updateFavStatus(boolean customSelect, long customNum) {
        favSelected = customSelect;
        favNum = customNum;
        if(favNumText == null || favIcon == null) return;
        if(customSelect) {
            if(customNum <= 0) {
                favNumText.setVisibility(View.GONE);
                favIcon.setImageResource(R.drawable.viper_playerpage_fav_icon);
            }
            else {
                favNumText.setVisibility(View.VISIBLE);
                // formatCount abbreviates large numbers before display.
                favNumText.setText(StringUtils.formatCount(customNum, false));
                favNumText.setTextColor(Color.parseColor("#FF972929"));  // #972929
                favIcon.setImageResource(R.drawable.viper_playerpage_fav_num_icon);
            }
        }
        else {
            if(customNum <= 0) {
                favNumText.setVisibility(View.GONE);
                favIcon.setImageResource(R.drawable.viper_playerpage_unfav_icon);
            }
            else {
                favNumText.setVisibility(View.VISIBLE);
                favNumText.setText(StringUtils.formatCount(customNum, false));
                favNumText.setTextColor(getActivity().getResources().getColor(R.color.white));
                favIcon.setImageResource(R.drawable.viper_playerpage_unfav_num_icon);
            }
        }
    }
    
    /**
     * Sums durations, then divides by 1000 and 60 and rounds down to minutes, with at least one
     * minute; e.g. three songs of 200,000 give 10 minutes, and two songs of 20,000 give 0, raised
     * to 1.
     */
    private void updateHeaderInfo(List<KGMusicForUI> list) {
        long totalTime = 0;
        for(KGMusicForUI kgmusic : list) {
            totalTime += kgmusic.getDuration();
        }
        long totalMinute = totalTime/1000/60;
        if(totalMinute < 1) totalMinute = 1;
        headerInfoText.setText(getActivity().getString(R.string.hw_viper_song_list_info_format, list.size(), (int)totalMinute));
    }
    
    /**
     * A non-empty list replaces the songs and starts all follow-up work; an empty or null list
     * shows the empty state when the load succeeded and otherwise just ends the loading state.
     */
    public void setSongs(boolean success, List<KGMusicForUI> songData) {
        if(songData != null && songData.size() > 0) {
            songs.clear();
            songs.addAll(songData);
            updateHeaderInfo(songs);
            // The adapter holds the same song objects, so the album name and id stamped by the
            // loop below reach it on the next redraw even though refresh runs first.
            this.refreshSongList();
            for(int i = 0; i < songs.size(); i++) {
                KGMusicForUI info = songs.get(i);
                info.setAlbumName(fragment.getAlbumName());
                info.setAlbumId((long)fragment.getAlbumId());
            }
            this.reload();
            this.hideLocationView();
            
            // The loader is created once and released before every later load; its callback only
            // redraws the list.
            if(songDataLoader == null) {
                songDataLoader = new AvatarLoader();
            }
            else {
                songDataLoader.release();
            }
            songDataLoader.loadAvatars(songData, new AvatarLoader.AvatarsCallback() {
                @Override
                public void onAvatarsReady(List<KGMusicForUI> list) {
                    notifyAdapterChanged();
                }
            });
            
            if(!songsLoaded) {
                songsLoaded = true;
            }
            // Follow-up work runs after the songs are in place, since each of these reads the new
            // list.
            this.updateFavCache();
            this.autoPlayIfRequested();
            this.loadRecommendedAlbums();
        }
        else if(success) {
            this.showEmptyState();
        }
        else {
            this.onLoadComplete();
        }
    }
    
    public void updateFavCache() {
        if(songs.isEmpty()) {
            return;
        }
        else {
            List<KGMusicForUI> list = new ArrayList<KGMusicForUI>(songs);
            List<KGSong> songList = new ArrayList<>();
            for(KGMusicForUI songData : list) {
                songList.add(songData.toKGSong());
            }
            favCache.loadFavState(songList);
        }
    }
    
    /**
     * A one-shot request: when the fragment's autoPlay flag is set, the whole album plays from
     * index 0, the flag is cleared so later refreshes do not play again, and a welfare task is
     * completed if the page came from one.
     */
    private void autoPlayIfRequested() {
        KGMusic musicArray[] = new KGMusic[songs.size()];
        for(int i = 0; i < songs.size(); i++) {
            musicArray[i] = songs.get(i);
        }
        if(fragment.autoPlay) {
            PlaybackServiceUtil.playAll(getActivity(), musicArray, 0, -3L, fragment.getPagePath(), getActivity().getMusicFeesDelegate());
            fragment.autoPlay = false;
            if(fragment.fromWelfare) {
                UserCenterManager.getInstance().completeTask(fragment.welfareTaskId);
            }
        }
    }
    
    public void setSongCount(int count) {
        if(this.headerBar != null) {
            this.headerBar.songCountText.setText(String.valueOf(count));
        }
    }
    
    /**
     * Pushes songs into the adapter, then posts the locate so it runs after the list lays out the
     * new rows; the list is refreshed directly only if the locator stayed hidden.
     */
    public void refreshSongList() {
        setSongCount(songs.size());
        filteredCount = getSongAdapter().setSongs(songs);
        notifyAdapterChanged();
        
        getListDelegate().getListView().post(
            new Runnable() {
                @Override
                public void run() {
                    // The last locate flag is true only when the page was opened with from set to
                    // linksource.
                    fragment.getLocationViewDeleagate().locate(new ArrayList<KGMusicForUI>(songs), true, true, isFromLinkSource());
                    if(fragment.getLocationViewDeleagate().isHidden() && getListDelegate() != null) {
                        ViewUtils.refreshListView(getListDelegate().getListView());
                    }
                }
            }
        );
        
        copyToArray(getSongAdapter().getSongList());
        scanSongsAsync();
        // The footer is removed before being added, so repeated refreshes never add it twice; e.g.
        // with 4 filtered songs and showAllSongs false it is added and says 4 songs were filtered.
        if(showAllSongs || filteredCount <= 0) {
            listView.removeFooterView(footerView);
        }
        else {
            listView.removeFooterView(footerView);
            listView.addFooterView(footerView);
            updateFilterFooter(!showAllSongs, filteredCount);
        }
    }
    
    private void copyToArray(List<KGMusicForUI> list) {
        KGMusic musicArray[] = new KGMusic[list.size()];
        for(int i = 0; i < list.size(); i++) {
            KGMusic music = (KGMusic)list.get(i);
            musicArray[i] = music;
        }
    }
    
    // rx-java
    public void scanSongsAsync() {
        // Cancels a running scan, runs ScanUtil on a snapshot on the IO thread, then on the main
        // thread re-sets the songs into the adapter so scan results and the filtered count are
        // shown; nothing is redrawn when the list is empty.
        SubscriptionUtils.unsubscribe(new Subscription[]{scanSubscription});
        scanSubscription = Observable.just((Object) null)
            .subscribeOn(Schedulers.io())
            .map(new Func1<Object, Object>() {
                @Override
                public Object call(Object ignore) {
                    ScanUtil.addMusicsForUi(new ArrayList<KGMusicForUI>(AlbumSongListView.this.songs), false);
                    return null;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Object>() {
                @Override
                public void call(Object ignore) {
                    if(AlbumSongListView.this.songs != null && AlbumSongListView.this.songAdapter != null && AlbumSongListView.this.songs.size() > 0) {
                        filteredCount = AlbumSongListView.this.songAdapter.setSongs(songs);
                        AlbumSongListView.this.notifyAdapterChanged();
                    }
                }
            });
    }
    
    private boolean isFromLinkSource() {
        String from = getArguments().getString("from");
        // True only for the exact value linksource; a null or empty argument gives false.
        return !TextUtils.isEmpty(from) && from.equals("linksource");
    }
    
    @Override
    public void onClick(View rawView) {
        // Every click is reported first, then dispatched by view id; unknown ids do nothing.
        ClickEventTrace.reportHeaderRandom(rawView.getId(), getSourcePath());
        switch(rawView.getId()) {
            case R.id.common_floater_view_bar_all_favorite:
            case R.id.bill_detail_layout_store: {
                // The store buttons open login when no user is logged in; otherwise they only
                // clear the cached search result.
                if(!UserVipHelper.hasLoginUser()) {
                    KGSystemUtil.startLoginFragment(this.getActivity(), false, false, "收藏");
                }
                else {
                    SearchResultCache.getInstance().clearCachedResult();
                }
                break;
            }
            case R.id.bill_detail_layout_down: {
                // Throttles repeated taps on the download button for 500 ms.
                DisplayUtils.throttleClick(rawView, 500);
                
                // Without a network a toast is shown and the method returns before the download
                // click is tracked.
                if(!DisplayUtils.isNetworkAvailable(fragment.getApplicationContext())) {
                    fragment.showToast(R.string.no_network);
                    return;
                }
                
                if(songAdapter != null && songAdapter.getSongList() != null && songAdapter.getSongList().size() > 0) {
                    SDcardManager.resolvePath("/viper/down_c/default/");
                    int size = this.songAdapter.getSongList().size();
                    KGMusic downloadMusics[] = new KGMusic[size];
                    for(int i = 0; i < size; i++) {
                        downloadMusics[i] = (KGMusic)songAdapter.getSongList().get(i);
                        downloadMusics[i].setDownloadSource(10008);
                    }
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.ALBUM_DOWNLOAD_CLICK).setSource(getSourcePath()));
                break;
            }
            case R.id.list_common_bar_header_play: {
                // Marks the locator as not scrolling before playback starts; the play icon stored
                // as a tag is passed when present.
                this.scrollLocator.setScrolling(false);
                if(rawView.getTag(R.id.ic_list_common_bar_header_play) instanceof View) {
                    playAll((View)rawView.getTag(R.id.ic_list_common_bar_header_play), 0);
                }
                else {
                    playAll(rawView, 0);
                }
                break;
            }
            case R.id.list_common_bar_header_editmode: {
                this.enterEditMode();
                break;
            }
            case R.id.list_common_bar_header_cancel: {
                this.getEditModeDelegate().exitEditMode();
                break;
            }
            case R.id.common_editmode_bar_checkbox_layout: {
                this.getEditModeDelegate().onSelectAllClick();
                break;
            }
            default: {
            }
        }
    }
    
    public void playAll(View rawView, int position) {
        if(!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1001);
        }
        else {
            // In random play mode the start index comes from CommonUtils.randomExcept over the
            // adapter's data count; otherwise playback starts at 0, and the given position is not
            // used.
            if(PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM) {
                position = CommonUtils.randomExcept(getSongAdapter().getDataCount(), 0);
                playFromPosition(position, true);
            }
            else {
                playFromPosition(0, true);
            }
            BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getActivity(), EasyTraceIds.ALBUM_PLAY_ALL_CLICK).setSource(getSourcePath()));
        }
    }
    
    /**
     * Runs on TaskExecutor; the song at position sets the current play path first, and any failure
     * there is only logged so playback still starts. The adapter position is mapped with
     * getRealPosition into the snapshot list, and the album record is saved with the list size.
     */
    private void playFromPosition(int position, boolean startPlay) {
        TaskExecutor.getInstance().execute(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        KGMusic musics[] = new KGMusic[] {
                            getSongAdapter().getSong(position)
                        };
                        BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(musics[0].getMusicKey(), "", 1));
                    }
                    catch (Exception e) {
                        DebugLog.logException(e);
                    }
                    List<KGMusicForUI> list = new ArrayList<KGMusicForUI>(getSongAdapter().getSongList());
                    PlaybackServiceUtil.playAll(getActivity(), list, AlbumSongListView.this.getSongAdapter().getRealPosition(position), -3L, getSourcePath(), getActivity().getMusicFeesDelegate(), startPlay);
                    setCountInFragment(list.size());
                }
            });
    }
    
    public void enterEditMode() {
        // The delegate is configured with the album id, title, source type and source before
        // bindAdapter attaches it to the song adapter and list; the locator is hidden while
        // editing.
        getEditModeDelegate().setPlaylistId((long)fragment.getAlbumId());
        fragment.getLocationViewDeleagate().hide();
        getEditModeDelegate().setSourceType(4);
        getEditModeDelegate().setPlaylistTitle(fragment.getAlbumName());
        getEditModeDelegate().setSource(getSourcePath());
        getEditModeDelegate().bindAdapter(songAdapter, getListDelegate().getListView());
        headerBar.showEditMode();
    }
    
    public void setCountInFragment(int size) {
        fragment.saveAlbumRecord(size);
    }
    
    protected void onResumeHook() {
        this.onResume();
    }

    /** The fail bar's retry: the fragment loads the album again, as on resume. */
    @Override
    protected void loadData() {
        if (this.fragment != null) {
            this.fragment.loadData();
        }
    }
    
    public void enableHeadScroll() {
        // Assumes listView is a TabListView; the cast is unchecked.
        if(this.listView != null) {
            ((TabListView)this.listView).setHeadScroll(true);
        }   
    }
    
    public void disableHeadScroll() {
        if(this.listView != null) {
            ((TabListView)this.listView).setHeadScroll(false);
        }
    }
    
    public void onListScroll(MotionEvent motionEvent, int first, int visible, int count) {
        // Forwards an idle state (0) to the exposure collector only while the list top is on
        // screen, since computeVisibleItemCount returns 0 otherwise.
        if(this.listView != null && this.listView.getAdapter() != null && this.computeVisibleItemCount() > 0 && scrollHelper != null) {
            scrollHelper.onScrollStateChanged(this.listView, 0);
        }
    }
    
    private int resolveScrollPosition(int firstVisible, int last) {
        // At the top of the list the estimated visible row count replaces the count reported by
        // the scroll callback.
        return (firstVisible == 0) ? this.computeVisibleItemCount() : last;
    }
    
    private int computeVisibleItemCount() {
        // Returns 0 unless the list is at position 0, laid out, and below the window top. Example:
        // screen 1920 and list top 600 give 1320; a list 1500 high keeps 1320; rows of 160 give 8
        // full rows with 40 left over, so 9.
        if(this.listView != null && this.listView.getFirstVisiblePosition() == 0 && this.listView.getHeight() > 0 && this.listView.getChildCount() > 0) {
            this.listView.getLocationInWindow(this.locationInWindow);
            View lastView = this.listView.getChildAt(this.listView.getChildCount() - 1);
            int itemHeight = (lastView != null) ? lastView.getHeight() : 0;
            if(itemHeight > 0 && this.locationInWindow[1] > 0) {
                int listHeight = this.getHeaderHeight() - this.locationInWindow[1];
                if(listHeight >= this.listView.getHeight()) listHeight = this.listView.getHeight();
                int visibleCount = listHeight / itemHeight;
                if(listHeight > itemHeight * visibleCount) ++visibleCount;
                return visibleCount;
            }
        }
        return 0;
    }
    
    private int getHeaderHeight() {
        // The screen height is computed once and cached; any later call returns the cached value.
        return (this.headerHeightCache > 0) ? this.headerHeightCache : (this.headerHeightCache = DisplayUtils.getScreenHeight(this.getActivity()));
    }
    
    public void hideLocationView() {
        // Hides the locator only when it is showing.
        if(!this.getLocationDelegate().isHidden()) this.getLocationDelegate().hide();
    }
    
    public LocationViewDelegate getLocationDelegate() {
        return this.fragment.getLocationViewDeleagate();
    }
    
    private void loadRecommendedAlbums() {
        // Runs only with a positive album id and singer id and a ready network; subscribeOn
        // applies to the whole chain, so the map and its request run on the IO thread.
        if(this.fragment != null && singerId > 0 && fragment.getSingerId() > 0) {
            if(!DisplayUtils.isNetworkReady(this.getActivity())) {
                return;
            }
            else {
                albumRecSubscription = Observable.just("")
                    .map(new Func1<String, HifiProtocol.SingerAlbumResult>() {
                        @Override
                        public HifiProtocol.SingerAlbumResult call(String ignore) {
                            try {
                                // Fetches the singer's albums, up to 50 on the first page, then
                                // filters them into albumList.
                                HifiProtocol.SingerAlbumResult singerAlbumResult = HifiProtocol.getSingerAlbumsPage(fragment.getSingerId(), 1, 50, 2, "");
                                recAlbums = new ArrayList<SingerAlbum>(3);
                                List<SingerAlbum> albumList = new ArrayList<SingerAlbum>();
                                for(SingerAlbum album : singerAlbumResult.albums) {
                                    // 过滤当前专辑, 付费专辑
                                    // 专辑歌曲数小于 2 首的专辑，不给他推荐
                                    if(album.getAlbumId() != singerId && !FeeChecker.isFeeLimited(album.getFeeSignature()) && album.getTrackCount() >= 2) {
                                        albumList.add(album);
                                    }
                                }
                                // Fewer than three candidates gives no recommendation at all; with
                                // three or more, pickRandomAlbums fills recAlbums, and anything
                                // short of three is cleared, so the footer shows exactly three
                                // albums or none.
                                if(albumList.size() < 3) {
                                    recAlbums.clear();
                                } else {
                                    pickRandomAlbums(albumList, 3);  // 只随机3个专辑
                                    if(recAlbums.size() < 3) recAlbums.clear();
                                }
                                return singerAlbumResult;
                            } catch(Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            // The old recommendation footer is removed, a new layout is built, and
                            // it is added back only when its adapter is ready.
                            getListDelegate().getListView().removeFooterView((View)recBottomLayout);
                            showRecBottom();
                            if(recBottomLayout != null && recBottomLayout.isAdapterReady()) {
                                getListDelegate().getListView().addFooterView((View)recBottomLayout);
                            }
                            
                            // The spacer from an earlier load is removed first so spacers do not
                            // pile up.
                            if(recEmptyView != null) {
                                getListDelegate().getListView().removeFooterView(recEmptyView);
                                recEmptyView = null;
                            }
                            // A spacer of a fixed dimension is added below the recommendations
                            // only when the list already shows rows past position 5.
                            if(getListDelegate().getListView().getLastVisiblePosition() > 5) {
                                Space emptyView = new Space(getListDelegate().getListView().getContext());
                                AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, (int)fragment.getResources().getDimension(R.dimen.viper_album_detail_empty_view_height));
                                emptyView.setLayoutParams(params);
                                getListDelegate().getListView().addFooterView(emptyView);
                                recEmptyView = emptyView;
                            }
                        }
                        
                        @Override
                        public void onError(Throwable e) {
                            DebugLog.logError(e);
                        }
                        
                        @Override
                        public void onNext(Object object) {
                        }
                    });
                return;
            }
        }
    }
    
    private void showRecBottom() {
        // A new layout is built on every call; albums and the more listener are attached only when
        // recAlbums is non-empty.
        this.recBottomLayout = new AlbumRecBottomLayout(this.getActivity());
        if(this.recAlbums != null && !this.recAlbums.isEmpty()) {
            this.recBottomLayout.showAlbums(this.fragment, this.recAlbums);
            this.recBottomLayout.setAlbumBottomRecListener(this.albumRecListener);
        }
    }
    
    private AlbumRecBottomLayout.AlbumRecListener albumRecListener = new AlbumRecBottomLayout.AlbumRecListener() {
            @Override
            public void onMoreClicked() {
                // The more button opens the singer detail page with the singer's name and id and
                // the tab index 1, after appending to the play path.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.ALBUM_REC_MORE_CLICK));
                Bundle bundle = new Bundle();
                bundle.putString("singer_search", fragment.getSingerName());
                bundle.putInt("singer_id_search", fragment.getSingerId());
                bundle.putInt("jump_to_tab", 1);
                getArguments().putString("key_custom_identifier", "歌手");
                ViperUtils.setPlayPath(ViperUtils.getPlayPath() + "/歌手页");
                fragment.startFragment(SingerDetailFragment.class, bundle);
            }
        };
    
    /**
     * Draws distinct random indexes and appends those albums in draw order until takeCount are
     * picked. Requires originList to hold at least takeCount items, otherwise the loop never ends;
     * the caller checks for three before calling.
     */
    private void pickRandomAlbums(List<SingerAlbum> originList, int takeCount) {
        Random rand = new Random();
        int randIndex = originList.size();
        Set<Integer> indexSet = new HashSet<Integer>();
        
        while(indexSet.size() < takeCount) {
            int intRand = rand.nextInt(randIndex);
            if(!indexSet.contains(intRand) && intRand < randIndex) {
                indexSet.add(intRand);
                recAlbums.add(originList.get(intRand));
            }
        }
    }
    
    public void notifyAdapterChanged() {
        // Does nothing until the wrapper adapter exists, so notifies during setup before it is
        // created are dropped.
        if(listAdapter == null) {
            return;
        }
        this.listAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void release() {
        super.release();
        // The scan, recommendation and favourite requests are cancelled so their callbacks do not
        // touch released views.
        SubscriptionUtils.unsubscribe(new Subscription[]{scanSubscription, albumRecSubscription, favLoadSubscription});
        // The edit-mode delegate is released before the list delegate's view is destroyed, and the
        // exposure collector is completed last.
        if(this.listDelegate != null) {
            this.listDelegate.getEditModeDelegate().release();
            this.listDelegate.onDestroyView();
        }
        if(this.scrollHelper != null) {
            this.scrollHelper.complete();
        }
    }
    
    @Override
    public void downloadMusicWithSelector(KGSong[] songs, String playPage) {
    
    }
    
    private class AlbumSongScrollListener extends ListScrollListener {
        @Override
        public void onScroll(AbsListView absListView, int first, int last, int count) {
            super.onScroll(absListView, first, last, count);
            int newLast = last;
            newLast = resolveScrollPosition(first, last);
            first = first - listView.getHeaderViewsCount();
            newLast += first;
            if(locationHelper != null) {
                locationHelper.onScrollPosition(first, newLast);
            }
        }
        
        @Override
        public void onScrollStateChanged(AbsListView absListView, int state) {
            super.onScrollStateChanged(absListView, state);
            if(scrollHelper != null) scrollHelper.onScrollStateChanged(absListView, state);
            if(!getEditModeDelegate().isEditing()) {
                if(state == 0) {
                    scrollLocator.setScrolling(false);
                }
                else {
                    scrollLocator.setScrolling(true);
                }
                fragment.getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
            }
            if(locationHelper != null) {
                locationHelper.onScroll(absListView, state);
            }
        }
    }
    
    /**
     * Shows the footer (0 = VISIBLE) with the filtered count only for a non-empty list, visible
     * true and a non-zero count; otherwise it hides it (8 = GONE).
     */
    private void updateFilterFooter(boolean visible, int count) {
        if (songs != null && songs.size() != 0 && visible && count != 0) {
            final String  footerMessage = "已过滤" + String.valueOf(count) + "首暂无版权歌曲";
            footerView.setVisibility(0);
            if (footerTipText != null) {
                footerTipText.setText(footerMessage);
            }
        } else {
            footerView.setVisibility(8);
        }
    }
    
    /**
     * Favourite state per song, read by the adapter through test; songs not in the map are shown
     * as not favourite. Both maps are concurrent because loads are produced off the main thread.
     */
    class FavStateCache implements SongListAdapter.FavChecker {
        
        public Map<MusicInfo, Boolean> favByMusic;
        /**
         * Holds, by hash, the elapsedRealtime and the new state of each toggle.
         */
        public Map<String, Pair<Long, Boolean>> pendingFavChanges;
        
        FavStateCache() {
            favByMusic = new ConcurrentHashMap<>();
            pendingFavChanges = new ConcurrentHashMap<>();
        }
        
        @Override
        public boolean test(KGSong song) {
            if(favByMusic.containsKey(song.getMusicInfo())) {
                return favByMusic.get(song.getMusicInfo());
            }
            else {
                return false;
            }
        }
        
        /**
         * Cancels a load still in flight, so only the latest result applies. A null collection
         * does nothing.
         */
        public void loadFavState(Collection<KGSong> songs) {
            if(songs == null) {
                return;
            }
            if(favLoadSubscription != null && !favLoadSubscription.isUnsubscribed()) {
                favLoadSubscription.unsubscribe();
            }
            favLoadSubscription = Observable.just(songs)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Collection<KGSong>, Map<MusicInfo, Boolean>>() {
                    @Override
                    public Map<MusicInfo, Boolean> call(Collection<KGSong> songs) {
                        Playlist favPlaylist;
                        // A logged-in user's favourites playlist is found by its localized name,
                        // otherwise by playlist id 1; with no playlist the result is null and only
                        // a redraw follows.
                        if(UserVipHelper.hasLoginUser()) {
                            favPlaylist = KGPlayListDao.getPlaylistByName(getActivity().getString(R.string.kg_navigation_my_fav), 2);
                        }
                        else {
                            favPlaylist = KGPlayListDao.getPlaylistById(1L);
                        }
                        if(favPlaylist == null) {
                            return null;
                        }
                        List<MusicInfo> dbFavList = PlaylistSongDao.getMusicInfos(favPlaylist.getPlaylistId());
                        // Only the keys of favMapping matter: each song maps to true when its
                        // MusicInfo is in the favourites playlist and to false otherwise.
                        Map<MusicInfo, Boolean> favMapping = new HashMap<>();
                        Map<MusicInfo, Boolean> result = new HashMap<>();
                        for(MusicInfo fav : dbFavList) {
                            favMapping.put(fav, false);
                        }
                        for(KGSong song : songs) {
                            if(song != null) {
                                boolean test = favMapping.containsKey(song.getMusicInfo());
                                result.put(song.getMusicInfo(), test);
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map<MusicInfo, Boolean>>() {
                    @Override
                    public void call(Map<MusicInfo, Boolean> data) {
                        applyFavResult(data);
                    }
                    
                    public void applyFavResult(Map<MusicInfo, Boolean> data) {
                        // The whole result is dropped within 3 s of a toggle; e.g. a toggle at
                        // 50,000 ms and a result at 51,000 ms gives 1,000 < 3,000. putAll merges,
                        // so songs missing from the result keep their previous state.
                        if(SystemClock.elapsedRealtime() - lastFavUpdateTime < favUpdateThrottleMs) {
                            return;
                        }
                        if(data != null) favByMusic.putAll(data);
                        if(songAdapter != null) songAdapter.notifyDataSetChanged();
                    }
                });
        }
    };
}
