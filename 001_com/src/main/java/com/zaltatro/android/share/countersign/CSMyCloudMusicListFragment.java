/*
 * Shows one playlist's songs in a drag-sortable pull list under a sliding header that holds the
 * cover, the creator and the play, collect and download buttons, and keeps that list in step with
 * playback, downloads, login and cloud changes. onActivityCreated reads the arguments, creates a
 * MainHandler on the main looper and a WorkHandler on the work looper, builds the song adapter
 * over the final songList and registers a local broadcast receiver. Work is driven by integer
 * codes: loadUserInfo posts work code 3, which fetches songs from the server or the local database
 * and posts UI code 1 with the new list. Broadcasts, taps and sort choices post further work or UI
 * codes in the same way, and UI codes 1, 12 and 17 refill songList in place before rebinding the
 * adapter. Both handlers hold the fragment weakly, and onDestroyView clears their queues and
 * unregisters the receiver and the download listener.
 */
package com.zaltatro.android.share.countersign;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.PlayModeSortDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.musiczone.playlist.PlaylistLoader;
import com.zaltatro.android.mymusic.event.PlaylistUpdateEvent;
import com.zaltatro.android.mymusic.playlist.AddToPlaylistFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistSongAdapter;
import com.zaltatro.android.netmusic.bills.classfication.BillInfoDetailDialog;
import com.zaltatro.android.netmusic.bills.classfication.BillInfoDialog;
import com.zaltatro.android.netmusic.bills.classfication.protocol.BillsDetailProtocol;
import com.zaltatro.android.netmusic.bills.widget.HeadImgView;
import com.zaltatro.android.share.countersign.protocol.CollectPlaylistProtocol;
import com.zaltatro.android.share.countersign.protocol.SongListFetcher;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.userCenter.protocol.UserInfoProvider;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musicfees.ui.MusicFeesImpl;
import com.zaltatro.framework.mymusic.cloud.MusicTrackInfo;
import com.zaltatro.framework.mymusic.cloud.TrackBatch;
import com.zaltatro.android.app.player.remote.SongInfoLoader;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SwitchStateTask;
import com.zaltatro.glide.ColorFilterTransformation;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CSMyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener, TitleBarDelegate.ShareListener {
    /**
     * Cover URL from the "img_url" argument; when non-null, onActivityCreated loads it through
     * Glide with its size tag stripped and two colour filters applied, and stores the result in
     * coverBitmap.
     */
    private String imageUrl;
    /**
     * Filtered cover from the Glide load; updateCoverImage prefers it over the built-in default
     * drawables whenever it is set.
     */
    private Bitmap coverBitmap;
    private View slideHeaderView;
    private ImageLoader progressWidget;
    /**
     * Creator-side list id from "list_id"; together with listUserId it identifies the list on the
     * server, and reloadCloudPlaylist overwrites it with the fetched playlist id.
     */
    private int listId;
    /**
     * Cloud list id from "cloudListId"; isListIdQuery decides whether the server is asked by this
     * id or by listId, and the collect request sends it.
     */
    private int cloudListId;
    private long cloudUserId;
    private String listUserName;
    private Playlist playlist;
    private ImageView collectImage;
    private int specialId;
    /**
     * Set from the list footer in onActivityCreated; refreshSongCountText does nothing while it is
     * still null.
     */
    public TextView listSizeText;
    private View cancelBtn;
    private View randomPlayBar;
    private View downloadAddSongBtn;
    private View editModeBtn;
    private View checkboxLayout;
    private CheckBox selectAllCheckBox;
    private View updateListBtn;
    private ImageView randomPlayIcon2;
    private TextView randomPlayText2;
    private String uid;
    /**
     * Value of the "type" argument, passed on only as "playtype" in the share dialog bundle.
     */
    private int playType;
    private View emptyMyLoveView;
    private String listUserPixPath;
    private Bundle arguments;
    /**
     * Number of songs in songList whose local flag is above zero, recomputed by
     * refreshSongCountFields; the footer shows a second count line only when this is above zero
     * and sourceType is 0.
     */
    private int localSongCount;
    private boolean hideUserLayout;
    private MessageDialog confirmDialog;
    private String dateText;
    private ImageView randomPlayIcon;
    private TextView randomPlayText;
    private View refreshLayout;
    private Button refreshBtn;
    /**
     * Set by refreshPlaylist and cleared by work code 3 the first time it runs a network load with
     * a reported tracker, so the extra report steps happen once per manual refresh.
     */
    private boolean isManualRefresh;
    private TextView toastText;
    private TextView toastText2;
    private View localMusicImg;
    private TextView selectedCountText;
    public View localImgView;
    private SkinMainFramLyout headerBar;
    private View userLayout;
    private HeadImgView headImgView;
    private TextView songNumText;
    /**
     * Starts as the title bar dimension; computeTitleBarHeight adds the status bar height on SDK
     * 19 and above, and the result feeds the scroll threshold and the drag top.
     */
    private int titleBarHeight;
    private int bottomBarHeight;
    private MainHandler mainHandler;
    private TextView userNameText;
    public TextView listSizeText2;
    protected boolean isRunMode;
    protected MarqueeTextView titleText;
    /**
     * Load-timing tracker started in onCreate; the loading paths write to it only while
     * isReported() is true, and setLoadingState ends that by calling setReported(false).
     */
    ApmDataTracker statsTracker;
    MessageDialog popupDialog;
    private PlaylistSongAdapter playlistAdapter;
    private View loadingBar;
    private LinearLayout contentLayout;
    private TextView playlistDateText;
    private View emptyView;
    private View commonEmptyView;
    private Button importLocalAudioBtn;
    private WorkHandler workHandler;
    /**
     * Local database id of the playlist; 0 means not yet known, and work codes 3 and 8 resolve it
     * with countPlaylistsByListId from listUserId and listId.
     */
    private int playlistId;
    private String playlistName;
    private String intro;
    private Context appContext;
    private final String unknownUserName = "未知用户";
    private final String unknownSingerName = "未知歌手";
    /**
     * Offline state of the list: when it is 1, the download listener is attached and offline
     * refresh broadcasts are handled; it comes from "status" and is replaced by the stored
     * playlist's status in work code 3.
     */
    private int status = 0;
    /**
     * Adapter index of the song last started from this screen, or -1 when none; item clicks
     * compare against it to decide between resuming and restarting.
     */
    private int currentPlayPosition = -1;
    /**
     * Final list handed to the adapter and read by the count, download, edit, sort and share code,
     * so its contents are replaced with clear and addAll and the reference never changes.
     */
    private final List<KGMusicForUI> songList = new ArrayList<>(0);
    /**
     * Snapshot of songList taken when edit mode starts; updateSortPlayList compares it with the
     * adapter order on exit to send the new custom order.
     */
    private final List<KGMusicForUI> editSongList = new ArrayList<>(0);
    private boolean canEdit = false;
    /**
     * Source of the list from "source_type": 0 and 1 read songs from the local database, other
     * values read them from the server unless a logged-in remote copy exists, and 3 with a
     * positive specialId uses the special share path.
     */
    private int sourceType = 0;
    private long listUserId = 0L;
    private int localFavCount = 0;
    /**
     * Local id of the logged-in user's copy of this list, or 0 when there is none; work code 3
     * loads from the server for non-local sources while this is not positive.
     */
    private int remotePlaylistId = 0;
    /**
     * List kind from "list_type": 0 and 1 get two extra broadcast actions and the adapter header,
     * and 2 turns off the adapter's remove callback.
     */
    private int listType = 0;
    /**
     * Creator kind from "list_source": 2 labels the creator as a singer and skips the user-name
     * fetch in needsUserInfo.
     */
    private int listSource = 1;
    /**
     * List version from "versionCode", replaced by the version a song fetch returns;
     * reloadCloudPlaylist keeps a nonzero value and writes it onto the fetched playlist.
     */
    private int versionCode = 0;
    /**
     * Whether the list counts as collected; UI code 30 redraws the collect icon from it, and
     * onCollectClick uses it to choose between adding and removing.
     */
    private boolean isCollected = false;
    private boolean isUpdate = false;
    private boolean isAutoPlay = false;
    private boolean isSharing = false;
    /**
     * Login state taken from the user id in onActivityCreated, restored from saved state when
     * present, and changed by the login and logout broadcasts; it decides whether the sort menu
     * and add-song button exist.
     */
    private boolean isLogined = false;
    /**
     * Set by the finish_login broadcast; the next cloud_music_saved broadcast reads it to decide
     * whether to upload, then resets it to false.
     */
    private boolean loginFinished = false;
    private NetworkResponse apiResponse = null;
    private boolean playModeEnabled = true;
    private boolean isFromDiscovery = false;
    /**
     * Set by moveSong when a drag changes a song's position; read and cleared when edit mode
     * exits.
     */
    private boolean sortChanged = false;
    /**
     * Chosen sort: 1 and 2 are the two time orders, 3 is custom, -1 is none; UI code 23 resets it
     * to -1 after showing the result toast.
     */
    private int sortMode = -1;
    /**
     * Cleared in onFragmentStop; setBlurredCover animates the head image only while this is true.
     */
    private boolean isFragmentVisible = true;
    private boolean isSelfPlaylist = false;
    /**
     * Filled by onShareClick before the share starts; the asynchronous share callback reads these
     * fields later, so they must keep their values until it runs.
     */
    String shareImageUrl = "";
    String shareUrl = "";

    // work handler message codes
    private final int WORK_OFFLINE_SWITCH = 1;
    private final int WORK_OFFLINE_STATE = 2;
    private final int WORK_LOAD_DATA = 3;
    private final int WORK_LOADING_LIST_DATA = 5;
    private final int WORK_LOAD_USER_INFO = 7;
    private final int WORK_RELOAD_PLAYLIST = 8;
    private final int WORK_RELOAD_LOCAL_SONGS = 9;
    private final int WORK_LOAD_CLOUD_PLAYLIST = 10;
    private final int WORK_CLEAR_SORT_FLAG = 11;
    private final int WORK_RELOAD_LOCAL_SONGS_DELAYED = 12;
    private final int WORK_SAVE_CACHE_STATE = 13;
    private final int WORK_SAVE_OFFLINE_STATE = 14;
    private final int WORK_SORT = 15;
    private final int WORK_SCAN_LOCAL_FLAG = 16;
    private final int WORK_RELOAD_PLAYLIST_COVER = 17;
    private final int WORK_COLLECT_PLAYLIST = 18;

    /**
     * Maps local broadcast actions to adapter refreshes or to work and UI codes; it is registered
     * in onActivityCreated with the actions added there and unregistered in onDestroyView.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                // A changed play list only needs the adapter redrawn and the footer count
                // refreshed, so nothing is reloaded.
                CSMyCloudMusicListFragment.this.refreshListAndCount();
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                String currentPlayHashValue = intent.getStringExtra("currentplayhashvalue");
                String currentPlayExtName = intent.getStringExtra("currentplayextname");
                // The hash is passed to the adapter only when both extras are present; the adapter
                // is redrawn either way.
                if (currentPlayHashValue != null && currentPlayExtName != null) {
                    CSMyCloudMusicListFragment.this.playlistAdapter.setTitle(currentPlayHashValue);
                }
                CSMyCloudMusicListFragment.this.getKGPullListDelegate().refreshAdapter(CSMyCloudMusicListFragment.this.playlistAdapter);
                CSMyCloudMusicListFragment.this.refreshSongCountText();
            } else if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                CSMyCloudMusicListFragment.this.onCloudDeleteSuccess(intent);
            } else if ("com.zaltatro.viper.update_playlist_audio".equals(action)) {
                int playlistId = intent.getIntExtra("playlist_id", -1);
                // The reload runs only when the broadcast names this list and the list id is
                // already resolved, so a list still at id 0 ignores every playlist_id.
                if (CSMyCloudMusicListFragment.this.playlistId == playlistId && CSMyCloudMusicListFragment.this.playlistId > 0) {
                    // Work code 9 reloads songs from the database and shows them without the
                    // update hint.
                    CSMyCloudMusicListFragment.this.postWorkMessage(9);
                }
            } else if ("com.zaltatro.viper.update_playlist_musics".equals(action)) {
                int playlistId = intent.getIntExtra("playlist_id", -1);
                if (CSMyCloudMusicListFragment.this.playlistId == playlistId && CSMyCloudMusicListFragment.this.playlistId > 0) {
                    // Work code 12 reloads the same way but through UI code 17, which also
                    // refreshes the header hints 500 ms later.
                    CSMyCloudMusicListFragment.this.postWorkMessage(12);
                }
            } else if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                int playlistId = intent.getIntExtra("playlistId", 0);
                long createUserId = intent.getLongExtra("createUserId", 0L);
                int createListId = intent.getIntExtra("createListId", 0);
                CSMyCloudMusicListFragment.this.refreshLoginState();
                // The remote id changes only when the broadcast's creator and list ids match this
                // list, so collecting some other list leaves this screen alone.
                if (CSMyCloudMusicListFragment.this.playlist != null && createUserId > 0L
                        && CSMyCloudMusicListFragment.this.listId > 0
                        && createUserId == CSMyCloudMusicListFragment.this.listUserId
                        && createListId == CSMyCloudMusicListFragment.this.listId) {
                    CSMyCloudMusicListFragment.this.remotePlaylistId = playlistId;
                    CSMyCloudMusicListFragment.this.checkRemotePlaylist(playlistId);
                }
                boolean isDelete = intent.getBooleanExtra("is_delete", false);
                boolean isCollectPlaylist = intent.getBooleanExtra("iscollectPlaylist", false);
                int cloudResult = intent.getIntExtra("cloudResult", 0);
                // Toasts appear only for a collect, not a delete; cloudResult 0, 1 and 2 pick the
                // full-success, partly-needs-purchase and needs-purchase messages, and other
                // values show none.
                if (!isDelete && isCollectPlaylist) {
                    if (cloudResult == 0) {
                        Toast.makeText(CSMyCloudMusicListFragment.this.getActivity(), "收藏歌单成功", Toast.LENGTH_SHORT).show();
                    } else if (cloudResult == 1) {
                        Toast.makeText(CSMyCloudMusicListFragment.this.getActivity(), R.string.fees_cloud_success_some_need_buy, Toast.LENGTH_SHORT).show();
                    } else if (cloudResult == 2) {
                        Toast.makeText(CSMyCloudMusicListFragment.this.getActivity(), R.string.fees_cloud_fail_need_buy, Toast.LENGTH_SHORT).show();
                    }
                }
                if (CSMyCloudMusicListFragment.this.playlistAdapter != null) {
                    int currentPlaylistId = CSMyCloudMusicListFragment.this.playlistId;
                }
            } else if ("com.zaltatro.viper.song.change.name.success".equals(action)) {
            } else if ("com.zaltatro.viper.playlist_update_success".equals(action)) {
                // UI code 6 switches to the content view, which falls through to an empty view
                // when songList is empty.
                CSMyCloudMusicListFragment.this.postUiMessage(6);
                if (CSMyCloudMusicListFragment.this.playlistAdapter != null && CSMyCloudMusicListFragment.this.playlistId > 0) {
                    CSMyCloudMusicListFragment.this.postWorkMessage(9);
                }
            } else if ("com.zaltatro.viper.cloud_music_saved".equals(action) || "com.zaltatro.viper.mymusic.fav.earlyfav".equals(action)) {
                // Only list types 0 and 1 with a resolved id reload their songs from the database
                // on these actions.
                if ((CSMyCloudMusicListFragment.this.listType == 0 || CSMyCloudMusicListFragment.this.listType == 1)
                        && CSMyCloudMusicListFragment.this.playlistAdapter != null
                        && CSMyCloudMusicListFragment.this.playlistId > 0) {
                    CSMyCloudMusicListFragment.this.postWorkMessage(9);
                }
                // A save that follows a finished login while no remote copy exists uploads the
                // whole list; both branches then refresh the login state.
                if (CSMyCloudMusicListFragment.this.loginFinished && CSMyCloudMusicListFragment.this.remotePlaylistId <= 0) {
                    CSMyCloudMusicListFragment.this.uploadPlaylistToCloud();
                    CSMyCloudMusicListFragment.this.refreshLoginState();
                } else {
                    CSMyCloudMusicListFragment.this.refreshLoginState();
                }
                // Cleared so a later save without a fresh login does not upload again.
                CSMyCloudMusicListFragment.this.loginFinished = false;
            } else if ("com.zaltatro.viper.action.download_complete".equals(action)
                    || "com.zaltatro.viper.action.cache_complete".equals(action)
                    || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                // Stored lists reload from the database; discovery lists and lists without a
                // resolved id use work code 13, which redraws from the songList already in memory.
                if (CSMyCloudMusicListFragment.this.playlistAdapter != null) {
                    if (!CSMyCloudMusicListFragment.this.isFromDiscovery && CSMyCloudMusicListFragment.this.playlistId > 0) {
                        CSMyCloudMusicListFragment.this.postWorkMessage(9);
                    } else {
                        CSMyCloudMusicListFragment.this.postWorkMessage(13);
                    }
                }
            } else if ("com.zaltatro.viper.action.cache_complete".equals(action) || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                CSMyCloudMusicListFragment.this.postWorkMessage(13);
            } else if ("com.zaltatro.viper.action.offline_list_refresh".equals(action)) {
                // Offline updates matter only while offline mode is on; the message goes out with
                // replace false, so several songs' updates queue instead of replacing each other.
                if (CSMyCloudMusicListFragment.this.status == 1) {
                    String hashValue = intent.getStringExtra("hashvalue");
                    int state = intent.getIntExtra("state", -1);
                    if (DebugLog.enabled) {
                        DebugLog.logMessage("当前离线状态:" + state + "-hash:" + hashValue);
                    }
                    if (hashValue != null) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("hash", hashValue);
                        bundle.putInt("state", state);
                        message.what = 2;
                        message.setData(bundle);
                        CSMyCloudMusicListFragment.this.sendWorkMessage(message, false);
                    }
                }
            } else if ("com.zaltatro.viper.action.update_list_success_refresh".equals(action)) {
                CSMyCloudMusicListFragment.this.postWorkMessage(8);
            } else if ("com.zaltatro.android.OfflineManager.offline_update".equals(action)) {
                CSMyCloudMusicListFragment.this.postWorkMessage(14);
            } else if ("com.zaltatro.viper.action.finish_login".equals(action)) {
                if (intent.getBooleanExtra("result_login", false)) {
                    CSMyCloudMusicListFragment.this.loginFinished = true;
                } else {
                    CSMyCloudMusicListFragment.this.loginFinished = false;
                }
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                // After logout a list with sourceType 0 hides sharing and closes the screen.
                CSMyCloudMusicListFragment.this.isLogined = false;
                CSMyCloudMusicListFragment.this.checkRemotePlaylist(0);
                if (CSMyCloudMusicListFragment.this.sourceType == 0) {
                    CSMyCloudMusicListFragment.this.getTitleDelegate().setShareVisible(false);
                    CSMyCloudMusicListFragment.this.finish();
                }
            } else if ("com.zaltatro.viper.add_net_has_fav_list".equals(action)) {
                // The remote copy is checked only when the stored playlist id equals the current
                // remotePlaylistId.
                Playlist playlist = KGPlayListDao.getPlaylistById((long) CSMyCloudMusicListFragment.this.playlistId);
                if (playlist != null) {
                    int playlistId = playlist.getPlaylistId();
                    if (CSMyCloudMusicListFragment.this.remotePlaylistId == playlistId) {
                        CSMyCloudMusicListFragment.this.checkRemotePlaylist(playlistId);
                    }
                }
            } else if ("android.intent.action.ACION_PLAYER_REQUEST_MV".equals(action)) {
                // Copies the MV hash and time onto every song with the broadcast's song id and
                // redraws the list once if any matched.
                boolean update = false;
                if (CSMyCloudMusicListFragment.this.playlistAdapter != null) {
                    List<KGMusicForUI> songList = CSMyCloudMusicListFragment.this.playlistAdapter.getSongList();
                    long sid = intent.getLongExtra("sid", -1L);
                    String mvHash = intent.getStringExtra("hash");
                    long mvTime = intent.getLongExtra("time", -1L);
                    if (songList != null) {
                        for (KGMusicForUI song : songList) {
                            if (song.getSongId() == sid) {
                                song.setMvHash(mvHash);
                                song.setExtraValue(mvTime);
                                update = true;
                            }
                        }
                        if (update) {
                            CSMyCloudMusicListFragment.this.notifyListChanged();
                        }
                    }
                }
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
            } else if ("com.zaltatro.viper.update_playlist".equals(action)) {
                // UI code 23 shows the sort toast for sortMode 1 or 2, closes the progress dialog
                // and resets sortMode.
                CSMyCloudMusicListFragment.this.postUiMessage(23);
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                CSMyCloudMusicListFragment.this.isLogined = true;
                // Rebuilds the sort menu from localFavCount, which work code 3 fills with the
                // stored sort mode.
                CSMyCloudMusicListFragment.this.getPlayModeDelegate().initSortMenu(CSMyCloudMusicListFragment.this.localFavCount);
                if (CSMyCloudMusicListFragment.this.songList != null
                        && CSMyCloudMusicListFragment.this.songList.size() > 0
                        && CSMyCloudMusicListFragment.this.sourceType == 0
                        && UserVipHelper.hasLoginUser()) {
                    CSMyCloudMusicListFragment.this.getTitleDelegate().setShareVisible(false);
                }
            } else if ("com.zaltatro.viper.cloud_update_coverpic_success".equals(action)) {
                // Work code 17 rereads the playlist row so UI code 4 can redraw the new cover.
                CSMyCloudMusicListFragment.this.postWorkMessage(17);
            }
        }
    };

    // ui handler message codes
    private final int UI_SHOW_SONGS = 1;
    private final int UI_REFRESH_SONGS = 2;
    private final int UI_SHOW_PLAYLIST_INFO = 3;
    private final int UI_SHOW_LIST_IMAGE = 4;
    private final int UI_SHOW_LOADING = 5;
    private final int UI_SHOW_CONTENT = 6;
    private final int UI_SHOW_USER_INFO = 7;
    private final int UI_SHOW_USER_NAME = 8;
    private final int UI_SHOW_REFRESH = 9;
    private final int UI_UPDATE_SONGS = 12;
    private final int UI_NOTIFY_SONGS = 14;
    private final int UI_HIDE_HINT = 15;
    private final int UI_SHOW_UPDATE_HINT = 16;
    private final int UI_UPDATE_SONGS_WITH_HINT = 17;
    private final int UI_REFRESH_CONTENT = 18;
    private final int UI_SHOW_SORTED_SONGS = 19;
    private final int UI_UPDATE_SORT_MODE = 20;
    private final int UI_ENTER_EDIT_MODE = 21;
    private final int UI_SHOW_PROGRESS = 22;
    private final int UI_SORT_FINISHED = 23;

    /**
     * Current blur job for the header background; a new cover cancels an unfinished blur so an
     * older image cannot land last, and onDestroyView cancels it.
     */
    private Subscription loadSubscription = null;
    /**
     * Adapter indexes waiting to be added to the play queue; UI code 28 adds each one and then
     * clears the list.
     */
    private List<Integer> pendingIndexes = new ArrayList<>();

    /**
     * Routes long presses, taps and the disabled check of the pull list; list positions include
     * header rows, so each method subtracts getHeaderViewsCount first.
     */
    private ListDelegate.ListDelegateCallback listItemListener = new ListDelegate.ListDelegateCallback() {
        @Override
        public void onItemLongPress(int position) {
            if (!CSMyCloudMusicListFragment.this.getEditModeDelegate().isEditing()) {
                CSMyCloudMusicListFragment.this.playlistAdapter.showSongMenu(position);
            }
        }

        // Decides between resuming, toggling and starting playback at the tapped song, playing a
        // fly-out animation first when the song changes.
        @Override
        public void onItemClick(ListView listView, View itemView, int position, long id) {
            // With one header row, tapping list position 3 gives songPosition 2; a result equal to
            // getTotalSize is the first row after the songs and is ignored.
            final int songPosition = position - CSMyCloudMusicListFragment.this.getKGPullListDelegate().getListView().getHeaderViewsCount();
            if (songPosition >= 0 && songPosition != CSMyCloudMusicListFragment.this.playlistAdapter.getTotalSize()) {
                KGMusicForUI song = CSMyCloudMusicListFragment.this.playlistAdapter.getSong(songPosition);
                if (DebugLog.enabled) {
                    DebugLog.logMessage("listItemClick");
                }
                if (DebugLog.enabled) {
                    DebugLog.logInfo("mira_listItemClick", "onListItemClick");
                }
                CSMyCloudMusicListFragment.this.getKGPullListDelegate().refreshAdapter(CSMyCloudMusicListFragment.this.playlistAdapter);
                CSMyCloudMusicListFragment.this.refreshSongCountText();
                CSMyCloudMusicListFragment fragment;
                // Enters this block unless the tapped song is already current in this same list:
                // for stored lists that means the saved current play list equals playlistId, for
                // discovery lists isSameDiscoveryList must match; otherwise it falls through to
                // the toggle below.
                if ((CSMyCloudMusicListFragment.this.isFromDiscovery
                        || SettingPreferences.getInstance().getCurrentPlayList() != CSMyCloudMusicListFragment.this.playlistId
                        || !PlaybackServiceUtil.isCurrentSong((KGMusic) song)) && (!CSMyCloudMusicListFragment.this.isFromDiscovery
                        || !(fragment = CSMyCloudMusicListFragment.this)
                        .isSameDiscoveryList(fragment.listId, CSMyCloudMusicListFragment.this.listUserId) || !PlaybackServiceUtil.isCurrentSong((KGMusic) song))) {
                    int lastPosition = CSMyCloudMusicListFragment.this.currentPlayPosition;
                    boolean viewMissing = true;
                    // Same index and same current song while the list differs: play resumes after
                    // the animation without restarting the queue.
                    if (lastPosition == songPosition && PlaybackServiceUtil.isCurrentSong((KGMusic) song)) {
                        // getChildAt counts only visible rows, so the index is made relative to
                        // the first visible one; the tapped view is the fallback when that row is
                        // not found.
                        View childAt = listView.getChildAt(position - listView.getFirstVisiblePosition());
                        if (childAt == null) {
                            childAt = itemView;
                        }
                        if (DebugLog.enabled) {
                            DebugLog.logInfo("mira_listItemClick",
                                    new StringBuilder().append("mCurrentPlayPosition=")
                                    .append(CSMyCloudMusicListFragment.this.currentPlayPosition)
                                    .append("ncomparePlaySongAndInputSong=")
                                    .append(PlaybackServiceUtil.isCurrentSong((KGMusic) song)).append("nview is null?")
                                    .append(childAt != null ? false : viewMissing).toString());
                        }
                        FlyAnimationUtil.flyFromLeftEdge(CSMyCloudMusicListFragment.this.getContext(), childAt,
                                new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                PlaybackServiceUtil.play();
                            }
                        });
                        return;
                    }
                    View childAt = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    if (childAt == null) {
                        childAt = itemView;
                    }
                    if (DebugLog.enabled) {
                        DebugLog.logInfo("mira_listItemClick",
                                new StringBuilder().append("view is null?").append(childAt != null ? false : viewMissing)
                                .toString());
                    }
                    FlyAnimationUtil.flyFromLeftEdge(CSMyCloudMusicListFragment.this.getContext(), childAt,
                            new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            // Starts the queue at the tapped song once the animation ends; play is
                            // false, which matters for the non-local path in playSongAt.
                            CSMyCloudMusicListFragment.this.playSongAt(songPosition, false);
                        }
                    });
                    // Recorded before the animation finishes, so a quick second tap already sees
                    // the new position.
                    CSMyCloudMusicListFragment.this.currentPlayPosition = songPosition;
                    return;
                }
                boolean fromDiscovery = CSMyCloudMusicListFragment.this.isFromDiscovery;
                long currentPlayList = SettingPreferences.getInstance().getCurrentPlayList();
                int currentPlaylistId = CSMyCloudMusicListFragment.this.playlistId;
                boolean isPlayingSong = PlaybackServiceUtil.isCurrentSong((KGMusic) song);
                CSMyCloudMusicListFragment fragment1 = CSMyCloudMusicListFragment.this;
                DebugLog.logInfo("mira_listItemClick",
                        "isFromDiscovery=" + fromDiscovery + "\nSpfPlayList=" + currentPlayList + "\nmPlaylistId=" + currentPlaylistId
                        + "\ncomparePlaySongAndInputSong=" + isPlayingSong + "\nisSameDiscoveryList="
                        + fragment1.isSameDiscoveryList(fragment1.listId, CSMyCloudMusicListFragment.this.listUserId));
                // clicking the song that is already current toggles play/pause
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else {
                    PlaybackServiceUtil.play();
                }
                CSMyCloudMusicListFragment.this.currentPlayPosition = songPosition;
                return;
            }
        }

        @Override
        public boolean isItemDisabled(int position) {
            // Positions at or past the last song are footer rows and are disabled, as are rows
            // whose song is missing or not playable.
            int songPosition = position - CSMyCloudMusicListFragment.this.getKGPullListDelegate().getListView().getHeaderViewsCount();
            if (songPosition == CSMyCloudMusicListFragment.this.playlistAdapter.getTotalSize()) {
                return true;
            }
            KGMusicForUI song = CSMyCloudMusicListFragment.this.playlistAdapter.getSong(songPosition);
            return song == null || !song.isPlayable();
        }

        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {}
    };

    private ImageView slideBgImage = null;

    /**
     * Opens the playlist info dialog; isSharing blocks a second dialog until the open one is
     * dismissed.
     */
    private final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!CSMyCloudMusicListFragment.this.isSharing && CSMyCloudMusicListFragment.this.playlist != null) {
                CSMyCloudMusicListFragment.this.isSharing = true;
                Bundle bundle = new Bundle();
                bundle.putString("path", StringUtils.resolveIconPath(CSMyCloudMusicListFragment.this.playlist.getImageUrl(0), 0));
                bundle.putString("imageurl", CSMyCloudMusicListFragment.this.playlist.getImageUrl(0));
                bundle.putString("description", CSMyCloudMusicListFragment.this.playlist.getIntroduction());
                bundle.putString("mTitle", CSMyCloudMusicListFragment.this.playlist.getName());
                bundle.putString("USER_NAME", CSMyCloudMusicListFragment.this.listUserName);
                // The favourites list named "我喜欢" gets the favourite dialog type and every other
                // name the own-list type.
                if (!"我喜欢".equals(CSMyCloudMusicListFragment.this.playlistName)) {
                    bundle.putInt("type", BillInfoDetailDialog.TYPE_MINE);
                } else {
                    bundle.putInt("type", BillInfoDetailDialog.TYPE_FAVORITE);
                }
                bundle.putInt("createListId", CSMyCloudMusicListFragment.this.listId);
                bundle.putInt("cloudListId", CSMyCloudMusicListFragment.this.cloudListId);
                bundle.putLong("cloudUserId", CSMyCloudMusicListFragment.this.cloudUserId);
                bundle.putInt("playlistId", CSMyCloudMusicListFragment.this.playlistId);
                bundle.putLong("listUserId", CSMyCloudMusicListFragment.this.listUserId);
                bundle.putInt("playtype", CSMyCloudMusicListFragment.this.playType);
                bundle.putInt("listSource", CSMyCloudMusicListFragment.this.listSource);
                bundle.putInt("listType", CSMyCloudMusicListFragment.this.listType);
                bundle.putString("tags", CSMyCloudMusicListFragment.this.playlist.getTagStr());
                // For local sources with list type 0 the "playlistId" key is overwritten with the
                // stored playlist's own id.
                if ((CSMyCloudMusicListFragment.this.sourceType == 0 || CSMyCloudMusicListFragment.this.sourceType == 1)
                        && CSMyCloudMusicListFragment.this.listType == 0) {
                    bundle.putInt("playlistId", CSMyCloudMusicListFragment.this.playlist.getPlaylistId());
                }
                CSMyCloudMusicListFragment fragment;
                BillInfoDialog dialog = new BillInfoDialog(fragment = CSMyCloudMusicListFragment.this,
                        bundle, fragment.getSourcePath(), CSMyCloudMusicListFragment.this.playlist.getTagStr());
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        CSMyCloudMusicListFragment.this.isSharing = false;
                    }
                });
                dialog.show();
            }
        }
    };

    private int updateLayoutHeight = 0;

    /**
     * Switches the title bar between the translucent and normal look as the header scrolls, and
     * asks preloadSongs to scan the rows now in view.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Looks at the last header row among the visible children; once the headers scroll
            // away this is null and neither the title bar nor the preload is touched.
            View childAt = view.getChildAt(CSMyCloudMusicListFragment.this.getKGPullListDelegate().getListView()
                    .getHeaderViewsCount() - 1);
            if (childAt != null) {
                int top = childAt.getTop();
                // With a title bar of 200 px and a bottom bar of 48 px the threshold is 248, so a
                // header top of -100 keeps the translucent bar and -300 restores the normal one.
                int threshold = CSMyCloudMusicListFragment.this.titleBarHeight - 0 + CSMyCloudMusicListFragment.this.bottomBarHeight;
                // the title bar stays translucent while the slide header is still on screen
                if (Math.abs(top) < threshold && firstVisibleItem == 0) {
                    CSMyCloudMusicListFragment.this.getTitleDelegate()
                            .setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
                    CSMyCloudMusicListFragment.this.getTitleDelegate().setTitleVisibility(android.view.View.GONE);
                } else {
                    CSMyCloudMusicListFragment.this.getTitleDelegate().restoreTitleBackground();
                    CSMyCloudMusicListFragment.this.getTitleDelegate().setTitleVisibility(android.view.View.VISIBLE);
                }
                CSMyCloudMusicListFragment fragment = CSMyCloudMusicListFragment.this;
                // The first visible song index can be negative while headers show; preloadSongs
                // clamps its start to 0.
                fragment.preloadSongs(firstVisibleItem - fragment.getKGPullListDelegate().getListView().getHeaderViewsCount(), visibleItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}
    };

    /**
     * Bounds of the song index range already sent for local-flag scanning, first inclusive and
     * last exclusive; both -1 mean nothing was sent, and UI code 29 with arg1 1 resets them.
     */
    private int preloadLastIndex = -1;
    private int preloadFirstIndex = -1;

    /**
     * Attached while offline mode is on; it updates each matching song's offline state in songList
     * and schedules one adapter refresh.
     */
    private final DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public void onDownloaded(String hash) {
            int changed = 0;
            for (int i = 0; i < CSMyCloudMusicListFragment.this.songList.size(); i++) {
                KGMusicForUI song = (KGMusicForUI) CSMyCloudMusicListFragment.this.songList.get(i);
                // A finished download sets offline state 2; cache changes below use 1 for cached
                // and 0 for not cached, and songs already in the target state do not count as
                // changes.
                if (hash != null && hash.equalsIgnoreCase(song.getHash()) && song.getOfflineState() != 2) {
                    song.setOfflineState(2);
                    changed = 1;
                }
            }
            if (changed != 0) {
                // The 50 ms delay with removal of any pending code 2 folds a burst of downloads
                // into one redraw; the broadcast goes out once per call that changed something.
                CSMyCloudMusicListFragment.this.postUiMessageDelayed(2, 50L);
                BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
            }
        }

        @Override
        public void onCacheStateChanged(String hash, boolean cached) {
            int changed = 0;
            for (int i = 0; i < CSMyCloudMusicListFragment.this.songList.size(); i++) {
                KGMusicForUI song = (KGMusicForUI) CSMyCloudMusicListFragment.this.songList.get(i);
                if (hash != null && song != null && hash.equalsIgnoreCase(song.getHash())) {
                    if (cached) {
                        if (song.getOfflineState() != 1) {
                            song.setOfflineState(1);
                            changed = 1;
                        }
                    } else if (song.getOfflineState() != 0) {
                        song.setOfflineState(0);
                        changed = 1;
                    }
                }
            }
            if (changed != 0) {
                CSMyCloudMusicListFragment.this.postUiMessageDelayed(2, 50L);
                BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
            }
        }
    };

    /**
     * Ids of the user's collected copy of this list, -1 until ensureCollectState or a collect
     * result fills them; getCollectPlaylist builds a fallback playlist from them.
     */
    private int collectRemoteId = -1;
    private long collectUserId = -1L;
    private int collectListId = -1;
    private Playlist playlistForCollect = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so onActivityCreated can restore the login state after recreation instead of
        // rereading it.
        outState.putBoolean("isLogined", isLogined);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the load-timing report as soon as the fragment exists, before any loading is
        // posted.
        statsTracker = new ApmDataTracker(ApmDataEnum.APM_TING_PLAYLIST);
        statsTracker.startReport();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration goes through EventBusKeys with this class name; onDetach unregisters
        // through the default EventBus, which delivers PlaylistUpdateEvent to onEventMainThread in
        // between.
        EventBusKeys.register(activity.getClassLoader(), CSMyCloudMusicListFragment.class.getName(), this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_love_playlist_activity, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The live login state is the default; saved state wins when the fragment is being
        // recreated.
        isLogined = UserVipHelper.getLoginUserId() != 0L;
        if (savedInstanceState != null) {
            isLogined = savedInstanceState.getBoolean("isLogined");
        }
        // Arguments must be read first, since the delegates and views built next branch on
        // sourceType, listType and isLogined.
        readArguments();
        // Both handlers must exist before any code posts messages; postWorkMessage and
        // postUiMessage silently drop codes while they are null.
        mainHandler = new MainHandler(this, Looper.getMainLooper());
        workHandler = new WorkHandler(this, getWorkLooper());
        progressWidget = new ImageLoader(getContext());
        // computeTitleBarHeight, called from initViews, reads appContext, so it is set before
        // initViews.
        appContext = getContext().getApplicationContext();
        initDelegates();
        initViews();
        getTitleDelegate().setTitle(playlistName);
        titleText.setText(playlistName);
        getTitleDelegate().setMenuVisible(false);
        registerForContextMenu(getKGPullListDelegate().getListView());
        addPlayingBarFooter(getKGPullListDelegate().getListView());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.viper.song.change.name.success");
        filter.addAction("com.zaltatro.viper.action.download_complete");
        filter.addAction("com.zaltatro.viper.action.cache_complete");
        filter.addAction("com.zaltatro.viper.action.offline_list_refresh");
        filter.addAction("com.zaltatro.viper.add_net_fav_success");
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("com.zaltatro.viper.playlist_update_success");
        filter.addAction("com.zaltatro.viper.action.update_list_success_refresh");
        filter.addAction("com.zaltatro.viper.action.finish_login");
        filter.addAction("com.zaltatro.android.OfflineManager.offline_update");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.cloud_music_saved");
        filter.addAction("com.zaltatro.viper.add_net_has_fav_list");
        filter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
        filter.addAction("com.zaltatro.viper.mymusic.fav.earlyfav");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.viper.update_playlist");
        filter.addAction("com.zaltatro.viper.action.cache_complete");
        filter.addAction("com.zaltatro.viper.clear_song_cache");
        filter.addAction("com.zaltatro.viper.cloud_update_coverpic_success");

        // Only list types 0 and 1 listen for per-playlist audio and song updates.
        if (this.listType == 0 || this.listType == 1) {
            filter.addAction("com.zaltatro.viper.update_playlist_audio");
            filter.addAction("com.zaltatro.viper.update_playlist_musics");
        }

        BroadcastUtils.registerLocal(this.receiver, filter);
        LoginManager.setCurrentPage(19);
        // List type 2 gets no remove callback; for other types the callback removes the song at
        // the given position and refreshes the count.
        this.playlistAdapter = new PlaylistSongAdapter(this, this.songList, listType != 2 ? new Action1<Integer>() {
            @Override
            public void call(Integer position) {
                CSMyCloudMusicListFragment.this.removeSongAt(position.intValue());
            }
        } : null, 8);
        this.playlistAdapter.setDisplayMode(this.sourceType);
        this.playlistAdapter.setShowHeader(this.listType == 0 || this.listType == 1);
        this.playlistAdapter.loadPlaylist(this.playlistId);
        this.playlistAdapter.setSourceTag(getSourcePath());
        getKGPullListDelegate().getListView().setHeaderDividersEnabled(false);
        getKGPullListDelegate().getListView().setDivider(null);
        getKGPullListDelegate().getListView().setSlideEnable(false);
        // Footer holding the song-count texts; it is added unselectable, and its row is one of the
        // rows isItemDisabled rejects.
        View listFooter = getContext().getLayoutInflater().inflate(R.layout.playlist_list_foot, null);
        listSizeText = (TextView) listFooter.findViewById(R.id.list_size_text);
        localImgView = listFooter.findViewById(R.id.list_local_img);
        listSizeText2 = (TextView) listFooter.findViewById(R.id.list_size_text2);
        getKGPullListDelegate().addFooterView(listFooter, null, false);
        getKGPullListDelegate().setAdapter(this.playlistAdapter);
        getKGPullListDelegate().initFooter();
        getKGPullListDelegate().refreshAdapter(this.playlistAdapter);
        getKGPullListDelegate().getListView().setOnScrollListener(scrollListener);
        // The drag callbacks hold the fragment weakly so the list view does not keep it alive;
        // dragging stays off until edit mode turns it on.
        getKGPullListDelegate().getListView().setDropListener(new WeakDropListener(this));
        getKGPullListDelegate().getListView().setDragScrollProfile(new WeakDragScrollProfile(this));
        getKGPullListDelegate().getListView().setDragListener(new WeakDragListener(this));
        getKGPullListDelegate().getListView().setDragEnabled(false);
        getKGPullListDelegate().getListView().setOnItemLongClickListener(null);
        getTitleDelegate().setShadowVisible(false);
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View view) {
                if (CSMyCloudMusicListFragment.this.getListDelegate() != null) {
                    CSMyCloudMusicListFragment.this.getListDelegate().scrollToTop();
                }
            }
        });
        // Shows only the loading bar until work code 3 reports.
        showLoadingState();
        refreshSongCountText();
        getEditModeDelegate().setItemActionListener(new EditModeDelegate.ItemActionListener() {
            @Override
            public void onItemActionDone() {
                CSMyCloudMusicListFragment.this.updateCloudSongCount(CSMyCloudMusicListFragment.this.playlistAdapter.getCount());
            }
        });
        this.playlistAdapter.setAddedListener(new PlaylistSongAdapter.OnAddedListener() {
            @Override
            public void onAdded() {
                CSMyCloudMusicListFragment.this.updateCloudSongCount(CSMyCloudMusicListFragment.this.playlistAdapter.getCount());
            }
        });
        loadUserInfo();
        // The cover is loaded only when a URL was passed; on failure updateCoverImage falls back
        // to the default drawables.
        if (imageUrl != null) {
            Glide.with(this).load(TextHelper.stripSizeTag(imageUrl)).asBitmap()
                    .transform(new Transformation[]{new ColorFilterTransformation(getContext(),
                    Color.parseColor("#40000000")),
                    new ColorFilterTransformation(getContext(), Color.parseColor("#0dffffff"))})
                    .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    CSMyCloudMusicListFragment.this.coverBitmap = resource;
                    CSMyCloudMusicListFragment.this.setBlurredCover(CSMyCloudMusicListFragment.this.coverBitmap, false);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    CSMyCloudMusicListFragment.this.updateCoverImage();
                }
            });
        }
    }

    /**
     * Starts the creator-name fetch on the task executor when needed, and posts work code 3 to
     * load the songs in every case.
     */
    private void loadUserInfo() {
        boolean needsUserInfo = needsUserInfo();
        if (DebugLog.enabled) {
            DebugLog.logDebug("BLUE-MyCloudMusicListFragment", "loadUserInfo:" + needsUserInfo);
        }
        if (needsUserInfo) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    CSMyCloudMusicListFragment.this.loadUserInfoFromServer();
                }
            });
        }
        postWorkMessage(3);
    }

    private boolean needsUserInfo() {
        // True only when a name is still missing, the creator is not a singer, and the list is not
        // an own list viewed while logged out; for example sourceType 0, listType 0 and not logged
        // in gives false.
        return (sourceType != 0 || isLogined || listType != 0) && listSource != 2 && TextUtils.isEmpty(listUserName);
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // Fails the report when it is still marked as running at the first start.
        if (statsTracker != null && statsTracker.isReported()) {
            statsTracker.failReport();
        }
    }

    /**
     * An empty or null time hides the date line; otherwise it shows with the creation-time label.
     */
    public void setCreateTimeText(String time) {
        if (TextUtils.isEmpty(time)) {
            playlistDateText.setVisibility(View.GONE);
        } else {
            playlistDateText.setVisibility(View.VISIBLE);
            playlistDateText.setText("创建时间：" + time);
        }
    }

    /**
     * With 20 songs of which 3 are local and sourceType 0 the footer shows both counts and the
     * local image; otherwise only the total, copied into the header count text. The header count
     * then shows unless isRunMode.
     */
    public void refreshSongCountText() {
        if (listSizeText != null) {
            if (sourceType == 0 && localSongCount > 0) {
                listSizeText.setText("共有" + playlistAdapter.getTotalSize() + "首歌，其中" + localSongCount + "首");
                localImgView.setVisibility(View.VISIBLE);
                listSizeText2.setVisibility(View.VISIBLE);
            } else {
                listSizeText.setText("共有" + playlistAdapter.getTotalSize() + "首歌");
                localImgView.setVisibility(View.GONE);
                listSizeText2.setVisibility(View.GONE);
                songNumText.setText(listSizeText.getText());
                songNumText.setVisibility(View.VISIBLE);
            }
            if (isRunMode) {
                songNumText.setVisibility(View.GONE);
            } else {
                songNumText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Missing keys fall back to 0, false or null, except "is_self_playlist" defaulting to true and
     * "from_discovery" changing isFromDiscovery only when present.
     */
    private void readArguments() {
        arguments = getArguments();
        imageUrl = getArguments().getString("img_url");
        isSelfPlaylist = getArguments().getBoolean("is_self_playlist", true);
        listId = getArguments().getInt("list_id", 0);
        cloudListId = getArguments().getInt("cloudListId", 0);
        cloudUserId = getArguments().getLong("cloudUserId", 0L);
        playlistName = getArguments().getString("playlist_name");
        intro = getArguments().getString("intro");
        sourceType = getArguments().getInt("source_type");
        listUserId = getArguments().getLong("list_user_id");
        listType = getArguments().getInt("list_type");
        listSource = getArguments().getInt("list_source");
        listUserName = getArguments().getString("list_user_name");
        playlistId = getArguments().getInt("playlist_id", 0);
        status = getArguments().getInt("status", 0);
        isUpdate = getArguments().getBoolean("update");
        versionCode = getArguments().getInt("versionCode");
        listUserPixPath = getArguments().getString("list_user_pix_path");
        specialId = getArguments().getInt("specialid");
        isAutoPlay = getArguments().getBoolean("isauto_play", false);
        uid = getArguments().getString("uid");
        playType = getArguments().getInt("type");
        if (getArguments().containsKey("from_discovery")) {
            isFromDiscovery = getArguments().getBoolean("from_discovery");
        }
        dateText = getArguments().getString("date");
        isRunMode = getArguments().getBoolean("is_run_mode");
        if (DebugLog.enabled) {
            DebugLog.logVerbose("test", "传入数据---createListId=" + listId + ",listUserId=" + listUserId + ",listType=" + listType + ",mPlaylistId=" + playlistId);
        }
    }

    /**
     * Sets the translucent title and default cover, finds the views and computes the heights the
     * scroll listener and drag use; initEditBar needs headerBar, so it runs after the lookups.
     */
    private void initViews() {
        getTitleDelegate().setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
        getTitleDelegate().setTitleVisibility(android.view.View.GONE);
        setCoverFromDrawable(getResources().getDrawable(R.drawable.special_fav_avatar_default));
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshBtn = (Button) findViewById(R.id.btn_refresh);
        headerBar = (SkinMainFramLyout) findViewById(R.id.common_bar_header_list_edit);
        headerBar.setVisibility(View.GONE);
        playlistDateText = (TextView) findViewById(R.id.playlist_date);
        emptyMyLoveView = findViewById(R.id.empty_my_love);
        randomPlayIcon = (ImageView) findViewById(R.id.ic_list_common_bar_header_randomplay);
        randomPlayText = (TextView) findViewById(R.id.tv_list_common_bar_header_randomplay);
        titleBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
        computeTitleBarHeight();
        updateLayoutHeight = getContext().getResources().getDimensionPixelSize(R.dimen.playlist_update_layout_height);
        bottomBarHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.bills_detail_slideheader_bottombar_content_height);
        int headerHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.list_common_bar_header_height);
        // Dragging cannot move rows above the title bar plus the list header height.
        getKGPullListDelegate().getListView().setDragTop(titleBarHeight + headerHeight);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        contentLayout.setPadding(0, 0, 0, (int) DisplayUtils.getBottomBarHeight());
        emptyView = findViewById(R.id.empty);
        commonEmptyView = findViewById(R.id.common_empty);
        loadingBar = findViewById(R.id.loading_bar);
        importLocalAudioBtn = (Button) findViewById(R.id.import_local_audio);
        toastText = (TextView) findViewById(R.id.toast_tv);
        toastText2 = (TextView) findViewById(R.id.toast_tv2);
        localMusicImg = findViewById(R.id.local_music_img);
        titleText = (MarqueeTextView) findViewById(R.id.kg_marquee_title);
        headerBar.setOnClickListener(this);
        importLocalAudioBtn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
        // The same sort listener is set again in initEditBar, so the second assignment is the one
        // that remains.
        if (getPlayModeDelegate() != null && isLogined) {
            getPlayModeDelegate().setSortListener(new PlayModeSortDelegate.SortCallback() {
                @Override
                public void onSortSelected(int id) {
                    CSMyCloudMusicListFragment.this.handleSortSelected(id);
                }
            });
        }
        initEditBar();
        updateHeaderState();
        // Run mode shows the creation date and hides the song count; other modes show the count
        // and hide the date.
        if (isRunMode) {
            setCreateTimeText(dateText);
            songNumText.setVisibility(View.GONE);
        } else {
            songNumText.setVisibility(View.VISIBLE);
            setCreateTimeText((String) null);
        }
    }

    /**
     * Maps the tapped menu item to sortMode 1, 2 or 3; a list with songs applies it now, while an
     * empty list only stores the choice and sets the menu's sort type.
     */
    private void handleSortSelected(int id) {
        int customSortType = 2;
        if (id == R.id.playlist_sort_asc) {
            this.sortMode = 1;
        } else if (id == R.id.playlist_sort_desc) {
            this.sortMode = 2;
        } else if (id == R.id.playlist_sort_custom) {
            this.sortMode = 3;
        }
        PlaylistSongAdapter adapter = this.playlistAdapter;
        if (adapter != null && adapter.getTotalSize() != 0) {
            applySortSelection();
            return;
        }
        PlayModeSortDelegate playModeDelegate = getPlayModeDelegate();
        int sortMode = this.sortMode;
        // Sort type 2 is custom; the other modes use sortMode % 2, so mode 1 gives 1 and mode 2
        // gives 0.
        playModeDelegate.setSortType(sortMode != 3 ? sortMode % 2 : customSortType);
        KGPlayListDao.updateListSort((long) playlist.getPlaylistId(), this.sortMode);
    }

    /**
     * Custom order goes straight into edit mode for dragging; the time orders are stored and then
     * sorted by work code 15 off the main thread.
     */
    private void applySortSelection() {
        if (sortMode == 3) {
            turnToEditMode();
            trackSortOption(sortMode);
            return;
        }
        getPlayModeDelegate().setSortType(sortMode % 2);
        KGPlayListDao.updateListSort((long) playlist.getPlaylistId(), sortMode);
        postWorkMessage(15);
    }

    /**
     * From SDK 19 the title bar sits under a translucent status bar, so its height is added.
     */
    private void computeTitleBarHeight() {
        if (DisplayUtils.getSdkInt() >= 19) {
            titleBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height)
                    + DisplayUtils.getStatusBarHeight(appContext);
        }
    }

    /**
     * Finds the edit-bar controls inside headerBar and wires them to onClick; the add-song button
     * shows only when logged in.
     */
    public void initEditBar() {
        randomPlayBar = headerBar.findViewById(R.id.list_common_bar_header_randomplay);
        downloadAddSongBtn = headerBar.findViewById(R.id.list_common_bar_header_download_addsong);
        editModeBtn = headerBar.findViewById(R.id.list_common_bar_header_editmode);
        editModeBtn.setVisibility(View.VISIBLE);
        if (isLogined) {
            downloadAddSongBtn.setVisibility(View.VISIBLE);
        } else {
            downloadAddSongBtn.setVisibility(View.GONE);
        }
        selectAllCheckBox = (CheckBox) headerBar.findViewById(R.id.bar_checkbox);
        selectedCountText = (TextView) headerBar.findViewById(R.id.common_title_count_text);
        cancelBtn = headerBar.findViewById(R.id.list_common_bar_header_cancel);
        checkboxLayout = headerBar.findViewById(R.id.common_editmode_bar_checkbox_layout);
        updateListBtn = headerBar.findViewById(R.id.list_common_bar_header_update_list);
        randomPlayIcon2 = (ImageView) headerBar.findViewById(R.id.ic_list_common_bar_header_randomplay);
        randomPlayText2 = (TextView) headerBar.findViewById(R.id.tv_list_common_bar_header_randomplay);
        checkboxLayout.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        checkboxLayout.setOnClickListener(this);
        randomPlayBar.setOnClickListener(this);
        editModeBtn.setOnClickListener(this);
        updateListBtn.setOnClickListener(this);
        // Own lists label the cancel button as finish.
        if (sourceType == 0) {
            ((TextView) findViewById(R.id.tv_list_common_bar_header_cancel)).setText(R.string.commond_finish);
            ((TextView) headerBar.findViewById(R.id.tv_list_common_bar_header_cancel)).setText(R.string.commond_finish);
        }
        if (getPlayModeDelegate() != null) {
            // Binds the play-mode control to the random-play bar; the header group and sort
            // listener are bound only for logged-in users.
            getPlayModeDelegate().bindModeGroupWithArrow(randomPlayBar, getSourcePath());
            if (isLogined) {
                getPlayModeDelegate().bindHeaderGroup(downloadAddSongBtn);
                getPlayModeDelegate().setSortListener(new PlayModeSortDelegate.SortCallback() {
                    @Override
                    public void onSortSelected(int id) {
                        CSMyCloudMusicListFragment.this.handleSortSelected(id);
                    }
                });
            }
        }
        updateEditBar();
        // Keeps the download and add-song button but hides its add-song icon.
        hideAddSongIcon(downloadAddSongBtn);
    }

    public void hideAddSongIcon(View btn) {
        ((ImageView) btn.findViewById(R.id.ic_list_common_bar_header_addsong)).setVisibility(View.GONE);
    }

    /**
     * The add-song button shows for sources 0 and 1 only when logged in, and never for other
     * sources; the update button always starts hidden.
     */
    private void updateEditBar() {
        if (sourceType != 0 && sourceType != 1) {
            downloadAddSongBtn.setVisibility(View.GONE);
            if (remotePlaylistId > 0) {
                UserVipHelper.getLoginUserId();
            }
        } else if (isLogined) {
            downloadAddSongBtn.setVisibility(View.VISIBLE);
        } else {
            downloadAddSongBtn.setVisibility(View.GONE);
        }
        updateListBtn.setVisibility(View.GONE);
    }

    /**
     * Only sourceType 0 makes the list editable here; showUpdateMode is the only place that turns
     * canEdit off again.
     */
    public void updateHeaderState() {
        if (sourceType == 0) {
            canEdit = true;
        } else if (sourceType != 1 && remotePlaylistId > 0) {
            UserVipHelper.getLoginUserId();
        }
    }

    /**
     * Update mode swaps the add-song button for the update button and stops editing of the songs.
     */
    public void showUpdateMode() {
        downloadAddSongBtn.setVisibility(View.GONE);
        updateListBtn.setVisibility(View.VISIBLE);
        canEdit = false;
    }

    public void checkRemotePlaylist(int remoteId) {
        if (remoteId > 0) {
            UserVipHelper.getLoginUserId();
        }
    }

    /**
     * Disables the view for delay milliseconds so repeated taps are ignored; the view itself
     * re-enables it through its posted runnable.
     */
    private void disableViewTemporarily(final View view, int delay) {
        if (view != null) {
            view.setEnabled(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, delay);
        }
    }

    /**
     * Needs a network and a logged-in user, then shares by one of three paths: the special share
     * when sourceType is 3 with a specialId, a direct list share when the server ids are known, or
     * a list share after looking up the list id in the database.
     */
    @Override
    public void onShareClick(View view) {
        disableViewTemporarily(view, 500);
        if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
            showToastById(R.string.no_network);
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
            return;
        }
        shareImageUrl = "";
        shareUrl = "";
        if (playlist != null) {
            shareImageUrl = playlist.getImageUrl(0);
            shareUrl = StringUtils.resolveIconPath(playlist.getImageUrl(0), 0);
        }
        // The special path shares by specialId and also passes the creator name.
        if (sourceType == 3 && specialId > 0) {
            ShareHelper.sharePlaylistSpecial(getContext(), specialId, playlistName, shareImageUrl, shareUrl, listUserId, listId, getSourcePath(), listUserName, null);
        } else {
            // Own logged-in lists of type 0 or 1 run the id lookup and record the share kind
            // through trackCollectSource, then return.
            if (sourceType == 0 && isLogined && (listType == 0 || listType == 1)) {
                Observable.just(Integer.valueOf(playlistId)).map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer id) {
                        return KGPlayListDao.getListId((long) id.intValue());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer listId) {}
                });
                trackCollectSource();
                return;
            }
            // Non-local sources, or local ones with list type other than 0, share directly when
            // listUserId and listId are set and the creator is not a singer.
            if ((sourceType != 0 && sourceType != 1 || listType != 0) && listUserId != 0L && listId != 0 && listSource != 2) {
                ShareHelper.sharePlaylist(getContext(), playlistName, shareImageUrl, shareUrl, listUserId, listId, getSourcePath());
            } else {
                // The list id is read from the database on the io scheduler, and the share runs on
                // the main thread with cloudUserId as the owner.
                Observable.just(Integer.valueOf(playlistId)).map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer id) {
                        return KGPlayListDao.getListId((long) id.intValue());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer listId) {
                        ShareHelper.sharePlaylist(CSMyCloudMusicListFragment.this.getContext(),
                                CSMyCloudMusicListFragment.this.playlistName, CSMyCloudMusicListFragment.this.shareImageUrl,
                                CSMyCloudMusicListFragment.this.shareUrl, CSMyCloudMusicListFragment.this.cloudUserId,
                                listId.intValue(), CSMyCloudMusicListFragment.this.getSourcePath());
                    }
                });
            }
        }
    }

    /**
     * Records which kind of list was shared: the favourites list "我喜欢", the default collection
     * "默认收藏", another own list, or a collected list.
     */
    private void trackCollectSource() {
        if (listType == 0) {
            if (playlistName.equals("我喜欢")) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(),
                        EasyTraceIds.PLAYLIST_SHARE_FAV).setSource(getSourcePath()));
            } else if (playlistName.equals("默认收藏")) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(),
                        EasyTraceIds.PLAYLIST_SHARE_DEFAULT_FAV).setSource(getSourcePath()));
            } else {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(),
                        EasyTraceIds.PLAYLIST_SHARE_SELF).setSource(getSourcePath()));
            }
        } else if (listType == 1) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(),
                    EasyTraceIds.PLAYLIST_SHARE_COLLECTED).setSource(getSourcePath()));
        }
    }

    @Override
    public void onClick(View view) {
        // Logs the tapped view's id in hexadecimal.
        Log.e("mydebug", String.format("v.id:....%xd", new Object[]{Integer.valueOf(view.getId())}));
        // Every tap is reported with its view id before the switch handles it.
        ClickEventTrace.reportHeaderRandom(view.getId(), getSourcePath());
        Bundle args = new Bundle();
        switch (view.getId()) {
            case R.id.bill_detail_btn_store:
                onShareClick(view);
                break;
            case R.id.bill_detail_layout_collect:
                onCollectClick();
                break;
            case R.id.bill_detail_layout_down:
                {
                    // A second tap within 1.5 s does nothing.
                    if (FeeChecker.isFastDoubleClick()) {
                        return;
                    }
                    // Download requires songs; an empty list shows the no-song toast and returns.
                    if (songList != null && songList.size() != 0) {
                        if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
                            showToastById(R.string.no_network);
                            return;
                        }
                        if (songList != null && songList.size() > 0) {
                            // Each song is copied before tagging with module id 2728, so the
                            // objects in songList stay untouched; a null copy is kept in the array
                            // untagged.
                            String path = SDcardManager.resolvePath("/viper/down_c/default/");
                            int size = songList.size();
                            KGMusic[] songs = new KGMusic[size];
                            for (int i = 0; i < size; i++) {
                                songs[i] = KGMusic.copyOf(songList.get(i));
                                if (songs[i] != null) {
                                    songs[i].setModuleId(2728);
                                }
                            }
                            downloadMusicWithSelector(songs, path);
                        }
                        break;
                    }
                    showToastById(R.string.no_song);
                    return;
                }
            case R.id.bill_detail_layout_play:
                // In random mode the start index comes from CommonUtils.randomExcept with the
                // total and the current position; in other modes playback starts at 0.
                playSongWithAnim(PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM
                        ? CommonUtils.randomExcept(playlistAdapter.getTotalSize(), currentPlayPosition) : 0,
                        view.findViewById(R.id.bill_detail_btn_play));
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                        EasyTraceIds.PLAYLIST_PLAY_ALL).setSource(getSourcePath()));
                break;
            case R.id.btn_refresh:
                refreshPlaylist();
                break;
            case R.id.common_editmode_bar_checkbox_layout:
                getEditModeDelegate().onSelectAllClick();
                break;
            case R.id.import_local_audio:
                importLocalAudio();
                break;
            case R.id.list_common_bar_header_cancel:
                getEditModeDelegate().exitEditMode();
                break;
            case R.id.list_common_bar_header_editmode:
                enterEditMode();
                break;
            case R.id.list_common_bar_header_randomplay:
                {
                    Log.e("mydebug", "选择播放....");
                    // Own lists start at a random index in [0, n) and queue under playlistId; an
                    // empty array uses index 0 and starts nothing.
                    if (sourceType == 0) {
                        KGMusicForUI[] songArray = playlistAdapter.getSongArray();
                        if (songArray != null) {
                            Random random = new Random();
                            int position;
                            if (songArray.length == 0) {
                                position = 0;
                            } else {
                                position = random.nextInt(songArray.length);
                            }
                            getKGPullListDelegate().getListView().setSelection(position);
                            KGSong[] tempSongs = new KGSong[songArray.length];
                            for (int i = 0; i < tempSongs.length; i++) {
                                tempSongs[i] = songArray[i].toKGSong();
                            }
                            PlaybackServiceUtil.playAll(getContext(), tempSongs, position, playlistId, getPagePath(),
                                    getContext().getMusicFeesDelegate());
                        }
                        break;
                    }
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                            EasyTraceIds.PLAYLIST_RANDOM_PLAY).setSource(getSourcePath()));
                    // Other sources start at the adapter's real position for index 0 and record
                    // the random-play event first.
                    KGMusicForUI[] tempSongs = playlistAdapter.getSongArray();
                    KGSong[] songs = new KGSong[tempSongs.length];
                    for (int i = 0; i < songs.length; i++) {
                        songs[i] = tempSongs[i].toKGSong();
                    }
                    PlaybackServiceUtil.playAll(appContext, songs, playlistAdapter.getRealPosition(0), playlistId, getPagePath(), getContext().getMusicFeesDelegate());
                    break;
                }
            case R.id.list_common_bar_header_update_list:
                // Work code 5 now only logs, so the loading bar stays until another code changes
                // the view.
                showLoadingState();
                postWorkMessage(5);
                break;
            // Opens another instance of this fragment over the stored playlist with source and
            // list type 2 and the update flag set.
            case R.id.playlist_update_layout:
                args.putInt("playlist_id", playlistId);
                args.putInt("list_id", playlist.getPlaylistId());
                args.putLong("list_user_id", playlist.getCreateUserId());
                args.putInt("cloudListId", playlist.getCloudId());
                args.putLong("cloudUserId", cloudUserId);
                args.putString("playlist_name", playlist.getName());
                args.putInt("source_type", 2);
                args.putString("list_user_name", playlist.getCreateUserName());
                args.putInt("list_type", 2);
                args.putBoolean("update", true);
                args.putInt("versionCode", versionCode);
                args.putInt("specialid", playlist.getSpecialId());
                args.putString("intro", playlist.getIntroduction());
                startFragment(CSMyCloudMusicListFragment.class, args);
                break;
            default:
                break;
        }
    }

    /**
     * Needs a network and a login, then marks the refresh as manual, shows the loading bar and
     * reruns loadUserInfo, which posts work code 3 again.
     */
    private void refreshPlaylist() {
        if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
            showToastById(R.string.no_network);
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getActivity());
            return;
        }
        isManualRefresh = true;
        if (statsTracker != null) {
            statsTracker.setReported(true);
        }
        showLoadingState();
        loadUserInfo();
    }

    /**
     * Starts playback off the main thread: own lists queue the adapter songs under playlistId,
     * other sources record the song's path key and the discovery list ids and queue under -3.
     */
    private void playSongAt(final int position, final boolean play) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (CSMyCloudMusicListFragment.this.sourceType == 0) {
                    List<KGMusicForUI> tempList = CSMyCloudMusicListFragment.this.playlistAdapter.getSongList();
                    PlaybackServiceUtil.playAll(CSMyCloudMusicListFragment.this.appContext, tempList,
                            CSMyCloudMusicListFragment.this.playlistAdapter.getRealPosition(position), CSMyCloudMusicListFragment.this.playlistId,
                            CSMyCloudMusicListFragment.this.getPagePath(),
                            CSMyCloudMusicListFragment.this.getContext().getMusicFeesDelegate());
                    CSMyCloudMusicListFragment.this.updateCloudSongCount(tempList.size());
                } else {
                    try {
                        // The path key is built from the song's hash; any exception is printed and
                        // playback still starts.
                        BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey((new KGMusic[]{CSMyCloudMusicListFragment.this.playlistAdapter.getSong(position)})[0].getHash(),
                                "", 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    List<KGMusicForUI> tempList = CSMyCloudMusicListFragment.this.playlistAdapter.getSongList();
                    // Saving the discovery list ids here is what lets isSameDiscoveryList
                    // recognise this list on a later tap.
                    SettingPreferences.getInstance()
                            .setCurrentDiscoveryPlayList(CSMyCloudMusicListFragment.this.listId, CSMyCloudMusicListFragment.this.listUserId);
                    PlaybackServiceUtil.playAll(CSMyCloudMusicListFragment.this.appContext, tempList,
                            CSMyCloudMusicListFragment.this.playlistAdapter.getRealPosition(position), -3L, CSMyCloudMusicListFragment.this.getPagePath(),
                            CSMyCloudMusicListFragment.this.getContext().getMusicFeesDelegate(), play);
                }
            }
        });
    }

    /**
     * Plays the fly animation from the tapped view and only then starts playback, records the
     * position and redraws the list.
     */
    private void playSongWithAnim(final int position, View view) {
        FlyAnimationUtil.flyFromViewPosition(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                CSMyCloudMusicListFragment.this.playSongAt(position, true);
                CSMyCloudMusicListFragment.this.currentPlayPosition = position;
                CSMyCloudMusicListFragment.this.refreshListAndCount();
            }
        });
    }

    private void refreshListAndCount() {
        getKGPullListDelegate().refreshAdapter(playlistAdapter);
        refreshSongCountText();
    }

    /**
     * Builds a playlist record from the creator ids and name and asks the cloud manager to
     * favourite it with all current songs; an empty list only shows a toast.
     */
    protected void uploadPlaylistToCloud() {
        if (songList != null && songList.size() > 0) {
            Playlist newPlaylist = new Playlist();
            newPlaylist.setName(playlistName);
            newPlaylist.setCreateUserId(listUserId);
            newPlaylist.setPlaylistId(listId);
            newPlaylist.setCreateUserName(listUserName);
            newPlaylist.setVersion(versionCode);
            try {
                // A detached fragment skips the upload; any exception from the cast or the call is
                // printed and dropped.
                if (getActivity() != null) {
                    MusicFeesImpl musicFeesDelegate = (MusicFeesImpl) ((AbsBaseActivity) getActivity())
                            .getMusicFeesDelegate();
                    CloudPlaylistManager.getInstance().favoritePlaylist(newPlaylist, getContext(), songList, musicFeesDelegate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToastById(R.string.all_favorite_song_is_empty);
        }
    }

    /**
     * Runs on the work looper through WorkHandler. It does the database and
     * network work and reports to the UI only through mainHandler codes.
     */
    private void dispatchWorkMessage(Message msg) {
        // Source path read once and reused by the trackers and fetches of this message.
        String source = getSourcePath();
        if (DebugLog.enabled) {
            DebugLog.logDebug("BLUE-MyCloudMusicListFragment",
                    "DelHandler msg.what is " + msg.what + ", source is " + source);
        }
        switch (msg.what) {
            case 5:
                if (DebugLog.enabled) {
                    DebugLog.logVerbose("BLUE", "Notice, MSG_LOADING_LIST_DATA called, i've removed the code");
                }
                break;
            // Code 26 carries its own copy of the loaded songs; after handling it, UI code 25
            // redraws the adapter.
            case 26:
                if (msg.obj != null) {
                    savePlaylistSongs((List) msg.obj, playlistId, false);
                    mainHandler.sendEmptyMessage(25);
                }
                break;
            // Code 1 applies the offline switch in status: on attaches the download listener,
            // stores status 1 and queues downloads when the network setting allows; off cancels
            // downloads, stores status 0 and detaches the listener.
            case 1:
                BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
                if (status == 1) {
                    DownloadManager.getInstance().addListener(downloadListener);
                    BackgroundServiceUtil.trackTask(new SwitchStateTask(appContext, true, source));
                    KGPlayListDao.updateStatus((long) playlistId, 1);
                    if (isNetworkAllowed()) {
                        DownloadManager.getInstance().queueDownloads(songList, playlistId);
                    }
                    playlistAdapter.loadPlaylist(playlistId);
                    postUiMessage(2);
                    break;
                }
                BackgroundServiceUtil.trackTask(new SwitchStateTask(appContext, false, source));
                DownloadManager.getInstance().cancelDownloads(playlistId);
                KGPlayListDao.updateStatus((long) playlistId, 0);
                playlistAdapter.loadPlaylist(playlistId);
                DownloadManager.getInstance().removeListener(downloadListener);
                break;
            // Code 2, the per-song offline update from the receiver, is accepted and ignored.
            case 2:
                break;
            // Code 3 loads the songs: it settles the collect state, then reads from the server or
            // the local database, wraps each row for the UI and hands the result to the UI thread.
            case 3:
                {
                    ensureCollectState();
                    List<KGMusicForUI> cacheSongs = new ArrayList<>();
                    boolean isSuccess;
                    // As written here loadSongsFromCache returns false, so the load always runs; a
                    // true result would skip it and show cacheSongs as filled.
                    if (!loadSongsFromCache(cacheSongs)) {
                        if (DebugLog.enabled) {
                            DebugLog.logDebug("BLUE-MyCloudMusicListFragment", "MSG_LOADDATA_WORK");
                        }
                        // Update mode skips the stored playlist lookup and keeps the ids from the
                        // arguments.
                        if (!isUpdate) {
                            if (playlistId == 0) {
                                playlistId = KGPlayListDao.countPlaylistsByListId(listUserId, listId);
                            }
                            Playlist tempPlaylist = KGPlayListDao.getPlaylistById((long) playlistId);
                            // A stored row counts only when it has a name and a positive id;
                            // otherwise playlist becomes null.
                            if (tempPlaylist != null && !TextUtils.isEmpty(tempPlaylist.getName()) && tempPlaylist.getPlaylistId() > 0) {
                                playlist = tempPlaylist;
                            } else {
                                playlist = null;
                                tempPlaylist = null;
                            }
                            // remotePlaylistId is set from the stored playlist only for a
                            // logged-in user.
                            if (UserVipHelper.getLoginUserId() > 0L) {
                                if (playlist != null) {
                                    remotePlaylistId = playlist.getPlaylistId();
                                } else if (tempPlaylist != null) {
                                    remotePlaylistId = tempPlaylist.getPlaylistId();
                                }
                            }
                            if (playlist != null) {
                                status = playlist.getStatus();
                                if (status == 1) {
                                    DownloadManager.getInstance().addListener(downloadListener);
                                }
                            }
                        }
                        List songslist = new ArrayList<>();
                        // Server load example: sourceType 2 from discovery always fetches;
                        // sourceType 2 with a stored copy while logged in reads the database
                        // instead, as do sources 0 and 1.
                        if (sourceType != 0 && sourceType != 1 && (isFromDiscovery || remotePlaylistId <= 0 || UserVipHelper.getLoginUserId() <= 0L)) {
                            if (DebugLog.enabled) {
                                DebugLog.logDebug("BLUE-MyCloudMusicListFragment", "load from server");
                            }
                            if (DisplayUtils.isNetworkConnected(getContext())) {
                                // After a manual refresh the report is restarted and closed with
                                // state 5 before the fetch; otherwise the running report is
                                // aborted.
                                if (statsTracker != null && statsTracker.isReported()) {
                                    if (isManualRefresh) {
                                        isManualRefresh = false;
                                        statsTracker.startReport();
                                        statsTracker.failReport();
                                        statsTracker.abortReport();
                                        statsTracker.setState1(5);
                                    } else {
                                        statsTracker.abortReport();
                                    }
                                }
                                List<KGPlaylistMusic> fetched;
                                if (isFromDiscovery) {
                                    fetched = fetchBillsSongs(listUserId, specialId, source);
                                } else {
                                    fetched = fetchPlaylistSongs(listUserId, listId, source);
                                }
                                // A null result means the fetch failed; an empty list is a success
                                // with no songs.
                                if (fetched != null) {
                                    songslist = fetched;
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }
                                if (statsTracker != null && statsTracker.isReported()) {
                                    statsTracker.reportFeeState(isSuccess, songslist != null && songslist.size() > 0);
                                    statsTracker.finishReport();
                                }
                            } else {
                                if (statsTracker != null && statsTracker.isReported()) {
                                    statsTracker.reportNoFee();
                                }
                                isSuccess = false;
                            }
                            if (statsTracker != null && statsTracker.isReported()) {
                                statsTracker.setState2(3);
                            }
                        } else {
                            if (DebugLog.enabled) {
                                DebugLog.logDebug("BLUE-MyCloudMusicListFragment", "load from local");
                            }
                            songslist = loadLocalSongs(playlistId);
                            if (statsTracker != null && statsTracker.isReported()) {
                                statsTracker.setState2(1);
                            }
                            isSuccess = true;
                        }
                        if (DebugLog.enabled) {
                            DebugLog.logDebug("BLUE-MyCloudMusicListFragment", "done loading");
                        }
                        if (playlist != null) {
                            // The stored sort mode of the playlist goes into localFavCount, which
                            // UI code 20 and the sort menu read.
                            localFavCount = KGPlayListDao.getListSort((long) playlist.getPlaylistId());
                        }
                        // Songs are tagged "6" when opened from a search key, "1" for list types
                        // other than 0, and empty otherwise.
                        String statisSource = "";
                        if (getArguments() != null && getArguments().getBoolean("statis_from_search_key")) {
                            statisSource = "6";
                        } else if (listType != 0) {
                            statisSource = "1";
                        }
                        for (int i = 0; i < songslist.size(); i++) {
                            KGMusicForUI tempSong = new KGMusicForUI(((KGPlaylistMusic) songslist.get(i)).getMusic());
                            tempSong.setWeight(((KGPlaylistMusic) songslist.get(i)).getWeight());
                            tempSong.setCloudFileId(((KGPlaylistMusic) songslist.get(i)).getCloudFileId());
                            tempSong.setSortIndex(((KGPlaylistMusic) songslist.get(i)).getSortIndex());
                            tempSong.setMvHash(((KGPlaylistMusic) songslist.get(i)).getMvHash());
                            tempSong.setStatisSource(statisSource);
                            // Songs get source code 1014 and the "collection" tag unless the list
                            // comes from discovery without a logged-in remote copy.
                            if (!isFromDiscovery || remotePlaylistId > 0 && UserVipHelper.getLoginUserId() > 0L) {
                                tempSong.setExtraValue(getSongSourceCode());
                                tempSong.setListTag("collection");
                            }
                            cacheSongs.add(tempSong);
                        }
                    } else {
                        isSuccess = true;
                    }
                    if (isSuccess) {
                        // songList is final and is read by the count, download, edit and sort
                        // code, so UI 1 refills it in place on the main thread.
                        // Work code 26 gets its own copy, so later edits to songList do not change
                        // what it receives.
                        ArrayList opList = new ArrayList<>();
                        opList.addAll(cacheSongs);
                        workHandler.obtainMessage(26, opList).sendToTarget();
                        // Called before posting to the UI thread, as the other work paths do
                        // before their UI codes.
                        waitForFragmentFirstStart();
                        // An older pending code 1 is removed so only the newest list reaches the
                        // view.
                        mainHandler.removeMessages(1);
                        mainHandler.obtainMessage(1, cacheSongs).sendToTarget();
                        // UI code 4 redraws the cover and UI code 20 applies the stored sort mode.
                        postUiMessage(4);
                        postUiMessage(20);
                        break;
                    }
                    // A failed load shows the refresh view through UI code 9.
                    waitForFragmentFirstStart();
                    postUiMessage(9);
                    break;
                }
            case 7:
                loadUserInfoFromServer();
                break;
            // Code 8 rereads the stored playlist; own lists with a known creator only redraw the
            // header, others fetch the list details from the server.
            case 8:
                if (playlistId == 0) {
                    playlistId = KGPlayListDao.countPlaylistsByListId(listUserId, listId);
                }
                playlist = KGPlayListDao.getPlaylistById((long) playlistId);
                if (sourceType == 0 && listUserId != 0L) {
                    postUiMessage(3);
                    break;
                }
                reloadCloudPlaylist();
                break;
            case 9:
                reloadLocalPlaylist(false);
                break;
            case 10:
                reloadCloudPlaylist();
                break;
            case 12:
                reloadLocalPlaylist(true);
                break;
            // Codes 13 and 14 redraw from the songList already in memory; 13 also switches to the
            // content view.
            case 13:
                if (songList != null) {
                    savePlaylistSongs(songList, playlistId, false);
                    postUiMessage(18);
                }
                break;
            case 14:
                if (songList != null) {
                    savePlaylistSongs(songList, playlistId, false);
                    postUiMessage(2);
                }
                break;
            // Code 15 sorts by the chosen time order and records the choice; mode 3 posts UI code
            // 21 instead.
            case 15:
                applySortOption(sortMode);
                trackSortOption(sortMode);
                break;
            // Code 16 scans local flags for the given songs and sends the same list to UI code 29
            // with arg1 0, so the preload range is kept.
            case 16:
                if (msg.obj != null) {
                    if (DebugLog.enabled) {
                        DebugLog.logError("tomas_scan", "MSG_SCAN_LOCAL_FLAG");
                    }
                    ScanUtil.addMusicsForUi((ArrayList) msg.obj, false);
                    mainHandler.obtainMessage(29, msg.obj).sendToTarget();
                }
                break;
            // Code 17 rereads the playlist row so the new cover URL is used.
            case 17:
                playlist = KGPlayListDao.getPlaylistById((long) playlistId);
                postUiMessage(4);
                break;
            // Code 18 sends the collect request off the main thread.
            case 18:
                onRefreshPlaylist();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the songs from the database, wraps and tags them as in work code 3, and replaces any
     * pending UI code 12 or 17 with the new list; withHint chooses 17.
     */
    private void reloadLocalPlaylist(boolean withHint) {
        if (playlistAdapter != null) {
            List<KGPlaylistMusic> localSongs = loadLocalSongs(playlistId);
            List<KGMusicForUI> list = new ArrayList<>();
            for (int i = 0; i < localSongs.size(); i++) {
                KGMusicForUI tempSong = new KGMusicForUI(localSongs.get(i).getMusic());
                tempSong.setWeight(localSongs.get(i).getWeight());
                tempSong.setCloudFileId(localSongs.get(i).getCloudFileId());
                tempSong.setMvHash(localSongs.get(i).getMvHash());
                tempSong.setSortIndex(localSongs.get(i).getSortIndex());
                if (!isFromDiscovery || remotePlaylistId > 0 && UserVipHelper.getLoginUserId() > 0L) {
                    tempSong.setExtraValue(getSongSourceCode());
                    tempSong.setListTag("collection");
                }
                list.add(tempSong);
            }
            savePlaylistSongs(list, playlistId, false);
            MainHandler handler = this.mainHandler;
            if (handler != null) {
                if (withHint) {
                    handler.removeMessages(17);
                    this.mainHandler.obtainMessage(17, list).sendToTarget();
                } else {
                    handler.removeMessages(12);
                    this.mainHandler.obtainMessage(12, list).sendToTarget();
                }
            }
        }
    }

    /**
     * Rereads login from the user id and rechecks the remote copy.
     */
    private void refreshLoginState() {
        isLogined = UserVipHelper.getLoginUserId() != 0L;
        checkRemotePlaylist(remotePlaylistId);
    }

    /**
     * Blocking call, run from the task executor or work code 7; only a result of 1 counts as
     * success, and the name is then shown by UI code 8.
     */
    private void loadUserInfoFromServer() {
        PersonalInfo userInfo = new UserInfoProvider().fetchUserInfoSimple(listUserId, 1, 0);
        if (userInfo != null && userInfo.getResult() == 1) {
            listUserName = userInfo.getUserName();
            waitForFragmentFirstStart();
            postUiMessage(8);
        } else if (DebugLog.enabled) {
            DebugLog.logVerbose("test", "获取用户信息是空--listUserId===" + listUserId);
        }
    }

    /**
     * Offline downloads are allowed on wifi only when the setting is 0; any other setting needs a
     * logged-in user and a network type other than "unknown" or "nonetwork".
     */
    public static boolean isNetworkAllowed() {
        int networkCode = AudioSettingsPreferences.getInstance().getOfflinePlayNetType();
        String netState = DisplayUtils.getNetworkType(KGApplication.getContext());
        boolean result = true;
        if (networkCode == 0) {
            if (!"wifi".equals(netState)) {
                result = false;
            }
        } else if (LoginManager.isLoggedIn()) {
            if ("unknown".equals(netState) || "nonetwork".equals(netState)) {
                result = false;
            }
        } else {
            result = false;
        }
        if (DebugLog.enabled) {
            DebugLog.logMessage("当前用户网络为:" + netState + ",设置离线的网络为" + networkCode + ",flag：" + result);
        }
        return result;
    }

    /**
     * Removes deleted songs from the adapter when the broadcast names this list; a failure falls
     * back to reloading from the database, then the counts and empty view are refreshed either
     * way.
     */
    private void onCloudDeleteSuccess(Intent intent) {
        try {
            // The extra key is the text of a string resource, so the sender must use the same
            // resource text.
            String[] hashes = intent.getStringArrayExtra(getString(R.string.kg_tip_cancelfromplaylist_success));
            List<KGMusicForUI> currentSongs = playlistAdapter.getSongList();
            long id = intent.getLongExtra("playlistId", 0L);
            if (playlistId == id && playlistId > 0) {
                // Every song whose hash matches any listed hash is removed, so hashes [a] over
                // songs [a, b, a] leave [b].
                if (hashes != null && hashes.length > 0 && currentSongs != null && currentSongs.size() > 0) {
                    List del = new ArrayList<>();
                    for (int i = 0; i < hashes.length; i++) {
                        for (int j = 0; j < currentSongs.size(); j++) {
                            KGMusicForUI song = currentSongs.get(j);
                            if (song.getMusicHash().equals(hashes[i])) {
                                del.add(song);
                            }
                        }
                    }
                    currentSongs.removeAll(del);
                }
                playlistAdapter.resetSongs(currentSongs);
                notifyListChanged();
            }
        } catch (Exception e) {
            if (playlist != null && playlistId > 0) {
                postWorkMessage(9);
            }
        }
        refreshSongCountFields();
        refreshSongCountText();
        // An emptied list shows the favourites empty view for "我喜欢" with list type 0 and the plain
        // empty view otherwise.
        if (playlistAdapter.getTotalSize() == 0) {
            if ("我喜欢".equals(playlistName) && listType == 0) {
                showFavEmptyView();
            } else {
                showEmptyPlaylistView();
            }
        }
    }

    /**
     * Posts the adapter redraw to the activity's UI thread, so it needs an attached activity.
     */
    private void notifyListChanged() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CSMyCloudMusicListFragment.this.getListDelegate().refreshAdapter(CSMyCloudMusicListFragment.this.playlistAdapter);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (playlistAdapter != null) {
            // Ends the adapter's refresh work before the list loses its adapter.
            playlistAdapter.onRefresh();
        }
        dismissProgressDialog();
        getKGPullListDelegate().getListView().setAdapter(null);
        getKGPullListDelegate().getListView().setDropListener(null);
        getKGPullListDelegate().getListView().setDragScrollProfile(null);
        getKGPullListDelegate().getListView().setDragActionListener(null);
        getKGPullListDelegate().getListView().setDragListener(null);
        getTitleDelegate().setShareListener(null);
        // Clearing both queues stops pending codes from touching views that no longer exist;
        // WorkHandler has no isAlive check, so its queue must be cleared here.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (headerBar != null) {
            headerBar.resetBackground();
            headerBar.setOnClickListener(null);
        }
        LoginManager.setEditing(false);
        // The receiver and download listener were registered against this view's lifetime and are
        // removed with it.
        BroadcastUtils.unregisterReceiver(receiver);
        DownloadManager.getInstance().removeListener(downloadListener);
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    /**
     * Runs on the main looper for MainHandler and applies each UI code to the views; work codes
     * pass data in msg.obj and msg.arg1.
     */
    private void dispatchUiMessageInternal(Message msg) {
        switch (msg.what) {
            case 1:
                // Code 1 refills the shared songList in place, so the adapter and every reader see
                // the new songs.
                if (msg.obj != null) {
                    songList.clear();
                    songList.addAll((List) msg.obj);
                }
                refreshSongCountFields();
                playlistAdapter.resetSongs(songList);
                getKGPullListDelegate().refreshAdapter(playlistAdapter);
                showContentView();
                if (DebugLog.enabled) {
                    DebugLog.logDebug("BLUE-MyCloudMusicListFragment", "loading success, content view should have been shown");
                }
                if (getKGPullListDelegate() != null) {
                    ViewUtils.refreshListView(getKGPullListDelegate().getListView());
                }
                // When this list is the current play list, the view scrolls to the playing song if
                // it is found.
                if (SettingPreferences.getInstance().getCurrentPlayList() == playlistId) {
                    if (playlistAdapter != null) {
                        int index = AudioPlaybackUtils.getCurrentSongIndex(playlistAdapter.getSongList());
                        if (index >= 0) {
                            getKGPullListDelegate().getListView().setSelection(index);
                        }
                    }
                }
                // Plays once if "isauto_play" was set, then refreshes the count, header and hints.
                autoPlayIfNeeded(playlistAdapter.getSongList());
                refreshSongCountText();
                postUiMessage(3);
                refreshHeaderState();
                // Pages opened with "from_html5" press the collect button once songs have loaded.
                if (getArguments().getBoolean("from_html5", false) && songList.size() != 0) {
                    collectImage.performClick();
                }
                break;
            case 2:
                if (songList != null && playlistAdapter != null) {
                    playlistAdapter.resetSongs(songList);
                    getKGPullListDelegate().refreshAdapter(playlistAdapter);
                    refreshSongCountText();
                }
                break;
            case 3:
                // Code 3 shows the stored name and creator, using the singer fallback for
                // listSource 2, and then redraws the cover.
                if (playlist != null) {
                    try {
                        titleText.setText(playlist.getName());
                        playlistName = playlist.getName();
                        refreshHeaderText();
                        if (listSource == 2) {
                            userNameText.setText(!TextUtils.isEmpty(listUserName) ? listUserName : "未知歌手");
                        } else {
                            userNameText.setText(!TextUtils.isEmpty(listUserName) ? listUserName : "未知用户");
                        }
                        postUiMessage(4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                if (DebugLog.enabled) {
                    DebugLog.logDebug("BLUE-MyCloudMusicListFragment", "MSG_SHOW_LIST_IMAGE ");
                }
                try {
                    // The own favourites list "我喜欢" always uses the default cover; others load
                    // their stored cover when it has a URL at size 76.
                    if (sourceType == 0 && listType == 0 && playlistName.equals("我喜欢")) {
                        updateCoverImage();
                        break;
                    }
                    if (playlist != null && !TextUtils.isEmpty(playlist.getImageUrl(76))) {
                        if (DebugLog.enabled) {
                            DebugLog.logVerbose("ivoPath", "mycloud --source + " + listSource + "---path:" + playlist.getImageUrl(-1));
                        }
                        playlist.loadCover();
                        break;
                    }
                    updateCoverImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                showContentView();
                break;
            case 8:
                if (listSource == 2) {
                    userNameText.setText(!TextUtils.isEmpty(listUserName) ? listUserName : "未知歌手");
                } else {
                    userNameText.setText(!TextUtils.isEmpty(listUserName) ? listUserName : "未知用户");
                }
                // The creator row shows only for a real name, not empty or the text "null", and
                // only when hideUserLayout is false.
                if (!TextUtils.isEmpty(listUserName) && !"null".equals(listUserName) && !hideUserLayout) {
                    userLayout.setVisibility(View.VISIBLE);
                    break;
                }
                userLayout.setVisibility(View.GONE);
                break;
            case 9:
                showLoadingView();
                break;
            case 12:
                refreshSongList((List) msg.obj);
                break;
            case 14:
                if (playlistAdapter != null) {
                    playlistAdapter.notifyDataSetChanged();
                }
                break;
            case 15:
                toastText.setVisibility(View.GONE);
                toastText2.setVisibility(View.GONE);
                localMusicImg.setVisibility(View.GONE);
                break;
            case 16:
                refreshHeaderState();
                break;
            // Code 17 shows the reloaded list and refreshes the header hints 500 ms later.
            case 17:
                refreshSongList((List) msg.obj);
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessageDelayed(16, 500L);
                }
                break;
            case 18:
                if (songList != null && playlistAdapter != null) {
                    playlistAdapter.resetSongs(songList);
                    getKGPullListDelegate().refreshAdapter(playlistAdapter);
                    refreshSongCountText();
                    showContentView();
                }
                break;
            // An empty sorted list leaves the adapter's songs as they were but still redraws.
            case 19:
                {
                    List sortedList = (List) msg.obj;
                    if (sortedList != null && sortedList.size() > 0) {
                        playlistAdapter.resetSongs(sortedList);
                    }
                    getKGPullListDelegate().refreshAdapter(playlistAdapter);
                    break;
                }
            // The stored sort mode is applied to the menu only for logged-in users.
            case 20:
                if (UserVipHelper.getLoginUserId() > 0L) {
                    getPlayModeDelegate().setSortMode(localFavCount);
                }
                break;
            case 21:
                enterEditMode();
                break;
            case 22:
                showProgressDialog();
                break;
            case 23:
                if (sortMode == 1) {
                    showToastMessage("歌曲已按从旧到新排", R.drawable.common_toast_succeed);
                } else if (sortMode == 2) {
                    showToastMessage("歌曲已按从新到旧排", R.drawable.common_toast_succeed);
                }
                dismissProgressDialog();
                sortMode = -1;
                break;
            case 25:
                playlistAdapter.notifyDataSetChanged();
                break;
            case 27:
                dismissProgressDialog();
                break;
            // Adds each pending index to the play queue without starting playback; a failed add is
            // printed and skipped.
            case 28:
                for (Integer index : pendingIndexes) {
                    KGMusicForUI song = playlistAdapter.getSong(index.intValue());
                    try {
                        PlaybackServiceUtil.addSong(getContext().getApplicationContext(), song, false, getPagePath(),
                                getContext().getMusicFeesDelegate());
                    } catch (CommonException e) {
                        e.printStackTrace();
                    }
                }
                pendingIndexes.clear();
                break;
            // arg1 1 resets the preload range so the next scroll scans from scratch; the adapter
            // then caches flags for the given songs.
            case 29:
                if (msg.arg1 == 1) {
                    preloadLastIndex = -1;
                    preloadFirstIndex = -1;
                }
                if (playlistAdapter != null) {
                    playlistAdapter.cacheSongFlags((List) msg.obj);
                    playlistAdapter.notifyDataSetChanged();
                }
                break;
            case 30:
                setLikeState(isCollected);
                break;
            default:
                break;
        }
    }

    /**
     * Picks coverBitmap first, then the favourites default for the own "我喜欢" list, then the
     * general default.
     */
    protected void updateCoverImage() {
        if (coverBitmap != null) {
            setCoverBitmap(coverBitmap);
        } else if (sourceType == 0 && listType == 0 && playlistName.equals("我喜欢")) {
            setCoverFromDrawable(getResources().getDrawable(R.drawable.kg_mine_fav_playlist_default));
        } else {
            setCoverFromDrawable(getResources().getDrawable(R.drawable.special_fav_avatar_default));
        }
    }

    /**
     * Expects a BitmapDrawable; a null drawable does nothing.
     */
    private void setCoverFromDrawable(Drawable drawable) {
        BitmapDrawable defaultCover = (BitmapDrawable) drawable;
        if (defaultCover != null) {
            setCoverBitmap(defaultCover.getBitmap());
        }
    }

    private void setCoverBitmap(Bitmap bitmap) {
        setBlurredCover(bitmap, false);
    }

    /**
     * Shows the bitmap in the head image, then blurs it with radius 100 on the io scheduler and
     * puts the result behind the header; null or recycled bitmaps are skipped.
     */
    protected void setBlurredCover(Bitmap bitmap, boolean animate) {
        if (bitmap != null && !bitmap.isRecycled()) {
            headImgView.setImage(bitmap, animate && isFragmentVisible);
            if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
                loadSubscription.unsubscribe();
            }
            loadSubscription = Observable.just(bitmap).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Bitmap>() {
                @Override
                public Bitmap call(Bitmap source) {
                    return BitmapBlur.blurOrNull(CSMyCloudMusicListFragment.this.getContext(), source, 100);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                @Override
                public void call(Bitmap blurred) {
                    if (CSMyCloudMusicListFragment.this.slideBgImage != null) {
                        CSMyCloudMusicListFragment.this.slideBgImage.setImageBitmap(blurred);
                    }
                }
            });
        }
    }

    /**
     * Counts songs whose local flag is above zero; the loop stops at the first null entry, so
     * [local, null, local] gives 1.
     */
    private void refreshSongCountFields() {
        localSongCount = 0;
        for (KGMusicForUI song : songList) {
            if (song == null) {
                break;
            }
            if (song.getLocalFlag() > 0) {
                localSongCount++;
            }
        }
        if (songList != null && songList.size() > 0 && sourceType == 0 && UserVipHelper.hasLoginUser()) {
            getTitleDelegate().setShareVisible(false);
        } else {
            getTitleDelegate().setShareVisible(false);
        }
    }

    /**
     * Replaces songList with the given list and redraws the adapter, views, dialog and counts; a
     * null list changes nothing.
     */
    private void refreshSongList(List<KGMusicForUI> list) {
        if (playlistAdapter != null) {
            if (songList != null && list != null) {
                songList.clear();
                songList.addAll(list);
                playlistAdapter.resetSongs(songList);
                getKGPullListDelegate().refreshAdapter(playlistAdapter);
                showContentView();
                dismissProgressDialog();
                refreshSongCountFields();
                refreshSongCountText();
            }
        }
    }

    /**
     * For a list with the update flag set, marks each local song not yet flagged and shows two
     * hints with that count for 5 s; otherwise shows the update hint for 3 s when the stored flags
     * name this list.
     */
    private void refreshHeaderState() {
        if (playlist != null && SettingPreferences.getInstance().hasWhichFlag(playlist.getName(), playlist.getCreateUserName())) {
            int count = 0;
            for (KGMusicForUI song : songList) {
                // With 3 local songs of which 1 was already flagged, 2 songs are counted and
                // flagged, so the next visit counts 0.
                if (song.getLocalFlag() > 0 && !SettingPreferences.getInstance().hasWhichSongFlag(song.getSongId())) {
                    count++;
                    SettingPreferences.getInstance().setWhichSongFlag(song.getSongId());
                }
            }
            if (count > 0) {
                toastText.setVisibility(View.VISIBLE);
                toastText.setText(getString(R.string.my_playlist_local_music_cant_update, Integer.valueOf(count)));
                toastText2.setVisibility(View.VISIBLE);
                toastText2.setText(getString(R.string.my_playlist_local_music_cant_update2, Integer.valueOf(count)));
                localMusicImg.setVisibility(View.VISIBLE);
                SettingPreferences.getInstance().clearWhichFlag(playlist.getName(), playlist.getCreateUserName());
                mainHandler.sendEmptyMessageDelayed(15, 5000L);
                SettingPreferences.getInstance().setPlaylistSongHasUpdate(false);
            }
        } else if (SettingPreferences.getInstance().hasPlaylistSongUpdateFlag() && SettingPreferences.getInstance().isPlaylistSongHasUpdate() && playlist != null
                && SettingPreferences.getInstance().getWhichValue().equals(playlist.getName()) && !isFromDiscovery) {
            toastText.setVisibility(View.VISIBLE);
            toastText.setText(R.string.my_playlist_local_music_has_update);
            SettingPreferences.getInstance().setPlaylistSongHasUpdate(false);
            mainHandler.sendEmptyMessageDelayed(15, 3000L);
        }
        refreshSongCountFields();
        refreshSongCountText();
    }

    /**
     * Shows the plain empty view and the normal title bar; the import button appears only for own
     * lists of type 0.
     */
    private void showEmptyPlaylistView() {
        contentLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        emptyMyLoveView.setVisibility(View.GONE);
        if (getEditModeDelegate().isEditing()) {
            getEditModeDelegate().exitEditMode();
        }
        emptyView.setVisibility(View.VISIBLE);
        headerBar.setVisibility(View.GONE);
        if (sourceType == 0 && listType == 0) {
            emptyView.findViewById(R.id.import_local_audio).setVisibility(View.VISIBLE);
        } else {
            emptyView.findViewById(R.id.import_local_audio).setVisibility(View.GONE);
        }
        getTitleDelegate().restoreTitleBackground();
        getTitleDelegate().setTitleVisibility(android.view.View.VISIBLE);
        getTitleDelegate().setRightIconVisible(false);
    }

    /**
     * Empty view used for the own favourites list "我喜欢".
     */
    private void showFavEmptyView() {
        refreshLayout.setVisibility(View.GONE);
        commonEmptyView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        headerBar.setVisibility(View.GONE);
        emptyMyLoveView.setVisibility(View.VISIBLE);
        getTitleDelegate().restoreTitleBackground();
        getTitleDelegate().setTitleVisibility(android.view.View.VISIBLE);
        getTitleDelegate().setRightIconVisible(false);
    }

    /**
     * Used when a load fails: records the failure and shows the refresh layout with its retry
     * button.
     */
    private void showLoadingView() {
        setLoadingState(false);
        refreshLayout.setVisibility(View.VISIBLE);
        commonEmptyView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        headerBar.setVisibility(View.GONE);
        emptyMyLoveView.setVisibility(View.GONE);
    }

    /**
     * Records a successful load, shows the content, then redoes the header and edit bar; an empty
     * songList replaces the content with one of the empty views.
     */
    private void showContentView() {
        setLoadingState(true);
        headerBar.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        commonEmptyView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        emptyMyLoveView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        updateHeaderState();
        updateEditBar();
        if (isUpdate) {
            showUpdateMode();
        }
        if (songList == null || songList.size() == 0) {
            if ("我喜欢".equals(playlistName) && listType == 0) {
                showFavEmptyView();
            } else {
                showEmptyPlaylistView();
            }
        }
    }

    /**
     * Finishes the report once with the given result and tab 21; setReported(false) makes later
     * calls skip it.
     */
    private void setLoadingState(boolean success) {
        if (statsTracker != null && statsTracker.isReported()) {
            statsTracker.setFlag(success);
            statsTracker.setTab(21);
            statsTracker.completeReport();
            statsTracker.setReported(false);
        }
    }

    private void showLoadingState() {
        emptyView.setVisibility(View.GONE);
        commonEmptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        headerBar.setVisibility(View.GONE);
        emptyMyLoveView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void enterEditMode() {
        turnToEditMode();
    }

    /**
     * Hides the normal header, binds the edit delegate to the adapter and list, snapshots songList
     * into editSongList and marks editing as active.
     */
    @Override
    public void turnToEditMode() {
        getView().findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
        getEditModeDelegate().setPlaylistId((long) playlistId);
        // Editable lists of type 0 or 1 use edit source type 1; every other case uses 4.
        if (canEdit) {
            if (listType == 0 || listType == 1) {
                getEditModeDelegate().setSourceType(1);
            } else {
                getEditModeDelegate().setSourceType(4);
            }
        } else {
            getEditModeDelegate().setSourceType(4);
        }
        getEditModeDelegate().setPlaylistTitle(playlistName);
        getEditModeDelegate().setSource(getSourcePath());
        getEditModeDelegate().bindAdapter(playlistAdapter, getKGPullListDelegate().getListView());
        playlistAdapter.setEditMode(false);
        headerBar.findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
        headerBar.findViewById(R.id.common_list_editmodebar_id).setVisibility(View.VISIBLE);
        editSongList.clear();
        editSongList.addAll(songList);
        LoginManager.setEditing(true);
    }

    /**
     * Reads the stored songs, fills fee data and pinyin names, and reloads the adapter's playlist;
     * the callers run it on the work thread.
     */
    private List<KGPlaylistMusic> loadLocalSongs(int id) {
        List<KGPlaylistMusic> list = PlaylistSongDao.getPlaylistSongs(id, getSourcePath());
        FeesDataUpdater.newTaskFactory().queryTask(list).execute(false);
        PlaylistSongDao.updatePinyinNamesForList(list);
        if (playlistAdapter != null) {
            playlistAdapter.loadPlaylist(id);
        }
        return list;
    }

    /**
     * Opens the add-to-playlist screen for this list, marking it as a cloud list when a user is
     * logged in.
     */
    private void importLocalAudio() {
        Bundle bundle = new Bundle();
        bundle.putInt("playlist_id", playlistId);
        bundle.putString("playlist_name", playlistName);
        bundle.putBoolean("is_cloud_playlist", UserVipHelper.getLoginUserId() > 0L);
        startFragment(AddToPlaylistFragment.class, bundle);
    }

    /**
     * Positions at or past the adapter count are ignored.
     */
    private void removeSongAt(int position) {
        if (playlistAdapter != null && playlistAdapter.getCount() > position) {
            playlistAdapter.removeSongAt(position);
            refreshListAndCount();
        }
    }

    /**
     * True when the saved discovery list ids equal the given ids, which playSongAt stores for
     * non-local sources.
     */
    private boolean isSameDiscoveryList(int listId, long userId) {
        int discoveryListId = SettingPreferences.getInstance().getCurrentDiscoveryPlayListId();
        long discoveryUserId = SettingPreferences.getInstance().getCurrentDiscoveryPlayListUserId();
        return discoveryListId == listId && discoveryUserId == userId;
    }

    /**
     * Sets up the play-mode, title, list, song-source and edit-mode delegates; the sort menu
     * exists only when logged in, and sharing shows only for sourceType 3.
     */
    @Override
    public void initDelegates() {
        if (playModeEnabled) {
            enablePlayModeDelegate();
            getPlayModeDelegate().initPlayModeMenu();
            if (isLogined) {
                getPlayModeDelegate().initSortMenu(localFavCount);
            }
        }
        enableTitleDelegate(null);
        getTitleDelegate().initViews();
        getTitleDelegate().setShareListener(this);
        if (sourceType != 3) {
            getTitleDelegate().setShareVisible(false);
        }
        getTitleDelegate().setRightIconVisible(false);
        enableKGPullListDelegate(listItemListener);
        getListDelegate().init();
        getKGPullListDelegate().setPullEnabled(false);
        initSlideHeader();
        enableSongSourceDelegate();
        getSongSourceDelegate().init();
        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
            // Restores the normal header, clears the select-all box, resets slide state and
            // adapter edit mode, and sends the new order before sortChanged is cleared, since
            // updateSortPlayList reads that flag.
            @Override
            public void onEditModeExit() {
                CSMyCloudMusicListFragment.this.getView().findViewById(R.id.common_list_header_bar)
                        .setVisibility(View.VISIBLE);
                if (CSMyCloudMusicListFragment.this.headerBar != null) {
                    CSMyCloudMusicListFragment.this.headerBar.findViewById(R.id.common_list_header_bar)
                            .setVisibility(View.VISIBLE);
                    CSMyCloudMusicListFragment.this.headerBar.findViewById(R.id.common_list_editmodebar_id)
                            .setVisibility(View.GONE);
                    CSMyCloudMusicListFragment.this.selectAllCheckBox.setChecked(false);
                }
                if (CSMyCloudMusicListFragment.this.getKGPullListDelegate() != null
                        && CSMyCloudMusicListFragment.this.getKGPullListDelegate().getListView() != null) {
                    CSMyCloudMusicListFragment.this.getKGPullListDelegate().getListView().resetSlideState();
                }
                CSMyCloudMusicListFragment.this.playlistAdapter.setEditMode(false);
                CSMyCloudMusicListFragment.this.updateSortPlayList();
                CSMyCloudMusicListFragment.this.sortChanged = false;
                LoginManager.setEditing(false);
            }

            @Override
            public void onAllCheckedChanged(boolean checked) {
                // Mirrors the delegate's select-all state onto the header checkbox.
                CSMyCloudMusicListFragment.this.selectAllCheckBox.setChecked(checked);
            }

            @Override
            public void onCheckToggled() {
                CSMyCloudMusicListFragment.this.selectAllCheckBox.setChecked(CSMyCloudMusicListFragment.this.getEditModeDelegate().isAllSelected());
            }

            @Override
            public void onTitleChanged(String countText) {
                CSMyCloudMusicListFragment.this.selectedCountText.setText(countText);
            }

            @Override
            public void downloadMusicWithSelector(KGSong[] songs, String path) {}
        });
        getEditModeDelegate().initViews();
    }

    /**
     * Runs only when a drag changed the order and a snapshot exists: stores custom sort, shows
     * progress, and sends the old and new orders to the cloud tool before clearing the snapshot.
     */
    private void updateSortPlayList() {
        if (sortChanged && editSongList.size() != 0) {
            if (DebugLog.enabled) {
                DebugLog.logDebug("updateSortPlayList", "" + songList.size());
            }
            ArrayList<KGMusicForUI> oldList = new ArrayList<>();
            ArrayList<KGMusicForUI> newList = new ArrayList<>();
            oldList.addAll(editSongList);
            newList.addAll(playlistAdapter.getSongList());
            applyCustomSort(oldList, newList);
            postUiMessage(22);
            Playlist currentPlaylist = KGPlayListDao.getPlaylistById((long) playlistId);
            CloudFavoriteTool.getInstance().updateSort(getContext(), newList, oldList, currentPlaylist);
            editSongList.clear();
            return;
        }
    }

    /**
     * Logged-in users get sort mode 3 stored in the database and shown in the menu; otherwise
     * nothing changes.
     */
    private void applyCustomSort(ArrayList<KGMusicForUI> oldList, ArrayList<KGMusicForUI> newList) {
        if (isLogined) {
            sortMode = 3;
            getPlayModeDelegate().setSortType(2);
            KGPlayListDao.updateListSort((long) playlistId, sortMode);
            getPlayModeDelegate().setSortMode(sortMode);
        }
    }

    /**
     * Installs the slide header and its default height from the singer detail head dimension.
     */
    public void initSlideHeader() {
        slideHeaderView = createSlideHeaderView();
        getKGPullListDelegate().getListView().setSlideHeaderView(slideHeaderView);
        getKGPullListDelegate().getListView()
                .setDefaultSlideHeaderViewHeight((int) getContext().getResources()
                .getDimension(R.dimen.singer_detail_head_height));
    }

    /**
     * Inflates the header, wires play, collect and download to onClick and hides the unused
     * buttons; the empty click listener lets the header take taps itself.
     */
    public View createSlideHeaderView() {
        getKGPullListDelegate().getListView().setSlideHeaderViewMoveDownType(2);
        View view = ((LayoutInflater) getContext().getSystemService("layout_inflater"))
                .inflate(R.layout.cs_playlist_detail_slide_head_view, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        slideBgImage = (ImageView) view.findViewById(R.id.playlist_bg_img);
        view.findViewById(R.id.bill_detail_layout_play).setOnClickListener(this);
        view.findViewById(R.id.bill_detail_layout_store).setVisibility(View.GONE);
        view.findViewById(R.id.bill_detail_layout_comment).setVisibility(View.GONE);
        view.findViewById(R.id.name_forword_view).setVisibility(View.GONE);
        View collectLayout = view.findViewById(R.id.bill_detail_layout_collect);
        collectLayout.setVisibility(View.VISIBLE);
        collectLayout.setOnClickListener(this);
        View downLayout = view.findViewById(R.id.bill_detail_layout_down);
        downLayout.setOnClickListener(this);
        downLayout.setVisibility(View.VISIBLE);
        collectImage = (ImageView) view.findViewById(R.id.bill_detail_btn_collect);
        TextView userNameLabel = (TextView) view.findViewById(R.id.playlist_username_lab);
        userLayout = view.findViewById(R.id.playlist_detail_user_layout);
        userNameText = (TextView) view.findViewById(R.id.user_name_text_view);
        headImgView = (HeadImgView) view.findViewById(R.id.cloud_special_head_img);
        songNumText = (TextView) view.findViewById(R.id.playlist_detail_song_num);
        headImgView.getDetailIcon().setVisibility(View.GONE);
        userNameText.setText(listUserName);
        userLayout.setVisibility(View.VISIBLE);
        // List type 0 drops the compound drawables from the creator name.
        if (listType == 0) {
            userNameText.setCompoundDrawables(null, null, null, null);
        }
        if (listSource == 2) {
            if (DebugLog.enabled) {
                DebugLog.logDebug("BLUE-MyCloudMusicListFragment", "this is a album -- " + getClass().getName());
            }
            userNameLabel.setText(getActivity().getResources().getString(R.string.kg_detail_singer));
            userNameText.setText(!TextUtils.isEmpty(listUserName) ? listUserName : "未知歌手");
        } else {
            if (DebugLog.enabled) {
                DebugLog.logDebug("BLUE-MyCloudMusicListFragment", "this is a gedan -- " + getClass().getName());
            }
            userNameLabel.setText(getActivity().getResources().getString(R.string.kg_detail_from));
            userNameText.setText(!TextUtils.isEmpty(listUserName) ? listUserName : "未知用户");
        }
        refreshHeaderText();
        // The creator row is hidden when the name is empty or the text "null".
        if (TextUtils.isEmpty(listUserName) || "null".equals(listUserName)) {
            userLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Chooses the filled or empty collect icon from the liked state.
     */
    public void setLikeState(boolean liked) {
        if (liked) {
            collectImage.setImageResource(R.drawable.kg_playlist_func_like);
        } else {
            collectImage.setImageResource(R.drawable.kg_playlist_func_dislike);
        }
    }

    private void savePlaylistSongs(List<KGMusicForUI> list, int id, boolean notify) {
        // Posts UI code 29 with arg1 1 and no list, which resets the preload range and redraws the
        // adapter.
        mainHandler.obtainMessage(29, 1, 0).sendToTarget();
    }

    // scans local flags for the songs around the visible window, 15 at a time
    private void preloadSongs(int first, int visibleCount) {
        // With first 40, 10 visible and 100 songs, the first call sends indexes [25, 65);
        // scrolling so first is 30 sends [10, 25), and first 55 sends [65, 80), one direction per
        // call.
        PlaylistSongAdapter adapter = this.playlistAdapter;
        if (adapter != null && adapter.getCount() > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            int start = first - 15;
            int end = first + visibleCount + 15;
            int upperStart = 0;
            if (start < 0) {
                start = 0;
            }
            if (end >= this.playlistAdapter.getCount()) {
                end = this.playlistAdapter.getCount();
            }
            // The first scan takes the whole window and drops any pending scan so it is not
            // repeated.
            if (preloadFirstIndex == -1 && this.preloadLastIndex == -1) {
                ArrayList list = new ArrayList<>();
                for (int i = start; i < end; i++) {
                    KGMusicForUI song = this.playlistAdapter.getSong(i);
                    if (song != null) {
                        list.add(song);
                    }
                }
                if (list.size() > 0) {
                    preloadFirstIndex = start;
                    this.preloadLastIndex = end;
                    workHandler.removeMessages(16);
                    workHandler.obtainMessage(16, list).sendToTarget();
                }
                if (DebugLog.enabled) {
                    DebugLog.logError("tomas_scan",
                            "frist preloadIndex = " + preloadFirstIndex + ", lastLoadIndex = " + this.preloadLastIndex + ", time = "
                            + (System.currentTimeMillis() - currentTimeMillis));
                }
            } else if (start < preloadFirstIndex) {
                ArrayList list = new ArrayList<>();
                // Extends upward by up to 15 songs, not below index 0.
                int newStart = preloadFirstIndex - 15;
                if (newStart >= 0) {
                    upperStart = newStart;
                }
                for (int i = upperStart; i < preloadFirstIndex; i++) {
                    KGMusicForUI song = this.playlistAdapter.getSong(i);
                    if (song != null) {
                        list.add(song);
                    }
                }
                if (list.size() > 0) {
                    preloadFirstIndex = upperStart;
                    workHandler.obtainMessage(16, list).sendToTarget();
                }
                if (DebugLog.enabled) {
                    DebugLog.logError("tomas_scan",
                            "向上  preloadIndex = " + preloadFirstIndex + ", lastLoadIndex = " + this.preloadLastIndex + ", time = "
                            + (System.currentTimeMillis() - currentTimeMillis));
                }
            } else if (end > this.preloadLastIndex) {
                ArrayList list = new ArrayList<>();
                // Extends downward by up to 15 songs, not past the song count.
                int newEnd = this.preloadLastIndex + 15;
                if (newEnd > this.playlistAdapter.getCount()) {
                    newEnd = this.playlistAdapter.getCount();
                }
                for (int i = this.preloadLastIndex; i < newEnd; i++) {
                    KGMusicForUI song = this.playlistAdapter.getSong(i);
                    if (song != null) {
                        list.add(song);
                    }
                }
                if (list.size() > 0) {
                    this.preloadLastIndex = newEnd;
                    workHandler.obtainMessage(16, list).sendToTarget();
                }
                if (DebugLog.enabled) {
                    DebugLog.logError("tomas_scan",
                            "向下  preloadIndex = " + preloadFirstIndex + ", lastLoadIndex = " + this.preloadLastIndex + ", time = "
                            + (System.currentTimeMillis() - currentTimeMillis));
                }
            }
            if (DebugLog.enabled) {
                DebugLog.logError("tomas_scan", "loadLocalFlag");
            }
        }
    }

    /**
     * Mode 1 and 2 sort on this thread; mode 3 enters edit mode through UI code 21; any other
     * value does nothing.
     */
    public void applySortOption(int mode) {
        switch (mode) {
            case 1:
                sortAscending();
                break;
            case 2:
                sortDescending();
                break;
            case 3:
                postUiMessage(21);
                break;
            default:
                break;
        }
    }

    /**
     * Records the chosen sort; modes outside 1 to 3 record nothing.
     */
    public void trackSortOption(int mode) {
        switch (mode) {
            case 1:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                        EasyTraceIds.PLAYLIST_SORT_ASC));
                if (DebugLog.enabled) {
                    DebugLog.logError("playlist_sort", "asc");
                }
                break;
            case 2:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                        EasyTraceIds.PLAYLIST_SORT_DESC));
                if (DebugLog.enabled) {
                    DebugLog.logError("playlist_sort", "desc");
                }
                break;
            case 3:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                        EasyTraceIds.PLAYLIST_SORT_CUSTOM));
                break;
            default:
                break;
        }
    }

    // selection sort: each pass moves the picked song to the end of the unsorted part
    private void sortAscending() {
        // Shows progress, reloads songs from the database, sorts them and sends them to UI code
        // 19, then refills songList on the work thread and stores the order.
        postUiMessage(22);
        new ArrayList<>();
        List list = loadSongsForSort();
        // Each pass picks the song that belongs last among 0..last and swaps it there, so the tail
        // is final; lists of 0 or 1 songs skip the loop.
        for (int last = list.size() - 1; last > 0; last--) {
            int picked = 0;
            for (int i = 1; i < last + 1; i++) {
                picked = pickAscending(i, list, picked);
            }
            KGMusicForUI song = (KGMusicForUI) list.get(picked);
            list.set(picked, list.get(last));
            list.set(last, song);
        }
        mainHandler.removeMessages(19);
        mainHandler.obtainMessage(19, list).sendToTarget();
        if (songList != null) {
            songList.clear();
            songList.addAll(list);
        }
        Playlist currentPlaylist = KGPlayListDao.getPlaylistById((long) playlistId);
        CloudFavoriteTool.getInstance().updateSort(getContext(), list, list, currentPlaylist);
    }

    /**
     * Reads the stored songs and wraps them as work code 3 does, so the sort works on the database
     * order.
     */
    private List<KGMusicForUI> loadSongsForSort() {
        List<KGPlaylistMusic> localSongs = loadLocalSongs(playlistId);
        List<KGMusicForUI> list = new ArrayList<>();
        for (int i = 0; i < localSongs.size(); i++) {
            KGMusicForUI tempSong = new KGMusicForUI(localSongs.get(i).getMusic());
            tempSong.setWeight(localSongs.get(i).getWeight());
            tempSong.setCloudFileId(localSongs.get(i).getCloudFileId());
            tempSong.setMvHash(localSongs.get(i).getMvHash());
            tempSong.setSortIndex(localSongs.get(i).getSortIndex());
            if (!isFromDiscovery || remotePlaylistId > 0 && UserVipHelper.getLoginUserId() > 0L) {
                tempSong.setExtraValue(getSongSourceCode());
                tempSong.setListTag("collection");
            }
            list.add(tempSong);
        }
        savePlaylistSongs(list, playlistId, false);
        return list;
    }

    /**
     * Chooses which of two songs belongs later in the ascending order: group 0 comes after every
     * nonzero group, nonzero groups rise, group-0 songs order by sort time, and equal nonzero
     * groups keep the earlier candidate; groups [2, 0, 1] end as [1, 2, 0].
     */
    private int pickAscending(int index, List<KGMusicForUI> list, int picked) {
        return (list.get(picked).getSortGroup() > list.get(index).getSortGroup() ? list.get(index).getSortGroup() != 0
                : list.get(picked).getSortGroup() < list.get(index).getSortGroup() ? list.get(picked).getSortGroup() == 0
                : list.get(picked).getSortGroup() != 0 || list.get(index).getSortGroup() != 0 || list.get(picked).getSortTime() >= list.get(index).getSortTime()) ? picked : index;
    }

    /**
     * Reverse of pickAscending: group 0 comes first ordered by falling sort time, then nonzero
     * groups fall, so groups [2, 0, 1] end as [0, 2, 1].
     */
    private int pickDescending(int index, List<KGMusicForUI> list, int picked) {
        return (list.get(picked).getSortGroup() > list.get(index).getSortGroup() ? list.get(index).getSortGroup() == 0
                : list.get(picked).getSortGroup() < list.get(index).getSortGroup() ? list.get(picked).getSortGroup() != 0
                : list.get(picked).getSortGroup() != 0 || list.get(index).getSortGroup() != 0 || list.get(picked).getSortTime() <= list.get(index).getSortTime()) ? picked : index;
    }

    /**
     * Same steps as sortAscending with pickDescending choosing each pass.
     */
    private void sortDescending() {
        postUiMessage(22);
        new ArrayList<>();
        List list = loadSongsForSort();
        for (int last = list.size() - 1; last > 0; last--) {
            int picked = 0;
            for (int i = 1; i < last + 1; i++) {
                picked = pickDescending(i, list, picked);
            }
            KGMusicForUI song = (KGMusicForUI) list.get(picked);
            list.set(picked, list.get(last));
            list.set(last, song);
        }
        mainHandler.removeMessages(19);
        mainHandler.obtainMessage(19, list).sendToTarget();
        if (songList != null) {
            songList.clear();
            songList.addAll(list);
        }
        Playlist currentPlaylist = KGPlayListDao.getPlaylistById((long) playlistId);
        CloudFavoriteTool.getInstance().updateSort(getContext(), list, list, currentPlaylist);
    }

    /**
     * Fetches list details by listId or cloudListId as isListIdQuery decides; a stored playlist
     * takes the fetched fields, keeps the larger update count and is saved and reread, otherwise
     * the fetched one is used.
     */
    public void reloadCloudPlaylist() {
        PlaylistLoader loader = new PlaylistLoader();
        Playlist fetched;
        if (isListIdQuery()) {
            fetched = loader.fetchPlaylist(listId, 1);
        } else {
            fetched = loader.fetchPlaylist(cloudListId, 0);
        }
        if (fetched != null) {
            if (playlist != null) {
                playlist.setImageUrl(fetched.getImageUrl(-1));
                playlist.setTags(fetched.getTags());
                playlist.setIntroduction(fetched.getIntroduction());
                playlist.setPublishTime(fetched.getPublishTime());
                playlist.setVersion(fetched.getVersion());
                playlist.setCreateUserId(fetched.getCreateUserId());
                playlist.setPlaylistId(fetched.getPlaylistId());
                playlist.setCreateUserName(fetched.getCreateUserName());
                playlist.setCategory(fetched.getCategory());
                playlist.setSourceMusicLibId(specialId);
                if (playlist.getUpdateCount() < fetched.getUpdateCount()) {
                    playlist.setUpdateCount(fetched.getUpdateCount());
                }
                if (DebugLog.enabled) {
                    DebugLog.logVerbose("kvp", "----icom:" + playlist.getImageUrl(0) + "---id:" + playlist.getPlaylistId());
                }
                KGPlayListDao.updatePlaylist(playlist);
                playlist = KGPlayListDao.getPlaylistById((long) playlist.getPlaylistId());
            } else {
                playlist = fetched;
            }
            if (playlist != null) {
                // The creator ids are taken from the fetched playlist, replacing the argument
                // values.
                listUserId = playlist.getCreateUserId();
                listId = playlist.getPlaylistId();
                // A version already known from the arguments or a song fetch wins over the fetched
                // one.
                if (versionCode == 0) {
                    versionCode = playlist.getVersion();
                } else {
                    playlist.setVersion(versionCode);
                }
                waitForFragmentFirstStart();
                postUiMessage(3);
            }
        }
    }

    /**
     * Returns an empty list when either id is 0, null when the fetch fails, and otherwise the
     * tracks wrapped for the playlist, after syncing their song info and storing the list version.
     */
    public List<KGPlaylistMusic> fetchPlaylistSongs(long userId, int listId, String source) {
        List<KGPlaylistMusic> list = new ArrayList<>();
        if (userId != 0L && listId != 0) {
            SongListFetcher protocol = new SongListFetcher(userId, listId, 0, sourceType, listType);
            TrackBatch result = protocol.fetchList(listUserId);
            apiResponse = protocol.getLastResponse();
            if (result != null) {
                List items = result.getTracks();
                versionCode = result.getVersion();
                if (items != null) {
                    List<KGMusic> musics = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        KGPlaylistMusic music = new KGPlaylistMusic((MusicTrackInfo) items.get(i), source);
                        list.add(music);
                        musics.add(music.getMusic());
                    }
                    new SongInfoLoader().syncMusicInfo(musics);
                    postUiMessage(25);
                }
                return list;
            }
            if (statsTracker != null && statsTracker.isReported()) {
                statsTracker.setFlag(false);
            }
            return null;
        }
        if (DebugLog.enabled) {
            DebugLog.logVerbose("test", "传入的数据userId或listId为0==" + userId + "," + listId);
        }
        return list;
    }

    /**
     * Fetches the bill's songs by specialId; a missing id gives an empty list, while a failed
     * request or a failure converting the songs gives null.
     */
    public List<KGPlaylistMusic> fetchBillsSongs(long userId, int specialId, String source) {
        List<KGPlaylistMusic> list = new ArrayList<>();
        if (userId != 0L && specialId != 0) {
            BillsDetailProtocol protocol = new BillsDetailProtocol(getContext());
            BillsInfo result;
            try {
                result = protocol.fetchDetail(0, specialId, -1, 1, source, "1");
            } catch (Exception e) {
                e.printStackTrace();
                if (statsTracker != null && statsTracker.isReported()) {
                    statsTracker.setFlag(false);
                }
                result = null;
            }
            if (result != null) {
                try {
                    apiResponse = result.getCallback();
                    List songs = result.getSongs();
                    for (int i = 0; i < songs.size(); i++) {
                        list.add(((KGSong) songs.get(i)).toPlaylistMusic(source));
                    }
                    playlistAdapter.notifyDataSetChanged();
                    return list;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }
        return list;
    }

    /**
     * Removes any pending message with the same code first, so three quick broadcasts before the
     * work thread runs lead to one reload.
     */
    public void postWorkMessage(int what) {
        if (workHandler != null) {
            workHandler.removeMessages(what);
            workHandler.sendEmptyMessage(what);
        }
    }

    /**
     * With replace false, queued messages with the same code stay, which keeps every per-song
     * update.
     */
    private void sendWorkMessage(Message message, boolean replace) {
        if (workHandler != null) {
            if (replace) {
                workHandler.removeMessages(message.what);
            }
            workHandler.sendMessage(message);
        }
    }

    /**
     * Same coalescing as postWorkMessage, on the main looper.
     */
    private void postUiMessage(int what) {
        if (mainHandler != null) {
            mainHandler.removeMessages(what);
            mainHandler.sendEmptyMessage(what);
        }
    }

    private void postUiMessageDelayed(int what, long delay) {
        if (mainHandler != null) {
            mainHandler.removeMessages(what);
            mainHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * Clears the loader cache and stops animated cover changes while the screen is stopped.
     */
    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        isFragmentVisible = false;
        if (progressWidget != null) {
            progressWidget.clearCache();
        }
    }

    /**
     * Redraws the cover when the screen returns.
     */
    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        postUiMessage(4);
    }

    /**
     * Plays the whole list from the start under queue id -3 when "isauto_play" was set, then
     * clears the flag so it happens once.
     */
    private void autoPlayIfNeeded(List<KGMusicForUI> list) {
        KGMusic[] musics = new KGMusic[list.size()];
        for (int i = 0; i < list.size(); i++) {
            musics[i] = list.get(i);
        }
        if (isAutoPlay) {
            PlaybackServiceUtil.playAll(getApplicationContext(), musics, 0, -3L, getPagePath(),
                    getContext().getMusicFeesDelegate());
            isAutoPlay = false;
        }
    }

    /**
     * Non-local sources not created by a singer query by listId; every other case does so only
     * when cloudListId or cloudUserId is 0.
     */
    private boolean isListIdQuery() {
        if (listSource != 2) {
            if (sourceType != 0 && sourceType != 1) {
                return true;
            }
        }
        return cloudListId == 0 || cloudUserId == 0L;
    }

    /**
     * With no "key_identifier" and the title "X" this gives "/歌单/X"; before the title delegate
     * exists it returns "未知来源".
     */
    @Override
    public String getSourcePath() {
        if (getTitleDelegate() != null) {
            String identifier = getArguments().getString("key_identifier");
            return (identifier == null ? "" : identifier) + "/歌单/" + getTitleDelegate().getTitleText();
        }
        return "未知来源";
    }

    /**
     * Reuses the screen for a new list: scrolls to the top, rereads the arguments, retitles from
     * "title_key" and refreshes.
     */
    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        getKGPullListDelegate().getListView().setSelection(0);
        readArguments();
        getTitleDelegate().setTitle(arguments.getString("title_key"));
        titleText.setText(arguments.getString("title_key"));
        refreshPlaylist();
    }

    /**
     * Index of the first song with the given id in songList, or -1 when there is none.
     */
    private int indexOfSong(long songId) {
        if (songList == null) {
            return -1;
        }
        int i = 0;
        for (KGMusic music : songList) {
            if (music != null && music.getSongId() == songId) {
                return i;
            }
            i++;
        }
        return -1;
    }

    private void showToastById(int resId) {
        showToastWithIcon(resId, -1);
    }

    private void showToastWithIcon(int resId, int icon) {
        showToastMessage(getString(resId), icon);
    }

    /**
     * Runs on the UI thread, so it may be called from the work thread.
     */
    private void showToastMessage(final String message, final int icon) {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                CustomToast.showIconToast(CSMyCloudMusicListFragment.this.getContext(), icon, message, 0).show();
            }
        });
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (playlistAdapter != null) {
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Widths above 0.85 scroll at the song count divided by 0.001, for example 50 songs give
     * 50000; widths from 0.6 are scaled by 1.5, giving 1.05 at 0.7, and smaller widths are used as
     * they are.
     */
    public float computeDragSpeed(float width, long time) {
        if (width > 0.85F) {
            return playlistAdapter.getCount() / 0.001F;
        }
        if (width >= 0.6F) {
            return width * 1.5F;
        }
        return width * 1.0F;
    }

    /**
     * Moves one song in the adapter; a real move marks the order as changed and remaps each
     * checked song id to its new index.
     */
    public void moveSong(int from, int to) {
        KGMusicForUI song = playlistAdapter.getSong(from);
        if (song == null) {
            return;
        }
        playlistAdapter.notifyDataSetChanged();
        playlistAdapter.removeSongAt(from);
        playlistAdapter.insertSong(song, to);
        if (from != to) {
            sortChanged = true;
            int checkedCount = LoginManager.getSelectedCount();
            if (checkedCount > 0) {
                long[] checkedIds = LoginManager.getSelectedIds();
                LoginManager.clearSelection();
                // checked positions have shifted, so map each checked song to its new index
                for (int i = 0; i < checkedCount; i++) {
                    LoginManager.select(Integer.valueOf(indexOfSong(checkedIds[i])), Long.valueOf(checkedIds[i]));
                }
            }
        }
    }

    /**
     * Copies only the event playlist's tags, creating an empty playlist when none is loaded yet.
     */
    public void onEventMainThread(PlaylistUpdateEvent event) {
        if (event != null && event.getPlaylist() != null) {
            if (playlist == null) {
                playlist = new Playlist();
            }
            playlist.setTags(event.getPlaylist().getTags());
        }
    }

    /**
     * Sends logged-out users to login and needs a network and a session, then either removes the
     * collected list or adds it.
     */
    protected void onCollectClick() {
        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(getContext(), false, true);
            return;
        }
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
            return;
        }
        if (isCollected) {
            if (!confirmDeletePlaylist()) {
                showDeleteDialogLater();
            }
        } else {
            onAddToFavorites();
        }
    }

    /**
     * Refuses when the song count is over the favourite limit, otherwise posts work code 18 to
     * collect off the main thread.
     */
    protected void onAddToFavorites() {
        if (CloudFavoriteTool.isPlaylistFull(getContext(), playlistAdapter.getCount())) {
            showToast(getString(R.string.fav_error_songsisfull));
            return;
        }
        postWorkMessage(18);
    }

    protected void onRefreshPlaylist() {
        collectPlaylistOnServer();
    }

    public void sendCollectSuccess() {
        mainHandler.sendEmptyMessage(30);
    }

    /**
     * Marks the list collected and redraws the icon before the request, then reverts both and
     * shows an error when the result is null or has an error; on success the cloud callback
     * confirms it.
     */
    protected void collectPlaylistOnServer() {
        String listName = KGPlayListDao.getUniqueName(TextHelper.localizeName(getContext(), playlistName, listUserName, -2));
        setCollected(true);
        mainHandler.sendEmptyMessage(30);
        CollectPlaylistProtocol.Result result = new CollectPlaylistProtocol()
                .collect(CommonSettingPrefs.getInstance().getLovePlaylistVer(), listName, listType, getSourcePath(), listUserId, cloudListId);
        if (result != null) {
            setPlaylistForCollect(result.playlist);
        }
        if (result == null) {
            setCollected(false);
            mainHandler.sendEmptyMessage(30);
            showToast(getString(R.string.fav_net_error));
        } else if (result.hasError) {
            showToast(result.errorMessage);
            setCollected(false);
            mainHandler.sendEmptyMessage(30);
        } else {
            CloudLoadCallback.load(new CloudLoadCallback.CloudLoadListener() {
                @Override
                public void onSuccess() {
                    CSMyCloudMusicListFragment.this.setCollected(true);
                    CSMyCloudMusicListFragment.this.sendCollectSuccess();
                    CSMyCloudMusicListFragment.this.showToast(CSMyCloudMusicListFragment.this.getString(R.string.kg_collect_guest_playlist_success));
                }

                @Override
                public void onFailure(boolean needExit) {
                    // After a failed cloud load the stored copy is looked up again so later
                    // removal can find its ids.
                    CSMyCloudMusicListFragment fragment = CSMyCloudMusicListFragment.this;
                    fragment.playlistForCollect = KGPlayListDao.getUserPlaylistById(fragment.playlistForCollect.getCloudId(),
                            CSMyCloudMusicListFragment.this.playlistForCollect.getCreateUserId());
                    if (CSMyCloudMusicListFragment.this.playlistForCollect != null) {
                        CSMyCloudMusicListFragment.this.collectRemoteId = CSMyCloudMusicListFragment.this.playlistForCollect.getPlaylistId();
                        CSMyCloudMusicListFragment.this.collectUserId = CSMyCloudMusicListFragment.this.playlistForCollect.getCreateUserId();
                        CSMyCloudMusicListFragment.this.collectListId = CSMyCloudMusicListFragment.this.playlistForCollect.getPlaylistId();
                    }
                }

                @Override
                public void onCancel() {}
            });
        }
    }

    /**
     * Replaces any open dialog with a delete confirmation whose positive button removes the
     * collected list.
     */
    private void showDeleteDialogLater() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        popupDialog = new MessageDialog(getContext());
        popupDialog.setCanceledOnTouchOutside(false);
        popupDialog.setTitleVisible(false);
        popupDialog.setMessage(getContext().getString(R.string.kg_tip_delete_playlist));
        popupDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                CSMyCloudMusicListFragment.this.deletePlaylist();
            }

            @Override
            public void onNegativeClick() {}

            @Override
            public void onOptionClick(DialogOption option) {}
        });
        popupDialog.show();
    }

    /**
     * Cancels the favourite for the collected copy's id and shows the icon as not collected
     * without waiting for the result.
     */
    protected void deletePlaylist() {
        Playlist collectPlaylist = getCollectPlaylist();
        CloudPlaylistManager.getInstance()
                .cancelFavoritePlaylist(getContext(), collectPlaylist.getPlaylistId(), getString(R.string.kg_tip_cancelplaylist_success),
                getString(R.string.kg_tip_cancelplaylist_fail));
        setCollected(false);
        setLikeState(isCollected);
    }

    /**
     * Keeps the collected copy and its ids; null is ignored so earlier values survive.
     */
    public void setPlaylistForCollect(Playlist collectPlaylist) {
        if (collectPlaylist == null) {
            return;
        }
        collectListId = collectPlaylist.getCloudId();
        collectRemoteId = collectPlaylist.getPlaylistId();
        collectUserId = collectPlaylist.getCreateUserId();
        playlistForCollect = collectPlaylist;
    }

    /**
     * Builds a playlist from the stored ids and this list's name and creator when no collected
     * copy is held, and keeps it for later calls.
     */
    public Playlist getCollectPlaylist() {
        if (playlistForCollect == null) {
            Playlist collectPlaylist = new Playlist();
            collectPlaylist.setCloudId(collectListId);
            collectPlaylist.setPlaylistId(collectRemoteId);
            collectPlaylist.setName(playlistName);
            collectPlaylist.setListType(listType);
            collectPlaylist.setCreateSource(listSource);
            collectPlaylist.setCreateListId(listId);
            collectPlaylist.setCreateUserId(collectUserId);
            collectPlaylist.setCreateUserName(listUserName);
            playlistForCollect = collectPlaylist;
        }
        return playlistForCollect;
    }

    public void setCollected(boolean collected) {
        isCollected = collected;
    }

    /**
     * Runs in work code 3: the creator's own list counts as collected; otherwise the server copy
     * is looked up and matched to a stored list before marking it collected.
     */
    public void ensureCollectState() {
        if (UserVipHelper.getLoginUserId() == listUserId) {
            setCollected(true);
            sendCollectSuccess();
            return;
        }
        Playlist remotePlaylist = new PlaylistLoader().fetchPlaylistForUser(cloudListId, listUserId, listType);
        if (remotePlaylist != null) {
            Playlist localPlaylist = KGPlayListDao.getPlaylistByCreator(remotePlaylist.getPlaylistId(), remotePlaylist.getCreateUserId());
            if (localPlaylist != null) {
                collectListId = localPlaylist.getCloudId();
                collectRemoteId = localPlaylist.getPlaylistId();
                collectUserId = localPlaylist.getCreateUserId();
                playlistForCollect = localPlaylist;
                setCollected(true);
                sendCollectSuccess();
            }
        }
    }

    /**
     * Creators cannot remove their own list here and get a toast; others get a confirmation
     * dialog, and it returns true in both cases.
     */
    public boolean confirmDeletePlaylist() {
        if (UserVipHelper.getLoginUserId() == listUserId) {
            ToastUtils.showToast(getContext(), R.string.ku_you_cannot_canncel_the_list_you_created_here);
            return true;
        }
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessageRes(R.string.ku_sure_to_delete_this_collecting_list);
        dialog.setPositiveTextRes(R.string.ku_confirm);
        dialog.setNegativeTextRes(R.string.ku_cancel);
        dialog.setTitleVisible(false);
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                CSMyCloudMusicListFragment.this.deletePlaylist();
            }

            @Override
            public void onNegativeClick() {}

            @Override
            public void onOptionClick(DialogOption option) {}
        });
        dialog.show();
        return true;
    }

    /**
     * Adds the playing-bar footer only when a playing bar exists: with an adapter set, an old
     * footer is removed and re-added at the end; without one the footer is added once.
     */
    public void addPlayingBarFooter(ListView listView) {
        if (!hasPlayingBar()) {
            return;
        }
        if (listView == null) {
            return;
        }
        if (listView.getAdapter() != null) {
            View footer = null;
            if (listView.getFooterViewsCount() > 0) {
                footer = listView.findViewById(R.id.playing_bar_list_footer);
                if (footer != null) {
                    try {
                        listView.removeFooterView(footer);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        footer = null;
                    }
                }
            }
            if (footer == null) {
                LayoutInflater inflater = getLayoutInflater();
                footer = inflater.inflate(R.layout.kan_rec_playing_bar_list_footer, null);
            }
            listView.addFooterView(footer, null, false);
        } else if (listView.findViewById(R.id.playing_bar_list_footer) == null) {
            LayoutInflater inflater = getLayoutInflater();
            View footer = inflater.inflate(R.layout.kan_rec_playing_bar_list_footer, null);
            listView.addFooterView(footer, null, false);
        }
    }

    private void refreshHeaderText() {}

    /**
     * Value written as the extra value of each loaded song along with the "collection" tag.
     */
    private int getSongSourceCode() {
        return 1014;
    }

    private void updateCloudSongCount(int count) {}

    protected boolean loadSongsFromCache(List<KGMusicForUI> cacheList) {
        return false;
    }

    @Override
    public int getThisPage() {
        return 21;
    }

    /**
     * Holds the fragment weakly and forwards drops only while it is alive.
     */
    private static class WeakDropListener implements DragSortListView.DropListener {
        private WeakReference<CSMyCloudMusicListFragment> weakFragment;

        public WeakDropListener(CSMyCloudMusicListFragment fragment) {
            weakFragment = new WeakReference<>(fragment);
        }

        @Override
        public void drop(int from, int to) {
            if (weakFragment != null && weakFragment.get() != null && weakFragment.get().isAlive()) {
                weakFragment.get().moveSong(from, to);
            }
        }
    }

    /**
     * Turns off slide gestures while a row is dragged.
     */
    private static class WeakDragListener implements DragSortListView.DragListener {
        private WeakReference<CSMyCloudMusicListFragment> weakFragment;

        public WeakDragListener(CSMyCloudMusicListFragment fragment) {
            weakFragment = new WeakReference<>(fragment);
        }

        @Override
        public void drag(int from, int to) {
            if (weakFragment != null && weakFragment.get() != null && weakFragment.get().isAlive()) {
                weakFragment.get().getKGPullListDelegate().getListView().setSlideEnable(false);
            }
        }
    }

    /**
     * Reports a speed of 0 once the fragment is gone or not alive.
     */
    private static class WeakDragScrollProfile implements DragSortListView.DragScrollProfile {
        private WeakReference<CSMyCloudMusicListFragment> weakFragment;

        public WeakDragScrollProfile(CSMyCloudMusicListFragment fragment) {
            weakFragment = new WeakReference<>(fragment);
        }

        @Override
        public float getSpeed(float width, long time) {
            if (weakFragment != null && weakFragment.get() != null && weakFragment.get().isAlive()) {
                return weakFragment.get().computeDragSpeed(width, time);
            }
            return 0.0F;
        }
    }

    /**
     * Delivers UI codes on the given looper, dropping them once the fragment is collected or not
     * alive.
     */
    private static class MainHandler extends Handler {
        private WeakReference<CSMyCloudMusicListFragment> weakFragment;

        public MainHandler(CSMyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            weakFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakFragment != null && weakFragment.get() != null && weakFragment.get().isAlive()) {
                weakFragment.get().dispatchUiMessageInternal(msg);
            }
        }
    }

    /**
     * Runs work codes while the fragment object is still reachable; it does not check isAlive, so
     * onDestroyView clears its queue.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<CSMyCloudMusicListFragment> weakFragment;

        public WorkHandler(CSMyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            weakFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakFragment != null && weakFragment.get() != null) {
                weakFragment.get().dispatchWorkMessage(msg);
            }
        }
    }
}
