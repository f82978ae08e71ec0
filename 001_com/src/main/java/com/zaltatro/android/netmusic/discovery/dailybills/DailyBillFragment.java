/*
 * Shows the daily recommended song list. A background handler loads the day's songs, tags them and
 * passes them to a main-thread handler, which fills the adapter, switches between the loading,
 * empty, refresh and content states, and updates the played counter and header image. After each
 * load, and after broadcasts about caches, cloud changes or downloads, the fav-state cache is
 * refilled off the main thread from the local favorites playlist. A timestamp of the last heart
 * tap delays those refills by up to three seconds, so a fresh toggle is not overwritten by an
 * older database read. Both handlers must exist before any load is requested, which is why
 * registerReceivers runs in onActivityCreated before the first sendFavLoad.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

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
import android.util.TypedValue;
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
import android.widget.Toast;

import com.zaltatro.android.app.ApmHelper;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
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
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FavImageView;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.share.countersign.event.FlagHolder;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.widget.KGTransImageButton;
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
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;
import com.zaltatro.glide.ColorFilterTransformation;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 推荐页 - 每日推荐歌曲列表
 *
 * 这个类是每日推荐页面的核心，相对复杂，有几个关键点：
 * 1. 数据加载用WorkHandler在后台线程干，加载完了通过UiHandler切到主线程更新UI
 * 2. 收藏状态缓存：favCache缓存每首歌的收藏状态
 * 3. 编辑模式：EditModeDelegate管理批量操作
 *
 * 数据流：loadPlaylist() → markSongs() → onSongsLoaded() → UI更新 + 批量查收藏状态
 */
@AnimationAccelerate(titleText = "每日歌曲推荐")
public class DailyBillFragment extends DelegateFragment implements View.OnClickListener, LocationViewDelegate.LocationViewHost {
    // 收藏操作后，在此时间内不用数据库结果覆盖收藏状态
    private static long refreshIntervalMs = 3000L;

    /**
     * Loading-style footer added when the list is built. updateListSizeFooter later swaps it for
     * listFooterView.
     */
    private View footerView;

    private View statusBar;
    private View layoutBars;
    /**
     * Wraps the list view and adapter for the floating locate button. The scroll listener toggles
     * its scrolling flag.
     */
    private LocationViewDelegate.LocalLocationDelegate locationHelper;

    /**
     * Footer that shows the song count. It is attached only after songs arrive, through
     * updateListSizeFooter.
     */
    private View listFooterView;

    private View blurTargetView;
    private View headerCtrlBar;

    private View editModeButton;
    private View headerView;

