/*
 * Shows one singer's songs as a paged list inside a host detail fragment (detailFragment),
 * fetching pages through SingerDetailFetcher in the chosen sort order and letting the user play,
 * queue, share, download or edit songs. onViewCreated reads the optional sort argument, wires the
 * delegates, adapter, headers and the host's location view, then loads the first page and
 * registers the broadcast receiver and event bus; onDestroyView undoes the receiver, event bus and
 * pending load. Each successful load appends a page to songAdapter, advances pageIndex and sets
 * finished once the adapter holds the server total. Header and location-view visibility are
 * recomputed after loads, page switches and edit-mode exits, and both need a non-empty adapter
 * with edit mode off. Playback, cache and local-file broadcasts redraw, relocate or rescan the
 * list.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.bills.SongSortTypePopup;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailFetcher;
import com.zaltatro.android.netmusic.discovery.exposure.NamedExposureCollector;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌手-单曲-列表
 */
public class SingerDetailSongFragment extends SingerDetailSubFragment {

    /**
     * Sort order sent with every fetch: initHeaderViews and the sort listener map 1, 2 and 3 to
     * the hot, newest and quality label resources. The "singer_song_sort_type" argument overrides
     * the default, and the sort popup changes it later.
     */
    private int sortType = 3; // 默认按音质排序
    private SongListAdapter songAdapter;
    /**
     * Adapter index whose progress indicator was last made visible, so the next click on a
     * different row can hide it again.
     */
    private int loadingPosition;
    /**
     * Adapter index of the row last clicked to start or toggle playback; it is set as soon as the
     * click is handled, before any fly animation ends.
     */
    public int playingIndex;
    /**
     * Set at the end of every list click and cleared by the next metachanged broadcast, which uses
     * it to choose between a plain redraw and relocating the list.
     */
    public boolean itemClicked;
    private TextView sortLabel;
    private View sortLayout, editModeHeaderBg;
    /**
     * Pending page request; loadData cancels it before starting another and onDestroyView cancels
     * it, so callbacks from an older request cannot append a stale page.
     */
    private Subscription loadSubscription;
    private View headerBg;
    /**
     * Becomes true only after onViewCreated has built the adapter and headers; page callbacks
     * return early before then, and changeSortType then only stores the new type for the first
     * load.
     */
    private boolean viewCreated = false;
    /**
     * Checked after a page with songs arrives: when true the list is asked to scroll to the top
     * and the flag is cleared so it applies once.
     */
    private boolean pendingScrollTop = false;
    /** The song count the server reports for this singer, shown in the count header. */
    private int totalCount;
    private SongSortTypePopup sortPopup;
    /**
     * Adapter positions chosen through the play-later menu, held until their fly animation ends
     * and drained by playLaterHandler.
     */
    private List<Integer> playLaterPositions = new ArrayList<Integer>();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Message 1 is sent when a play-later animation finishes; it adds every queued position and
     * then clears the list. So if two positions are queued and the first message drains both, the
     * second message finds the list empty. A position queued twice is added twice.
     */
    private Handler playLaterHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                for (Integer position : playLaterPositions) {
                    PlaybackServiceUtil.addSong(getApplicationContext(), songAdapter.getSong(position),
                            false, getPagePath(), getContext().getMusicFeesDelegate());
                }
                playLaterPositions.clear();
            }
        }

    };

    /**
     * The base class gets the same songAdapter this fragment fills; it is null until setupListView
     * runs.
     */
    @Override
    public AbstractKGAdapter getListAdapter() {
        return getSongAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.singer_detail_song_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment must be created with an arguments bundle; only the sort key inside it is
        // optional.
        if (getArguments().containsKey("singer_song_sort_type")) {
            sortType = getArguments().getInt("singer_song_sort_type");
        }
        // enableDelegates must run before setupListView, because the adapter and scroll delegate
        // are built from getListDelegate(). viewCreated is set only once the adapter exists, and
        // the first page is requested after that, so load callbacks always find songAdapter.
        initBase();
        enableDelegates();
        setupListView();
        viewCreated = true;
        loadFirstPage();
        registerReceivers();
    }

    public String getTitle() {
        return getString(R.string.singer_song);
    }

    private void setupListView() {
        // The adapter gets the list delegate and an editable quick menu built from this fragment,
        // and its download-status display is turned off.
        songAdapter = new SongListAdapter(this, false, null, getListDelegate(), null,
                QuickMenuHelper.createEditableSongMenuFromFragment(this),
                SongListAdapter.MODE_RECOMMEND.shortValue());
        songAdapter.disableDownloadStatus();
        initFooters();
        getListView().setAdapter(songAdapter);
        initHeaderViews();

        // onLocate posts three runnables that run in order on the list's message queue. The first
        // stops any fling with a zero smooth scroll, the second asks the host to scroll to the
        // section, and the third redraws the rows and places the target position at the given
        // pixel offset from the top.
        scrollDelegate = new LocationViewDelegate.LocalLocationDelegate(getListDelegate().getListView(), songAdapter) {

            @Override
            public void onLocate(final int position, final int pixcel) {
                getListView().post(new Runnable() {

                    @Override
                    public void run() {
                        getListView().smoothScrollBy(0, 0);
                    }
                });

                getListView().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        detailFragment.scrollToSection(position);
                    }
                }, 0);

                getListView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSongAdapter().notifyDataSetChanged();
                        getListView().setSelectionFromTop(position, pixcel);
                    }

                }, 0);
            }

        };

        // Registers the location delegate with the host; tapping the location view locates the
        // currently loaded songs, so it can only reach rows already fetched.
        detailFragment.enableLocationViewDeleagate(scrollDelegate, new LocationViewDelegate.LocationViewHost() {

            @Override
            public void onLocationClick(View view) {
                detailFragment.getLocationViewDeleagate().locate(songAdapter.getSongList(), true, true, true);
            }
        }, 10, true);
        // The host's location delegate is initialised only after it has been enabled with this
        // fragment's scroll delegate.
        detailFragment.getLocationViewDeleagate().init();

        initDelegates();
    }

    /**
     * A page switch leaves edit mode and then recomputes the header and location view for the
     * current data. It does nothing until the view is built.
     */
    @Override
    public void onPageSelected(int state) {
        if(!viewCreated) {
            return;
        }
        if (getEditModeDelegate() != null) {
            getEditModeDelegate().exitEditMode();
        }
        updateHeaderVisibility();
        updateLocationView();
    }

    /**
     * Same as a page switch, but the base refresh runs first.
     */
    @Override
    public void onPageRefreshed(int state) {
        if(!viewCreated) {
            return;
        }
        super.onPageRefreshed(state);
        if (getEditModeDelegate() != null) {
            getEditModeDelegate().exitEditMode();
        }
        updateHeaderVisibility();
        updateLocationView();
    }

    private void updateHeaderVisibility() {
        if (this.songAdapter != null && this.getEditModeDelegate() != null) {
            // The header is shown only when at least one song is loaded and edit mode is off; an
            // empty first page therefore hides it.
            boolean show = this.songAdapter.getCount() > 0 && !this.getEditModeDelegate().isEditing();
            ViewUtils.setVisible(this.headerBg, show);
        }
    }

    private void updateLocationView() {
        // The location view is shown only when songs are loaded, the host reports the delegate
        // available and edit mode is off; in every other case it is hidden.
        if(songAdapter != null && songAdapter.getCount() > 0 &&
                detailFragment.getLocationViewDeleagate().isAvailable() && !getEditModeDelegate().isEditing()) {
            detailFragment.getLocationViewDeleagate().show();
        } else {
            detailFragment.getLocationViewDeleagate().hide();
        }
    }

    private void enableDelegates() {
        this.enablePlayModeDelegate();
        // List callbacks: taps start, pause or resume playback, and the overflow menu dispatches
        // song actions.
        enableListDelegate(new ListDelegate.ListDelegateCallback() {

            @Override
            public void onItemClick(final ListView list, final View itemView, final int position, long id) {
                // The fixed source tag is recorded before any check, so it is set even when the
                // tap ends in a prompt.
                String tag = "歌手";
                UserVipHelper.setPlaySource(tag);
                boolean isNetWorkConnected = DisplayUtils.isNetworkConnected(getApplicationContext());
                boolean isLogin = LoginManager.isLoggedIn();
                boolean savePlay = CommonSettingPrefs.getInstance().isTrafficProtected();
                // Extra checks apply only when offline, logged out or with traffic protection on;
                // otherwise the tap goes straight to playback handling.
                if (!isNetWorkConnected || !isLogin || savePlay) {
                    // List positions include header rows, so the header count is subtracted to get
                    // the adapter index; a tap at or past the song count (a footer) skips the
                    // checks.
                    if ((position - list.getHeaderViewsCount()) < songAdapter.getCount()) {
                        KGSong musicItem = songAdapter.getSong(position - list.getHeaderViewsCount());
                        // Tapping the song that is already playing just pauses it, before any
                        // network or login prompt.
                        if (PlaybackServiceUtil.isCurrentSong(musicItem) && PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                            return;
                        }

                        boolean isPlagiarism = musicItem != null ? musicItem.isUnavailable() : false;
                        // A result of -1 from checkQualityAvailable at the preferred quality sends
                        // an available song through network, login and traffic-confirmation checks
                        // in that order. Each failed check shows its prompt and ends the tap.
                        // Songs marked unavailable skip these checks.
                        if (LocalSongDao.checkQualityAvailable(musicItem,
                                AudioPlaybackUtils.getPreferredQuality(getApplicationContext())) == -1 && !isPlagiarism) {
                            if (!isNetWorkConnected) {
                                showToast(R.string.no_network);
                                return;
                            }

                            if (!isLogin) {
                                DisplayUtils.showLoginDialog(getContext());
                                return;
                            }

                            if (DisplayUtils.needsTrafficConfirm(getContext())) {
                                DisplayUtils.showMobileWarning(getContext(), "继续播放");
                                return;
                            }
                        }
                    }
                }

                // Same header-adjusted index as above; taps on footer rows fall through to only
                // setting itemClicked.
                int realPosition = position - list.getHeaderViewsCount();
                if (realPosition < songAdapter.getCount()) {
                    KGSong kgSong = songAdapter.getSong(realPosition);
                    notifyDataSetChanged(songAdapter);
                    // For the current song the tap toggles between pause and play instead of
                    // restarting it.
                    if (PlaybackServiceUtil.isCurrentSong(kgSong)) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                        } else {
                            PlaybackServiceUtil.play();
                        }
                        playingIndex = realPosition;
                    } else if (playingIndex == realPosition && PlaybackServiceUtil.isCurrentSong(kgSong)) {
                        View v = list.getChildAt(realPosition - list.getFirstVisiblePosition()
                                + list.getHeaderViewsCount());
                        if (v == null) {
                            v = itemView;
                        }
                        FlyAnimationUtil.flyFromViewPosition(getApplicationContext(), v, new FlyAnimationUtil.AnimationCallback() {

                            @Override
                            public void onAnimationFinished() {
                                PlaybackServiceUtil.play();
                            }

                        });

                    } else {
                        // getChildAt takes an index among visible children: adapter index minus
                        // first visible position plus header count. With one header,
                        // loadingPosition 5 and first visible position 3, that gives child 3. It
                        // returns null once the row is scrolled off, so the old indicator is then
                        // left alone.
                        View oldOne = list.getChildAt(loadingPosition - list.getFirstVisiblePosition()
                                + list.getHeaderViewsCount());
                        if (oldOne != null && oldOne.findViewById(android.R.id.progress) != null) {
                            oldOne.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
                        }
                        if (itemView.findViewById(android.R.id.progress) != null) {
                            itemView.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                        }

                        // The index is copied into a final local for the animation callback, and
                        // loadingPosition is updated so the next click can hide this row's
                        // indicator.
                        final int index = realPosition;
                        loadingPosition = index;
                        if (kgSong != null) {
                            // The fly animation starts from the visible row for this index, or
                            // from the clicked view when that row cannot be found.
                            View v = list.getChildAt(
                                    realPosition - list.getFirstVisiblePosition() + list.getHeaderViewsCount());
                            if (v == null) {
                                v = itemView;
                            }

                            FlyAnimationUtil.flyFromViewPosition(getApplicationContext(), v, new FlyAnimationUtil.AnimationCallback() {

                                @Override
                                public void onAnimationFinished() {
                                    // The song array is read again when the animation ends, and
                                    // the index is rechecked against its current length, because
                                    // the adapter may have changed while the animation ran.
                                    KGSong songs[] = songAdapter.getSongArray();
                                    if (songs != null && songs.length > index && songs[index] != null) {
                                        KGSong[] copySongs = new KGSong[] { songs[index] };
                                        // The current path key is built from the clicked song's
                                        // hash and mix id before playback starts.
                                        BackgroundServiceUtil
                                                .setCurrentPath(PlayKeyCache.buildKey(copySongs[0].getHashValue(), "", copySongs[0].getMixId()));

                                        if (songs.length > index && songs[index] != null) {
                                            songs[index].setClicked(true);
                                        }

                                        // Every song in the array is tagged with source type 1016
                                        // and the player's path plus the fixed segment, then the
                                        // whole loaded list is queued starting at the clicked
                                        // index.
                                        for (KGSong tempKgSong : songs) {
                                            tempKgSong.sourceType = 1016;
                                            tempKgSong.setSourcePath(ViperUtils.getPlayPath() + "/" + "单曲");
                                        }
                                        PlaybackServiceUtil.playAll(getContext(), songs, index, -3L, getPagePath(),
                                                getContext().getMusicFeesDelegate());
                                    }
                                }
                            });
                            playingIndex = realPosition;
                        }
                    }
                }
                itemClicked = true;
            }

            // The footer position (index equal to the song count) and rows with no song stay
            // clickable; only songs marked unavailable are blocked.
            @Override
            public boolean isItemClickable(int position) {
                int realPosition = position - getListDelegate().getListView().getHeaderViewsCount();
                if (realPosition == songAdapter.getCount())
                {
                    return true;
                }

                KGSong kgSong = songAdapter.getSong(realPosition);

                if (kgSong == null || !kgSong.isUnavailable())
                {
                    return true;
                }
                return false;
            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View anchorView) {
                // Each menu click is reported with the source path first, then dispatched by item
                // id; position is used directly as the adapter index.
                String source = buildSourcePath(0);
                com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace.reportMenuSource(item.getItemId(), getApplicationContext(), source);


                switch (item.getItemId()) {
                    case R.id.pop_rightmenu_addto:
                        KGSong kgSong = songAdapter.getSong(position);
                        List<KGSong> list = new ArrayList<KGSong>();
                        list.add(kgSong);
                        // The single song is cached as a search snapshot keyed by this class name
                        // before the add-to-playlist flow opens.
                        SearchResultCache.getInstance().setCachedResult(new SearchResultCache.SearchSnapshot(
                                SingerDetailSongFragment.this.getClass().getName(), KGMusic.toMusics(list)));
                        KGSystemUtil.addToPlayList(getContext(), kgSong, -1L, "SingerDetailFragment");
                        break;
                    case R.id.pop_rightmenu_shareto:
                        // Sharing needs both network and login; either failure shows its prompt
                        // and stops.
                        if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
                            showToast(R.string.no_network);
                            return;
                        }

                        if (!LoginManager.isLoggedIn()) {
                            DisplayUtils.showLoginDialog(getContext());
                            return;
                        }

                        KGSong song = songAdapter.getSong(position);
                        ShareSong shareSong = ShareSong.fromSong(song);
                        // Fixed statistics source and extra values go with every share from this
                        // list.
                        shareSong.statSource = "14";
                        shareSong.statExtra = "1";
                        ShareHelper.shareSongCounterSign(getContext(), shareSong);
                        break;
                    // The three download items share one path: download source 10007 and a fixed
                    // save directory, with isFree true only for the single-buy item.
                    case R.id.pop_rightmenu_single_buy:
                    case R.id.pop_rightmenu_download_fee:
                    case R.id.pop_rightmenu_download:
                        KGSong song2 = songAdapter.getSong(position);
                        song2.setSourcePath("/" + getSingerName() + "/单曲");

                        boolean isFree = false;
                        if (item.getItemId() == R.id.pop_rightmenu_single_buy) {
                            isFree = true;
                        }
                        if (song2 != null) {
                            song2.setDownloadSource(10007);
                            String savePath = SDcardManager.resolveFile("/viper/down_c/default/");
                            downloadMusicWithSelector(song2, savePath, isFree);
                            UserVipHelper.setPlaySource("歌手");
                        }
                        break;
                    case R.id.pop_rightmenu_playlater:
                        // The position is queued now and added when the fly-in animation ends,
                        // through the handler message.
                        playLaterPositions.add(position);
                        FlyAnimationUtil.flyInToPlaylist(getApplicationContext(), anchorView,
                                new FlyAnimationUtil.AnimationCallback() {

                                    @Override
                                    public void onAnimationFinished() {
                                        playLaterHandler.sendEmptyMessage(1);
                                    }

                                });
                        break;
                    case R.id.pop_rightmenu_play:
                        // Play-now adds the song with the flag set to true, unlike play-later,
                        // which passes false.
                        PlaybackServiceUtil.addSong(getApplicationContext(), songAdapter.getSong(position), true,
                                getPagePath(), getContext().getMusicFeesDelegate());
                        break;
                    case R.id.pop_rightmenu_comment:
                        songAdapter.getSong(position);
                        break;
                    case R.id.pop_rightmenu_info:
                        ConfirmDialogHelper.showScannedMusicConfirmDialog(songAdapter.getSong(position).toMusic(),
                                SingerDetailSongFragment.this);
                        break;

                    case R.id.pop_rightmenu_match_mv:
                        // The MV helper receives the whole loaded list together with the tapped
                        // position.
                        MvPlaybackHelper mvHelpper = new MvPlaybackHelper(SingerDetailSongFragment.this);
                        String mvSourcePath = getSourcePath();
                        mvHelpper.playSongs(songAdapter.getSongList(), mvSourcePath, position, 2);
                        break;

                    case R.id.pop_rightmenu_accom:
                        startKtvRecord(position);
                        break;
                    case R.id.pop_rightmenu_fav:
                        MyFavUtils.getInstance().addFavorite(getPageKey(), songAdapter.getSong(position).toMusic(),
                                "SingerDetailFragment", getContext().getMusicFeesDelegate());
                        break;
                }
            }

            // Karaoke recording needs network and login, both checked against the activity; a null
            // song is skipped without a message.
            private void startKtvRecord(int position) {
                if (!DisplayUtils.isNetworkConnected(getActivity())) {
                    showToast(R.string.no_network);
                    return;
                }

                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getActivity());
                    return;
                }

                KGSong item = songAdapter.getSong(position);
                if (item != null) {
                    InterviewLauncher.startKtvRecord(item.getSongName(),
                            item.getArtistName(),
                            item.getHashValue(),
                            getActivity(),
                            "ktv_ting_yueku_singer_gorecord",
                            MediaPathConstants.newPathBuilder().addSegment(getSourcePath()).addSegment("歌手详情").toString());
                }
            }

            @Override
            public void onItemChecked(int position) {
            }
        });

        // Edit-mode callbacks: only multi-select download (which records the source tag) and exit
        // do anything here.
        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {

            @Override
            public void downloadMusicWithSelector(KGSong[] songs, String source) {
                if (DebugLog.isDebug) {
                    DebugLog.d("asmith", "多选下载");
                }
                String tag = "歌手";
                UserVipHelper.setPlaySource(tag);
            }

            @Override
            public void onTitleChanged(String title) {

            }

            @Override
            public void onAllCheckedChanged(boolean checkAll) {

            }

            @Override
            public void onCheckToggled() {

            }

            @Override
            public void onEditModeExit() {
                // Leaving edit mode hides the edit header, shows the location view if it is
                // available, and then recomputes both through the shared visibility rules, so an
                // empty list still ends up hidden.
                if (editModeHeaderBg != null) {
                    editModeHeaderBg.setVisibility(View.GONE);
                }
                if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isAvailable()) {
                    getLocationViewDeleagate().show();
                }
                updateHeaderVisibility();
                updateLocationView();
            }

        });
    }

    /**
     * type is not read; because the title is a non-empty literal, the result is always
     * getSourcePath() followed by a slash and that segment.
     */
    public String buildSourcePath(int type) {
        String singerDetailSource = getSourcePath();
        String title = "单曲";
        if (!TextUtils.isEmpty(title)) {
            return singerDetailSource + "/" + title;
        }

        return singerDetailSource;
    }


    /**
     * Sets up the list header: it hides the favourite button, labels the sort bar from sortType
     * and binds the random-play and edit buttons. A sortType outside 1–3 leaves the label text as
     * inflated.
     */
    private void initHeaderViews() {
        headerBg = findViewById(R.id.common_bar_header_bg);
        headerBg.findViewById(R.id.common_floater_view_bar_all_favorite).setVisibility(View.GONE);
        View randomPlayBtn = headerBg.findViewById(R.id.list_common_bar_header_randomplay);

        sortLayout = findViewById(R.id.singer_detail_song_source_layout);
        sortLabel = (TextView) findViewById(R.id.singer_detail_song_source_text);
        sortLayout.setVisibility(View.VISIBLE);
        switch (sortType) {
            case 1:
                sortLabel.setText(R.string.singer_songs_hot);
                break;
            case 2:
                sortLabel.setText(R.string.singer_songs_newest);
                break;
            case 3:
                sortLabel.setText(R.string.singer_songs_quality);
                break;
            default:
                break;
        }
        initSortPopup();

        // Clicking the sort bar opens the popup with the current type marked.
        sortLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sortPopup != null) {
                    sortPopup.showWithSelection(sortLayout, sortType);
                }
            }
        });

        headerBg.findViewById(R.id.list_common_bar_header_editmode).setOnClickListener(headerClickListener);

        // The header line is kept in a field so onSkinAllChanged can recolour it. Its height is
        // set to 15dp, and it is centred when its parent is a LinearLayout.
        View line = headerBg.findViewById(R.id.list_common_bar_header_line);
        headerLine = line;
        line.setVisibility(View.VISIBLE);
        ViewUtils.setMargins(line, 0, 0, 0, 0);

        ViewGroup.LayoutParams params = line.getLayoutParams();
        if (params != null) {
            params.height = DeviceUtils.dpToPx(getContext(), 15.0F);
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
            }
            line.setLayoutParams(params);
        }


        // The edit-mode header starts hidden and is shown only by turnToEditMode.
        editModeHeaderBg = findViewById(R.id.common_bar_edit_mode_header_bg);
        editModeHeaderBg.setOnClickListener(headerClickListener);
        editModeHeaderBg.setVisibility(View.GONE);

        // Random play is bound to the play-mode delegate when one exists; otherwise it gets
        // headerClickListener, which only reports the click because it acts just on the edit-mode
        // button.
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindModeGroupWithArrow(randomPlayBtn, getSourcePath());
        } else {
            randomPlayBtn.setOnClickListener(headerClickListener);
        }
    }

    /**
     * Every header click is reported with the source path; only the edit-mode button then switches
     * into edit mode.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            ClickEventTrace.reportHeaderSource(v.getId(), getContext(), getSourcePath());
            if (id == R.id.list_common_bar_header_editmode) {
                turnToEditMode();
            }

        }
    };

    /**
     * Edit mode needs at least one loaded song. It hides the location view and normal header,
     * shows the edit header, then configures the delegate (source type 4, singer name, source
     * path) before binding the adapter and list. An empty list shows a toast instead.
     */
    @Override
    public void turnToEditMode() {
        if (songAdapter != null && songAdapter.getCount() > 0) {
            detailFragment.getLocationViewDeleagate().hide();
            headerBg.setVisibility(View.GONE);
            editModeHeaderBg.setVisibility(View.VISIBLE);
            getEditModeDelegate().setSourceType(4);
            getEditModeDelegate().setPlaylistTitle(getSingerName());
            getEditModeDelegate().setSource(getSourcePath());
            getEditModeDelegate().bindAdapter(songAdapter, getListDelegate().getListView());
        } else {
            showToast(R.string.to_editmode_song_is_empty);
        }
    }

    /**
     * 初始化排序弹窗
     */
    private void initSortPopup() {
        // The popup reports choices to sortChangeListener; the arrow button is given to it and
        // also follows the sort bar's touch state below.
        sortPopup = new SongSortTypePopup(getContext(), sortChangeListener);
        final ImageButton arrowButton = (ImageButton) findViewById(R.id.singer_song_sort_arrow);
        sortPopup.setArrowButton(arrowButton);
        SongSortTypePopup.fixPopupScrollListener(sortPopup);
        // The arrow looks pressed while a finger is down on the sort bar and is released on up or
        // cancel.
        sortLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        arrowButton.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        arrowButton.setSelected(false);
                        break;
                }

                return false; // 事件没有消耗 还是要继续执行分发
            }
        });

    }

    /**
     * A choice is ignored without network and when it matches the current type; otherwise the list
     * is reloaded for the new order and the label updated. Other values fall to the default branch
     * and change nothing.
     */
    private SongSortTypePopup.SongSortListener sortChangeListener = new SongSortTypePopup.SongSortListener() {

        @Override
        public void onSortTypeSelected(int type) {
            if (!DisplayUtils.checkNetworkAvailable(getContext())) {
                return;
            }

            switch (type) {
                case 1:
                    if (sortType == 1) {
                        return;
                    }
                    changeSortType(1);
                    sortLabel.setText(R.string.singer_songs_hot);
                    break;
                case 2:
                    if (sortType == 2) {
                        return;
                    }
                    changeSortType(2);
                    sortLabel.setText(R.string.singer_songs_newest);
                    break;
                case 3:
                    if (sortType == 3) {
                        return;
                    }
                    changeSortType(3);
                    sortLabel.setText(R.string.singer_songs_quality);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Loading more fetches the page at the current pageIndex, which loadData advances only after a
     * page with songs arrives.
     */
    @Override
    protected void loadMore() {
        this.loadData();
    }

    /**
     * Repeating the current type does nothing. Before the view exists the type is only stored, and
     * the first load then uses it.
     */
    private void changeSortType(int sortType) {
        if (this.sortType == sortType) {
            return;
        }
        this.sortType = sortType;
        if (viewCreated) {
            refreshList();
        }
    }

    /**
     * Leaves edit mode first, then calls the base retry directly, so this class's onRetry
     * override, with its startTracking call, is not run for sort changes.
     */
    private void refreshList() {
        getEditModeDelegate().exitEditMode();
        super.onRetry();
    }

    /**
     * Without a ready network the failed state is shown and no request is made.
     */
    protected void loadFirstPage() {
        if (!isNetworkReady(true)) {
            showFailed();
            return;
        }

        this.loadData();
    }

    @Override
    protected void onRetry() {
        // The host restarts its load tracking before the shared refresh runs, as its own retry
        // does.
        this.detailFragment.startTracking();
        super.onRetry();
    }

    @Override
    protected void loadData() {
        // Cancelling the previous subscription keeps an earlier, slower request from appending its
        // page after this one.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        this.detailFragment.reportPageShow();
        showLoading();

        loading = true;
        // The page requested is pageIndex at call time. It advances only after a page with songs
        // arrives.
        loadSubscription = SingerDetailFetcher.loadSingerList(sortType, getSingerId(), pageIndex,
                new Action1<HifiProtocol.HifiSongResult>() {

                    @Override
                    public void call(HifiProtocol.HifiSongResult result) {
                        // A null result or one without success takes the failure branch; success
                        // always updates the total, even when the page is empty.
                        if (result != null && result.success) {
                            detailFragment.reportSongsLoaded(result.songs);
                            totalCount = result.total;
                            updateTitle(totalCount, getTitle());
                            if (!CollectionUtils.isEmpty(result.songs)) {
                                int pos = pageIndex;
                                songAdapter.addData(result.songs);
                                songAdapter.notifyDataSetChanged();
                                // The location view animates only for the first page, because
                                // pageIndex has not yet been incremented here.
                                locateView(pageIndex <= 1);

                                pageIndex++;
                                // Paging ends once the adapter holds at least the server total:
                                // with pages of 30 and a total of 45, the first page leaves 30 <
                                // 45 and the second reaches 45, so finished is set.
                                if (songAdapter.getSongList().size() >= result.total) {
                                    finished = true;
                                }
                                showContent();
                                if (pendingScrollTop) {
                                    scrollToPosition(0);
                                    pendingScrollTop = false;
                                }

                                // On API level 17 and below the root view is laid out again after
                                // 500 ms, rechecking that the view still exists when the runnable
                                // runs.
                                if (getView() != null && Build.VERSION.SDK_INT <= 17) {
                                    getView().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (getView() != null) {
                                                getView().requestLayout();
                                            }
                                        }
                                    }, 500);
                                }
                            } else {
                                // An empty page shows the empty state even if earlier pages are
                                // loaded; pageIndex is not advanced and finished is not set.
                                showEmpty();
                            }
                            updateHeaderVisibility();
                            updateLocationView();
                            if (DebugLog.isDebug) {
                                DebugLog.i("jdoe", "song loadData true");
                            }
                        } else {
                            // On failure the host's load tracking is paused before the failed
                            // state is shown.
                            detailFragment.pauseTracking();
                            showFailed();
                            if (DebugLog.isDebug) {
                                DebugLog.i("jdoe", "song loadData false");
                            }
                        }
                        // loading is reset and the footer spinner hidden on success, failure and
                        // error alike.
                        loading = false;
                        hideFooterLoading();
                    }

                }, new Action1<Throwable>() {

                    // A thrown error gets the same handling as an unsuccessful result: tracking
                    // paused, loading cleared, failed state shown and footer spinner hidden.
                    @Override
                    public void call(Throwable throwable) {
                        detailFragment.pauseTracking();
                        loading = false;
                        showFailed();
                        hideFooterLoading();
                        if (DebugLog.isDebug) {
                            DebugLog.i("jdoe", "song loadData error");
                        }
                    }
                });
    }

    /**
     * Posted to the list so it runs after the adapter change is applied. With the flag set, the
     * songs are located with animation; otherwise only the location view's position is updated.
     */
    private void locateView(final boolean animDivider) {
        getListView().post(new Runnable() {

            @Override
            public void run() {
                if(animDivider) {
                    detailFragment.getLocationViewDeleagate().locate(songAdapter.getSongList(), true, true);
                } else {
                    detailFragment.getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
                }

            }
        });
    }

    private void initBase() {

    }


    /**
     * Teardown undoes the setup: event bus, edit mode, pending load and the broadcast receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
        if (getEditModeDelegate() != null) {
            getEditModeDelegate().exitEditMode();
        }
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        if(songChangeReceiver != null) {
            BroadcastUtils.unregisterReceiver(songChangeReceiver);
        }

    }

    /**
     * The sort popup is closed when the fragment is paused here and again in onPause, so it does
     * not outlive either kind of pause.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (sortPopup != null) {
            sortPopup.dismiss();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sortPopup != null) {
            sortPopup.dismiss();
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The exposure tracker gets the visible count adjusted by resolveCount, not the raw
        // list count.
        getScrollTracker().onScroll(view, firstVisibleItem, resolveCount(firstVisibleItem, visibleItemCount),
                totalItemCount);
    }

    /**
     * Outside edit mode, the scroll delegate learns whether the list is moving (0 is the idle
     * state) and the location view is updated for the loaded songs.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        getScrollTracker().onScrollStateChanged(view, scrollState);
        if (!getEditModeDelegate().isEditing()) {
            if (scrollState == 0) {
                scrollDelegate.setScrolling(false);
            } else {
                scrollDelegate.setScrolling(true);
            }
            detailFragment.getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
        }
    }

    private NamedExposureCollector libraryTracker;
    private LocationViewDelegate.LocalLocationDelegate scrollDelegate;

    /**
     * Dragging the header does not scroll the list, so the exposure tracker gets a synthetic
     * scroll with the real visible count followed by an idle state. Nothing is reported when that
     * count is zero.
     */
    @Override
    public void onHeaderTouch(MotionEvent event, int x, int y, int touchSlop) {
        super.onHeaderTouch(event, x, y, touchSlop);
        if (getListView() != null && getListView().getAdapter() != null) {
            int offsetY = getRealVisibleCount();
            if (offsetY > 0) {
                getScrollTracker().onScroll(getListView(), getListView().getFirstVisiblePosition(), offsetY,
                        getListView().getAdapter().getCount());
                getScrollTracker().onScrollStateChanged(getListView(), 0);
            }
        }
    }

    /**
     * The exposure tracker is created on first use with a fixed name and then reused for all
     * scroll reports.
     */
    private NamedExposureCollector getScrollTracker() {
        if (libraryTracker == null) {
            libraryTracker = new NamedExposureCollector("乐库");
        }
        return libraryTracker;
    }

    public LocationViewDelegate.LocalLocationDelegate getScrollDelegate() {
        return scrollDelegate;
    }

    public SongListAdapter getSongAdapter() {
        return songAdapter;
    }

    /**
     * Stop-state broadcasts pass the current hash and extension to the adapter when both are
     * present. Local-file and cache broadcasts rescan the list. On metachanged after a tap the
     * list is redrawn; otherwise it is also relocated without animation. Actions with no branch
     * here are ignored.
     */
    private BroadcastReceiver songChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            if ("com.zaltatro.android.music.listchanged".equals(action)) {

            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                String hash = intent.getStringExtra("currentplayhashvalue");
                String extName = intent.getStringExtra("currentplayextname");
                if (hash != null && extName != null && songAdapter != null) {
                    songAdapter.setHashes(hash, extName);
                }
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)
                    || "com.zaltatro.viper.action.cache_complete".equals(action)
                    || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                rescanSongs();
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (songAdapter != null) {
                    if (itemClicked) {
                        songAdapter.notifyDataSetChanged();
                    } else {
                        detailFragment.getLocationViewDeleagate().locate(songAdapter.getSongList(), false, true);// 定位列表
                    }
                    songAdapter.notifyDataSetChanged();
                }
                // Cleared on every metachanged broadcast, so only the first track change after a
                // tap skips relocation.
                itemClicked = false;
            }
        }
    };

    /**
     * Registers the receiver for the playback, cache, account and login actions through
     * BroadcastUtils, and this fragment on the event bus; onDestroyView undoes both.
     */
    private void registerReceivers() {
        IntentFilter ifts = new IntentFilter();
        ifts.addAction("com.zaltatro.android.music.listchanged");
        ifts.addAction("com.zaltatro.android.music.changeto_stopstate");

        ifts.addAction("com.zaltatro.viper.action.local_audio_change");
        ifts.addAction("com.zaltatro.viper.action.cache_complete");

        ifts.addAction("android.intent.action.cloudmusic.success");
        ifts.addAction("com.zaltatro.viper.clear_song_cache");
        ifts.addAction("com.zaltatro.viper.user_logout");
        ifts.addAction("com.zaltatro.viper.user_login_success");
        ifts.addAction("com.zaltatro.viper.action.vip_state_change");// 切换VIp状态

        ifts.addAction("com.zaltatro.android.music.metachanged");
        ifts.addAction("action_login_activity_finish"); // 登陆activity finish 广播

        BroadcastUtils.registerLocal(songChangeReceiver, ifts);
        EventBusKeys.register(getContext().getClassLoader(), getClass().getName(), this);
    }

    /**
     * Copies the loaded songs, runs ScanUtil over the copy on an IO thread, then replaces the
     * adapter data with it on the main thread. The list then reflects what was loaded when the
     * rescan began. Errors are dropped and the list is left unchanged.
     */
    private void rescanSongs() {
        Observable.just(new ArrayList<KGSong>(songAdapter.getSongList()))
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<KGSong>, List<KGSong>>() {
                    @Override
                    public List<KGSong> call(List<KGSong> kgSongs) {
                        ScanUtil.addSongsToList(kgSongs, false);
                        return kgSongs;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<KGSong>>() {
                    @Override
                    public void call(List<KGSong> list) {
                        songAdapter.clearData();
                        songAdapter.setData(list);
                        songAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Network changes only redraw the rows, on the main thread, so they can refresh their state.
     */
    public void onEventMainThread(NetworkChangeEvent e) {
        songAdapter.notifyDataSetChanged();
    }

    /**
     * A skin change redraws the rows and recolours the stored header line with the bold-line
     * colour.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        if (headerLine != null) {
            headerLine.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.BOLD_LINE));
        }
    }

    @Override
	protected void updateTitle(int count, String title) {

    }

	/**
	 * The host's source path plus the song segment, or a fixed fallback path when no host is
	 * attached.
	 */
	@Override
	public String getSourcePath() {
		return detailFragment != null ? detailFragment.getSourcePath() + "/单曲" : "歌手页/单曲";
	}

    protected void onReset() {

    }

    private View headerLine;

    private void scrollToPosition(int position) {
    }
}
