/*
 * Shows a paged list of new songs and lets the user play, favourite, download, share and
 * batch-edit them. onActivityCreated creates the repository, a UI handler and a work-looper
 * handler, and registers a local broadcast receiver. It then asks the WorkHandler for page
 * pageIndex. The work thread turns the repository's KGMusic items into KGSong rows and hands them
 * to UiHandler, which appends them, moves to the next page after a full page of 50, and starts a
 * favourite-state lookup. Idle scrolling at the bottom requests the next page. FavStateCache is
 * shared with the adapter, and lastFavActionTime holds database refreshes back for
 * refreshIntervalMs after a local favourite toggle.
 */
package com.zaltatro.hw.app.fragment.repo;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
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

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FavImageView;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillSettings;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillFeedbackConfig;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.share.countersign.event.FlagHolder;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.utils.MusicInfo;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.biz.repo.HifiRepository;
import com.zaltatro.hw.biz.repo.entity.SingleSongInfoEntity;
import com.zaltatro.hw.biz.repo.impl.ViperRecommRepo;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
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

public class ViperNewSongListFragment extends ViperSingleSongBaseFragment implements View.OnClickListener, LocationViewDelegate.LocationViewHost {
    /**
     * Text of the loading footer built by createFooterView; it is set to the "more" string.
     */
    private TextView progressInfoText;
    private View barsLayout;
    private SongListAdapter songAdapter;
    private LinearLayout loadingBar;
    private LinearLayout refreshBar;
    private View emptyView;
    private View contentLayout;
    private ImageView titleTextBg;
    /**
     * Created in registerSongReceiver on the thread running onActivityCreated, with that thread's
     * looper; receives page results and view updates from the work thread.
     */
    private UiHandler uiHandler;
    /**
     * Runs on getWorkLooper(); does the blocking repository, scan and playback calls so they stay
     * off the UI handler.
     */
    private WorkHandler workHandler;
    private HifiRepository songRepository;
    /**
     * Set true by work message 1 before a page is fetched and cleared by UI message 1 or
     * refreshList, so a second load request is ignored while one is in flight.
     */
    public boolean isLoading;
    private View footerLoadingView;
    private View listFooterView;
    protected KtvScrollableLayout scrollableLayout;
    /**
     * The favourite-state lookup in progress. loadFavStates cancels the old one before starting a
     * new one, so only the latest result reaches the adapter; onDestroy cancels it too.
     */
    private Subscription loadSubscription;
    private View statusBarView;
    /**
     * Passed to the adapter as its FavChecker, so the heart shown on each row comes from this
     * cache.
     */
    private FavStateCache favStateCache = new FavStateCache();
    /**
     * Index of the song last started from this list; -1 until something is played. The play-all
     * button passes it to CommonUtils.randomExcept in random mode.
     */
    private int playingPosition = -1;
    /**
     * Adapter position whose row last had its progress indicator shown; used to hide that
     * indicator on the next click.
     */
    private int lastClickedPosition = 0;
    /**
     * Positions queued by the "play later" menu item. They are added after the fly animation ends
     * and cleared once playHandler has queued them.
     */
    private List<Integer> pendingPlayPositions = new ArrayList<>();
    private boolean pendingLoginResult = false;
    /**
     * Identity string of this instance, passed to the add-to-playlist dialog and to MyFavUtils.
     */
    private final String instanceTag = String.valueOf(hashCode());
    private SkinMainFramLyout skinLayout;
    private int statusBarHeight;
    private CheckBox selectAllCheckBox;
    /**
     * Set by every item click, so the next metachanged broadcast redraws the whole list instead of
     * only moving the location marker.
     */
    private boolean pendingListRefresh = false;
    private boolean firstLoad = true;
    /**
     * elapsedRealtime of the last favourite toggle in onSongSelected. scheduleRefresh and
     * applyFavMap compare it with refreshIntervalMs to keep a stale database read from overwriting
     * the toggle.
     */
    private volatile long lastFavActionTime = 0;
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the fragment.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Message 1 adds each queued position to the play queue through addSong with false, as
            // set by the "play later" menu, and then empties the queue so no song is added twice.
            if (message.what == 1) {
                Iterator<Integer> it = ViperNewSongListFragment.this.pendingPlayPositions.iterator();
                while (it.hasNext()) {
                    PlaybackServiceUtil.addSong(ViperNewSongListFragment.this.getApplicationContext(), ViperNewSongListFragment.this.songAdapter.getSong(it.next().intValue()), false, ViperNewSongListFragment.this.getPagePath(), ViperNewSongListFragment.this.getContext().getMusicFeesDelegate());
                }
                ViperNewSongListFragment.this.pendingPlayPositions.clear();
            }
        }
    };
    /**
     * True when the last list row is visible and more pages remain; read when scrolling stops.
     */
    private boolean atBottom;
    /**
     * Drives paging and the location marker. Both are left alone while edit mode is on.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (!ViperNewSongListFragment.this.getEditModeDelegate().isEditing()) {
                // Scroll state 0 is SCROLL_STATE_IDLE. A page is only requested once the list
                // comes to rest at the bottom, not on every scroll frame.
                if (scrollState == 0) {
                    ViperNewSongListFragment.this.locationDelegate.setScrolling(false);
                    if (ViperNewSongListFragment.this.atBottom) {
                        ViperNewSongListFragment.this.requestLoad();
                    }
                } else {
                    ViperNewSongListFragment.this.locationDelegate.setScrolling(true);
                }
                ViperNewSongListFragment.this.getLocationViewDeleagate().updateLocation(ViperNewSongListFragment.this.songAdapter.getDatas());
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View childAt;
            if (firstVisibleItem == 0 && (childAt = absListView.getChildAt(0)) != null) {
                childAt.getTop();
            }
            // Example: first visible 40, 10 visible, 50 total gives 50 >= 50, so the bottom is
            // reached. After endReached is set it stays false, so no further pages are requested.
            if (firstVisibleItem + visibleItemCount >= totalItemCount && !ViperNewSongListFragment.this.endReached) {
                ViperNewSongListFragment.this.atBottom = true;
            } else {
                ViperNewSongListFragment.this.atBottom = false;
            }
        }
    };
    /**
     * Shared by the edit-mode button, the random-play button (when there is no play-mode
     * delegate), the cancel button and the select-all area.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.list_common_bar_header_editmode) {
                ViperNewSongListFragment.this.turnToEditMode();
            } else if (id == R.id.list_common_bar_header_randomplay) {
                // Takes a snapshot of the song array for work message 2. Removing a pending
                // message 2 first collapses repeated taps into one playAll call.
                ViperNewSongListFragment.this.randomPlaySongs = ViperNewSongListFragment.this.songAdapter.getSongArray();
                if (ViperNewSongListFragment.this.randomPlaySongs == null || ViperNewSongListFragment.this.randomPlaySongs.length != 0) {
                    ViperNewSongListFragment.this.workHandler.removeMessages(2);
                    ViperNewSongListFragment.this.workHandler.sendEmptyMessage(2);
                    return;
                }
                // Reached only when the adapter returns an empty array.
                ViperNewSongListFragment.this.showToast((int) R.string.emptyplaylist);
            } else if (id == R.id.list_common_bar_header_cancel) {
                ViperNewSongListFragment.this.getEditModeDelegate().exitEditMode();
            } else if (id == R.id.common_editmode_bar_checkbox_layout) {
                ViperNewSongListFragment.this.getEditModeDelegate().onSelectAllClick();
            }
        }
    };
    private View headerView;
    private View editModeBar;
    private View listHeaderBar;
    private View editModeButton;
    private View randomPlayButton;
    private View cancelButton;
    private View checkboxLayout;
    /**
     * 1-based page number sent to the repository. appendSongs increments it after a full page and
     * refreshList resets it.
     */
    private int pageIndex = 1;
    private boolean unusedFlagX = false;
    private boolean unusedFlagY = false;
    /**
     * Set once a page shorter than 50 arrives. It stops further loads from scrolling and decides
     * whether the list-size footer is swapped in.
     */
    private boolean endReached = false;
    /**
     * Registered through BroadcastUtils.registerLocal in registerSongReceiver and unregistered in
     * onDestroy. Each action either is ignored, updates the adapter directly, or sends work to a
     * handler.
     */
    private BroadcastReceiver songChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("devlog", "action = " + action);
            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                return;
            }
            // Hands the adapter the hash and extension of the song now in stop state. If either
            // extra is missing, or the adapter is not built yet, nothing happens.
            if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                String hashValue = intent.getStringExtra("currentplayhashvalue");
                String extName = intent.getStringExtra("currentplayextname");
                if (hashValue != null && extName != null && ViperNewSongListFragment.this.songAdapter != null) {
                    ViperNewSongListFragment.this.songAdapter.setHashes(hashValue, extName);
                    return;
                }
                return;
            }
            // Local files changed. Work message 3 rescans the current list and then redraws it.
            if ("com.zaltatro.viper.action.download_complete".equals(action)
                    || "com.zaltatro.viper.action.cache_complete".equals(action)
                    || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                ViperNewSongListFragment.this.workHandler.sendEmptyMessage(3);
                return;
            }
            // These account and cloud actions are in the filter but are ignored here.
            if ("com.zaltatro.viper.cloud_music_saved".equals(action)
                    || "com.zaltatro.viper.add_net_fav_success".equals(action)
                    || "com.zaltatro.viper.add_net_has_fav_list".equals(action)
                    || "com.zaltatro.viper.user_login_success".equals(action)
                    || "com.zaltatro.viper.user_logout".equals(action)) {
                return;
            }
            if ("com.zaltatro.viper.action.finish_login".equals(action)) {
                // pendingLoginResult ends true only when it was already true and the intent
                // reports a successful login; every other case sets it false.
                if (!ViperNewSongListFragment.this.pendingLoginResult) {
                    ViperNewSongListFragment.this.pendingLoginResult = false;
                } else if (intent.getBooleanExtra("result_login", false)) {
                    ViperNewSongListFragment.this.pendingLoginResult = true;
                } else {
                    ViperNewSongListFragment.this.pendingLoginResult = false;
                }
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                // Only a cached snapshot whose query is this fragment's class name is consumed.
                // It is cleared afterwards, so it is handled at most once.
                SearchResultCache.SearchSnapshot cachedResult = SearchResultCache.getInstance().getCachedResult();
                if (cachedResult != null && cachedResult.getQuery().equals(ViperNewSongListFragment.class.getName())) {
                    CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(ViperNewSongListFragment.this.getContext(), cachedResult.getSongs(), -1L, new CloudDialogCallback() {
                        @Override
                        public void onComplete() {
                        }
                    }, ViperNewSongListFragment.this.instanceTag);
                    SearchResultCache.getInstance().clearCachedResult();
                }
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // With a pending refresh from an item click the whole list is redrawn. Otherwise
                // only the location marker follows the new track. The flag is cleared either way.
                if (ViperNewSongListFragment.this.songAdapter != null) {
                    if (ViperNewSongListFragment.this.pendingListRefresh) {
                        ViperNewSongListFragment.this.songAdapter.notifyDataSetChanged();
                    } else {
                        ViperNewSongListFragment.this.getLocationViewDeleagate().updateLocation(ViperNewSongListFragment.this.songAdapter.getDatas());
                    }
                }
                ViperNewSongListFragment.this.pendingListRefresh = false;
            } else if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                // Each cloud result below calls scheduleRefresh, so the favourite states are read
                // again, held back if a toggle was just made.
                ViperNewSongListFragment.this.scheduleRefresh();
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                ViperNewSongListFragment.this.scheduleRefresh();
            } else if ("android.intent.action.cloudmusic.fail.song.outofspace".equals(action) || "android.intent.action.cloudmusic.fail.fav.outofspace".equals(action)) {
                ViperNewSongListFragment.this.scheduleRefresh();
            }
        }
    };
    private LocationViewDelegate.LocalLocationDelegate locationDelegate;
    private TextView selectCountText;
    private View blurTarget;
    private ImageView bgImage;
    private View normalTitleBar;
    private View editModeTitleBar;
    private KGSong[] randomPlaySongs;

    /**
     * Favourite state per song. favByMusic is keyed by MusicInfo and answers the adapter.
     * favTimeByHash records the time and new state of each toggle made while logged in. Both are
     * concurrent maps.
     */
    class FavStateCache implements SongListAdapter.FavChecker {
        public Map<MusicInfo, Boolean> favByMusic = new ConcurrentHashMap();
        public Map<String, Pair<Long, Boolean>> favTimeByHash = new ConcurrentHashMap();

        FavStateCache() {
        }

        @Override
        public boolean test(KGSong song) {
            if (this.favByMusic.containsKey(song.getMusicInfo())) {
                return ((Boolean) this.favByMusic.get(song.getMusicInfo())).booleanValue();
            }
            return false;
        }

        /**
         * Reads the favourite playlist off the main thread and merges the result on the main
         * thread. A null collection is ignored. Callers pass a clone of the adapter data, so the
         * io thread never iterates the live list.
         */
        public void loadFavStates(Collection<KGSong> collection) {
            if (collection == null) {
                return;
            }
            if (ViperNewSongListFragment.this.loadSubscription != null && !ViperNewSongListFragment.this.loadSubscription.isUnsubscribed()) {
                ViperNewSongListFragment.this.loadSubscription.unsubscribe();
            }
            ViperNewSongListFragment.this.loadSubscription = Observable.just((Object) collection).subscribeOn(Schedulers.io()).map(new Func1<Object, Object>() {
                @Override
                public Object call(Object songs) {
                    return fetchFavMap((Collection<KGSong>) songs);
                }

                public Map<MusicInfo, Boolean> fetchFavMap(Collection<KGSong> collection) {
                    Playlist playlist;
                    // A logged-in user's favourites are the type-2 playlist named by the my-fav
                    // string resource. Otherwise playlist id 1 is used.
                    if (UserVipHelper.hasLoginUser()) {
                        playlist = KGPlayListDao.getPlaylistByName(ViperNewSongListFragment.this.getContext().getString(R.string.kg_navigation_my_fav), 2);
                    } else {
                        playlist = KGPlayListDao.getPlaylistById(1L);
                    }
                    if (playlist == null) {
                        // A missing playlist yields null. applyFavMap then leaves the cache as it
                        // is and only redraws.
                        return null;
                    }
                    List<MusicInfo> musicInfos = PlaylistSongDao.getMusicInfos(playlist.getPlaylistId());
                    // Used only as a set of the playlist's songs; the false values are never read.
                    Map favourites = new HashMap();
                    Map<MusicInfo, Boolean> favStates = new HashMap();
                    for (MusicInfo info : musicInfos) {
                        favourites.put(info, Boolean.valueOf(false));
                    }
                    // Example: playlist {A, B} and songs [A, C, null] give {A: true, C: false};
                    // null songs are skipped.
                    for (KGSong kGSong : collection) {
                        if (kGSong != null) {
                            boolean containsKey = favourites.containsKey(kGSong.getMusicInfo());
                            favStates.put(kGSong.getMusicInfo(), Boolean.valueOf(containsKey));
                        }
                    }
                    return favStates;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object favStates) {
                    applyFavMap((Map) favStates);
                }

                // Example with refreshIntervalMs at 3000: a toggle at 10000 ms and a result at
                // 11500 ms gives 1500 < 3000, so the result is dropped and the adapter is not
                // redrawn.
                public void applyFavMap(Map<MusicInfo, Boolean> map) {
                    // A fav was toggled locally just now; skip the stale database result.
                    if (SystemClock.elapsedRealtime() - ViperNewSongListFragment.this.lastFavActionTime < ViperNewSongListFragment.refreshIntervalMs) {
                        return;
                    }
                    if (map != null) {
                        // putAll merges, so entries for songs missing from this result keep their
                        // old values.
                        FavStateCache.this.favByMusic.putAll(map);
                    }
                    ViperNewSongListFragment.this.songAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Main-thread handler that holds the fragment weakly. Queued messages do not keep it alive,
     * and messages are ignored once it is gone or no longer alive.
     */
    private static class UiHandler extends Handler {
        private WeakReference<ViperNewSongListFragment> fragmentRef;

        public UiHandler(ViperNewSongListFragment viperNewSongListFragment) {
            this.fragmentRef = new WeakReference(viperNewSongListFragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ViperNewSongListFragment viperNewSongListFragment = (ViperNewSongListFragment) this.fragmentRef.get();
            if (viperNewSongListFragment != null && viperNewSongListFragment.isAlive()) {
                switch (message.what) {
                    case 1:
                        // Page result from work message 1. isLoading is cleared and the content
                        // shown even when the list is null, so a failed page does not block later
                        // loads.
                        ArrayList songs = (ArrayList) message.obj;
                        if (songs != null) {
                            viperNewSongListFragment.appendSongs(songs);
                        }
                        viperNewSongListFragment.isLoading = false;
                        viperNewSongListFragment.showContent();
                        return;
                    case 2:
                        viperNewSongListFragment.showRefreshBar();
                        return;
                    case 3:
                        viperNewSongListFragment.updateListSizeFooter();
                        return;
                    case 4:
                        viperNewSongListFragment.notifyAdapterChanged();
                        return;
                    case 5:
                        viperNewSongListFragment.showEmpty();
                        return;
                    case 9:
                        viperNewSongListFragment.showLoading();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Work-thread handler that holds the fragment weakly. 1 loads a page, 2 plays the random-play
     * snapshot, 3 rescans the list, 4 refreshes favourite states.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<ViperNewSongListFragment> fragmentRef;

        public WorkHandler(Looper looper, ViperNewSongListFragment viperNewSongListFragment) {
            super(looper);
            this.fragmentRef = new WeakReference(viperNewSongListFragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ViperNewSongListFragment viperNewSongListFragment = (ViperNewSongListFragment) this.fragmentRef.get();
            if (viperNewSongListFragment != null && viperNewSongListFragment.isAlive()) {
                SingleSongInfoEntity singleSongInfoEntity;
                switch (message.what) {
                    case 1:
                        // Collapses overlapping requests. The flag is set here on the work thread
                        // and cleared on the UI thread when the page has been appended.
                        if (!viperNewSongListFragment.isLoading) {
                            viperNewSongListFragment.isLoading = true;
                            List<KGSong> pageSongs = new ArrayList();
                            if (viperNewSongListFragment.songRepository != null) {
                                // Asks for pageIndex of type 1. A missing repository is treated
                                // like a failed call.
                                singleSongInfoEntity = viperNewSongListFragment.songRepository.getSingleSongInfo(1, viperNewSongListFragment.pageIndex);
                            } else {
                                singleSongInfoEntity = null;
                            }
                            // A failed or null result leaves pageSongs empty. The empty page still
                            // goes to the UI, where its size of 0 (not 50) marks the end of the
                            // list.
                            if (singleSongInfoEntity != null && singleSongInfoEntity.isSuccess()) {
                                List songs;
                                List noSongs = new ArrayList();
                                if (singleSongInfoEntity.getData() != null) {
                                    songs = singleSongInfoEntity.getData();
                                } else {
                                    songs = noSongs;
                                }
                                Iterator it = songs.iterator();
                                while (it.hasNext()) {
                                    KGMusic kGMusic = (KGMusic) it.next();
                                    String imageUrl = kGMusic.getAlbumImageUrl();
                                    KGSong song = KGSong.fromKGMusic(kGMusic);
                                    song.setType(1);
                                    song.setMvHash(kGMusic.getMvHash());
                                    song.setExtraInfo(String.valueOf(kGMusic.getExtraInfo()));
                                    // Example: ".../{size}/cover.jpg" becomes ".../120/cover.jpg".
                                    // A URL without the placeholder, or an empty one, is replaced
                                    // by "album".
                                    if (TextUtils.isEmpty(imageUrl) || !imageUrl.contains("{size}")) {
                                        song.setImageUrl("album");
                                    } else {
                                        song.setImageUrl(imageUrl.replace("{size}", "120"));
                                    }
                                    pageSongs.add(song);
                                }
                            }
                            Message pageMessage = new Message();
                            // Each page goes through ScanUtil.addSongsToList on the work thread
                            // before the UI sees it.
                            ScanUtil.addSongsToList(pageSongs, false);
                            pageMessage.obj = pageSongs;
                            pageMessage.what = 1;
                            // Any earlier page message not yet delivered is removed before this
                            // one is queued.
                            viperNewSongListFragment.getUiHandler().removeMessages(1);
                            viperNewSongListFragment.getUiHandler().sendMessage(pageMessage);
                            return;
                        }
                        return;
                    case 2:
                        // Plays the snapshot taken by the random-play button from index 0, after
                        // setting the play-source label this page uses for every play.
                        UserVipHelper.setPlaySource("推荐页-新歌热歌");
                        PlaybackServiceUtil.playAll(viperNewSongListFragment.getApplicationContext(), viperNewSongListFragment.randomPlaySongs, 0, -3L, viperNewSongListFragment.getPagePath(), viperNewSongListFragment.getContext().getMusicFeesDelegate());
                        return;
                    case 3:
                        if (viperNewSongListFragment != null && viperNewSongListFragment.isAlive()) {
                            // Rescans a clone, so the adapter's live list is not iterated on this
                            // thread. UI message 4 then redraws the rows.
                            ScanUtil.addSongsToList((List) viperNewSongListFragment.songAdapter.getDatas().clone(), false);
                            viperNewSongListFragment.getUiHandler().sendEmptyMessage(4);
                            return;
                        }
                        return;
                    case 4:
                        // Runs from scheduleRefresh's delayed message. loadFavStates moves the
                        // database read to an io thread by itself.
                        viperNewSongListFragment.favStateCache.loadFavStates((Collection) viperNewSongListFragment.songAdapter.getDatas().clone());
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Window in milliseconds after a favourite toggle during which database reads of favourite
     * state are held back or dropped.
     */
    private static long refreshIntervalMs = 3000;

    @Override
    public int getThisPage() {
        // Fixed page id this fragment reports to its base class.
        return 41;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.viper_new_song_list_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setupViews(view);
    }

    /**
     * Order matters. registerSongReceiver creates both handlers, which requestLoad and the
     * receiver need, and setupBackgrounds needs the views found in onViewCreated. Loading starts
     * only when the network is up and online mode is on.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        boolean is_login;
        EventBusKeys.register(getActivity().getClassLoader(), getActivity().getClass().getName(), this);
        this.songRepository = new ViperRecommRepo();
        registerSongReceiver();
        setupBackgrounds();
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_520287));
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            is_login = LoginManager.isOnlineMode();
            if (is_login) {
                showLoading();
                requestLoad();
            } else {
                // Online mode off: an offline dialog appears and the refresh bar lets the user
                // retry.
                DisplayUtils.showOfflineDialog(getContext());
                showRefreshBar();
            }
        } else {
            showRefreshBar();
        }
    }

    @Override
    public void onDestroyView() {
        clearUiMessages();
        cancleHandler(this.workHandler);
        super.onDestroyView();
    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }

    /**
     * Removes every pending message and runnable, including the delayed reset posted by
     * onSongSelected.
     */
    public void clearUiMessages() {
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }
    }

    private void emptyHook() {
    }

    /**
     * Registers the list, edit-mode, song-source, title and play-mode delegates and then
     * initializes them. It must run before the adapter is built, which needs getListDelegate().
     */
    private void setupListDelegate() {
        enableKGPullListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public void onItemClick(ListView listView, View view, int listPosition, long j) {
                boolean networkAvailable = DisplayUtils.isNetworkAvailable(ViperNewSongListFragment.this.getApplicationContext());
                boolean is_login = LoginManager.isOnlineMode();
                boolean offlinePlayEnabled = CommonSettingPrefs.getInstance().isTrafficProtected();
                // Extra check only when there is no network, online mode is off, or traffic
                // protection is on. A song with no local file at the current quality that is not itself
                // a local song is stopped here with a toast or a dialog. Every other case falls
                // through to the normal play path.
                if (!networkAvailable || !is_login || offlinePlayEnabled) {
                    // List positions count header rows, so they are subtracted. Positions at or
                    // past the adapter count, such as footers, skip this check.
                    int position = listPosition - listView.getHeaderViewsCount();
                    if (position < ViperNewSongListFragment.this.songAdapter.getCount()) {
                        KGSong song = ViperNewSongListFragment.this.songAdapter.getSong(position);
                        if (song == null) {
                            return;
                        }
                        // Tapping the song that is playing pauses it even when offline.
                        if (PlaybackServiceUtil.isCurrentSong(song) && PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                            return;
                        }
                        boolean localSong = song.isLocalSong();
                        // checkQualityAvailable returning -1 means there is no local copy at the
                        // preferred quality. Only then, and only for non-local songs, do the three
                        // blocking cases below apply, in order: no network, offline mode,
                        // mobile-data confirmation.
                        if (LocalSongDao.checkQualityAvailable(song, AudioPlaybackUtils.getPreferredQuality(ViperNewSongListFragment.this.getApplicationContext())) == -1 && !localSong) {
                            if (!networkAvailable) {
                                ViperNewSongListFragment.this.showToast((int) R.string.no_network);
                                return;
                            }
                            if (!is_login) {
                                DisplayUtils.showOfflineDialog(ViperNewSongListFragment.this.getContext());
                                return;
                            }
                            if (DisplayUtils.needsTrafficConfirm(ViperNewSongListFragment.this.getContext())) {
                                DisplayUtils.showMobileWarning(ViperNewSongListFragment.this.getContext(), "继续播放");
                                return;
                            }
                        }
                    }
                }
                final int songPosition = listPosition - listView.getHeaderViewsCount();
                int count = ViperNewSongListFragment.this.songAdapter.getCount();
                UserVipHelper.setPlaySource("推荐页-新歌热歌");
                // Guards against taps on footer rows, whose position is at or past the song count.
                if (songPosition < count) {
                    KGSong song = ViperNewSongListFragment.this.songAdapter.getSong(songPosition);
                    ViperNewSongListFragment.this.notifyDataSetChanged(ViperNewSongListFragment.this.songAdapter);
                    // Tapping the current song toggles play and pause instead of restarting the
                    // list.
                    if (PlaybackServiceUtil.isCurrentSong(song)) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                        } else {
                            PlaybackServiceUtil.play();
                        }
                        ViperNewSongListFragment.this.playingPosition = songPosition;
                    } else if (ViperNewSongListFragment.this.playingPosition == songPosition && PlaybackServiceUtil.isCurrentSong(song)) {
                        int rowIndex = songPosition - listView.getFirstVisiblePosition();
                        View rowView = listView.getChildAt(rowIndex + listView.getHeaderViewsCount());
                        if (rowView == null) {
                            rowView = view;
                        }
                        FlyAnimationUtil.flyFromViewPosition(ViperNewSongListFragment.this.getApplicationContext(), rowView, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                PlaybackServiceUtil.play();
                            }
                        });
                    } else {
                        // Example: last clicked 12, first visible 10, one header gives child 3.
                        // Visibility 4 is INVISIBLE and 0 is VISIBLE, so the spinner moves from
                        // the old row to the tapped one.
                        View lastClickedView = listView.getChildAt(ViperNewSongListFragment.this.lastClickedPosition - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
                        if (lastClickedView != null && lastClickedView.findViewById(android.R.id.progress) != null) {
                            lastClickedView.findViewById(android.R.id.progress).setVisibility(4);
                        }
                        if (view.findViewById(android.R.id.progress) != null) {
                            view.findViewById(android.R.id.progress).setVisibility(0);
                        }
                        ViperNewSongListFragment.this.lastClickedPosition = songPosition;
                        // A null song skips playback, but the spinner has already moved.
                        if (song != null) {
                            int rowIndex = songPosition - listView.getFirstVisiblePosition();
                            View rowView = listView.getChildAt(rowIndex + listView.getHeaderViewsCount());
                            if (rowView == null) {
                                rowView = view;
                            }
                            // Playback starts when the fly animation ends. The whole list is
                            // played from songPosition, with its current path key built from the
                            // song's hash and mix id, the clicked song flagged, and every song's
                            // source set to 1014.
                            FlyAnimationUtil.flyFromViewPosition(ViperNewSongListFragment.this.getApplicationContext(), rowView, new FlyAnimationUtil.AnimationCallback() {
                                @Override
                                public void onAnimationFinished() {
                                    KGSong[] songs = ViperNewSongListFragment.this.songAdapter.getSongArray();
                                    if (songs != null && songs.length > 0) {
                                        BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(new KGSong[]{songs[songPosition]}[0].getHashValue(), "", new KGSong[]{songs[songPosition]}[0].getMixId()));
                                        if (songs.length > songPosition) {
                                            if (songs[songPosition] != null) {
                                                songs[songPosition].setFromListClick(true);
                                            }
                                        }
                                        for (KGSong kGSong : songs) {
                                            kGSong.songSource = 1014;
                                        }
                                        PlaybackServiceUtil.playAll(ViperNewSongListFragment.this.getContext(), songs, songPosition, -3L, ViperNewSongListFragment.this.getPagePath(), ViperNewSongListFragment.this.getContext().getMusicFeesDelegate());
                                    }
                                }
                            });
                            ViperNewSongListFragment.this.playingPosition = songPosition;
                        }
                    }
                    // Any click on a real row turns off the daily-bill feedback dialog flag.
                    DailyBillSettings.getInstance().putBoolean("show_feedback_dialog", false);
                }
                // Set for every click, including taps on footers or blocked plays.
                ViperNewSongListFragment.this.pendingListRefresh = true;
            }

            @Override
            public boolean canSlideItem(int position) {
                position -= ViperNewSongListFragment.this.getListDelegate().getListView().getHeaderViewsCount();
                if (position == ViperNewSongListFragment.this.songAdapter.getDataCount()) {
                    return true;
                }
                KGSong song = ViperNewSongListFragment.this.songAdapter.getSong(position);
                if (song != null && song.isLocalSong()) {
                    return false;
                }
                return true;
            }

            @Override
            public void onMenuItemClick(MenuItem menuItem, int position, View view) {
                ClickEventTrace.reportMenuSource(menuItem.getItemId(), ViperNewSongListFragment.this.getApplicationContext(), ViperNewSongListFragment.this.getSourcePath());
                int itemId = menuItem.getItemId();
                UserVipHelper.setPlaySource("推荐页-新歌热歌");
                if (itemId == R.id.pop_rightmenu_playlater) {
                    // The position is queued now but handed to playHandler only when the fly
                    // animation ends, so the song joins the queue after the visual.
                    ViperNewSongListFragment.this.pendingPlayPositions.add(Integer.valueOf(position));
                    FlyAnimationUtil.flyInToPlaylist(ViperNewSongListFragment.this.getApplicationContext(), view, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            ViperNewSongListFragment.this.playHandler.sendEmptyMessage(1);
                        }
                    });
                } else if (itemId == R.id.pop_rightmenu_addto) {
                    KGSong song = ViperNewSongListFragment.this.songAdapter.getSong(position);
                    List chosen = new ArrayList();
                    chosen.add(song);
                    // A snapshot keyed by this class name is stored before the dialog opens. The
                    // vip_state_change branch of the receiver uses it to reopen the
                    // add-to-playlist dialog and then clears it.
                    SearchResultCache.getInstance().setCachedResult(new SearchResultCache.SearchSnapshot(ViperNewSongListFragment.class.getName(), KGMusic.fromSongs(chosen)));
                    KGSystemUtil.addToPlayList(ViperNewSongListFragment.this.getContext(), song, -1L, "");
                } else if (itemId == R.id.pop_rightmenu_comment) {
                    KGSong song = ViperNewSongListFragment.this.songAdapter.getSong(position);
                    CommentMenuHelper.openComments(ViperNewSongListFragment.this, song.getHashValue(), song.getDisplayName(), 3, null, "播放展开栏", song);
                } else if (itemId != R.id.pop_rightmenu_info) {
                    if (itemId == R.id.pop_rightmenu_match_mv) {
                        new MvPlaybackHelper(ViperNewSongListFragment.this).playSongs(ViperNewSongListFragment.this.songAdapter.getDatas(), ViperNewSongListFragment.this.getSourcePath(), position, -1);
                    } else if (itemId != R.id.pop_rightmenu_play) {
                        if (itemId == R.id.pop_rightmenu_shareto) {
                            if (!DisplayUtils.isNetworkAvailable(ViperNewSongListFragment.this.getApplicationContext())) {
                                ViperNewSongListFragment.this.showToast((int) R.string.no_network);
                            } else if (LoginManager.isOnlineMode()) {
                                ShareSong shareSong = ShareSong.fromKGSong(ViperNewSongListFragment.this.songAdapter.getSong(position));
                                shareSong.statSource = "14";
                                shareSong.statExtra = "1";
                                ShareHelper.shareSongTo(ViperNewSongListFragment.this.getContext(), shareSong, null);
                            } else {
                                DisplayUtils.showOfflineDialog(ViperNewSongListFragment.this.getContext());
                            }
                        } else if (itemId == R.id.pop_rightmenu_download || itemId == R.id.pop_rightmenu_single_buy || itemId == R.id.pop_rightmenu_download_fee) {
                            KGSong song = ViperNewSongListFragment.this.songAdapter.getSong(position);
                            boolean singleBuy = itemId == R.id.pop_rightmenu_single_buy;
                            if (song != null) {
                                ViperNewSongListFragment.this.downloadMusicWithSelector(song, SDcardManager.resolveFile("/viper/down_c/default/"), singleBuy);
                            }
                        } else if (itemId == R.id.pop_rightmenu_fav) {
                            MyFavUtils.getInstance().addFavorite(ViperNewSongListFragment.this.getPageKey(), ViperNewSongListFragment.this.songAdapter.getSong(position).toKGMusic(), ViperNewSongListFragment.this.instanceTag, ViperNewSongListFragment.this.getContext().getMusicFeesDelegate());
                        }
                    } else {
                        // The play item adds the song through addSong with true, unlike
                        // play-later, which passes false.
                        PlaybackServiceUtil.addSong(ViperNewSongListFragment.this.getApplicationContext(), ViperNewSongListFragment.this.songAdapter.getSong(position), true, ViperNewSongListFragment.this.getPagePath(), ViperNewSongListFragment.this.getContext().getMusicFeesDelegate());
                    }
                } else {
                    // The info item opens the scanned-music confirm dialog for the song.
                    ConfirmDialogHelper.showScannedMusicConfirmDialog(ViperNewSongListFragment.this.songAdapter.getSong(position).toKGMusic(), ViperNewSongListFragment.this);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
            @Override
            public void onCheckToggled() {
                CheckBox checkBox = ViperNewSongListFragment.this.selectAllCheckBox;
            }

            @Override
            public void onAllCheckedChanged(boolean allChecked) {
                // Reads the delegate's all-checked state instead of the argument.
                if (ViperNewSongListFragment.this.selectAllCheckBox != null) {
                    ViperNewSongListFragment.this.selectAllCheckBox.setChecked(ViperNewSongListFragment.this.getEditModeDelegate().isAllChecked());
                }
            }

            @Override
            public void onTitleChanged(String title) {
                if (ViperNewSongListFragment.this.selectCountText != null) {
                    ViperNewSongListFragment.this.selectCountText.setText(title);
                }
            }

            @Override
            public void onEditModeExit() {
                if (ViperNewSongListFragment.this.normalTitleBar != null) {
                    ViperNewSongListFragment.this.normalTitleBar.setVisibility(View.GONE);
                }
                if (ViperNewSongListFragment.this.editModeTitleBar != null) {
                    ViperNewSongListFragment.this.editModeTitleBar.setVisibility(View.VISIBLE);
                }
                if (ViperNewSongListFragment.this.editModeBar != null) {
                    ViperNewSongListFragment.this.editModeBar.setVisibility(8);
                }
                if (ViperNewSongListFragment.this.listHeaderBar != null) {
                    ViperNewSongListFragment.this.listHeaderBar.setVisibility(View.VISIBLE);
                }
                if (ViperNewSongListFragment.this.selectAllCheckBox != null) {
                    ViperNewSongListFragment.this.selectAllCheckBox.setChecked(false);
                }
                if (ViperNewSongListFragment.this.getLocationViewDeleagate() != null && ViperNewSongListFragment.this.getLocationViewDeleagate().isHidden()) {
                    ViperNewSongListFragment.this.getLocationViewDeleagate().show();
                }
            }

            @Override
            public void downloadMusicWithSelector(KGSong[] kGSongArr, String str) {
            }
        });
        enableSongSourceDelegate();
        enableTitleDelegate(null);
        enablePlayModeDelegate();
        initDelegates();
    }

    /**
     * Builds the list, adapter, footers and header, and the collapsing scroll layout.
     * setupListDelegate must come first, because the adapter and the location delegate read the
     * list it creates.
     */
    private void setupViews(View view) {
        setupListDelegate();
        ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.location_container).getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            // Only the right margin changes, to 80 dp, so the location button sits away from the
            // screen edge. Other parent layouts keep their params.
            marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, DisplayUtils.dip2px(getContext(), 80.0f), marginLayoutParams.bottomMargin);
        }
        view.findViewById(R.id.location_container).setLayoutParams(layoutParams);
        this.barsLayout = view.findViewById(R.id.layoutBars);
        // Top padding equal to the status bar height keeps the bars below the status bar.
        this.barsLayout.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
        this.loadingBar = (LinearLayout) view.findViewById(R.id.loading_bar);
        this.refreshBar = (LinearLayout) view.findViewById(R.id.refresh_bar);
        this.skinLayout = (SkinMainFramLyout) view.findViewById(R.id.common_bar_header_list_edit);
        this.emptyView = view.findViewById(R.id.common_empty);
        TextView textView = (TextView) this.emptyView.findViewById(R.id.show_tips);
        textView.setText("暂无歌曲");
        textView.setVisibility(View.VISIBLE);
        this.contentLayout = view.findViewById(R.id.song_list_content_layout);
        emptyHook();
        this.refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the refresh bar stays up. With one, the list restarts from
                // page 1.
                if (DisplayUtils.checkNetworkAvailable(ViperNewSongListFragment.this.getContext())) {
                    ViperNewSongListFragment.this.refreshList();
                } else {
                    ViperNewSongListFragment.this.showRefreshBar();
                }
            }
        });
        this.songAdapter = new SongListAdapter(this, false, null, getListDelegate(), null, QuickMenuHelper.createEditableSongMenuFromFragment(this), SongListAdapter.MODE_SEARCH.shortValue());
        this.songAdapter.disableDownloadStatus();
        this.songAdapter.setCornerRadius(DisplayUtils.dip2px(getContext(), 6.0f));
        // The adapter's favourite animation delay, in ms; its use is inside SongListAdapter.
        this.songAdapter.setFavDelay(400);
        this.songAdapter.setShowFavButton(true);
        this.songAdapter.setCallbacks(new SongListAdapter.SongCallback() {
            @Override
            public void onSongSelected(KGSong kGSong) {
                // FavImageView.favored is reset 300 ms after each heart tap.
                ViperNewSongListFragment.this.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FavImageView.favored = false;
                    }
                }, 300);
                if (kGSong != null) {
                    KGMusic music = kGSong.toKGMusic();
                    String hash = kGSong.getHashValue();
                    // The toggle needs a SongDao row. A missing one is inserted from the song and
                    // read back; if it still cannot be found, nothing happens.
                    KGMusic localMusic = SongDao.findByHash(hash);
                    if (localMusic == null) {
                        if (music == null) {
                            return;
                        }
                        SongDao.insertMusic(kGSong.toKGMusic());
                        localMusic = SongDao.findByHash(hash);
                    }
                    if (localMusic != null) {
                        int inPlaylist = 1;
                        // Stamped before the database change, so a favourite refresh triggered by
                        // this toggle's broadcasts waits or is dropped.
                        ViperNewSongListFragment.this.lastFavActionTime = SystemClock.elapsedRealtime();
                        localMusic.setAudioId(kGSong.getAudioId());
                        localMusic.setSourceType(4);
                        // Uses the type-2 playlist with this literal name, falling back to
                        // playlist id 1 when the user id is 0 or no such playlist exists.
                        Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
                        if (UserVipHelper.getUserId() == 0 || playlist == null) {
                            playlist = KGPlayListDao.getPlaylistById(1L);
                        }
                        // inPlaylist ends as 1 when the song is already in the playlist and 0 when it
                        // is not. The FlagHolder event carries that state from before the toggle.
                        if (PlaylistSongDao.findByHash((long) playlist.getPlaylistId(), hash) == null) {
                            inPlaylist = 0;
                        }
                        EventBus.getDefault().post(new FlagHolder(inPlaylist != 0));
                        if (inPlaylist == 0) {
                            List toAdd = new ArrayList();
                            toAdd.add(localMusic);
                            // Adds only if CloudFavoriteTool allows it. The cache is set to true
                            // only for a logged-in user; otherwise the next refresh supplies the
                            // state.
                            if (CloudFavoriteTool.canAddToPlaylist(playlist, toAdd, true)) {
                                CloudFavoriteTool.getInstance().addToPlaylist(true, toAdd, playlist, false, true, null, "personal_fm", false, ((AbsBaseActivity) ViperNewSongListFragment.this.getActivity()).getMusicFeesDelegate());
                                if (UserVipHelper.hasLoginUser()) {
                                    ViperNewSongListFragment.this.favStateCache.favByMusic.put(kGSong.getMusicInfo(), Boolean.valueOf(true));
                                    ViperNewSongListFragment.this.favStateCache.favTimeByHash.put(hash, new Pair(Long.valueOf(SystemClock.elapsedRealtime()), Boolean.valueOf(true)));
                                }
                            }
                        } else {
                            // Removal copies any missing info from the list song onto the stored
                            // record first. On failure a logged-in user's cache is set back to
                            // true, because the song is still in the playlist.
                            KGPlaylistMusic playlistMusic = PlaylistSongDao.findByHash(playlist.getPlaylistId(), hash);
                            if (playlistMusic != null) {
                                PlayerUtils.copyMissingMusicInfo(playlistMusic.getMusic(), kGSong.toKGMusic());
                                List toRemove = new ArrayList();
                                toRemove.add(playlistMusic);
                                if (CloudFavoriteTool.getInstance().removeFromPlaylist(ViperNewSongListFragment.this.getContext(), toRemove, playlist.getPlaylistId(), false)) {
                                    // For a playlist in edit mode 1, the song's playlist
                                    // download entry is deleted as well.
                                    if (playlist.getEditMode() == 1) {
                                        DownloadManager.getInstance().removePlaylistDownload(playlistMusic.getMusicId(), playlist.getPlaylistId());
                                    }
                                    // Tells other lists that the playlist contents changed.
                                    BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
                                    if (UserVipHelper.hasLoginUser()) {
                                        ViperNewSongListFragment.this.favStateCache.favByMusic.put(kGSong.getMusicInfo(), Boolean.valueOf(false));
                                        ViperNewSongListFragment.this.favStateCache.favTimeByHash.put(hash, new Pair(Long.valueOf(SystemClock.elapsedRealtime()), Boolean.valueOf(false)));
                                    }
                                } else if (UserVipHelper.hasLoginUser()) {
                                    ViperNewSongListFragment.this.favStateCache.favByMusic.put(kGSong.getMusicInfo(), Boolean.valueOf(true));
                                    ViperNewSongListFragment.this.favStateCache.favTimeByHash.put(hash, new Pair(Long.valueOf(SystemClock.elapsedRealtime()), Boolean.valueOf(true)));
                                }
                            }
                        }
                        ViperNewSongListFragment.this.songAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, this.favStateCache);
        // Tracks the playing song in this list and adapter. Scroll state and broadcasts feed it.
        this.locationDelegate = new LocationViewDelegate.LocalLocationDelegate(getKGPullListDelegate().getListView(), this.songAdapter);
        enableLocationViewDeleagate(this.locationDelegate, this, 6);
        getLocationViewDeleagate().init();
        // Two footers: the loading footer is attached now, and the list-size footer replaces it in
        // updateListSizeFooter once the last page has arrived.
        this.listFooterView = getContext().getLayoutInflater().inflate(R.layout.playlist_list_foot, null);
        this.footerLoadingView = createFooterView();
        this.footerLoadingView.setVisibility(View.GONE);
        getKGPullListDelegate().addFooterView(this.footerLoadingView, null, false);
        initHeaderBars();
        getKGPullListDelegate().setAdapter(this.songAdapter);
        getKGPullListDelegate().getListView().setSlideEnable(true);
        getKGPullListDelegate().getListView().setOnScrollListener(this.scrollListener);
        // The content layout collapses the header as the list scrolls. The list view is named as
        // the inner scrollable so the two scroll together.
        this.scrollableLayout = (KtvScrollableLayout) findViewById(R.id.song_list_content_layout);
        this.scrollableLayout.setHandleCancelAsUp(true);
        this.scrollableLayout.getHelper().setCurrentScrollableContainer(new ScrollableHelper.ScrollableContainer() {
            @Override
            public View getScrollableView() {
                return ViperNewSongListFragment.this.getKGPullListDelegate().getListView();
            }
        });
        // Max scroll is header height minus title bar, status bar and 30 dp. With a hypothetical
        // 800 px header, 150 px title bar, 60 px status bar and 90 px for 30 dp, that is 500 px.
        this.scrollableLayout.setMaxY(((int) getContext().getResources().getDimension(R.dimen.hw_560px_height)) - ((int) getContext().getResources().getDimension(R.dimen.common_title_bar_height)) - DisplayUtils.getStatusBarHeight(getContext()) - DisplayUtils.dip2px(getContext(), 30.0f), true);
        this.scrollableLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY, int deltaY) {
                // Fraction collapsed: with maxY 500, currentY 250 gives 0.5 and a title background
                // alpha of 0.5.
                ViperNewSongListFragment.this.updateTitleAlpha(((float) currentY) / ((float) maxY));
            }

            @Override
            public void onAction(MotionEvent motionEvent, int currentY, int maxY, int deltaY) {
            }
        });
    }

    /**
     * Inflated without a parent; shown by showContent after the first page.
     */
    private View createFooterView() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, null);
        this.progressInfoText = (TextView) inflate.findViewById(R.id.progress_info);
        this.progressInfoText.setText(R.string.more);
        return inflate;
    }

    /**
     * Puts "共有N首歌曲" in the list-size footer using the adapter count, then swaps it in for the
     * loading footer. Both footers must already exist.
     */
    private void updateListSizeFooter() {
        if (this.songAdapter != null) {
            View view = this.listFooterView;
            if (view != null) {
                if (this.footerLoadingView != null) {
                    ((TextView) view.findViewById(R.id.list_size_text)).setText("共有" + this.songAdapter.getCount() + "首歌曲");
                    getKGPullListDelegate().removeFooterView(this.footerLoadingView);
                    getKGPullListDelegate().addFooterView(this.listFooterView, null, false);
                }
            }
        }
    }

    /**
     * Binds the header image area and the bar holding play-all, edit and random-play. The edit bar
     * starts hidden, with its checkbox, count text and cancel wired to toolbarClickListener.
     */
    public void initHeaderBars() {
        this.headerView = findHeaderRoot();
        getKGPullListDelegate().getListView().setSlideHeaderView(this.headerView);
        this.blurTarget = this.headerView.findViewById(R.id.blur_target);
        this.titleTextBg = (ImageView) this.headerView.findViewById(R.id.iv_text_bg);
        this.statusBarHeight = DisplayUtils.getStatusBarHeight();
        getKGPullListDelegate().getListView().setDefaultSlideHeaderViewHeight(getContext().getResources().getDimensionPixelSize(R.dimen.hw_560px_height));
        this.statusBarView = findViewById(R.id.status_bar);
        this.listHeaderBar = this.statusBarView.findViewById(R.id.common_list_header_bar);
        findViewById(R.id.tv_list_common_bar_header_play_all).setVisibility(View.VISIBLE);
        this.randomPlayButton = this.listHeaderBar.findViewById(R.id.list_common_bar_header_randomplay);
        // When a play-mode delegate exists it owns the random-play button; otherwise
        // toolbarClickListener handles it.
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindModeGroupWithArrow(this.randomPlayButton, getSourcePath());
        } else {
            this.randomPlayButton.setOnClickListener(this.toolbarClickListener);
        }
        this.editModeButton = this.listHeaderBar.findViewById(R.id.list_common_bar_header_editmode);
        this.editModeButton.setOnClickListener(this.toolbarClickListener);
        this.listHeaderBar.findViewById(R.id.ic_list_common_bar_header_editmode).setVisibility(View.GONE);
        this.listHeaderBar.findViewById(R.id.ic_list_common_bar_header_editmode_img_view).setVisibility(View.VISIBLE);
        this.editModeBar = this.statusBarView.findViewById(R.id.common_list_editmodebar_id);
        this.editModeBar.setOnClickListener(this.toolbarClickListener);
        this.editModeBar.setVisibility(View.GONE);
        this.checkboxLayout = this.editModeBar.findViewById(R.id.common_editmode_bar_checkbox_layout);
        this.cancelButton = this.editModeBar.findViewById(R.id.list_common_bar_header_cancel);
        this.selectCountText = (TextView) this.editModeBar.findViewById(R.id.common_title_count_text);
        this.selectAllCheckBox = (CheckBox) this.editModeBar.findViewById(R.id.bar_checkbox);
        this.checkboxLayout.setOnClickListener(this.toolbarClickListener);
        this.cancelButton.setOnClickListener(this.toolbarClickListener);
        this.bgImage = (ImageView) this.headerView.findViewById(R.id.iv_bg);
        setupLocalPlayButton();
    }

    /**
     * Replaces the random-play label with a play button whose click reaches onClick.
     */
    private void setupLocalPlayButton() {
        findViewById(R.id.tv_list_common_bar_header_randomplay).setVisibility(View.GONE);
        View findViewById = findViewById(R.id.local_music_play_btn);
        findViewById(R.id.local_list_play_img).setPadding(DisplayUtils.dip2px(getContext(), 10.0f), 0, DisplayUtils.dip2px(getContext(), 5.0f), 0);
        findViewById.setVisibility(View.VISIBLE);
        findViewById.setOnClickListener(this);
    }

    private View findHeaderRoot() {
        return findViewById(R.id.header_root);
    }

    /**
     * Refuses with a toast when the list is empty. Otherwise the location view and header bar are
     * hidden, the edit bar shown, and the delegate bound to the adapter with source type 4.
     */
    @Override
    public void turnToEditMode() {
        if (this.songAdapter == null || this.songAdapter.getCount() <= 0) {
            showToast((int) R.string.to_editmode_song_is_empty);
            return;
        }
        getLocationViewDeleagate().hide();
        this.listHeaderBar.setVisibility(8);
        this.editModeBar.setVisibility(View.VISIBLE);
        getEditModeDelegate().setSourceType(4);
        getEditModeDelegate().setSource(getSourcePath());
        getEditModeDelegate().bindAdapter(this.songAdapter, getListDelegate().getListView());
    }

    /**
     * Also creates both handlers, so it must run before any load request or broadcast that uses
     * them.
     */
    private void registerSongReceiver() {
        this.uiHandler = new UiHandler(this);
        this.workHandler = new WorkHandler(getWorkLooper(), this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.listchanged");
        intentFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        intentFilter.addAction("com.zaltatro.viper.action.cache_complete");
        intentFilter.addAction("com.zaltatro.viper.add_net_fav_success");
        intentFilter.addAction("com.zaltatro.viper.cloud_music_saved");
        intentFilter.addAction("com.zaltatro.viper.add_net_has_fav_list");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction("com.zaltatro.viper.action.finish_login");
        intentFilter.addAction("com.zaltatro.viper.clear_song_cache");
        intentFilter.addAction("com.zaltatro.viper.action.vip_state_change");
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        intentFilter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("com.zaltatro.viper.action.download_complete");
        intentFilter.addAction("android.intent.action.cloudmusic.fail.song.outofspace");
        intentFilter.addAction("android.intent.action.cloudmusic.fail.fav.outofspace");
        BroadcastUtils.registerLocal(this.songChangeReceiver, intentFilter);
    }

    /**
     * Removing a pending message first means many calls in a row queue only one load.
     */
    private void requestLoad() {
        this.workHandler.removeMessages(1);
        this.workHandler.sendEmptyMessage(1);
    }

    /**
     * Restarts paging at page 1 with isLoading and endReached reset, both footers detached, and
     * the list data and favourite cache cleared.
     */
    private void refreshList() {
        showLoading();
        this.pageIndex = 1;
        setEndReached(false);
        this.isLoading = false;
        if (!(this.footerLoadingView == null || getKGPullListDelegate() == null || this.listFooterView == null)) {
            getKGPullListDelegate().removeFooterView(this.listFooterView);
            getKGPullListDelegate().removeFooterView(this.footerLoadingView);
        }
        if (this.songAdapter != null) {
            this.songAdapter.clearData();
            this.favStateCache.favByMusic.clear();
            this.songAdapter.notifyDataSetChanged();
        }
        requestLoad();
    }

    public UiHandler getUiHandler() {
        return this.uiHandler;
    }

    /**
     * Visibility 0 is VISIBLE, 4 INVISIBLE, 8 GONE. Only the loading bar shows; the bars layout is
     * clickable so touches do not pass to the list below.
     */
    private void showLoading() {
        this.loadingBar.setVisibility(0);
        this.refreshBar.setVisibility(8);
        this.emptyView.setVisibility(8);
        this.barsLayout.setClickable(true);
    }

    /**
     * Also hides the status-bar header, since there is no list to act on.
     */
    private void showRefreshBar() {
        this.firstLoad = false;
        this.loadingBar.setVisibility(8);
        this.refreshBar.setVisibility(0);
        this.emptyView.setVisibility(8);
        this.statusBarView.setVisibility(4);
        this.barsLayout.setClickable(true);
    }

    /**
     * Shows the list, loading footer and header bar, lets touches through the bars layout, and
     * logs a view event. It runs after every page, including empty ones.
     */
    private void showContent() {
        this.firstLoad = false;
        this.loadingBar.setVisibility(8);
        this.refreshBar.setVisibility(8);
        this.emptyView.setVisibility(8);
        this.contentLayout.setVisibility(0);
        this.footerLoadingView.setVisibility(0);
        this.statusBarView.setVisibility(0);
        this.barsLayout.setClickable(false);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_520289));
    }

    /**
     * Shows the empty-state text. The content and status bar visibility are left unchanged.
     */
    private void showEmpty() {
        this.firstLoad = false;
        this.loadingBar.setVisibility(8);
        this.refreshBar.setVisibility(8);
        this.emptyView.setVisibility(View.VISIBLE);
    }

    private void notifyAdapterChanged() {
        if (this.songAdapter != null) {
            this.songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int index = 0;
        if (view.getId() == R.id.common_floater_view_bar_all_favorite || view.getId() == R.id.bill_detail_btn_store) {
            return;
        }
        if (view.getId() == R.id.bill_detail_btn_play || view.getId() == R.id.local_music_play_btn) {
            if (!IpCheckHelper.isIpForbidden()) {
                IpCheckHelper.showForbiddenTip(1001);
                return;
            }
            // Normal modes start at index 0. In random mode the start index comes from
            // CommonUtils.randomExcept with the data count and playingPosition.
            if (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM) {
                index = CommonUtils.randomExcept(this.songAdapter.getDataCount(), this.playingPosition);
            }
            DailyBillSettings.getInstance().putBoolean("show_feedback_dialog", false);
            playAtPositionAnimated(index, view);
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.NEW_SONG_PLAY_ALL).setSource(getSourcePath()));
        } else if (view.getId() == R.id.bill_detail_btn_down) {
            // Repeated taps are dropped by the fast double-click check.
            if (FeeChecker.isFastDoubleClick()) {
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                showToast((int) R.string.no_network);
                return;
            }
            // Copies the adapter list into an array; an empty or missing list downloads nothing
            // but is still logged.
            if (!(this.songAdapter == null || this.songAdapter.getDatas() == null || this.songAdapter.getDatas().size() <= 0)) {
                String path = SDcardManager.resolveFile("/viper/down_c/default/");
                KGSong[] kGSongArr = new KGSong[this.songAdapter.getDatas().size()];
                while (index < kGSongArr.length) {
                    kGSongArr[index] = (KGSong) this.songAdapter.getDatas().get(index);
                    index++;
                }
                downloadMusicWithSelector(kGSongArr, path);
            }
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.NEW_SONG_DOWNLOAD_ALL).setSource(getSourcePath()));
        }
    }

    /**
     * Playback, the playingPosition update and the redraw wait for the fly animation to finish.
     */
    private void playAtPositionAnimated(final int position, View view) {
        FlyAnimationUtil.flyFromCenterX(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                ViperNewSongListFragment.this.playSongAt(position);
                ViperNewSongListFragment.this.playingPosition = position;
                ViperNewSongListFragment.this.refreshAdapterViews();
            }
        });
    }

    /**
     * The position must be inside the song array. Unlike the row-click path, the last playAll
     * argument here is true.
     */
    private void playSongAt(int position) {
        KGSong[] songs = this.songAdapter.getSongArray();
        UserVipHelper.setPlaySource("推荐页-新歌热歌");
        if (songs != null && songs.length > 0) {
            BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(new KGSong[]{songs[position]}[0].getHashValue(), "", new KGSong[]{songs[position]}[0].getMixId()));
            for (KGSong kGSong : songs) {
                kGSong.songSource = 1014;
            }
            PlaybackServiceUtil.playAll(getContext(), songs, position, -3L, getPagePath(), getContext().getMusicFeesDelegate(), true);
        }
    }

    private void refreshAdapterViews() {
        notifyDataSetChanged(this.songAdapter);
    }

    @Override
    public void onLocationClick(View view) {
        getLocationViewDeleagate().locate(this.songAdapter.getDatas(), true, true, true);
    }

    /**
     * Stamps each non-null song with this page's fixed page path.
     */
    public void setSourcePaths(List<KGSong> list) {
        if (list != null) {
            for (KGSong kGSong : list) {
                if (kGSong != null) {
                    kGSong.setPagePath("首页/推荐/新歌/更多");
                }
            }
        }
    }

    /**
     * Runs on the UI thread for each page. Example: a page of 50 moves pageIndex from 1 to 2. A
     * page of 23 swaps in the size footer and marks the end, so scrolling stops loading.
     */
    public void appendSongs(final List<KGSong> list) {
        if (this.songAdapter != null) {
            setSourcePaths(list);
            this.songAdapter.addData(list);
            this.songAdapter.notifyDataSetChanged();
            // A full page of 50 means more pages may follow.
            boolean fullPage = list.size() == 50;
            if (fullPage) {
                this.pageIndex++;
            } else {
                // Checked before the flag is set, so the footer is swapped only on the first short
                // page.
                if (!this.endReached) {
                    updateListSizeFooter();
                }
                setEndReached(true);
            }
            // Starts an immediate favourite lookup on a copy of the whole list, then a second one
            // 200 ms later through scheduleRefresh, which respects the toggle window.
            this.favStateCache.loadFavStates((Collection) this.songAdapter.getDatas().clone());
            Observable.just("").subscribeOn(Schedulers.io()).delay(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String str) {
                    refreshAfterDelay(str);
                }

                public void refreshAfterDelay(String str) {
                    ViperNewSongListFragment.this.scheduleRefresh();
                }
            });
            // Posted so the location marker is placed after the list has laid out the new rows.
            getListDelegate().getListView().post(new Runnable() {
                @Override
                public void run() {
                    ViperNewSongListFragment.this.getLocationViewDeleagate().locate(list, true, true);
                }
            });
        }
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BroadcastUtils.unregisterReceiver(this.songChangeReceiver);
        if (this.skinLayout != null) {
            this.skinLayout.resetBackground();
        }
        if (!(this.loadSubscription == null || this.loadSubscription.isUnsubscribed())) {
            this.loadSubscription.unsubscribe();
        }
    }

    /**
     * Network changes only redraw rows so each one shows current availability.
     */
    public void onEventMainThread(NetworkChangeEvent networkChangeEvent) {
        if (this.songAdapter != null) {
            this.songAdapter.notifyDataSetChanged();
        }
    }

    private void setupBackgrounds() {
        this.bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.bgImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.viper_new_song_list_bg));
        this.titleTextBg.setImageDrawable(getContext().getResources().getDrawable(R.drawable.viper_new_song_title_text_bg));
    }

    /**
     * Example with refreshIntervalMs 3000: a toggle 1000 ms ago gives a 3000 ms delay; one 5000 ms
     * ago gives 0. Removing pending message 4 first collapses bursts of broadcasts into one
     * refresh.
     */
    private void scheduleRefresh() {
        long delayMs;
        this.workHandler.removeMessages(4);
        if (SystemClock.elapsedRealtime() - this.lastFavActionTime >= refreshIntervalMs) {
            delayMs = 0;
        } else {
            delayMs = refreshIntervalMs;
        }
        this.workHandler.sendEmptyMessageDelayed(4, delayMs);
    }

    /**
     * Returns false when feedback is disabled; otherwise it returns what canShowFeedbackDialog
     * reports. Choosing the negative option closes the page.
     */
    private boolean showDailyBillsDialog() {
        if (!DailyBillFeedbackConfig.isFeedbackEnabled()) {
            return false;
        }
        return DailyBillFeedbackConfig.canShowFeedbackDialog(getContext(), new DialogClickListener() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegativeClick() {
                ViperNewSongListFragment.this.finish();
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK. Back is consumed only when the feedback dialog is shown;
        // other keys go to the base class.
        if (keyCode != 4 || !showDailyBillsDialog()) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return true;
    }

    /**
     * f is the collapse fraction from 0 to 1, so the title background fades out as the header
     * collapses.
     */
    private void updateTitleAlpha(float f) {
        this.titleTextBg.setAlpha(1.0f - f);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        this.songAdapter.notifyDataSetChanged();
    }
}