    private TextView progressInfoText;
    private SkinMainFramLyout skinFrameLayout;
    private View emptyView;
    private View contentLayout;
    private View cancelEditButton;
    private View randomPlayButton;
    private View commonListHeaderBar;
    private View editModeBar;
    private View editCheckboxLayout;
    private ImageView headerBgImage;
    private CheckBox editCheckBox;
    private TextView editTitleText;
    private KGTransImageButton storeButton;
    private View counterHeaderView;
    private View blurImageView;
    private TextView playedCountText;
    private TextView totalCountText;
    protected KtvScrollableLayout scrollableLayout;
    private View editBar;
    private View normalBar;
    private LinearLayout loadingBar;
    private LinearLayout refreshBar;
    /**
     * Snapshot of the adapter's songs taken on the main thread when random play is tapped. The
     * worker reads it later, in message 2.
     */
    private KGSong[] selectedSongs;
    private String playlistName;
    /**
     * Read from the fragment arguments in registerReceivers. markSongs checks it when it sets each
     * song's source path.
     */
    private boolean isFromRecPage;
    private boolean isFromNavi;
    private SongListAdapter adapter;
    /**
     * Backs the heart state of every row. The adapter reads it through the FavChecker interface,
     * and the single-song toggle writes into it directly.
     */
    private FavStateCache favCache = new FavStateCache();
    /**
     * Adapter index of the song this page last started, or -1 before any play. Random play passes
     * it so the same song is not picked again.
     */
    private int playingPosition = -1;
    private int statusBarHeight;
    /**
     * Index whose row currently shows the progress spinner. A new row click hides the spinner
     * there before showing it on the new row.
     */
    private int clickedPosition = 0;
    /**
     * Adapter positions queued by the play-later menu item. playLaterHandler drains the list once
     * the fly-in animation ends.
     */
    private List<Integer> playLaterPositions = new ArrayList<Integer>();
    /**
     * Id of today's collected playlist, as last seen by onFavClick or a matching
     * add_net_fav_success broadcast.
     */
    private int favPlaylistId;
    /**
     * Set when the store button sends a logged-out user to login. A later cloud_music_saved
     * broadcast then reruns onFavClick(null) and clears the flag.
     */
    private boolean waitingForLogin = false;
    /**
     * Load statistics. loadPlaylist replaces it with the repository's report, and the worker fills
     * in error codes before reporting it to APM.
     */
    private DailyBillStatus statsRecorder = new DailyBillStatus();
    /**
     * Per-instance tag, the identity hash code as a string. It is handed to the favorite toggle
     * and the add-to-playlist dialog so their callers can be told apart.
     */
    private final String uniqueTag = String.valueOf(hashCode());
    private UiHandler uiHandler;
    private WorkHandler workHandler;
    /**
     * Current fav-state query. loadFavStates and onDestroy unsubscribe it so that only one query
     * is live at a time.
     */
    private Subscription loadSubscription;
    /**
     * Set after a row click. The next metachanged broadcast then redraws the whole list instead of
     * only moving the locate button, and clears the flag.
     */
    private boolean listRefreshPending = false;
    /**
     * Stays true until the content, empty or refresh state is first shown. The delayed loading
     * check in onActivityCreated uses it so a fast load never flashes the loading bar.
     */
    private boolean firstLoad = true;
    /**
     * Elapsed-realtime of the last single-song heart toggle. It is volatile because it is written
     * on the main thread and read from worker and io threads in scheduleRefresh and loadFavStates.
     */
    private volatile long lastFavTime = 0;
    /**
     * Main-thread handler that appends queued play-later songs to the play queue without starting
     * them, the false argument to addSong.
     */
    private Handler playLaterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is sent only from the play-later animation callback. Every queued position
            // is flushed at once, so two fast taps both land in one drain.
            if (msg.what == 1) {
                Iterator iterator = playLaterPositions.iterator();
                while (iterator.hasNext()) {
                    int pos = ((Integer) iterator.next()).intValue();
                    PlaybackServiceUtil.addSong(getApplicationContext(), adapter.getSong(pos), false, getPagePath(), getContext().getMusicFeesDelegate());
                }
                playLaterPositions.clear();
            }
        }
    };
    /**
     * Keeps the locate button in step with list scrolling. It reports scrolling while the list
     * moves and idle once it stops, then re-evaluates the button against the current songs.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
            // In edit mode the locate view is hidden by turnToEditMode, so no scroll state is
            // forwarded to it.
            if (getEditModeDelegate().isEditing()) {
                return;
            }
            if (scrollState == SCROLL_STATE_IDLE) {
                locationHelper.setScrolling(false);
            } else {
                locationHelper.setScrolling(true);
            }
            getLocationViewDeleagate().updateLocation(adapter.getSongList());
        }

        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem == 0) {
                View meTopView = listView.getChildAt(0);
                if (meTopView != null) {
                    meTopView.getTop();
                }
            }
        }
    };

    /**
     * Fav lookup for the adapter plus the background refresh that fills it. Entries are keyed by
     * MusicInfo, and the maps are concurrent because the io thread, the worker and the main thread
     * all touch them.
     */
    class FavStateCache implements SongListAdapter.FavChecker {
        // 缓存每首歌的收藏状态
        public Map<MusicInfo, Boolean> favByMusic = new ConcurrentHashMap<MusicInfo, Boolean>();
        // 缓存每首歌最近一次收藏操作的时间和结果
        public Map<String, Pair<Long, Boolean>> favTimeByName = new ConcurrentHashMap<String, Pair<Long, Boolean>>();

        @Override
        public boolean test(KGSong song) {
            // A song with no cached entry counts as not favorited. A freshly cleared cache
            // therefore shows every heart empty until loadFavStates finishes.
            if (favByMusic.containsKey(song.getMusicInfo())) {
                return favByMusic.get(song.getMusicInfo()).booleanValue();
            }

            return false;
        }

        /**
         * Rebuilds fav flags for the given songs. The playlist query runs on the io scheduler and
         * the merge runs on the main thread. A null collection starts nothing.
         */
        public void loadFavStates(Collection<KGSong> songs) {
            if (songs == null) {
                return;
            }
            // A newer request cancels any running one, so an older query cannot deliver its
            // results after a newer one.
            if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
                loadSubscription.unsubscribe();
            }
            loadSubscription = rx.Observable.just(songs).subscribeOn(Schedulers.io())
                    .map(new rx.functions.Func1<Collection<KGSong>, Map<MusicInfo, Boolean>>() {
                        @Override
                        public Map<MusicInfo, Boolean> call(Collection<KGSong> songCollection) {
                            Playlist favList = null;

                            // Logged-in users' favorites come from the playlist named by the fav
                            // string resource with list type 2. Otherwise the fixed local playlist
                            // with id 1 is used.
                            if (UserVipHelper.hasLoginUser()) {
                                favList = KGPlayListDao.getPlaylistByName(getContext().getString(com.zaltatro.viper.R.string.kg_navigation_my_fav), 2);
                            } else {
                                favList = KGPlayListDao.getPlaylistById(1L);
                            }
                            // With no favorites playlist the mapper yields null. The subscriber
                            // then skips the merge but still redraws the list.
                            if (favList == null) {
                                return null;
                            }
                            List<MusicInfo> dbFavInfos = PlaylistSongDao.getMusicInfos(favList.getPlaylistId());
                            // tmpMap only serves as a lookup set of favorited MusicInfo keys, and
                            // its Boolean values are never read. favInfos gets one entry per
                            // non-null song. For example, two songs of which one is in favorites
                            // produce {first=true, second=false}.
                            Map<MusicInfo, Boolean> tmpMap = new HashMap<MusicInfo, Boolean>();
                            Map<MusicInfo, Boolean> favInfos = new HashMap<MusicInfo, Boolean>();
                            Iterator infoIterator = dbFavInfos.iterator();
                            while (infoIterator.hasNext()) {
                                MusicInfo info = (MusicInfo) infoIterator.next();
                                tmpMap.put(info, Boolean.valueOf(false));
                            }
                            Iterator songIterator = songCollection.iterator();
                            while (songIterator.hasNext()) {
                                KGSong song = (KGSong) songIterator.next();
                                if (song != null) {
                                    boolean bool = tmpMap.containsKey(song.getMusicInfo());
                                    favInfos.put(song.getMusicInfo(), Boolean.valueOf(bool));
                                }
                            }
                            return favInfos;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Map<MusicInfo, Boolean>>() {
                        @Override
                        public void call(Map<MusicInfo, Boolean> favMap) {
                            // Drops the whole result if a heart was toggled within
                            // refreshIntervalMs (3000 ms). Example: a toggle at 10000 ms and a
                            // result at 11500 ms gives 1500 < 3000, so the toggled value stays in
                            // place and no redraw happens.
                            if (SystemClock.elapsedRealtime() - lastFavTime < refreshIntervalMs) {
                                return;
                            }
                            if (favMap != null) {
                                // Only merges entries. Songs missing from the result keep their
                                // old cached value, and clearing is left to the login and refresh
                                // paths.
                                favByMusic.putAll(favMap);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Handles the header-bar buttons: edit mode, random play when no play-mode delegate took that
     * button, cancel edit, and select all.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();

            if (id == com.zaltatro.viper.R.id.list_common_bar_header_editmode) {
                turnToEditMode();
            } else if (id == com.zaltatro.viper.R.id.list_common_bar_header_randomplay) {
                // selectedSongs is set before the worker reads it. An empty list shows a toast,
                // and a null array still goes on to the worker.
                selectedSongs = adapter.getSongArray();
                if (selectedSongs != null && selectedSongs.length == 0) {
                    showToast(com.zaltatro.viper.R.string.emptyplaylist);
                    return;
                }
                // Removing any pending message 2 first means rapid taps queue a single random-play
                // start.
                workHandler.removeMessages(2);
                workHandler.sendEmptyMessage(2);
            } else if (id == com.zaltatro.viper.R.id.list_common_bar_header_cancel) {
                getEditModeDelegate().exitEditMode();
            } else if (id == com.zaltatro.viper.R.id.common_editmode_bar_checkbox_layout) {
                getEditModeDelegate().onSelectAllClick();
            }
        }
    };
    /**
     * Local broadcast hub. It updates the playing row, the fav icon of today's collected playlist,
     * login-driven reloads and the delayed fav refresh. The three cache/download actions fall
     * through to the final else branch.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("DailyBill", "action = " + action);
            String hash;
            // A list-changed action is received but needs no work here.
            if ("com.zaltatro.android.music.listchanged".equals(action)) {
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                // 播放状态改变时更新列表显示
                hash = intent.getStringExtra("currentplayhashvalue");
                String extName = intent.getStringExtra("currentplayextname");
                // Both extras are required. adapter.setHashes is skipped when either is missing or
                // the list isn't built yet.
                if (hash != null && extName != null && adapter != null) {
                    adapter.setHashes(hash, extName);
                }
            } else if ((!"com.zaltatro.viper.action.download_complete".equals(action)) && (!"com.zaltatro.viper.action.cache_complete".equals(action))
                    && (!"com.zaltatro.viper.clear_song_cache".equals(action))) {
                if ("com.zaltatro.viper.cloud_music_saved".equals(action)) {
                    // Looks up today's collected playlist by its dated name with list type 2 to
                    // set the store icon. It then finishes a collect that was waiting on login.
                    Playlist favList = KGPlayListDao.getPlaylistByName(playlistName, 2);
                    if (favList != null) {
                        int playlistId = favList.getPlaylistId();
                        updateFavState(playlistId);
                    }
                    if (waitingForLogin) {
                        onFavClick(null);
                    }
                    waitingForLogin = false;
                } else if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                    // Any fav result closes the progress dialog. The stored id and the icon change
                    // only when the broadcast's playlistId matches today's playlist.
                    dismissProgressDialog();
                    int intExtra = intent.getIntExtra("playlistId", 0);
                    Playlist favList = KGPlayListDao.getPlaylistByName(playlistName, 2);
                    if ((favList != null) && (favList.getPlaylistId() == intExtra)) {
                        favPlaylistId = intExtra;
                        updateFavState(intExtra);
                    }
                    boolean isDelete = intent.getBooleanExtra("is_delete", false);
                    boolean iscollectPlaylist = intent.getBooleanExtra("iscollectPlaylist", false);
                    int cloudResult = intent.getIntExtra("cloudResult", 0);
                    // Toasts appear only when a whole playlist was collected, not deleted.
                    // cloudResult 0 is full success, 1 and 2 show the two fee messages, and any
                    // other value shows nothing.
                    if ((!isDelete) && (iscollectPlaylist)) {
                        switch (cloudResult) {
                            case 0:
                                Toast.makeText(getActivity(), "收藏歌单成功", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Toast.makeText(getActivity(), com.zaltatro.viper.R.string.fees_cloud_success_some_need_buy, Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(getActivity(), com.zaltatro.viper.R.string.fees_cloud_fail_need_buy, Toast.LENGTH_SHORT).show();

                                break;
                        }
                    }
                } else if ("com.zaltatro.viper.add_net_has_fav_list".equals(action)) {
                    Playlist favList = KGPlayListDao.getPlaylistByName(playlistName, 2);
                    if (favList != null) {
                        int playlistId = favList.getPlaylistId();
                        updateFavState(playlistId);
                    }
                } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                    // After login the list is cleared, fav flags included, and reloaded
                    // non-forced. Without a network nothing happens here.
                    if (DisplayUtils.isNetworkAvailable(getContext())) {
                        showLoading();
                        if (adapter != null) {
                            adapter.clearData();
                            favCache.favByMusic.clear();
                            adapter.notifyDataSetChanged();
                        }
                        sendFavLoad(false);
                    }
                } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                    // Logout passes 0, which updateFavState always maps to the unfavorited icon.
                    updateFavState(0);
                } else if ("com.zaltatro.viper.action.finish_login".equals(action)) {
                    if ((waitingForLogin) && (intent.getBooleanExtra("result_login", false))) {
                        waitingForLogin = true;
                    } else {
                        waitingForLogin = false;
                    }
                } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                    // Picks up the snapshot the add-to menu item stored under this class's name.
                    // The add-to-playlist dialog then reopens with those songs, and the snapshot
                    // is cleared so it is used once.
                    SearchResultCache.SearchSnapshot searchSnapshot = SearchResultCache.getInstance().getCachedResult();
                    if ((searchSnapshot != null) && (searchSnapshot.getQuery().equals(DailyBillFragment.this.getClass().getName()))) {
                        CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), searchSnapshot.getSongs(), -1L, new CloudDialogCallback() {
                            public void onComplete() {
                            }
                        }, uniqueTag);
                        SearchResultCache.getInstance().clearCachedResult();
                    }
                } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                    // 播放器元数据改变时更新列表
                    if (adapter != null) {
                        // listRefreshPending is true only after a row click, so a full redraw
                        // happens once per click. Other track changes only move the locate button.
                        if (listRefreshPending) {
                            adapter.notifyDataSetChanged();
                        } else {
                            getLocationViewDeleagate().updateLocation(adapter.getSongList());
                        }
                    }
                    listRefreshPending = false;
                } else if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                    // Cloud delete, cloud success and out-of-space results all go through
                    // scheduleRefresh, so they respect the post-toggle hold-off.
                    scheduleRefresh();
                } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                    scheduleRefresh();
                } else if ("android.intent.action.cloudmusic.fail.song.outofspace".equals(action) || "android.intent.action.cloudmusic.fail.fav.outofspace".equals(action)) {
                    scheduleRefresh();
                }
            } else {
                // Reached for download_complete, cache_complete and clear_song_cache. The worker
                // rescans the current list (message 3) and then asks the UI thread to redraw.
                workHandler.sendEmptyMessage(3);
            }
        }
    };

    /**
     * Builds the list, edit-mode, song-source, title and play-mode delegates, then configures the
     * title bar. initViews calls this before it creates the adapter, which the callbacks read
     * later.
     */
    private void initListDelegate() {
        enableKGPullListDelegate(new ListDelegate.ListDelegateCallback() {
                    @Override
                    public void onItemClick(ListView adapterView, View view,
                            int position, long id) {
                        boolean hasNetwork = DisplayUtils.isNetworkAvailable(getApplicationContext());
                        boolean isLoggedIn = LoginManager.isLoggedIn();
                        boolean flowSaving = CommonSettingPrefs.getInstance().isTrafficProtected();
                        // The pre-checks apply only when offline, logged out or in traffic-saving
                        // mode. Even then, a song that is local or has a locally available quality
                        // skips to normal playback.
                        if (!hasNetwork || !isLoggedIn || flowSaving) {
                            // position counts list headers, so they are subtracted. An index equal
                            // to the adapter count (the footer) fails the check and skips the
                            // pre-checks.
                            int itemIdx = position - adapterView.getHeaderViewsCount();
                            if (itemIdx < adapter.getCount()) {
                                KGSong song = adapter.getSong(itemIdx);

                                if (song == null) {
                                    return;
                                }

                                // Tapping the song that is currently playing pauses it before any
                                // network check.
                                if (PlaybackServiceUtil.isCurrentSong(song) && PlaybackServiceUtil.isPlaying()) {
                                    PlaybackServiceUtil.pause();
                                    return;
                                }

                                boolean local = song.isLocalAvailable();
                                // checkQualityAvailable returning -1 together with not local means
                                // the song needs the network. The first missing condition decides
                                // the prompt: no network gives a toast, then logged out gives the
                                // login dialog, then a required traffic confirmation gives the
                                // mobile warning.
                                if ((LocalSongDao.checkQualityAvailable(song,
                                        AudioPlaybackUtils.getPreferredQuality(getApplicationContext())) == -1)
                                        && !local) {
                                    if (!hasNetwork) {
                                        showToast(com.zaltatro.viper.R.string.no_network);
                                        return;
                                    }
                                    if (!isLoggedIn) {
                                        DisplayUtils.showLoginDialog(getContext());
                                        return;
                                    }
                                    if (DisplayUtils.needsTrafficConfirm(getContext())) {
                                        DisplayUtils.showMobileWarning(
                                                getContext(), "继续播放");
                                        return;
                                    }
                                }
                            }
                        }

                        UserVipHelper.setPlaySource("推荐页-每日推荐");
                        // Same header adjustment as above. Footer clicks (realIndex == count) do
                        // nothing beyond setting listRefreshPending.
                        int realIndex = position - adapterView.getHeaderViewsCount();
                        if (realIndex < adapter.getCount()) {
                            KGSong song = adapter.getSong(realIndex);
                            notifyDataSetChanged(adapter);
                            // Tapping the current song toggles pause and play instead of
                            // restarting it.
                            if (PlaybackServiceUtil.isCurrentSong(song)) {
                                if (PlaybackServiceUtil.isPlaying()) {
                                    PlaybackServiceUtil.pause();
                                } else {
                                    PlaybackServiceUtil.play();
                                }
                                playingPosition = realIndex;
                            } else if (playingPosition == realIndex
                                    && PlaybackServiceUtil.isCurrentSong(song)) {
                                View AdapterViewByPosition = adapterView.getChildAt(realIndex
                                        - adapterView.getFirstVisiblePosition()
                                        + adapterView.getHeaderViewsCount());
                                if (AdapterViewByPosition == null) {
                                    AdapterViewByPosition = view;
                                }
                                FlyAnimationUtil.flyFromLeftEdge(
                                        getApplicationContext(),
                                        AdapterViewByPosition,
                                        new FlyAnimationUtil.AnimationCallback() {
                                            public void onAnimationFinished() {
                                                PlaybackServiceUtil.play();
                                            }
                                        });
                            } else {
                                // 切换loading状态到当前点击的item
                                View oldItem = getListDelegate().getListView()
                                        .getChildAt(clickedPosition);
                                // clickedPosition is passed to getChildAt, so the old spinner is
                                // hidden only if that child is still attached. The null checks
                                // cover recycled or off-screen rows.
                                if (oldItem != null
                                        && oldItem.findViewById(android.R.id.progress) != null) {
                                    oldItem.findViewById(android.R.id.progress).setVisibility(
                                            View.INVISIBLE);
                                }
                                if (view.findViewById(android.R.id.progress) != null) {
                                    view.findViewById(android.R.id.progress).setVisibility(
                                            View.VISIBLE);
                                }
                                // Recorded before the animation so the next click can clear this
                                // row's spinner.
                                clickedPosition = realIndex;
                                if (song != null) {
                                    View itemView = adapterView.getChildAt(realIndex
                                            - adapterView.getFirstVisiblePosition()
                                            + adapterView.getHeaderViewsCount());
                                    if (itemView == null) {
                                        itemView = view;
                                    }
                                    FlyAnimationUtil.flyFromLeftEdge(
                                            getApplicationContext(),
                                            itemView,
                                            new FlyAnimationUtil.AnimationCallback() {
                                                public void onAnimationFinished() {
                                                    // The adapter array is read again when the animation
                                                    // ends, so playback uses the list as it is then,
                                                    // starting at realIndex.
                                                    KGSong[] songs = adapter.getSongArray();
                                                    if (songs != null && songs.length > 0) {
                                                        KGSong thisSong = songs[realIndex];
                                                        KGSong key[] = {thisSong};
                                                        BackgroundServiceUtil
                                                                .setCurrentPath(PlayKeyCache
                                                                        .buildKey(
                                                                                key[0].getHash(),
                                                                                "",
                                                                                key[0].getSourceType()));
                                                        if (songs.length > realIndex
                                                                && songs[realIndex] != null) {
                                                            songs[realIndex].setPlayFlag(true);
                                                        }
                                                        // Every song in the queue gets playFrom 1014 before
                                                        // playAll, not only the tapped one.
                                                        int size = songs.length;
                                                        for (int i = 0; i < size; i++) {
                                                            songs[i].playFrom = 1014;
                                                        }
                                                        PlaybackServiceUtil.playAll(
                                                                getContext(),
                                                                songs, realIndex, -3L,
                                                                getPagePath(),
                                                                getContext().getMusicFeesDelegate());
                                                    }
                                                }
                                            });
                                    playingPosition = realIndex;
                                }
                            }
                            // Starting playback from this page turns off the feedback-dialog flag
                            // in DailyBillSettings.
                            DailyBillSettings.getInstance().putBoolean("show_feedback_dialog",
                                    false);
                        }
                        // Set on every click, including footer clicks, so the next metachanged
                        // broadcast redraws the list.
                        listRefreshPending = true;
                    }

                    @Override
                    public void onMenuItemClick(MenuItem menuItem, int position, View anchor) {
                        ClickEventTrace.reportMenuSource(
                                menuItem.getItemId(),
                                getApplicationContext(),
                                getSourcePath());
                        // Row menu dispatch. position here is used directly as the adapter index.
                        // Each branch reads the song from the adapter at call time.
                        int id = menuItem.getItemId();
                        UserVipHelper.setPlaySource("推荐页-每日推荐");
                        if (id == com.zaltatro.viper.R.id.pop_rightmenu_addto) {
                            KGSong song = adapter.getSong(position);
                            List<KGSong> songList = new ArrayList<KGSong>();
                            songList.add(song);
                            // Stores the chosen song under this class's name before opening
                            // add-to-playlist. The vip_state_change broadcast looks for that key
                            // to reopen the dialog later.
                            SearchResultCache.getInstance().setCachedResult(
                                    new SearchResultCache.SearchSnapshot(DailyBillFragment.this.getClass().getName(), KGMusic
                                            .toMusicList(songList)));
                            KGSystemUtil.addToPlayList(getContext(), song, -1L, "");
                        } else if (id == com.zaltatro.viper.R.id.pop_rightmenu_shareto) {
                            // Sharing needs a network and a logged-in user. Each failure shows its
                            // own prompt and stops.
                            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                                showToast(com.zaltatro.viper.R.string.no_network);
                                return;
                            }
                            if (!LoginManager.isLoggedIn()) {
                                DisplayUtils.showLoginDialog(getContext());
                                return;
                            }
                            ShareSong shareSong = ShareSong.fromSong(adapter.getSong(position));
                            shareSong.statSource = "14";
                            shareSong.statExtra = "1";
                            ShareHelper.shareSongCounterSign(getContext(), shareSong);
                        } else if ((id == com.zaltatro.viper.R.id.pop_rightmenu_download)
                                || (id == com.zaltatro.viper.R.id.pop_rightmenu_single_buy)
                                || (id == com.zaltatro.viper.R.id.pop_rightmenu_download_fee)) {
                            KGSong song = adapter.getSong(position);
                            // The single-buy item passes true as the third argument. The download
                            // and download-fee items pass false. All three save into the same
                            // default folder.
                            boolean checkNALoseAcc = (id == com.zaltatro.viper.R.id.pop_rightmenu_single_buy);
                            if (song != null) {
                                String folder = SDcardManager.resolvePath("/viper/down_c/default/");
                                downloadMusicWithSelector(song, folder, checkNALoseAcc);
                            }
                        } else if (id == com.zaltatro.viper.R.id.pop_rightmenu_playlater) {
                            // Positions pile up until the fly-in animation ends. Message 1 then
                            // adds every queued song and clears the list.
                            playLaterPositions.add(position);
                            FlyAnimationUtil.flyInToPlaylist(
                                    getApplicationContext(),
                                    anchor,
                                    new FlyAnimationUtil.AnimationCallback() {
                                        @Override
                                        public void onAnimationFinished() {
                                            playLaterHandler.sendEmptyMessage(1);
                                        }
                                    });
                        } else if (id == com.zaltatro.viper.R.id.pop_rightmenu_play) {
                            // The play item adds the song with the true flag, unlike play-later,
                            // which passes false.
                            PlaybackServiceUtil.addSong(getApplicationContext(),
                                    adapter.getSong(position), true, getPagePath(),
                                    getContext().getMusicFeesDelegate());
                        } else if (id == com.zaltatro.viper.R.id.pop_rightmenu_info) {
                            ConfirmDialogHelper.showScannedMusicConfirmDialog(adapter
                                    .getSong(position).toMusic(), DailyBillFragment.this);
                        } else if (id == com.zaltatro.viper.R.id.pop_rightmenu_comment) {
                            KGSong song = adapter.getSong(position);
                            CommentMenuHelper.openComments(DailyBillFragment.this, song.getHash(),
                                    song.getDisplayName(), 3, null, "播放展开栏", song);
                        } else if (id == com.zaltatro.viper.R.id.pop_rightmenu_match_mv) {
                            MvPlaybackHelper mvPlaybackHelper = new MvPlaybackHelper(DailyBillFragment.this);
                            mvPlaybackHelper.playSongs(
                                    adapter.getSongList(), getSourcePath(), position, -1);
                        } else if (id == com.zaltatro.viper.R.id.pop_rightmenu_fav) {
                            // The menu's fav item goes through MyFavUtils with uniqueTag, not the
                            // adapter heart path, so it sets neither lastFavTime nor favCache.
                            MyFavUtils.getInstance().toggleFavorite(
                                    getPageKey(),
                                    adapter.getSong(position).toMusic(),
                                    uniqueTag,
                                    getContext().getMusicFeesDelegate());
                        }
                    }

                    @Override
                    public boolean isMenuEnabled(int position) {
                        // The footer row (realIndex == count) keeps the menu enabled. A song with
                        // a local copy has its menu disabled. Null songs and all others are
                        // enabled.
                        int realIndex = position
                                - getListDelegate().getListView().getHeaderViewsCount();
                        if (realIndex == adapter.getCount()) {
                            return true;
                        }
                        KGSong song = adapter.getSong(realIndex);
                        if (song != null && song.isLocalAvailable()) {
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public void onMenuDismiss(int position) {
                    }
                });

        // Edit-mode callbacks keep the edit bar title and select-all box in sync. When edit mode
        // ends, they restore the normal header and show the locate view again.
        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {

            @Override
            public void onTitleChanged(String s) {
                if (editTitleText != null) {
                    editTitleText.setText(s);
                }
            }

            @Override
            public void onCheckToggled() {
                CheckBox checkBox = editCheckBox;
            }

            @Override
            public void onAllCheckedChanged(boolean isChecked) {
                if (editCheckBox != null) {
                    editCheckBox.setChecked(getEditModeDelegate().isAllSelected());
                }
            }

            @Override
            public void onEditModeExit() {
                // Raw visibility ints are used: 8 is View.GONE and 0 is View.VISIBLE. The
                // edit-mode bar is hidden and the common header bar comes back.
                if (normalBar != null) {
                    normalBar.setVisibility(8);
                }
                if (editBar != null) {
                    editBar.setVisibility(0);
                }
                if (editModeBar != null) {
                    editModeBar.setVisibility(8);
                }
                if (commonListHeaderBar != null) {
                    commonListHeaderBar.setVisibility(0);
                }
                if (editCheckBox != null) {
                    editCheckBox.setChecked(false);
                }
                // turnToEditMode hides the locate view, so it is shown again here if it is still
                // hidden.
                if (getLocationViewDeleagate() != null
                        && getLocationViewDeleagate().isHidden()) {
                    getLocationViewDeleagate().show();
                }

            }

            @Override
            public void downloadMusicWithSelector(KGSong[] songs, String parentPath) {

            }

        });
        // Extra delegates are enabled before initDelegates so that it sets them up together. The
        // title delegate calls after it rely on that setup.
        enableSongSourceDelegate();
        enableTitleDelegate(null);
        enablePlayModeDelegate();
        initDelegates();
        getTitleDelegate().setSearchImage(com.zaltatro.viper.R.drawable.comm_ic_yueku_playlist_search);
        // A multi-tap on the title jumps the list back to the first row.
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                if (getKGPullListDelegate() != null
                        && getKGPullListDelegate().getListView() != null) {
                    getKGPullListDelegate().getListView().setSelection(0);
                }
            }
        });
        // The title back button and the hardware back key both check the feedback dialog first.
        // The page closes right away only when no dialog was shown.
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                if (checkFeedbackBeforeExit()) {
                    return;
                }

                finish();
            }
        });

    }

    /**
     * Called from onViewCreated. It finds views and builds the adapter, footer, header, locate
     * delegate and collapsing layout. The title and fav icon are set from today's dated playlist
     * name.
     */
    private void initViews(View rootView) {

        initListDelegate();
        // 搜索按钮
        getTitleDelegate().setSearchVisible(true);
        getTitleDelegate().setSearchListener(new TitleBarDelegate.SearchListener() {
            @Override
            public void onSearchClick(View v) {
                NavigationUtils.startSearchFragment(
                        DailyBillFragment.this, "/每日推荐/搜索");
            }
        });

        rootView.findViewById(com.zaltatro.viper.R.id.fl_title_bar).setVisibility(View.VISIBLE);
        // Gives the locate button container an 80 dp right margin, keeping the other margins, when
        // its parent is a RelativeLayout.
        ViewGroup.LayoutParams layoutParams = rootView.findViewById(com.zaltatro.viper.R.id.location_container)
                .getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(
                    ((RelativeLayout.LayoutParams) layoutParams).leftMargin,
                    ((RelativeLayout.LayoutParams) layoutParams).topMargin,
                    DeviceUtils.dpToPx(getContext(), 80f),
                    ((RelativeLayout.LayoutParams) layoutParams).bottomMargin);
        }
        rootView.findViewById(com.zaltatro.viper.R.id.location_container).setLayoutParams(layoutParams);
        layoutBars = rootView.findViewById(com.zaltatro.viper.R.id.layoutBars);
        // Top padding equal to the status bar height keeps the loading, refresh and empty bars
        // below it.
        layoutBars.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
        loadingBar = (LinearLayout) rootView.findViewById(com.zaltatro.viper.R.id.loading_bar);
        refreshBar = (LinearLayout) rootView.findViewById(com.zaltatro.viper.R.id.refresh_bar);
        // 皮肤化layout
        skinFrameLayout = (SkinMainFramLyout) rootView
                .findViewById(com.zaltatro.viper.R.id.common_bar_header_list_edit);
        // 空view
        emptyView = rootView.findViewById(com.zaltatro.viper.R.id.common_empty);
        TextView emptyTextTv = (TextView) emptyView
                .findViewById(com.zaltatro.viper.R.id.show_tips);
        emptyTextTv.setText("要多听歌，才能给你推荐哦");
        emptyTextTv.setVisibility(View.VISIBLE);
        contentLayout = rootView.findViewById(com.zaltatro.viper.R.id.song_list_content_layout);
        setupPlaceholder();
        // When the network check fails, the refresh bar stays up and
        // nothing loads.
        refreshBar.findViewById(com.zaltatro.viper.R.id.btn_refresh)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A manual refresh does the same reset as a login: clear the rows and fav
                        // flags, then reload non-forced.
                        if (NetworkUtils.ensureNetworkAvailable(getContext())) {
                            showLoading();
                            if (adapter != null) {
                                adapter.clearData();
                                favCache.favByMusic.clear();
                                adapter.notifyDataSetChanged();
                            }
                            sendFavLoad(false);
                        } else {
                            showRefreshBar();
                        }
                    }
                });

        // 设置歌曲列表
        adapter = new SongListAdapter(this, false, null, getListDelegate(), null,
                QuickMenuHelper.createEditableSongMenuFromFragment(this),
                SongListAdapter.MODE_SEARCH);
        // Download markers are turned off and the fav heart is shown. The 400 ms fav delay and 6
        // dp corners are passed to the adapter.
        adapter.disableDownloadStatus();
        adapter.setCornerRadius(DeviceUtils.dpToPx(getContext(), 6f));
        adapter.setFavDelay(400);
        adapter.setShowFavButton(true);
        // onSongSelected is the adapter's heart tap for a single song. It adds the song to the
        // favorites playlist or removes it, and favCache is the FavChecker that draws the hearts.
        adapter.setCallbacks(new SongListAdapter.SongCallback() {

            @Override
            public void onSongSelected(final KGSong song) {
                // Clears FavImageView.favored 300 ms after every tap, including taps on a null
                // song.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FavImageView.favored = false;
                    }
                }, 300);
                if (song == null) {
                    return;
                }

                KGMusic music2 = song.toMusic();
                String hash = song.getHash();
                // The song must exist in SongDao before it can be added. A missing row is inserted
                // from song.toMusic() and read back, and the method stops if it still can't be
                // found.
                KGMusic music = SongDao.findByHash(hash);
                if (music == null) {
                    if (music2 != null) {
                        SongDao.insertMusic(song.toMusic());
                        music = SongDao.findByHash(hash);
                    } else {
                        return;
                    }
                }
                if (music == null) {
                    return;
                }

                // Starting the hold-off window here keeps both scheduleRefresh and any running fav
                // query from overwriting the state set below for 3000 ms.
                lastFavTime = SystemClock.elapsedRealtime();
                music.setSongId(song.getSongId());

                music.setSourceType(4);

                // Favorites are found by this name with list type 2. A logged-out user (id 0), or
                // a missing playlist, falls back to the fixed playlist with id 1.
                Playlist loveFavList = KGPlayListDao.getPlaylistByName("我喜欢", 2);
                if (UserVipHelper.getLoginUserId() == 0 || loveFavList == null) {
                    loveFavList = KGPlayListDao.getPlaylistById(1L);
                }

                boolean exists = PlaylistSongDao.findPlaylistIdByHash(
                        loveFavList.getPlaylistId(), hash) > 0;
                // The playlist state from before the toggle is posted on the EventBus as a
                // FlagHolder.
                EventBus.getDefault().post(new FlagHolder(exists));
                if (!exists) {
                    List<KGMusic> tmpList = new ArrayList<KGMusic>();
                    tmpList.add(music);
                    boolean added = CloudFavoriteTool.canAddToPlaylist(loveFavList, tmpList,
                            true);
                    // The add goes ahead only if canAddToPlaylist allows it. The cache is updated
                    // to true only for a logged-in user.
                    if (added) {
                        CloudFavoriteTool.getInstance().addToPlaylist(
                                true, tmpList, loveFavList, false, true, null,
                                "personal_fm", false, ((AbsBaseActivity) getActivity()).getMusicFeesDelegate());
                        if (UserVipHelper.hasLoginUser()) {
                            favCache.favByMusic.put(song.getMusicInfo(), true);
                            favCache.favTimeByName.put(hash, new Pair<Long, Boolean>(SystemClock.elapsedRealtime(), true));
                        }
                    }
                } else {
                    // Removal needs the playlist row. If it is missing, nothing is removed and no
                    // cache entry changes, though the list is still redrawn.
                    KGPlaylistMusic pm = PlaylistSongDao.findByHash(
                            loveFavList.getPlaylistId(), hash);
                    if (pm != null) {
                        PlayerUtils.copyMissingMusicInfo(pm.getMusic(),
                                song.toMusic());
                        List<KGPlaylistMusic> tmpList = new ArrayList<KGPlaylistMusic>();
                        tmpList.add(pm);
                        boolean deleted = CloudFavoriteTool.getInstance()
                                .removeFromPlaylist(getContext(), tmpList,
                                        loveFavList.getPlaylistId(), false);
                        if (deleted) {
                            // When the playlist's edit mode is 1, its download entry for this song
                            // is removed as well, and an audio-list update is broadcast.
                            if (loveFavList.getEditMode() == 1) {
                                DownloadManager.getInstance().removePlaylistDownload(
                                        pm.getHash(),
                                        loveFavList.getPlaylistId());
                            }
                            BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
                            if (UserVipHelper.hasLoginUser()) {
                                favCache.favByMusic.put(song.getMusicInfo(), false);
                                favCache.favTimeByName.put(hash, new Pair<Long, Boolean>(
                                        SystemClock.elapsedRealtime(), false));
                            }
                        } else if (UserVipHelper.hasLoginUser()) {
                            // If removal fails, the cache shows the song as still favorited.
                            favCache.favByMusic.put(song.getMusicInfo(), true);
                            favCache.favTimeByName.put(hash, new Pair<Long, Boolean>(
                                    SystemClock.elapsedRealtime(), true));
                        }
                    }
                }

                // Runs on every path that gets past the early returns, so the hearts reflect the
                // cache right after the tap.
                adapter.notifyDataSetChanged();
            }

        }, favCache);
        // The locate delegate needs both the pull list view and the adapter. It is created after
        // the adapter and started with init before scrolling begins.
        locationHelper = new LocationViewDelegate.LocalLocationDelegate(getKGPullListDelegate().getListView(), adapter);
        enableLocationViewDeleagate(locationHelper, this, 6);
        getLocationViewDeleagate().init();
        listFooterView = getContext().getLayoutInflater().inflate(
                com.zaltatro.viper.R.layout.playlist_list_foot, null);
        // The loading footer starts hidden (8 is View.GONE). showContent makes it visible, and
        // updateListSizeFooter later replaces it.
        footerView = createFooterView();
        footerView.setVisibility(8);
        getKGPullListDelegate().addFooterView(footerView, null, false);
        initHeaderViews();
        this.getKGPullListDelegate().setAdapter(adapter);
        getTitleDelegate().setTitle("每日歌曲推荐");
        getTitleDelegate().setMenuEnabled(false);
        getKGPullListDelegate().getListView().setSlideEnable(true);
        getKGPullListDelegate().getListView().setOnScrollListener(
                DailyBillFragment.this.scrollListener);
        // The dated name identifies today's collected playlist. The store icon state comes from
        // whether a list-type-2 playlist with that name already exists.
        playlistName = buildTitle();
        refreshFavState(playlistName);

        // The collapsing layout scrolls the header and hands over to the song list once the header
        // is fully collapsed.
        scrollableLayout = (KtvScrollableLayout) findViewById(com.zaltatro.viper.R.id.song_list_content_layout);
        scrollableLayout.setHandleCancelAsUp(true);
        scrollableLayout
                .getHelper()
                .setCurrentScrollableContainer(
                        new ScrollableHelper.ScrollableContainer() {
                            public View getScrollableView() {
                                return getKGPullListDelegate()
                                        .getListView();
                            }
                        });
        // Collapse distance is the header height minus the title bar height, the navigation bar
        // height and 15 dp, so the header stops just under the title bar.
        int maxScrollHeight = (int) this.getContext().getResources().getDimension(com.zaltatro.viper.R.dimen.hw_560px_height) - (int) this.getContext().getResources().getDimension(com.zaltatro.viper.R.dimen.common_title_bar_height) - DisplayUtils.getNavigationBarHeight(this.getContext()) - DeviceUtils.dpToPx(this.getContext(), 15);
        scrollableLayout.setMaxY(maxScrollHeight, true);
        scrollableLayout
                .setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
                    @Override
                    public void onScroll(int currentY, int maxY, int duration) {
                        // Converts the scroll offset into a collapse fraction. For example,
                        // currentY 150 with maxY 600 gives 0.25, which onScrollRatio turns into
                        // alpha 0.75 for the header parts and 0.25 for the blurred image.
                        float ratio = (float) currentY / maxY;
                        onScrollRatio(ratio);
                    }

                    @Override
                    public void onAction(MotionEvent ev, int currentY, int maxY, int type) {

                    }
                });

    }

    /**
     * Appends the current date, formatted yyyy.MM.dd, to the fixed title text. Each day therefore
     * gets its own playlist name, and the collect and fav lookups match only today's list.
     */
    private String buildTitle() {
        StringBuilder sb = new StringBuilder("每日歌曲推荐");
        String currentTime = "";
        String time = "";
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        currentTime = sdf.format(currentDate);
        if (!TextUtils.isEmpty(currentTime)) {
            time = currentTime;
            sb.append(time);
        }
        return sb.toString();
    }

    /**
     * Sets the store icon from whether a list-type-2 playlist with this exact name exists, and
     * logs the result.
     */
    private void refreshFavState(String playlistName) {
        boolean isFav = KGPlayListDao.hasPlaylistName(playlistName, 2);
        Log.e("DailyBill", "isFav = " + isFav + " " + playlistName);
        updateFavButton(isFav);
    }

    private View createFooterView() {
        View footerView = LayoutInflater.from(getContext()).inflate(com.zaltatro.viper.R.layout.loading_layout2, null);
        progressInfoText = (TextView) footerView
                .findViewById(com.zaltatro.viper.R.id.progress_info);
        progressInfoText.setText(com.zaltatro.viper.R.string.more);
        return footerView;
    }

    /**
     * Does nothing until the adapter and both footers exist. It removes both footers before adding
     * the count footer, so repeat calls never attach it twice.
     */
    private void updateListSizeFooter() {
        if (adapter == null || listFooterView == null || footerView == null) {
            return;
        }
        TextView itemName = (TextView) listFooterView
                .findViewById(com.zaltatro.viper.R.id.list_size_text);
        itemName.setText("共有" + adapter.getCount() + "首歌曲");
        getKGPullListDelegate().removeFooterView(footerView);
        getKGPullListDelegate().removeFooterView(listFooterView);
        getKGPullListDelegate().addFooterView(listFooterView, null, false);
    }

    /**
     * Wires the collapsing header, the counters and the header bar buttons. Edit-mode controls
     * start hidden, and the play button is set up at the end.
     */
    public void initHeaderViews() {
        // 头部布局
        headerView = findHeaderRoot();
        this.getKGPullListDelegate().getListView().setSlideHeaderView(headerView);
        blurTargetView = headerView.findViewById(com.zaltatro.viper.R.id.blur_target);
        blurImageView = headerView.findViewById(com.zaltatro.viper.R.id.iv_blur);
        // 容器
        headerCtrlBar = findViewById(com.zaltatro.viper.R.id.header_ctrl_bar);
        statusBarHeight = DisplayUtils.getStatusBarHeight();
        this.getKGPullListDelegate().getListView().setDefaultSlideHeaderViewHeight(
                getContext().getResources().getDimensionPixelSize(
                        com.zaltatro.viper.R.dimen.hw_560px_height));
        storeButton = (KGTransImageButton) headerView.findViewById(com.zaltatro.viper.R.id.bill_detail_btn_store);
        storeButton.setOnClickListener(this);
        // 状态条
        statusBar = findViewById(com.zaltatro.viper.R.id.status_bar);
        commonListHeaderBar = statusBar.findViewById(com.zaltatro.viper.R.id.common_list_header_bar);
        counterHeaderView = headerView.findViewById(com.zaltatro.viper.R.id.rl_counter_header);
        playedCountText = (TextView) headerView.findViewById(com.zaltatro.viper.R.id.tv_dailybill_counter_played);
        totalCountText = (TextView) headerView.findViewById(com.zaltatro.viper.R.id.tv_dailybill_counter_total);
        findViewById(com.zaltatro.viper.R.id.tv_list_common_bar_header_play_all).setVisibility(View.VISIBLE);
        randomPlayButton = commonListHeaderBar.findViewById(com.zaltatro.viper.R.id.list_common_bar_header_randomplay);
        // When a play-mode delegate exists, it takes over the random-play button. Only otherwise
        // does clickListener's random-play branch handle it.
        if (this.getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindModeGroupWithArrow(randomPlayButton, this.getSourcePath());
        } else {
            randomPlayButton.setOnClickListener(this.clickListener);
        }
        editModeButton = commonListHeaderBar.findViewById(com.zaltatro.viper.R.id.list_common_bar_header_editmode);
        editModeButton.setOnClickListener(clickListener);
        // Of the two edit-mode icons, the image-view variant is the one shown.
        commonListHeaderBar.findViewById(com.zaltatro.viper.R.id.ic_list_common_bar_header_editmode).setVisibility(View.GONE);
        commonListHeaderBar.findViewById(com.zaltatro.viper.R.id.ic_list_common_bar_header_editmode_img_view).setVisibility(View.VISIBLE);
        editModeBar = statusBar.findViewById(com.zaltatro.viper.R.id.common_list_editmodebar_id);
        editModeBar.setOnClickListener(clickListener);
        editModeBar.setVisibility(View.GONE);
        editCheckboxLayout = editModeBar.findViewById(com.zaltatro.viper.R.id.common_editmode_bar_checkbox_layout);
        cancelEditButton = editModeBar.findViewById(com.zaltatro.viper.R.id.list_common_bar_header_cancel);
        editTitleText = (TextView) editModeBar.findViewById(com.zaltatro.viper.R.id.common_title_count_text);
        editCheckBox = (CheckBox) editModeBar.findViewById(com.zaltatro.viper.R.id.bar_checkbox);
        editCheckboxLayout.setOnClickListener(clickListener);
        cancelEditButton.setOnClickListener(clickListener);
        headerView.findViewById(com.zaltatro.viper.R.id.bill_detail_btn_down).setOnClickListener(this);
        headerBgImage = (ImageView) headerView.findViewById(com.zaltatro.viper.R.id.iv_bg);
        initPlayButton();
    }

    /**
     * Hides the random-play label and shows the play-all button, which onClick handles.
     */
    private void initPlayButton() {
        findViewById(com.zaltatro.viper.R.id.tv_list_common_bar_header_randomplay).setVisibility(View.GONE);
        View playBtn = findViewById(com.zaltatro.viper.R.id.local_music_play_btn);
        View playDrawable = findViewById(com.zaltatro.viper.R.id.local_list_play_img);
        playDrawable.setPadding(DeviceUtils.dpToPx(getContext(), 10), 0,
                DeviceUtils.dpToPx(getContext(), 5), 0);
        playBtn.setVisibility(View.VISIBLE);
        playBtn.setOnClickListener(this);
    }

    /**
     * Counter comes from DailyBillPlaySongCounter's played count over the adapter's song count. It
     * is skipped until the adapter exists.
     */
    public void updateCounter() {
        if (adapter != null) {
            updateCounterText(DailyBillPlaySongCounter.getInstance().getPlayedNum(), adapter.getCount());
        }
    }

    public void updateCounterText(int playedCount, int total) {
        if (playedCountText != null) {
            playedCountText.setText(playedCount + "");
            // Three-digit counts shrink the number from 30 dp to 20 dp. Example: 99 keeps 30 dp
            // and 100 switches to 20 dp.
            if (playedCount >= 100) {
                playedCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(getContext(), 20));
            } else {
                playedCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(getContext(), 30));
            }
        }
        if (totalCountText != null) {
            totalCountText.setText(total + "首");
        }
    }

    private void updateFavButton(boolean isFav) {
        if (!isFav || UserVipHelper.getLoginUserId() <= 0L) {
            this.setFavIcon(isFav);
        } else {
            this.setFavIcon(isFav);
        }

    }

    /**
     * The like drawable means today's playlist is collected and the dislike drawable means it is
     * not. Nothing happens before the header exists.
     */
    private void setFavIcon(boolean fav) {
        if (storeButton != null) {
            if (fav) {
                storeButton.setImageResource(com.zaltatro.viper.R.drawable.viper_playerpage_like_icon);
            } else {
                storeButton.setImageResource(com.zaltatro.viper.R.drawable.viper_playerpage_dislike_icon);
            }
        }
    }

    private View findHeaderRoot() {
        return findViewById(com.zaltatro.viper.R.id.header_root);
    }

    /**
     * Entering edit mode needs at least one song, or a toast is shown. The locate view and normal
     * header are hidden, then the adapter is bound to the edit delegate with source type 4.
     */
    @Override
    public void turnToEditMode() {
        if (adapter == null || adapter.getCount() <= 0) {
            showToast(com.zaltatro.viper.R.string.to_editmode_song_is_empty);
            return;
        }
        getLocationViewDeleagate().hide();
        commonListHeaderBar.setVisibility(View.GONE);
        editModeBar.setVisibility(View.VISIBLE);
        getEditModeDelegate().setSourceType(4);
        getEditModeDelegate().setSource(getSourcePath());
        getEditModeDelegate().bindAdapter(adapter, getListDelegate().getListView());
    }

    /**
     * Creates the UI handler on the calling main thread and the work handler on getWorkLooper. It
     * registers the local receiver and reads the source flags. Every later sendFavLoad and
     * scheduleRefresh needs these handlers, so this has to run first.
     */
    private void registerReceivers() {
        uiHandler = new UiHandler(this);
        workHandler = new WorkHandler(getWorkLooper(), this);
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
        // Registers the receiver locally. onDestroy removes it.
        BroadcastUtils.registerLocal(actionReceiver, intentFilter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFromRecPage = bundle.getBoolean("isfromrecpage");
            isFromNavi = bundle.getBoolean("isfromnavi");
        }
    }

    /**
     * Queues a song load on the worker with isForce boxed in obj.
     */
    private void sendFavLoad(boolean isForce) {
        Message message = workHandler.obtainMessage(1);
        message.obj = isForce;
        // The new message is not queued yet when this runs, so only older pending loads are
        // removed, and at most one load waits at a time.
        workHandler.removeMessages(1);
        workHandler.sendMessage(message);
    }

    public UiHandler getUiHandler() {
        return uiHandler;
    }

    /**
     * Runs loads, random play and fav refreshes off the main thread. A weak reference lets the
     * fragment be collected, and work is dropped once it is gone or no longer alive.
     */
    private static class WorkHandler extends Handler {

        private WeakReference<DailyBillFragment> fragmentRef;

        public WorkHandler(Looper looper, DailyBillFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference(fragment);
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            DailyBillFragment fragment = this.fragmentRef.get();
            // Every case runs only when the fragment is alive. A stale message after destruction
            // does nothing.
            if ((fragment != null) && (fragment.isAlive())) {
                switch (message.what) {
                    case 1: {
                        ApmHelper.reportEvent("42215");
                        long time = SystemClock.elapsedRealtime();
                        boolean isForce = ((Boolean) message.obj).booleanValue();
                        // The load runs on this thread. A null result becomes an empty list, which
                        // falls into the under-10 branch and shows the empty view.
                        DailyBillData dailyBillRec = fragment.loadPlaylist(isForce);
                        List<KGSong> songs = new ArrayList<KGSong>();
                        if (dailyBillRec != null) {
                            songs = dailyBillRec.getSongs();
                        }
                        // More than 10 songs also triggers an early counter update through UI
                        // message 8. onSongsLoaded updates the counter again once rows are added.
                        boolean moreRec = songs != null && songs.size() > 10;
                        if (moreRec && dailyBillRec != null) {
                            fragment.getUiHandler().removeMessages(8);
                            fragment.getUiHandler().sendEmptyMessage(8);
                        }
                        ApmHelper.reportKeyValue("42215", "1", String.valueOf(SystemClock.elapsedRealtime()));
                        if (songs != null) {
                            if (DebugLog.enabled) {
                                DebugLog.logInfo("perfLog", "time1:" + (SystemClock.elapsedRealtime() - time));
                            }
                            // Source paths are set before the songs reach the adapter or playback.
                            fragment.markSongs(songs);
                            // Fewer than 10 songs counts as no recommendation. The code E5 with
                            // detail 999 is recorded and the empty view is shown. Exactly 10 songs
                            // still goes to the content branch.
                            if (songs.size() < 10) {
                                fragment.statsRecorder.getNetRecord().setDetail("999");
                                fragment.statsRecorder.getNetRecord().setCode("E5");
                                Message msg = new Message();
                                ScanUtil.addSongsToList(songs, false);
                                msg.what = 5;
                                // After waitForFragmentFirstStart returns, isAlive is checked
                                // again, because the fragment may have been torn down in the
                                // meantime.
                                fragment.waitForFragmentFirstStart();
                                if ((fragment == null) || (!fragment.isAlive())) {
                                    return;
                                }
                                fragment.getUiHandler().removeMessages(5);
                                fragment.getUiHandler().sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                ScanUtil.addSongsToList(songs, false);
                                // The list is handed over in message 1, and removing pending 1
                                // messages first means only the newest list is applied.
                                msg.obj = songs;
                                msg.what = 1;
                                fragment.waitForFragmentFirstStart();
                                if ((fragment == null) || (!fragment.isAlive())) {
                                    return;
                                }
                                fragment.getUiHandler().removeMessages(1);
                                fragment.getUiHandler().sendMessage(msg);
                                // Derives the header image path from the first song's source path,
                                // skipping an album path and empty values. It is sent as UI
                                // message 7.
                                KGSong kgSong = songs.get(0);
                                if (!"album".equals(kgSong.getSourcePath())) {
                                    String path = kgSong.getSourcePath();
                                    if (!TextUtils.isEmpty(path)) {
                                        path = path.replaceFirst("120",
                                                "480");
                                        Message msg2 = new Message();
                                        msg2.obj = path;
                                        msg2.what = 7;
                                        fragment.getUiHandler().removeMessages(7);
                                        fragment.getUiHandler().sendMessage(msg2);
                                    }
                                }
                            }
                        } else {
                            // Reached only if the data's song list was null. The refresh bar is
                            // shown.
                            fragment.waitForFragmentFirstStart();
                            if ((fragment == null) || (!fragment.isAlive())) {
                                return;
                            }
                            fragment.getUiHandler().removeMessages(2);
                            fragment.getUiHandler().sendEmptyMessage(2);
                        }
                        // A forced load that produced 10 or fewer songs is recorded with status 4
                        // and code E6, detail 112.
                        if (!moreRec && isForce) {
                            fragment.statsRecorder.getNetRecord().setDetail("112");
                            fragment.statsRecorder.setStatus(4);
                            fragment.statsRecorder.getNetRecord().setCode("E6");

                        }
                        if (DebugLog.enabled) {
                            DebugLog.logInfo("perfLog", "time1:" + (SystemClock.elapsedRealtime() - time));
                        }

                        ApmHelper.reportKeyValue("42215", "2", String.valueOf(SystemClock.elapsedRealtime()));
                        // Reports whether the load counted as a recommendation (more than 10
                        // songs) along with the stats object.
                        ApmHelper.reportBillsState("42215", moreRec, fragment.statsRecorder);
                        break;
                    }
                    // Random play over the snapshot taken by the click listener, starting from 0.
                    case 2: {
                        UserVipHelper.setPlaySource("推荐页-每日推荐");
                        PlaybackServiceUtil.playAllRandom(fragment.getApplicationContext(), fragment.selectedSongs, 0, -3L, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
                        break;
                    }
                    case 3:
                        if ((fragment == null) || (!fragment.isAlive())) {
                            return;
                        }
                        // Rescans the current rows after a download or cache broadcast, then has
                        // the UI thread redraw them.
                        ScanUtil.addSongsToList(fragment.adapter.getSongList(), false);
                        fragment.getUiHandler().sendEmptyMessage(4);
                        break;
                    case 4:
                        // A clone of the song list is passed, so the io-thread query does not walk
                        // the list the adapter is changing.
                        Collection songs = (List<KGSong>) fragment.adapter.getSongList().clone();
                        fragment.favCache.loadFavStates(songs);
                        break;
                }
            }
        }
    }

    /**
     * Loading hides the refresh and empty views. layoutBars becomes clickable so taps don't reach
     * the list behind it.
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        layoutBars.setClickable(true);
    }

    /**
     * Every terminal state (refresh, content, empty) clears firstLoad, so the delayed loading
     * check does nothing afterwards.
     */
    private void showRefreshBar() {
        firstLoad = false;
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        statusBar.setVisibility(View.INVISIBLE);
        layoutBars.setClickable(true);
    }

    /**
     * Content clears the overlays, shows the list, footer and status bar, and releases layoutBars
     * for clicks. Each call also reports a tracking event.
     */
    private void showContent() {
        firstLoad = false;
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        statusBar.setVisibility(View.VISIBLE);
        layoutBars.setClickable(false);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20192));
    }

    /**
     * Empty leaves the status bar and content layout as they were. It only swaps the overlays for
     * the empty tip.
     */
    private void showEmpty() {
        firstLoad = false;
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies worker results on the main thread. Codes: 1 add songs and show content, 2 refresh
     * bar, 3 count footer, 4 redraw, 5 empty, 6 delete dialog, 7 header image, 8 counter. Messages
     * that arrive after the fragment stops being alive are ignored.
     */
    private static class UiHandler extends Handler {
        private WeakReference<DailyBillFragment> fragmentRef;

        /**
         * The no-argument Handler constructor binds to the looper of the creating thread. Here
         * that is the main thread, since registerReceivers runs in onActivityCreated.
         */
        public UiHandler(DailyBillFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            DailyBillFragment fragment = this.fragmentRef.get();
            if ((fragment == null) || (!fragment.isAlive())) {
                return;
            }
            switch (message.what) {
                // The content state is shown even if obj is null. The worker always puts a
                // non-null list there.
                case 1: {
                    List songList = (List) message.obj;
                    if (songList != null) {
                        fragment.onSongsLoaded(songList);
                    }
                    fragment.showContent();
                    break;
                }
                case 2: {
                    fragment.showRefreshBar();
                    break;
                }
                case 3: {
                    fragment.updateListSizeFooter();
                    break;
                }
                case 4:
                    fragment.notifyAdapter();
                    break;
                case 5: {
                    fragment.showEmpty();
                    break;
                }
                case 6: {
                    // obj must hold the boxed playlist id as an Integer for this message.
                    int cloudId = (Integer) message.obj;
                    fragment.showDeleteDialog(cloudId);
                    break;
                }
                case 7: {// 更新歌单头图
                    String path = (String) message.obj;
                    if (!TextUtils.isEmpty(path)) {
                        fragment.loadHeaderImage(path);
                    }
                    break;
                }
                case 8: {
                    fragment.updateCounter();
                    break;
                }

            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.viper.R.layout.dailybill_songlist_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
    }

    /**
     * Registers for events and broadcasts, schedules the loading indicator, then starts the first
     * load. The order matters because sendFavLoad needs the work handler that registerReceivers
     * creates.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        EventBusKeys.register(getActivity().getClassLoader(), getActivity().getClass().getName(), this);
        registerReceivers();
        // Shows loading only if nothing else has been displayed within 500 ms, so fast loads skip
        // the loading flash.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (firstLoad) {
                    showLoading();
                }
            }
        }, 500L);
        // Online but logged out shows the login dialog and the refresh bar and does not load. The
        // login-success broadcast starts the load later.
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            if (!LoginManager.isLoggedIn()) {
                DisplayUtils.showLoginDialog(getContext());
                showRefreshBar();
                return;
            }
            sendFavLoad(false);
        } else {
            // Without a network the load is marked as forced.
            sendFavLoad(true);
        }

    }

    /**
     * Pending UI messages are dropped first so no handler callback touches views while they are
     * torn down. The work handler is cancelled as well.
     */
    @Override
    public void onDestroyView() {
        cancelPendingMessages();
        cancleHandler(workHandler);
        super.onDestroyView();
    }

    /**
     * Removes every pending UI message and posted runnable, including the delayed loading check
     * and the heart reset.
     */
    public void cancelPendingMessages() {
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Header actions: play all, download all, and collect or uncollect today's list. Any other
     * view id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default: {
                break;
            }
            case com.zaltatro.viper.R.id.bill_detail_btn_play:
            case com.zaltatro.viper.R.id.local_music_play_btn: {
                if (!IpCheckHelper.isIpForbidden()) {
                    IpCheckHelper.showForbiddenTip(1001);
                    return;
                }
                // Play-all starts at index 0. In random play mode, the count and current position
                // are passed to randomExcept to pick the start.
                int playPos = 0;
                if (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM) {
                    playPos = CommonUtils.randomExcept(adapter.getCount(), playingPosition);
                }
                DailyBillSettings.getInstance().putBoolean("show_feedback_dialog", false);
                UserVipHelper.setPlaySource("推荐页-每日推荐");
                playWithRandom(playPos, view);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                        EasyTraceIds.PLAY_CLICK).setSource(getSourcePath()));
                break;
            }
            case com.zaltatro.viper.R.id.bill_detail_btn_down: {
                // A fast second tap is ignored. Download-all also needs a network and a non-empty
                // list, though the tracking event is sent either way.
                if (FeeChecker.isFastDoubleClick()) return;
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(com.zaltatro.viper.R.string.no_network);
                    return;
                }
                if ((adapter != null) && (adapter.getSongList() != null) && (adapter.getSongList().size() > 0)) {
                    String folder = SDcardManager.resolvePath("/viper/down_c/default/");
                    // Copies the current rows into an array for the multi-song download selector.
                    KGSong[] songs = new KGSong[adapter.getSongList().size()];
                    for (int i = 0; i < songs.length; i++) {
                        songs[i] = adapter.getSongList().get(i);
                    }
                    UserVipHelper.setPlaySource("推荐页-每日推荐");
                    downloadMusicWithSelector(songs, folder);

                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                        EasyTraceIds.DOWNLOAD_ALL_SONGS).setSource(getSourcePath()));
                break;
            }
            case com.zaltatro.viper.R.id.common_floater_view_bar_all_favorite:
            case com.zaltatro.viper.R.id.bill_detail_btn_store: {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                        EasyTraceIds.STORE_CLICK));
                // A logged-out user goes to login. The dated name is registered so the collect can
                // finish after the cloud_music_saved broadcast.
                if (UserVipHelper.getLoginUserId() == 0) {
                    KGSystemUtil.startLoginFragment(getContext(), true, false);
                    waitingForLogin = true;
                    CloudPlaylistManager.registerPlaylistToFav(playlistName);
                    return;

                }
                // A stale add-to snapshot is cleared so a later vip change doesn't reopen its
                // dialog.
                SearchResultCache.getInstance().clearCachedResult();
                onFavClick(view);
                break;
            }
        }
    }

    /**
     * Plays from position after the fly animation from the tapped view. playingPosition is updated
     * and the list redrawn only after the animation ends.
     */
    private void playWithRandom(final int position, View view) {
        FlyAnimationUtil.flyFromViewPosition(getContext(), view,
                new FlyAnimationUtil.AnimationCallback() {
                    @Override
                    public void onAnimationFinished() {
                        DailyBillFragment.this.playAt(position);
                        playingPosition = position;
                        notifyAdapterChanged();
                    }
                });

    }

    /**
     * Plays the whole list starting at position and tags every song with playFrom 1014. Nothing
     * happens when the adapter has no songs.
     */
    private void playAt(int position) {
        UserVipHelper.setPlaySource("推荐页-每日推荐");
        KGSong[] songs = adapter.getSongArray();
        if ((songs != null) && (songs.length > 0)) {
            KGSong kgSong = songs[position];
            KGSong key[] = {kgSong};
            // The current-path key uses the song's hash and mix id. The row-click path builds it
            // from the source type instead.
            BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(
                    key[0].getHash(), "", key[0].getMixId()));
            int j = songs.length;
            for (int i = 0; i < j; i++) {
                songs[i].playFrom = 1014;
            }
            PlaybackServiceUtil.playAll(getContext(),
                    songs, position, -3L, getPagePath(), getContext().getMusicFeesDelegate(), true);
        }
    }

    private void notifyAdapterChanged() {
        notifyDataSetChanged(adapter);
    }

    @Override
    public void onLocationClick(View view) {// 定位view
        // The locate button scrolls the list to the playing song among the current rows.
        getLocationViewDeleagate().locate(adapter.getSongList(), true, true, true);
    }


    /**
     * Reads the day's bills from DailyBillRepository. On success the statistics object is replaced
     * with the repository's report and status 1 is set. Otherwise null comes back, forced or not.
     */
    private DailyBillData loadPlaylist(boolean isForce) {
        DailyBillData spectialDetailRec = null;
        DailyBillRepository billRepository = new DailyBillRepository(getApplicationContext());
        spectialDetailRec = billRepository.loadBills();
        if (spectialDetailRec != null) {
            statsRecorder = billRepository.getReport();
            statsRecorder.setStatus(1);
            return spectialDetailRec;
        }
        if (!isForce) {
            return spectialDetailRec;
        }
        return null;
    }

    /**
     * Sets the same page source path on every non-null song. Null lists and null entries are
     * skipped.
     */
    public void markSongs(List<KGSong> songs) {
        if (songs == null) {
            return;
        }

        Iterator iterator = songs.iterator();

        while (iterator.hasNext()) {
            KGSong song = (KGSong) iterator.next();

            if (song != null) {
                if (isFromRecPage) {
                    song.setSourcePath("首页/推荐/每日推荐");
                } else if (isFromNavi) {
                    song.setSourcePath("首页/推荐/每日推荐");
                } else // 其他
                {
                    song.setSourcePath("首页/推荐/每日推荐");
                }
            }
        }
    }

    /**
     * Appends the songs to the adapter, then refreshes fav flags, the played counter, the locate
     * button and the count footer. Nothing happens if the adapter isn't built.
     */
    public void onSongsLoaded(List<KGSong> songs) {
        if (adapter == null) {
            return;
        }

        adapter.addData(songs);
        adapter.notifyDataSetChanged();
        // The fav query gets a copy of the adapter's full list, not just the newly added songs.
        favCache.loadFavStates(new ArrayList<KGSong>(adapter.getSongList()));
        // The played counter is seeded with the loaded songs for the current user id (0 when
        // logged out).
        DailyBillPlaySongCounter.getInstance().addData(songs, 0, UserVipHelper.getLoginUserId());
        updateCounter();
        final List<KGSong> finalSongs = songs;
        // A second fav refresh about 200 ms later goes through scheduleRefresh, so it also waits
        // out any recent heart toggle.
        rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .delay(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String value) {
                        scheduleRefresh();
                    }
                });
        // Posted to the list so the locate delegate runs after the new rows are laid out.
        getListDelegate().getListView().post(new Runnable() {
            @Override
            public void run() {
                getLocationViewDeleagate().locate(finalSongs, true, true);
            }
        });
        // The count footer reads adapter.getCount(), so it must come after addData.
        updateListSizeFooter();
    }

    /**
     * Releases the EventBus registration, the broadcast receiver, the skin background and any
     * running fav query.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BroadcastUtils.unregisterReceiver(actionReceiver);
        if (skinFrameLayout != null) {
            skinFrameLayout.resetBackground();
        }
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }

    /**
     * Event type 1 refreshes the played counter with the adapter's song count. Other types are
     * ignored.
     */
    public void onEventMainThread(DailyBillEvent event) {
        if (event.type == 1) {
            updateCounterText(DailyBillPlaySongCounter.getInstance().getPlayedNum(), adapter.getCount());
        }
    }

    /**
     * A network change only redraws the rows.
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects or uncollects today's list. A null view means the call came from the post-login
     * broadcast, so an existing list gets a repeat-collect toast instead of the delete dialog.
     */
    protected void onFavClick(View view) {
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(com.zaltatro.viper.R.string.no_network);
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
            return;
        }
        // A count above zero means a list-type-2 playlist with today's name already exists.
        this.favPlaylistId = KGPlayListDao.countPlaylistByName(playlistName, 2);
        if (this.favPlaylistId > 0) {
            if (DebugLog.enabled) {
                DebugLog.logVerbose("SpecialDetailFragment", "删除每日推荐");
            }
            // With a view, the existing collection can be removed through the delete dialog.
            if (view != null) {
                showDeleteDialog(this.favPlaylistId);
            } else {
                showToast(com.zaltatro.viper.R.string.kg_tip_fav_playlist_failure_Repeat);
            }
        } else {
            if ((adapter == null) || (adapter.getCount() <= 0)) {
                showToast(com.zaltatro.viper.R.string.all_favorite_song_is_empty);
                return;
            }
            // Locks the tapped view for 1000 ms so repeat taps don't start a second collect.
            DisplayUtils.lockViewFor(view, 1000);
            ArrayList list = new ArrayList();
            for (KGSong song : adapter.getSongList()) {
                list.add(song.toMusic());
            }
            // The new playlist uses today's dated name with list type 2, play mode 1 and media
            // type 0. The success tip comes from the CloudMusicModel.
            Playlist playlist = new Playlist();
            playlist.setName(this.playlistName);
            playlist.setPlayMode(1);
            playlist.setListType(2);
            playlist.setMediaType(0);
            CloudMusicModel cloudModel = new CloudMusicModel();
            cloudModel.setTipText(this.getContext().getString(com.zaltatro.viper.R.string.kg_collect_playlist_success));
            cloudModel.setHideTip(false);
            cloudModel.setExtra("");
            cloudModel.setSelectionMode(MusicActionTask.SelectionMode.ALl);
            CloudFavoriteTool.getInstance().favoriteSongs(list, playlist, cloudModel, this.getActivity(), getContext().getMusicFeesDelegate());
        }
    }

    /**
     * The icon shows favorited only for a positive playlist id and a logged-in user. Example:
     * logout passes 0, giving the unfavorited icon.
     */
    public void updateFavState(int playlistId) {
        if ((playlistId <= 0) || (UserVipHelper.getLoginUserId() <= 0L)) {
            setFavIcon(false);
        } else {
            setFavIcon(true);
        }

    }

    /**
     * Loads the header background through Glide. A color filter from the black_70 color is applied
     * before center crop, with the default header drawable as placeholder. An empty url loads that
     * drawable instead.
     */
    private void loadHeaderImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            headerBgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            com.bumptech.glide.Glide.with(getContext())
                    .load(url)
                    .asBitmap().placeholder(com.zaltatro.viper.R.drawable.dailybill_head_bg)
                    .transform(new com.bumptech.glide.load.Transformation[]{
                                    new ColorFilterTransformation(getContext(),
                                            getContext().getResources().getColor(com.zaltatro.viper.R.color.black_70)),
                                    new com.bumptech.glide.load.resource.bitmap.CenterCrop(getContext())})
                    .into(headerBgImage);
        } else {
            headerBgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            com.bumptech.glide.Glide.with(getContext())
                    .load(Integer.valueOf(com.zaltatro.viper.R.drawable.dailybill_head_bg))
                    .into(headerBgImage);
        }

    }

    /**
     * Queues fav refresh message 4 on the worker, replacing any pending one. It runs at once if
     * the last heart toggle was at least 3000 ms ago, otherwise after 3000 ms.
     */
    private void scheduleRefresh() {
        workHandler.removeMessages(4);
        // Example: a toggle at 20000 ms and a refresh request at 21000 ms gives 1000 < 3000, so
        // the delay is 3000 ms and the refresh runs near 24000 ms, after the hold-off has passed.
        workHandler.sendEmptyMessageDelayed(4,
                SystemClock.elapsedRealtime() - lastFavTime >= refreshIntervalMs
                        ? 0 : refreshIntervalMs);
    }

    MessageDialog popDialog;

    /**
     * Confirms removal of the collected playlist with the given id. On success the store icon
     * switches to unfavorited.
     */
    private void showDeleteDialog(final int playlistId) {
        // Only one dialog is kept open. An older one is dismissed before the new one replaces it.
        if (this.popDialog != null && this.popDialog.isShowing()) {
            this.popDialog.dismiss();
        }
        this.popDialog = new MessageDialog(getContext());
        this.popDialog.setCanceledOnTouchOutside(false);
        this.popDialog.setTitleVisible(false);
        this.popDialog.setMessage(getContext().getString(com.zaltatro.viper.R.string.kg_tip_delete_playlist));
        this.popDialog.setClickListener(new DialogClickListener() {
            public void onPositiveClick() {
                boolean isSuccess = CloudPlaylistManager.getInstance().cancelFavoritePlaylist(getContext(), playlistId, getContext().getString(com.zaltatro.viper.R.string.kg_tip_unfoucusplaylist_success), getContext().getString(com.zaltatro.viper.R.string.kg_tip_unfoucusplaylist_fail));
                if (isSuccess) {
                    setFavIcon(false);
                }

            }

            public void onNegativeClick() {
            }

            public void onOptionClick(DialogOption option) {
            }
        });
        this.popDialog.show();

    }

    /**
     * Returns false when feedback is disabled. Otherwise returns what canShowFeedbackDialog
     * reports, and true there means a dialog now handles the exit, with its negative button
     * closing the page.
     */
    private boolean checkFeedbackBeforeExit() {
        if (!DailyBillFeedbackConfig.isFeedbackEnabled()) {
            return false;
        }

        return DailyBillFeedbackConfig.canShowFeedbackDialog(getContext(), new DialogClickListener() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
                finish();
            }
        });
    }

    /**
     * Consumes the back key while the feedback dialog takes over. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (checkFeedbackBeforeExit())) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The header, control bar and counter fade out as the blurred image fades in. At ratio 0 the
     * header is fully visible and at 1 only the blur shows.
     */
    private void onScrollRatio(float ratio) {
        blurTargetView.setAlpha(1 - ratio);
        headerCtrlBar.setAlpha(1 - ratio);
        counterHeaderView.setAlpha(1 - ratio);
        blurImageView.setAlpha(ratio);
    }

    /**
     * Redraws rows so they pick up the new skin.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        adapter.notifyDataSetChanged();
    }

    private void setupPlaceholder() {

    }


    /**
     * Returning true turns off waiting for first start in RT mode for this page.
     */
    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }

    @Override
    public int getThisPage() {
        return 41;
    }
}
