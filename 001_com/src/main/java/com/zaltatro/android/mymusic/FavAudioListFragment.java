/*
 * Shows the songs of the user's favourite playlist in a RecyclerView, with search, sorting, drag
 * reordering in edit mode, downloads and playback from the list. Database reads, sorting and
 * filtering run on DataHandler, bound to getWorkLooper(), and their results are posted as numbered
 * messages to UiHandler on the main looper, which updates the adapter and views; both handlers
 * hold the fragment only weakly. Local broadcasts, EventBus events, login changes and
 * DownloadManager callbacks mostly just queue a work message, often after removing an identical
 * pending one so that bursts collapse. The fields songs (full list), allSongsBackup (copy taken
 * for search), searchMode, filterHeaderShown and filteredCount are shared by both paths and decide
 * what the adapter shows. onFragmentInit must create the handlers and read the playlist id before
 * onActivityCreated builds the views, adapter and receiver, and onDestroyView drops queued
 * messages and listeners.
 */
package com.zaltatro.android.mymusic;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.a.ParamStatReport;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate2;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.PlayModeSortDelegate;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.ExtraInfo;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mv.event.MvEvent;
import com.zaltatro.android.mymusic.model2.IntHolder;
import com.zaltatro.android.mymusic.playlist.AddToPlaylistFragment;
import com.zaltatro.android.mymusic.playlist.CloudEncryptUtils;
import com.zaltatro.android.mymusic.playlist.KGMusicRecyclerAdapter;
import com.zaltatro.android.mymusic.widget.PaddedImageSpan;
import com.zaltatro.android.mymusic.widget.SortPopupDialog;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.netmusic.accompaniment.DatabaseUrlStore;
import com.zaltatro.android.netmusic.accompaniment.MusicUrlCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.VipInfoUpdateEvent;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.filemanager.dao.ThirdSongHashDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.mode.NetworkModeChangeEvent;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;
import com.zaltatro.framework.musicfees.feesmgr.proxy.FeeProxy;
import com.zaltatro.framework.musicfees.feesmgr.FeesQueryManager.QueryCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.metadata.SongInfoLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SwitchStateTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.hw.app.fragment.repo.adapter.FavSongDecoration;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class FavAudioListFragment extends FavAudioSubFragmentBase
        implements View.OnClickListener,
        LocationViewDelegate.LocationViewHost {
    /**
     * Public static flag that onDestroyView resets to false.
     */
    public static boolean sActive;
    private TextView vipBuyText;
    private View vipEmptyView;
    /**
     * Created in initAdapter only when uiHandler already exists; many callbacks below copy it into
     * a local and check for null because broadcasts can arrive before or after it is usable.
     */
    private KGMusicRecyclerAdapter adapter;
    /**
     * Set by UI message 24 when it arrives while the list is scrolling; onScrollIdle then does the
     * deferred setItems and clears it, so a refresh is never applied in the middle of a fling.
     */
    private boolean pendingRefresh;
    /**
     * Bound to the work looper; all playlist queries, sorts and search filtering are sent here as
     * numbered messages and handled by handleDataMessage.
     */
    private DataHandler dataHandler;
    private View emptyView;
    private View createNewButton;
    private View contentView;
    private View loadingBar;
    /**
     * Number of shown songs whose getLocalFlag() is above 0, recomputed by updateLocalCount from
     * the adapter or by updateBackupLocalCount from allSongsBackup; updateFooter uses it to pick
     * the longer footer text.
     */
    private int localCount;
    private View footView;
    private LinearLayout footTipLayout;
    private TextView footTipText;
    /**
     * Bound to the main looper; it forwards to dispatchUiMessage only while the fragment reports
     * isAlive(), so results that arrive after the view is gone are dropped.
     */
    private UiHandler uiHandler;
    private long createdAt;
    private View editFavoriteView;
    private View updateListView;
    /**
     * Last text from either search callback; onSongsLoaded keeps showing search matches instead of
     * the full list while this is non-empty in search mode.
     */
    private String searchKeyword;
    private SortPopupDialog sortPopup;
    private View.OnClickListener sortClickListener;
    /**
     * Footer inflated in onActivityCreated; ab is its song-count part and ac its search-result
     * part, and updateFooter, showUnfilteredList and showSearchResults each show one of the two
     * and hide the other.
     */
    private View aa;
    private View ab;
    private View ac;
    private TextView ad;
    private Button ae;
    private Context ag;
    /**
     * Header threshold in pixels: the title bar height, plus the status bar height on newer SDKs;
     * updateHeaderVisibility compares a row top against it.
     */
    private int ah;
    private View ai;
    private TextView aj_2;
    private TextView ak;
    private View al;
    private View am;
    /**
     * Drag helper attached in initViews; left null when creating it threw, and onDragStart then
     * does nothing.
     */
    private ItemTouchHelper an;
    /**
     * Scroll listener kept so UI message 29 can replay onScrolled with zero deltas and recompute
     * the header state without a real scroll.
     */
    private ScrollListener ao;
    private View av;
    private CheckBox aw;
    private TextView ax;
    private View ay_2;
    private View az;
    public TextView listSizeText;
    public View listLocalImage;
    public TextView listSizeText2;
    private LocationViewDelegate.ListHelper locationDelegate;
    private RelativeLayout vipBuyLayout;
    private LinearLayout vipBuyRightLayout;
    private TextView vipBuyDescText;
    private ImageView vipBuyArrow;
    /**
     * Result of startLoading at init; false means the first load found a cloud load in progress,
     * and onActivityCreated retries.
     */
    private boolean loadingStarted = false;
    private long initStartTime = 0L;
    /**
     * Set after a row tap starts playback; the next metachanged broadcast then only redraws rows
     * instead of moving the location marker, and clears it again.
     */
    private boolean playClicked = false;
    private final String favPlaylistName = "我喜欢";
    private final String defaultSourcePath = "/收藏/单曲";
    /**
     * Makes reportLoadStat send its statistic once per fragment instance.
     */
    private boolean statReported = false;
    /**
     * Set when a search-flagged load found nothing while the favourite sync was still running;
     * reportLoadStat then reports state 1 instead of 2.
     */
    private boolean loadedWhileSyncing = false;
    private boolean firstLoad = true;
    /**
     * Wall-clock time of the last accepted playRandomAll click; -1 until the first one.
     */
    private long v = -1L;
    /**
     * Row last tapped or last position passed to playAndRefresh; the random play button passes it
     * to CommonUtils.randomExcept so the same row is not picked again.
     */
    private int clickedPosition = -1;
    private final int menuKeyFirst = 18;
    private final int menuKeySecond = 19;
    private final int menuKeyThird = 20;
    private final int menuKeyFourth = 21;
    private final int menuKeyFifth = 22;
    /**
     * True between UI message 21 (progress dialog shown) and UI message 22; while set, an
     * update_playlist broadcast triggers message 22 to show the sort toast and close the dialog.
     */
    private boolean sortPending = false;
    /**
     * Passed to every adapter.setItems call as the second argument; becomes true once the user
     * taps the filtered-songs foot, and updateFilterFoot shows the tip only while it is false.
     */
    private boolean filterHeaderShown = false;
    /**
     * Count returned by adapter.setItems for the songs it filtered out; updateFilterFoot puts it
     * in the tip text.
     */
    private int filteredCount = 0;
    private boolean viewCreated = false;
    // Allows the search box focus to be reset while scrolling in search mode.
    private boolean af = true;
    /**
     * Full favourite list as last loaded outside search mode; setSongList and onSongsLoaded refill
     * it, and matchByKeyword and the deferred refreshes read from it.
     */
    private final List<KGMusicForUI> songs = new ArrayList<>(0);
    /**
     * Reset to 0 when a fee query returns and decremented once per song removed by
     * handleDeleteSuccess; updateVipBar shows the purchase bar only while it is above 0 and the
     * user has no valid VIP.
     */
    private int vipSongCount = 0;
    /**
     * highlightStart and highlightEnd are reset to -1 together by UI message 24 with arg1 1 and by
     * the local_audio_change broadcast.
     */
    private int highlightStart = -1;
    private int highlightEnd = -1;
    /**
     * -1 means no pending choice, 1 old-to-new, 2 new-to-old, 3 custom order; UI message 22 sets
     * it back to -1 after reporting.
     */
    private int sortOption = -1;
    /**
     * When true, UI message 6 moves the location marker to the playing song; the offline load
     * branch turns it off and onUserLogin turns it on again.
     */
    private boolean autoRefresh = true;
    /**
     * While true the adapter holds search results, so list refreshes from messages 16, 24 and
     * setSongList leave the adapter alone.
     */
    private boolean searchMode = false;
    // Copy of the full list taken when entering search mode.
    private List<KGMusicForUI> allSongsBackup = new ArrayList<>();
    // Songs as they were when edit mode started, used to save a custom order.
    private final List<KGMusicForUI> chYangedSongs = new ArrayList<>(0);
    /**
     * Set by onDragFinished when a drag changed a position; applyPendingChanges saves the new
     * order only while it is set, and leaving edit mode clears it.
     */
    private boolean sortDirty = false;

    /**
     * Routes the SearchDelegate callbacks: letters go to the pinyin filter, other text to the
     * keyword filter; closing leaves search mode and clearing restores the full list.
     */
    private SearchDelegate.SearchCallback searchListener = new SearchDelegate.SearchCallback() {
        @Override
        public void onLetterSearch(String text) {
            FavAudioListFragment.this.filterSongsByPinyin(text);
        }

        @Override
        public void onTextSearch(String text) {
            FavAudioListFragment.this.filterSongs(text);
        }

        @Override
        public void onSearchClosed() {
            FavAudioListFragment.this.exitSearchMode();
        }

        @Override
        public void onSearchCleared() {
            FavAudioListFragment.this.showUnfilteredList();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l, LocalMusic music) {
        }

        @Override
        public void onSearchOpened() {
        }
    };

    /**
     * Receives the press on a row's drag handle from the adapter and starts an ItemTouchHelper
     * drag for that row.
     */
    private KGMusicRecyclerAdapter.OnDragListener itemClickListener = new KGMusicRecyclerAdapter.OnDragListener() {
        @Override
        public void onDragStart(KGRecyclerView.ViewHolder viewHolder) {
            if (an != null) {
                if (DebugLog.a) {
                    DebugLog.a("dev_drag", "onDragViewPress, startDrag.");
                }
                an.startDrag(viewHolder);
            }
        }
    };

    /**
     * Registered in onActivityCreated and removed in onDestroyView. Most branches only queue a
     * work message, removing a pending one of the same number first so a burst of broadcasts
     * causes one reload.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.c("favLogAction", "action : " + action);
            if ("com.zaltatro.android.music.listchanged".equals(action)
                    || "com.zaltatro.android.music.playbackend".equals(action)) {
                // nothing to do for these actions
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                // Only the hash is passed on, but both the hash and the format extra must be
                // present before the playing mark is moved.
                KGMusicRecyclerAdapter tmp = adapter;
                String hash = intent.getStringExtra("currentplayhashvalue");
                String format = intent.getStringExtra("currentplayextname");
                if (hash != null && format != null && tmp != null) {
                    tmp.updatePlayingHash(hash);
                }
            } else if ("com.zaltatro.viper.update_audio_list".equals(action)) {
                // Work message 9 reloads through loadSongsBasic with a local scan; the removal
                // keeps at most one queued.
                dataHandler.removeMessages(9);
                dataHandler.sendEmptyMessage(9);
            } else if ("com.zaltatro.viper.check_cloud_music_changed".equals(action)) {
                // Only flag 1 reloads; a missing flag reads as -1 and is ignored.
                if (intent.getIntExtra("flag", -1) == 1) {
                    dataHandler.sendEmptyMessage(9);
                }
            } else if ("com.zaltatro.viper.action.download_list_refresh".equals(action)
                    || "com.zaltatro.viper.action.cache_complete".equals(action)
                    || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                dataHandler.sendEmptyMessage(9);
            } else if ("com.zaltatro.viper.update_playlist".equals(action)) {
                // Work message 16 reloads without a scan; while a sort is pending the same
                // broadcast also closes the progress dialog through UI message 22.
                dataHandler.removeMessages(16);
                dataHandler.sendEmptyMessage(16);
                if (sortPending) {
                    uiHandler.removeMessages(22);
                    uiHandler.sendEmptyMessage(22);
                }
            } else if ("com.zaltatro.viper.cloud_playlist_updateed".equals(action)) {
                // The extra is an int compared with the long playlistId; updates for any other
                // playlist are ignored.
                if (intent.getIntExtra("playlistId", -1) != playlistId) {
                    return;
                }
                dataHandler.removeMessages(16);
                dataHandler.sendEmptyMessage(16);
            } else if ("com.zaltatro.viper.update_playlist_musics".equals(action)) {
                if (dataHandler != null) {
                    int id = intent.getIntExtra("playlist_id", -1);
                    // Reloads through work message 7 (reloadSongsFromDb) only for this playlist
                    // and only once a positive id is known.
                    if (playlistId == id && playlistId > 0L) {
                        dataHandler.sendEmptyMessage(7);
                    }
                }
            } else if (EditModeDelegate2.playlistActivities[0].equals(action)) {
                handleEditAction(intent);
            } else if (EditModeDelegate2.playlistActivities[2].equals(action)) {
                // The type is read before the work message so it can be passed on unchanged when
                // the action is re-sent under playlistActivities[0]. Work message 3 touches no
                // database rows: it hands LoginManager.getSelectedIds() to UI message 1, which
                // drops those ids from the adapter.
                int type = intent.getIntExtra("type", -1);
                if (dataHandler != null) {
                    dataHandler.removeMessages(3);
                    dataHandler.sendEmptyMessage(3);
                }
                BroadcastUtils.send(new Intent(EditModeDelegate2.playlistActivities[0]).putExtra("type", type));
            } else if (EditModeDelegate2.playlistActivities[3].equals(action)) {
                handleEditAction(intent);
            } else if ("com.zaltatro.viper.song.change.name.success".equals(action)) {
                if (DebugLog.a) {
                    DebugLog.c("fav_song", "got song name change success msg");
                }
                if (adapter != null) {
                    List<KGMusicForUI> songList = adapter.getItems();
                    if (songList != null) {
                        for (KGMusicForUI song : songList) {
                            // A missing _id reads as Long.MIN_VALUE. Only the first song with a
                            // matching getSongId() is renamed.
                            if (song.getSongId() == intent.getLongExtra("_id", Long.MIN_VALUE)) {
                                song.setDisplayName(intent.getStringExtra("display_name"));
                                break;
                            }
                        }
                        getRecyclerViewDelegate().notifyDataChanged(adapter);
                    }
                }
            } else if ("com.zaltatro.viper.action.offline_list_refresh".equals(action)) {
                // Missing extras read as type 1 and state -1; a missing hash drops the broadcast.
                int type = intent.getIntExtra("type", 1);
                String hash = intent.getStringExtra("hashvalue");
                int st = intent.getIntExtra("state", -1);
                if (DebugLog.a) {
                    DebugLog.d("当前离线状态:" + st + "-hash:" + hash + "-type:" + type);
                }
                if (hash != null && dataHandler != null) {
                    // Only the newest pending state change stays queued; work message 5 maps the
                    // state onto the rows with that hash.
                    dataHandler.removeMessages(5);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("hash", hash);
                    bundle.putInt("state", st);
                    msg.what = 5;
                    msg.setData(bundle);
                    dataHandler.sendMessage(msg);
                }
            } else if ("com.zaltatro.viper.cloud_music_saved".equals(action)) {
                // Work message 10 re-reads the playlist row and reloads the songs.
                dataHandler.sendEmptyMessage(10);
            } else if ("com.zaltatro.android.OfflineManager.offline_update".equals(action)) {
                if (adapter != null && adapter.getItems() != null) {
                    List<KGMusicForUI> songList = adapter.getItems();
                    // Work message 8 gets the adapter's current list rather than a fresh query.
                    dataHandler.obtainMessage(8, songList).sendToTarget();
                }
            } else if ("com.zaltatro.viper.mymusic.fav.cloudsycing".equals(action)) {
                boolean syncing = intent.getBooleanExtra("KEY_SYNCING", false);
                // 是否真正在同步
                boolean syncingreal = intent.getBooleanExtra("KEY_SYNCING_REAL", false);
                log("ACTION_FAV_CLOUD_SYNCING: fav cloud syncing " + syncing + ", real syncing " + syncingreal);
                // 检查歌曲表是否有歌曲
                boolean hasmusic = false;
                // 获取"我喜欢"的歌单
                Playlist favPlaylist = KGPlayListDao.getPlaylistByName(ag.getString(R.string.navigation_my_fav), 2);
                if (favPlaylist != null) {
                    if (PlaylistSongDao.countSongs(favPlaylist.getPlaylistId()) > 0) {
                        hasmusic = true;
                    }
                    log("ACTION_FAV_CLOUD_SYNCING--hasMusic=" + hasmusic);
                }
                // Three outcomes: a real sync with no stored songs shows the spinner; a sync that
                // is flagged but no longer really running reloads only when the refreshed
                // playlistId already has songs; any other combination reloads at once. The empty
                // message 6 has arg1 0, arg2 0 and no obj, so work case 6 scans local files, skips
                // the offline branch and does not set isSearching.
                if (syncingreal && !hasmusic) {// 正在同步,数据库中无数据,显示loading界面
                    log("ACTION_FAV_CLOUD_SYNCING--showLoadingView");
                    showLoadingView();
                } else if (!syncingreal && syncing) {// 同步完成,查数据库查询同步的歌曲信息
                    log("ACTION_FAV_CLOUD_SYNCING--initPlayListData");
                    loadPlaylistInfo();
                    if (playlistId > 0L) {
                        int count = PlaylistSongDao.countSongs((int) playlistId);
                        log("ACTION_FAV_CLOUD_SYNCING--count=" + count);
                        if (count > 0) {
                            dataHandler.sendEmptyMessage(6);
                        }
                    }
                } else {
                    log("ACTION_FAV_CLOUD_SYNCING--initPlayListData22=");
                    loadPlaylistInfo();
                    if (dataHandler != null) {
                        dataHandler.sendEmptyMessage(6);
                    }
                }
            } else if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                // In search mode the adapter holds only results, so the local count comes from
                // allSongsBackup and the footer is left alone.
                handleDeleteSuccess(intent);
                if (searchMode) {
                    updateBackupLocalCount();
                } else {
                    updateLocalCount();
                    updateFooter();
                }
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)) {
                // The highlight range is reset and the header recomputed only when the adapter
                // already has songs.
                updateCreateButton();
                if (adapter != null && adapter.getTotalCount() > 0) {
                    highlightStart = -1;
                    highlightEnd = -1;
                    requestHeaderUpdate();
                }
            } else if ("android.intent.action.ACION_PLAYER_REQUEST_MV".equals(action)) {
                // Unlike the rename branch above, every song with a matching id gets the MV hash
                // and track time, not only the first.
                if (adapter != null) {
                    List<KGMusicForUI> list = adapter.getItems();
                    long sid = intent.getLongExtra("sid", -1L);
                    String hash = intent.getStringExtra("hash");
                    long time = intent.getLongExtra("time", -1L);
                    if (list != null) {
                        for (KGMusicForUI song : list) {
                            if (song.getSongId() == sid) {
                                song.setMvHash(hash);
                                song.setMvTrackTime(time);
                            }
                        }
                        getRecyclerViewDelegate().notifyDataChanged(adapter);
                    }
                }
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                // nothing to do for this action
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {// 页面切歌
                // After a row tap (playClicked) rows are only redrawn; a song change from
                // elsewhere moves the location marker to the new playing song.
                if (adapter != null) {
                    if (!playClicked) {
                        getLocationViewDeleagate().updateLocation(adapter.getItems());
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                playClicked = false;
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                // VIP状态变化时检查是否存在需要继续添加到歌单的歌曲
                SearchResultCache.SearchSnapshot snap = SearchResultCache.getInstance().getCachedResult();
                // The add-to menu action stores a snapshot tagged with this class name. Here it
                // goes to CloudPlaylistHelper with playlist id -1, and then
                // SearchResultCache.getInstance().clearCachedResult() is called.
                if (snap != null && snap.getQuery().equals(FavAudioListFragment.this.getClass().getName())) {
                    CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), snap.getSongs(), -1L, new CloudDialogCallback() {
                        @Override
                        public void onComplete() {
                        }
                    }, "FavAudioListFragment");
                    SearchResultCache.getInstance().clearCachedResult();
                }
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)) {
                updateCreateButton();
            } else if ("com.zaltatro.viper.user_logout".equals(action)
                    || "com.zaltatro.viper.user_login_success".equals(action)) {
                updateCreateButton();
                if (getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().isEditMode()) {
                    getRecyclerEditModeDelegate().exitEditMode();
                }
            }
        }
    };

    /**
     * Registered on the adapter in initAdapter; announces every data change with a broadcast, but
     * only while the adapter has at least one song.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if ((adapter == null ? 0 : adapter.getTotalCount()) > 0) {
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.audio_list_changed"));
            }
        }
    };

    /**
     * Added in onActivityCreated and when offline is switched on in work message 4; removed when
     * offline is switched off and in onDestroyView. Both callbacks compare each row's hash and
     * change only rows whose state differs, so a repeated event sends nothing.
     */
    private final DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public void onDownloaded(String hash) {
            List<KGMusicForUI> list = adapter.getItems();
            if (list == null) {
                return;
            }
            boolean changed = false;
            for (int i = 0; i < list.size(); i++) {
                KGMusicForUI song = list.get(i);
                // Download state 2 is the finished state here; rows already at 2 are skipped so
                // the same hash does not re-trigger the refresh.
                if (hash != null && hash.equals(song.getHashValue()) && song.getDownloadState() != 2) {
                    song.setDownloadState(2);
                    changed = true;
                }
            }
            if (changed) {
                // UI message 7 without a list leaves songs untouched but still notifies the
                // adapter and schedules the missing-tips check; the 50 ms delay with removal
                // merges several finished downloads into one redraw.
                uiHandler.removeMessages(7);
                uiHandler.sendEmptyMessageDelayed(7, 50L);
                BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
            }
        }

        @Override
        public void onCacheStateChanged(String hash, boolean downloading) {
            List<KGMusicForUI> list = adapter.getItems();
            if (list == null) {
                return;
            }
            boolean changed = false;
            for (int i = 0; i < list.size(); i++) {
                KGMusicForUI song = list.get(i);
                if (hash != null && hash.equals(song.getHashValue())) {
                    // A download in progress marks state 1, otherwise the row goes back to 0.
                    if (downloading) {
                        if (song.getDownloadState() != 1) {
                            song.setDownloadState(1);
                            changed = true;
                        }
                    } else if (song.getDownloadState() != 0) {
                        song.setDownloadState(0);
                        changed = true;
                    }
                }
            }
            if (changed) {
                uiHandler.removeMessages(7);
                uiHandler.sendEmptyMessageDelayed(7, 50L);
                BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
            }
        }
    };

    @Override
    public void onFragmentInit() {
        // Order matters. playlistLoader and loadPlaylistInfo must set playlistId before
        // startLoading reads it, and both handlers must exist first because startLoading sends
        // nothing without dataHandler. loadingStarted keeps the result so onActivityCreated can
        // retry.
        enableRxLifeDelegate();
        // Start time for the total-init log written by onFragmentFirstStart.
        initStartTime = SystemClock.elapsedRealtime();
        playlistLoader = FavPlaylistLoader.getInstance();
        loadPlaylistInfo();
        uiHandler = new UiHandler(this, Looper.getMainLooper());
        dataHandler = new DataHandler(this, getWorkLooper());
        loadingStarted = startLoading();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if (DebugLog.a) {
            DebugLog.e("FavMainFragment",
                    "init FavAudioListFragment totally spend time: " + (SystemClock.elapsedRealtime() - initStartTime));
        }
    }

    /**
     * Queues the first load as work message 6 with arg1 1, arg2 1 and obj 1. Returns false while
     * CloudLoadCallback.isLoading() is true; onActivityCreated then tries again and shows the loading
     * view. When i() is true, j() is false and a playlist id exists, dataHandler and what 15 are
     * also passed to KuqunUtils.a. Without dataHandler nothing is sent and true is returned.
     */
    private boolean startLoading() {
        if (dataHandler != null) {
            if (DebugLog.a) {
                DebugLog.c("favLog", "---isFav real loading :" + CloudLoadCallback.isLoading()
                        + "---- is fav loading :" + CloudLoadCallback.isFavSyncing());
            }
            // arg1 1 makes isScanLocal false in work case 6, arg2 1 selects the offline branch,
            // and obj 1 sets isSearching, which lets loadSongsWithFlags get past its first check
            // even during a favourite sync.
            dataHandler.obtainMessage(6, 1, 1, Integer.valueOf(1)).sendToTarget();
            if (CloudLoadCallback.isLoading()) {
                return false;
            }
            if (CloudLoadCallback.isFavSyncing() && !CloudLoadCallback.isLoading() && playlistId > 0L) {
                KuqunUtils.postUniqueMessage(dataHandler, 15);
            }
        }
        return true;
    }

    @Override
    public void onPlayStarted() {
        // Jumps back to the top whenever playback starts from this page.
        if (getRecyclerViewDelegate() != null && getRecyclerViewDelegate().getRecyclerView() != null) {
            getRecyclerViewDelegate().getRecyclerView().scrollToPosition(0);
        }
    }

    // Handles messages on the main thread.
    private void dispatchUiMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // obj is the long[] of selected ids from work message 1, 2 or 3. For each id the
                // first matching row gives the hash to drop from the play queue, and the row is
                // then removed from the adapter. Work message 2 leaves obj null when fewer rows
                // were deleted than selected, so nothing is removed here but the broadcasts and
                // dialog dismissal still happen.
                long[] all = (long[]) msg.obj;
                List<String> addedSongHashes = new ArrayList<>();
                if (all != null) {
                    for (long id : all) {
                        for (KGMusicForUI song : adapter.getItems()) {
                            if (song.getSongId() == id) {
                                addedSongHashes.add(song.getHashValue());
                                break;
                            }
                        }
                        adapter.removeItemById(id);
                    }
                    if (addedSongHashes.size() > 0) {
                        PlaybackServiceUtil.removeByKeywords(addedSongHashes.toArray(new String[addedSongHashes.size()]));
                    }
                }
                adapter.setCanUseNetService(BackgroundServiceUtil.isOnlineMode());
                getRecyclerViewDelegate().notifyDataChanged(adapter);
                BroadcastUtils.send(new Intent("com.zaltatro.android.remove_audio"));
                dismissProgressDialog();
                BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over"));
                BroadcastUtils.send(new Intent("com.zaltatro.viper.remove_watting_dialog").putExtra("result", 2));
                break;
            }
            // initAdapter posts this with obj true; the list scrolls to adapter.getPlayingPosition() only when that
            // is above 0.
            case 3:
                // The adapter is attached to the delegate only here, after initAdapter posts this
                // message, so the RecyclerView never sees a half-built adapter.
                getRecyclerViewDelegate().setAdapter(adapter);
                getRecyclerViewDelegate().init();
                if ((Boolean) msg.obj) {
                    int last = adapter.getPlayingPosition();
                    if (last == 0) {
                        last = 0;
                    }
                    if (last > 0) {
                        getRecyclerViewDelegate().scrollToPosition(last);
                    }
                }
                break;
            case 6:
                // The load result is applied before the statistic is reported, so reportLoadStat
                // sees the new data count.
                handleLoadResult(msg);
                reportLoadStat();
                if (autoRefresh && adapter != null) {
                    getLocationViewDeleagate().locate(adapter.getDatas(), true, true);
                }
                if (getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().isEditMode()) {
                    getRecyclerEditModeDelegate().refreshCount();
                }
                break;
            case 7: {
                // Sent with a list after a scan, or without one after download or offline state
                // changes; either way the missing-tips check runs 500 ms later.
                setSongList((List<KGMusicForUI>) msg.obj);
                UiHandler handler = uiHandler;
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(13, 500L);
                }
                getRecyclerViewDelegate().notifyDataChanged(adapter);
                break;
            }
            case 9: {
                KGMusicRecyclerAdapter tmp = adapter;
                if (tmp != null) {
                    // Example: a playing song at list index 10 scrolls to position 12.
                    int playingIndex = AudioPlaybackUtils.getCurrentSongIndex(tmp.getItems());
                    if (playingIndex >= 0) {
                        getRecyclerViewDelegate().scrollToPosition(playingIndex + 2);
                    }
                }
                break;
            }
            case 10:
                // Hides the two tip lines and the icon shown by showMissingTips; sent 5 s or 3 s
                // after they appear.
                aj_2.setVisibility(View.GONE);
                ak.setVisibility(View.GONE);
                am.setVisibility(View.GONE);
                break;
            case 13:
                showMissingTips();
                break;
            case 14:
                setSongList((List<KGMusicForUI>) msg.obj);
                break;
            case 15: {
                // Result of reloadSongsFromDb: replaces songs and schedules the missing-tips
                // check, but does not notify through the delegate as message 7 does.
                setSongList((List<KGMusicForUI>) msg.obj);
                UiHandler handler = uiHandler;
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(13, 500L);
                }
                break;
            }
            case 16:
                // Ignored in search mode so a reload never overwrites search results; the adapter
                // keeps the given list, not songs.
                if (!searchMode && adapter != null) {
                    List<KGMusicForUI> list = (List<KGMusicForUI>) msg.obj;
                    filteredCount = adapter.setItems(list, filterHeaderShown);
                    adapter.setCanUseNetService(BackgroundServiceUtil.isOnlineMode());
                    adapter.notifyDataSetChanged();
                }
                break;
            case 18:
                // Comes from applySortOption(3): a custom order is set by dragging in edit mode.
                turnToEditMode();
                break;
            case 19: {
                // Sorted list from sortOldToNew or sortNewToOld; only the adapter is updated and
                // songs stays as it was.
                List<KGMusicForUI> list = (List<KGMusicForUI>) msg.obj;
                filteredCount = adapter.setItems(list, filterHeaderShown);
                getRecyclerViewDelegate().notifyDataChanged(adapter);
                break;
            }
            case 20:
                if (UserVipHelper.getUserId() > 0L) {
                    getPlayModeDelegate().setSortType(playlistLoader.sortType);
                }
                break;
            case 21:
                // Marks a sort in progress so the next update_playlist broadcast ends it through
                // message 22.
                sortPending = true;
                showProgressDialog();
                break;
            case 22:
                // Option 1 and 2 show their success toast; any other value only closes the dialog,
                // then the state is reset for the next sort.
                if (sortOption == 1) {
                    showToastAsync("歌曲已按从旧到新排", R.drawable.common_toast_succeed);
                } else if (sortOption == 2) {
                    showToastAsync("歌曲已按从新到旧排", R.drawable.common_toast_succeed);
                }
                dismissProgressDialog();
                sortPending = false;
                sortOption = -1;
                break;
            // Result of AccompanimentLoader: obj is the song after the lookup. An empty getAccompanimentHash() gives
            // the toast instead of the launch.
            case 23: {
                dismissProgressDialog();
                KGMusic songWithAccomp = (KGMusic) msg.obj;
                // A non-empty accompaniment hash launches recording with the same source path as
                // launchKtv.
                if (songWithAccomp != null && !TextUtils.isEmpty(songWithAccomp.getAccompanimentHash())) {
                    InterviewLauncher.startKtvRecord(songWithAccomp.getSingerName(), songWithAccomp.getTrackName(), songWithAccomp.getHashValue(),
                            getActivity(), "ktv_ting_ilike_gorecord",
                            MediaPathConstants.newPathBuilder().addSegment(getSourcePath()).addSegment("/收藏/单曲").toString());
                    break;
                }
                showToast("该歌曲暂不支持K歌");
                break;
            }
            case 24:
                // arg1 1 comes from requestRefresh and resets the highlight range; obj is a list
                // only when sent by work message 13.
                if (msg.arg1 == 1) {
                    highlightStart = -1;
                    highlightEnd = -1;
                }
                if (adapter != null) {
                    if (msg.obj != null) {
                        adapter.updateItemStates((ArrayList<KGMusicForUI>) msg.obj);
                    }
                    if (DebugLog.a) {
                        DebugLog.a("local_ui", "MSG_NOTIFY_DATA_SET_CHANGED");
                    }
                    adapter.setCanUseNetService(BackgroundServiceUtil.isOnlineMode());
                    // A refresh that arrives mid-scroll is deferred through pendingRefresh instead
                    // of being applied now.
                    if (getRecyclerViewDelegate().getRecyclerView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!searchMode) {
                            filteredCount = adapter.setItems(songs, filterHeaderShown);
                        }
                        adapter.notifyDataSetChanged();
                        updateFilterFoot(!filterHeaderShown, filteredCount);
                        break;
                    }
                    pendingRefresh = true;
                }
                break;
            case 25:
                if (msg != null) {
                    // Search results from postSearchResults, shown with a jump back to the top.
                    showSearchResults((ArrayList<KGMusicForUI>) msg.obj, true);
                }
                break;
            case 29: {
                ScrollListener listener = ao;
                // Replays a zero-delta scroll so updateHeaderVisibility runs against the current
                // layout.
                if (listener != null) {
                    listener.onScrolled(getRecyclerViewDelegate().getRecyclerView(), 0, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Example: a first load of 120 songs outside a sync reports state 2 with 120 as the song
     * count; later loads report nothing.
     */
    private void reportLoadStat() {
        if (!statReported && adapter != null) {
            statReported = true;
            ParamStatReport statParam = new ParamStatReport("41002");
            statParam.setState1Code(!loadedWhileSyncing ? 2 : 1);
            statParam.setSfCode(adapter.getDataCount());
            statParam.report();
        }
    }

    @Override
    public void onLocationClick(View v) {
        // The extra true tells the location delegate this came from a click on the marker.
        getLocationViewDeleagate().locate(adapter.getDatas(), true, true, true);
    }

    /**
     * A null list or search mode leaves everything unchanged. Otherwise songs is refilled first so
     * later setItems calls and deferred refreshes use the same data.
     */
    private void setSongList(List<KGMusicForUI> kgMusics) {
        if (adapter != null && kgMusics != null && !searchMode) {
            songs.clear();
            songs.addAll(kgMusics);
            filteredCount = adapter.setItems(songs, filterHeaderShown);
            adapter.setCanUseNetService(BackgroundServiceUtil.isOnlineMode());
            getRecyclerViewDelegate().notifyDataChanged(adapter);
            updateFooter();
            dismissProgressDialog();
        }
    }

    /**
     * Only elements that are KGMusicForUI are kept, so mixed lists are filtered; a non-list obj
     * means onSongsLoaded is not called at all.
     */
    private void handleLoadResult(Message msg) {
        List<KGMusicForUI> kgSongs = new ArrayList<>();
        if (msg.obj != null && msg.obj instanceof List) {
            List<?> result = (List<?>) msg.obj;
            for (int i = 0; i < result.size(); i++) {
                Object tmp = result.get(i);
                if (tmp instanceof KGMusicForUI) {
                    kgSongs.add((KGMusicForUI) tmp);
                }
            }
            onSongsLoaded(kgSongs);
        }
    }

    /**
     * Wraps the song in a KGPlaylistMusic that carries getAddTime() and getLocalFlag(). It is handed to
     * CloudFavoriteTool.removeMusics with playlistId and the removal tip.
     */
    private void removeSong(KGMusicForUI song) {
        List<KGPlaylistMusic> toRemove = new ArrayList<>();
        KGPlaylistMusic playlistMusic = new KGPlaylistMusic();
        playlistMusic.setAddTime(song.getAddTime());
        playlistMusic.setMusic(song);
        playlistMusic.setIsLocalMusic(song.getLocalFlag());
        toRemove.add(playlistMusic);
        CloudFavoriteTool.getInstance().removeMusics(getContext(), toRemove, (int) playlistId,
                getString(R.string.kg_fav_audio_list_fra_remove_tips));
    }

    /**
     * Enables the delegates that initViews and later setup read, so onActivityCreated must call it
     * before initViews.
     */
    private void startSearchFragmentHolder() {
        enablePlayModeDelegate();
        enableRecyclerViewDelegate(new RecyclerViewDelegate.RecyclerViewCallback() {
            @Override
            public void onItemMenu(int position) {
                // A position equal to adapter.getDataCount() is past the last song, so no menu
                // opens there; in edit mode the menu is suppressed too.
                if (position == adapter.getDataCount()) {
                    return;
                }
                if (!getRecyclerEditModeDelegate().isEditMode()) {
                    adapter.showItemMenu(position);
                }
            }

            // Needs network and login. A song that already has getAccompanimentHash() launches at once. Otherwise
            // AccompanimentLoader does the lookup off the main thread and UI message 23 carries
            // on.
            private void launchKtv(KGMusicForUI ktvMusic) {
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!LoginManager.isOnlineMode()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                if (!TextUtils.isEmpty(ktvMusic.getAccompanimentHash())) {
                    InterviewLauncher.startKtvRecord(ktvMusic.getSingerName(), ktvMusic.getTrackName(), ktvMusic.getHashValue(), getActivity(),
                            "ktv_ting_ilike_gorecord",
                            MediaPathConstants.newPathBuilder().addSegment(getSourcePath()).addSegment("/收藏/单曲").toString());
                } else {
                    showProgressDialog();
                    new AccompanimentLoader(ktvMusic, FavAudioListFragment.this).start();
                }
            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View view) {
                ClickEventTrace.reportMenuIndex(item.getItemId(), getContext(), 6);
                UserVipHelper.setPlaySource("收藏");
                // instanceof is false for null, so a missing row becomes an empty KGMusicForUI
                // wrapper rather than null.
                KGMusicForUI at = adapter.getItem(position);
                KGMusicForUI kgSong;
                if (at instanceof KGMusicForUI) {
                    kgSong = at;
                } else {
                    if (DebugLog.a) {
                        DebugLog.c("fav_song", "kgmusicAdapter returned a none kgMusic object");
                    }
                    kgSong = new KGMusicForUI(new KGMusic());
                }
                // The two download items clear this and fall through to the single-buy item; the
                // flag reaches downloadMusicWithSelector as its third argument.
                boolean paid = true;
                switch (item.getItemId()) {
                    case R.id.pop_rightmenu_accom:
                        launchKtv(kgSong);
                        break;
                    case R.id.pop_rightmenu_addto: {
                        List<KGMusic> songs1 = new ArrayList<>();
                        songs1.add(kgSong);
                        // The snapshot is stored before opening the add dialog so that the
                        // vip_state_change branch of the receiver can offer the same songs again
                        // and clear it.
                        SearchResultCache.getInstance().setCachedResult(new SearchResultCache.SearchSnapshot(
                                FavAudioListFragment.this.getClass().getName(), songs1));
                        KGSystemUtil.addToPlayList(getContext(), kgSong, -1L, "FavAudioListFragment");
                        break;
                    }
                    case R.id.pop_rightmenu_comment:
                        CommentMenuHelper.openComments(FavAudioListFragment.this, kgSong.getHashValue(), kgSong.getDisplayName(), 3,
                                kgSong.getSource(), "收藏的歌曲", kgSong);
                        break;
                    case R.id.pop_rightmenu_delete:
                        removeSong(kgSong);
                        break;
                    case R.id.pop_rightmenu_download:
                    case R.id.pop_rightmenu_download_fee:
                        paid = false;
                        // falls through
                    case R.id.pop_rightmenu_single_buy:
                        if (kgSong != null) {
                            String downloadPath = SDcardManager.resolveFile("/viper/down_c/default/");
                            kgSong.setDownloadSource(10006);
                            downloadMusicWithSelector(kgSong, downloadPath, paid);
                        }
                        break;
                    case R.id.pop_rightmenu_info:
                        // playlist is never null here: initViews puts a fallback object in place
                        // when none was loaded.
                        ConfirmDialogHelper.showMusicConfirmDialog(kgSong, playlist.getPlaylistId(), FavAudioListFragment.this, true);
                        break;
                    case R.id.pop_rightmenu_mv:
                        try {
                            MvPlaybackHelper mvHelper = new MvPlaybackHelper(FavAudioListFragment.this);
                            String sourcePath = getSourcePath();
                            String typeName = "";
                            if (!TextUtils.isEmpty(sourcePath)) {
                                // the last path segment names the source
                                StringTokenizer tokenparser = new StringTokenizer(sourcePath, "/");
                                while (tokenparser.hasMoreTokens()) {
                                    typeName = tokenparser.nextToken();
                                }
                            }
                            // For the default source path /收藏/单曲 the token loop leaves typeName as
                            // 单曲.
                            if (kgSong != null) {
                                ArrayList<MV> videos = new ArrayList<>();
                                // A one-element MV list is built from the song's MV hash and
                                // played from index 0.
                                MV mvPlaying = new MV(getSourcePath());
                                mvPlaying.setFileName(kgSong.getTrackName());
                                mvPlaying.setSinger(kgSong.getSingerName());
                                mvPlaying.setHash(kgSong.getMvHash());
                                mvPlaying.setCoverUrl(MvPlaybackHelper.buildCoverUrl(mvPlaying.getHash()));
                                videos.add(mvPlaying);
                                mvHelper.playMvListWithQueue(videos, getSourcePath(), 0, typeName, 2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.pop_rightmenu_play:
                        // The only difference from play-later below is the boolean passed to
                        // addSong (true here, false there) and the fly animation.
                        CloudEncryptUtils.forceDownloadMusic(kgSong);
                        try {
                            PlaybackServiceUtil.addSong(getContext().getApplicationContext(), kgSong, true, getPagePath(),
                                    getContext().getMusicFeesDelegate());
                        } catch (CommonException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.pop_rightmenu_playlater: {
                        KGMusicForUI[] songsToAdd = {kgSong};
                        CloudEncryptUtils.forceDownloadMusic(kgSong);
                        FlyAnimationUtil.flyToMenu(getContext(), view);
                        try {
                            PlaybackServiceUtil.addSong(getContext().getApplicationContext(), songsToAdd[0], false,
                                    getPagePath(), getContext().getMusicFeesDelegate());
                        } catch (CommonException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case R.id.pop_rightmenu_sendto: {
                        boolean sent = true;
                        if (kgSong != null) {
                            // Among the local files for this hash the highest bitrate wins; on
                            // equal bitrates the first file found is kept.
                            List<KGFile> localfiles = DownloadFacade.getAllFilesByKey(kgSong.getHashValue());
                            if (localfiles != null) {
                                KGFile maxBitrateFile = null;
                                for (int i = 0; i < localfiles.size(); i++) {
                                    if (maxBitrateFile == null) {
                                        maxBitrateFile = localfiles.get(i);
                                    } else if (localfiles.get(i).getBitrate() > maxBitrateFile.getBitrate()) {
                                        maxBitrateFile = localfiles.get(i);
                                    }
                                }
                                if (maxBitrateFile != null) {
                                    KGSystemUtil.sendFile(getContext(), maxBitrateFile.getFilePath());
                                } else {
                                    sent = false;
                                }
                            } else {
                                sent = false;
                            }
                        } else {
                            sent = false;
                        }
                        if (!sent && DebugLog.a) {
                            DebugLog.c("fav_song", "no local song exist but trying to send local song");
                        }
                        break;
                    }
                    case R.id.pop_rightmenu_shareto: {
                        // Both checks return instead of break, which ends the callback the same
                        // way.
                        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                            showToast(R.string.kg_no_available_network);
                            return;
                        }
                        if (!LoginManager.isOnlineMode()) {
                            DisplayUtils.showOfflineDialog(getContext());
                            return;
                        }
                        ShareSong song = ShareSong.fromMusic(kgSong);
                        song.statSource = "14";
                        song.statExtra = "1";
                        ShareHelper.shareSongTo(getContext(), song, null);
                        break;
                    }
                    // Needs mounted storage. The plugin module is requested and the fragment class
                    // is loaded by name. Any failure there calls FmModuleLoader reset() and nothing
                    // starts, and a row without a local file also starts nothing.
                    case R.id.pop_rightmenu_transfer:
                        if (DebugLog.a) {
                            DebugLog.e("Enter", "transfer");
                        }
                        if (!DisplayUtils.hasSDCard()) {
                            showToast("SD卡未挂载,暂不能用传歌功能");
                            return;
                        }
                        try {
                            FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.TRANSFER);
                            Class cls = Class.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
                            Intent intent = new Intent(FavAudioListFragment.this.getApplicationContext(), cls);
                            if (adapter != null) {
                                KGMusicForUI tmp = adapter.getItem(position);
                                if (tmp != null) {
                                    KGFile kgFile = AudioPlaybackUtils.getKGFile(tmp.getHashValue(), tmp.getDisplayName());
                                    if (kgFile == null) {
                                        return;
                                    }
                                    intent.putExtra("songFileId", kgFile.getFileId());
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean isItemDisabled(int position) {
                // no edit mode on the title index
                if (position == adapter.getTotalCount()) {
                    return true;
                }
                KGMusicForUI song = adapter.getItem(position);
                // Rows whose song is missing or not playable are disabled.
                return song == null || !song.isPlayable();
            }

            @Override
            public void onItemClick(KGRecyclerView rv, View view, int position, long id) {
                // no playback on the title index
                if (position == adapter.getTotalCount()) {
                    return;
                }
                UserVipHelper.setPlaySource("收藏");
                KGMusicForUI ktv = adapter.getItem(position);
                KGMusicForUI audios = null;
                if (ktv instanceof KGMusicForUI) {
                    audios = ktv;
                } else if (DebugLog.a) {
                    DebugLog.c("fav_song", "favAudioListFragment onclick got null item");
                }
                clickedPosition = position;
                // Tapping the current song while this playlist is the active play list toggles
                // pause and play; any other tap queues the whole adapter list from the tapped row
                // with playlistId as the list id.
                if (PlaybackServiceUtil.isCurrentSong(audios) && SettingPreferences.getInstance().getCurrentPlayList() == playlistId) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    } else {
                        PlaybackServiceUtil.play();
                    }
                } else {
                    KGMusicForUI[] activeSongs = adapter.toArray();
                    CloudEncryptUtils.forceDownloadMusicArray(activeSongs);
                    // The adapter position excludes headers, so the header count is added to find
                    // the row view; when the row is off screen the clicked view is used for the
                    // animation.
                    View childView = rv.getLinearLayoutManager().findViewByPosition(rv.getHeaderCount() + position);
                    View flyView = childView == null ? view : childView;
                    PlaybackServiceUtil.playAll(getContext(), activeSongs, position, playlistId, getPagePath(),
                            getContext().getMusicFeesDelegate());
                    FlyAnimationUtil.flyFromViewPosition(getContext(), flyView, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                        }
                    });
                }
                // Records the favourite list in the recently played table after every tap.
                savePlaylistRecord();
                if (searchMode) {
                    getSearchDelegate().hideKeyboard();
                }
                playClicked = true;
            }
        });
        enableSongListDelegate();
        enableSongSourceDelegate();
        enableRecyclerEditModeDelegate(new EditModeDelegate2.EditModeCallback() {
            @Override
            public void onDownload(KGSong[] beforeEdit, String oldComment) {
                UserVipHelper.setPlaySource("收藏");
            }

            @Override
            public void onExit() {// 当编辑模式取消时
                // ai can be null if the callback fires before initViews; the header is still reset
                // in that case.
                if (ai != null) {
                    ai.findViewById(R.id.search_bar_id).setVisibility(View.VISIBLE);
                    ai.findViewById(R.id.common_list_header_bar).setVisibility(View.VISIBLE);
                    ai.findViewById(R.id.common_list_editmodebar_id).setVisibility(View.GONE);
                    aw.setChecked(false);
                }
                if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isAvailable()) {
                    getLocationViewDeleagate().show();
                }
                adapter.setEditMode(false);
                // applyPendingChanges must run before sortDirty is cleared, because it saves the
                // new order only while sortDirty is set.
                applyPendingChanges();
                sortDirty = false;
                LoginManager.setEditing(false);
            }

            @Override
            public void onToggle() {
                aw.setChecked(getRecyclerEditModeDelegate().isCheckBoxChecked());
            }

            @Override
            public void onSelectAllChanged(boolean check) {
                aw.setChecked(check);
            }

            @Override
            public void onTitleChanged(String countText) {
                ax.setText(countText);
            }
        });
        enableSearchDelegate1(searchListener, 4);
        // Runs after every delegate above is enabled.
        initDelegates();
    }

    /**
     * allSongsBackup is copied from adapter.getDatas() before any filtering; showUnfilteredList and
     * matchByPinyin read from it.
     */
    private void enterSearchMode() {
        getRecyclerViewDelegate().setMenuEnabled(false);
        getSearchDelegate().enterSearch();
        searchMode = true;
        allSongsBackup.clear();
        allSongsBackup.addAll(adapter.getDatas());
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.On));
    }

    private void filterSongs(String query) {
        // The keyword is stored even without an adapter, so onSongsLoaded can still tell search is
        // active.
        searchKeyword = query;
        if (adapter == null) {
            return;
        }
        // The cache is cleared under its own lock before the query is queued. Work message 14 with
        // arg1 1 goes to matchByKeyword; the 5 ms delay with removal means fast typing runs only
        // the last text.
        synchronized (spannableCache) {
            spannableCache.clear();
            if (!TextUtils.isEmpty(query)) {
                Message msg = Message.obtain();
                msg.what = 14;
                msg.arg1 = 1;
                msg.obj = query.toLowerCase();
                dataHandler.removeMessages(14);
                dataHandler.sendMessageDelayed(msg, 5L);
            } else {
                showUnfilteredList();
            }
        }
    }

    private void filterSongsByPinyin(String query) {
        searchKeyword = query;
        if (adapter == null) {
            return;
        }
        synchronized (spannableCache) {
            spannableCache.clear();
            // arg1 2 selects matchByPinyin, which searches allSongsBackup rather than songs.
            if (!TextUtils.isEmpty(query)) {
                Message msg = Message.obtain();
                msg.what = 14;
                msg.arg1 = 2;
                msg.obj = query.toLowerCase();
                dataHandler.removeMessages(14);
                dataHandler.sendMessageDelayed(msg, 5L);
            } else {
                showUnfilteredList();
            }
        }
    }

    private void exitSearchMode() {
        getView().findViewById(R.id.search_bar_id).setVisibility(View.VISIBLE);
        // af is set back so scrolling may hide the keyboard again once search mode is left.
        af = true;
        getRecyclerViewDelegate().setMenuEnabled(true);
        if (spannableCache != null) {
            spannableCache.clear();
        }
        searchMode = false;
        hideSoftInput();
        showUnfilteredList();
        // The unfiltered list is restored first, then the foot is rebuilt with the current
        // filteredCount.
        updateFilterFoot(!filterHeaderShown, filteredCount);
    }

    private void showUnfilteredList() {
        if (adapter != null) {
            if (spannableCache != null) {
                spannableCache.clear();
            }
            // Restores the copy taken on entering search, passing true instead of
            // filterHeaderShown; the returned count is not stored, so filteredCount keeps its last
            // value.
            adapter.setItems(allSongsBackup, true);
            adapter.setCanUseNetService(BackgroundServiceUtil.isOnlineMode());
            adapter.notifyDataSetChanged();
            updateLocalCount();
            updateFooter();
            ac.setVisibility(View.GONE);
            ab.setVisibility(View.VISIBLE);
        }
    }

    private void downloadAll() {
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(getContext(), R.string.no_network);
            return;
        }
        // Every song in the adapter goes to downloadMusicWithSelector in list order; an empty or
        // missing list gives the no-song toast.
        KGMusicRecyclerAdapter tmp = adapter;
        if (tmp != null && tmp.getItems() != null && adapter.getItems().size() > 0) {
            String path = SDcardManager.resolveFile("/viper/down_c/default/");
            int size = adapter.getItems().size();
            KGMusic[] downloadlist = new KGMusic[size];
            for (int i = 0; i < size; i++) {
                downloadlist[i] = adapter.getItems().get(i);
            }
            downloadMusicWithSelector(downloadlist, path);
            UserVipHelper.setPlaySource("收藏");
            return;
        }
        ToastUtils.showToast(getContext(), R.string.no_song);
    }

    private void applyPendingChanges() {
        // Nothing is saved unless a drag moved something and a starting snapshot exists. saved
        // holds the order when edit mode began, toDb the current adapter order; the progress
        // dialog from message 21 is closed by message 22 after the update_playlist broadcast.
        if (sortDirty && chYangedSongs.size() != 0) {
            ArrayList<KGMusicForUI> saved = new ArrayList<>();
            ArrayList<KGMusicForUI> toDb = new ArrayList<>();
            saved.addAll(chYangedSongs);
            toDb.addAll(adapter.getItems());
            saveCustomOrder(saved, toDb);
            uiHandler.removeMessages(21);
            uiHandler.sendEmptyMessage(21);
            Playlist favPlaylist = KGPlayListDao.getPlaylistById(playlistId);
            CloudFavoriteTool.getInstance().updateSort(getContext(), toDb, saved, favPlaylist);
            chYangedSongs.clear();
        }
    }

    /**
     * With UserVipHelper.hasLoginUser() true, stores option 3 in sortOption, playlistLoader.sortType and the
     * playlist row. Otherwise nothing changes.
     */
    private void saveCustomOrder(ArrayList<KGMusicForUI> savedSongs, ArrayList<KGMusicForUI> songsToDb) {
        if (UserVipHelper.hasLoginUser()) {
            sortOption = 3;
            playlistLoader.sortType = sortOption;
            KGPlayListDao.updateListSort(playlistId, sortOption);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewCreated is set here and cleared by the first showEmptyView or showContentView.
        viewCreated = true;
        createdAt = SystemClock.elapsedRealtime();
        return inflater.inflate(R.layout.kg_fav_audio_list_new, container, false);
    }

    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);
        // Subscribes this fragment to events through EventBusKeys, keyed by the host activity's
        // class; onDestroyView unregisters from EventBus.getDefault().
        EventBusKeys.register(getActivity().getClassLoader(), getActivity().getClass().getName(), this);
        // ag must be set before initViews, because updateTitleBarHeight and the cloud-sync
        // broadcast branch read it.
        ag = getContext();
        // Reloads the playlist info because the id may have changed since onFragmentInit.
        loadPlaylistInfo();
        startSearchFragmentHolder();
        initViews();
        // The loading view stays until UI message 6 shows content or the empty view.
        showLoadingView();
        registerForContextMenu(getRecyclerViewDelegate().getRecyclerView());
        getRecyclerViewDelegate().getRecyclerView().addItemDecoration(new FavSongDecoration(DisplayUtils.a(5.0F)));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.android.music.playbackend");
        filter.addAction("com.zaltatro.viper.song.change.name.success");
        filter.addAction("com.zaltatro.viper.check_cloud_music_changed");
        filter.addAction("com.zaltatro.viper.action.download_list_refresh");
        filter.addAction("com.zaltatro.viper.update_audio_list");
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
        filter.addAction("com.zaltatro.viper.action.offline_list_refresh");
        filter.addAction("com.zaltatro.viper.cloud_music_saved");
        filter.addAction(EditModeDelegate2.playlistActivities[3]);
        filter.addAction("com.zaltatro.viper.update_playlist");
        filter.addAction("com.zaltatro.viper.update_playlist_musics");
        filter.addAction("com.zaltatro.android.OfflineManager.offline_update");
        filter.addAction("com.zaltatro.viper.mymusic.fav.cloudsycing");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.viper.action.cache_complete");
        filter.addAction("com.zaltatro.viper.clear_song_cache");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.viper.action.vip_state_change");
        filter.addAction("com.zaltatro.viper.cloud_playlist_updateed");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        // Registered only after the views exist, because many branches show or hide views
        // directly.
        BroadcastUtils.registerLocal(receiver, filter);
        MusicUrlCache.register(FavAudioListFragment.class.getName(), new DatabaseUrlStore());
        // initAdapter needs uiHandler from onFragmentInit; the location delegate below needs the
        // adapter, so this order cannot change.
        initAdapter();
        locationDelegate = new LocationViewDelegate.ListHelper(getRecyclerViewDelegate().getRecyclerView(), adapter);
        enableLocationViewDeleagate(locationDelegate, this, 6);
        getLocationViewDeleagate().init();
        // aa is not added here; updateFilterFoot swaps it in and out with footView.
        aa = getContext().getLayoutInflater().inflate(R.layout.fav_audio_list_foot, null);
        ab = aa.findViewById(R.id.common_list_foot_layout);
        ac = aa.findViewById(R.id.common_search_list_foot_layout);
        ac.setVisibility(View.GONE);
        ad = (TextView) aa.findViewById(R.id.search_list_foot_count);
        ae = (Button) aa.findViewById(R.id.search_list_foot_goto_discovery_btn);
        ae.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClicked();
            }
        });
        listSizeText = (TextView) aa.findViewById(R.id.list_size_text);
        listLocalImage = aa.findViewById(R.id.list_local_img);
        listSizeText2 = (TextView) aa.findViewById(R.id.list_size_text2);
        aa.setVisibility(View.GONE);
        getRecyclerViewDelegate().addFooterView(footView);
        DownloadManager.getInstance().addListener(downloadListener);
        // Retries the first load when it did not start at init. A second false means
        // CloudLoadCallback.isLoading() is still true, so the loading view is shown.
        if (!loadingStarted && !startLoading()) {
            showLoadingView();
        }
        // Starting playback from the edit bar also records the list as recently played.
        getRecyclerEditModeDelegate().setPlayPrepareListener(new EditModeDelegate2.OnBeforePlayListener() {
            @Override
            public void onBeforePlay() {
                savePlaylistRecord();
            }
        });
        adapter.setOnDataChangeListener(new KGMusicRecyclerAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged() {
                savePlaylistRecord();
            }
        });
    }

    /**
     * Each song with getLocalFlag() above 0 is counted once: its getSongId() is recorded through SettingPreferences
     * setWhichSongFlag() and skipped next time by hasWhichSongFlag(). UI message 10 hides the tips after 5 s, or after 3 s in
     * the second branch.
     */
    private void showMissingTips() {
        if (playlist != null && SettingPreferences.getInstance().hasWhichFlag(playlist.getName(), playlist.getCreateUserName())) {
            int missNum = 0;
            for (KGMusicForUI song : songs) {
                if (song.getLocalFlag() > 0 && !SettingPreferences.getInstance().hasWhichSongFlag(song.getSongId())) {
                    missNum++;
                    SettingPreferences.getInstance().setWhichSongFlag(song.getSongId());
                }
            }
            if (missNum > 0) {
                aj_2.setVisibility(View.VISIBLE);
                aj_2.setText(getString(R.string.my_playlist_local_music_cant_update, missNum));
                ak.setVisibility(View.VISIBLE);
                ak.setText(getString(R.string.my_playlist_local_music_cant_update2));
                am.setVisibility(View.VISIBLE);
                SettingPreferences.getInstance().clearWhichFlag(playlist.getName(), playlist.getCreateUserName());
                uiHandler.sendEmptyMessageDelayed(10, 5000L);
                SettingPreferences.getInstance().setPlaylistSongHasUpdate(false);
            }
        } else if (SettingPreferences.getInstance().hasPlaylistSongUpdateFlag() && SettingPreferences.getInstance().isPlaylistSongHasUpdate() && playlist != null
                && SettingPreferences.getInstance().getWhichValue().equals(playlist.getName())) {
            aj_2.setVisibility(View.VISIBLE);
            aj_2.setText(R.string.my_playlist_local_music_has_update);
            SettingPreferences.getInstance().setPlaylistSongHasUpdate(false);
            uiHandler.sendEmptyMessageDelayed(10, 3000L);
        }
        // In search mode the adapter holds results, so the count and footer are left for
        // exitSearchMode.
        if (!searchMode) {
            updateLocalCount();
            updateFooter();
        }
    }

    /**
     * aa is made visible the first time this runs. The second text and the icon appear only when
     * localCount is above 0. Example: with adapter.getTotalCount() at 30 and localCount 4, the text reads
     * 共有30首歌，其中4首.
     */
    public void updateFooter() {
        if (aa.getVisibility() != View.VISIBLE) {
            aa.setVisibility(View.VISIBLE);
        }
        if (listSizeText != null) {
            ac.setVisibility(View.GONE);
            ab.setVisibility(View.VISIBLE);
            if (localCount > 0) {
                listSizeText.setText("共有" + adapter.getTotalCount() + "首歌，其中" + localCount + "首");
                listLocalImage.setVisibility(View.VISIBLE);
                listSizeText2.setVisibility(View.VISIBLE);
            } else {
                listSizeText.setText("共有" + adapter.getTotalCount() + "首歌");
                listLocalImage.setVisibility(View.GONE);
                listSizeText2.setVisibility(View.GONE);
            }
        }
        // An empty list switches to the empty view even when this was called to refresh the count.
        if (adapter.getDataCount() == 0) {
            showEmptyView();
        }
    }

    // Shows the "filtered songs" foot tip when songs without copyright were hidden.
    private void updateFilterFoot(boolean showTip, int count) {
        KGMusicRecyclerAdapter tmp = adapter;
        // count != 0 already implies the first size check. Example: count 3 outside search mode
        // while the foot was not tapped shows 已过滤3首暂无版权歌曲 in footView and takes aa out; otherwise
        // footView goes and aa comes back. Each view is removed before being added so neither
        // appears twice.
        if (tmp != null && (tmp.getItems().size() != 0 || count != 0) && count != 0 && showTip && !searchMode) {
            String tip = "已过滤" + String.valueOf(count) + "首暂无版权歌曲";
            getRecyclerViewDelegate().removeFooterView(aa);
            getRecyclerViewDelegate().removeFooterView(footView);
            getRecyclerViewDelegate().addFooterView(footView);
            footView.setVisibility(View.VISIBLE);
            TextView tipText = footTipText;
            if (tipText != null) {
                tipText.setText(tip);
            }
        } else {
            footView.setVisibility(View.GONE);
            getRecyclerViewDelegate().removeFooterView(footView);
            getRecyclerViewDelegate().removeFooterView(aa);
            getRecyclerViewDelegate().addFooterView(aa);
        }
    }

    /**
     * localCount counts songs whose getLocalFlag() is above 0. The broadcast always goes out; hassongs is
     * true only for a non-empty list while UserVipHelper.hasLoginUser() is true.
     */
    private void updateLocalCount() {
        localCount = 0;
        // adapter.getItems() is iterated before its null check below, so the list must exist.
        List<KGMusicForUI> list = adapter.getItems();
        for (KGMusicForUI song : list) {
            if (song.getLocalFlag() > 0) {
                localCount++;
            }
        }
        Intent intent = new Intent("com.zaltatro.android.fav_audio_REFRESH");
        if (list != null && list.size() > 0 && UserVipHelper.hasLoginUser()) {
            intent.putExtra("hassongs", true);
            BroadcastUtils.send(intent);
        } else {
            intent.putExtra("hassongs", false);
            BroadcastUtils.send(intent);
        }
    }

    private void initAdapter() {
        if (uiHandler != null) {
            ArrayList<KGMusicForUI> list = new ArrayList<>();
            // The adapter's delete callback goes through removeSong, the same path as the row
            // menu's delete item.
            adapter = new KGMusicRecyclerAdapter(this, list, itemClickListener, new Action1() {
                @Override
                public void call(Object o) {
                    onDelete((KGMusicForUI) o);
                }

                public void onDelete(KGMusicForUI song) {
                    removeSong(song);
                }
            }, 10);
            adapter.setSource3(getSourcePath());
            adapter.setSortMode(0);
            adapter.registerAdapterDataObserver(dataObserver);
            // UI message 3 with obj true attaches the adapter and scrolls to the playing song.
            Message msg = new Message();
            msg.what = 3;
            msg.obj = true;
            uiHandler.removeMessages(3);
            uiHandler.sendMessage(msg);
            getRecyclerViewDelegate().setMenuEnabled(true);
        }
    }

    private void initViews() {
        try {
            // Any exception while attaching leaves an null, which disables drag without failing
            // the rest of setup.
            an = new ItemTouchHelper(new DragCallback(this));
            an.attachToRecyclerView(getRecyclerViewDelegate().getRecyclerView());
        } catch (Exception e) {
            e.printStackTrace();
            an = null;
        }
        emptyView = findViewById(R.id.empty_my_love);
        createNewButton = emptyView.findViewById(R.id.common_create_new);
        contentView = findViewById(R.id.content);
        loadingBar = findViewById(R.id.loading_bar);
        ai = findViewById(R.id.common_bar_header_list_edit);
        aj_2 = (TextView) findViewById(R.id.toast_tv);
        ak = (TextView) findViewById(R.id.toast_tv2);
        am = findViewById(R.id.local_music_img);
        al = getView().findViewById(R.id.common_title_bar);
        initEmptyView();
        ah = getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
        updateTitleBarHeight();
        initEditHeader();
        ai.setOnClickListener(this);
        ai.setVisibility(View.GONE);
        if (playlist == null) {
            playlist = new Playlist();
            playlist.setPlaylistId(1);
            playlist.setName("我喜欢");
        }
        ao = new ScrollListener(this);
        getRecyclerViewDelegate().getRecyclerView().setOnScrollListener(ao);
        vipBuyLayout = (RelativeLayout) findViewById(R.id.viper_vip_buy_layout);
        vipEmptyView = findViewById(R.id.viper_vip_empty_view);
        final View firstLevelTitle = findViewById(R.id.search_bar_id);
        // Tapping the search bar hides it and enters search mode; exitSearchMode shows it again.
        firstLevelTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstLevelTitle.setVisibility(View.GONE);
                enterSearchMode();
            }
        });
        vipBuyRightLayout = (LinearLayout) findViewById(R.id.viper_vip_buy_right_layout);
        vipBuyRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViperUtils.openPlayCoupon(getContext(), "", "");
            }
        });
        vipBuyDescText = (TextView) findViewById(R.id.viper_vip_buy_dec);
        vipBuyArrow = (ImageView) findViewById(R.id.viper_vip_buy_arrow);
        vipBuyText = (TextView) findViewById(R.id.viper_vip_buy_text);
        footView = View.inflate(getContext(), R.layout.special_detail_list_footview, null);
        footTipLayout = (LinearLayout) footView.findViewById(R.id.footview_tip);
        footTipText = (TextView) footView.findViewById(R.id.footview_tip_text);
        // Tapping the filtered-songs foot sets filterHeaderShown, re-sets the items and puts the
        // count foot aa back in its place.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecyclerViewDelegate().removeFooterView(aa);
                getRecyclerViewDelegate().removeFooterView(footView);
                getRecyclerViewDelegate().addFooterView(aa);
                filterHeaderShown = true;
                filteredCount = adapter.setItems(songs, filterHeaderShown);
                getRecyclerViewDelegate().notifyDataChanged(adapter);
                updateFooter();
                updateFilterFoot(filterHeaderShown, filteredCount);
            }
        });
    }

    /**
     * The bar and its spacer are shown only for a user without a valid VIP and vipSongCount
     * above 0.
     */
    private void updateVipBar() {
        int visible;
        if (!UserVipHelper.isVipValid() && vipSongCount > 0) {
            visible = View.VISIBLE;
        } else {
            visible = View.GONE;
        }
        vipBuyLayout.setVisibility(visible);
        vipEmptyView.setVisibility(visible);
        if (visible == View.VISIBLE) {
            updateVipText();
        }
    }

    /**
     * The welfare-price text is used when UserVipHelper.getInt104() is not 1 and a user is logged
     * in; otherwise the plain button text is shown with the description colour.
     */
    private void updateVipText() {
        vipBuyDescText.setText(getString(R.string.viper_vip_song_count, vipSongCount));
        if (UserVipHelper.getInt104() != 1 && UserVipHelper.hasLoginUser()) {
            vipBuyText.setText(getString(R.string.viper_vip_buy_with_welfare_price, UserVipHelper.getInt105()));
            vipBuyText.setTextColor(getResources().getColor(R.color.viper_vip_buy_text_color));
            vipBuyArrow.setColorFilter(getResources().getColor(R.color.viper_vip_buy_text_color));
        } else {
            vipBuyText.setText("开通会员");
            vipBuyText.setTextColor(getResources().getColor(R.color.viper_vip_buy_dec_color));
            vipBuyArrow.setColorFilter(getResources().getColor(R.color.viper_vip_buy_dec_color));
        }
    }

    public void onEventMainThread(VipInfoUpdateEvent event) {
        // Other VIP update messages are ignored.
        if (VipInfoUpdateEvent.UPDATE_EVENT_NAME.equals(event.message)) {
            updateVipBar();
        }
    }

    private void initEmptyView() {
        createNewButton.setOnClickListener(this);
        TextView tips = (TextView) emptyView.findViewById(R.id.show_tips_fav_empty);
        SpannableString ss = new SpannableString("听到喜欢的歌曲点击 收藏吧");
        // Index 9 to 10 of the tip is the space after 点击; the span replaces it with the like icon
        // padded by 3 dp.
        ss.setSpan(new PaddedImageSpan(getContext(), R.drawable.kg_fav_play_list_empty_like,
                DisplayUtils.dip2px(getContext(), 3.0F)), 9, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tips.setText(ss);
        updateCreateButton();
    }

    private void updateCreateButton() {
        // Shown only for a logged-in user with a non-empty local music list.
        if (UserVipHelper.hasLoginUser() && LocalMusicManager.localMusicList.getList().size() > 0) {
            createNewButton.setVisibility(View.VISIBLE);
        } else {
            createNewButton.setVisibility(View.GONE);
        }
    }

    private void requestRefresh(List<KGMusicForUI> list, int id, boolean flag) {
        // Only posts UI message 24 with arg1 1 and no list: the highlight range is reset and the
        // adapter re-reads songs. The parameters do not change the message.
        uiHandler.obtainMessage(24, 1, 0).sendToTarget();
    }

    /**
     * ah is the threshold used by updateHeaderVisibility. When DisplayUtils.getSdkInt() is 19 or more,
     * DisplayUtils.getStatusBarHeight(ag) is added to the bar height.
     */
    private void updateTitleBarHeight() {
        if (DisplayUtils.getSdkInt() >= 19) {
            ah = getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height)
                    + DisplayUtils.getStatusBarHeight(ag);
        }
    }

    public void initEditHeader() {
        // Every control found here sends its clicks to this fragment's onClick.
        av = ai.findViewById(R.id.list_common_bar_header_editmode);
        aw = (CheckBox) ai.findViewById(R.id.bar_checkbox);
        ax = (TextView) ai.findViewById(R.id.common_title_count_text);
        ay_2 = ai.findViewById(R.id.list_common_bar_header_cancel);
        az = ai.findViewById(R.id.common_editmode_bar_checkbox_layout);
        editFavoriteView = ai.findViewById(R.id.common_floater_view_bar_all_favorite);
        updateListView = ai.findViewById(R.id.list_common_bar_header_update_list);
        az.setOnClickListener(this);
        ay_2.setOnClickListener(this);
        av.setOnClickListener(this);
        editFavoriteView.setOnClickListener(this);
        updateListView.setOnClickListener(this);
        ((TextView) ai.findViewById(R.id.tv_list_common_bar_header_cancel)).setText(R.string.commond_finish);
        // 播放全部的按钮
        View playAll = findViewById(R.id.local_music_play_btn);
        playAll.setVisibility(View.VISIBLE);
        playAll.setOnClickListener(this);
        updateFavButtons();
        initEditModeDelegate();
    }

    private void initEditModeDelegate() {
        getRecyclerEditModeDelegate().setSortVisible(true);
        getRecyclerEditModeDelegate().setSortClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
    }

    public void applySortMode() {
        // A custom order enters edit mode at once and is written only when a drag is saved on
        // exit; options 1 and 2 are written to the playlist row and then sorted on the work looper
        // by message 12.
        if (sortOption == 3) {
            turnToEditMode();
            logSortOption(sortOption);
            return;
        }
        KGPlayListDao.updateListSort(playlistId, sortOption);
        dataHandler.removeMessages(12);
        dataHandler.sendEmptyMessage(12);
    }

    private void updateFavButtons() {
        // A positive playlist id hides both buttons; without one only the edit-favourite view is
        // shown.
        if (playlist != null && playlist.getPlaylistId() > 0) {
            editFavoriteView.setVisibility(View.GONE);
            updateListView.setVisibility(View.GONE);
        } else {
            editFavoriteView.setVisibility(View.VISIBLE);
            updateListView.setVisibility(View.GONE);
        }
    }

    private void handleDeleteSuccess(Intent intent) {
        try {
            // The names array is read under the key given by the kg_tip_cancelfromplaylist_success
            // string resource, and the event applies only to this playlist.
            String[] names = intent.getStringArrayExtra(getString(R.string.kg_tip_cancelfromplaylist_success));
            long deletedPlaylistId = intent.getLongExtra("playlistId", 0L);
            if (playlistId == deletedPlaylistId && playlistId > 0L) {
                List<KGMusicForUI> list = adapter.getItems();
                List<KGMusicForUI> removed = null;
                if (names != null && names.length > 0 && list != null && list.size() > 0) {
                    removed = new ArrayList<>();
                    for (int i = 0; i < names.length; i++) {
                        // Matching is by display name, so every row with a deleted name is
                        // removed, duplicates included, and each match lowers vipSongCount by one.
                        for (int j = 0; j < list.size(); j++) {
                            KGMusicForUI song = list.get(j);
                            if (song.getDisplayName().equals(names[i])) {
                                vipSongCount--;
                                removed.add(song);
                            }
                        }
                    }
                    list.removeAll(removed);
                    songs.removeAll(removed);
                }
                updateVipBar();
                if (searchMode) {
                    allSongsBackup.removeAll(removed);
                    EventBus.getDefault().post(new IntHolder(allSongsBackup == null ? 0 : allSongsBackup.size()));
                    showSearchResults(list, false);
                } else {
                    // Subscribers get the new song count through an IntHolder event, from
                    // allSongsBackup in search mode and from songs otherwise.
                    EventBus.getDefault().post(new IntHolder(songs != null ? songs.size() : 0));
                    filteredCount = adapter.setItems(songs, filterHeaderShown);
                    notifyDataChange();
                }
            }
        } catch (Exception e) {
            // Any exception while applying the delete falls back to a full reload through work
            // message 9.
            dataHandler.removeMessages(9);
            dataHandler.sendEmptyMessage(9);
        }
    }

    private void notifyDataChange() {
        // Runs through the activity's UI thread, so getActivity() must be non-null when this is
        // called.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.a) {
                    DebugLog.a("local", "notifyDataChange");
                }
                adapter.setCanUseNetService(BackgroundServiceUtil.isOnlineMode());
                getRecyclerViewDelegate().notifyDataChanged(adapter);
            }
        });
    }

    private void handleEditAction(Intent intent) {
        // Type 1 goes to work message 2, which checks the delete count and broadcasts
        // update_playlist; type 2 goes to work message 1; other types do nothing.
        int type = intent.getIntExtra("type", -1);
        DataHandler handler = dataHandler;
        if (handler != null) {
            switch (type) {
                case 1:
                    handler.removeMessages(2);
                    dataHandler.sendEmptyMessage(2);
                    break;
                case 2:
                    handler.removeMessages(1);
                    dataHandler.sendEmptyMessage(1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void showEmptyView() {
        if (viewCreated) {
            viewCreated = false;
        }
        if (DebugLog.a) {
            DebugLog.a("fav_empty", "showEmptyView");
        }
        contentView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        ai.setVisibility(View.GONE);
        // Leaving edit mode here stops an empty list from staying in edit mode.
        if (getRecyclerEditModeDelegate().isEditMode()) {
            getRecyclerEditModeDelegate().exitEditMode();
        }
        if (getLocationViewDeleagate() != null) {
            getLocationViewDeleagate().hide();
        }
    }

    private void showContentView() {
        if (viewCreated) {
            viewCreated = false;
        }
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        ai.setVisibility(View.VISIBLE);
        // The foot tip is rebuilt each time content is shown, using the current filter state.
        updateFilterFoot(!filterHeaderShown, filteredCount);
    }

    private void showLoadingView() {
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        ai.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    void log(String log) {
        if (DebugLog.a) {
            DebugLog.c("favAudioLoading", "FavAudioListFragment-->log," + log);
        }
    }

    /**
     * Loads the playlist rows on the work looper and feeds the UI handler. While
     * CloudLoadCallback.isFavSyncing() is true, only a call with isSearching gets past the first check.
     */
    private void loadSongsWithFlags(Bundle bundle, boolean prescan, boolean isScanLocal,
                                    boolean isProcessingOffline, boolean isSearching) {
        // The sync state is sampled before the query, so the code below can tell whether a sync
        // ended while the query ran.
        boolean isOnlineQuerying = CloudLoadCallback.isFavSyncing();
        if (CloudLoadCallback.isFavSyncing() && !isSearching) {
            return;
        }
        int targetId = (int) playlistId;
        List<KGPlaylistMusic> frames = getPlaylistSongs(targetId, true);
        // loadPlaylistInfo can replace playlistId while the query runs, since the receiver and the
        // login callbacks call it. A result read for the old id is discarded.
        if (targetId != (int) playlistId) {
            if (DebugLog.a) {
                DebugLog.c("favLog", "illegal data ---" + targetId);
            }
            return;
        }
        // Ends at loadedWhileSyncing only when nothing was found, isSearching is set and
        // CloudLoadCallback.isFavSyncing() is still true. reportLoadStat then sends 1 instead of 2.
        if (frames != null && !frames.isEmpty() || !isSearching || !CloudLoadCallback.isFavSyncing()) {
            // Past the check above, a non-empty result, or any result when no sync was running at
            // the start, is processed; an empty result read while a sync was running ends at the
            // log below.
            if (frames != null && frames.size() > 0 || !isOnlineQuerying) {
                DebugLog.a("fav_song", "handleIntent: got fav music count "
                        + (frames != null ? (Object) Integer.valueOf(frames.size()) : "null")
                        + ", playlist id is " + playlistId);
                ArrayList<String> songHashes = new ArrayList<>();
                List<KGMusicForUI> loaded = new ArrayList<>();
                // Each row becomes a KGMusicForUI carrying the pinyin and digit texts that
                // matchByKeyword and matchByPinyin search, and the local flag that the footer
                // counts.
                for (int i = 0; i < frames.size(); i++) {
                    KGMusicForUI ktvSong = new KGMusicForUI(frames.get(i).getKGMusic());
                    ktvSong.setCloudFileId(frames.get(i).getCloudFid());
                    ktvSong.setAddTime(frames.get(i).getAddTime());
                    ktvSong.setExtraValue(1007);
                    ktvSong.setListTag("collection");
                    ktvSong.setDownloadSource(10006);
                    ktvSong.favoriteType = 1007;
                    ktvSong.setSingerSearchText(frames.get(i).getSingerPinyinName());
                    ktvSong.setSingerShortSearchText(frames.get(i).getSingerPinyinNameSimple());
                    ktvSong.setSingerIndexText(frames.get(i).getSingerDigitName());
                    ktvSong.setSingerShortIndexText(frames.get(i).getSingerDigitNameSimple());
                    ktvSong.setNameSearchText(frames.get(i).getSongPinyinName());
                    ktvSong.setNameShortSearchText(frames.get(i).getSongPinyinNameSimple());
                    ktvSong.setNameIndexText(frames.get(i).getSongDigitName());
                    ktvSong.setNameShortIndexText(frames.get(i).getSongDigitNameSimple());
                    ktvSong.setLocalFlag(frames.get(i).getIsLocalMusic());
                    ktvSong.setAudioId((long) frames.get(i).getAudioId());
                    ktvSong.setSource(frames.get(i).getKGMusic().getSource());
                    // Only songs with a hash and no MV hash take part in the remapping below.
                    if (!TextUtils.isEmpty(ktvSong.getHashValue()) && TextUtils.isEmpty(ktvSong.getMvHash())) {
                        songHashes.add(ktvSong.getHashValue());
                    }
                    loaded.add(ktvSong);
                }
                // Two batched lookups: a song's old hash to its new hash, and the new hash to the
                // song's MV hash. A song with no mapping keeps its fields.
                HashMap<String, String> hashHelper = ThirdSongHashDao.queryNewHashesByOldHashes(songHashes);
                HashMap<String, String> mvHashHelper = SongDao.findMvHashByHash(hashHelper);
                int size = loaded.size();
                for (int i = 0; i < size; i++) {
                    String hash = hashHelper.get(loaded.get(i).getHashValue());
                    // Example: if a song's hash A maps to B, the song takes hash B, and if SongDao
                    // returns an MV hash for B it takes that too; unmapped songs keep their
                    // fields.
                    if (!TextUtils.isEmpty(hash)) {
                        loaded.get(i).setHashValue(hash);
                        String mvHash = mvHashHelper.get(hash);
                        if (!TextUtils.isEmpty(mvHash)) {
                            loaded.get(i).setMvHash(mvHash);
                        }
                    }
                }
                CloudEncryptUtils.checkEncryptLocalFiles(loaded, (int) playlistId);
                DebugLog.c("FavMainFragment", "playlistFromDB--checkEncryptLocalFile");
                // the cloud sync finished while querying; its own refresh takes over
                if (isOnlineQuerying && !CloudLoadCallback.isFavSyncing()) {
                    if (DebugLog.a) {
                        DebugLog.c("favLog", "isFavLoadingBeforeQuery --" + isOnlineQuerying
                                + "---new fav state :" + CloudLoadCallback.isFavSyncing());
                    }
                    return;
                }
                // Subscribers learn the loaded count through an IntHolder event before the UI
                // messages are sent.
                EventBus.getDefault().post(new IntHolder(loaded.size()));
                // scan the first 20 songs right away
                ArrayList<KGMusicForUI> firstSongs = new ArrayList<>();
                for (KGMusicForUI song : loaded) {
                    firstSongs.add(song);
                    if (firstSongs.size() >= 20) {
                        break;
                    }
                }
                if (!firstSongs.isEmpty()) {
                    ScanUtil.addMusicsForUi(firstSongs, false);
                }
                // Runs on the work looper and is called before any result is posted to the UI
                // handler.
                waitForFragmentFirstStart();
                // Both branches post the same results in a different order. Offline: UI 6
                // (handleLoadResult) runs before UI 24, and autoRefresh is turned off so case 6
                // does not scroll to the playing song. The follow-up then goes through the work
                // handler (11 takes adapter.getItems(), 8 takes the loaded list). Otherwise UI 24 runs
                // before UI 6, and the follow-up is UI 7 with a scan or UI 16 without one.
                if (isProcessingOffline) {
                    autoRefresh = false;
                    allSongsBackup = new ArrayList<>(loaded);
                    sendMessageToUi(6, loaded, prescan, isProcessingOffline);
                    requestRefresh(loaded, (int) playlistId, false);
                    if (isScanLocal) {
                        dataHandler.sendEmptyMessage(11);
                    } else {
                        dataHandler.obtainMessage(8, loaded).sendToTarget();
                    }
                } else {
                    allSongsBackup = new ArrayList<>(loaded);
                    requestRefresh(loaded, (int) playlistId, false);
                    sendMessageToUi(6, loaded, prescan, isProcessingOffline);
                    if (isScanLocal) {
                        uiHandler.removeMessages(7);
                        uiHandler.obtainMessage(7, loaded).sendToTarget();
                    } else {
                        uiHandler.removeMessages(16);
                        uiHandler.obtainMessage(16, loaded).sendToTarget();
                    }
                }
                // The header state is recomputed only when something was loaded.
                if (loaded.size() != 0) {
                    requestHeaderUpdate();
                }
                return;
            }
            log("isFavLoading=true--return");
            if (DebugLog.a) {
                DebugLog.c("favLog", "query finish null return");
            }
            return;
        }
        loadedWhileSyncing = true;
    }

    private void loadSongsBasic(Bundle bundle, boolean prescan, boolean isProcessingOffline) {
        // Always scans local files and never sets isSearching, so it returns early during a
        // favourite sync.
        loadSongsWithFlags(bundle, prescan, true, isProcessingOffline, false);
    }

    private void updateFeeStatus() {
        if (DebugLog.a) {
            FeeLogger.start("FeesInfoBuilder_updateFeeStatus");
        }
        if (adapter != null) {
            // The query runs asynchronously; its callback resets vipSongCount to 0, re-sets the
            // items from songs and shows the content view.
            FeesDataUpdater.newTaskFactory().queryTask(adapter.getItems()).forResource(new QueryCallback() {
                @Override
                public void onResult(List<FeeProxy> list) {
                    vipSongCount = 0;
                    updateVipBar();
                    filteredCount = adapter.setItems(songs, filterHeaderShown);
                    adapter.notifyDataSetChanged();
                    showContentView();
                    if (DebugLog.a) {
                        FeeLogger.end("FeesInfoBuilder_updateFeeStatus", "end");
                    }
                }
            }).execute();
        }
    }

    // In search mode, maps the shown results to the fresh copies in the backup list.
    private List<KGMusicForUI> getSearchMatchedSongs() {
        // Matches by getSongId() with nested loops, so it makes shown × backup comparisons. Returns null
        // outside search mode.
        if (searchMode) {
            ArrayList<KGMusicForUI> shown = adapter.getDatas();
            ArrayList<KGMusicForUI> currentSongs = new ArrayList<>();
            if (shown != null && shown.size() > 0) {
                for (int i = 0; i < shown.size(); i++) {
                    for (int j = 0; j < allSongsBackup.size(); j++) {
                        KGMusicForUI shownSong = shown.get(i);
                        KGMusicForUI backupSong = allSongsBackup.get(j);
                        if (shownSong != null && backupSong != null && shownSong.getSongId() == backupSong.getSongId()) {
                            currentSongs.add(backupSong);
                            break;
                        }
                    }
                }
            }
            return currentSongs;
        }
        return null;
    }

    /**
     * Used in search mode, where the adapter shows only results; the count covers the whole backup
     * list.
     */
    private void updateBackupLocalCount() {
        localCount = 0;
        for (KGMusicForUI song : allSongsBackup) {
            if (song.getLocalFlag() > 0) {
                localCount++;
            }
        }
    }

    private void onSearchClicked() {
        // When a row's quick menu is open it is collapsed first and the search page opens at the
        // end of that animation.
        if (!adapter.isMenuExpanded()) {
            startSearchFragment();
        } else {
            adapter.handleSelectionAll(new QuickMenuHelper.MenuAnimationListener() {
                @Override
                public void onMenuAnimationEnd(Animation animation) {
                    startSearchFragment();
                }

                @Override
                public int getMenuId() {
                    return 0;
                }
            }, false);
        }
    }

    private void startSearchFragment() {
        if (getSearchDelegate() != null) {
            int mode = getSearchDelegate().getSearchMode();
            EditText searchBox = getSearchDelegate().getEditText();
            // Search mode 2 forwards the typed text as the search key with input type 1; any other
            // mode opens the search page empty.
            if (mode == 2 && searchBox.getText() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("search_key", searchBox.getText().toString());
                bundle.putInt("search_inputtype", 1);
                bundle.putBoolean("is_from_local", true);
                startFragment(SearchMainFragment.class, bundle, true);
            } else {
                startFragment(SearchMainFragment.class, null, true);
            }
        }
    }

    /**
     * Without UserVipHelper.hasLoginUser() the user goes to NavigationUtils.startLogin instead. A popup that is still
     * showing is dismissed first, so only one exists.
     */
    public void showSortDialog() {
        if (!UserVipHelper.hasLoginUser()) {
            NavigationUtils.startLogin(getContext());
            return;
        }
        SortPopupDialog popup = sortPopup;
        if (popup != null && popup.isShowing()) {
            sortPopup.dismiss();
            sortPopup = null;
        }
        sortPopup = new SortPopupDialog(getContext(), playlistLoader.sortType, getSortClickListener());
        sortPopup.releaseBlur();
        sortPopup.setTitleVisible(true);
        sortPopup.setTitleText("排序方式");
        sortPopup.show();
    }

    /**
     * Built once and reused. An id outside the three leaves sortOption as it was, and that value
     * is still written. When adapter.getTotalCount() is 0, the choice is only stored: no sort and no edit
     * mode.
     */
    private View.OnClickListener getSortClickListener() {
        if (sortClickListener == null) {
            sortClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.pop_menu_sorted_by_asc) {
                        sortOption = 1;
                    } else if (id == R.id.pop_menu_sorted_by_custom) {
                        sortOption = 3;
                    } else if (id == R.id.pop_menu_sorted_by_desc) {
                        sortOption = 2;
                    }
                    playlistLoader.sortType = sortOption;
                    if (adapter != null && adapter.getTotalCount() != 0) {
                        applySortMode();
                        return;
                    }
                    KGPlayListDao.updateListSort(playlistId, sortOption);
                }
            };
        }
        return sortClickListener;
    }

    private void handleFilterMessage(Message msg) {
        // Runs on the work looper from message 14; arg1 1 selects the keyword match and 2 the
        // pinyin match, any other value does nothing.
        String keyword = (String) msg.obj;
        switch (msg.arg1) {
            case 1:
                matchByKeyword(keyword);
                break;
            case 2:
                matchByPinyin(keyword);
                break;
            default:
                break;
        }
    }

    private void matchByKeyword(String keyword) {
        // Searches a copy of songs, not allSongsBackup; an empty list returns without posting, so
        // the previous results stay on screen.
        ArrayList<KGMusicForUI> list = new ArrayList<>();
        list.addAll(songs);
        ArrayList<KGMusicForUI> result = new ArrayList<>();
        if (list.size() <= 0) {
            return;
        }
        for (KGMusicForUI song : list) {
            if (song == null) {
                continue;
            }
            String songName = song.getTrackName();
            String singerName = song.getSingerName();
            String s4 = song.getNameSearchText();
            String s5 = song.getNameShortSearchText();
            String s6 = song.getSingerSearchText();
            String s7 = song.getSingerShortSearchText();
            // Tiers run in order: display names, then full pinyin texts, then short pinyin texts
            // with the last argument true. A song that matches an earlier tier is not tried in
            // later ones, even when the cache call rejects it. Fields are lower-cased because
            // filterSongs lower-cases the keyword.
            if (!TextUtils.isEmpty(songName) && songName.toLowerCase().contains(keyword)
                    || !TextUtils.isEmpty(singerName) && singerName.toLowerCase().contains(keyword)) {
                if (cacheHighlightedNames(song.getSongId(), songName, singerName, keyword)) {
                    result.add(song);
                }
                continue;
            }
            if (!TextUtils.isEmpty(s4) && s4.toLowerCase().contains(keyword)
                    || !TextUtils.isEmpty(s6) && s6.toLowerCase().contains(keyword)) {
                if (cacheMagicEyeNames(song.getSongId(), songName, singerName, keyword, s4, s6, false)) {
                    result.add(song);
                }
                continue;
            }
            if ((!TextUtils.isEmpty(s5) && s5.toLowerCase().contains(keyword)
                    || !TextUtils.isEmpty(s7) && s7.toLowerCase().contains(keyword))
                    && cacheMagicEyeNames(song.getSongId(), songName, singerName, keyword, s5, s7, true)) {
                result.add(song);
            }
        }
        postSearchResults(result);
    }

    private void matchByPinyin(String keyword) {
        ArrayList<KGMusicForUI> list = new ArrayList<>();
        // Unlike matchByKeyword this reads allSongsBackup, and the texts are compared without
        // lower-casing.
        list.addAll(allSongsBackup);
        ArrayList<KGMusicForUI> result = new ArrayList<>();
        if (list.size() <= 0) {
            return;
        }
        for (KGMusicForUI song : list) {
            if (song == null) {
                continue;
            }
            String s2 = song.getNameIndexText();
            String s3 = song.getSingerIndexText();
            String s4 = song.getNameShortIndexText();
            String s5 = song.getSingerShortSearchText();
            if (!TextUtils.isEmpty(s2) && s2.contains(keyword) || !TextUtils.isEmpty(s3) && s3.contains(keyword)) {
                if (cacheMagicEyeNames(song.getSongId(), song.getTrackName(), song.getSingerName(), keyword, s2, s3, false)) {
                    result.add(song);
                }
                continue;
            }
            // The second tier pairs the name's short index text with the singer's short search
            // text.
            if ((!TextUtils.isEmpty(s4) && s4.contains(keyword) || !TextUtils.isEmpty(s5) && s5.contains(keyword))
                    && cacheMagicEyeNames(song.getSongId(), song.getTrackName(), song.getSingerName(), keyword, s4, s5, true)) {
                result.add(song);
            }
        }
        postSearchResults(result);
    }

    private void postSearchResults(ArrayList<KGMusicForUI> result) {
        // Results reach UI message 25 after 2 ms; a newer result replaces one still queued.
        Message msg = Message.obtain();
        msg.what = 25;
        msg.obj = result;
        uiHandler.removeMessages(25);
        uiHandler.sendMessageDelayed(msg, 2L);
    }

    private void showSearchResults(List<KGMusicForUI> list, boolean scrollToTop) {
        ac.setVisibility(View.VISIBLE);
        ab.setVisibility(View.GONE);
        // Example: 7 matches show 搜索到7首歌曲; none shows the no-result string.
        if (list != null && list.size() > 0) {
            int size = list.size();
            ad.setText("搜索到" + size + "首歌曲");
        } else {
            ad.setText(getString(R.string.no_search_result));
        }
        KGMusicRecyclerAdapter tmp = adapter;
        if (tmp != null) {
            // Any open quick menu is collapsed before the items are swapped.
            tmp.handleSelectionAll((QuickMenuHelper.MenuAnimationListener) null, false);
            adapter.setItems(list, true);
            adapter.setSpannableNames(spannableCache);
            adapter.notifyDataSetChanged();
            if (searchMode) {
                // In search mode the foot is rebuilt with the tip off.
                updateFilterFoot(false, filteredCount);
            }
            // af is cleared before the jump to the top, so the resulting onScrolled does not call
            // getSearchDelegate().hideKeyboard(). onScrollIdle sets it back.
            if (scrollToTop) {
                af = false;
                getRecyclerViewDelegate().getRecyclerView().scrollToPosition(0);
            }
        }
    }

    /**
     * Booleans travel as 1 or 0 in arg1 and arg2; nothing is sent before uiHandler exists.
     */
    private void sendMessageToUi(int what, List<KGMusicForUI> list, boolean arg1, boolean arg2) {
        if (uiHandler != null) {
            Message forUi = new Message();
            forUi.what = what;
            forUi.obj = list;
            forUi.arg1 = arg1 ? 1 : 0;
            forUi.arg2 = arg2 ? 1 : 0;
            uiHandler.sendMessage(forUi);
        }
    }

    private void onSongsLoaded(List<KGMusicForUI> kgSongs) {
        if (kgSongs == null) {
            if (DebugLog.a) {
                DebugLog.c("favLog", "got null data in FavAudioListFragment");
            }
            return;
        }
        dismissProgressDialog();
        // During a search with text, fresh results are shown as the matching copies from
        // allSongsBackup, so the search stays in place.
        if (searchMode && !TextUtils.isEmpty(searchKeyword)) {
            showSearchResults(getSearchMatchedSongs(), false);
        } else if (adapter != null) {
            songs.clear();
            songs.addAll(kgSongs);
            // Work message 13 scans the loaded songs for local files and then sends UI message 24
            // with them.
            dataHandler.removeMessages(13);
            dataHandler.obtainMessage(13, kgSongs).sendToTarget();
            filteredCount = adapter.setItems(kgSongs, filterHeaderShown);
            adapter.setCanUseNetService(BackgroundServiceUtil.isOnlineMode());
            getRecyclerViewDelegate().notifyDataChanged(adapter);
            firstLoad = false;
            if (kgSongs.size() > 0) {
                updateLocalCount();
                updateFooter();
                KGMusicRecyclerAdapter tmp = adapter;
                if (tmp != null) {
                    tmp.handleSelectionAll((QuickMenuHelper.MenuAnimationListener) null, false);
                }
                showContentView();
            } else {
                showEmptyView();
            }
        }
        // The fee query runs after every non-null load, search or not.
        updateFeeStatus();
    }

    public void onEventMainThread(NetworkModeChangeEvent event) {
        KGMusicRecyclerAdapter tmp = adapter;
        if (tmp != null) {
            // The network mode is re-read into the adapter and every row redrawn.
            tmp.setCanUseNetService(BackgroundServiceUtil.isOnlineMode());
            getRecyclerViewDelegate().notifyDataChanged(adapter);
        }
    }

    public void onEventBackgroundThread(MvEvent event) {
        // Runs on the event bus background thread, not the work looper; reloadSongsFromDb reads
        // the database there and posts UI message 15.
        reloadSongsFromDb();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FavPageState.setState(FavPageState.DESTROYED);
        KGMusicRecyclerAdapter tmp = adapter;
        if (tmp != null) {
            tmp.release();
        }
        dismissProgressDialog();
        // Handlers are emptied after the adapter is detached, so no queued message touches views
        // that are being destroyed.
        getRecyclerViewDelegate().getRecyclerView().setAdapter(null);
        DataHandler data = dataHandler;
        if (data != null) {
            data.removeCallbacksAndMessages(null);
        }
        UiHandler ui = uiHandler;
        if (ui != null) {
            ui.removeCallbacksAndMessages(null);
        }
        LoginManager.setEditing(false);
        EventBus.getDefault().unregister(this);
        BroadcastUtils.unregisterReceiver(receiver);
        DownloadManager.getInstance().removeListener(downloadListener);
        sActive = false;
        getLocationViewDeleagate().onDestroy();
        dismissPlayModeWindows();
        MusicUrlCache.unregister(FavAudioListFragment.class.getName());
    }

    @Override
    public void onClick(View v) {
        ClickEventTrace.reportHeaderIndex(v.getId(), getContext(), 6);
        switch (v.getId()) {
            case R.id.bill_detail_btn_play:
                if (!BackgroundServiceUtil.isOnlineMode()) {
                    SystemUtils.showOfflineDialog(getContext());
                    return;
                }
                // In random mode the start index comes from CommonUtils.randomExcept over the song
                // count with clickedPosition as its second argument; otherwise playback starts at
                // 0.
                playAndRefresh(PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM
                        ? CommonUtils.randomExcept(adapter.getTotalCount(), clickedPosition) : 0);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.Cx)
                        .setSource(getSourcePath()));
                break;
            case R.id.common_create_new:
            case R.id.list_common_bar_header_download_addsong: {
                // getArguments() is changed in place and passed on. from_fav_fragment is true for
                // the header add-song button, or when UserVipHelper.getUserId() is above 0.
                Bundle bundle = getArguments();
                bundle.putInt("playlist_id", (int) playlistId);
                bundle.putString("playlist_name", "我喜欢");
                bundle.putBoolean("from_fav_fragment",
                        v.getId() == R.id.list_common_bar_header_download_addsong || UserVipHelper.getUserId() > 0L);
                startFragment(AddToPlaylistFragment.class, bundle);
                break;
            }
            case R.id.common_editmode_bar_checkbox_layout:
                getRecyclerEditModeDelegate().onCheckBoxClick();
                break;
            case R.id.list_common_bar_header_cancel:
                getRecyclerEditModeDelegate().exitEditMode();
                break;
            case R.id.list_common_bar_header_editmode:
                turnToEditMode();
                break;
            case R.id.local_music_play_btn:
                playRandomAll();
                break;
            default:
                break;
        }
    }

    private void playRandomAll() {
        long now = System.currentTimeMillis();
        long last = v;
        // ignore repeated clicks within two seconds
        if (now - last > 2000L || now < last) {
            v = now;
            KGMusicRecyclerAdapter tmp = adapter;
            if (tmp == null) {
                return;
            }
            List<KGMusicForUI> list = tmp.getItems();
            if (list != null && list.size() > 0) {
                KGMusic[] allSongs = new KGMusic[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    allSongs[i] = list.get(i);
                }
                // Play mode 3 starts at a random song, any other mode at the first; the list id
                // passed is -8.
                int playIndex = PlayModeSetting.getInstance().getPlayMode() == 3 ? new Random().nextInt(allSongs.length) : 0;
                PlaybackServiceUtil.playAll(getContext(), allSongs, playIndex, -8L, getPagePath(),
                        getContext().getMusicFeesDelegate(), true);
            } else {
                showToast(R.string.fav_music_play_random_no_song_tips);
            }
        }
    }

    private void playFromPosition(final int position) {
        // getRawPosition converts the shown position before playAll; the list is read when the
        // task runs, not when it is queued.
        TaskExecutor.a().a(new Runnable() {
            @Override
            public void run() {
                List<KGMusicForUI> list = adapter.getItems();
                CloudEncryptUtils.forceDownloadMusics(list);
                PlaybackServiceUtil.playAll(ag, list, adapter.getRawPosition(position), playlistId, getPagePath(),
                        getContext().getMusicFeesDelegate());
            }
        });
    }

    private void playAndRefresh(int position) {
        playFromPosition(position);
        clickedPosition = position;
        // The redraw and footer update follow the queued play request immediately.
        refreshAdapterAndCount();
    }

    private void refreshAdapterAndCount() {
        getRecyclerViewDelegate().notifyDataChanged(adapter);
        updateFooter();
    }

    // Handles messages on the work thread.
    private void handleDataMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // Deletes the selected rows, then UI message 1 removes them from the adapter and
                // play queue.
                long[] selected = LoginManager.getSelectedIds();
                PlaylistSongDao.deleteSongsByIds(playlistId, selected);
                UiHandler handler = uiHandler;
                if (handler != null) {
                    Message forUi = handler.obtainMessage(1);
                    forUi.obj = selected;
                    uiHandler.sendMessage(forUi);
                }
                break;
            }
            case 2: {
                long[] selected = LoginManager.getSelectedIds();
                Message forUi = uiHandler.obtainMessage(1);
                // obj is set only when exactly as many rows were deleted as were selected; the
                // update_playlist broadcast then triggers a reload through the receiver.
                if (PlaylistSongDao.deleteSongsByIds(playlistId, selected) == selected.length) {
                    forUi.obj = selected;
                }
                BroadcastUtils.send(new Intent("com.zaltatro.viper.update_playlist"));
                uiHandler.sendMessage(forUi);
                break;
            }
            case 3: {
                // No database change here; only the adapter rows and play queue are cleaned up.
                long[] selected = LoginManager.getSelectedIds();
                Message forUi = uiHandler.obtainMessage(1);
                forUi.obj = selected;
                uiHandler.sendMessage(forUi);
                break;
            }
            // playlist.getStatus() == 1 turns offline on for all songs and registers downloadListener. Any
            // other value turns it off and unregisters the listener. Both paths broadcast
            // cloud_music_download.
            case 4:
                try {
                    List<KGMusicForUI> allSongsInFav = adapter.getItems();
                    if (playlist.getStatus() == 1) {
                        if (DebugLog.a) {
                            DebugLog.d("开启列表离线");
                        }
                        BackgroundServiceUtil.trackTask(new SwitchStateTask(ag, true, "/收藏/单曲"));
                        KGPlayListDao.updateStatus(playlistId, 1);
                        // Turning offline on queues every adapter song for download under this
                        // playlist id.
                        DownloadManager.getInstance().queueDownloads(allSongsInFav, playlistId);
                        DownloadManager.getInstance().addListener(downloadListener);
                        uiHandler.sendEmptyMessage(7);
                    } else {
                        BackgroundServiceUtil.trackTask(new SwitchStateTask(ag, false, "/收藏/单曲"));
                        DownloadManager.getInstance().cancelDownloads(playlistId);
                        KGPlayListDao.updateStatus(playlistId, 0);
                        DownloadManager.getInstance().removeListener(downloadListener);
                        if (DebugLog.a) {
                            DebugLog.d("关闭列表离线");
                        }
                    }
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    String hash = msg.getData().getString("hash");
                    int cacheState = msg.getData().getInt("state");
                    KGPlayListDao.updateStatus(playlistId, playlist.getStatus());
                    List<KGMusicForUI> localSongs = adapter.getItems();
                    for (int i = 0; i < localSongs.size(); i++) {
                        KGMusicForUI song = localSongs.get(i);
                        if (!TextUtils.isEmpty(hash) && hash.equals(song.getHashValue())) {
                            // State mapping from the broadcast: 2 becomes row state 1, 1 becomes
                            // 2, anything else 3. Example: state 1 for hash A marks every row with
                            // hash A as 2.
                            if (cacheState == 2) {
                                localSongs.get(i).setDownloadState(1);
                            } else if (cacheState == 1) {
                                localSongs.get(i).setDownloadState(2);
                            } else {
                                localSongs.get(i).setDownloadState(3);
                            }
                        }
                    }
                    uiHandler.sendEmptyMessage(7);
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6: {
                // arg1 other than 1 scans local files, arg2 1 takes the offline branch, and obj 1
                // marks the load as a search.
                boolean isScanLocal = msg.arg1 != 1;
                boolean isProcessingOffline = msg.arg2 == 1;
                boolean isSearching = msg.obj != null && ((Integer) msg.obj).intValue() == 1;
                loadSongsWithFlags(getArguments(), true, isScanLocal, isProcessingOffline, isSearching);
                // When this playlist is the active play list, UI message 9 scrolls to the playing
                // song after the load.
                if (SettingPreferences.getInstance().getCurrentPlayList() == playlistId) {
                    UiHandler handler = uiHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(9);
                    }
                }
                break;
            }
            case 7:
                reloadSongsFromDb();
                break;
            case 8:
                if (msg.obj != null) {
                    List<KGMusicForUI> list = (List<KGMusicForUI>) msg.obj;
                    requestRefresh(list, (int) playlistId, false);
                    uiHandler.obtainMessage(16, list).sendToTarget();
                }
                break;
            case 9:
                // arg2 1 comes from onUserLogin and selects the offline branch.
                loadSongsBasic(getArguments(), true, msg.arg2 == 1);
                break;
            case 10:
                loadPlaylistInfo();
                // The playlist row is re-read before the songs so the load uses the current id.
                loadSongsBasic(getArguments(), true, false);
                uiHandler.sendEmptyMessage(17);
                break;
            case 11: {
                KGMusicRecyclerAdapter tmp = adapter;
                if (tmp != null) {
                    List<KGMusicForUI> list = tmp.getItems();
                    requestRefresh(list, (int) playlistId, false);
                    uiHandler.obtainMessage(7, list).sendToTarget();
                }
                break;
            }
            case 12:
                // Uses sortOption as it was when the message ran, not when it was queued.
                applySortOption(sortOption);
                logSortOption(sortOption);
                break;
            case 13:
                if (msg.obj != null) {
                    if (DebugLog.a) {
                        DebugLog.e("local_scan", "MSG_SCAN_LOCAL_FLAG");
                    }
                    if (DebugLog.a) {
                        DebugLog.a("local_work", "MSG_SCAN_LOCAL_FLAG");
                    }
                    ArrayList<KGMusicForUI> kgSongs = (ArrayList<KGMusicForUI>) msg.obj;
                    ScanUtil.addMusicsForUi(kgSongs, false);
                    uiHandler.obtainMessage(24, kgSongs).sendToTarget();
                }
                break;
            case 14:
                handleFilterMessage(msg);
                break;
            case 15:
                // Sent through KuqunUtils from startLoading; the reload uses arg1 0 and arg2 1
                // with no obj, so it scans, takes the offline branch and is not a search.
                if (PlaylistSongDao.countSongs((int) playlistId) > 0) {
                    dataHandler.obtainMessage(6, 0, 1).sendToTarget();
                }
                break;
            // Reloads without scan, without the offline branch and without isSearching, so it
            // returns early while CloudLoadCallback.isFavSyncing() is true.
            case 16:
                loadSongsWithFlags(getArguments(), false, false, false, false);
                break;
            default:
                break;
        }
    }

    public void applySortOption(int option) {
        // 1 and 2 sort on the calling thread; 3 hands off to UI message 18 to enter edit mode.
        switch (option) {
            case 1:
                sortOldToNew();
                break;
            case 2:
                sortNewToOld();
                break;
            case 3:
                uiHandler.removeMessages(18);
                uiHandler.sendEmptyMessage(18);
                break;
            default:
                break;
        }
    }

    public void logSortOption(int option) {
        switch (option) {
            case 1:
                if (DebugLog.a) {
                    DebugLog.e("playlist_sort", "asc");
                }
                break;
            case 2:
                // Only the new-to-old choice sends a trace task; the others just log.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.xp));
                if (DebugLog.a) {
                    DebugLog.e("playlist_sort", "desc");
                }
                break;
            case 3:
                if (DebugLog.a) {
                    DebugLog.e("playlist_sort", "custom");
                }
                break;
            default:
                break;
        }
    }

    private void savePlaylistRecord() {
        // Nothing is written when the playlist row cannot be found; the row is saved with the
        // current time as last play time.
        TaskExecutor.a().a(new Runnable() {
            @Override
            public void run() {
                Playlist favPlaylist = KGPlayListDao.getPlaylistById(playlistId);
                if (favPlaylist == null) {
                    return;
                }
                AlbumItem album = new AlbumItem();
                album.setListId(favPlaylist.getPlaylistId());
                album.setListName(favPlaylist.getName());
                album.setListType(favPlaylist.getListType());
                album.setSourceType(0);
                album.setListSource(favPlaylist.getSource());
                album.setListImg(favPlaylist.getIconUrl(-1));
                album.setMusiclibId(favPlaylist.getMusicLibId());
                album.setGlobalId(favPlaylist.getGlobalId());
                album.setListUserId(UserVipHelper.getUserId());
                album.setSingerName(UserVipHelper.getNickname());
                album.setUserId(UserVipHelper.getUserId());
                album.setListCount(favPlaylist.getTrackCount());
                album.setLastPlayTime(System.currentTimeMillis());
                album.setIsAlbum(AlbumItem.TYPE_PLAYLIST);
                PlaylistDao.insertOrUpdatePlaylist(album, true);
            }
        });
    }

    private void sortOldToNew() {
        // Runs on the work looper through message 12. UI message 21 shows the progress dialog
        // before the reload and sort start. The pass below moves the element its chooser ranks
        // last into slot i, which is n(n-1)/2 comparisons: about 500,000 for 1,000 songs. The
        // sorted list goes to UI message 19 and to CloudFavoriteTool.updateSort. The dialog closes
        // through UI message 22 when an update_playlist broadcast arrives while sortPending is
        // set.
        uiHandler.removeMessages(21);
        uiHandler.sendEmptyMessage(21);
        List<KGMusicForUI> fetchedList = loadSortableSongs();
        long startTime = SystemClock.elapsedRealtime();
        // selection sort
        for (int i = fetchedList.size() - 1; i > 0; i--) {
            int picked = 0;
            for (int j = 1; j < i + 1; j++) {
                picked = pickForOldToNew(j, fetchedList, picked);
            }
            KGMusicForUI tmp = fetchedList.get(picked);
            fetchedList.set(picked, fetchedList.get(i));
            fetchedList.set(i, tmp);
        }
        if (DebugLog.a) {
            DebugLog.d("delay: " + (SystemClock.elapsedRealtime() - startTime));
        }
        uiHandler.removeMessages(19);
        uiHandler.obtainMessage(19, fetchedList).sendToTarget();
        // The same list goes in as both the new and the old order, unlike applyPendingChanges.
        Playlist favPlaylist = KGPlayListDao.getPlaylistById(playlistId);
        CloudFavoriteTool.getInstance().updateSort(getContext(), fetchedList, fetchedList, favPlaylist);
    }

    private List<KGMusicForUI> loadSortableSongs() {
        // Reads with fromDB false and copies the MV hash and order weight, which the sort choosers
        // read; it also posts UI message 24.
        List<KGPlaylistMusic> frames = getPlaylistSongs((int) playlistId, false);
        List<KGMusicForUI> result = new ArrayList<>();
        for (int i = 0; i < frames.size(); i++) {
            KGMusicForUI ktvSong = new KGMusicForUI(frames.get(i).getKGMusic());
            ktvSong.setAddTime(frames.get(i).getAddTime());
            ktvSong.setCloudFileId(frames.get(i).getCloudFid());
            ktvSong.setMvHash(frames.get(i).getMvHash());
            ktvSong.setWeight(frames.get(i).getOrderWeight());
            ktvSong.setExtraValue(1007);
            ktvSong.setListTag("collection");
            ktvSong.setDownloadSource(10006);
            result.add(ktvSong);
        }
        requestRefresh(result, (int) playlistId, false);
        return result;
    }

    /**
     * Selection-sort chooser for sortOldToNew: returns whichever of picked and current should sit
     * later in the list. A larger getAddTime() goes later. A getAddTime() of 0 goes after every non-zero value.
     * Two zeros are ordered by getWeight(), larger later. Equal non-zero values keep picked. Example:
     * getAddTime() values 5, 0, 3 end up as 3, 5, 0.
     */
    private int pickForOldToNew(int current, List<KGMusicForUI> list, int picked) {
        return (list.get(picked).getAddTime() > list.get(current).getAddTime() ? list.get(current).getAddTime() != 0
                : list.get(picked).getAddTime() < list.get(current).getAddTime() ? list.get(picked).getAddTime() == 0
                : list.get(picked).getAddTime() != 0 || list.get(current).getAddTime() != 0
                || list.get(picked).getWeight() >= list.get(current).getWeight()) ? picked : current;
    }

    /**
     * Mirror chooser for sortNewToOld. A smaller non-zero getAddTime() goes later. A getAddTime() of 0 never wins
     * over a non-zero one, so zeros collect at the front. Between two zeros the smaller getWeight() goes
     * later, and equal non-zero values keep picked. Example: 5, 0, 3 end up as 0, 5, 3.
     */
    private int pickForNewToOld(int current, List<KGMusicForUI> list, int picked) {
        return (list.get(picked).getAddTime() > list.get(current).getAddTime() ? list.get(current).getAddTime() == 0
                : list.get(picked).getAddTime() < list.get(current).getAddTime() ? list.get(picked).getAddTime() != 0
                : list.get(picked).getAddTime() != 0 || list.get(current).getAddTime() != 0
                || list.get(picked).getWeight() <= list.get(current).getWeight()) ? picked : current;
    }

    private void sortNewToOld() {
        // Same flow as sortOldToNew with the mirror chooser and without the timing log.
        uiHandler.removeMessages(21);
        uiHandler.sendEmptyMessage(21);
        List<KGMusicForUI> fetchedList = loadSortableSongs();
        // selection sort
        for (int i = fetchedList.size() - 1; i > 0; i--) {
            int picked = 0;
            for (int j = 1; j < i + 1; j++) {
                picked = pickForNewToOld(j, fetchedList, picked);
            }
            KGMusicForUI tmp = fetchedList.get(picked);
            fetchedList.set(picked, fetchedList.get(i));
            fetchedList.set(i, tmp);
        }
        uiHandler.removeMessages(19);
        uiHandler.obtainMessage(19, fetchedList).sendToTarget();
        Playlist favPlaylist = KGPlayListDao.getPlaylistById(playlistId);
        CloudFavoriteTool.getInstance().updateSort(getContext(), fetchedList, fetchedList, favPlaylist);
    }

    private void reloadSongsFromDb() {
        if (adapter != null) {
            // Lighter than loadSongsWithFlags: no pinyin texts, local flag or hash remapping are
            // copied, and no sync state is checked.
            List<KGPlaylistMusic> latestFrames = getPlaylistSongs((int) playlistId, false);
            List<KGMusicForUI> latestCachedList = new ArrayList<>();
            for (int i = 0; i < latestFrames.size(); i++) {
                KGMusicForUI ktvSong = new KGMusicForUI(latestFrames.get(i).getKGMusic());
                ktvSong.setAddTime(latestFrames.get(i).getAddTime());
                ktvSong.setCloudFileId(latestFrames.get(i).getCloudFid());
                ktvSong.setExtraValue(1007);
                ktvSong.setListTag("collection");
                ktvSong.setDownloadSource(10006);
                latestCachedList.add(ktvSong);
            }
            requestRefresh(latestCachedList, (int) playlistId, false);
            uiHandler.removeMessages(15);
            uiHandler.obtainMessage(15, latestCachedList).sendToTarget();
        }
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
        View titleBar = al;
        if (titleBar != null) {
            titleBar.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // A full skin change redraws every row.
        KGMusicRecyclerAdapter tmp = adapter;
        if (tmp != null) {
            tmp.notifyDataSetChanged();
        }
    }

    /**
     * Copies adapter.getItems() into chYangedSongs before any drag, so applyPendingChanges can pass both
     * the old and the new order.
     */
    @Override
    public void turnToEditMode() {
        if (DebugLog.a) {
            DebugLog.e("fav_edit", "turnToEditMode");
        }
        getLocationViewDeleagate().hide();
        getRecyclerEditModeDelegate().setPlaylistId(playlistId);
        getRecyclerEditModeDelegate().setListType(9);
        getRecyclerEditModeDelegate().setSourceName(getSourcePath());
        getRecyclerEditModeDelegate().setTitle(getContext().getString(R.string.kg_navigation_my_fav));
        getRecyclerEditModeDelegate().enterEditMode(adapter, getRecyclerViewDelegate().getRecyclerView());
        ai.findViewById(R.id.search_bar_id).setVisibility(View.GONE);
        ai.findViewById(R.id.common_search_id).setVisibility(View.GONE);
        ai.findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
        ai.findViewById(R.id.common_list_editmodebar_id).setVisibility(View.VISIBLE);
        chYangedSongs.clear();
        chYangedSongs.addAll(adapter.getItems());
        LoginManager.setEditing(true);
        UserVipHelper.setPlaySource("收藏");
    }

    @Override
    public void onUserLogin() {
        if (DebugLog.a) {
            DebugLog.c("favLog", "on login");
        }
        // Shows the spinner, reloads the playlist id and queues work message 9 with arg2 1,
        // replacing any pending one; autoRefresh is turned back on.
        showLoadingView();
        loadPlaylistInfo();
        autoRefresh = true;
        Message msg = Message.obtain();
        msg.what = 9;
        msg.arg2 = 1;
        dataHandler.removeMessages(9);
        dataHandler.sendMessage(msg);
    }

    @Override
    public void onUserLogout() {
        if (DebugLog.a) {
            DebugLog.c("favLog", "on loginout");
        }
        showLoadingView();
        loadPlaylistInfo();
        getRecyclerEditModeDelegate().setSortVisible(false);
        dataHandler.removeMessages(9);
        // The reload waits 400 ms and replaces any pending one; sorting is hidden because a
        // logged-out user cannot sort.
        dataHandler.sendEmptyMessageDelayed(9, 400L);
    }

    private void dismissPlayModeWindows() {
        PlayModeSortDelegate delegate = getPlayModeDelegate();
        if (delegate != null) {
            delegate.dismissWindows();
        }
    }

    /**
     * Linear search by getSongId() over adapter.getItems(). Returns -1 when the id is not found or there is no
     * adapter.
     */
    private int indexOfSong(long id) {
        KGMusicRecyclerAdapter tmp = adapter;
        if (tmp != null && tmp.getItems() != null) {
            int index = 0;
            for (KGMusic msc : adapter.getItems()) {
                if (msc != null && msc.getSongId() == id) {
                    return index;
                }
                index++;
            }
            return -1;
        }
        return -1;
    }

    private boolean moveItem(RecyclerView rv, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        KGRecyclerView rv2 = (KGRecyclerView) rv;
        int itemNumShowBefore = rv2.getHeaderCount();
        int itemNumShowAfter = rv2.getFooterCount();
        // footPosition is the last header index and headPosition the first footer index. Example:
        // 2 headers, 1 footer and 13 adapter items give 1 and 12; moving from 3 to 12 is allowed,
        // to becomes 12 - 2 - 1 = 9, and the moved row goes to position 11.
        int footPosition = itemNumShowBefore - 1;
        int headPosition = rv.getAdapter().getItemCount() - itemNumShowAfter;
        // only moves between normal list items are allowed
        if (source.getAdapterPosition() > footPosition && target.getAdapterPosition() >= footPosition
                && source.getAdapterPosition() < headPosition && target.getAdapterPosition() <= headPosition) {
            int from = source.getAdapterPosition() - itemNumShowBefore;
            int to = target.getAdapterPosition() - itemNumShowBefore
                    - ((target.getAdapterPosition() >= headPosition) ? 1 : 0)
                    + ((target.getAdapterPosition() <= footPosition) ? 1 : 0);
            // The swap on adapter.getDatas() and the notifyItemMoved call use the same clamped target, so
            // the data and the rows move together.
            Collections.swap(adapter.getDatas(), from, to);
            adapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition()
                    - ((target.getAdapterPosition() >= headPosition) ? 1 : 0)
                    + ((target.getAdapterPosition() <= footPosition) ? 1 : 0));
            if (DebugLog.a) {
                DebugLog.a("dev_drag", "from = " + from + ", to = " + to);
            }
            return true;
        }
        if (DebugLog.a) {
            DebugLog.a("dev_drag", "Outsize of normal items bound, return.");
        }
        return false;
    }

    private void enableItemAnimation(RecyclerView.ViewHolder vh) {
        // The default animator is set when a drag starts and removed again in onDragFinished.
        getRecyclerViewDelegate().getRecyclerView().setItemAnimator(new DefaultItemAnimator());
    }

    private void onDragFinished(RecyclerView.ViewHolder currentHolder, int from, int to) {
        try {
            getRecyclerViewDelegate().getRecyclerView().setItemAnimator(null);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // A finished drag with both ends known and different positions marks the order as changed.
        if (from != -1 && to != -1 && from != to) {
            sortDirty = true;
            // re-key the selected songs with their new positions
            int selectedCount = LoginManager.getSelectedCount();
            if (selectedCount > 0) {
                long[] selectedIds = LoginManager.getSelectedIds();
                LoginManager.clearSelection();
                for (int i = 0; i < selectedCount; i++) {
                    LoginManager.select(Integer.valueOf(indexOfSong(selectedIds[i])), Long.valueOf(selectedIds[i]));
                }
            }
        }
    }

    @Override
    public boolean supportsDownload() {
        KGMusicRecyclerAdapter tmp = adapter;
        // True only for a non-empty adapter list.
        return tmp != null && tmp.getItems() != null && adapter.getItems().size() > 0;
    }

    @Override
    public void onDataChanged() {
        // This callback starts downloading every shown song.
        downloadAll();
    }

    private void showToastAsync(final String text, final int iconRes) {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                // Shown with the icon given by the caller; UI message 22 uses it for the sort
                // toasts.
                CustomToast.showIconToast(getContext(), iconRes, text, 0).show();
            }
        });
    }

    public void onScrollIdle(RecyclerView recyclerView, int scrollState) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            KGMusicRecyclerAdapter adp = adapter;
            if (adp != null) {
                if (pendingRefresh) {
                    pendingRefresh = false;
                    // Applies the refresh deferred by UI message 24 once scrolling stops, then
                    // sets af so the next scroll may hide the keyboard.
                    filteredCount = adp.setItems(songs, filterHeaderShown);
                    notifyDataChange();
                    updateFilterFoot(!filterHeaderShown, filteredCount);
                }
                af = true;
            }
        }
    }

    private void refreshSearchIfNeeded() {
        // Hides the keyboard on scroll in search mode, except right after showSearchResults jumped
        // to the top.
        if (searchMode && af) {
            getSearchDelegate().hideKeyboard();
        }
    }

    /**
     * Looks at the attached child at index recyclerView.getHeaderCount() - 1. ai is shown once that child's top
     * is above ah. It is hidden again when the top is below ah and the first visible item is 0. A
     * top exactly at ah changes nothing.
     */
    public void updateHeaderVisibility(KGRecyclerView recyclerView, int firstVisible, int visibleCount) {
        View view = recyclerView.getChildAt(recyclerView.getHeaderCount() - 1);
        if (view != null) {
            int top = view.getTop();
            if (top < ah - 0 && ai.getVisibility() == View.GONE) {
                ai.setVisibility(View.VISIBLE);
            } else if (top > ah - 0 && ai.getVisibility() == View.VISIBLE && firstVisible == 0) {
                ai.setVisibility(View.GONE);
            }
        }
    }

    private void requestHeaderUpdate() {
        // Removes a pending message 29 first so repeated requests cause one header check.
        UiHandler handler = uiHandler;
        if (handler != null) {
            handler.removeMessages(29);
            uiHandler.sendEmptyMessage(29);
        }
    }

    @Override
    public String getSourcePath() {
        Fragment parentFragment = getParentFragment();
        // Example: a DelegateFragment parent with path /收藏 gives /收藏/单曲; any other parent, or
        // none, gives the fixed /收藏/单曲.
        if (parentFragment instanceof DelegateFragment) {
            return ((DelegateFragment) parentFragment).getSourcePath() + "/单曲";
        }
        return "/收藏/单曲";
    }

    public List<KGPlaylistMusic> getPlaylistSongs(int id, boolean fromDB) {
        List<KGPlaylistMusic> everything;
        // fromDB true uses the timed query and false the plain load; either way the fee cache is
        // then queried for the same rows before returning.
        if (fromDB) {
            everything = PlaylistSongDao.queryPlaylistSongsTimed(id, true, MediaPathConstants.myFavPath, true);
        } else {
            everything = PlaylistSongDao.loadPlaylistSongs(id, true, MediaPathConstants.myFavPath);
        }
        if (DebugLog.a) {
            FeeLogger.start("FeesInfoBuilder_getPlaylistMusics_queryCacheFeesEntity");
        }
        FeesDataUpdater.newTaskFactory().queryTask(everything).execute(true);
        if (DebugLog.a) {
            FeeLogger.end("FeesInfoBuilder_getPlaylistMusics_queryCacheFeesEntity", "end");
        }
        return everything;
    }

    @Override
    public int getPageIndex() {
        return -1;
    }

    @Override
    public void onCloudSync(CloudLoadCallback.CloudLoadListener listener) {
    }

    @Override
    public void onPageEnter() {
    }

    @Override
    public int getThisPage() {
        return 16;
    }

    /**
     * Holds the fragment weakly and does nothing once it is gone or not alive.
     */
    private static class ScrollListener extends RecyclerView.OnScrollListener {
        private WeakReference<FavAudioListFragment> fragmentRef;

        public ScrollListener(FavAudioListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().onScrollIdle(recyclerView, newState);
                // In edit mode the location marker is not updated; otherwise its scrolling state
                // follows the list and it is moved to the playing song.
                if (!fragmentRef.get().getRecyclerEditModeDelegate().isEditMode()) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        fragmentRef.get().locationDelegate.setScrolling(false);
                    } else {
                        fragmentRef.get().locationDelegate.setScrolling(true);
                    }
                    fragmentRef.get().getLocationViewDeleagate().updateLocation(fragmentRef.get().adapter.getItems());
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().refreshSearchIfNeeded();
                KGRecyclerView recyclerView1 = (KGRecyclerView) recyclerView;
                LinearLayoutManager llm = recyclerView1.getLinearLayoutManager();
                int firstVisibleItem = llm.findFirstVisibleItemPosition();
                int lastVisibleItem = llm.findLastVisibleItemPosition();
                if (firstVisibleItem < 0) {
                    firstVisibleItem = 0;
                }
                // Example: first visible 3 and last visible 10 give 8; a last position below 0
                // counts as 0.
                int visibleItemCount = (lastVisibleItem < 0 ? 0 : lastVisibleItem) - firstVisibleItem + 1;
                fragmentRef.get().updateHeaderVisibility(recyclerView1, firstVisibleItem, visibleItemCount);
            }
        }
    }

    /**
     * Runs the song info lookup on its own thread and reports through UI message 23 only while the
     * fragment is alive. The song is written to SongDao and broadcast only when getAccompanimentHash() ended up
     * non-empty.
     */
    private static class AccompanimentLoader extends Thread {
        private KGMusic song;
        private WeakReference<FavAudioListFragment> fragmentRef;

        public AccompanimentLoader(KGMusic s, FavAudioListFragment fragment) {
            song = s;
            fragmentRef = new WeakReference<>(fragment);
        }

        private KGMusic loadAccompaniment(KGMusic song) {
            // A song without a positive getSongId() is returned unchanged after the broadcast, so case 23
            // shows its toast unless the song already had getAccompanimentHash().
            if (song == null || song.getSongId() <= 0L) {
                BroadcastUtils.send(new Intent("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM"));
            } else {
                SongInfoLoader fetcher = new SongInfoLoader();
                String sourcePath = "/收藏/单曲";
                FavAudioListFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAlive()) {
                    sourcePath = fragment.getSourcePath();
                }
                // Uses the fragment's source path when the fragment is alive, otherwise the fixed
                // favourite path.
                ExtraInfo info = fetcher.fetchSongInfo(song.getDisplayName(), song.getHashValue(), DisplayUtils.getVersionCode(), sourcePath);
                if (info != null) {
                    // info.getLyricsUrl() is stored as the accompaniment hash, or an empty string
                    // when no info came back; the lookup time is set either way.
                    song.setAccompanimentHash(info.getLyricsUrl());
                } else {
                    song.setAccompanimentHash("");
                }
                song.setAccompanimentTime(System.currentTimeMillis());
            }
            return song;
        }

        @Override
        public void run() {
            KGMusic ret = loadAccompaniment(song);
            // The UI message is sent only while the fragment is alive, but the database update
            // below runs regardless.
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().uiHandler.removeMessages(23);
                fragmentRef.get().uiHandler.obtainMessage(23, ret).sendToTarget();
            }
            if (ret != null && !TextUtils.isEmpty(ret.getAccompanimentHash())) {
                try {
                    // The accompaniment broadcast goes out only when SongDao reports the update
                    // succeeded; exceptions are logged and dropped.
                    if (SongDao.updateAccompanimentOf(song)) {
                        Intent intent = new Intent("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
                        intent.putExtra("sid", song.getSongId());
                        intent.putExtra("AccompanimentHash", song.getAccompanimentHash());
                        BroadcastUtils.send(intent);
                    }
                } catch (Exception e) {
                    if (DebugLog.a) {
                        DebugLog.e("accompany", "updataException");
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Allows vertical drags only and no swipes; long-press drag is on only while edit mode is
     * active.
     */
    private static class DragCallback extends ItemTouchHelper.Callback {
        private int dragFrom = -1;
        private int dragTo = -1;
        private WeakReference<FavAudioListFragment> fragmentRef;

        public DragCallback(FavAudioListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private FavAudioListFragment getFragment() {
            if (fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                return fragmentRef.get();
            }
            return null;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            if (DebugLog.a) {
                DebugLog.e("fav_edit", "isLongPressDragEnabled");
            }
            if (getFragment() != null && getFragment().getRecyclerEditModeDelegate() != null) {
                return getFragment().getRecyclerEditModeDelegate().isEditMode();
            }
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {
            if (getFragment() != null) {
                // The last target seen is kept for clearView.
                dragTo = target.getAdapterPosition();
                return getFragment().moveItem(recyclerView, source, target);
            }
            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && getFragment() != null) {
                // dragFrom is the raw adapter position when the drag starts.
                dragFrom = viewHolder.getAdapterPosition();
                getFragment().enableItemAnimation(viewHolder);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
            if (getFragment() != null) {
                KGRecyclerView rv2 = (KGRecyclerView) recyclerView;
                int itemNumShowBefore = rv2.getHeaderCount();
                int itemNumShowAfter = rv2.getFooterCount();
                int footPosition = itemNumShowBefore - 1;
                int headPosition = recyclerView.getAdapter().getItemCount() - itemNumShowAfter;
                // dragTo is adjusted by the dragged holder's final position relative to the header
                // and footer bounds; onDragFinished uses the pair only to tell whether anything
                // moved. Both are reset to -1 for the next drag.
                getFragment().onDragFinished(vh, dragFrom, dragTo
                        - ((vh.getAdapterPosition() >= headPosition) ? 1 : 0)
                        + ((vh.getAdapterPosition() > footPosition) ? 0 : 1));
                dragFrom = -1;
                dragTo = -1;
            }
            super.clearView(recyclerView, vh);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // keep the dragged item inside the song list
            if (viewHolder.getAdapterPosition() <= 1 && dY < 0.0F) {
                dY = 0.0F;
            }
            if (viewHolder.getAdapterPosition()
                    >= ((KGMusicRecyclerAdapter) recyclerView.getAdapter()).getItemCountForDrag() && dY > 0.0F) {
                dY = 0.0F;
            }
            // Caps downward travel at the rows left below. Example: 60 px rows, 10 draggable items
            // and a row at position 7 give at most 180 px.
            int maxDy = viewHolder.itemView.getMeasuredHeight()
                    * (((KGMusicRecyclerAdapter) recyclerView.getAdapter()).getItemCountForDrag()
                    - viewHolder.getAdapterPosition());
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY > maxDy ? maxDy : dY, actionState,
                    isCurrentlyActive);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    /**
     * Unlike UiHandler it does not check isAlive(); onDestroyView empties its queue instead.
     */
    private static class DataHandler extends Handler {
        private WeakReference<FavAudioListFragment> fragmentRef;

        public DataHandler(FavAudioListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().handleDataMessage(msg);
            }
        }
    }

    /**
     * Messages reach dispatchUiMessage only while the fragment is alive.
     */
    private static class UiHandler extends Handler {
        private WeakReference<FavAudioListFragment> fragmentRef;

        public UiHandler(FavAudioListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().dispatchUiMessage(msg);
            }
        }
    }
}
