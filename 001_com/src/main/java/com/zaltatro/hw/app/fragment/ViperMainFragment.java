/*
 * Drives the "Mine" page. It is a list whose header shows the user's avatar, nickname, VIP entry,
 * hi-fi grade, benefits ticker and coupon bar, above tiles for local, favourite, recently played
 * and purchased music, each with a song count and up to three covers. Below them come the user's
 * own or collected playlists, each row with an action menu. Counts are queried on a work-thread
 * WorkHandler and posted as messages to a main-looper UiHandler, which writes them into the tiles;
 * broadcasts caught by ViperReceiver, the EventBus onEvent methods and the scan callback mostly
 * feed into those two handlers. Covers and playlist operations run as RxJava tasks on the io
 * scheduler and come back to the main thread, each kept in a field so a newer request can cancel
 * the older one. Playlist data comes from a MyPlaylistPresenter to which this fragment is the
 * view, and setup, first counts after boot, and teardown in onDestroyView and onDestroy follow the
 * fragment lifecycle.
 */
package com.zaltatro.hw.app.fragment;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.android.app.login.LoginManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.GuideTipsHelper;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.app.additionalui.playingbar.BottomTabView;
import com.zaltatro.android.app.apm.ApmTabUtil;
import com.zaltatro.android.app.boot.task.BootTaskManager;
import com.zaltatro.android.app.boot.task.BootTaskObserver;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.android.app.dialog.DeleteCallback;
import com.zaltatro.android.app.dialog.listener.OnConfirmListener;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.userfeedback.FeedbackReporter;
import com.zaltatro.android.app.gamehide.AvatarLoader;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistEntry;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.CloudStorageUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.download.BackgroundDownloadManager;
import com.zaltatro.android.download.CloudDownloadManager;
import com.zaltatro.android.download.ScanResultReporter;
import com.zaltatro.android.msgcenter.util.MsgFilter;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.CloudCountChangedEvent;
import com.zaltatro.android.musiccloud.bean.CloudListChangedEvent;
import com.zaltatro.android.musiccloud.bean.CloudUploadEvent;
import com.zaltatro.android.musiccloud.bean.ItemState;
import com.zaltatro.android.musiccloud.bean.SongItem2;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.db.CloudLocalMusicHelper;
import com.zaltatro.android.musiccloud.upload.SongSelection;
import com.zaltatro.android.musiczone.MyCloudPlayListEditFragment;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.MyMusicCounter;
import com.zaltatro.android.mymusic.event.FavCountEvent;
import com.zaltatro.android.mymusic.model2.PlaylistChangedEvent;
import com.zaltatro.android.mymusic.event.RecentPlayChangedEvent;
import com.zaltatro.android.mymusic.localmusic.LocalMusicMainFragment;
import com.zaltatro.android.mymusic.localmusic.LocalMusicCloudManager;
import com.zaltatro.android.mymusic.localmusic.backup.BackupReminder;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.playlist.AddToPlaylistFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudPlayListAdapter;
import com.zaltatro.android.mymusic.playlist.MyCloudPlayListFragment;
import com.zaltatro.android.mymusic.playlist.MyPlaylistContract;
import com.zaltatro.android.mymusic.playlist.MyPlaylistPresenter;
import com.zaltatro.android.mymusic.playlist.MyPlaylistSortFragment;
import com.zaltatro.android.mymusic.playlist.CloudEncryptUtils;
import com.zaltatro.android.mymusic.playlist.PlaylistTraceReporter;
import com.zaltatro.android.mymusic.playlist.event.PlaylistCoverEvent;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.share.countersign.entity.CounterSignPlaylist;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.userCenter.UserInfoUpdatedEvent;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.maincontainer.PresenterConfig;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.entity.viperconfig.ViperConfigEntity;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.event.VipInfoUpdateEvent;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.android.download.DownloadHistory;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.msgcenter.util.UnreadChangedEvent;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicimg.AlbumCoverLoader;
import com.zaltatro.common.service.util.CommonServiceUtil;
import com.zaltatro.common.settings.CommonSettings;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.useraccount.entity.CouponInfo;
import com.zaltatro.common.useraccount.event.GradeChangedEvent;
import com.zaltatro.common.useraccount.event.UserInfoEvent;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DrawableUtil;
import com.zaltatro.common.utils.Preconditions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ScanReportHelper;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ViperConfigUtils;
import com.zaltatro.fanxing.util.FxToast;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudDeletePlaylistTask;
import com.zaltatro.framework.mymusic.cloudtool.CloudTaskDispatcher;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.RecentPlayDao;
import com.zaltatro.framework.database.musiccloud.MusicCloudFileDao;
import com.zaltatro.android.lyric.LyricDataCache;
import com.zaltatro.framework.match.MatchManager;
import com.zaltatro.framework.match.MatchProgressListener;
import com.zaltatro.common.musicfees.mediastore.parser.BuyRequester;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.event.GradeVisibilityEvent;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musicfees.freeflow.FreeFlowState;
import com.zaltatro.framework.musicfees.ui.event.MusicFeesEvent;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistSync;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncThread;
import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.operator.SettingPrefs;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.LocalMusicStats;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.TraceIds;
import com.zaltatro.hw.app.fragment.repo.view.BenefitsVerticalTextSwitcher;
import com.zaltatro.hw.app.fragment.repo.view.VipEntryView;
import com.zaltatro.hw.app.fragment.tab.TabPageListener;
import com.zaltatro.hw.app.mymusic.ViperMyCloudPlayListAdapter;
import com.zaltatro.hw.app.mymusic.ViperMyClouldAlbumListFragment;
import com.zaltatro.hw.app.ui.dialog.ViperPushPopDialog;
import com.zaltatro.hw.app.ui.event.UserCloseEvent;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.hw.app.ui.presenter.ListenCardPresenter;
import com.zaltatro.hw.app.ui.model.ViperScore;
import com.zaltatro.hw.app.ui.model.ViperPushPopModel;
import com.zaltatro.hw.app.ui.view.TipsPopupWindow;
import com.zaltatro.hw.app.ui.view.D1PullListView;
import com.zaltatro.hw.app.util.ViperListenCardChecker;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.hw.app.util.StartupState;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * “我的”页面
 */
