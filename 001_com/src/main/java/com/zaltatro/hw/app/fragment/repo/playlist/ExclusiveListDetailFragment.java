/*
 * Shows a personal song list built from the user's recent listening. The header holds cover art, a
 * favorite toggle, play-all and download-all, and the list below has a favorite heart on each row,
 * row menus and an edit mode. Songs load through RecentWeekHelper callbacks or an Rx background
 * read of QqRecentPlay, chosen by the list_from argument, and both paths end in displaySongs and
 * finishApmTrace. Two weakly referenced handlers split the work: WorkHandler runs playback,
 * rescans and favorite reloads on a work looper, and UiHandler redraws the adapter and loads the
 * cover. FavCache holds the per-song favorite flags the adapter reads; a heart tap updates it at
 * once and stamps lastUpdateTime, and background reloads are held back for 3000 ms after that
 * stamp. Local broadcasts for playback, downloads, login and cloud favorites drive later
 * refreshes; the handlers and the receiver are created in onActivityCreated, so nothing that posts
 * to them may run earlier.
 */
package com.zaltatro.hw.app.fragment.repo.playlist;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.util.SuperiorImageHelper;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FavImageView;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.recentweek.RecentWeekCallback;
import com.zaltatro.android.recentweek.util.RecentWeekHelper;
import com.zaltatro.android.recentweek.util.RecentWeekHelper2;
import com.zaltatro.android.share.countersign.event.FlagHolder;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.utils.MusicInfo;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;
import com.zaltatro.hw.app.fragment.repo.playlist.util.SongListUtils;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.QqRecentPlay;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Page title for the framework's accelerated page animation; initViews sets the same text on the
 * title bar.
 */
@AnimationAccelerate(titleText = "专属音乐歌单")
public class ExclusiveListDetailFragment extends DelegateFragment implements View.OnClickListener, LocationViewDelegate.LocationViewHost {

    /**
     * Tag for the DebugLog output in checkFavState and in the broadcast receiver.
     */
    private static final String logTag = ExclusiveListDetailFragment.class.getSimpleName();
    /**
     * Overlay that holds the loading, refresh and empty bars. It is clickable while loading or
     * showing an error and not clickable once content is shown.
     */
    private View barsLayout;
    private LinearLayout loadingBar;
    private LinearLayout refreshBar;
    private View headerBar;
    private View listFooterView;
    private View loadMoreView;
    private View emptyView;
    private SkinMainFramLyout headerEditLayout;
    private View statusBar;
    private View editModeBar;
    private ImageView backgroundImage;
    private View blurTarget;
    private View blurImage;
    private View headerCtrlBar;
    /**
     * Both handlers are created in initReceiver, which runs from onActivityCreated; code that
     * posts to them before that point would find them null.
     */
    private UiHandler uiHandler;
    private WorkHandler workHandler;
    private KGCornerImageView headImage;
    private TextView fromText, songCountText, editCountText, progressInfoText;
    private CheckBox selectAllCheckBox;
    private SkinBasicTransIconBtn favButton;

    private RecentWeekHelper recentWeekHelper;
    private RecentWeekCallback recentWeekCallback;
    private Subscription subscription;

    private View contentLayout;

    /**
     * Favorite flags shown by the row hearts. The adapter gets this object as its FavChecker,
     * heart taps write to it directly, and loadFavStates refills it from the database.
     */
    private final FavCache favCache = new FavCache();
    /**
     * Song array for random play. barClickListener sets it on the main thread and WorkHandler
     * message 1 reads it on the work looper, so it has to be a field rather than a local.
     */
    private KGSong[] playSongs;
    private String coverUrl;
    private SongListAdapter songAdapter;
    private MessageDialog deleteDialog;
    /**
     * Captured once when the fragment is constructed. loadSongs passes this value to the
     * recent-week helper, so logging in after construction does not change which user's history is
     * loaded.
     */
    private final long userId = UserVipHelper.getLoginUserId();
    /**
     * Adapter positions queued by the play-later menu item while their fly animation runs;
     * playLaterHandler adds each queued song and then empties the list.
     */
    private final List<Integer> playLaterPositions = new ArrayList<>();
    /**
     * Adapter index last started from this page, -1 before any play. The play button passes it to
     * randomExcept when it picks a random start.
     */
    private int playingPosition = -1;
    /**
     * Row whose progress indicator was last made visible, so a tap on a different song can hide it
     * again.
     */
    private int lastClickPosition = 0;
    /**
     * Set by every row tap and cleared by the next metachanged broadcast. While it is set, that
     * broadcast redraws the whole list; otherwise it only updates the locate button.
     */
    private boolean dataChanged = false;
    /**
     * Value from countPlaylistByName or the add_net_fav_success broadcast; above 0 means a saved
     * copy of this list exists and toggleFavorite offers to delete it.
     */
    private int favPlaylistId = 0;
    /**
     * listName comes from the list_name argument and names both the header source text and the
     * saved favorite playlist. userKey is the play path that setSongOwner stamps on every loaded
     * song.
     */
    private String listName, userKey;
    /**
     * Passed to SongListUtils.splitSongsByType, which picks the songs of the loaded set that this
     * page shows.
     */
    private int listType;
    /**
     * Chooses the load path in loadSongs: 1 uses the recent-week helper, 2 uses the Rx read of
     * QqRecentPlay, and any other value starts no load.
     */
    private int listFrom;

    /**
     * Identifies this fragment instance to MyFavUtils and to the add-to-playlist dialog; it is
     * built from the identity hash code.
     */
    private final String instanceKey = String.valueOf(hashCode());

    /**
     * Set when the favorite button sends a logged-out user to the login page. It survives
     * finish_login only on a successful login, and the next cloud_music_saved broadcast then runs
     * toggleFavorite for the user and clears it.
     */
    private boolean waitingLogin = false;
    /**
     * True until showError, showContent or showEmpty runs. The delayed task in onActivityCreated
     * shows the spinner only if no result has arrived within 500 ms, so fast loads never flash it.
     */
    private boolean loadingPending = true;
    private LocationViewDelegate.LocalLocationDelegate locationViewHelper;

    /**
     * Elapsed-realtime stamp of the last heart toggle on a row. scheduleRefresh and showFavStates
     * compare against it so that a background favorite reload cannot overwrite a just-made change
     * during the next 3000 ms.
     */
    private volatile long lastUpdateTime = 0;

    /**
     * Load-time trace for this page. It starts in onCreate and again on each retry, and is
     * finished by finishApmTrace or by the offline branch of onActivityCreated.
     */
    private ApmDataTracker apmTracer = new ApmDataTracker(ApmDataEnum.APM_HIFI_EXCLUSIVE_LIST_DETAIL);

    /**
     * 图片加载器
     */
    protected com.zaltatro.android.common.widget.ImageLoader imageLoader;

    /**
     * Outer scroll container that collapses the header before the list itself scrolls; its scroll
     * fraction drives setHeaderAlpha.
     */
    protected KtvScrollableLayout scrollLayout;