public class ViperMainFragment extends DelegateFragment implements View.OnClickListener,
        BootTaskObserver.Listener, MyPlaylistContract.View, TabPageListener {

    /**
     * Turns scan-start and scan-complete callbacks into MSG_UI_SCAN_STATE messages for the
     * fragment's UiHandler. The fragment is held only through a WeakReference, so a listener still
     * registered with ScanUtil does not keep a destroyed fragment alive; each callback returns as
     * soon as the reference has been cleared. Stop and progress callbacks do nothing.
     */
    private static class ScanCallback implements ScanUtil.ScanListener {

        private WeakReference<ViperMainFragment> fragmentRef;

        public ScanCallback(ViperMainFragment f) {
            fragmentRef = new WeakReference<>(f);
        }

        @Override
        public void onScanStart() {

            ViperMainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if ((DebugLog.isDebugBuild() || DebugLog.isEnabled()) && DebugLog.DEBUG) {
                DebugLog.info("localMusicScan", "start scan");
            }
            // arg1 = 1 marks a start and arg2 = 0 is passed as the count, so UiHandler ends up
            // calling updateLocalMusicCount(0); because a scan is active at that point, that
            // method shows zero songs on the local tile.
            if (fragment.uiHandler != null) {
                Message message = fragment.uiHandler.obtainMessage(MSG_UI_SCAN_STATE);
                message.arg1 = 1;
                message.arg2 = 0;
                fragment.uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onScanComplete(int songCount) {
            ViperMainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Only a positive song count is posted, so a scan that finds nothing leaves the tile's
            // last text in place; for example songCount = 42 posts arg2 = 42, which UiHandler
            // passes on to updateLocalMusicCount(42).
            if ((songCount > 0) && (fragment.uiHandler != null)) {
                Message message = fragment.uiHandler.obtainMessage(MSG_UI_SCAN_STATE);
                message.arg1 = 0;
                message.arg2 = songCount;
                fragment.uiHandler.sendMessage(message);
            }
            // Scan statistics and the lyric cache clear run after every completed scan, whether or
            // not a count message was posted above.
            fragment.sendScanStatistics();
            fragment.clearLyricCache();
        }

        @Override
        public void onScanStop() {
        }

        @Override
        public void onScanProgress(int total, int done, int matched) {
        }
    }

    // 工作线程消息
    private static final int MSG_SYNC_CLOUD_MUSIC = 2;
    /**
     * Work-thread and UI-thread message codes share numeric values, for instance 65281 is both
     * MSG_UPLOAD_LOCAL_INFO and MSG_UI_LOCAL_COUNT. They do not clash because work codes are only
     * sent to WorkHandler and UI codes only to UiHandler, each with its own queue; keep that split
     * when adding codes.
     */
    private static final int MSG_LOGIN_SYNC = 4;
    private static final int MSG_CLOUD_MUSIC_INIT = 5;
    private static final int MSG_CREATE_DEFAULT_FAV = 6;
    private static final int MSG_UPLOAD_LOCAL_INFO = 65281;
    private static final int MSG_QUERY_LOCAL_COUNT = 65282;
    private static final int MSG_QUERY_FAV_COUNT = 65283;
    private static final int MSG_QUERY_RECENT_COUNT = 65284;
    private static final int MSG_RESTORE_DOWNLOADS = 65285;
    private static final int MSG_SHOW_IMPORT_BUBBLE = 65286;
    private static final int MSG_RESUME_CHECK = 65287;
    private static final int MSG_QUERY_UNREAD = 65288;
    private static final int MSG_QUERY_CLOUD_UPLOADING = 65289;
    // 主线程消息
    private static final int MSG_UI_SCAN_STATE = 1;
    private static final int MSG_UI_SYNC_COMPLETE = 3;
    private static final int MSG_UI_LOCAL_COUNT = 65281;
    private static final int MSG_UI_FAV_COUNT = 65283;
    private static final int MSG_UI_RECENT_COUNT = 65284;
    private static final int MSG_UI_UNREAD_DOT = 65285;
    private static final int MSG_UI_CLOUD_UPLOADING = 65286;
    /**
     * 播放列表
     */
    private static final int UPDATE_PLAYLIST = 0;
    /**
     * 收藏列表
     */
    private static final int UPDATE_FAVLIST = 1;

    /**
     * Header, tile and tab views are looked up once in initViews; the handlers, receiver and event
     * methods write into them later, so those paths rely on onViewCreated having already run.
     */
    private TextView nickNameText;
    private View benefitsLayout;
    private BenefitsVerticalTextSwitcher benefitsSwitcher;
    private TextView myPlaylistText;
    private TextView favPlaylistText;
    private TextView myPlaylistCountText;
    private TextView favPlaylistCountText;

    private View addToPlaylistView;
    private View importPlaylistView;
    private View sortPlaylistView;

    /**
     * Both handlers are created lazily through getUiHandler and getWorkHandler, so code that may
     * run before onActivityCreated (such as a replayed login broadcast) should go through the
     * getters rather than the fields.
     */
    private UiHandler uiHandler;
    private WorkHandler workHandler;
    /**
     * Registered with a local broadcast filter in registerReceiver and unregistered in
     * onDestroyView.
     */
    private ViperReceiver receiver;

    private ViperMyCloudPlayListAdapter playlistAdapter;
    /**
     * Set from the adapter each time a row menu item is chosen; the presenter reads it back
     * through getSelectedPlaylist.
     */
    private Playlist selectedPlaylist;
    private String playlistSourceName;
    /**
     * Each of these holds at most one running task: deletePlaylist and downloadPlaylist
     * unsubscribe a still-running previous task before starting a new one, and onDestroyView
     * cancels both.
     */
    private Subscription deleteTask;
    private Subscription downloadTask;

    private LinearLayout hifiGradeLayout;
    private ImageView hifiGradeImage;
    private TextView hifiGradeText;
    private View listenCardLayout;

    private View couponLayout;
    private View couponLeftLayout;
    private View couponCloseLayout;

    /**
     * Colours for the selected and unselected playlist tab, read once in initViews and applied by
     * updatePlaylistTabs.
     */
    private int selectedTabColor;
    private int normalTabColor;

    /**
     * At most one push dialog is kept; dismissPushDialog closes and clears it before showPushPopup
     * builds a new one.
     */
    ViperPushPopDialog pushDialog;

    private D1PullListView listView;
    private View headerLayout;
    private View menusLayout;
    private View headerView;
    private View emptyView;
    private VipEntryView vipEntryView;
    private View unloginTip;
    private View unloginArrow;
    private View localMusicLayout;
    private View favouriteLayout;
    private View recentlyPlayLayout;
    private View buyedMusicLayout;

    private TextView localMusicCountText;
    private TextView recentlyPlayCountText;
    private TextView privateCloudCountText;
    private View hifiVipInvalidView;
    private TextView buyedMusicCountText;

    private View headerTabBg;
    private View messageView;
    private ImageView slideImage;
    private ImageView searchImage;
    private ImageView messageRedIcon;

    private View rootEmptyView;

    private ImageView hifiUserHeaderImage;

    /**
     * Cleared on the first opening of local music that does not go to the scan page.
     */
    private boolean firstVisit = true;
    /**
     * Gate for matchListener: progress callbacks are ignored while this is false.
     */
    private boolean matchListening = false;

    /**
     * Set once an upload of local music info has been queued, so later count updates in the same
     * fragment instance do not queue it again.
     */
    private boolean uploadScheduled;

    /**
     * One subscription per cover tile; each loader unsubscribes its previous task before starting,
     * so only the newest result reaches the tile, and onNext or onError set the field back to
     * null.
     */
    private Subscription favCoverTask;
    private Subscription recentCoverTask;
    private Subscription localCoverTask;
    private Subscription buyedCoverTask;
    /**
     * Attached in onCreate and detached then nulled in onDestroy, so it outlives the view that it
     * writes the nickname and avatar into.
     */
    private AvatarSkin avatarSkin = new AvatarSkin();

    /**
     * Row position of the last menu action, -1 until a menu item has been chosen; deletePlaylist
     * and the download and set-top actions read the playlist back through it.
     */
    private int selectedPosition = -1;
    /**
     * True once playlists have been requested or reported loaded, so refreshPlaylistsIfNeeded
     * issues its two loads only once.
     */
    private boolean hasRefreshed = false;

    /**
     * Shows lyric or song match progress on the local music tile while registration through the
     * match-state broadcast is in effect.
     */
    private final MatchProgressListener matchListener = new MatchProgressListener() {
        @Override
        public void onProgress(int matched, int total, int state) {
            if (!matchListening) {
                return;
            }
            // The tile is written only when no scan is running, because during a scan
            // updateLocalMusicCount shows zero songs in the same view.
            if (!ScanUtil.getInstance(getApplicationContext()).isScanActive()) {
                String text;
                // matched >= total selects the completion text; for example matched = 3 and total
                // = 10 instead produce a leading space, the progress text and "(3/10)".
                if (matched >= total) {
                    text = getString(R.string.match_navigation_complete_tips);
                    if ((DebugLog.isDebugBuild() || DebugLog.isEnabled()) && DebugLog.DEBUG) {
                        DebugLog.info("localMusicScan", "song lyr match end");
                    }
                } else {
                    text = " " + getString(R.string.match_navigation_progress_tips)
                            + "(" + matched + "/" + total + ")";
                }
                localMusicCountText.setText(text);
                // Covers are reloaded on every progress tick; each call cancels the previous cover
                // task, so only the last one lands.
                loadLocalMusicCovers();
            }
        }
    };

    /**
     * Which tab the playlist list shows, UPDATE_PLAYLIST or UPDATE_FAVLIST; changed by the two tab
     * labels in onClick and passed to the adapter by refreshPlaylistView.
     */
    private int playlistType = UPDATE_PLAYLIST;

    /**
     * Built with this fragment as its view when the fragment object is constructed; started in
     * onActivityCreated and destroyed in onDestroyView.
     */
    public MyPlaylistContract.Presenter presenter = new MyPlaylistPresenter(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The avatar loader is attached here, before any view exists, and its nickname and avatar
        // callbacks write into header views found later in initViews.
        avatarSkin.attach(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_main_fragment, container, false);
    }

    /**
     * initViews must run before the header is added because it inflates headerView;
     * initListDelegate comes first so the list delegate exists when initPlaylistAdapter later adds
     * the footer and adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListDelegate();
        initViews();
        initMenuClicks();
        // The header is added here, before onActivityCreated sets the adapter; on older Android
        // versions ListView accepts header views only before setAdapter.
        listView.addHeaderView(headerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The top bar background fades from transparent to a dark grey as the header
                // scrolls away; the colour's alpha follows getHeaderScrollPercent.
                if (isHeaderVisible()) {
                    float percent = getHeaderScrollPercent();
                    if (percent <= 1.0f) {
                        // For example a percent of 0.5 gives an alpha of 127; anything above 1.0
                        // is clamped to fully opaque in the else branch.
                        int alpha = (int) (255 * percent);
                        if (headerTabBg != null) {
                            headerTabBg.setBackgroundColor(Color.argb(alpha, 15, 15, 15));
                        }
                    } else {
                        if (headerTabBg != null) {
                            headerTabBg.setBackgroundColor(Color.argb(255, 15, 15, 15));
                        }
                    }
                }
            }
        });
        // Asks LocalMusicManager to refresh its audio list at once; the resulting count reaches
        // this page through the local_audio_change broadcast.
        LocalMusicManager.refreshLocalAudiosNow();
    }

    /**
     * Positions 0 and 1 both count as the header region; getHeaderScrollPercent returns 1.0
     * whenever the first visible position is not 0.
     */
    private boolean isHeaderVisible() {
        return listView.getFirstVisiblePosition() == 0 || listView.getFirstVisiblePosition() == 1;
    }

    /**
     * Returns 0 when the list has no children yet. When the header is the first child, its
     * distance scrolled off the top is divided by its height minus 48 dp, the part that can scroll
     * away: a 400 px header at density 3 (48 dp = 144 px) scrolled 128 px up gives 128 / 256 =
     * 0.5.
     */
    private float getHeaderScrollPercent() {
        View firstItemView = listView.getChildAt(0);
        if (firstItemView == null)
            return 0.0f;
        //只有当第一个Item为HeaderView的时候才进行计算
        if (listView.getFirstVisiblePosition() == 0) {
            float itemTop = Math.abs(firstItemView.getTop());
            float itemHeight = firstItemView.getHeight() - dpToPx(48);
            return itemTop / itemHeight;
        }
        return 1.0f;
    }

    /**
     * Rounds to the nearest pixel: 48 dp at density 2.0 is 48 * 2 + 0.5 = 96.5, truncated to 96.
     */
    private int dpToPx(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters: the receiver is registered first and may at once replay a pending login,
        // which reaches the work handler through the lazy getter; presenter.start runs before
        // initPlaylistAdapter because the adapter is built from presenter.getMyPlaylists().
        super.onActivityCreated(savedInstanceState);
        registerReceiver();
        getUiHandler();
        getWorkHandler();
        presenter.start();
        initPlaylistAdapter();
        // A new weakly referencing callback is added on each call, so scan events update this
        // fragment's tile without holding the fragment.
        ScanUtil.getInstance(getApplicationContext()).addListener(new ScanCallback(this));
        // Seeds the local tile with the count LocalMusicManager already holds, before any
        // broadcast arrives.
        updateLocalMusicCount(LocalMusicManager.localMusicCount.intValue());
        // 注册eventbus
        EventBusKeys.register(getApplicationContext().getClassLoader(), getActivity().getClass().getName(),
                this);
        // onBootFinished unregisters this observer itself, so the boot work runs once per
        // registration.
        BootTaskManager.getInstance().register(this);
        refreshPlaylistsIfNeeded();
    }

    //加载最新的播放列表
    private void refreshPlaylistsIfNeeded() {
        // Does nothing once the fragment is no longer alive; otherwise local and cloud playlists
        // are requested only on the first call, the cloud load with false as its argument.
        if (!isAlive()) {
            return;
        }
        if (!hasRefreshed) {
            presenter.loadLocalPlaylists();
            presenter.loadCloudPlaylists(false);
        }
        // Set even when no load was issued; onPlaylistsLoaded sets it too.
        hasRefreshed = true;
    }

    private void registerReceiver() {
        // One receiver instance serves all actions listed below; each action is dispatched by name
        // in ViperReceiver.onReceive.
        receiver = new ViperReceiver(this);
        IntentFilter filter = new IntentFilter();
        // 登录成功
        filter.addAction("com.zaltatro.viper.user_login_success");
        // 云音乐保存
        filter.addAction("com.zaltatro.viper.cloud_music_saved");
        // 用户登出
        filter.addAction("com.zaltatro.viper.user_logout");
        // 本地音乐数量更新
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        // 加入下载管理
        filter.addAction("com.zaltatro.viper.add_to_download_manager");
        // 从下载管理移除
        filter.addAction("com.zaltatro.viper.remove_from_download_manager");
        // 下载状态
        filter.addAction("com.zaltatro.viper.action.download_complete");
        // 下载状态刷新
        filter.addAction("com.zaltatro.viper.action.download_list_refresh");
        filter.addAction("com.zaltatro.viper.action.ACTION_CLEAR_NAVIGATION_LOCAL_MUSIC_NEW_BUBBLE");
        filter.addAction("com.zaltatro.viper.action.ACTION_UPDATE_NAVIGATION_MORE_NEW_STATE");
        filter.addAction("com.zaltatro.android.userinfo.refrese_success");
        // 本地匹配
        filter.addAction("com.zaltatro.viper.action.ACTION_NAVIGATION_MATCH_STATE");
        // 网络连接状态变化
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // 换肤
        filter.addAction("com.zaltatro.viper.skin_changed");
        filter.addAction("com.zaltatro.viper.start_kuqun_fragment");
        filter.addAction("com.zaltatro.viper.share_contacts");
        // 听歌历史改变
        filter.addAction("com.zaltatro.viper.action.listen_history_manipulation");
        // 添加本地收藏
        filter.addAction("com.zaltatro.viper.add_local_fav_success");
        // 添加网络收藏
        filter.addAction("com.zaltatro.viper.add_net_fav_success");
        filter.addAction("com.zaltatro.viper.refresh_my_fav_num");
        // 删除云音乐
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("com.zaltatro.viper.action.listen_play_time");
        // 同步云端歌单
        filter.addAction("com.zaltatro.viper.mymusic.fav.cloudsycing");
        filter.addAction("com.zaltatro.android.music.listen_part_changed");
        // 歌曲hash更新
        filter.addAction("com.zaltatro.android.music.music_hash_updated");
        //U盘歌曲上传云盘
        filter.addAction("com.zaltatro.viper.action.download_external_disk_complete");
        // Holding LoginManager.loginLock across the state change, the registration and the check
        // lets no other user of that lock change state in between. A state of 1 is moved to 2
        // before the receiver is registered. If the state is still 2 afterwards, the login-success
        // handling is replayed once, directly, and the state is reset to 0. The receiver's own
        // login branch also zeroes the state under the same lock, so the login work runs once per
        // pending state.
        synchronized (com.zaltatro.common.useraccount.login.LoginManager.loginLock) {
            if (com.zaltatro.common.useraccount.login.LoginManager.loginSuccessState == 1) {
                com.zaltatro.common.useraccount.login.LoginManager.loginSuccessState = 2;
            }
            BroadcastUtils.registerLocal(receiver, filter);
            if (com.zaltatro.common.useraccount.login.LoginManager.loginSuccessState == 2) {
                if (DebugLog.DEBUG) DebugLog.debug("ViperMainFragment", "ViperMainFragment 发出登录成功广播");
                receiver.onReceive(null, new Intent("com.zaltatro.viper.user_login_success"));
                com.zaltatro.common.useraccount.login.LoginManager.loginSuccessState = 0;
            }
        }

    }

    /**
     * Created on first use against the main looper, so messages sent from the work thread are
     * handled on the UI thread.
     */
    private Handler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new UiHandler(this, Looper.getMainLooper());
        }
        return uiHandler;
    }

    /**
     * Created on first use on the looper from getWorkLooper, so database and network queries run
     * off the UI thread.
     */
    private Handler getWorkHandler() {
        if (workHandler == null) {
            workHandler = new WorkHandler(getWorkLooper(), this);
        }
        return workHandler;
    }

    /**
     * Writes the local-music count into its tile. During a scan the tile shows zero. While
     * matchListener is registered, the text is left to match progress and only the covers reload.
     * Otherwise n = -1 means unknown and is replaced by the saved count, itself -1 when never
     * saved, which then shows 0; for example n = -1 with a saved count of 120 shows 120. Any other
     * n is treated as a fresh count.
     */
    private void updateLocalMusicCount(int n) {
        if (ScanUtil.getInstance(getApplicationContext()).isScanActive()) {
            localMusicCountText.setText(getString(R.string.viper_main_menu_song_number, 0));
        } else if (!MatchManager.getInstance().hasListener(matchListener)) {
            if (n == -1) {
                n = LocalMusicManager.getSavedCount();
                localMusicCountText.setText(
                        getString(R.string.viper_main_menu_song_number, (n == -1 ? 0 : n)));
                if (n == -1) {
                    n = 0;
                }
            } else {
                // Only a known, freshly reported count queues the one-time local-music upload,
                // stores the count in MyMusicCounter and triggers the backup reminder check.
                localMusicCountText.setText(
                        getString(R.string.viper_main_menu_song_number, n));
                requestUploadLocalMusic();
                MyMusicCounter.setLocalCount(n);
                BackupReminder.check();
            }
            // Whichever branch ran above, the tile ends up showing n, where n is already 0 if both
            // the argument and the saved count were -1.
            if (localMusicCountText != null) {
                localMusicCountText.setText(getString(R.string.viper_main_menu_song_number, n));
            }
        }
        // Covers are reloaded on every call, including during a scan or while match progress owns
        // the text.
        loadLocalMusicCovers();
    }

    /**
     * Shows up to three album covers of local songs on the local tile. The io thread collects
     * non-zero audio IDs, keeps at most the first 200 of them, fetches their cover URLs in one
     * batch, and returns the non-empty URLs in song order. The main thread then shows the first
     * three of those URLs.
     */
    private void loadLocalMusicCovers() {
        if (localCoverTask != null) {
            localCoverTask.unsubscribe();
        }
        localCoverTask = Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                // The in-memory list is read on the io thread; a song with audio ID 0 has no ID to
                // look up a cover by and is skipped.
                List<LocalMusic> musics = LocalMusicManager.localMusicList.getList();
                List<Long> originIds = new ArrayList<>();
                Map<Long, LocalMusic> musicMap = new HashMap<>();
                for (LocalMusic localMusic : musics) {
                    long audioId = localMusic.getAudioId();
                    if (audioId == 0) {
                        continue;
                    }
                    originIds.add(audioId);
                    musicMap.put(audioId, localMusic);
                }
                //歌曲多的时候只取前面200首
                if (originIds.size() > 200) {
                    originIds = originIds.subList(0, 200);
                }
                // One batched lookup returns a map from audio ID to cover URL; IDs it has no entry
                // for produce no cover.
                Map<Long, String> covers = AlbumCoverLoader.getCoverUrls(originIds);
                //update localmusic cover
                for (Map.Entry<Long, String> entry : covers.entrySet()) {
                    // Each URL found is also written onto the LocalMusic objects returned by
                    // localMusicList.getList(), so those objects carry the cover from now on.
                    long audioId = entry.getKey();
                    String imgUrl = entry.getValue();
                    LocalMusic localMusic = musicMap.get(audioId);
                    if (localMusic != null && !TextUtils.isEmpty(imgUrl)) {
                        localMusic.setCoverUrl(imgUrl);
                    }
                }
                // Empty URLs are dropped while order is kept: for IDs a, b, c, d where b has no
                // cover, the list is [a, c, d] and the three tiles show those covers.
                List<String> list = new ArrayList<>();
                for (Long id : originIds) {
                    String cover = covers.get(id);
                    if (TextUtils.isEmpty(cover)) {
                        continue;
                    }
                    list.add(cover);
                }
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<String>>() {
                    @Override
                    public void onNext(List<String> list) {
                        super.onNext(list);
                        // Cleared so the next load does not try to unsubscribe a finished task.
                        localCoverTask = null;
                        if (list == null)
                            return;
                        ImageView cover0 = (ImageView) localMusicLayout.findViewById(R.id.iv_local_music_cover0);
                        ImageView cover1 = (ImageView) localMusicLayout.findViewById(R.id.iv_local_music_cover1);
                        ImageView cover2 = (ImageView) localMusicLayout.findViewById(R.id.iv_local_music_cover2);
                        // All three tiles are reset to the placeholder first, so a list shorter
                        // than three leaves the remaining tiles blank instead of showing older
                        // covers.
                        cover0.setImageResource(R.drawable.viper_special_default_bg2);
                        cover1.setImageResource(R.drawable.viper_special_default_bg2);
                        cover2.setImageResource(R.drawable.viper_special_default_bg2);
                        if (list.isEmpty()) {
                            return;
                        }
                        String coverUrl0 = list.get(0);
                        loadCover(coverUrl0, cover0);
                        if (list.size() < 2) {
                            return;
                        }
                        String coverUrl1 = list.get(1);
                        loadCover(coverUrl1, cover1);
                        if (list.size() < 3) {
                            return;
                        }
                        String coverUrl2 = list.get(2);
                        loadCover(coverUrl2, cover2);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the tiles keep whatever they showed before; only the task
                        // field is cleared.
                        localCoverTask = null;
                    }
                });
    }

    /**
     * 请求上传本地音乐信息
     */
    private void requestUploadLocalMusic() {
        // Queues at most one local-music info upload per fragment instance; if the work handler
        // does not exist yet the flag stays false, so a later call can still queue it.
        if (uploadScheduled || workHandler == null) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.debug("ViperMainFragment", "上传本地歌曲信息");
        }
        // Removing a pending copy first keeps at most one upload message in the queue.
        workHandler.removeMessages(MSG_UPLOAD_LOCAL_INFO);
        Message msg = workHandler.obtainMessage(MSG_UPLOAD_LOCAL_INFO);
        workHandler.sendMessage(msg);
        uploadScheduled = true;
    }

    /**
     * Sets up the list delegate callbacks: a row menu toggles through the adapter, menu items act
     * on the playlist at that row, and a row tap opens the playlist page or, for the import entry,
     * the import flow.
     */
    private void initListDelegate() {
        enableListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public void onMenuOpened(int pos) {
                if (playlistAdapter != null) {
                    playlistAdapter.toggleItemMenu(pos);
                }
            }

            @Override
            public boolean onItemLongClick(int pos) {
                return false;
            }

            @Override
            public void onMenuItemClick(MenuItem item, final int pos, View view) {
                // Each menu action starts by fixing the row's playlist; a position the adapter
                // cannot resolve ends the action with no effect.
                selectedPlaylist = playlistAdapter.getPlaylist(pos);
                if (selectedPlaylist == null) {
                    return;
                }
                // List type 0 is treated as a self-built playlist and every other type as a
                // collected one; the resulting path names the source in statistics and play or
                // download paths.
                playlistSourceName = selectedPlaylist.getListType() == 0 ? "自建歌单" : "收藏歌单";
                final String playlistPath = "/收藏/歌单" + "/" + playlistSourceName + "/" + selectedPlaylist.getName();
                // Stored so the download, delete and set-top branches and deletePlaylist can fetch
                // the same playlist again through playlistAdapter.getPlaylist(selectedPosition).
                selectedPosition = pos;
                switch (item.getItemId()) {
                    case R.id.pop_rightmenu_play: {
                        // An empty playlist only shows a toast; nothing is queued or played.
                        if (selectedPlaylist.getSongCount() <= 0) {
                            showTextToast(getContext().getString(R.string.kg_my_cloud_playlist_activity_playlist_empty_message));
                            return;
                        }
                        // Songs are read synchronously on the UI thread, and play starts at index
                        // 0 of the whole list; an empty or null result starts nothing.
                        List<KGPlaylistMusic> list = PlaylistSongDao.getPlaylistSongs(selectedPlaylist.getPlaylistId(), "/收藏/歌单"
                                + "/" + playlistSourceName + "/" + selectedPlaylist.getName());
                        if (list != null && list.size() > 0) {
                            UserVipHelper.setPlaySource("自建歌单");
                            KGMusic[] playArr = new KGMusic[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                playArr[i] = list.get(i).getMusic();
                            }
                            PlaybackServiceUtil.playAll(getContext(), playArr, 0, -3L, getPagePath(), getContext().getMusicFeesDelegate());
                        }
                        break;
                    }
                    case R.id.pop_rightmenu_playlater: {
                        if (selectedPlaylist.getSongCount() <= 0) {
                            showTextToast(getContext().getString(R.string.kg_my_cloud_playlist_activity_playlist_empty_message));
                            return;
                        }
                        // Play-later is tracked at once, but the play path, play source and
                        // presenter call only happen after the fly-in animation reports it has
                        // finished.
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MENU_PLAY_LATER).setSvar1(playlistSourceName).setSource(playlistPath));
                        FlyAnimationUtil.flyInToPlaylist(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                ViperUtils.setPlayPath("/自建歌单");
                                UserVipHelper.setPlaySource("自建歌单");
                                presenter.onPlayLaterAdded();
                            }
                        });
                        break;
                    }
                    case R.id.pop_rightmenu_addsong: {
                        // Opens the song picker with the same argument bundle used to open the
                        // playlist page.
                        startFragment(AddToPlaylistFragment.class,
                                ViperMainFragment.buildPlaylistArgs(selectedPlaylist));
                        break;
                    }
                    case R.id.pop_rightmenu_download: {
                        // A second tap within 1.5 s is ignored, then a lack of network refuses it.
                        // Both return before the play source is set.
                        if (FeeChecker.isFastDoubleClick()) {
                            return;
                        }
                        if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
                            showResToast(R.string.no_network);
                            return;
                        }

                        // The play source is set only after both checks above pass, so a rejected
                        // tap leaves it untouched.
                        UserVipHelper.setPlaySource("自建歌单");

                        Playlist playlist = playlistAdapter.getPlaylist(selectedPosition);

                        downloadPlaylist(playlistPath, playlist);

                        // The statistics path is picked by name first and list type second; for
                        // example a self-built list named "我喜欢" takes the first branch even though
                        // list type 0 would also match the third.
                        String fo = "";
                        if ("我喜欢".equals(playlist.getName())) {
                            fo = "/收藏/歌单/自建歌单/我喜欢";
                        } else if ("默认收藏".equals(playlist.getName())) {
                            fo = "/收藏/歌单/自建歌单/默认收藏";
                        } else if (playlist.getListType() == 0) {
                            fo = "/收藏/歌单/自建歌单";
                        } else {
                            fo = "/收藏/歌单/收藏歌单";
                        }

                        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.DOWNLOAD_ALL).setFo(fo));

                        break;
                    }

                    case R.id.pop_rightmenu_delete: {
                        // A logged-in user (non-zero user ID) can delete only in online mode and
                        // with a network, since the list is also deleted in the cloud; offline
                        // mode shows the offline dialog and no network shows a toast. A guest
                        // deletes locally with no checks.
                        PlaylistTraceReporter.getInstance().reportFolderTrace(selectedPlaylist.getListType(), 24);
                        if (UserVipHelper.getUserId() != 0) {
                            if (!LoginManager.isOnlineMode()) {
                                SystemUtils.showOfflineModeDialog(getContext());
                                return;
                            } else {
                                if (SystemUtils.isNetworkAvailable(getContext())) {
                                    deletePlaylist();
                                } else {
                                    showResToast(R.string.kg_mycloud_playlist_cant_delete);
                                }
                            }
                        } else {
                            deletePlaylist();
                        }
                        break;
                    }
                    // Set-top hands a copy of the adapter's current order to the presenter
                    // together with the playlist's ID and type.
                    case R.id.pop_rightmenu_settop: {
                        Playlist playlist = playlistAdapter.getPlaylist(selectedPosition);
                        if (playlist != null) {
                            setPlaylistTop(playlist);
                        }
                        break;
                    }
                    case R.id.pop_rightmenu_rename: {
                        // A guest renames in place through CloudPlaylistHelper; a logged-in user
                        // is sent to the edit page with only the playlist ID in the bundle.
                        if (UserVipHelper.getUserId() == 0) {
                            CloudPlaylistHelper.getInstance().renamePlaylist(getContext(), selectedPlaylist);
                        } else {
                            PlaylistTraceReporter.getInstance().reportFolderTrace(selectedPlaylist.getListType(), 23);
                            Bundle bundle = new Bundle();
                            bundle.putInt("playlistId", selectedPlaylist.getPlaylistId());
                            startFragment(MyCloudPlayListEditFragment.class, bundle);
                        }
                        break;
                    }
                    case R.id.pop_rightmenu_shareto: {
                        // Shares the playlist with share source "15" and type "2"; a guest is
                        // shown under the guest name string instead of the account name.
                        CounterSignSharer.shareSongs(getContext(),
                                new CounterSignPlaylist(selectedPlaylist.getCloudId(), selectedPlaylist.getListType(),
                                        selectedPlaylist.getCreateUserName(), selectedPlaylist.getCreateUserId()),
                                ShareHelper.buildMyPlaylistShareList(getActivity(), selectedPlaylist.getName(),
                                        selectedPlaylist.buildIconUrl(0, false), null,
                                        UserVipHelper.getUserId(), selectedPlaylist.getCloudId(), getSourcePath(),
                                        selectedPlaylist.getListType(), !LoginManager.isLoggedIn() ? getString(R.string.ku_user_name_guest) : UserVipHelper.getUserName())
                                        .setShareSource("15").setShareType("2"),
                                null, selectedPlaylist.getVersion(), selectedPlaylist.getListType(),
                                true);
                        PlaylistTraceReporter.getInstance().reportPlaylistTrace(
                                selectedPlaylist.getListType(),
                                selectedPlaylist.getName(), 21);
                        break;
                    }

                    default:
                        break;

                }
            }

            @Override
            public void onItemClick(ListView l, View v, int position, long id) {
                // Only Playlist items act; header and footer positions yield other objects or null
                // and are ignored.
                Object item = l.getAdapter().getItem(position);
                if (item != null && item instanceof Playlist) {
                    Playlist list = (Playlist) item;
                    // An entry whose ID is not positive is never opened as a playlist; if its name
                    // equals the import label, a logged-in user goes to playlist import and a
                    // guest to login, and any other such entry does nothing.
                    if (list.getPlaylistId() <= 0) {

                        if (getResources().getString(R.string.viper_import_playlist_string).equals(list.getName())) {
                            if (LoginManager.isLoggedIn()) {
                                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20142));
                                NavigationUtils.openImportPlaylist(ViperMainFragment.this, 0);
                            } else {
                                NavigationUtils.startLogin(getContext());
                            }
                        }
                        return;
                    }
                    // A real playlist is reported to the presenter, an APM measurement "42127" is
                    // started with the tab derived from list type and name, and its page opens
                    // with buildPlaylistArgs.
                    presenter.onPlaylistClick(list);
                    ApmForegroundModel.getInstance().begin("42127");
                    ApmForegroundModel.getInstance().addBusinessParam("42127",
                            "tab", ApmTabUtil.getTab(list.getListType(), list.getName()));
                    startFragment(MyCloudMusicListFragment.class, ViperMainFragment.buildPlaylistArgs(list));
                }
            }
        });
        // Enables per-row menus on the delegate, then lets the base class set up its remaining
        // delegates.
        getListDelegate().setItemMenuEnabled(true);
        initDelegates();
    }

    /**
     * 构建打开歌单页所需的参数
     *
     * @param playlist 要打开的歌单
     * @return 歌单页参数
     */
    public static Bundle buildPlaylistArgs(Playlist playlist) {
        // Builds the bundle for MyCloudMusicListFragment. Both playlist_id and list_id carry the
        // local playlist ID, while cloudListId carries the cloud ID; is_cloud_playlist is true
        // only for a positive user ID.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_form_my_fragment", true);
        bundle.putInt("activity_index_key", 19);
        bundle.putBoolean("is_cloud_playlist", UserVipHelper.getUserId() > 0);
        bundle.putString("title_key", playlist.getName());
        bundle.putInt("playlist_id", playlist.getPlaylistId());
        bundle.putInt("list_id", playlist.getPlaylistId());
        bundle.putInt("cloudListId", playlist.getCloudId());
        bundle.putLong("cloudUserId", UserVipHelper.getUserId());
        bundle.putString("playlist_name", playlist.getName());
        bundle.putInt("source_type", 0);
        // List type 0 counts as self-built, any other type as collected; the result goes into
        // key_custom_identifier.
        String listSourcePath = playlist.getListType() == 0 ? "自建歌单" : "收藏歌单";
        bundle.putBoolean("from_discovery", false);
        bundle.putString("key_custom_identifier", listSourcePath);
        // A self-built list shows the current user as owner, with -1 as user ID for a guest; a
        // collected list shows its creator's ID and name and an empty picture path.
        if (playlist.getListType() == 0) {
            bundle.putString("list_user_pix_path", CommonSettingPrefs.getInstance().getUserImageSavePath());
            bundle.putLong("list_user_id",
                    UserVipHelper.getUserId() == 0 ? -1 : UserVipHelper.getUserId());
            bundle.putString("list_user_name",
                    UserVipHelper.getUserName());
        } else {
            bundle.putString("list_user_pix_path", "");
            bundle.putLong("list_user_id", playlist.getCreateUserId());
            bundle.putString("list_user_name",
                    playlist.getCreateUserName());
        }
        bundle.putInt("list_type", playlist.getListType());
        bundle.putInt("status", playlist.getStatus());
        bundle.putInt("list_source", playlist.getSource());
        bundle.putString("intro", playlist.getIntroduction());
        // For list type 1 the creator's version is passed as versionCode, for any other type the
        // playlist's own version.
        if (playlist.getListType() == 1) {
            bundle.putInt("versionCode", playlist.getCreateVersion());
        } else {
            bundle.putInt("versionCode", playlist.getVersion());
        }
        bundle.putInt("musiclib_id", playlist.getMusicLibId());
        bundle.putString("global_collection_id", playlist.getGlobalId());
        return bundle;
    }

    /**
     * Builds the adapter from presenter.getMyPlaylists(), so presenter.start must already have
     * run.
     */
    private void initPlaylistAdapter() {
        playlistAdapter = new ViperMyCloudPlayListAdapter(this,
                presenter.getMyPlaylists(),
                1,
                getListDelegate(), getSourcePath());
        // The menu listener is an empty implementation; row menu actions are handled by the list
        // delegate callback set in initListDelegate.
        playlistAdapter.setMenuListener(new ViperMyCloudPlayListAdapter.PlaylistMenuListener() {
        });
        // Removing before adding keeps exactly one copy of the spacer footer however often this
        // runs; ListView would otherwise add the same footer again.
        getListDelegate().removeFooterView(emptyView);
        getListDelegate().addFooterView(emptyView);
        getListDelegate().setAdapter(playlistAdapter);
    }

    private void initViews() {
        // Pads the status bar view to the system status bar height so the top bar sits below it.
        SystemUtils.setStatusBarHeight(this.findViewById(R.id.v_statusbar), getActivity());
        rootEmptyView = findViewById(R.id.root_empty_view);
        listView = (D1PullListView) this.findViewById(android.R.id.list);
        headerTabBg = findViewById(R.id.header_tab_bg);
        // The slide, message, red-dot and search views live inside the top bar, so they are found
        // under headerTabBg.
        slideImage = (ImageView) headerTabBg.findViewById(R.id.main_tab_slide);
        slideImage.setOnClickListener(this);
        messageView = headerTabBg.findViewById(R.id.main_tab_message);
        messageView.setOnClickListener(this);
        messageRedIcon = (ImageView) headerTabBg.findViewById(R.id.main_tab_message_red_icon);
        searchImage = (ImageView) headerTabBg.findViewById(R.id.main_tab_search);
        searchImage.setOnClickListener(this);

        hifiVipInvalidView = findViewById(R.id.hifi_vip_state_invalid);
        TextView vipInvalidTextView = (TextView) findViewById(R.id.hifi_vip_state_invalid_text);
        // The text is parsed with Html.fromHtml so its trailing login link is drawn in colour; the
        // whole invalid-state bar opens the login screen when tapped.
        vipInvalidTextView.setText(Html.fromHtml("账号登录状态已失效，请重新<font color='#19b5f0'>登录账号&gt;</font>"));
        hifiVipInvalidView.setOnClickListener(this);

        listenCardLayout = findViewById(R.id.viper_listen_card_main_fragment_layout);
        // The listen card is shown only when DisplayUtils reports it is open; UserInfoEvent can
        // later show or hide it.
        if (com.zaltatro.common.utils.DisplayUtils.isListenCardOpen()) {
            showListenCard();
        } else {
            listenCardLayout.setVisibility(View.GONE);
        }
        listenCardLayout.setOnClickListener(this);

        // Inflated with the list as parent so it gets list layout params, but not attached;
        // onViewCreated adds it as the list header.
        headerView = getLayoutInflater().inflate(R.layout.viper_main_fragment_header_menus, listView, false);
        headerLayout = headerView.findViewById(R.id.header_layout);
        menusLayout = headerView.findViewById(R.id.menus_layout);
        // A no-op click listener makes the header view clickable, so taps on empty parts of the
        // header are taken by it.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // A bottom spacer that initPlaylistAdapter and refreshPlaylistView add as the list footer;
        // its height is set to 100 dp right away.
        emptyView = getLayoutInflater().inflate(R.layout.viper_bottom_tab_empty_view, listView, false);
        fixEmptyViewHeight();
        vipEntryView = (VipEntryView) headerLayout.findViewById(R.id.vip_entry);
        unloginTip = headerLayout.findViewById(R.id.unlogin_tip);
        unloginArrow = headerLayout.findViewById(R.id.iv_unlogin_arrow);
        localMusicLayout = menusLayout.findViewById(R.id.ll_local_music);
        favouriteLayout = menusLayout.findViewById(R.id.ll_my_favourite);
        recentlyPlayLayout = menusLayout.findViewById(R.id.ll_recently_play);
        buyedMusicLayout = menusLayout.findViewById(R.id.ll_buyed_music);
        localMusicCountText = (TextView) menusLayout.findViewById(R.id.tv_local_music_count);
        privateCloudCountText = (TextView) menusLayout.findViewById(R.id.tv_private_cloud_music_count);
        buyedMusicCountText = (TextView) menusLayout.findViewById(R.id.tv_buyed_music_count);
        recentlyPlayCountText = (TextView) menusLayout.findViewById(R.id.tv_recently_play_music_count);
        // Tab colours come from resources once; updatePlaylistTabs swaps them between the two
        // tabs.
        selectedTabColor = getResources().getColor(R.color.viper_main_playlist_tab_select_color);
        normalTabColor = getResources().getColor(R.color.viper_main_playlist_tab_normal_color);
        myPlaylistText = (TextView) menusLayout.findViewById(R.id.my_playlist_text);
        myPlaylistText.setOnClickListener(this);
        favPlaylistText = (TextView) menusLayout.findViewById(R.id.fav_playlist_text);
        favPlaylistText.setOnClickListener(this);

        myPlaylistCountText = (TextView) menusLayout.findViewById(R.id.my_playlist_count_text);
        favPlaylistCountText = (TextView) menusLayout.findViewById(R.id.fav_playlist_count_text);

        addToPlaylistView = menusLayout.findViewById(R.id.view_add_to_my_play_list);
        importPlaylistView = menusLayout.findViewById(R.id.view_import_play_list);
        sortPlaylistView = menusLayout.findViewById(R.id.view_sort_play_list);
        sortPlaylistView.setOnClickListener(this);

        couponLayout = headerLayout.findViewById(R.id.my_coupon_layout);
        couponLeftLayout = headerLayout.findViewById(R.id.my_coupon_left_layout);
        couponLeftLayout.setOnClickListener(this);
        couponCloseLayout = headerLayout.findViewById(R.id.my_coupon_close_layout);
        couponCloseLayout.setOnClickListener(this);

        hifiUserHeaderImage = (ImageView) headerLayout.findViewById(R.id.hifi_user_header_img);
        nickNameText = (TextView) headerLayout.findViewById(R.id.user_nick_name_text);
        benefitsLayout = headerLayout.findViewById(R.id.viper_benefits_layout);
        benefitsSwitcher = (BenefitsVerticalTextSwitcher) headerLayout.findViewById(R.id.repo_benefits_text);

        // The ticker starts with one default line; updateBenefitsText later replaces it with
        // configured titles.
        ArrayList<String> textList = new ArrayList<>();
        textList.add(getString(R.string.viper_benefits_default_text));
        benefitsSwitcher.setTextList(textList);
        // The benefits bar is visible only when the config value is 1; a missing value defaults to
        // 0 and hides it.
        if (ConfigManager2.getInstance().getInt(AppConfigKeys.listenSwitchparamViperWelfare, 0) == 1) {
            //由配置开关控制
            benefitsLayout.setVisibility(View.VISIBLE);
        } else {
            benefitsLayout.setVisibility(View.GONE);
        }
        benefitsLayout.setOnClickListener(this);

        hifiUserHeaderImage.setOnClickListener(this);
        nickNameText.setOnClickListener(this);
        hifiGradeLayout = (LinearLayout) headerLayout.findViewById(R.id.user_hifi_grade_layout);
        hifiGradeText = (TextView) headerLayout.findViewById(R.id.user_hifi_grade_text);
        hifiGradeImage = (ImageView) headerLayout.findViewById(R.id.user_hifi_grade_image);
        // The grade badge records the charge source before opening the configured hi-fi VIP grade
        // page.
        hifiGradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViperChargeSource.setSourceId(ViperChargeSource.sourceId200301);
                NavigationUtils.startHiFiVipInfoWeb(getActivity(), ConfigManager2.getInstance().getString(
                        AppConfigKeys.listenHifiStaticVipGrade));
            }
        });
    }

    /**
     * Each display of the card is tracked, then its texts are filled in for today's status.
     */
    private void showListenCard() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(),
                TraceIds.LISTEN_CARD_SHOW).setSvar1("我的页面"));
        listenCardLayout.setVisibility(View.VISIBLE);
        updateListenCardText();
    }

    /**
     * Listen-card status 1 shows the finished texts; any other status shows the not-yet-reached
     * texts.
     */
    private void updateListenCardText() {
        final TextView finishView = (TextView) findViewById(R.id.viper_listen_card_btn);
        final TextView textView = (TextView) findViewById(R.id.viper_listen_card_text);
        if (UserVipHelper.getListenCardStatus() == 1) {
            finishView.setText("已完成");
            textView.setText("会员已到账\n明天继续噢");
        } else {
            finishView.setText("未达标");
            textView.setText("听歌一小时\n赠会员体验");
        }
    }

    /**
     * Tiles and playlist action views all route to onClick below.
     */
    private void initMenuClicks() {
        localMusicLayout.setOnClickListener(this);
        favouriteLayout.setOnClickListener(this);
        recentlyPlayLayout.setOnClickListener(this);
        buyedMusicLayout.setOnClickListener(this);
        addToPlaylistView.setOnClickListener(this);
        importPlaylistView.setOnClickListener(this);
    }

    /**
     * A guest is sent to the login fragment with this page's source path; a logged-in user opens
     * the asset page.
     */
    private void openBuyedMusic() {
        if (!LoginManager.isLoggedIn()) {
            KGSystemUtil.startLoginFragment(getActivity(), false, getSourcePath());
        } else {
            NavigationUtils.startMyAssetFromCenter(this, false);
        }
    }

    @Override
    public void onClick(View view) {
        // One switch for all clickable views registered with this fragment; view IDs without a
        // case are ignored.
        switch (view.getId()) {
            case R.id.viper_listen_card_main_fragment_layout:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(),
                        TraceIds.LISTEN_CARD_CLICK).setSvar1("我的页面"));
                // The presenter performs the actual listen-card request with this page's name as
                // source.
                ListenCardPresenter.getInstance().requestListenCard(this, "我的页面");
                break;
            case R.id.ll_local_music:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ENTER_LOCAL_MUSIC).setSource("/本地音乐"));
                openLocalMusic();
                break;
            case R.id.ll_buyed_music:
                openBuyedMusic();
                break;
            case R.id.ll_my_favourite: {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.FAV_CLICK).setSource("/我喜欢"));
                // The favourite page opens when the user is logged in, the default favourite list
                // (-1) has songs, or any favourite playlists exist; otherwise the empty favourite
                // page opens.
                ArrayList<Playlist> favList = KGPlayListDao.getPlaylistsWithFavorite(1, false);
                if ((LoginManager.isLoggedIn() || (PlaylistSongDao.countSongs(-1) > 0)
                        || favList.size() > 0)) {
                    NavigationUtils.startFavMain(this);
                } else {
                    NavigationUtils.startEmptyFav(this);
                }
                break;
            }
            case R.id.viper_more_fav: {
                // Same test as the favourite tile, but this view opens the favourite page on its
                // playlist tab.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.FAV_CLICK).setSource("/我喜欢"));
                ArrayList<Playlist> favList = KGPlayListDao.getPlaylistsWithFavorite(1, false);
                if ((LoginManager.isLoggedIn() || (PlaylistSongDao.countSongs(-1) > 0)
                        || favList.size() > 0)) {
                    NavigationUtils.startFavMainPlaylistTab(this);
                } else {
                    NavigationUtils.startEmptyFav(this);
                }
                break;
            }

            case R.id.ll_recently_play:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_RECENT_PLAYLIST).setSource("/最近播放"));
                NavigationUtils.startRecentHistory(this);
                break;

            case R.id.hifi_user_header_img:
            case R.id.user_nick_name_text:
                // Avatar and nickname both lead to the user centre when logged in, otherwise to
                // the login activity.
                onHeaderClick();
                break;

            case R.id.hifi_vip_state_invalid:
                openLogin();
                break;

            case R.id.main_tab_message:
                BackgroundServiceUtil.trackTask(new ClickTraceTask(getContext(), EasyTraceEvent.EVENT_20205));
                NavigationUtils.startViperMessageCenter(getDelegate().getMainFragmentContainer(), null);
                break;
            case R.id.main_tab_search:
                UserCenterNavigator.openSearch(getDelegate().getMainFragmentContainer());
                break;
            case R.id.main_tab_slide:
                getDelegate().showMenu(true);
                break;

            case R.id.my_coupon_left_layout:
                KugouWebUtils.startWebActivity(getContext(), 60, "播放", "coupon");
                break;
            // Closing stores the current time; isCouponCooldownOver then hides the coupon until at
            // least one day has passed by DateCheckUtils.daysBetween.
            case R.id.my_coupon_close_layout:
                couponLayout.setVisibility(View.GONE);
                SettingPreferences.getInstance().setMyCouponShow(System.currentTimeMillis());
                break;


            case R.id.my_playlist_text:
                // Switching tabs only changes playlistType and rebuilds the list from data the
                // presenter already holds; nothing is reloaded.
                playlistType = UPDATE_PLAYLIST;
                refreshPlaylistView();
                break;
            case R.id.fav_playlist_text:
                playlistType = UPDATE_FAVLIST;
                refreshPlaylistView();
                break;

            case R.id.view_add_to_my_play_list:
                // New playlists are refused while CloudSyncThread is running; otherwise a guest
                // goes to login and a logged-in user gets the create dialog with an empty song
                // list.
                if (CloudSyncThread.isRunning) {
                    FxToast.showToast(getContext(), "歌单同步中，请稍后再点新建歌单~");
                } else {
                    if (LoginManager.isLoggedIn()) {
                        CloudMusicModel newListModel = new CloudMusicModel();
                        newListModel.setTipText(getContext().getString(R.string.kg_my_cloud_playlist_activity_new_playlist_success_message));
                        CloudPlaylistHelper.getInstance().createPlaylistWithMusic(getContext(), new ArrayList<KGMusic>(), null, false,
                                new ButtonDialog.ClickCallback() {
                                    @Override
                                    public void onBeforeOk() {
                                        PlaylistTraceReporter.getInstance().reportFolderListTrace(11);
                                    }

                                    @Override
                                    public void onAfterOk() {
                                    }

                                    @Override
                                    public void onBeforeCancel() {
                                    }

                                    @Override
                                    public void onAfterCancel() {
                                    }
                                }, newListModel);
                    } else {
                        NavigationUtils.startLogin(getContext());
                    }
                }
                break;
            case R.id.view_import_play_list:
                // Import needs login; a logged-in user is tracked and sent to import with argument
                // 0.
                if (LoginManager.isLoggedIn()) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceEvent.EVENT_20142));
                    NavigationUtils.openImportPlaylist(this, 0);
                } else {
                    NavigationUtils.startLogin(getContext());
                }
                break;
            case R.id.view_sort_play_list:
                // The sort page receives type 1 for the self-built tab and 2 for the collected
                // tab.
                if (LoginManager.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    if (playlistType == UPDATE_PLAYLIST) {
                        bundle.putInt("playlist_type", 1);
                        startFragment(MyPlaylistSortFragment.class, bundle);
                    } else if (playlistType == UPDATE_FAVLIST) {
                        bundle.putInt("playlist_type", 2);
                        startFragment(MyPlaylistSortFragment.class, bundle);
                    }
                } else {
                    NavigationUtils.startLogin(getContext());
                }

                break;
            case R.id.viper_benefits_layout: {
                // Marks the benefits icon flag, records the charge source and opens the configured
                // welfare page with that source ID appended as a query parameter.
                CommonSettingPrefs.getInstance().setViperBenefitsShakeIcon(true);
                ViperChargeSource.setSourceId(ViperChargeSource.sourceIdBenefits);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                        EasyTraceEvent.EVENT_20162).setSvar1("我的"));
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_refresh_vipinfo_when_destory", true);
                KugouWebUtils.openWebFragment("",
                        ConfigManager2.getInstance().getString(AppConfigKeys.listenHifiStaticWelfare) + "?source_id=" + ViperChargeSource.getSourceId(), true, bundle);
                break;
            }
            default:
                break;

        }
    }


    /**
     * Bolds and colours the active tab and shows both list sizes as read from the presenter at
     * this moment.
     */
    private void updatePlaylistTabs() {
        boolean isMyPlaylist = (playlistType == UPDATE_PLAYLIST);
        myPlaylistText.setTextColor(isMyPlaylist ? selectedTabColor : normalTabColor);
        myPlaylistCountText.setTextColor(isMyPlaylist ? selectedTabColor : normalTabColor);

        favPlaylistText.setTextColor(isMyPlaylist ? normalTabColor : selectedTabColor);
        favPlaylistCountText.setTextColor(isMyPlaylist ? normalTabColor : selectedTabColor);

        myPlaylistText.setTypeface(Typeface.defaultFromStyle(isMyPlaylist ? Typeface.BOLD : Typeface.NORMAL));
        favPlaylistText.setTypeface(Typeface.defaultFromStyle(isMyPlaylist ? Typeface.NORMAL : Typeface.BOLD));
        String myPlaylistCount = "" + presenter.getMyPlaylists().size();
        String favPlaylistCount = "" + presenter.getFavPlaylists().size();
        myPlaylistCountText.setText(myPlaylistCount);
        favPlaylistCountText.setText(favPlaylistCount);
    }


    /**
     * If an automatic scan is in progress the scan page opens instead of local music.
     */
    private void openLocalMusic() {
        ScanUtil scanUtil = ScanUtil.getInstance(getApplicationContext());
        if (scanUtil.isScanActive() && scanUtil.isAutoScan()) {
            if ((DebugLog.isDebugBuild() || DebugLog.isEnabled()) && DebugLog.DEBUG) {
                DebugLog.info("localMusicScan", "open ScanFragment");
            }
            NavigationUtils.startScan(this);
        } else {
            NavigationUtils.startLocalMusic((AbsFrameworkFragment) this);
            // show is computed only for the check below; firstVisit is cleared on every pass
            // through this branch.
            boolean show = FreeFlowState.isFreeFlow()
                    || (FreeFlowState.isFreeFlowTrial() && isLevelInRange());
            if (show && (LocalMusicMainFragment.currentTabIndex == 0)) {
                boolean visit = firstVisit;
            }
            firstVisit = false;
        }
    }

    /**
     * Levels 0 to 5 inclusive count as in range; a free-flow trial combines with this range in
     * openLocalMusic.
     */
    private boolean isLevelInRange() {
        int level = com.zaltatro.common.environment.UserVipHelper.getVipLevel();
        return level >= 0 && level <= 5;
    }

    private void openLogin() {
        startActivity(new Intent(getActivity(), KgUserFirstLoginActivity.class));
    }

    private void onHeaderClick() {
        if (LoginManager.isLoggedIn()) {
            BackgroundServiceUtil.trackTask(new ClickTraceTask(getContext(), TraceEvents.USER_CENTER_CLICK));
            Bundle bundle = new Bundle();
            bundle.putInt("source_from", 0);
            NavigationUtils.startViperUserCenter(this, bundle);
        } else {
            openLogin();
        }
    }

    @Override
    public void onPlaylistsLoaded() {
        // Polling is stopped with no network, and also whenever no cloud sync thread is running,
        // in which case the polling flag is cleared too.
        if (!SystemUtils.isNetworkAvailable(KGApplication.getContext())) {
            presenter.stopPolling();
        }
        if (!CloudSyncThread.isRunning) {
            if (presenter.isPolling()) {
                presenter.stopPolling();
                presenter.setPolling(false);
            }
        }
        // 启动耗时只上报一次
        if ((!LoginManager.isLoggedIn() && !StartupState.isApmReported())
                || (presenter.isLocalFavLoaded() && !StartupState.isApmReported())) {
            // Startup APM is reported once, either right away for a guest or, when logged in, once
            // the local favourites have loaded; StartupState remembers that it was sent.
            reportStartupApm();
        }
        // Marks playlists as refreshed so refreshPlaylistsIfNeeded does not request them again.
        hasRefreshed = true;
    }

    private void reportStartupApm() {
        // The flag is set before reporting, so any later onPlaylistsLoaded call skips the report.
        StartupState.setApmReported(true);
        ApmReporter apmManager = ApmReporter.getInstance();
        apmManager.reportFlag(ApmDataEnum.APM_STARTUP_APP, true);

        // A non-empty third-party source is attached as "3rd".
        if (!TextUtils.isEmpty(CommonSettings.getInstance().getThirdPartySource())) {
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_STARTUP_APP, "3rd",
                    CommonSettings.getInstance().getThirdPartySource());
        }
        // A cold start reports "1" for both state_1 and para, any other start "0".
        if (StartupState.isColdStart()) {
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_STARTUP_APP, "state_1", "1");
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_STARTUP_APP, "para", "1");
        } else {
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_STARTUP_APP, "state_1", "0");
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_STARTUP_APP, "para", "0");
        }
        // Both the time update and the end of the record are passed -2L.
        apmManager.updateTimes(ApmDataEnum.APM_STARTUP_APP, -2L);
        apmManager.endData(ApmDataEnum.APM_STARTUP_APP, -2L);
    }

    /**
     * With no playlists, polling stops unless a cloud sync thread is still running.
     */
    @Override
    public void onPlaylistsEmpty() {
        if (!CloudSyncThread.isRunning) {
            if (presenter.isPolling()) {
                presenter.stopPolling();
                presenter.setPolling(false);
            }
        }
    }

    @Override
    public MyCloudPlayListAdapter getCloudPlayListAdapter() {
        return null;
    }

    @Override
    public MyMusicCounter.Listener getMyMusicListener() {
        return null;
    }

    @Override
    public boolean isEditMode() {
        return false;
    }

    @Override
    public void onSyncStarted() {

    }

    @Override
    public void onSyncFinished() {

    }


    @Override
    public void onRefreshStarted() {
    }

    @Override
    public void hideLoadingView() {
    }

    @Override
    public void onShowToast(boolean show, int msgResId, int iconResId) {
        if (show) {
            showResToastWithIcon(msgResId, iconResId);
        }
    }

    @Override
    public Playlist getSelectedPlaylist() {
        return selectedPlaylist;
    }

    /**
     * Rebuilds the list for the active tab. The self-built tab gets an extra import entry with
     * only a name, added at the end of the list obtained from the presenter. The adapter is
     * created on first use, otherwise cleared and refilled, and the footer is re-added once each
     * time.
     */
    @Override
    public void refreshPlaylistView() {
        ArrayList<Playlist> list = new ArrayList<>();
        if (playlistType == UPDATE_PLAYLIST) {
            list = presenter.getMyPlaylists();
            Playlist tempPL = new Playlist();
            tempPL.setName(getResources().getString(R.string.viper_import_playlist_string));
            //添加一个导入歌单入口
            list.add(tempPL);
        } else {
            list = presenter.getFavPlaylists();
        }
        if (playlistAdapter == null) {
            playlistAdapter = new ViperMyCloudPlayListAdapter(this,
                    list,
                    1,
                    getListDelegate(), getSourcePath());
            playlistAdapter.setPlaylistType(playlistType);
            getListDelegate().removeFooterView(emptyView);
            getListDelegate().addFooterView(emptyView);
            getListDelegate().setAdapter(playlistAdapter);
        } else {
            // Clearing first and then setting data replaces the rows instead of appending them;
            // the footer is removed and added again so it stays single and last.
            playlistAdapter.clearData();
            playlistAdapter.setPlaylistType(playlistType);
            playlistAdapter.setData(list);

            getListDelegate().removeFooterView(emptyView);
            getListDelegate().addFooterView(emptyView);
            getListDelegate().refreshAdapter(playlistAdapter);

        }
        // Tab styling and counts follow every rebuild.
        updatePlaylistTabs();
    }

    @Override
    public void onCloudPlaylistLoaded(final boolean isNetError) {
        // Presenter callbacks may arrive off the UI thread, so the handling is posted with
        // runOnUITread.
        runOnUITread(new Runnable() {

            @Override
            public void run() {
                onPlaylistsLoaded();
                dismissProgressDialog();
                hideLoadingView();
                // With an empty or null list, onPlaylistsEmpty runs its polling check; a network
                // error shows a failure toast only to a logged-in user.
                if (presenter.getAllPlaylists() == null || presenter.getAllPlaylists().size() == 0) {
                    onPlaylistsEmpty();
                }
                if (isNetError && UserVipHelper.getUserId() > 0) {
                    showResToastWithIcon(R.string.kg_get_cloud_list_fail, R.drawable.common_toast_fail);
                }
                // Polling is stopped in every case once the cloud result is in.
                presenter.stopPolling();
            }
        });
    }

    @Override
    public void onLocalPlaylistLoaded() {
        // The local result is handled on the UI thread as well: loading state is finished, local
        // playlists are requested again, and polling is stopped.
        runOnUITread(new Runnable() {

            @Override
            public void run() {
                onPlaylistsLoaded();
                hideLoadingView();
                presenter.loadLocalPlaylists();
                dismissProgressDialog();
                presenter.stopPolling();
            }
        });
    }

    @Override
    public void showResToastWithIcon(final int msgStrId, final int iconResId) {
        // A null context, as after the fragment is detached, shows nothing.
        if (getContext() != null) {
            showToastWithIcon(getContext().getResources().getString(msgStrId), iconResId);
        }
    }

    @Override
    public void postPlaylistChanged(boolean isCloudPL) {
        // Other screens learn of the change through EventBus, tagged with cloud or local and the
        // current user ID.
        EventBus.getDefault().post(new PlaylistChangedEvent(isCloudPL, UserVipHelper.getUserId()));
    }

    /**
     * EventBus delivers this on a background thread; the adapter updates the cover of the playlist
     * with the event's list ID.
     */
    public void onEventBackgroundThread(PlaylistCoverEvent event) {
        if (playlistAdapter != null) {
            playlistAdapter.updateCover(event.getListId(), event.getCoverUrl());
        }
    }

    /**
     * The toast is always posted to the UI thread; callers without an icon pass -1, as
     * showTextToast and showResToast do.
     */
    private void showToastWithIcon(final String msgStr, final int iconResId) {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                CustomToast.showIconToast(getContext(), iconResId, msgStr, 0).show();
            }
        });
    }

    private void showTextToast(final String msgStr) {
        showToastWithIcon(msgStr, -1);
    }

    private void showResToast(final int msgResId) {
        showResToastWithIcon(msgResId, -1);
    }

    @Override
    public void sendPageShowTrace() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceEvent.EVENT_20036));
    }

    @Override
    public void onPlaylistsCleared() {

    }

    @Override
    public void onPlaylistCountChanged(int count) {
    }

    @Override
    public void onPlaylistRangeChanged(int start, int end) {
    }

    @Override
    public void onDevicesLoaded(ArrayList<DeviceInforsResult.DeviceSubEntity> list) {
    }

    @Override
    public void onSyncStateChanged(boolean enable) {

    }

    @Override
    public String getSourcePath() {
        // The constant source path is used in statistics, as a query tag when reading playlist
        // songs, and as the source for cloud models and uploads.
        return "我的";
    }

    /**
     * Deletes the playlist at selectedPosition. The io thread collects song hashes and finds their
     * downloaded local files; the main thread then opens the delete dialog with those file IDs, so
     * the user can also remove the files.
     */
    private void deletePlaylist() {
        final Playlist playlist = playlistAdapter.getPlaylist(selectedPosition);
        if (playlist == null) {
            return;
        }
        // A still-running earlier lookup is cancelled; its dialog would refer to an older
        // selection.
        if (deleteTask != null && !deleteTask.isUnsubscribed()) {
            deleteTask.unsubscribe();
        }
        // The progress dialog is dismissed on both the success and the error path below.
        showProgressDialog();
        // just("") followed by observeOn(io) moves the map step onto the io scheduler; the string
        // itself is not used.
        deleteTask = Observable.just("").observeOn(Schedulers.io())
                .map(new Func1<String, long[]>() {
                    @Override
                    public long[] call(String s) {
                        List<KGPlaylistMusic> list = PlaylistSongDao.getPlaylistSongs(playlist.getPlaylistId(),
                                getSourcePath());
                        ArrayList<String> localHashList = new ArrayList<>();
                        // Null rows are skipped; the playlist row's own hash is preferred and the
                        // attached music's hash is used only when that is empty. For example rows
                        // with hashes ["A", "", "C"] where the second music has hash "B" give [A,
                        // B, C].
                        for (KGPlaylistMusic nd : list) {
                            if (nd == null) {
                                continue;
                            } else if (TextUtils.isEmpty(nd.getHashValue())) {
                                if (nd.getMusic() != null && !TextUtils.isEmpty(nd.getMusic().getHash())) {
                                    localHashList.add(nd.getMusic().getHash());
                                }
                            } else {
                                localHashList.add(nd.getHashValue());
                            }
                        }
                        ArrayList<LocalMusic> deleteList = LocalMusicDao.getLocalMusicsByHashStrings(localHashList);
                        ArrayList<Long> listLid = new ArrayList<>();
                        // Only files with a positive file ID are offered for deletion.
                        for (LocalMusic lm : deleteList) {
                            if (lm != null && lm.getFileId() > 0) {
                                listLid.add(lm.getFileId());
                            }
                        }
                        // The matched LocalMusic rows are also stored in VariableStore under key 10057
                        // before the dialog opens.
                        VariableStore.getInstance().putParcelableArray(10057, deleteList.toArray(new LocalMusic[deleteList.size()]));
                        // The boxed IDs are copied into a primitive array, the form
                        // deleteLocalAudioByFileId takes.
                        long[] longIds = new long[listLid.size()];
                        for (int i = 0; i < listLid.size(); i++) {
                            longIds[i] = listLid.get(i);
                        }
                        return longIds;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<long[]>() {
                    @Override
                    public void call(long[] longIds) {
                        dismissProgressDialog();
                        // Opens the confirmation dialog with delete type 14, the title, a question
                        // naming the playlist, and an option to delete downloaded files as well;
                        // cancelling does nothing.
                        KGSystemUtil.deleteLocalAudioByFileId(getContext(), longIds, 14,
                                "删除歌单", "确定删除歌单\u201C" + playlist.getName() + "\u201D？",
                                "同时删除已下载的本地文件", null, new DeleteCallback() {

                                    @Override
                                    public void onConfirm(Intent intent) {
                                        // Confirming removes the row at once, deletes the list
                                        // from the table and, for a logged-in user, in the cloud.
                                        if (playlist != null) {
                                            playlistAdapter.removePlaylist(playlist);
                                            playlistAdapter.notifyDataSetChanged();
                                            CloudDeletePlaylistTask cloudDelete = new CloudDeletePlaylistTask(playlist);
                                            cloudDelete.deleteFromDatabase();
                                            if (UserVipHelper.getUserId() != 0) {
                                                CloudTaskDispatcher.getInstance().dispatch(3, playlist.getPlaylistId(), cloudDelete);
                                            }
                                        }

                                    }

                                    @Override
                                    public void onCancel(Intent intent) {

                                    }
                                });
                    }
                }, new Action1<Throwable>() {
                    // Any error in the lookup only closes the progress dialog and prints the stack
                    // trace; no toast is shown.
                    @Override
                    public void call(Throwable e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                    }
                });

    }

    /**
     * 下载歌单歌曲
     *
     * @param listPath 统计路径
     * @param playlist 要下载的歌单
     */
    private void downloadPlaylist(final String listPath, final Playlist playlist) {
        // Downloads every song of the playlist. The io thread loads the songs, updates pinyin
        // names and fee data, and wraps each song in a KGMusicForUI that carries the playlist
        // context and fee source. The main thread hands the array to downloadMusicWithSelector, or
        // shows the no-song toast when nothing came back.
        if (downloadTask != null && !downloadTask.isUnsubscribed()) {
            downloadTask.unsubscribe();
        }
        // A still-running earlier download preparation is cancelled before this one starts.
        downloadTask = Observable.just("").observeOn(Schedulers.io())
                .map(new Func1<String, KGMusic[]>() {
                    @Override
                    public KGMusic[] call(String s) {
                        List<KGPlaylistMusic> list = PlaylistSongDao.queryPlaylistSongsTimed(
                                playlist.getPlaylistId(), true, listPath, true);
                        PlaylistSongDao.updatePinyinNamesForList(list);
                        // Fee data is queried and executed with true before the songs are wrapped,
                        // so the charge and privilege fields copied below come from this update.
                        FeesDataUpdater.newTaskFactory()
                                .queryTask(list)
                                .execute(true);
                        if (list == null || list.size() == 0) {
                            return null;
                        }

                        List<KGMusicForUI> downLoadList = new ArrayList<>();

                        // The statistics tag is "6" when the fragment arguments mark a search
                        // origin, "1" for a collected list, and empty for a self-built one; the
                        // last two branches also set the play source.
                        String statis_tag = "";
                        if (getArguments() != null
                                && getArguments().getBoolean(
                                "statis_from_search_key")) {
                            statis_tag = "6";
                        } else if (playlist.getListType() != 0) {
                            statis_tag = "1";
                            com.zaltatro.common.environment.UserVipHelper
                                    .setPlaySource("收藏歌单");
                        } else if (playlist.getListType() == 0) {
                            com.zaltatro.common.environment.UserVipHelper
                                    .setPlaySource("自建歌单");
                        }

                        // The fee source is picked by name first and list type second: "我喜欢" gives
                        // 1008, "默认收藏" 1009, another self-built list 1011, and any collected list
                        // 1010.
                        int imp;
                        if ("我喜欢".equals(playlist.getName())) {
                            imp = 1008;
                        } else if ("默认收藏".equals(playlist.getName())) {
                            imp = 1009;
                        } else if (playlist.getListType() == 0) {
                            imp = 1011;
                        } else {
                            imp = 1010;
                        }

                        for (int i = 0; i < list.size(); i++) {
                            KGMusicForUI km = new KGMusicForUI(
                                    list.get(i).getMusic());
                            km.setPlaylistMusicId(list.get(i).getPlaylistMusicId());
                            km.setAddTime(list.get(i).getAddTime());
                            km.setMusicSort(list.get(i).getMusicSort());
                            km.setCloudFileId(list.get(i).getCloudFileId());
                            km.setStatisTag(statis_tag);
                            km
                                    .setCharge(list.get(i).getCharge());
                            km
                                    .setPrivilege(list.get(i).getPrivilege());
                            km
                                    .setFeeType(list.get(i).getFeeType());
                            km
                                    .setPayType(list.get(i).getPayType());
                            km
                                    .setCopyrightType(list.get(i).getCopyrightType());
                            km
                                    .setPublishType(list.get(i).getPublishType());
                            km
                                    .setMixId(list.get(i).getMixId());
                            km.setOriginType(list.get(i).getOriginType());
                            km
                                    .setAlbumId(list.get(i).getAlbumId());
                            km.setFeesSource(imp);
                            km.setDownloadSource(10005);
                            km.setSourceType("collection");
                            km
                                    .setTrackId(list.get(i).getTrackId());
                            km.setPlaylistId(playlist.getPlaylistId());
                            km.setListUserId(playlist.getCreateUserId());
                            km.setListId(playlist.getPlaylistId());
                            km.setCloudListId(playlist.getCloudId());
                            km.setListType(playlist.getListType());
                            km.setListSource(playlist.getSource());
                            km.setPlaylistName(playlist.getName());
                            km.setMusiclibId(playlist.getMusicLibId());
                            km.setUserName(
                                    UserVipHelper.getUserName());
                            // The cloud list key is derived from the playlist's music library ID
                            // and name.
                            km.cloudListKey = CloudStorageUtil.getListKey(playlist.getMusicLibId(), playlist.getName());
                            downLoadList.add(km);
                        }
                        // Encrypted local files are checked against the playlist ID before the
                        // array is built.
                        CloudEncryptUtils.checkEncryptLocalFiles(downLoadList, playlist.getPlaylistId());
                        if (downLoadList.size() > 0) {
                            // The download directory path is resolved here on the io thread and
                            // again on the main thread before use.
                            SDcardManager.resolvePath("/viper/down_c/default/");
                            KGMusic[] kgList = new KGMusic[downLoadList.size()];
                            for (int i = 0; i < kgList.length; i++) {
                                kgList[i] = downLoadList.get(i);
                                kgList[i]
                                        .setDownloadSource(10005);
                            }

                            // The result is a plain KGMusic array holding the wrapped items, each
                            // with download source 10005 set again.
                            return kgList;

                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<KGMusic[]>() {
                    @Override
                    public void call(KGMusic[] kgMusics) {
                        // A null or empty result, as for an empty playlist, shows the no-song
                        // toast.
                        if (kgMusics != null && kgMusics.length > 0) {
                            String path = SDcardManager.resolvePath("/viper/down_c/default/");
                            downloadMusicWithSelector(kgMusics, path);
                        } else {
                            showResToast(R.string.no_song);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A failure shows a generic retry toast.
                        e.printStackTrace();
                        showTextToast("下载失败，请稍后重试");
                    }
                });
    }

    private void setPlaylistTop(Playlist playlist) {
        // The presenter works on a new list holding the adapter's current rows, not on the
        // adapter's own list; nothing happens if the adapter has no data.
        if (playlistAdapter.getDatas() != null) {
            ArrayList<Playlist> list = new ArrayList<Playlist>();
            list.addAll(playlistAdapter.getDatas());
            presenter.setPlaylistTop(list, playlist.getPlaylistId(), playlist.getListType());
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown reverses the setup of onActivityCreated: both Rx tasks are cancelled, both
        // handler queues cleared, the presenter destroyed and the receiver unregistered; EventBus
        // and the match listener are released later in onDestroy.
        super.onDestroyView();

        if (deleteTask != null && !deleteTask.isUnsubscribed()) {
            deleteTask.unsubscribe();
        }

        // removeCallbacksAndMessages(null) drops every pending message and runnable, so no queued
        // count query or UI update runs against a destroyed view.
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (downloadTask != null && !downloadTask.isUnsubscribed()) {
            downloadTask.unsubscribe();
        }

        if (presenter != null) {
            presenter.destroy();
        }

        BroadcastUtils.unregisterReceiver(receiver);
        if (DebugLog.DEBUG) {
            DebugLog.debug("ViperMainFragment", "ViperMainFragment onDestroyView");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports the page start, refreshes the grade badge from the current hi-fi
        // grade and re-renders the VIP entry.
        UmengUtils.onPageStart(getClass().getSimpleName());
        setGradeLevel(UserVipHelper.getHifiGrade());
        refreshVipEntry();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with UmengUtils.onPageStart in onResume.
        UmengUtils.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Applies results on the main thread. It holds the fragment weakly and ignores every message
     * once the fragment is gone or no longer alive, so late results from the work thread are
     * dropped.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<ViperMainFragment> fragmentRef;

        public UiHandler(ViperMainFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ViperMainFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch (msg.what) {
                // Scan messages and local count messages both hand arg2 to updateLocalMusicCount:
                // 0 for a scan start, the song count for a scan end, and the in-memory count for a
                // count query.
                case MSG_UI_SCAN_STATE:
                case MSG_UI_LOCAL_COUNT:
                    fragment.updateLocalMusicCount(msg.arg2);
                    break;
                case MSG_UI_SYNC_COMPLETE:
                    fragment.showToast(R.string.kg_cloud_sync_complete);
                    break;
                case MSG_UI_FAV_COUNT: {
                    // arg1 carries the favourite song count and obj the favourite playlist or
                    // null; loadFavCovers returns at once for null.
                    Playlist playlist = (Playlist) msg.obj;
                    String favString = fragment.getString(R.string.viper_main_menu_song_number, msg.arg1);
                    fragment.privateCloudCountText.setText(favString);
                    fragment.loadFavCovers(playlist);
                    break;
                }
                case MSG_UI_RECENT_COUNT:
                    String recentText = fragment.getString(R.string.viper_main_menu_song_number, msg.arg1);
                    fragment.recentlyPlayCountText.setText(recentText);
                    fragment.loadRecentlyPlayCovers();
                    break;
                case MSG_UI_UNREAD_DOT:
                    // obj is the Boolean computed by MSG_QUERY_UNREAD; the dot shows only when it
                    // is true.
                    if (fragment.messageRedIcon != null) {
                        boolean unread = (Boolean) msg.obj;
                        fragment.messageRedIcon.setVisibility(unread ? View.VISIBLE : View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A guest's dot is hidden at once. For a logged-in user the unread query is delayed by 500 ms,
     * and any pending query is removed first, so a burst of calls leads to a single query.
     */
    public void refreshMessageRedIcon() {
        if (!LoginManager.isLoggedIn()) {
            messageRedIcon.setVisibility(View.GONE);
        } else {
            workHandler.removeMessages(MSG_QUERY_UNREAD);
            workHandler.sendEmptyMessageDelayed(MSG_QUERY_UNREAD, 500);
        }
    }

    public void onEventMainThread(UnreadChangedEvent event) {
        // Every unread change re-runs the debounced unread check.
        if (event != null) {
            refreshMessageRedIcon();
        }
    }

    public void onEventMainThread(CloudCountChangedEvent event) {
        // Removing before sending keeps at most one pending uploading-count query.
        getWorkHandler().removeMessages(MSG_QUERY_CLOUD_UPLOADING);
        getWorkHandler().sendEmptyMessage(MSG_QUERY_CLOUD_UPLOADING);
    }

    public void onEventMainThread(CloudUploadEvent event) {
    }


    /**
     * Runs queries and sync work on the work looper. It holds the fragment weakly, skips every
     * message once the fragment is no longer alive, and sends results to the UiHandler through
     * getUiHandler.
     */
    static class WorkHandler extends Handler {

        private final WeakReference<ViperMainFragment> fragmentRef;

        public WorkHandler(Looper looper, ViperMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ViperMainFragment fragment = this.fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch (msg.what) {
                case MSG_SYNC_CLOUD_MUSIC:
                    // Merging local playlists into the cloud runs only while cloud sync is
                    // enabled; pendingSync is cleared afterwards whatever the merge result.
                    if (!SettingPrefs.getInstance().isCloudSyncDisabled()) {
                        boolean cloudPlaylistSynced = CloudPlaylistManager.getInstance()
                                .mergeLocalPlaylists(fragment.getContext(), fragment.getContext().getMusicFeesDelegate());
                        CloudPlaylistManager.pendingSync = false;
                        // This fragment's own receiver also listens for cloud_music_saved, but it
                        // skips broadcasts marked as sent from this sync.
                        BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_saved").putExtra("from_cloud_sync", true));
                        // Only a merge that reports true shows the completion toast, and only
                        // while a my-music page is the current fragment; pending cloud downloads
                        // are checked in that case too.
                        if (cloudPlaylistSynced) {
                            if (fragment.isOnMyMusicPage()) {
                                fragment.getUiHandler()
                                        .sendEmptyMessage(MSG_UI_SYNC_COMPLETE);
                            }
                            CloudDownloadManager.getInstance().checkPending();
                        }
                    }
                    break;
                case MSG_LOGIN_SYNC:
                    // The login sync runs on this thread, then the benefits text is refreshed on
                    // the UI thread because it writes to views.
                    fragment.syncCloudOnLogin();
                    fragment.runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.updateBenefitsText();
                        }
                    });
                    break;
                case MSG_CLOUD_MUSIC_INIT:
                    // Without a network the cloud is not loaded; a local sync is queued instead
                    // when sync is enabled, and this case returns.
                    if (!SystemUtils.isNetworkAvailable(fragment.getApplicationContext())) {
                        if (!SettingPrefs.getInstance().isCloudSyncDisabled()) {
                            fragment.getWorkHandler().removeMessages(MSG_SYNC_CLOUD_MUSIC);
                            fragment.getWorkHandler().sendEmptyMessage(MSG_SYNC_CLOUD_MUSIC);
                        }
                        return;
                    }
                    // With a network, cloud data is loaded with no listener.
                    CloudLoadCallback.load((CloudLoadCallback.CloudLoadListener) null);
                    break;
                case MSG_CREATE_DEFAULT_FAV:
                    // With a network, the first sync for the music library resets the love
                    // playlist version to 0 and then loads from the cloud, creating the default
                    // favourite list once loading finishes; the first-sync flag is cleared only
                    // after a successful load.
                    if (SystemUtils.isNetworkAvailable(fragment.getApplicationContext())) {
                        if (SettingPreferences.getInstance().isFirstCloudSyncMusiclibId()) {
                            CommonSettingPrefs.getInstance().setLovePlaylistVer(0);
                        }
                        // 同步播放、收藏歌单
                        CloudLoadCallback.load(
                                new CloudLoadCallback.CloudLoadListener() {
                                    @Override
                                    public void onFinish(boolean isSuccess) {
                                        fragment.createDefaultFavPlaylist();
                                        if (isSuccess && SettingPreferences.getInstance().isFirstCloudSyncMusiclibId()) {
                                            SettingPreferences.getInstance().setFirstCloudSyncMusiclibId(false);
                                        }
                                    }

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                        break;
                    }
                    // Without a network the default favourite list is created at once.
                    fragment.createDefaultFavPlaylist();
                    break;
                case MSG_UPLOAD_LOCAL_INFO:
                    // Reports local music statistics; queued at most once per fragment by
                    // requestUploadLocalMusic.
                    LocalMusicStats.reportLocalMusicStats();
                    break;
                case MSG_QUERY_LOCAL_COUNT: {
                    // Only realCount, the in-memory local song count, is shown: it travels as arg2
                    // and UiHandler reads arg2. The other counts appear only in the debug log, and
                    // the downloading count rides along as arg1.
                    int localCount = DownloadTaskDao.countFinishedTasks(-1);
                    int downloadCount = DownloadTaskDao.countActiveTasks();
                    int count = BackgroundServiceUtil.getDownloadingCount();
                    int backgroundDownloadCount = PreferenceUtils.getInt(KGCommonApplication.getContext(), "download_accompay_count", 0);
                    int realCount = LocalMusicManager.localMusicCount;
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("ViperMainFragment", localCount + " " + downloadCount + " " + count + " " + backgroundDownloadCount + " " + realCount);
                    }
                    fragment.getUiHandler().obtainMessage(MSG_UI_LOCAL_COUNT, count, realCount).sendToTarget();
                    break;
                }
                case MSG_QUERY_FAV_COUNT: {
                    Playlist favPlaylist;
                    // A logged-in user's favourites are the type-2 playlist with the favourite
                    // name; a guest's are the playlist with ID 1. A missing list counts as 0
                    // songs.
                    if (LoginManager.isLoggedIn()) {
                        favPlaylist = KGPlayListDao.getPlaylistByName(fragment.getString(R.string.kg_navigation_my_fav), 2);
                    } else {
                        favPlaylist = KGPlayListDao.getPlaylistById(1L);
                    }
                    int n = favPlaylist == null ? 0 : favPlaylist.getSongCount();
                    fragment.getUiHandler().obtainMessage(MSG_UI_FAV_COUNT, n, 0, favPlaylist).sendToTarget();
                    break;
                }
                case MSG_QUERY_RECENT_COUNT: {
                    // The recent tile shows the size of the limited recent-play query.
                    List<PlaylistEntry> urls = RecentPlayDao.getRecentPlaysLimited();
                    fragment.getUiHandler().obtainMessage(MSG_UI_RECENT_COUNT, urls.size(), 0).sendToTarget();
                    break;
                }
                case MSG_RESTORE_DOWNLOADS:
                    // Resumes download history with argument 2 and starts background downloading;
                    // queued after each login broadcast.
                    DownloadHistory.resumeDownloads(2);
                    BackgroundDownloadManager.getInstance().start();
                    break;
                case MSG_SHOW_IMPORT_BUBBLE:
                    // The import bubble is built and shown above the import view on the UI thread.
                    fragment.runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            TipsPopupWindow bubbleTopHelper = new TipsPopupWindow(fragment.getActivity());
                            bubbleTopHelper.setTipText("还能在这里导入外部歌单");
                            bubbleTopHelper.showAboveAnchor(fragment.importPlaylistView);
                        }
                    });
                    break;
                case MSG_RESUME_CHECK:
                    // Runs the listen-card check; queued on every fragment resume.
                    new ViperListenCardChecker(fragment.getActivity()).checkListenCard();
                    break;
                case MSG_QUERY_UNREAD: {
                    List<Pair<MsgEntity, Integer>> unReadInfos = MsgManager.loadSortedMsgs(UserVipHelper.getLoginUserId(), false);
                    // A null message list ends the case without posting, so the dot keeps its
                    // current state.
                    if (unReadInfos == null) {
                        return;
                    }
                    boolean message = false;
                    // The dot shows as soon as one entry has a message, an unread count above 0
                    // and a message not ignored by MsgFilter.
                    for (Pair<MsgEntity, Integer> unReadInfo : unReadInfos) {
                        if (unReadInfo.first != null && unReadInfo.second.intValue() > 0
                                && !MsgFilter.isIgnored(unReadInfo.first.message)) {
                            message = true;
                            break;
                        }
                    }

                    // Any pending dot update is replaced by this newer result.
                    fragment.getUiHandler().removeMessages(MSG_UI_UNREAD_DOT);
                    Message message1 = new Message();
                    message1.obj = message;
                    message1.what = MSG_UI_UNREAD_DOT;

                    fragment.getUiHandler().sendMessage(message1);
                    break;
                }
                case MSG_QUERY_CLOUD_UPLOADING: {
                    // The current upload count is posted as arg1 under MSG_UI_CLOUD_UPLOADING.
                    int uploadingCount = MusicCloudManager.getInstance().getUploadingCount();
                    fragment.getUiHandler().obtainMessage(MSG_UI_CLOUD_UPLOADING, uploadingCount, 0).sendToTarget();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Handles all local broadcasts registered in registerReceiver. Actions are compared one by
     * one, and most handlers just queue a work message or refresh one view; it does nothing once
     * the fragment is gone or no longer alive.
     */
    private class ViperReceiver extends BroadcastReceiver {
        private final WeakReference<ViperMainFragment> fragmentRef;

        public ViperReceiver(ViperMainFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ViperMainFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            String action = intent.getAction();
            DebugLog.debug("ViperMainFragment", "action:" + action);
            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                // The pending-login state is zeroed under the same lock registerReceiver uses, so
                // a login replayed there and a real broadcast do not both leave the state pending.
                synchronized (com.zaltatro.common.useraccount.login.LoginManager.loginLock) {
                    com.zaltatro.common.useraccount.login.LoginManager.loginSuccessState = 0;
                }
                // The login sync is queued once, with any earlier pending copy removed, and the
                // avatar is reloaded.
                fragment.getWorkHandler().removeMessages(MSG_LOGIN_SYNC);
                fragment.getWorkHandler().sendEmptyMessage(MSG_LOGIN_SYNC);
                fragment.updateAvatarSkin(intent.getBooleanExtra("key_login_type", false));
                // Cloud modes 0, 1 and 3 run an upload check with no listener; mode 4 starts
                // uploading whatever the check reports; other modes do nothing here.
                if (MusicCloudManager.getCloudMode() == 0
                        || MusicCloudManager.getCloudMode() == 1
                        || MusicCloudManager.getCloudMode() == 3) {

                    MusicCloudManager.getInstance().checkUpload(null, 2);

                } else if (MusicCloudManager.getCloudMode() == 4) {

                    MusicCloudManager.getInstance().checkUpload(new MusicCloudManager.CheckListener() {
                        @Override
                        public void onResult(boolean isPurchaseUser) {
                            MusicCloudManager.getInstance().startUpload();
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    }, 2);
                }

                // After login the VIP entry, grade badge, download resume, purchased covers and
                // unread dot are all refreshed.
                fragment.refreshVipEntry();
                fragment.setGradeLevel(UserVipHelper.getHifiGrade());
                fragment.getWorkHandler().removeMessages(MSG_RESTORE_DOWNLOADS);
                fragment.getWorkHandler().sendEmptyMessage(MSG_RESTORE_DOWNLOADS);
                fragment.loadBuyedMusicCovers();
                fragment.refreshMessageRedIcon();
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                fragment.refreshVipEntry();
                fragment.updateAvatarSkin(false);
                // Logout clears the stored hi-fi grade and the hi-fi VIP flag, expiry and level,
                // then announces UserInfoEvent(2).
                UserVipHelper.setHifiGrade("");
                fragment.setGradeVisibility(View.GONE);
                com.zaltatro.common.environment.CommonEnv.setHifiVip(false);
                com.zaltatro.common.environment.CommonEnv.setHifiVipExpire(0L);
                com.zaltatro.common.environment.CommonEnv.setHifiVipLevel(0);
                EventBus.getDefault().post(new UserInfoEvent(2));
                // Favourite and uploading counts are queried again for the logged-out state, and
                // the coupon bar is hidden.
                fragment.getWorkHandler().obtainMessage(MSG_QUERY_FAV_COUNT).sendToTarget();
                fragment.getWorkHandler().obtainMessage(MSG_QUERY_CLOUD_UPLOADING).sendToTarget();
                fragment.refreshMessageRedIcon();
                fragment.updateBenefitsText();
                fragment.loadBuyedMusicCovers();
                fragment.couponLayout.setVisibility(View.GONE);
            } else if ("com.zaltatro.viper.cloud_music_saved".equals(action)) {
                // A sync is queued only while sync is enabled, the broadcast did not come from a
                // sync, and a user is logged in; createDefaultFavPlaylist sends this action
                // without the sync extra.
                if ("com.zaltatro.viper.cloud_music_saved".equals(action)
                        && !SettingPrefs.getInstance().isCloudSyncDisabled()
                        && !intent.getBooleanExtra("from_cloud_sync", false)
                        && UserVipHelper.getUserId() > 0) {
                    fragment.getWorkHandler().removeMessages(MSG_SYNC_CLOUD_MUSIC);
                    fragment.getWorkHandler().sendEmptyMessage(MSG_SYNC_CLOUD_MUSIC);
                }
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)) {
                // The tile is updated at once from memory, then a count query refreshes it again
                // from the work thread.
                fragment.updateLocalMusicCount(LocalMusicManager.localMusicCount.intValue());
                fragment.getWorkHandler().sendEmptyMessage(MSG_QUERY_LOCAL_COUNT);
            } else if ("com.zaltatro.viper.add_to_download_manager".equals(action) ||
                    "com.zaltatro.viper.remove_from_download_manager".equals(action) ||
                    "com.zaltatro.viper.action.download_complete".equals(action) ||
                    "com.zaltatro.viper.action.download_list_refresh".equals(action)) {
                // Any download list change re-queries the local count.
                fragment.getWorkHandler().sendEmptyMessage(MSG_QUERY_LOCAL_COUNT);
                // 添加下载时检查是否有可下载的歌曲
                if ("com.zaltatro.viper.add_to_download_manager".equals(action)) {
                    // The extra defaults to true, so a broadcast without it starts background
                    // downloading; only an explicit false disables it.
                    if (intent.getBooleanExtra("is_have_can_down", true)) {
                        BackgroundDownloadManager.getInstance().start();
                    } else {
                        BackgroundDownloadManager.getInstance().setEnabled(false);
                    }
                }
                if (DebugLog.DEBUG) {
                    DebugLog.verbose("ViperMainFragment", "ViperMainFragment got Action " + action);
                }
            } else if ("com.zaltatro.viper.action.ACTION_NAVIGATION_MATCH_STATE".equals(action)) {
                // A false or missing flag detaches matchListener and restores the plain count;
                // true attaches it so match progress takes over the tile text.
                boolean showMatchState = intent.getBooleanExtra("key_show_match_state", false);
                if (!showMatchState) {
                    MatchManager.getInstance().removeListener(fragment.matchListener);
                    fragment.updateLocalMusicCount(LocalMusicManager.localMusicCount.intValue());
                } else {
                    MatchManager.getInstance().addListener(fragment.matchListener);
                }
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                // 网络连接状态变化
                boolean isNetworkConnected = SystemUtils.isNetworkAvailable(fragment.getActivity());
                if (DebugLog.DEBUG) DebugLog.error("ViperMainFragment", isNetworkConnected ? "网络恢复" : "网络断开");
                // A restored connection retries pending playlist syncs; downloads are resumed only
                // on Wi-Fi.
                if (isNetworkConnected) {
                    CloudPlaylistSync.getInstance().retryPending();
                }
                if (isNetworkConnected && SystemUtils.isWifi(getContext())) {
                    resumeDownloads();
                }
            } else if ("com.zaltatro.viper.skin_changed".equals(action)) {
                fragment.onSkinColorChanged();
            } else if ("com.zaltatro.viper.share_contacts".equals(action)) {
                // The broadcast's extras are passed unchanged to the share-contacts page, opened
                // from the current fragment.
                Bundle bundle = intent.getExtras();
                NavigationUtils.startShareContacts(getCurrentFragment(), bundle);
            } else if ("com.zaltatro.viper.action.listen_history_manipulation".equals(action)) {
                // The count comes from the extra, default 0, and is shown capped at 100: 150 shows
                // as 100, 37 as 37.
                int n = intent.getIntExtra("recent_play_count", 0);
                //听歌历史数量最多只显示100
                String recentText = getString(R.string.viper_main_menu_song_number, n > 100 ? 100 : n);
                fragment.recentlyPlayCountText.setText(recentText);
                fragment.loadRecentlyPlayCovers();
            } else if ("com.zaltatro.viper.add_local_fav_success".equals(action)
                    || "com.zaltatro.viper.add_net_fav_success".equals(action)
                    || "com.zaltatro.viper.refresh_my_fav_num".equals(action)
                    || "com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                // All four favourite-related actions re-query the favourite count.
                fragment.workHandler.obtainMessage(MSG_QUERY_FAV_COUNT).sendToTarget();
            } else if ("com.zaltatro.viper.mymusic.fav.cloudsycing".equals(action)) {
                // The extra defaults to true, meaning still syncing; only an explicit false,
                // marking the end of a sync, re-queries the favourite count.
                boolean isSyncing = intent.getBooleanExtra("KEY_SYNCING", true);
                if (!isSyncing) {
                    Message.obtain(getWorkHandler(), MSG_QUERY_FAV_COUNT).sendToTarget();
                }
            } else if ("com.zaltatro.viper.action.download_external_disk_complete".equals(action)) {
                // Only class 23 with a positive file ID starts an upload; the key extra is passed
                // on as the file hash.
                int classId = intent.getIntExtra("classId", -1);
                if (classId == 23) {
                    long fileId = intent.getLongExtra("fileId", -1);
                    String key = intent.getStringExtra("key");
                    String sizableCover = intent.getStringExtra("sizableCover");
                    DebugLog.print("MSG_UPLOAD_DISK_MUSIC===" + fileId);
                    if (fileId > 0) {
                        fragment.checkAndUploadLocalMusic(fileId, key, sizableCover);
                    }
                }
            } else if ("com.zaltatro.android.music.music_hash_updated".equals(action)) {
                // A song hash change may change which cover a recent song maps to, so the recent
                // covers reload.
                loadRecentlyPlayCovers();
            }
        }

    }

    /**
     * Fills the favourite tile's three covers from the first three songs of the given playlist. A
     * null playlist changes nothing, and a guest gets placeholders with no query.
     */
    private void loadFavCovers(final Playlist playlist) {
        if (playlist == null)
            return;
        if (favCoverTask != null) {
            favCoverTask.unsubscribe();
        }
        if (!LoginManager.isLoggedIn()) {
            ImageView cover0 = (ImageView) favouriteLayout.findViewById(R.id.iv_fav_song_cover0);
            ImageView cover1 = (ImageView) favouriteLayout.findViewById(R.id.iv_fav_song_cover1);
            ImageView cover2 = (ImageView) favouriteLayout.findViewById(R.id.iv_fav_song_cover2);
            cover0.setImageResource(R.drawable.viper_special_default_bg2);
            cover1.setImageResource(R.drawable.viper_special_default_bg2);
            cover2.setImageResource(R.drawable.viper_special_default_bg2);
            return;
        }
        // The songs are loaded on the io thread with "mytab" as source tag; each song's cover URL
        // goes through loadCover, which shows the placeholder for an empty one.
        favCoverTask = Observable.just(playlist).map(new Func1<Playlist, List<KGPlaylistMusic>>() {
            @Override
            public List<KGPlaylistMusic> call(Playlist item) {
                return PlaylistSongDao.getPlaylistSongs(playlist.getPlaylistId(), "mytab");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<KGPlaylistMusic>>() {
                    @Override
                    public void onNext(List<KGPlaylistMusic> list) {
                        super.onNext(list);
                        favCoverTask = null;
                        if (list == null)
                            return;
                        ImageView cover0 = (ImageView) favouriteLayout.findViewById(R.id.iv_fav_song_cover0);
                        ImageView cover1 = (ImageView) favouriteLayout.findViewById(R.id.iv_fav_song_cover1);
                        ImageView cover2 = (ImageView) favouriteLayout.findViewById(R.id.iv_fav_song_cover2);
                        cover0.setImageResource(R.drawable.viper_special_default_bg2);
                        cover1.setImageResource(R.drawable.viper_special_default_bg2);
                        cover2.setImageResource(R.drawable.viper_special_default_bg2);
                        if (list.isEmpty()) {
                            return;
                        }
                        String coverUrl0 = list.get(0).getMusic().getCoverUrl();
                        loadCover(coverUrl0, cover0);
                        if (list.size() < 2) {
                            return;
                        }
                        String coverUrl1 = list.get(1).getMusic().getCoverUrl();
                        loadCover(coverUrl1, cover1);
                        if (list.size() < 3) {
                            return;
                        }
                        String coverUrl2 = list.get(2).getMusic().getCoverUrl();
                        loadCover(coverUrl2, cover2);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        favCoverTask = null;
                    }
                });
    }

    /**
     * Loads one cover with Glide after replacing "{size}" with "240", so a template ending in
     * "/{size}/x.jpg" becomes "/240/x.jpg". A null context or an empty URL sets the placeholder
     * directly.
     */
    private void loadCover(String coverUrl, ImageView cover) {
        AbsBaseActivity context = getContext();
        if (context != null && !TextUtils.isEmpty(coverUrl)) {
            String url = coverUrl.replace("{size}", "240");
            Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.viper_special_default_bg2)
                    .error(R.drawable.viper_special_default_bg2)
                    .into(cover);
        } else {
            cover.setImageResource(R.drawable.viper_special_default_bg2);
        }
    }

    /**
     * Fills the recent tile's three covers from the most recent plays, looking up each song's
     * audio ID and then its cover URL in one batch.
     */
    private void loadRecentlyPlayCovers() {
        if (recentCoverTask != null) {
            recentCoverTask.unsubscribe();
        }
        recentCoverTask = Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                List<String> coverUrlList = new ArrayList<>();
                List<PlaylistEntry> list = RecentPlayDao.getRecentPlaysLimited();
                // No recent plays emits an empty list, and onNext then returns before touching the
                // tiles, so earlier covers stay visible.
                if (list == null || list.isEmpty()) {
                    subscriber.onNext(coverUrlList);
                    subscriber.onCompleted();
                    return;
                }
                List<Long> audioIdList = new ArrayList<>();
                for (PlaylistEntry recentInfo : list) {
                    // Song IDs are resolved through SongDao; an audio ID of 0 is kept, unlike in
                    // the local-music loader.
                    KGMusic kgMusic = SongDao.findById(recentInfo.getSongId());
                    if (kgMusic == null) {
                        continue;
                    }
                    long audioId = kgMusic.getAudioId();
                    audioIdList.add(audioId);
                }
                // Only the first three songs found in SongDao are used; entries with no music
                // row are skipped.
                if (audioIdList.size() > 3) {
                    audioIdList = audioIdList.subList(0, 3);
                }
                Map<Long, String> covers = AlbumCoverLoader.getCoverUrls(audioIdList);
                // A song with no cover keeps its slot as a null URL, so the tiles stay in play
                // order and that tile shows the placeholder.
                for (Long id : audioIdList) {
                    String coverUrl = covers.get(id);
                    coverUrlList.add(coverUrl);
                }
                subscriber.onNext(coverUrlList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<String>>() {
                    @Override
                    public void onNext(List<String> stringList) {
                        super.onNext(stringList);
                        recentCoverTask = null;
                        if (stringList == null || stringList.isEmpty()) {
                            return;
                        }
                        ImageView cover0 = (ImageView) recentlyPlayLayout.findViewById(R.id.iv_recently_play_cover0);
                        ImageView cover1 = (ImageView) recentlyPlayLayout.findViewById(R.id.iv_recently_play_cover1);
                        ImageView cover2 = (ImageView) recentlyPlayLayout.findViewById(R.id.iv_recently_play_cover2);
                        cover0.setImageResource(R.drawable.viper_special_default_bg2);
                        cover1.setImageResource(R.drawable.viper_special_default_bg2);
                        cover2.setImageResource(R.drawable.viper_special_default_bg2);
                        if (stringList.isEmpty()) {
                            return;
                        }
                        String coverUrl0 = stringList.get(0);
                        loadCover(coverUrl0, cover0);
                        if (stringList.size() < 2) {
                            return;
                        }
                        String coverUrl1 = stringList.get(1);
                        loadCover(coverUrl1, cover1);
                        if (stringList.size() < 3) {
                            return;
                        }
                        String coverUrl2 = stringList.get(2);
                        loadCover(coverUrl2, cover2);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        recentCoverTask = null;
                    }
                });
    }

    /**
     * Receives the nickname, avatar and VIP-change callbacks from AvatarLoader and paints them
     * into the header; a guest always gets the not-logged-in text and the skin's logged-out image.
     */
    private final class AvatarSkin extends AvatarLoader {

        /**
         * Fallback drawable and skin key used to look up the logged-out avatar in the current
         * skin.
         */
        private final int defaultRes = R.drawable.skin_img_navigation_logout_gray_default;
        private final String skinKey = "skin_img_navigation_logout_default";

        @Override
        protected void onNickNameLoaded(String nickname) {
            // Logged in shows the nickname and hides the login hint and arrow; a guest sees the
            // not-logged-in string with hint and arrow.
            if (LoginManager.isLoggedIn()) {
                nickNameText.setText(nickname);
                unloginTip.setVisibility(View.GONE);
                unloginArrow.setVisibility(View.GONE);
            } else {
                nickNameText.setText(R.string.viper_not_login);
                unloginTip.setVisibility(View.VISIBLE);
                unloginArrow.setVisibility(View.VISIBLE);
            }
        }

        private Drawable getLogoutDrawable() {
            //换肤skin 头像
            Drawable skinHeader = SkinEngine.getInstance().getDrawable(skinKey,
                    defaultRes);
            return skinHeader;
        }

        @Override
        protected void onAvatarLoaded(Drawable userLogo) {
            // A null avatar falls back to the default user image; a guest's image is always
            // replaced by the skin's logged-out drawable.
            Drawable defaultLogoDrawable = userLogo;
            if (userLogo == null) {
                defaultLogoDrawable = KGCommonApplication.getContext().getResources().getDrawable(R.drawable.icon_user_image_default);
            }
            if (!LoginManager.isLoggedIn()) {
                defaultLogoDrawable = getLogoutDrawable();
            }
            if (hifiUserHeaderImage != null) {
                // The 30% black oval overlay is created once and cached in the image view's tag,
                // so repeated avatar loads reuse it.
                GradientDrawable shadowDrawable = (GradientDrawable) hifiUserHeaderImage.getTag(R.id.hifi_user_header_img);
                if (shadowDrawable == null) {
                    shadowDrawable = new GradientDrawable();
                    shadowDrawable.setShape(GradientDrawable.OVAL);
                    shadowDrawable.setColor(ColorUtils.withAlpha(Color.BLACK, 0.3f));

                    hifiUserHeaderImage.setTag(R.id.hifi_user_header_img, shadowDrawable);
                }
                // The avatar and overlay are layered, then wrapped as a circle before being set.
                Drawable[] drawables = new Drawable[2];
                drawables[0] = defaultLogoDrawable;
                drawables[1] = shadowDrawable;
                LayerDrawable ld = new LayerDrawable(drawables);
                Drawable header = DrawableUtil.wrapCircle(defaultLogoDrawable, ld);
                hifiUserHeaderImage.setImageDrawable(header);
            } else {
                Preconditions.fail();
            }
        }

        @Override
        protected void onVipChanged() {
            // Any VIP change re-renders the VIP entry.
            refreshVipEntry();
        }
    }

    /**
     * Creates the default favourite playlist if no type-2 playlist with the favourite name exists,
     * by favouriting an empty song list into a new playlist of that name with the tip hidden. A
     * cloud_music_saved broadcast then follows; it has no from_cloud_sync extra, so this
     * fragment's receiver queues a cloud sync for a logged-in user.
     */
    private void createDefaultFavPlaylist() {

        String favName = getApplicationContext().getString(R.string.kg_navigation_my_fav);
        if (KGPlayListDao.getPlaylistByName(favName, 2) == null) {
            Playlist favPlaylist = new Playlist();
            favPlaylist.setName(favName);
            CloudMusicModel model = new CloudMusicModel();
            model.setTipText(favName);
            model.setHideTip(true);
            model.setExtra(null);
            model.setSource(getSourcePath());
            CloudFavoriteTool.getInstance().favoriteSongs(
                    new ArrayList<KGMusic>(),
                    favPlaylist,
                    model,
                    getActivity(),
                    getContext().getMusicFeesDelegate());
            BroadcastUtils
                    .send(new Intent(
                            "com.zaltatro.viper.cloud_music_saved"));
        }


    }

    /**
     * Uploads one file copied from external disk to the cloud drive, synchronized on the fragment.
     * The local file is looked up by file ID and its cloud record by the hash key; with no record
     * the file is only marked as uploaded. Otherwise the display name, quality, cloud directory
     * and file key are filled in and a single-file upload starts.
     */
    private synchronized void checkAndUploadLocalMusic(long fileId, final String fileHash, String sizableCover) {
        // Maps each local ID to the first display name seen for it; later songs with the same ID
        // do not overwrite it.
        Map<Long, String> fileHashNames = new HashMap<>();
        for (SongEntity info : LocalMusicManager.songList.getList()) {
            if (info.getLocalId() > 0 && !fileHashNames.containsKey(info.getLocalId())) {
                fileHashNames.put(info.getLocalId(), info.getDisplayName());
            }
        }

        ArrayList<MusicCloudFile> uploadList = new ArrayList<>();
        // A file ID unknown to LocalMusicDao ends the method with nothing posted.
        final LocalMusic mInfo = LocalMusicDao.getLocalMusicByFileId(fileId);
        if (mInfo == null) return;
        if (DebugLog.DEBUG)
            DebugLog.error("LocalMusicDao", "checkAndUpdate===" + fileId + ","
                    + mInfo.getFileId() + "," + mInfo.getKGFile().getFilePath());
        SongItem2 cInfo = MusicCloudFileDao.getFileByDlink(fileHash);
        if (cInfo == null) {
            CloudLocalMusicHelper.updateUploaded(
                    new LocalMusic[]{mInfo});
            return;
        }
        // The name is taken from the song list entry matching the external file ID; if still
        // empty, the sizableCover argument is used as the display name.
        if (mInfo.getExtFileId() > 0 && fileHashNames.containsKey(mInfo.getExtFileId())) {
            mInfo
                    .setDisplayName(fileHashNames.get(mInfo
                            .getExtFileId()));
        }
        if (TextUtils.isEmpty(mInfo.getDisplayName())) {
            if (!TextUtils.isEmpty(sizableCover)) {
                mInfo.setDisplayName(sizableCover);
            }
        }
        // Quality is derived from bitrate, sample rate, bit depth, format, size and duration and
        // stored on the file before the upload copy is made.
        int quality = QualityIconHelper.detectQualityWithSize(mInfo.getKGFile().getBitrate(), mInfo
                        .getKGFile().getSampleRate(), mInfo
                        .getKGFile().getBitDepth(), mInfo
                        .getKGFile().getFormat(), mInfo
                        .getKGFile().getFileSize(), mInfo
                        .getKGFile().getDuration());
        mInfo.getKGFile().setQuality(quality);
        // The upload copy takes the cloud directory and file key from the stored record.
        MusicCloudFile cFile = new MusicCloudFile(mInfo, false);
        cFile.setCloudDir(cInfo.getCloudDir());
        cFile.setFileKey(cInfo.getFileKey());
        DebugLog.print("MSG_UPLOAD_DISK_MUSIC===" + cFile.getDisplayName() + "," + fileId);
        uploadList.add(cFile);
        if (uploadList.size() == 0) {
            EventBus.getDefault().post(new ItemState(false, fileHash, -5));
            return;
        }
        // The single upload task is created with arguments 2, 4 and 1 and this page as source.
        SongSelection uploadTask = SongSelection.createSingle(2, 4, 1,
                uploadList.get(0), getSourcePath());
        LocalMusicCloudManager.getInstance().uploadFiles(this,
                uploadList, new MusicCloudUploadManager.UploadCallback() {

                    @Override
                    public void onProgress(long uploadedFileId) {
                        LocalMusic uploadMusics = LocalMusicDao
                                .getLocalMusicByFileId(uploadedFileId);
                        if (uploadMusics != null) {
                            CloudLocalMusicHelper.updateUploaded(
                                    new LocalMusic[]{uploadMusics});
                        }
                        EventBus.getDefault()
                                .post(new ItemState(true, fileHash, -1));
                    }

                    @Override
                    public void onError(int errorType) {
                        EventBus.getDefault().post(new ItemState(false, fileHash, errorType));
                    }

                    @Override
                    public void onFinish() {
                        MusicCloudFileDao.deleteByDlink(mInfo.getKGFile().getHash());
                        EventBus.getDefault().post(new CloudListChangedEvent());
                    }

                }, uploadTask);

    }

    /**
     * Runs only when the disk upload option is 2. For each stored cloud record it looks up the
     * download task whose key equals the record title, resets its state and restarts it if the
     * download service still has an entry with the same file ID; the upload manager is restarted
     * afterwards either way.
     */
    private void resumeDownloads() {
        if (CommonSettingPrefs.getInstance().getMusicUploadDiskOption() == 2) {
            ArrayList<SongItem2> records = MusicCloudFileDao.getAllFiles();
            if (records != null && records.size() > 0) {
                List<KGDownloadingInfo> infos = DownloadFacade.getDownloadingInfos(DownloadManager.downloadHolder);
                if (infos != null && infos.size() > 0) {
                    DownloadTask task = null;
                    for (SongItem2 record : records) {
                        if (record != null) {
                            // The task is found by key using the record's title.
                            task = DownloadTaskDao.queryTaskByKey(record.getTitle());
                        }
                        if (task == null) {
                            continue;
                        }
                        task.setState(0);
                        KGDownloadingInfo matched = null;
                        // The downloading entry is matched by file ID; the first match is used.
                        for (KGDownloadingInfo info : infos) {
                            if (info.getFileId() == task.getFileId()) {
                                matched = info;
                                break;
                            }
                        }
                        // Only tasks with a live downloading entry are restarted and marked as
                        // resumed in the database.
                        if (matched != null) {
                            PlaybackServiceUtil.startDownload(task, matched, getContext().getMusicFeesDelegate());
                            DownloadTaskDao.updateResumed(true, task.getId());
                        }
                    }
                }
            }
            MusicCloudUploadManager.getInstance().restartUpload();
        }
    }

    private boolean isOnMyMusicPage() {
        AbsFrameworkFragment frament = getCurrentFragment();
        // True when the current fragment is one of the three my-music pages; the cloud sync toast
        // is shown only then.
        return frament instanceof FavMainFragment
                || frament instanceof MyCloudPlayListFragment
                || frament instanceof ViperMyClouldAlbumListFragment;
    }

    /**
     * 上报扫描结果
     */
    private void sendScanStatistics() {
        if (DebugLog.DEBUG) {
            DebugLog.debug("ViperMainFragment", "scan end and send statics");
        }
        // The report runs on ScanReportHelper's own handler, collecting, saving and reporting the
        // scan result; a null result stores a null summary and still goes to the feedback
        // reporter.
        ScanReportHelper.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                ScanResultReporter.ScanResult
                        scanResult = ScanResultReporter.collectResult();
                ScanResultReporter.saveResult(scanResult);
                ScanResultReporter.reportResult(scanResult);
                ScanReportHelper
                        .getInstance()
                        .setScanSummary(
                                scanResult != null ? scanResult
                                        .getSummary()
                                        : null);
                FeedbackReporter.onScanResult(scanResult);
            }
        });
    }

    /**
     * 清除歌词缓存
     */
    private void clearLyricCache() {
        // The lyric cache is cleared after each completed scan, since the set of local songs may
        // have changed.
        LyricDataCache.getInstance().clear();
    }

    private void refreshVipEntry() {
        // setup binds the click and repaints the entry for the current login and VIP state.
        vipEntryView.setup(this);
    }

    /**
     * 登录后立即同步云端的工作
     */
    private void syncCloudOnLogin() {
        // Runs on the work thread after login: stores a flag in VariableStore under 10044, marks
        // the login sync as no longer needed, queues the cloud init only when sync is enabled,
        // refreshes device info, and records the sync as done.
        VariableStore
                .getInstance().putBoolean(10044, true);
        SettingPrefs.getInstance().setNeedLoginSync(
                false);
        if (!SettingPrefs.getInstance().isCloudSyncDisabled()) {
            // pendingSync is set before the init message is queued; MSG_SYNC_CLOUD_MUSIC clears it
            // after merging.
            CloudPlaylistManager.pendingSync = true;
            getWorkHandler().removeMessages(MSG_CLOUD_MUSIC_INIT);
            getWorkHandler().sendEmptyMessage(MSG_CLOUD_MUSIC_INIT);
        }
        CommonServiceUtil.refreshDeviceInfo();
        SettingPrefs.getInstance()
                .onLoginSyncDone();
    }

    /**
     * The default ticker text depends on login state; configured titles for that state replace the
     * list only when present and non-empty, and switching restarts either way.
     */
    private void updateBenefitsText() {
        boolean isLogin = LoginManager.isLoggedIn();
        benefitsSwitcher.setDefaultText(getResources()
                .getString(isLogin ? R.string.viper_login_benefits_default_text
                        : R.string.viper_benefits_default_text));
        // The Viper config is read on each call; a null entity keeps the current list.
        ViperConfigEntity entity = new ViperConfigUtils().getConfig();
        if (entity != null) {
            if (isLogin) {
                if (entity.getLoginBenefitsTitle() != null && entity.getLoginBenefitsTitle().size() > 0) {
                    ArrayList<String> loginBenefitsTitle = entity.getLoginBenefitsTitle();
                    benefitsSwitcher.setTextList(loginBenefitsTitle);
                }
            } else if (entity.getBenefitsTitle() != null && entity.getBenefitsTitle().size() > 0) {
                ArrayList<String> benefitsTitle = entity.getBenefitsTitle();
                benefitsSwitcher.setTextList(benefitsTitle);
            }
        }
        benefitsSwitcher.startSwitching();
    }

    private void setGradeVisibility(int visibility) {
        hifiGradeLayout.setVisibility(visibility);
    }

    /**
     * The grade name picks one of five badge images and shows the badge; any other value,
     * including the empty grade set at logout, hides it. For example "金耳" shows the level-3 image.
     */
    private void setGradeLevel(String level) {
        hifiGradeText.setText(level);
        int visibility = View.GONE;
        if ("木耳".equals(level)) {
            hifiGradeImage.setImageResource(R.drawable.viper_grade_level_1);
            visibility = View.VISIBLE;
        } else if ("银耳".equals(level)) {
            hifiGradeImage.setImageResource(R.drawable.viper_grade_level_2);
            visibility = View.VISIBLE;
        } else if ("金耳".equals(level)) {
            hifiGradeImage.setImageResource(R.drawable.viper_grade_level_3);
            visibility = View.VISIBLE;
        } else if ("铂金耳".equals(level)) {
            hifiGradeImage.setImageResource(R.drawable.viper_grade_level_4);
            visibility = View.VISIBLE;
        } else if ("钻石耳".equals(level)) {
            hifiGradeImage.setImageResource(R.drawable.viper_grade_level_5);
            visibility = View.VISIBLE;
        }
        setGradeVisibility(visibility);
    }

    @Override
    public void onBootFinished() {
        // Unregistered first, so this runs once even if the fragment is no longer alive.
        BootTaskManager.getInstance().unregister(this);
        if (!isAlive()) {
            return;
        }
        // After boot the avatar is refreshed, counts queried, guide tips shown after 100 ms, and
        // the current fragment's menu updated after 500 ms on the UI handler.
        updateAvatarSkin(false);
        refreshCounts();
        showTipsDelayed();
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCurrentFragmentMenu();
            }
        }, 500);
    }

    /**
     * Queues the local, favourite, recent and uploading count queries on the work thread, in that
     * order, and loads the purchased covers.
     */
    private void refreshCounts() {
        workHandler.sendEmptyMessage(MSG_QUERY_LOCAL_COUNT);
        workHandler.sendEmptyMessage(MSG_QUERY_FAV_COUNT);
        workHandler.sendEmptyMessage(MSG_QUERY_RECENT_COUNT);
        workHandler.sendEmptyMessage(MSG_QUERY_CLOUD_UPLOADING);
        loadBuyedMusicCovers();
    }

    /**
     * A guest gets placeholders, "0 首" and any running request cancelled. For a logged-in user a
     * request already in flight is left to finish rather than restarted, unlike the other cover
     * loaders.
     */
    private void loadBuyedMusicCovers() {
        if (!LoginManager.isLoggedIn()) {
            if (buyedCoverTask != null) {
                buyedCoverTask.unsubscribe();
                buyedCoverTask = null;
            }
            ImageView cover0 = (ImageView) buyedMusicLayout.findViewById(R.id.iv_buyed_music_cover0);
            ImageView cover1 = (ImageView) buyedMusicLayout.findViewById(R.id.iv_buyed_music_cover1);
            ImageView cover2 = (ImageView) buyedMusicLayout.findViewById(R.id.iv_buyed_music_cover2);
            cover0.setImageResource(R.drawable.viper_special_default_bg2);
            cover1.setImageResource(R.drawable.viper_special_default_bg2);
            cover2.setImageResource(R.drawable.viper_special_default_bg2);
            buyedMusicCountText.setText("0 首");
            return;
        }
        if (buyedCoverTask != null) {
            return;
        }
        buyedCoverTask = Observable.create(new Observable.OnSubscribe<Pair<Integer, List<String>>>() {
            @Override
            public void call(Subscriber<? super Pair<Integer, List<String>>> subscriber) {
                int totalCount = 0;
                try {
                    // Requests the first page of owned audio with page size 5; the total count
                    // comes from the response and covers from the listed audio IDs.
                    MusicFeesResponse entity = new BuyRequester()
                            .requestOwned("audio", 1, 5);
                    List<Long> audioIds = new ArrayList<>();
                    if (entity != null && entity.getData() != null) {
                        totalCount = entity.getData().getTotal();
                        for (FeeSong info : entity.getData().getList()) {
                            audioIds.add(info.getAudioId());
                        }
                    }
                    // A null response yields a count of 0 and no covers; any exception is passed
                    // to onError.
                    Map<Long, String> coverMap = AlbumCoverLoader.getCoverUrls(audioIds);
                    List<String> coverUrls = new ArrayList<>();
                    for (Long id : audioIds) {
                        coverUrls.add(coverMap.get(id));
                    }
                    subscriber.onNext(Pair.create(totalCount, coverUrls));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Pair<Integer, List<String>>>() {
                    @Override
                    public void onNext(Pair<Integer, List<String>> pair) {
                        super.onNext(pair);
                        buyedCoverTask = null;
                        // The count is shown first, so it updates even when no cover URLs came
                        // back.
                        String buyedCountString = getString(R.string.viper_main_menu_song_number, pair.first);
                        buyedMusicCountText.setText(buyedCountString);
                        List<String> coverUrlList = pair.second;
                        if (coverUrlList == null || coverUrlList.isEmpty()) {
                            return;
                        }
                        ImageView cover0 = (ImageView) buyedMusicLayout.findViewById(R.id.iv_buyed_music_cover0);
                        ImageView cover1 = (ImageView) buyedMusicLayout.findViewById(R.id.iv_buyed_music_cover1);
                        ImageView cover2 = (ImageView) buyedMusicLayout.findViewById(R.id.iv_buyed_music_cover2);
                        cover0.setImageResource(R.drawable.viper_special_default_bg2);
                        cover1.setImageResource(R.drawable.viper_special_default_bg2);
                        cover2.setImageResource(R.drawable.viper_special_default_bg2);
                        if (coverUrlList.isEmpty()) {
                            return;
                        }
                        String coverUrl0 = coverUrlList.get(0);
                        loadCover(coverUrl0, cover0);
                        if (coverUrlList.size() < 2) {
                            return;
                        }
                        String coverUrl1 = coverUrlList.get(1);
                        loadCover(coverUrl1, cover1);
                        if (coverUrlList.size() < 3) {
                            return;
                        }
                        String coverUrl2 = coverUrlList.get(2);
                        loadCover(coverUrl2, cover2);
                    }

                    // On failure the task field is cleared, so the next call can send a new
                    // request.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        buyedCoverTask = null;
                    }
                });
    }

    private void showTipsDelayed() {
        // The tips helper is built first; with no view nothing is shown, otherwise it shows after
        // 100 ms on the view's queue.
        final GuideTipsHelper tips = new GuideTipsHelper(getActivity());
        if (getView() == null) {
            return;
        }
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                tips.show();
            }
        }, 100);
    }

    public void onEventMainThread(UserInfoUpdatedEvent event) {
        // Updated user info re-renders the VIP entry.
        refreshVipEntry();
    }

    public void onEventMainThread(MusicFeesEvent event) {
        // A music fees event reloads purchased count and covers.
        loadBuyedMusicCovers();
    }

    public void onEventMainThread(VipInfoUpdateEvent event) {
        if (DebugLog.isDebugBuild()) {
            DebugLog.debug("ViperMainFragment", "updateVIPInfoSucceedEvent:" + event.message);
        }
        // Only the named update event refreshes the VIP entry; other messages are only logged in
        // debug builds.
        if (VipInfoUpdateEvent.UPDATE_EVENT_NAME.equals(event.message)) {
            refreshVipEntry();
        }
    }

    public void onEventMainThread(GradeChangedEvent event) {
        setGradeLevel(UserVipHelper.getHifiGrade());
    }

    public void onEventMainThread(FavCountEvent event) {
        // Favourite and recent changes re-query their counts on the work thread.
        workHandler.sendEmptyMessage(MSG_QUERY_FAV_COUNT);
    }

    public void onEventMainThread(RecentPlayChangedEvent event) {
        workHandler.sendEmptyMessage(MSG_QUERY_RECENT_COUNT);
    }

    public void onEventMainThread(UserInfoEvent event) {
        if (event == null) {
            return;
        }
        // The listen card shows only when it is open and the event type is 1; any other event
        // hides it.
        if (com.zaltatro.common.utils.DisplayUtils.isListenCardOpen() && event.getType() == 1) {
            showListenCard();
        } else {
            listenCardLayout.setVisibility(View.GONE);
        }
        // The coupon bar is only ever shown here; it is hidden by the close button, logout or
        // UserCloseEvent.
        if (event.getUserInfo() != null) {
            if (shouldShowCoupon(event)) {
                couponLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    public void onEventMainThread(UserCloseEvent event) {
        if (event == null) {
            return;
        }
        // Only a close made by the user starts the cooldown; the bar is hidden either way.
        if (event.isUserClose) {
            SettingPreferences.getInstance().setMyCouponShow(System.currentTimeMillis());
        }
        couponLayout.setVisibility(View.GONE);
    }

    private boolean shouldShowCoupon(UserInfoEvent event) {
        // No coupon info or an empty expiry time means no coupon bar.
        CouponInfo userInfoEntity = event.getUserInfo().getCouponInfo();
        if (userInfoEntity == null) {
            return false;
        }
        if (TextUtils.isEmpty(userInfoEntity.getExpireTime())) {
            return false;
        }
        long expireTime = DateFormatUtils.parseTimeMillis(userInfoEntity.getExpireTime());
        // A coupon is shown when it is available and expires in 0 to 2 days, per
        // DateCheckUtils.daysBetween, and the cooldown is over. One expiring in 1 day shows; one already
        // expired does not.
        int dayNum = DateCheckUtils.daysBetween(System.currentTimeMillis(), expireTime);
        //2 天以内判定为即将过期
        boolean shouldShow = userInfoEntity.isAvailable() && dayNum <= 2 && dayNum >= 0;
        return shouldShow && isCouponCooldownOver();
    }

    private boolean isCouponCooldownOver() {
        // 0 means the coupon was never closed; otherwise at least one day must lie between the
        // last close and now by daysBetween.
        long lastCloseTime = SettingPreferences.getInstance().getMyCouponShow();
        if (lastCloseTime == 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        int count = DateCheckUtils.daysBetween(lastCloseTime, now);
        return count >= 1;
    }

    public void onEventMainThread(ViperScore event) {
        // A score event re-reads the listen-card status.
        updateListenCardText();
    }

    public void onEventMainThread(GradeVisibilityEvent event) {
        // The event dictates the grade badge's visibility directly.
        setGradeVisibility(event.getVisibility());
    }

    protected void setListenCardBottomMargin(boolean isScreenPlayBarVisible) {
        if (listenCardLayout != null) {
            // The card's bottom margin is set to the bottom tab height and the layout requested
            // again.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) listenCardLayout.getLayoutParams();
            layoutParams.bottomMargin = BottomTabView.tabHeight;
            listenCardLayout.requestLayout();
        }
    }

    private void updateAvatarSkin(boolean needApply) {
        // A logged-in user's avatar is reloaded; a guest's is cleared, which leads to the
        // logged-out image.
        if (LoginManager.isLoggedIn()) {
            avatarSkin.refreshAvatar();
        } else {
            avatarSkin.clearAvatar();
        }
    }

    @Override
    public void onDestroy() {
        // Releases what outlives the view: EventBus registration, the match listener and the
        // avatar loader, which is nulled after detaching.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MatchManager.getInstance().removeListener(matchListener);
        if (DebugLog.DEBUG) DebugLog.debug("ViperMainFragment", "ViperMainFragment onDestroy");
        if (avatarSkin != null) {
            avatarSkin.detach();
            avatarSkin = null;
        }
    }

    public void onEventMainThread(PresenterConfig event) {
        if (event == null) {
            return;
        }
        // Only index 2 acts: the import bubble is queued unless its tip was already shown, then
        // the push popup is considered.
        if (event.getIndex() == 2) {
            getWorkHandler().removeMessages(MSG_SHOW_IMPORT_BUBBLE);
            if (!CommonSettingPrefs.getInstance().isImportListTips() && importPlaylistView != null) {
                getWorkHandler().sendEmptyMessage(MSG_SHOW_IMPORT_BUBBLE);
            }
            showPushPopup();
        }
    }

    /**
     * Dismisses only a showing dialog, and always clears the reference.
     */
    private void dismissPushDialog() {
        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }
        pushDialog = null;
    }

    private void showPushPopup() {
        // The push popup is offered once, to a logged-in push user of type 1 while tab 2 is
        // current.
        if (HiFiMainFragmentContainer.currentTab == 2
                && !SettingPreferences.getInstance().isViperPushPopDialogShowed()
                && LoginManager.isLoggedIn()
                && com.zaltatro.common.environment.CommonEnv.getPushUserType() == 1) {
            dismissPushDialog();
            pushDialog = new ViperPushPopDialog(getContext());
            // The model targets the configured popup page with source ID 204801 appended.
            final ViperPushPopModel pushModel = new ViperPushPopModel();
            pushModel.setClass_id(-100);
            pushModel.setJump_type(5);
            pushModel.setJump_value(ConfigManager2.getInstance().getString(ConfigKeys.PUSH_POPUP_URL) + "?source_id=204801");
            pushModel.setPic_url("");
            pushModel.setMain_key("new_001");
            pushDialog.setModel(pushModel);
            pushDialog.initialize();
            pushDialog.populateContents();
            pushDialog.setListener(new ViperPushPopDialog.ViperPushPopDialogListener() {

                @Override
                public void onBannerClick() {
                    if (DebugLog.isDebugBuild()) {
                        DebugLog.debug("ViperMainFragment", "kgPushUser onOkClick");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", pushModel.getJump_value());
                    bundle.putBoolean("felxo_fragment_has_menu", false);
                    bundle.putBoolean("felxo_fragment_has_title_menu", false);
                    bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                    getCurrentFragment().startFragment(KGFelxoWebFragment.class, bundle);
                    if (pushDialog != null && pushDialog.isShowing()) {
                        pushDialog.dismiss();
                    }
                }

                @Override
                public void onDialogShown() {
                }

                @Override
                public void onImageLoaded() {
                    if (pushDialog != null && !pushDialog.isShowing()) {
                        pushDialog.show();
                    }
                }

                @Override
                public void onImageLoadFailed() {
                }

                @Override
                public void onDialogDismissed() {
                }
            });
            pushDialog.loadBackgroundImage(pushModel.getPic_url());
            // The shown flag is stored as soon as loading starts, so the popup is not offered
            // again even if its image never loads.
            SettingPreferences.getInstance().setViperPushPopDialogShowed(true);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Each resume queues one listen-card check, replacing any still pending.
        getWorkHandler().removeMessages(MSG_RESUME_CHECK);
        getWorkHandler().sendEmptyMessage(MSG_RESUME_CHECK);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    private void fixEmptyViewHeight() {
        if (emptyView == null)
            return;
        // The footer spacer gets a fixed 100 dp height; ListView children need
        // AbsListView.LayoutParams.
        int viewHeight = SystemUtils.dp2px(100);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        emptyView.setLayoutParams(layoutParams);
    }


}