    /**
     * Pixel heights computed in onViewCreated. headerHeight counts the status bar on top of the
     * header dimension, and together with barHeight it sets the target size of the blurred
     * background.
     */
    protected int statusBarHeight;
    protected int headerHeight;
    protected int barHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the trace at creation, so the reported time covers view setup as well as the
        // first load.
        apmTracer.startReport();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_exclusive_list_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusBarHeight = DisplayUtils.getStatusBarHeight(
                KGCommonApplication.getContext());
        // headerHeight is the header dimension without the title plus the status bar height;
        // setBlurredBackground uses it as the share of the cover that stays visible.
        headerHeight = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.kg_special_header_height_without_title) + statusBarHeight;

        barHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.hw_100px_height);
        imageLoader = new ImageLoader(getContext());
        initViews(view);
    }

    private void initViews(View view) {
        // The list, edit-mode and title delegates have to exist before the title bar, adapter and
        // list view are used further down.
        initListDelegates();
        // The title bar starts fully transparent over the header.
        getTitleDelegate().setTitleBarAlpha(0);
        view.findViewById(R.id.fl_title_bar).setVisibility(View.VISIBLE);
        // Keeps the locate button's left, top and bottom margins and sets an 80 dp right margin,
        // but only when the parent is a RelativeLayout; the params object is set back either way.
        ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.location_container).getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            int leftMargin = params.leftMargin;
            int topMargin = params.topMargin;
            int bottomMargin = params.bottomMargin;
            params.setMargins(leftMargin, topMargin,
                    DeviceUtils.dpToPx(getContext(), 80), bottomMargin);
        }
        view.findViewById(R.id.location_container).setLayoutParams(layoutParams);

        barsLayout = view.findViewById(R.id.layoutBars);
        // Pads the bars overlay by the status bar height so its content starts below the status
        // bar.
        barsLayout.setPadding(0, DisplayUtils.getStatusBarHeightPx(), 0, 0);
        loadingBar = (LinearLayout) view.findViewById(R.id.loading_bar);
        refreshBar = (LinearLayout) view.findViewById(R.id.refresh_bar);
        headerEditLayout = (SkinMainFramLyout) view.findViewById(R.id.common_bar_header_list_edit);
        emptyView = view.findViewById(R.id.common_empty);
        // Text for the empty view, which showEmpty reveals.
        final TextView tips = (TextView) emptyView.findViewById(R.id.show_tips);
        tips.setText("要多听歌，才能给你推荐哦");
        tips.setVisibility(View.VISIBLE);
        contentLayout = view.findViewById(R.id.song_list_content_layout);
        // Retry button. With a network it clears the list and the cached favorite flags, restarts
        // the load trace and loads again; without a network it stays on the error bar.
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.ensureNetworkAvailable(getContext())) {
                    showLoading();
                    if (songAdapter != null) {
                        songAdapter.clearData();
                        favCache.favStates.clear();
                        songAdapter.notifyDataSetChanged();
                    }
                    // A tracer left running from a previous attempt is aborted before the new one starts.
                    if (apmTracer.isReported()) apmTracer.abortReport();
                    apmTracer.startReport();
                    loadSongs();
                } else {
                    showError();
                }
            }
        });

        // Radio-mode adapter with an editable quick menu. Download status is hidden, and each row
        // shows a favorite heart whose state is read from favCache.
        songAdapter = new SongListAdapter(this, false, null,
                getListDelegate(),
                null, QuickMenuHelper.createEditableSongMenuFromFragment(this),
                SongListAdapter.MODE_RADIO);
        songAdapter.disableDownloadStatus();
        songAdapter.setCornerRadius(DeviceUtils.dpToPx(getContext(), 6));
        songAdapter.setFavDelay(400);
        songAdapter.setShowFavButton(true);
        // Runs when the user taps a row's heart. It makes sure the song has a row in the song
        // table, adds it to or removes it from the favorites playlist depending on its current
        // state, and writes the new state into favCache at once so the heart changes without
        // waiting for a reload.
        songAdapter.setCallbacks(new SongListAdapter.SongCallback() {
            @Override
            public void onSongSelected(KGSong song) {
                // Clears FavImageView's shared favored flag 300 ms after the tap, whatever happens
                // below.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FavImageView.favored = false;
                    }
                }, 300L);

                if (song == null)
                    return;

                KGMusic music = song.getMusic();
                String hash = song.getHash();
                // The playlist tables work with stored rows, so a song missing from the song table
                // is inserted first and read back. If the song has no music object, or the read
                // still finds nothing, the tap changes nothing.
                KGMusic dbMusic = SongDao.findByHash(hash);
                if (dbMusic == null) {
                    if (music == null)
                        return;
                    SongDao.insertMusic(song.getMusic());
                    dbMusic = SongDao.findByHash(hash);
                }
                if (dbMusic == null)
                    return;

                // Stamped before the playlist work. scheduleRefresh and showFavStates then hold
                // back background reloads for 3000 ms, so a reload that read the database before
                // this tap cannot put the old state back on the heart.
                lastUpdateTime = SystemClock.elapsedRealtime();
                dbMusic.setAudioId(song.getAudioId());
                dbMusic.setSourceType(4);

                // The favorites playlist is looked up by its fixed name with list type 2. When no
                // user is logged in, or that lookup fails, the playlist with id 1 is used instead.
                Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
                if (UserVipHelper.getLoginUserId() == 0 || playlist == null) {
                    playlist = KGPlayListDao.getPlaylistById(1L);
                }
                // The current state decides the direction: a song not yet in the playlist is added
                // and one already in it is removed. The posted FlagHolder carries the state as it
                // was before the change.
                boolean isFav = PlaylistSongDao.countByHash(playlist.getPlaylistId(), hash) > 0;
                EventBus.getDefault().post(new FlagHolder(isFav));
                if (!isFav) {
                    List<KGMusic> list = new ArrayList<>();
                    list.add(dbMusic);
                    // Adding goes through canAddToPlaylist first; if that refuses, favCache keeps
                    // its old value.
                    if (CloudFavoriteTool.canAddToPlaylist(playlist, list, true)) {
                        CloudFavoriteTool.getInstance().addToPlaylist(
                                true, list, playlist, false,
                                true, null, "personal_fm", false,
                                ((AbsBaseActivity) getActivity()).getMusicFeesDelegate());
                        // Cached flags are only written while a user is logged in; without one the
                        // heart shows whatever the next reload finds.
                        if (UserVipHelper.hasLoginUser()) {
                            favCache.favStates.put(song.getMusicInfo(), true);
                            favCache.favTimes.put(hash, new Pair<>(SystemClock.elapsedRealtime(), true));
                        }
                    }
                } else {
                    KGPlaylistMusic playlistMusic = PlaylistSongDao.findByHash(playlist.getPlaylistId(), hash);
                    if (playlistMusic != null) {
                        // Copies missing music details between the stored playlist row and the
                        // tapped song before the removal call.
                        PlayerUtils.copyMissingMusicInfo(playlistMusic.getMusic(), song.getMusic());
                        List<KGPlaylistMusic> list = new ArrayList<>();
                        list.add(playlistMusic);
                        if (CloudFavoriteTool.getInstance().removeFromPlaylist(getContext(), list, playlist.getPlaylistId(), false)) {
                            // Only playlists in edit mode 1 remove the song's playlist download
                            // entry as well.
                            if (playlist.getEditMode() == 1) {
                                DownloadManager.getInstance().removePlaylistDownload(playlistMusic.getHash(), playlist.getPlaylistId());
                            }
                            BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
                            if (UserVipHelper.hasLoginUser()) {
                                favCache.favStates.put(song.getMusicInfo(), false);
                                favCache.favTimes.put(hash, new Pair<>(SystemClock.elapsedRealtime(), false));
                            }
                        } else {
                            if (UserVipHelper.hasLoginUser()) {
                                favCache.favStates.put(song.getMusicInfo(), true);
                                favCache.favTimes.put(hash, new Pair<>(SystemClock.elapsedRealtime(), true));
                            }
                        }
                    }
                }
                songAdapter.notifyDataSetChanged();
            }

        }, favCache);

        // Locate button that scrolls the list to the playing song; it is bound to this list view
        // and adapter, and init has to follow enableLocationViewDeleagate.
        locationViewHelper = new LocationViewDelegate.LocalLocationDelegate(getKGPullListDelegate().getListView(), songAdapter);
        enableLocationViewDeleagate(locationViewHelper, this, 6);
        getLocationViewDeleagate().init();

        // Footer that shows the song count; updateSongCount puts it in place of loadMoreView once
        // songs are shown.
        listFooterView = getContext().getLayoutInflater().inflate(R.layout.playlist_list_foot, null);
        loadMoreView = createLoadMoreView();
        loadMoreView.setVisibility(View.GONE);

        // At first loadMoreView is the only footer, and it stays hidden until showContent.
        getKGPullListDelegate().addFooterView(loadMoreView, null, false);

        setUpHeaderViews();

        getKGPullListDelegate().setAdapter(songAdapter);
        getTitleDelegate().setTitle("专属音乐歌单");
        getTitleDelegate().setSearchVisible(false);
        getKGPullListDelegate().getListView().setSlideEnable(true);
        getKGPullListDelegate().getListView().setOnScrollListener(scrollListener);

        // The scroll container treats a cancel like an up and is told which inner view scrolls, so
        // it can hand scrolling over to the list once the header is collapsed.
        scrollLayout = (KtvScrollableLayout) findViewById(R.id.song_list_content_layout);
        scrollLayout.setHandleCancelAsUp(true);
        scrollLayout.getHelper().setCurrentScrollableContainer(new ScrollableHelper.ScrollableContainer() {
            @Override
            public View getScrollableView() {
                return getKGPullListDelegate().getListView();
            }
        });

        // Maximum collapse distance: the 620px header dimension minus the title bar height, the
        // navigation bar height and 15 dp. With a 620 px header, a 144 px title bar, no navigation
        // bar and 15 dp equal to 45 px, maxY is 431.
        scrollLayout.setMaxY((int) getContext().getResources().getDimension(R.dimen.hw_620px_height) - (int) getContext().getResources().getDimension(R.dimen.common_title_bar_height) - DisplayUtils.getNavigationBarHeight(getContext()) - DeviceUtils.dpToPx(getContext(), 15), true);

        scrollLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY, int range) {
                // currentY over maxY gives the collapse fraction, 0 when fully open and 1 when
                // fully collapsed.
                setHeaderAlpha((float) currentY / (float) maxY);
            }

            @Override
            public void onAction(MotionEvent ev, int currentY, int maxY, int range) {

            }
        });
    }

    private void initListDelegates() {

        // List callbacks: a row tap plays or pauses, and the row menu acts on a single song.
        enableKGPullListDelegate(new ListDelegate.ListDelegateCallback() {

            @Override
            public void onItemClick(ListView list, View view, int pos, long id) {
                // Offline, logged out or under traffic protection, a song that has no local file
                // in the preferred quality and is not available online is blocked with the
                // matching prompt. A song that is already playing is simply paused here.
                boolean hasNetwork = DisplayUtils.isNetworkConnected(getApplicationContext());
                boolean isLogin = LoginManager.isLoggedIn();
                boolean isTrafficProtected = CommonSettingPrefs.getInstance().isTrafficProtected();
                if (!hasNetwork || !isLogin || isTrafficProtected) {
                    // List positions include header rows; with one header, a tap at list position
                    // 3 is adapter song 2. A tap on the footer gives songPos equal to the count
                    // and skips the check.
                    int songPos = pos - list.getHeaderViewsCount();
                    if (songPos < songAdapter.getCount()) {
                        KGSong selectedSong = songAdapter.getSong(songPos);
                        if (selectedSong == null)
                            return;
                        if (PlaybackServiceUtil.isCurrentSong(selectedSong)
                                && PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                            return;
                        }
                        boolean isOnline = selectedSong.isAvailable();
                        com.zaltatro.common.entity.AudioQuality quality = AudioPlaybackUtils.getPreferredQuality(getApplicationContext());
                        int qualityIndex = LocalSongDao.checkQualityAvailable(selectedSong, quality);
                        // Only songs that have neither a usable local quality (the -1 result) nor
                        // online availability are checked. The network prompt comes first, then
                        // login, then the traffic confirmation; if none applies, playback goes
                        // ahead below.
                        if (qualityIndex == -1 && !isOnline) {
                            if (!hasNetwork) {
                                showToast(R.string.no_network);
                                return;
                            } else if (!isLogin) {
                                DisplayUtils.showLoginDialog(getContext());
                                return;
                            } else if (DisplayUtils.needsTrafficConfirm(getContext())) {
                                DisplayUtils.showMobileWarning(getContext(), "继续播放");
                                return;
                            }
                        }
                    }
                }

                // From here on pos is an adapter index.
                pos -= list.getHeaderViewsCount();
                if (pos < songAdapter.getCount()) {
                    final KGSong song = songAdapter.getSong(pos);
                    final int index = pos;
                    // Redraws before playback so the row state updates right away.
                    notifyDataSetChanged(songAdapter);
                    if (PlaybackServiceUtil.isCurrentSong(song)) {// 同一首歌的话，暂停或者播放
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                        } else {
                            PlaybackServiceUtil.play();
                        }
                        playingPosition = pos;
                    } else if (playingPosition == index && PlaybackServiceUtil.isCurrentSong(song)) {
                        final ListView lv = list;
                        final int position = pos - lv.getFirstVisiblePosition() + lv.getHeaderViewsCount();
                        final View animView = lv.getChildAt(position) == null ? view : lv.getChildAt(position);
                        final FlyAnimationUtil.AnimationCallback callback = new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                PlaybackServiceUtil.play();
                            }
                        };
                        FlyAnimationUtil.flyFromLeftEdge(getApplicationContext(), animView, callback);
                    } else {
                        // Moves the progress indicator from the previously tapped row to this one.
                        // The child index is the adapter index minus the first visible position
                        // plus the header count: song 7 with first visible position 4 and one
                        // header is child 4.
                        ListView lv = getListDelegate().getListView();
                        View cView = lv.getChildAt(lastClickPosition - lv.getFirstVisiblePosition() + lv.getHeaderViewsCount());
                        if (cView != null && cView.findViewById(android.R.id.progress) != null) {
                            cView.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
                        }
                        if (view.findViewById(android.R.id.progress) != null)
                            view.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);

                        lastClickPosition = pos;

                        if (song != null) {
                            // Animates from the row's visible child when it exists, otherwise from
                            // the tapped view, and starts playback only when the animation ends.
                            final int position = pos - list.getFirstVisiblePosition() + list.getHeaderViewsCount();
                            final View animView = list.getChildAt(position) == null ? view : list.getChildAt(position);
                            final FlyAnimationUtil.AnimationCallback callback = new FlyAnimationUtil.AnimationCallback() {
                                @Override
                                public void onAnimationFinished() {
                                    // The adapter array is read again inside the callback, so it
                                    // reflects the data at the end of the animation, while index
                                    // is the song index captured at tap time. Each song is tagged
                                    // with playSource 1018 and the queue starts at index.
                                    KGSong[] songs = songAdapter.getSongArray();
                                    if (songs != null && songs.length > 0) {
                                        BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(songs[index].getHash(), "", songs[index].getFileType()));
                                        if (songs.length > index && songs[index] != null) {
                                            songs[index].setSelected(true);
                                        }
                                        for (KGSong song1 : songs) song1.playSource = 1018;
                                        PlaybackServiceUtil.playAll(getContext(), songs, index, -3, getPagePath(), getContext().getMusicFeesDelegate());
                                    }
                                }
                            };
                            FlyAnimationUtil.flyFromLeftEdge(getApplicationContext(), animView, callback);
                            // playingPosition changes at tap time, before playback actually starts
                            // in the callback.
                            playingPosition = pos;
                        }
                    }

                }

                // Consumed by the next metachanged broadcast, which then redraws the full list.
                dataChanged = true;
            }

            @Override
            public void onMenuItemClick(MenuItem item, final int pos, View view) {
                ClickEventTrace.reportMenuSource(item.getItemId(), getApplicationContext(),
                        getSourcePath());
                int itemId = item.getItemId();
                // Stores the song as a search snapshot keyed by this class name before opening the
                // add-to-playlist flow; the vip_state_change branch of actionReceiver reopens the
                // dialog from that snapshot and then clears it.
                if (itemId == R.id.pop_rightmenu_addto) {
                    final KGSong song = songAdapter.getSong(pos);
                    List<KGSong> songList = new ArrayList<>();
                    songList.add(song);
                    SearchResultCache.getInstance().setCachedResult(new SearchResultCache.SearchSnapshot(
                            ExclusiveListDetailFragment.this.getClass().getName(), KGMusic.fromSongs(songList)));
                    KGSystemUtil.addToPlayList(getContext(), song, -1, "");
                } else if (itemId == R.id.pop_rightmenu_shareto) {
                    // Sharing needs both a network and a logged-in user; each missing one gets its
                    // own prompt.
                    if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
                        showToast(R.string.no_network);
                        return;
                    } else if (!LoginManager.isLoggedIn()) {
                        DisplayUtils.showLoginDialog(getContext());
                        return;
                    }
                    final ShareSong shareSong = ShareSong
                            .fromSong(songAdapter.getSong(pos));
                    shareSong.statSource = "14";
                    shareSong.statExtra = "1";
                    ShareHelper.shareSongTo(getContext(), shareSong, null);
                } else if (itemId == R.id.pop_rightmenu_download
                        || itemId == R.id.pop_rightmenu_single_buy
                        || itemId == R.id.pop_rightmenu_download_fee) {
                    // Download, single buy and paid download all take the same path; buy is true
                    // only for single buy, and a null song is ignored.
                    KGSong song = songAdapter.getSong(pos);
                    boolean buy = itemId == R.id.pop_rightmenu_single_buy;
                    if (song != null) {
                        String downloadPath = SDcardManager.resolvePath("/viper/down_c/default/");
                        downloadMusicWithSelector(song, downloadPath, buy);
                    }
                } else if (itemId == R.id.pop_rightmenu_playlater) {
                    // The song is added after the fly-in animation through playLaterHandler
                    // message 1, which adds every queued position and clears the queue, so later
                    // messages for taps made during the same animation find it empty.
                    playLaterPositions.add(pos);
                    FlyAnimationUtil.flyInToPlaylist(getApplicationContext(), view,
                            new FlyAnimationUtil.AnimationCallback() {
                                @Override
                                public void onAnimationFinished() {
                                    playLaterHandler.sendEmptyMessage(1);
                                }
                            });
                } else if (itemId == R.id.pop_rightmenu_play) {
                    // Plays the song right away, unlike play-later, which adds with false.
                    PlaybackServiceUtil.addSong(getApplicationContext(),
                            songAdapter.getSong(pos), true, getPagePath(),
                            getContext().getMusicFeesDelegate());
                } else if (itemId == R.id.pop_rightmenu_info) {
                    ConfirmDialogHelper.showScannedMusicConfirmDialog(songAdapter.getSong(pos).getMusic(),
                            ExclusiveListDetailFragment.this);
                } else if (itemId == R.id.pop_rightmenu_comment) {
                    KGSong song = songAdapter.getSong(pos);
                    CommentMenuHelper.openComments(
                            ExclusiveListDetailFragment.this,
                            song.getHash(),
                            song.getDisplayName(),
                            3, null,
                            "播放展开栏", song);
                } else if (itemId == R.id.pop_rightmenu_fav) {
                    MyFavUtils.getInstance().addFavorite(
                            getPageKey(),
                            songAdapter.getSong(pos).getMusic(), instanceKey,
                            getContext().getMusicFeesDelegate());
                }

            }

            @Override
            public boolean isMenuEnabled(int position) {
                int tempPosition = position - getListDelegate().getListView().getHeaderViewsCount();
                if (tempPosition == songAdapter.getCount()) {
                    return true;
                }
                KGSong song = songAdapter.getSong(tempPosition);
                if (song == null || !song.isAvailable()) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onMenuDismissed(int position) {
            }

        });

        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
            @Override
            public void onEditModeExit() {
                // Leaving edit mode restores the normal header bar, unchecks select-all and hides
                // the locate button if it is showing.
                if (editModeBar != null)
                    editModeBar.setVisibility(View.GONE);
                if (headerBar != null) headerBar.setVisibility(View.VISIBLE);
                if (selectAllCheckBox != null) selectAllCheckBox.setChecked(false);
                if (getLocationViewDeleagate() != null) {
                    if (!getLocationViewDeleagate().isHidden()) {
                        getLocationViewDeleagate().hide();
                    }
                }
            }

            @Override
            public void onTitleChanged(String title) {
                if (editCountText != null) editCountText.setText(title);
            }

            @Override
            public void onAllCheckedChanged(boolean isAllChecked) {
                // Reads the state from the delegate instead of using the argument.
                if (selectAllCheckBox != null)
                    selectAllCheckBox.setChecked(getEditModeDelegate().isAllChecked());
            }

            @Override
            public void downloadMusicWithSelector(KGSong[] songs, String savePath) {
            }

            @Override
            public void onCheckToggled() {
            }
        });

        enableSongSourceDelegate();

        enableTitleDelegate(null);
        enablePlayModeDelegate();
        initDelegates();

        getTitleDelegate().setSearchImage(R.drawable.comm_ic_yueku_playlist_search);
        // A multi-tap on the title scrolls the list back to its first row.
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                if (getKGPullListDelegate() != null
                        && getKGPullListDelegate().getListView() != null) {
                    getKGPullListDelegate().getListView().setSelection(0);
                }
            }
        });

        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read before any load, so setSongOwner has the play path to stamp on every loaded song.
        userKey = ViperUtils.getPlayPath();

        // Registers this fragment with the event bus under the activity's class loader and name;
        // onDestroy unregisters it.
        EventBusKeys.register(getActivity().getClassLoader(), getActivity().getClass().getName(), this);
        // initReceiver creates uiHandler and workHandler and reads the arguments, so it has to run
        // before the postDelayed below and before loadSongs, whose results use both.
        initReceiver();

        // Shows the spinner only if no final state has been reached after 500 ms.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingPending) showLoading();
            }
        }, 500L);

        // With a network a logged-in user is required: a logged-out user gets the login dialog and
        // the error bar instead of a load.
        if (DisplayUtils.isNetworkConnected(getContext())) {
            if (!LoginManager.isLoggedIn()) {
                DisplayUtils.showLoginDialog(getContext());
                showError();
                return;
            }
            loadSongs();
        } else if (apmTracer.isReported()) {
            apmTracer.reportNoFee();
            apmTracer.finishReport();
            apmTracer.completeReport();
        }
    }

    /**
     * Marks the header as favorite when a type-2 playlist with this name exists locally.
     */
    private void checkFavState(String name) {
        boolean isFav = KGPlayListDao.hasPlaylistName(name, 2);
        if (DebugLog.isDebugEnabled()) {
            DebugLog.log(logTag, "isFav = " + isFav + " " + name);
        }
        updateFavIcon(isFav);
    }

    /**
     * Created lazily with the shared callback; onDestroy releases it and drops the reference.
     */
    private RecentWeekHelper getRecentWeekHelper() {
        if (recentWeekHelper == null) {
            recentWeekHelper = new RecentWeekHelper(getContext(), getRecentWeekCallback());
        }
        return recentWeekHelper;
    }

    /**
     * Built once per fragment. cachedSongs and pendingSongs are allocated with it and returned on
     * every call, so the helper works on the same two lists for as long as the callback lives.
     */
    private RecentWeekCallback getRecentWeekCallback() {
        if (recentWeekCallback == null) {

            final ArrayList<KGSong> cachedSongs = new ArrayList<>();
            final ArrayList<KGSong> pendingSongs = new ArrayList<>();

            recentWeekCallback = new RecentWeekCallback() {
                @Override
                public void onLoadStart() {
                    // Shows the loading view as soon as loading starts. The trace is reported by
                    // onSongsLoaded or onLoadFailed.
                    runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading();
                        }
                    });
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onResult(boolean success, ArrayList<KGSong> results) {
                }

                @Override
                public boolean isInterrupted() {
                    return false;
                }

                @Override
                public void onSongsLoaded(ArrayList<KGSong> results) {
                    // Filters by listType and stamps, scans and shows the songs; an empty result
                    // shows the error bar. The trace counts as a success only when songs remain
                    // after filtering.
                    List<KGSong> songs = SongListUtils.splitSongsByType(results, listType);
                    if (CollectionUtils.isNotEmpty(songs)) {
                        setSongOwner(songs);
                        ScanUtil.addSongsToList(songs, false);
                        displaySongs(songs);
                        showContent();
                    } else {
                        showError();
                    }
                    finishApmTrace(CollectionUtils.isNotEmpty(songs));
                }

                @Override
                public void onLoadFailed() {
                    // The trace is finished before the error bar is posted to the UI thread.
                    finishApmTrace(false);
                    runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    });
                }

                @Override
                public void onDataChanged() {
                    if (songAdapter != null) {
                        songAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCountChanged(int count) {

                }

                @Override
                public ArrayList<KGSong> getCachedSongs() {
                    return cachedSongs;
                }

                @Override
                public ArrayList<KGSong> getPendingSongs() {
                    return pendingSongs;
                }
            };
        }
        return recentWeekCallback;
    }

    private View createLoadMoreView() {
        // Sets progressInfoText as a side effect; the footer is created hidden in initViews.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, null);
        progressInfoText = (TextView) v.findViewById(R.id.progress_info);
        progressInfoText.setText(R.string.more);
        return v;
    }

    /**
     * Swaps the load-more footer for the count footer and writes the count into both the footer
     * and the header. displaySongs calls it after every data change.
     */
    private void updateSongCount() {
        if (songAdapter != null) {
            if (listFooterView != null && loadMoreView != null) {
                ((TextView) listFooterView.findViewById(R.id.list_size_text)).setText("共有" + songAdapter.getCount() + "首歌曲");
                getKGPullListDelegate().removeFooterView(loadMoreView);
                getKGPullListDelegate().addFooterView(listFooterView, null, false);
            }
            songCountText.setText("共有" + songAdapter.getCount() + "首歌曲");
        }
    }

    public void setUpHeaderViews() {
        View header = findViewById(R.id.header_root);
        // The header becomes the list's slide header, with the 620px dimension as its default
        // height.
        getKGPullListDelegate().getListView().setSlideHeaderView(header);
        blurTarget = header.findViewById(R.id.blur_target);
        blurImage = header.findViewById(R.id.iv_blur);
        headerCtrlBar = findViewById(R.id.header_ctrl_bar);
        getKGPullListDelegate().getListView().setDefaultSlideHeaderViewHeight(
                getContext().getResources().getDimensionPixelSize(R.dimen.hw_620px_height)
        );
        favButton = (SkinBasicTransIconBtn) header.findViewById(R.id.exclusive_list_detail_btn_fav);
        headImage = (KGCornerImageView) header.findViewById(R.id.exclusive_list_detail_head_img);
        fromText = (TextView) header.findViewById(R.id.exclusive_list_detail_info_from);
        songCountText = (TextView) header.findViewById(R.id.playlist_detail_song_num);

        statusBar = findViewById(R.id.status_bar);
        headerBar = statusBar.findViewById(R.id.common_list_header_bar);

        findViewById(R.id.tv_list_common_bar_header_play_all).setVisibility(View.VISIBLE);

        View playAll = headerBar.findViewById(R.id.list_common_bar_header_randomplay);
        // With a play-mode delegate, the random-play control is bound to its mode group; without
        // one it falls back to barClickListener, which plays everything through WorkHandler.
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindModeGroupWithArrow(playAll, getSourcePath());
        } else {
            playAll.setOnClickListener(barClickListener);
        }

        headerBar.findViewById(R.id.list_common_bar_header_editmode)
                .setOnClickListener(barClickListener);
        headerBar.findViewById(R.id.ic_list_common_bar_header_editmode).setVisibility(View.GONE);
        headerBar.findViewById(R.id.ic_list_common_bar_header_editmode_img_view).setVisibility(View.VISIBLE);

        editModeBar = statusBar.findViewById(R.id.common_list_editmodebar_id);
        editModeBar.setOnClickListener(barClickListener);
        editModeBar.setVisibility(View.GONE);
        View selectallLayout = editModeBar.findViewById(R.id.common_editmode_bar_checkbox_layout);
        View cancelEditMode = editModeBar.findViewById(R.id.list_common_bar_header_cancel);
        editCountText = (TextView) editModeBar.findViewById(R.id.common_title_count_text);
        selectAllCheckBox = (CheckBox) editModeBar.findViewById(R.id.bar_checkbox);
        selectallLayout.setOnClickListener(barClickListener);
        cancelEditMode.setOnClickListener(barClickListener);

        // The header's play, download and favorite areas all go to this fragment's onClick.
        header.findViewById(R.id.exclusive_list_detail_layout_play).setOnClickListener(this);
        header.findViewById(R.id.exclusive_list_detail_layout_down).setOnClickListener(this);
        header.findViewById(R.id.exclusive_list_detail_layout_fav).setOnClickListener(this);
        backgroundImage = (ImageView) header.findViewById(R.id.iv_bg);

        setUpPlayButton();
    }

    private void setUpPlayButton() {
        // Hides the random-play label and shows the dedicated play button, whose clicks also go to
        // onClick.
        findViewById(R.id.tv_list_common_bar_header_randomplay).setVisibility(View.GONE);
        View playAll = findViewById(R.id.local_music_play_btn);
        findViewById(R.id.local_list_play_img).setPadding(DeviceUtils.dpToPx(getContext(), 10), 0, DeviceUtils.dpToPx(getContext(), 5), 0);
        playAll.setVisibility(View.VISIBLE);
        playAll.setOnClickListener(this);
    }

    private void updateFavIcon(boolean isFav) {
        // Does nothing before setUpHeaderViews has found the button.
        if (favButton != null) {
            if (isFav)
                favButton.setImageResource(R.drawable.viper_special_head_fav);
            else
                favButton.setImageResource(R.drawable.viper_special_head_un_fav);
        }
    }

    @Override
    public void turnToEditMode() {
        // Edit mode needs at least one song; otherwise only a toast is shown.
        if (songAdapter != null && songAdapter.getCount() > 0) {
            getLocationViewDeleagate().hide();
            headerBar.setVisibility(View.GONE);
            editModeBar.setVisibility(View.VISIBLE);
            getEditModeDelegate().setSourceType(4);
            getEditModeDelegate().setSource(getSourcePath());
            getEditModeDelegate().bindAdapter(songAdapter, getListDelegate().getListView());
        } else {
            showToast(R.string.to_editmode_song_is_empty);
        }
    }

    private void initReceiver() {
        uiHandler = new UiHandler(this);
        // Work messages run on the base class's work looper; UiHandler takes the looper of the
        // calling thread.
        workHandler = new WorkHandler(getWorkLooper(), this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        intentFilter.addAction("com.zaltatro.viper.action.cache_complete");
        intentFilter.addAction("com.zaltatro.viper.add_net_fav_success");
        intentFilter.addAction("com.zaltatro.viper.cloud_music_saved");
        intentFilter.addAction("com.zaltatro.viper.add_net_has_fav_list");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        intentFilter.addAction("com.zaltatro.viper.action.finish_login");
        intentFilter.addAction("com.zaltatro.viper.clear_song_cache");
        intentFilter.addAction("com.zaltatro.viper.action.vip_state_change");
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        intentFilter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("com.zaltatro.viper.action.download_complete");
        intentFilter.addAction("android.intent.action.cloudmusic.fail.song.outofspace");
        intentFilter.addAction("android.intent.action.cloudmusic.fail.fav.outofspace");
        // Registered with the local broadcast helper and unregistered in onDestroy.
        BroadcastUtils.registerLocal(actionReceiver, intentFilter);

        // Arguments are read here, after the handlers exist, so loadCover can post the cover URL
        // and checkFavState can use listName. Without arguments listFrom stays 0 and loadSongs
        // starts nothing.
        if (getArguments() != null) {
            listName = getArguments().getString("list_name");
            listType = getArguments().getInt("list_type");
            listFrom = getArguments().getInt("list_from");
            coverUrl = getArguments().getString("list_cover");
        }

        fromText.setText("来自 " + listName);
        loadCover();
        checkFavState(listName);
    }

    private void loadCover() {
        if (!TextUtils.isEmpty(coverUrl)) {
            Message msg = new Message();
            msg.obj = coverUrl;
            msg.what = 2;
            // Drops a pending cover message so only the latest URL is loaded.
            uiHandler.removeMessages(2);
            uiHandler.sendMessage(msg);
        }
    }

    private void loadSongs() {
        // listFrom 1 calls loadRange when RecentWeekHelper2 reports it available and loadWeek
        // otherwise, both with userId; the results arrive in the recent-week callback.
        if (listFrom == 1) {
            if (RecentWeekHelper2.isAvailable(getContext(), true)) {
                getRecentWeekHelper().loadRange(userId, userId);
            } else {
                getRecentWeekHelper().loadWeek(userId);
            }
        } else if (listFrom == 2) {
            // listFrom 2 reads and filters on the io scheduler, then stamps, shows the songs and
            // finishes the trace on the main thread.
            Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<String, List<KGSong>>() {
                        @Override
                        public List<KGSong> call(String s) {
                            return SongListUtils.splitSongsByType(QqRecentPlay.loadRecentPlaySongs(), listType);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<KGSong>>() {
                        @Override
                        public void call(List<KGSong> songs) {
                            if (CollectionUtils.isNotEmpty(songs)) {
                                setSongOwner(songs);
                                ScanUtil.addSongsToList(songs, false);
                                displaySongs(songs);
                                showContent();
                            } else {
                                showError();
                            }
                            finishApmTrace(CollectionUtils.isNotEmpty(songs));
                        }
                    });

        }
    }

    /**
     * Reports at most once per startReport. Clearing the reported flag turns any second call into
     * a no-op, so the success value comes from whichever call runs first.
     */
    private void finishApmTrace(boolean success) {
        if (apmTracer != null && apmTracer.isReported()) {
            apmTracer.finishReport();
            apmTracer.setFlag(success);
            apmTracer.completeReport();
            apmTracer.setReported(false);
        }
    }

    private void showLoading() {
        // Does not clear loadingPending; only a final state does that.
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        barsLayout.setClickable(true);
    }

    private void showError() {
        loadingPending = false;
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // The play and edit bar is hidden but keeps its space.
        statusBar.setVisibility(View.INVISIBLE);
        barsLayout.setClickable(true);
    }

    private void showContent() {
        loadingPending = false;
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // Shows the list and its bars and makes the overlay stop catching clicks.
        loadMoreView.setVisibility(View.VISIBLE);
        statusBar.setVisibility(View.VISIBLE);
        barsLayout.setClickable(false);
    }

    private void showEmpty() {
        // Leaves the status bar and content layout as they are.
        loadingPending = false;
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void refreshAdapter() {
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
    }

    private void playAtPositionWithAnim(final int position, View animView) {
        // Starts playback only after the fly animation ends, then records the position and
        // redraws.
        FlyAnimationUtil.flyFromViewPosition(getContext(), animView, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                playAtPosition(position);
                playingPosition = position;
                notifyAdapter();
            }
        });
    }

    private void playAtPosition(int position) {
        // position has to be a valid index into the adapter array; an empty or null array plays
        // nothing. Unlike the row-tap path, it passes true as the last playAll argument.
        KGSong[] songs = songAdapter.getSongArray();
        if (songs != null && songs.length > 0) {
            BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(songs[position].getHash(), "", songs[position].getFileType()));
            for (KGSong song : songs) song.playSource = 1018;
            PlaybackServiceUtil.playAll(getContext(), songs,
                    position, -3, getPagePath(),
                    getContext().getMusicFeesDelegate(), true);
        }
    }

    private void notifyAdapter() {
        notifyDataSetChanged(songAdapter);
    }

    @Override
    public void onLocationClick(View button) {
        // Locates the playing song in the current adapter list.
        getLocationViewDeleagate().locate(songAdapter.getSongList(), true, true, true);
    }

    public void setSongOwner(List<KGSong> songs) {
        if (songs == null)
            return;
        // Null songs are skipped; every other song gets this page's play path.
        for (KGSong song : songs) {
            if (song != null)
                song.setUserKey(userKey);
        }
    }

    public void displaySongs(final List<KGSong> songs) {
        if (songAdapter == null)
            return;
        songAdapter.setData(songs);
        songAdapter.notifyDataSetChanged();
        // The clone gives the background favorite lookup its own copy of the list, so later
        // adapter changes do not alter what it iterates.
        favCache.loadFavStates((Collection<KGSong>) songAdapter.getSongList().clone());

        // About 200 ms later scheduleRefresh queues a second reload through WorkHandler message 3;
        // when that reload starts it cancels the first subscription if it is still running.
        Observable.just("").subscribeOn(Schedulers.io())
                .delaySubscription(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        scheduleRefresh();
                    }
                });

        // Posted to the list view so locating runs after the new rows are laid out.
        getListDelegate().getListView().post(new Runnable() {
            @Override
            public void run() {
                getLocationViewDeleagate().locate(songs, true, true);
            }
        });
        updateSongCount();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BroadcastUtils.unregisterReceiver(actionReceiver);

        if (headerEditLayout != null) {
            headerEditLayout.resetBackground();
        }
        // Uses the same lock as the synchronized loadFavStates, so unsubscribing cannot interleave
        // with a new subscription being stored.
        synchronized (favCache) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        // Releases the helper and drops both references so a later load would build fresh ones.
        if (recentWeekHelper != null) {
            recentWeekHelper.release();
            recentWeekHelper = null;
        }
        if (recentWeekCallback != null) {
            recentWeekCallback = null;
        }
    }

    /**
     * Network changes can change which rows are playable, so the list is redrawn.
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    protected void toggleFavorite(View favButton) {
        // Favoriting needs a network and a logged-in user; each missing one gets its own prompt.
        if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
            showToast(R.string.no_network);
            return;
        } else if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
            return;
        }

        // A result above 0 means this list is already saved, and the button asks to delete it.
        // Called with null, which is the post-login path, it only shows a repeat toast.
        favPlaylistId = KGPlayListDao.countPlaylistByName(listName, 2);
        if (favPlaylistId > 0) {
            if (DebugLog.enabled)
                DebugLog.logDebug("SpecialDetailFragment", "删除每日推荐");
            if (favButton != null) {

                confirmDeletePlaylist(favPlaylistId);
            } else {
                showToast(R.string.kg_tip_fav_playlist_failure_Repeat);
            }
        } else if (songAdapter != null && songAdapter.getCount() > 0) {
            // Disables the button for 1000 ms so a quick second tap does not start a second save.
            DisplayUtils.disableViewFor(favButton, 1000);

            List<KGMusic> songList = new ArrayList<>();
            for (KGSong song : songAdapter.getSongList()) {
                songList.add(song.getMusic());
            }

            // The saved playlist is named after this list with list type 2, which matches the
            // lookups in checkFavState and actionReceiver.
            Playlist taskInfo = new Playlist();
            taskInfo.setName(listName);
            taskInfo.setPlayMode(1);
            taskInfo.setListType(2);
            taskInfo.setMediaType(0);

            CloudMusicModel cloudMusicModel = new CloudMusicModel();
            cloudMusicModel.setTipText(getContext().getString(R.string.kg_collect_playlist_success));
            cloudMusicModel.setCollectFlag(true);
            cloudMusicModel.setExtra("");
            cloudMusicModel.setSelectionMode(MusicActionTask.SelectionMode.ALl);

            CloudFavoriteTool.getInstance().favoriteSongs(
                    songList, taskInfo, cloudMusicModel,
                    getActivity(), getContext().getMusicFeesDelegate()
            );
        } else {
            showToast(R.string.all_favorite_song_is_empty);
        }
    }

    public void updateFavStateByCount(int cnt) {
        // Shows the favorite icon only for a positive value while a user id is set; logout passes
        // 0.
        if (cnt > 0 && UserVipHelper.getLoginUserId() > 0) {
            updateFavIcon(true);
        } else {
            updateFavIcon(false);
        }
    }


    /**
     * Created with the no-argument constructor when the fragment is built, so it runs on that
     * thread's looper.
     */
    private final Handler playLaterHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what != 1) return;
            // Each queued position is added as a later song; the list is cleared afterwards, so
            // one message handles every queued tap.
            for (int pos : playLaterPositions) {
                PlaybackServiceUtil.addSong(getApplicationContext(),
                        songAdapter.getSong(pos), false, getPagePath(),
                        getContext().getMusicFeesDelegate());
            }
            playLaterPositions.clear();
        }
    };

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Outside edit mode, tells the locate helper whether the list is scrolling and updates
            // the button on every scroll state change.
            if (!getEditModeDelegate().isEditing()) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    locationViewHelper.setScrolling(false);
                } else {
                    locationViewHelper.setScrolling(true);
                }
                getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    };

    private final View.OnClickListener barClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.list_common_bar_header_editmode) {
                turnToEditMode();
            } else if (id == R.id.list_common_bar_header_randomplay) {
                // Stored in the field that WorkHandler reads. An empty array shows a toast; a
                // pending message 1 is removed so repeated taps start only one playAll.
                playSongs = songAdapter.getSongArray();
                if (playSongs != null && playSongs.length == 0) {
                    showToast(R.string.emptyplaylist);
                    return;
                }

                workHandler.removeMessages(1);
                workHandler.sendEmptyMessage(1);
            } else if (id == R.id.list_common_bar_header_cancel) {
                getEditModeDelegate().exitEditMode();
            } else if (id == R.id.common_editmode_bar_checkbox_layout) {
                getEditModeDelegate().onSelectAllClick();
            }
        }

    };

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (DebugLog.isDebugEnabled()) {
                DebugLog.log(logTag, "action = " + action);
            }

            // Passes the stopped song's hash and extension to the adapter when both extras are
            // present.
            if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                String hash = intent.getStringExtra("currentplayhashvalue");
                String extName = intent.getStringExtra("currentplayextname");

                if (hash != null && extName != null && songAdapter != null) {
                    songAdapter.setHashes(hash, extName);
                }
            } else if ("com.zaltatro.viper.action.download_complete".equals(action)
                    || "com.zaltatro.viper.action.cache_complete".equals(action)
                    || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                // Rescans the shown songs on the work looper, which then asks UiHandler to redraw.
                workHandler.sendEmptyMessage(2);
            } else if ("com.zaltatro.viper.cloud_music_saved".equals(action)) {
                // Refreshes the icon from the saved playlist, then finishes a favorite that was
                // waiting for login.
                Playlist list = KGPlayListDao.getPlaylistByName(listName, 2);
                if (list != null) {
                    int id = list.getPlaylistId();
                    updateFavStateByCount(id);
                }
                if (waitingLogin) {
                    toggleFavorite(null);
                }
                waitingLogin = false;

            } else if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                // The icon changes only when the saved playlist's id matches the one in the
                // broadcast. Toasts follow only a collect that is not a delete: cloudResult 0, 1
                // and 2 each have their own message, and any other value shows none.
                dismissProgressDialog();
                int playlistId = intent.getIntExtra("playlistId", 0);
                Playlist list = KGPlayListDao.getPlaylistByName(listName, 2);
                if (list != null && list.getPlaylistId() == playlistId) {
                    favPlaylistId = playlistId;
                    updateFavStateByCount(playlistId);
                }

                final boolean isDelete = intent.getBooleanExtra("is_delete", false);
                final boolean iscollectPlaylist = intent.getBooleanExtra("iscollectPlaylist", false);
                int cloudResult = intent.getIntExtra("cloudResult", 0);
                if (!isDelete && iscollectPlaylist) {
                    if (cloudResult == 0) {
                        ToastUtils.show(getActivity(), "收藏歌单成功");
                    } else if (cloudResult == 1) {
                        ToastUtils.show(getActivity(), R.string.fees_cloud_success_some_need_buy);
                    } else if (cloudResult == 2) {
                        ToastUtils.show(getActivity(), R.string.fees_cloud_fail_need_buy);
                    }
                }

            } else if ("com.zaltatro.viper.add_net_has_fav_list".equals(action)) {
                Playlist list = KGPlayListDao.getPlaylistByName(listName, 2);
                if (list != null) {
                    int id = list.getPlaylistId();
                    updateFavStateByCount(id);
                }

            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                updateFavStateByCount(0);
            } else if ("com.zaltatro.viper.action.finish_login".equals(action)) {
                // Stays true only if it was already true and the login reports success; any other
                // finish clears it.
                if (waitingLogin && intent.getBooleanExtra("result_login", false))
                    waitingLogin = true;
                else
                    waitingLogin = false;
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                SearchResultCache.SearchSnapshot cache = SearchResultCache.getInstance().getCachedResult();
                // Only a snapshot keyed by this class reopens the add-to-playlist dialog, and the
                // snapshot is cleared afterwards so it is used once.
                if (cache != null && cache.getQuery().equals(ExclusiveListDetailFragment.this.getClass().getName())) {
                    CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(
                            getContext(), cache.getSongs(), -1, new CloudDialogCallback() {
                                @Override
                                public void onComplete() {
                                }
                            }, instanceKey);
                    SearchResultCache.getInstance().clearCachedResult();
                }
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // After a row tap the whole list is redrawn; otherwise only the locate button is
                // updated. Either way the flag is cleared.
                if (songAdapter != null) {
                    if (dataChanged) {
                        songAdapter.notifyDataSetChanged();
                    } else
                        getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
                }
                dataChanged = false;
            } else if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                // Cloud successes, deletes and out-of-space failures all reload favorite flags
                // through the 3000 ms guard.
                scheduleRefresh();
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                scheduleRefresh();
            } else if ("android.intent.action.cloudmusic.fail.song.outofspace".equals(action)
                    || "android.intent.action.cloudmusic.fail.fav.outofspace".equals(action)) {
                scheduleRefresh();
            }

        }
    };

    /**
     * Holds the fragment weakly and drops every message once it is gone or no longer alive.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<ExclusiveListDetailFragment> fragmentRef;

        public WorkHandler(Looper looper, ExclusiveListDetailFragment frag) {
            super(looper);
            fragmentRef = new WeakReference<ExclusiveListDetailFragment>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ExclusiveListDetailFragment frag = fragmentRef.get();
            if (frag == null || !frag.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Plays the array stored by barClickListener from its first song.
                    PlaybackServiceUtil.playAll(frag.getApplicationContext(), frag.playSongs,
                            0, -3, frag.getPagePath(),
                            frag.getContext().getMusicFeesDelegate());
                    return;
                case 2: {
                    if (frag == null || !frag.isAlive()) {
                        return;
                    }
                    // Rescans the shown songs, then has UiHandler redraw on its own thread.
                    ScanUtil.addSongsToList(frag.songAdapter.getSongList(), false);
                    frag.uiHandler.sendEmptyMessage(1);
                    break;
                }
                case 3: {
                    // Reloads favorite flags from a copy of the list; scheduleRefresh decides when
                    // this runs.
                    frag.favCache.loadFavStates((Collection<KGSong>) frag.songAdapter.getSongList().clone());
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Built in initReceiver with the no-looper constructor, so it runs on the thread that called
     * it; like WorkHandler it drops messages once the fragment is gone.
     */
    private static class UiHandler extends Handler {
        private WeakReference<ExclusiveListDetailFragment> fragmentRef;

        public UiHandler(ExclusiveListDetailFragment frag) {
            this.fragmentRef = new WeakReference<ExclusiveListDetailFragment>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ExclusiveListDetailFragment frag = fragmentRef.get();
            if (frag == null || !frag.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    frag.refreshAdapter();
                    break;
                case 2: {
                    // Message 2 carries the cover URL that loadCover sent.
                    String coverUrl = (String) msg.obj;
                    if (!TextUtils.isEmpty(coverUrl)) {
                        frag.loadCoverImage(coverUrl);
                    }
                    break;
                }
            }
        }
    }

    /**
     * One URL gives two images: the blurred background through ImageLoader, with a cache file name
     * built from the URL, and the head image through Glide, with the default icon as placeholder
     * and on error.
     */
    private void loadCoverImage(String imgPath) {
        if (!TextUtils.isEmpty(imgPath)) {
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
            String cacheKey = "" + imgPath;
            String thumbName = CommonConstants.IMAGE_CACHE_DIR + StringUtils.toCacheKey(cacheKey);
            imageLoader.loadBitmap(imgPath, thumbName, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String url) {
                    // The background is set only for a non-null bitmap with a URL.
                    if (bitmap != null && !TextUtils.isEmpty(url)) {
                        setBlurredBackground(bitmap);
                    }
                }
            });
        } else {
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(getContext())
                    .load(Integer.valueOf(R.drawable.viper_playlist_zone_default_icon))
                    .into(backgroundImage);
        }

        Glide.with(getContext())
                .load(imgPath)
                .placeholder(R.drawable.viper_playlist_zone_default_icon)
                .error(R.drawable.viper_playlist_zone_default_icon)
                .crossFade(500)
                .into(headImage);

    }

    private void setBlurredBackground(Bitmap thumb) {
        int screenWidth = DeviceUtils.getScreenWidth(getContext());
        DeviceUtils.getRealScreenHeight(getContext());

        // Target height is the header plus the bar below it; the bitmap is scaled to screen width
        // by that height.
        int expectedHeight = headerHeight + barHeight;

        thumb = SuperiorImageHelper.scaleBitmap(getContext(), thumb, screenWidth, expectedHeight);

        final int w = thumb.getWidth();
        final int h = thumb.getHeight();

        // 剪切图片
        int src_x = 0;
        int src_y = 0;
        int src_w = w;
        // Keeps the top part in the ratio of header to target height. With headerHeight 600,
        // barHeight 100 and a scaled height of 700, src_h is 600; a scaled height of 350 gives
        // 300.
        int src_h = h * headerHeight / expectedHeight;

        // Skips the crop when any size comes out zero or negative.
        if (src_w <= 0 || src_h <= 0 || screenWidth <= 0) {
            return;
        }

        thumb = BitmapUtils3.crop(thumb, src_x, src_y, src_w, src_h);
        backgroundImage.setImageDrawable(new BitmapDrawable(thumb));
    }

    private void scheduleRefresh() {
        workHandler.removeMessages(3);
        // Runs now if the last heart toggle was at least 3000 ms ago, otherwise in 3000 ms. A
        // toggle 1000 ms ago delays the reload to 4000 ms after it, so showFavStates then accepts
        // the result.
        workHandler.sendEmptyMessageDelayed(3, SystemClock.elapsedRealtime() - lastUpdateTime >= 3000 ? 0 : 3000);
    }

    private void confirmDeletePlaylist(final int playlistId) {
        // A dialog that is still showing is dismissed before a new one replaces it.
        MessageDialog dialog = deleteDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = new MessageDialog(getContext());
        deleteDialog = dialog;
        dialog.setCanceledOnTouchOutside(false);
        deleteDialog.setTitleVisible(false);
        deleteDialog.setMessage(getContext().getString(R.string.kg_tip_delete_playlist));
        deleteDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The icon is reset only when cancelFavoritePlaylist reports success; that call
                // gets both the success and the failure texts.
                if (CloudPlaylistManager.getInstance().cancelFavoritePlaylist(getContext(), playlistId,
                        getContext().getString(R.string.kg_tip_unfoucusplaylist_success),
                        getContext().getString(R.string.kg_tip_unfoucusplaylist_fail))) {
                    updateFavIcon(false);
                }

            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        deleteDialog.show();
    }

    private void setHeaderAlpha(float alpha) {
        // The header controls fade out as the blurred image fades in. At alpha 0.25, for example
        // currentY 150 and maxY 600, the target and control bar are at 0.75 and the blurred image
        // at 0.25.
        View target = blurTarget;
        float reverseAlpha = 1.0F - alpha;
        target.setAlpha(reverseAlpha);
        headerCtrlBar.setAlpha(reverseAlpha);
        blurImage.setAlpha(alpha);
    }

    /**
     * The adapter asks test for each row. favStates is filled by heart taps and by loadFavStates;
     * favTimes records the time and state of each tap by hash.
     */
    class FavCache implements SongListAdapter.FavChecker {

        public Map<MusicInfo, Boolean> favStates = new ConcurrentHashMap<>();
        public Map<String, Pair<Long, Boolean>> favTimes = new ConcurrentHashMap<>();

        @Override
        public boolean test(KGSong song) {
            // Songs without an entry count as not favored.
            if (favStates.containsKey(song.getMusicInfo())) {
                return favStates.get(song.getMusicInfo());
            }
            return false;
        }

        /**
         * Synchronized so that replacing the subscription cannot overlap with onDestroy's
         * unsubscribe; a null list is ignored and leaves any running reload alone.
         */
        public synchronized void loadFavStates(final Collection<KGSong> list) {
            if (list == null) return;
            if (subscription != null && !subscription.isUnsubscribed())
                subscription.unsubscribe();
            subscription = Observable.just(list)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Collection<KGSong>, Map<MusicInfo, Boolean>>() {
                        @Override
                        public Map<MusicInfo, Boolean> call(Collection<KGSong> list) {
                            Playlist playlist;
                            // Logged-in users are checked against the playlist named by
                            // kg_navigation_my_fav with type 2, others against playlist id 1. If
                            // neither exists, null is emitted and showFavStates only redraws.
                            if (UserVipHelper.hasLoginUser()) {
                                playlist = KGPlayListDao.getPlaylistByName(getContext().getString(R.string.kg_navigation_my_fav), 2);
                            } else {
                                playlist = KGPlayListDao.getPlaylistById(1L);
                            }
                            if (playlist == null)
                                return null;

                            List<MusicInfo> favSongList = PlaylistSongDao.getMusicInfos(playlist.getPlaylistId());
                            Map<MusicInfo, Boolean> favSongSet = new HashMap<>();
                            Map<MusicInfo, Boolean> songs = new HashMap<>();
                            // The favorites go into a hash map for fast lookup; the result maps
                            // each shown song to whether it is in that set, so songs not found are
                            // stored as false.
                            for (MusicInfo song : favSongList) {
                                favSongSet.put(song, false);
                            }
                            for (KGSong song : list) {
                                if (song != null) {
                                    boolean isFav = favSongSet.containsKey(song.getMusicInfo());
                                    songs.put(song.getMusicInfo(), isFav);
                                }
                            }
                            return songs;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Map<MusicInfo, Boolean>>() {
                        @Override
                        public void call(Map<MusicInfo, Boolean> l) {
                            showFavStates(l);
                        }

                        public void showFavStates(Map<MusicInfo, Boolean> l) {
                            // The whole result is dropped within 3000 ms of a heart toggle, so a
                            // reload that read the database before the tap cannot overwrite it.
                            if (SystemClock.elapsedRealtime() - lastUpdateTime < 3000) {
                                return;
                            }
                            if (l != null) {
                                // Merges the new flags into the cache; entries for songs no longer
                                // shown stay as they were.
                                favStates.putAll(l);
                            }
                            songAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Redraws rows so they pick up the new skin.
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Pending cover loads, redraws and work messages are dropped before the views go away.
        removeUiCallbacks();
        cancleHandler(workHandler);
        super.onDestroyView();
    }

    public void removeUiCallbacks() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_floater_view_bar_all_favorite
                || id == R.id.exclusive_list_detail_layout_fav) {
            // A logged-out user is sent to login, and the list name is registered so it can be
            // saved after login; waitingLogin lets the cloud_music_saved broadcast finish the
            // favorite.
            if (UserVipHelper.getLoginUserId() == 0) {
                KGSystemUtil.startLoginFragment(getContext(), true, false);
                waitingLogin = true;
                CloudPlaylistManager.registerPlaylistToFav(listName);
                return;
            }
            // Clears a pending add-to-playlist snapshot so a later VIP change does not reopen that
            // dialog.
            SearchResultCache.getInstance().clearCachedResult();
            toggleFavorite(v);
        } else if (id == R.id.exclusive_list_detail_layout_play
                || id == R.id.local_music_play_btn) {
            if (!IpCheckHelper.isIpForbidden()) {
                IpCheckHelper.showForbiddenTip(1001);
                return;
            }
            // In RANDOM mode the start is the index returned by randomExcept for the song count
            // and playingPosition; in other modes playback starts at song 0.
            int position = PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM
                    ? CommonUtils.randomExcept(songAdapter.getCount(), playingPosition) : 0;
            playAtPositionWithAnim(position, v);
            BackgroundServiceUtil.trackTask(new
                    EasyTraceTask(getContext(), EasyTraceIds.PLAY_ALL)
                    .setSource(getSourcePath()));
        } else if (id == R.id.exclusive_list_detail_layout_down) {
            // A second tap within 1.5 s is ignored.
            if (FeeChecker.isFastDoubleClick()) {
                return;
            }
            if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
                showToast(R.string.no_network);
                return;
            }

            // Copies the adapter list into an array and hands every song to the download selector;
            // an empty list downloads nothing but the action is still tracked.
            if (songAdapter != null && songAdapter.getSongList() != null && songAdapter.getSongList().size() > 0) {
                String downloadPath = SDcardManager.resolvePath("/viper/down_c/default/");
                int len = songAdapter.getSongList().size();
                KGSong[] songs = new KGSong[len];
                for (int i = 0; i < len; i++) {
                    songs[i] = songAdapter.getSongList().get(i);
                }
                downloadMusicWithSelector(songs, downloadPath);
            }
            BackgroundServiceUtil.trackTask(new
                    EasyTraceTask(KGApplication.getContext(), EasyTraceIds.DOWNLOAD_ALL)
                    .setSource(getSourcePath()));
        }
    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }


}
