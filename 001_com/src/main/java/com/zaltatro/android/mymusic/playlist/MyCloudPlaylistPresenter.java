/*
 * Keeps the list of cloud or offline playlists behind a playlist screen. It loads rows from the
 * local playlist database, groups them under two synthetic header rows, tracks how many songs of
 * each playlist exist as local files, and builds song arrays for playback. Work moves across three
 * handlers that post integer message codes to one another: uiHandler on the main looper makes the
 * view calls, workHandler on a looper supplied by the view loads, counts and fetches icons, and
 * computeHandler on its own HandlerThread counts local files. The playlists field is shared by
 * these threads and the broadcast receiver; reloads are serialised on computeLock, and swaps of
 * the view or list on viewLock. hideLoading registers the broadcast receiver, and showLoading
 * tears everything down and clears view, after which queued work is dropped.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.mymusic.playlist.PlaylistContracts.PlaylistFragmentView;
import com.zaltatro.android.mymusic.playlist.PlaylistContracts.PlaylistListView;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mymusic.LoseMusicStatistics;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol.CloudDeviceFetcher;
import com.zaltatro.android.musiczone.playlist.PlaylistBatchLoader;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncThread;
import com.zaltatro.framework.mymusic.cloudtool.CloudTaskDispatcher;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Several overrides do lifecycle or statistics work. hideLoading registers the broadcast receiver
 * and showLoading tears everything down, so the two bracket the presenter's active life; each body
 * below says what it does.
 */
public class MyCloudPlaylistPresenter implements PlaylistListView {
    /**
     * Both locks are static, so every instance shares them. viewLock guards clearing view and
     * replacing playlists; computeLock lets only one reloadPlaylists run at a time.
     */
    private static final Byte[] viewLock = new Byte[0];
    private static final Byte[] computeLock = new Byte[0];
    /**
     * Set to null only by showLoading, under viewLock. The handlers and most methods check it and
     * stop, which is how pending work dies after teardown.
     */
    private PlaylistFragmentView view;
    /**
     * The displayed list, including the synthetic header rows with ids -1 and -2 built by
     * addHeaders. reloadPlaylists, showPlaylists and clearData replace it wholesale, and it is
     * read from the main, work and compute threads.
     */
    private ArrayList<Playlist> playlists = new ArrayList<Playlist>();
    /**
     * Bound to the main looper; every view call that comes out of background work is posted
     * through it.
     */
    public UiHandler uiHandler;
    /**
     * Bound to the looper the view returns from getWorkLooper; database reads, cloud loads and
     * icon fetches run here.
     */
    private WorkHandler workHandler;
    /**
     * Marks that a login has already been handled, so the login broadcast triggers a full reload
     * only once between logouts. setRefreshing also sets it.
     */
    private boolean loggedIn = false;
    /**
     * Set when the UI handler shows the empty view; isAllSelected returns it.
     */
    private boolean showingEmpty = false;
    /**
     * Stays true until the icon fetch in work message 18 gets a non-null result. While it is true,
     * UI message 17 queues that fetch.
     */
    private boolean firstLoad = false;

    /**
     * Set by selectAll and returned by hasPlaylists.
     */
    private boolean refreshRequested = false;
    /**
     * Volatile so other threads see it. It is true only while the logout branch of the receiver
     * rebuilds the list.
     */
    volatile boolean logoutInProgress = false;

    /**
     * True when the current sync was requested with loading. It decides whether cloudSyncCallback
     * shows the syncing and finished toasts, and onFinish resets it.
     */
    private boolean cloudSyncing;
    private boolean loaded;
    /**
     * Re-entry guard for selectAll's statistics pass after its first run.
     */
    private boolean computing = false;
    /**
     * A dedicated thread for counting local files per playlist. The constructor starts it and
     * showLoading quits it; after that computeHandler can no longer deliver.
     */
    private HandlerThread computeThread;
    private ComputeHandler computeHandler;
    /**
     * Stays true until selectAll sends its first statistics trace.
     */
    private boolean firstRun = true;

    // bit 1: created group expanded, bit 2: favourite group expanded
    private int displayFlags = 3;
    /**
     * Created lazily by refreshList and unsubscribed in showLoading.
     */
    private RequestManager subscription;
    /**
     * Filled on an io thread by checkPcDevices with devices of type 0, then read on the main
     * thread by refreshList's subscriber.
     */
    private ArrayList<DeviceInforsResult.DeviceSubEntity> pcDevices;

    /**
     * The view must already supply a work looper. The saved arrow state replaces the field's
     * default of 3, which has both bits set. The compute thread starts here, so showLoading must
     * run to quit it.
     */
    public MyCloudPlaylistPresenter(PlaylistFragmentView view) {
        this.view = view;
        firstLoad = true;
        displayFlags = SettingPreferences.getInstance().getCloudGroupArrowStatus();
        uiHandler = new UiHandler(this, Looper.getMainLooper());
        workHandler = new WorkHandler(this, this.view.getWorkLooper());
        computeThread = new HandlerThread("Compute_Cloud_Download");
        computeThread.start();
        computeHandler = new ComputeHandler(this, computeThread.getLooper());
    }

    /**
     * Runs on the main looper, and only while view is non-null. Codes 1, 2 and 19 are UiHandler's
     * constants. Code 16 carries a song count in obj, and code 17 follows every reload.
     */
    private void handleUiMessage(Message msg) {
        switch (msg.what) {
        case 1:
            view.onDataLoaded();
            break;
        case 2:
            view.setLoading(false);
            break;
        case 19:
            view.onPageShow();
            break;
        case 13:
            view.showEmptyView();
            showingEmpty = true;
            break;
        case 14:
            view.updateCount(msg.arg1, msg.arg2);
            break;
        case 33:
            // Builds the songs of the playlist the view currently has open and hands them to
            // addSongs. Nothing is sent when the result is null or empty.
            KGMusic[] musics = loadPlaylistMusics(view.getCurrentPlaylist());
            if (musics != null && musics.length > 0) {
                PlaybackServiceUtil.addSongs(KGCommonApplication.getContext(), musics, false, view.getPagePath(), view.getContext().getMusicFeesDelegate());
            }
            break;
        case 34:
            // obj must be the Playlist to play; a message without one is dropped.
            Object obj = msg.obj;
            if (obj == null) {
                return;
            }
            KGMusic[] musics1 = loadPlaylistMusics((Playlist) obj);
            if (musics1 != null && musics1.length > 0) {
                PlaybackServiceUtil.playAll(KGCommonApplication.getContext(), Arrays.asList(musics1), -1, -3L, view.getPagePath(), view.getContext().getMusicFeesDelegate(),
                        ((Playlist) obj).getCreateTime(), ((Playlist) obj).getCollectCount());
            }
            break;
        case 16:
            int size = (Integer) msg.obj;
            view.setProgress(size);
            break;
        case 17:
            // With rows present, it calls onPageDestroy and, on the first load, queues the icon
            // fetch (work 18) with any earlier request removed. With an empty list, it calls
            // onPageHide instead.
            if (playlists != null) {
                if (playlists.size() > 0) {
                    view.onPageDestroy();
                    if (firstLoad) {
                        workHandler.removeMessages(18);
                        workHandler.sendEmptyMessage(18);
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.info("test", "显示空空如也----");
                    }
                    view.onPageHide();
                }
                requestUiRefresh();
            }
            // A user id of 0 means no login, so the empty view is shown even when offline
            // playlists exist.
            if (UserVipHelper.getLoginUserId() == 0) {
                view.showEmptyView();
                showingEmpty = true;
            }
            // Sums the track counts of real playlists only (id > 0, count > 0). For example,
            // counts 5, 0 and 7 give 12, which goes straight to setProgress. A total of 0 asks the
            // work thread to count every playlist song in the database, and the count comes back
            // as UI message 16.
            int totalSize = 0;
            for (int i = 0; playlists != null && i < playlists.size(); i++
                ) {
                if (playlists.get(i).getPlaylistId() > 0) {
                    if (playlists.get(i).getTrackCount() > 0) {
                        totalSize = totalSize + playlists.get(i).getTrackCount();
                    }
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("BLUE", "we can get the total size now:" + totalSize);
            }
            if (totalSize > 0) {
                view.setProgress(totalSize);
            } else {
                workHandler.sendEmptyMessage(WorkHandler.MSG_COUNT_CLOUD_SONGS);
            }
            // Without a logged-in user, the edit button follows hasPlayableItems.
            if (!UserVipHelper.hasLoginUser()) {
                boolean showEditBtn = hasPlayableItems(playlists);
                view.setEditable(showEditBtn);
            }
            break;
        }
    }

    /**
     * Drops any queued refresh before posting, so a burst of changes collapses into one onPageShow
     * call.
     */
    void requestUiRefresh() {
        uiHandler.removeMessages(UiHandler.MSG_REFRESH_LIST);
        uiHandler.sendEmptyMessage(UiHandler.MSG_REFRESH_LIST);
    }

    /**
     * Runs on the view's work looper. Codes match WorkHandler's constants, plus 18 (icon fetch)
     * and 32 (register favourites with CloudPlaylistManager).
     */
    private void handleLoadMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if (view == null) {
                return;
            }
            view.waitForFragmentFirstStart();
            // With network and the service flag, a logged-in user starts a cloud load through
            // cloudSyncCallback, passing !cloudSyncing, and a guest gets UI message 2
            // (setLoading(false)). Without either, UI message 1 calls onDataLoaded.
            if (DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext()) && UserVipHelper.isServiceFlag()) {
                if (UserVipHelper.hasLoginUser()) {
                    CloudLoadCallback.load(cloudSyncCallback, !cloudSyncing);
                } else {
                    uiHandler.removeMessages(UiHandler.MSG_REMOVE_VIEW_FULLY);
                    uiHandler.sendEmptyMessage(UiHandler.MSG_REMOVE_VIEW_FULLY);
                }
            } else {
                uiHandler.removeMessages(UiHandler.MSG_HANDLE_VIEW_STATES);
                uiHandler.sendEmptyMessage(UiHandler.MSG_HANDLE_VIEW_STATES);
            }
            break;
        case 31:
            // Copies the list so the compute thread walks a snapshot. The Playlist objects inside
            // are the same references, so counts set there also show in the live list until a
            // reload replaces it. Any pending compute request is dropped first.
            ArrayList<Playlist> list = new ArrayList<Playlist>();
            list.addAll(playlists);
            computeHandler.removeMessages(ComputeHandler.MSG_COMPUTE_DOWNLOAD);
            computeHandler.obtainMessage(ComputeHandler.MSG_COMPUTE_DOWNLOAD, list).sendToTarget();
            break;
        case 20:
            if (view == null) {
                return;
            }
            view.waitForFragmentFirstStart();
            // a delayed re-check carries TRUE and only reloads while the cloud load is still running
            boolean isUpdate = msg.obj != null && msg.obj instanceof Boolean ? (Boolean) msg.obj : false;
            // A plain notify with no obj always reloads and posts UI message 17.
            if (!isUpdate || CloudLoadCallback.isLoading()) {
                reloadPlaylists();
                uiHandler.sendEmptyMessage(17);
            }
            // The re-check re-arms itself every 1000 ms for as long as CloudSyncThread.isRunning
            // stays true. Each new notify replaces a pending one.
            if (CloudSyncThread.isRunning) {
                workHandler.removeMessages(WorkHandler.MSG_NOTIFY_DATA_CHANGED);
                Message msgNew = new Message();
                msgNew.what = WorkHandler.MSG_NOTIFY_DATA_CHANGED;
                msgNew.obj = Boolean.TRUE;
                workHandler.sendMessageDelayed(msgNew, 1000);
            }
            // Each notify ends by requesting a fresh local-file count, which message 31 forwards
            // to the compute thread.
            workHandler.removeMessages(WorkHandler.MSG_REQUEST_COMPUTE_DATE);
            workHandler.sendEmptyMessage(WorkHandler.MSG_REQUEST_COMPUTE_DATE);
            break;
        case 16:
            // Counts all playlist songs on this thread and hands the number to UI message 16,
            // which passes it to setProgress.
            int size = PlaylistSongDao.countAllSongs();
            Message msgNew = new Message();
            msgNew.what = 16;
            msgNew.obj = size;
            uiHandler.sendMessage(msgNew);
            break;
        case 18:
            // A guest returns here and leaves firstLoad true.
            if (!UserVipHelper.hasLoginUser()) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("GetPlayListImage", "user is not login.");
                }
                return;
            }
            // Requests data for every row, header rows included, keyed by getPosition and
            // getMediaType.
            PlaylistBatchLoader listLoader = new PlaylistBatchLoader();
            ArrayList<PlaylistBatchLoader.BatchPlaylistId> ids = new ArrayList<PlaylistBatchLoader.BatchPlaylistId>();
            for (int x = 0; x < playlists.size(); x++) {
                Playlist p = playlists.get(x);
                PlaylistBatchLoader.BatchPlaylistId bid = listLoader.new BatchPlaylistId();
                bid.listId = p.getPosition();
                bid.type = p.getMediaType();
                ids.add(bid);
            }
            ArrayList<Playlist> result = listLoader.fetchPlaylists(ids);
            if (result != null) {
                for (int y = 0; y < result.size(); y++) {
                    Playlist ret = result.get(y);
                    // A returned entry is matched to the first local row whose getPosition equals
                    // the entry's getSongCount, and only when that value is positive. That row's
                    // icon template and the stored icon are both set from getIconUrl(-1).
                    for (int z = 0; z < playlists.size(); z++) {
                        Playlist mlist = playlists.get(z);
                        if (ret.getSongCount() == mlist.getPosition() && ret.getSongCount() > 0) {
                            playlists.get(z).setIconUrlTemplate(ret.getIconUrl(-1));
                            KGPlayListDao.updateIconByListId(mlist.getPosition(), ret.getIconUrl(-1));
                            break;
                        }
                    }
                }
                // firstLoad is cleared only after a non-null result, so a failed fetch is tried
                // again on the next UI message 17.
                requestUiRefresh();
                firstLoad = false;
            }
            break;
        case 32:
            // obj must be an ArrayList of Playlist. The first argument is 2 for a logged-in user
            // and 1 otherwise, as in showPlaylists.
            ArrayList<Playlist> syncs = (ArrayList<Playlist>) msg.obj;
            if (syncs != null) {
                CloudPlaylistManager.getInstance().addNetFavorites(UserVipHelper.hasLoginUser() ? 2 : 1, syncs);
            }
            break;
        }
    }

    /**
     * Skips header rows (ids ≤ 0). Returns true when real playlists hold any tracks or there are
     * at least two of them: two empty playlists give true, a single empty one gives false, and one
     * with 3 tracks gives true.
     */
    private boolean hasPlayableItems(ArrayList<Playlist> playlists) {
        int totalcount = 0;
        int totaltrackcount = 0;
        for (int x = 0; playlists != null && x < playlists.size(); x++) {
            if (playlists.get(x).getPlaylistId() > 0) {
                totalcount++;
                if (playlists.get(x).getTrackCount() > 0) {
                    totaltrackcount = totaltrackcount + playlists.get(x).getTrackCount();
                }
            }
        }
        return totaltrackcount > 0 || totalcount > 1;
    }

    /**
     * The song query path and the favourite code come from view.getCurrentPlaylist(), while the
     * playlist id and the per-song playlist fields come from p. Fee data is queried synchronously
     * (execute(false)) before the array is built, and the time it took is logged.
     */
    public KGMusic[] loadPlaylistMusics(Playlist p) {
        List<KGPlaylistMusic> songs = PlaylistSongDao.getPlaylistSongs(p.getPlaylistId(), ViperUtils.getPlayPath() + "/" + view.getCurrentPlaylist().getName());
        KGMusic[] musics = null;
        long time1 = System.currentTimeMillis();
        FeesDataUpdater.newTaskFactory().queryTask(songs).execute(false);
        long time2 = System.currentTimeMillis();
        if (DebugLog.isEnabled()) {
            DebugLog.error("playlist-log", "歌单耗时：" + (time2 - time1));
        }
        // removeEncryptLocalFiles runs over the song list before the size check, so the array is
        // sized on what remains.
        CloudEncryptUtils.removeEncryptLocalFiles(songs, p.getPlaylistId());
        // A null or empty song list returns null, which both play messages treat as nothing to
        // play.
        if (songs != null && songs.size() > 0) {
            int type = CloudEncryptUtils
                    .resolveFavoriteCode(view.getCurrentPlaylist().getMediaType(),
                            view.getCurrentPlaylist().getName());
            if (DebugLog.isEnabled()) {
                DebugLog.error("trace-getMusicsBuListId", view.getCurrentPlaylist().getName() + ","
                        + view.getCurrentPlaylist().getMediaType() + "," + type);
            }
            // The array has one slot per song; a song whose getMusic() is null leaves its slot
            // null.
            musics = new KGMusic[songs.size()];
            for (int y = 0; y < songs.size(); y++) {
                musics[y] = songs.get(y).getMusic();
                if (musics[y] != null) {
                    musics[y].setFavoriteCode(type);
                    musics[y].setPlaylistId(p.getPlaylistId());
                    musics[y].setPlaylistCreateTime(p.getCreateTime());
                    musics[y].setPlaylistSongCount(p.getSongCount());
                    musics[y].setPlaylistPosition(p.getPosition());
                    musics[y].setPlaylistMediaType(p.getMediaType());
                    musics[y].setPlaylistName(p.getName());
                    musics[y].setPlaylistPlayMode(p.getPlayMode());
                    musics[y].setPlaylistCollectCount(p.getCollectCount());
                    musics[y].setPlaylistIntroduction(p.getIntroduction());
                    musics[y].setPlaylistExtraInfo(p.getExtraInfo());
                    // sourceType copies the favourite code only when it is 1008, 1009, 1010 or
                    // 1011; any other code gives 0. For example, type 1009 gives 1009 and type 5
                    // gives 0.
                    int t = 0;
                    switch (type) {
                    case 1008:
                        t = 1008;
                        break;
                    case 1009:
                        t = 1009;
                        break;
                    case 1010:
                        t = 1010;
                        break;
                    case 1011:
                        t = 1011;
                        break;
                    }
                    musics[y].sourceType = t;
                }
            }
        }
        return musics;
    }

    /**
     * Passed to CloudLoadCallback.load by work message 1, and reports the start and end of a cloud
     * load to the view.
     */
    private CloudLoadCallback.CloudLoadListener cloudSyncCallback = new CloudLoadCallback.CloudLoadListener() {
        @Override
        public void onFinish(boolean showToast) {
            // After teardown, only the syncing flag is reset.
            if (view == null) {
                cloudSyncing = false;
                return;
            }
            // The finish toast appears only for a sync started with loading and only when the
            // loader asks for a toast. showToast also chooses between onDataLoaded and
            // setLoading(true).
            if (cloudSyncing && showToast) {
                view.showResult(true, R.string.kg_cloud_music_updat_finish,
                        R.drawable.common_toast_succeed);
            }
            if (showToast) {
                view.onDataLoaded();
            } else {
                view.setLoading(true);
            }
            cloudSyncing = false;
        }

        @Override
        public void onStart() {
            // The syncing notice shows only for a sync requested with loading.
            if (cloudSyncing) {
                if (view != null) {
                    view.showResult(true, R.string.cloud_music_syncing, -1);
                }
            }
        }

        @Override
        public void onNewListGot() {
            // log prints only when force is true, and every call in this class passes false.
            log("GetPlaylistThread onNewListGot", false);
        }
    };

    /**
     * Holds the presenter weakly so queued messages don't keep it alive. It drops every message
     * once the presenter is gone or showLoading has cleared its view.
     */
    private static class UiHandler extends Handler {
        static final int MSG_HANDLE_VIEW_STATES = 1;

        static final int MSG_REMOVE_VIEW_FULLY = 2;

        static final int MSG_REFRESH_LIST = 19;

        private WeakReference<MyCloudPlaylistPresenter> owner;

        public UiHandler(MyCloudPlaylistPresenter owner, android.os.Looper looper) {
            super(looper);
            this.owner = new WeakReference<MyCloudPlaylistPresenter>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner == null || owner.get() == null || owner.get().view == null) {
                return;
            }
            owner.get().handleUiMessage(msg);
        }
    }

    /**
     * Same weak-owner and view checks as UiHandler, on the view's work looper.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<MyCloudPlaylistPresenter> owner;

        static final int MSG_LOAD_PLAYLISTS = 1;

        static final int MSG_COUNT_CLOUD_SONGS = 16;

        static final int MSG_NOTIFY_DATA_CHANGED = 20;

        /**
         * Message 31 forwards a snapshot to ComputeHandler, which uses the same number for its own
         * message.
         */
        static final int MSG_REQUEST_COMPUTE_DATE = 31;

        public WorkHandler(MyCloudPlaylistPresenter owner, android.os.Looper looper) {
            super(looper);
            this.owner = new WeakReference<MyCloudPlaylistPresenter>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner == null || owner.get() == null || owner.get().view == null) {
                return;
            }
            owner.get().handleLoadMessage(msg);
        }
    }

    /**
     * Removing a pending load first makes repeated calls collapse into one load.
     */
    void requestPlaylists() {
        workHandler.removeMessages(WorkHandler.MSG_LOAD_PLAYLISTS);
        workHandler.sendEmptyMessage(WorkHandler.MSG_LOAD_PLAYLISTS);
        log("getPlayList", false);
    }

    @Override
    public void refreshList() {
        if (subscription == null) {
            subscription = RequestManager.create();
        }
        Subscription subscribe2 = Observable.just(UserVipHelper.getLoginUserId()).subscribeOn(Schedulers.io()).map(userId -> {
            return checkPcDevices(userId);
        }).filter(flag -> {
            view.waitForFragmentFirstStart();
            return flag;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(flag -> {
            if (flag.booleanValue()) {
                view.showDeviceList(pcDevices);
            }
        }, throwable -> {
            view.setBatchMode(false);
        });
        subscription.add(subscribe2);
    }

    /**
     * Returns whether the device list should be shown. Guests (id ≤ 0) get false. When the stored
     * per-user flag says no request is needed, batch mode is switched off and true is returned
     * without fetching, so the subscriber shows whatever pcDevices already holds.
     */
    private boolean checkPcDevices(long userId) {
        if (userId <= 0) {
            return false;
        }

        boolean canPCSyncMyMusic = AudioSettingsPreferences.getInstance().isPcDefaultListEntranceNeedRequest(userId);
        if (!canPCSyncMyMusic) {
            view.setBatchMode(false);
            return true;
        }
        // A fetch needs both network and a login; a null result or status 0 stops here.
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext()) || !LoginManager.isLoggedIn()) {
            return false;
        }
        CloudDeviceFetcher cloudDeviceFetcher = new CloudDeviceFetcher();
        DeviceInforsResult lastDevices = cloudDeviceFetcher.fetch();
        if (lastDevices == null || lastDevices.getStatus() == 0) {
            return false;
        }
        ArrayList<DeviceInforsResult.DeviceSubEntity> result = lastDevices.getDevices();
        // pcDevices is reused: it is cleared, then refilled with entries of type 0. For example,
        // types [0, 1, 0] keep two entries. If none remain, the method returns false and leaves
        // pcDevices empty.
        if (result != null && result.size() > 0) {
            if (pcDevices == null) {
                pcDevices = new ArrayList<DeviceInforsResult.DeviceSubEntity>();
            } else {
                pcDevices.clear();
            }
            for (int d = 0; d < result.size(); d++) {
                DeviceInforsResult.DeviceSubEntity div = result.get(d);
                if (div.type == 0) { // PC设备
                    pcDevices.add(result.get(d));
                }
            }
            if (pcDevices == null || pcDevices.size() <= 0) {
                return false;
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.debug("PCDefaultListPresenter", "pc设备数量：" + pcDevices.size());
                }
            }
            // Only a fetch that found at least one PC device clears the per-user flag, so later
            // checks take the no-request branch above.
            AudioSettingsPreferences.getInstance().setPcDefaultListEntranceNeedRequest(userId, false);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void hideLoading() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.action.offline_list_refresh");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.add_net_fav_success");
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("com.zaltatro.viper.cloud_music_saved");
        filter.addAction("com.zaltatro.viper.cloud_music_download");
        filter.addAction("com.zaltatro.viper.cloud_playlist_updateed");
        filter.addAction("com.zaltatro.viper.action.download_complete");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        filter.addAction("com.zaltatro.viper.mycloudplaylistfragment.got_first_playlist");
        filter.addAction("com.zaltatro.android.OfflineManager.offline_update");
        filter.addAction("com.zaltatro.viper.cloud_update_coverpic_success");
        filter.addAction("com.zaltatro.viper.action.playlist.local.info.completed");
        filter.addAction("com.zaltatro.viper.myplaylist_sort_success");
        filter.addAction("com.zaltatro.viper.action_standrad_sim_status_change");
        filter.addAction("com.zaltatro.viper.action_chiannet_sim_is_changed");
        filter.addAction("com.zaltatro.viper.action_unicom_proxy_tip");
        BroadcastUtils.registerLocal(playlistReceiver, filter);
    }

    /**
     * Unlike the other request methods, this doesn't remove a pending count first, so each call
     * runs its own database count.
     */
    public void refreshCloudCount() {
        log("getCloudMusicNumber", false);
        workHandler.sendEmptyMessage(WorkHandler.MSG_COUNT_CLOUD_SONGS);
    }

    @Override
    public void notifyDataChanged() {
        workHandler.removeMessages(WorkHandler.MSG_NOTIFY_DATA_CHANGED);
        workHandler.sendEmptyMessage(WorkHandler.MSG_NOTIFY_DATA_CHANGED);
    }

    /**
     * A coalesced trigger for recounting local files without reloading the list.
     */
    void requestDbUpdate() {
        workHandler.removeMessages(WorkHandler.MSG_REQUEST_COMPUTE_DATE);
        workHandler.sendEmptyMessage(WorkHandler.MSG_REQUEST_COMPUTE_DATE);
    }

    /**
     * Does some work inline on the receiver's thread (reloadPlaylists, updateOfflineStatus) and
     * posts the rest to the work looper. Once teardown has cleared view, every broadcast is
     * ignored.
     */
    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if (view == null) {
                return;
            }
            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                // Only the first login since creation or the last logout resumes the page and
                // starts a load; every login refreshes the device list.
                if (!loggedIn) {
                    view.onPageResume();
                    notifyDataChanged();
                    loggedIn = true;
                    requestPlaylists();
                }
                refreshList();
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                // Clears queued cloud tasks, then rebuilds the list inline while logoutInProgress
                // is set. reloadPlaylists picks the offline or cloud store from the current user
                // id.
                CloudTaskDispatcher.getInstance().clear();
                loggedIn = false;
                logoutInProgress = true;
                view.hideEmptyView();
                view.showEmptyView();
                reloadPlaylists();
                uiHandler.sendEmptyMessage(17);
                logoutInProgress = false;
                view.onStartLoad();
            } else if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                notifyDataChanged();
                // Besides reloading, it sends a follow-up broadcast for playlist audio.
                BroadcastUtils.send(new Intent("com.zaltatro.viper.update_playlist_audio"));
            } else if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                notifyDataChanged();
                requestUiRefresh();
            } else if ("com.zaltatro.viper.cloud_music_saved".equals(action)) {
                // Ignored while CloudFavoriteTool.isBusy is set.
                if (!CloudFavoriteTool.isBusy) {
                    view.hideEmptyView();
                    refreshCloudCount();
                    notifyDataChanged();
                }
            } else if ("com.zaltatro.viper.action.offline_list_refresh".equals(action)) {
                // Acts only when the intent carries a hashvalue extra.
                String id = intent.getStringExtra("hashvalue");
                if (id != null) {
                    notifyDataChanged();
                }
            } else if ("com.zaltatro.viper.cloud_music_download".equals(action)) {
                notifyDataChanged();
            } else if ("com.zaltatro.viper.cloud_playlist_updateed".equals(action)) {
                notifyDataChanged();
            } else if ("com.zaltatro.viper.mycloudplaylistfragment.got_first_playlist".equals(action)) {
                notifyDataChanged();
            } else if ("com.zaltatro.android.OfflineManager.offline_update".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.info("BLUE", "broadcast got ACTION_OFFLINE_STATE_UPDATE");
                }
                // Offline states are updated in place on this thread before the refresh is posted.
                updateOfflineStatus();
                requestUiRefresh();
            } else if ("com.zaltatro.viper.action.download_complete".equals(action) || "com.zaltatro.viper.action.local_audio_change".equals(action)) {
                // A finished download or a change to local audio needs only new local counts, not
                // a reload.
                requestDbUpdate();
            } else if ("com.zaltatro.viper.cloud_update_coverpic_success".equals(action)) {
                notifyDataChanged();
            } else if ("com.zaltatro.viper.action.playlist.local.info.completed".equals(action) || "com.zaltatro.viper.myplaylist_sort_success".equals(action)) {
                // Rebuilds the list inline, then posts a refresh.
                reloadPlaylists();
                requestUiRefresh();
            } else if ("com.zaltatro.viper.action_standrad_sim_status_change".equals(action) || "com.zaltatro.viper.action_chiannet_sim_is_changed".equals(action) || "com.zaltatro.viper.action_unicom_proxy_tip".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.error("playlist-log", "sim卡状态变了--playlist");
                }
                // Any of the three SIM actions only calls onLoadFinished.
                view.onLoadFinished();
            }
        }
    };

    private void log(String content, boolean force) {
        if (DebugLog.isDebug && force) {
            DebugLog.debug("MyCloudPlayListFragment", "MyCloudPlayListPresenter-->log," + content);
        }
    }

    @Override
    public ArrayList<Playlist> getMyPlaylists() {
        return playlists;
    }

    @Override
    public ArrayList<Playlist> getCreatedPlaylists() {
        // Skips header rows and keeps rows with play mode 1 and media type 0.
        ArrayList<Playlist> createdPlaylists = new ArrayList<Playlist>();
        for (Playlist p : playlists) {
            if (p.getPlaylistId() == -1 || p.getPlaylistId() == -2) {
            } else if (p.getPlayMode() == 1
                    && p.getMediaType() == 0) {
                createdPlaylists.add(p);
            }
        }
        return createdPlaylists;
    }

    @Override
    public ArrayList<Playlist> getCollectedPlaylists() {
        // Keeps every row whose play mode isn't 2. There is no header check here, so a header row
        // is kept whenever its play mode isn't 2.
        ArrayList<Playlist> createdPlaylists = new ArrayList<Playlist>();
        for (Playlist p : playlists) {
            if (p.getPlayMode() != 2) {
                createdPlaylists.add(p);
            }
        }
        return createdPlaylists;
    }

    @Override
    public ArrayList<Playlist> getSelectedPlaylists() {
        // Once a -2 row passes the play-mode check, it collects every later row whose play mode
        // isn't 2, leaving out the -2 row itself. Because addHeaders puts the -2 header before the
        // rows with a non-zero media type, this yields that group without its play-mode-2 rows.
        ArrayList<Playlist> selectedPayListPlaylists = new ArrayList<Playlist>();
        boolean needAdded = false;
        for (Playlist p : playlists) {
            if (p.getPlayMode() != 2) {
                if (p.getPlaylistId() == -2) {
                    needAdded = true;
                }
                if (needAdded) {
                    if (p.getPlaylistId() != -2) {
                        selectedPayListPlaylists.add(p);
                    }
                }
            }
        }
        return selectedPayListPlaylists;
    }

    @Override
    public ArrayList<Playlist> getAllPlaylists() {
        // Skips header rows and keeps only rows with play mode 2.
        ArrayList<Playlist> allFavPlaylists = new ArrayList<Playlist>();
        for (Playlist p : playlists) {
            if (p.getPlaylistId() == -1 || p.getPlaylistId() == -2) {
            } else if (p.getPlayMode() == 2) {
                allFavPlaylists.add(p);
            }
        }
        return allFavPlaylists;
    }

    @Override
    public void setRefreshing(boolean withLoading) {
        // Without network nothing happens and loggedIn stays as it was.
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            return;
        } else {
            loggedIn = true;

        }
        // While a sync already runs, a loading refresh only shows the syncing notice and marks
        // cloudSyncing, so the running sync ends with the finished toast.
        if (CloudSyncThread.isRunning) {
            if (withLoading) {
                if (view == null) {
                    return;
                }
                view.showResult(true, R.string.cloud_music_syncing, -1);
                cloudSyncing = true;
            }
        } else {
            // cloudSyncing records whether this refresh wants the toasts. A loading refresh also
            // resets the stored love playlist version to 0 before requesting a load.
            cloudSyncing = withLoading;
            if (withLoading) {
                CommonSettingPrefs.getInstance().setLovePlaylistVer(0);
            }
            requestPlaylists();
        }
    }

    @Override
    public void showPlaylists(ArrayList<Playlist> playlists, int taskId, int uiTrace) {
        if (playlists != null) {
            Playlist oftenPlayList = null;
            // Ranks rows: the row whose id equals taskId gets 2, the media-type-0 row named like
            // the default list gets 1, the one named like my favourites gets 0, and every other
            // row gets 3, 4, 5… in arrival order. For example, [X, Fav, Default] get 3, 0, 1 and
            // sort to Fav, Default, X.
            int i = 3;
            for (Playlist pl : playlists) {
                if (taskId == pl.getPlaylistId()) {
                    pl.setStatus(2);
                } else if (pl.getMediaType() == 0 && KGCommonApplication.getContext().
                        getString(R.string.kg_my_cloud_playlist_default_list).
                        equals(pl.getName())) {
                    pl.setStatus(1);
                } else if (pl.getMediaType() == 0 && KGCommonApplication.getContext().
                        getString(R.string.kg_navigation_my_fav).
                        equals(pl.getName())) {
                    pl.setStatus(0);
                } else {
                    pl.setStatus(i++);
                }
            }
            // Incoming header rows are removed; the -1 row is kept aside for prependPlaylist.
            Iterator<Playlist> iterator = playlists.iterator();
            while (iterator.hasNext()) {
                Playlist playlist = iterator.next();
                if (playlist.getPlaylistId() == -1 || playlist.getPlaylistId() == -2) {
                    iterator.remove();
                    if (playlist.getPlaylistId() == -1) {
                        oftenPlayList = playlist;
                    }
                }
            }
            // Collections.sort is stable, so rows with equal status keep their order.
            Collections.sort(playlists, new Comparator<Object>() {
                @Override
                public int compare(Object leftSide, Object rightSide) {
                    if (((Playlist) leftSide).getStatus() > ((Playlist) rightSide).getStatus()) {
                        return 1;
                    } else if (((Playlist) leftSide).getStatus() < ((Playlist) rightSide).getStatus()) {
                        return -1;
                    }
                    return 0;
                }
            });
            // addHeaders regroups the rows by media type and adds fresh headers. The saved -1 row
            // is prepended only when no media-type-0 row produced a new -1 header.
            addHeaders(playlists);
            prependPlaylist(oftenPlayList, playlists);
            if (view != null) {
                this.playlists = playlists;
                requestUiRefresh();
                PlaylistTraceReporter.getInstance().reportFolderTrace(uiTrace, 22);
            }
            CloudPlaylistManager.getInstance().addNetFavorites(UserVipHelper.hasLoginUser() ? 2 : 1,
                    playlists);
        }

    }

    /**
     * Does nothing for a null playlist or an empty list, or when the list already starts with a -1
     * row.
     */
    private void prependPlaylist(Playlist playlist, ArrayList<Playlist> playlists) {
        if (playlist == null) {
            return;
        }
        if (playlists == null || playlists.isEmpty()) {
            return;
        }
        if (playlists.get(0).getPlaylistId() == -1) {
            return;
        }
        playlists.add(0, playlist);
    }

    /**
     * Reads getPlaylistsWithFavorite(1, true), where the cloud variant passes 2; reloadPlaylists
     * uses this one when the login user id is 0.
     */
    private ArrayList<Playlist> loadOfflinePlaylists() {
        ArrayList<Playlist> offlinePlaylist = KGPlayListDao.getPlaylistsWithFavorite(1, true);
        return addHeaders(offlinePlaylist);
    }

    /**
     * Splits rows into media type 0 and everything else, keeping order inside each group, and puts
     * a -1 header before the first group and a -2 header before the second. A group with no rows
     * gets no header. The -1 header's track count is its group size; the -2 header counts the rows
     * in its group whose play mode isn't 2. For example, [a(0), b(1, mode 2), c(1, mode 1)]
     * becomes [-1(1), a, -2(1), b, c].
     */
    public ArrayList<Playlist> addHeaders(ArrayList<Playlist> playlists) {
        ArrayList<Playlist> selectedPlaylists = new ArrayList<Playlist>();
        ArrayList<Playlist> createdPlaylists = new ArrayList<Playlist>();
        int collectedPlaylistCount = 0;
        if (playlists != null) {
            for (Playlist p : playlists) {
                if (p.getMediaType() == 0) {
                    selectedPlaylists.add(p);

                } else {
                    createdPlaylists.add(p);
                }

                if (p.getMediaType() != 0
                        && p.getPlayMode() != 2) {
                    collectedPlaylistCount++;
                }
            }
        }
        if (selectedPlaylists.size() > 0) {
            Playlist header1 = new Playlist();
            header1.setPlaylistId(-1);
            header1.setMediaType(-1);
            header1.setTrackCount(selectedPlaylists.size());
            selectedPlaylists.add(0, header1);
        }
        if (createdPlaylists.size() > 0) {
            Playlist header2 = new Playlist();
            header2.setPlaylistId(-2);
            header2.setMediaType(-1);
            header2.setTrackCount(collectedPlaylistCount);
            createdPlaylists.add(0, header2);
        }
        // The input list is cleared and refilled, so the return value is that same list.
        playlists.clear();
        playlists.addAll(selectedPlaylists);
        playlists.addAll(createdPlaylists);

        return playlists;
    }

    public ArrayList<Playlist> loadCloudPlaylists() {
        ArrayList<Playlist> offlinePlaylist = KGPlayListDao.getPlaylistsWithFavorite(2, true);
        return addHeaders(offlinePlaylist);
    }

    /**
     * Uses the offline store when the login user id is 0 and the cloud store otherwise, and passes
     * 0 or 1 to setSortMode accordingly.
     */
    private void reloadPlaylists() {
        synchronized (computeLock) {
            int audioCount = 0, videoCount = 0;
            ArrayList<Playlist> temp = null;
            int offline = 0;
            if (UserVipHelper.getLoginUserId() == 0) {
                temp = loadOfflinePlaylists();
                offline = 0;
            } else {
                temp = loadCloudPlaylists();
                offline = 1;
            }
            if (temp != null) {
                // carries the local song counts over when the list size is unchanged
                HashMap<Integer, Integer> sourceInfo = new HashMap<Integer, Integer>();
                // Local counts (source) are keyed by playlist id, with header ids -1 and -2
                // included. A size change discards them until the next compute run fills them
                // again.
                if (playlists != null && playlists.size() == temp.size()) {
                    for (Playlist p : playlists) {
                        if (p != null) {
                            sourceInfo.put(p.getPlaylistId(), p.getSource());
                        }
                    }
                }
                if (temp.size() > 0) {
                    for (Playlist p : temp) {
                        if (p != null) {
                            // During a sync, a positive loaded count for the playlist overrides
                            // its stored track count.
                            if (CloudSyncThread.isRunning) {
                                int size = CloudLoadCallback.getLoadedCount(p.getPlaylistId());
                                if (size > 0) {
                                    p.setTrackCount(size);
                                }
                            }
                            if (sourceInfo.containsKey(p.getPlaylistId())) {
                                p.setSource(sourceInfo.get(p.getPlaylistId()));
                            }
                            // Real playlists are counted by play mode: mode 2 adds to audioCount
                            // and anything else to videoCount, so modes 2, 2, 1 give 2 and 1. The
                            // merged counts are then written back in one batch.
                            if (p.getPlaylistId() > 0) {
                                if (p.getPlayMode() == 2) {
                                    audioCount++;
                                } else {
                                    videoCount++;
                                }
                            }
                        }
                    }
                    KGPlayListDao.batchUpdateSongNum(temp);
                }
            }
            // The list is replaced only while a view exists. view is checked again under viewLock
            // because showLoading clears it under the same lock; after teardown the new list is
            // discarded.
            if (view != null) {
                synchronized (viewLock) {
                    if (view != null) {
                        view.showProgressValue(audioCount, 1);
                        view.showProgressValue(videoCount, 2);
                        playlists = temp;
                        if (view.getAdapter() != null) {
                            view.getAdapter().setSortMode(offline);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void clearSelection() {
        // Message 33 queues the current playlist to play later, from the main looper.
        uiHandler.sendEmptyMessage(33);
    }

    @Override
    public void showLoading() {
        computeHandler.removeCallbacksAndMessages(null);
        if (computeThread != null) {
            computeThread.quit();
        }
        uiHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        BroadcastUtils.unregisterReceiver(playlistReceiver);
        synchronized (viewLock) {
            view = null;
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Sets cloudId on each row from DownloadManager: 1 when offline, 2 when downloading, 3 when
     * neither. Offline wins when both are true.
     */
    private void updateOfflineStatus() {
        DebugLog.debug("BLUE", "PlaylistFragment updatePlaylistOfflineStatus " + DownloadManager.getInstance().getOfflineStatus());
        if (playlists != null) {
            for (Playlist p : playlists) {
                boolean downloaded = DownloadManager.getInstance().isOffline(p.getPlaylistId());
                boolean downloading = DownloadManager.getInstance().isDownloading(p.getPlaylistId());
                if (downloaded) {
                    p.setCloudId(1);
                } else if (downloading) {
                    p.setCloudId(2);
                } else {
                    p.setCloudId(3);
                }

            }
        }
    }

    /**
     * Unlike the other two handlers, it doesn't check view; updateSongCounts does that for each
     * playlist.
     */
    private static class ComputeHandler extends Handler {
        static final int MSG_COMPUTE_DOWNLOAD = 31;

        private WeakReference<MyCloudPlaylistPresenter> owner;

        public ComputeHandler(MyCloudPlaylistPresenter owner, Looper looper) {
            super(looper);
            this.owner = new WeakReference<MyCloudPlaylistPresenter>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner == null || owner.get() == null) {
                return;
            }
            owner.get().handleComputeMessage(msg);
        }
    }

    /**
     * Runs on the compute thread; a message with no list is ignored.
     */
    private void handleComputeMessage(Message msg) {
        switch (msg.what) {
        case ComputeHandler.MSG_COMPUTE_DOWNLOAD:
            if (msg.obj == null) {
                break;
            }
            ArrayList<Playlist> playlists = (ArrayList<Playlist>) msg.obj;
            updateSongCounts(playlists);
            requestUiRefresh();
            break;
        }
    }

    // counts the songs of each playlist that exist as local files
    private void updateSongCounts(ArrayList<Playlist> playlists) {
        // Stops at once if view is cleared mid-loop, and skips header rows.
        for (Playlist p : playlists) {
            if (view == null) {
                return;
            }
            if (p.getPlaylistId() < 0) {
                continue;
            }
            int pid = p.getPlaylistId();

            // Songs are read using the view's source path.
            List<KGPlaylistMusic> datas = PlaylistSongDao.getPlaylistSongs(pid, view != null ? view.getSourcePath() : "");
            List<KGMusic> musicList = new ArrayList<KGMusic>();
            int textCount = 0;
            for (KGPlaylistMusic node : datas) {
                if (node != null && node.getMusic() != null) {
                    musicList.add(node.getMusic());
                }
            }
            // markLocalSongs flags the songs found as local files, and the loop counts those
            // flags.
            List<KGSong> songs = ScanUtil.markLocalSongs(KGMusic.toSongs(musicList));
            for (KGSong s : songs) {
                if (s.isLocalFile()) {
                    textCount++;
                }
            }
            // The snapshot row gets the count only when it lies between 1 and the song count, for
            // example 3 of 10. The matching row in the live list always gets it, even 0, and
            // updateDownloadSongNum stores it.
            if (textCount > 0 && textCount <= datas.size()) {
                p.setSource(textCount);
            }
            int playlistId = p.getPlaylistId();
            if (this.playlists != null && this.playlists.size() > 0) {
                for (Playlist pa : this.playlists) {
                    if (pa.getPlaylistId() == playlistId) {
                        pa.setSource(textCount);
                        KGPlayListDao.updateDownloadSongNum(pa);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void setFilterMode(int type) {
        if (type == -1) {
            displayFlags ^= 2;
        } else if (type == -2) {
            displayFlags ^= 1;
        }
        SettingPreferences.getInstance().setCloudGroupArrowStatus(displayFlags);
        return;
    }

    @Override
    public int getPlaylistCount() {
        return displayFlags;
    }

    @Override
    public void selectAll() {
        if (view == null) {
            return;
        }
        LoseMusicStatistics.UserMusicStats entity = view.getPresenter();
        int totalSizeInList = 0;
        // Set before any early return, so hasPlaylists reports true after the first call even when
        // nothing is traced.
        refreshRequested = true;
        if (!view.isDataReady() && !firstRun) {
            return;
        }
        if (entity == null) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("stat-log", "当前旧的 entity userId：" + entity.userId + " entity.myFavNum:" + entity.myFavNum + " entity.playListNum:" + entity.playListNum);
        }
        ArrayList<Playlist> playlists = getMyPlaylists();
        // After the first run, each call sets computing, and later calls return here while it
        // stays set. The first run never sets it.
        if (computing) {
            return;
        } else {
            if (!firstRun) {
                computing = true;
            }
        }
        // waying is true when there is no network, no service flag or no logged-in user.
        boolean waying = false;
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext()) || !UserVipHelper.isServiceFlag() || !UserVipHelper.hasLoginUser()) {
            waying = true;
        }
        // On the first run, an empty list traces 0 against myFavNum with kind 1 and ends the first
        // run.
        if (playlists == null || playlists.size() == 0) {
            if (firstRun) {
                LoseMusicStatistics.traceLoseMyFav(0, entity.myFavNum, waying, 1);
                firstRun = false;
                return;
            }
        } else {
            // Header rows (id < 0) are skipped. On the first run, the row whose name equals the
            // literal is traced alone against myFavNum with kind 1. Otherwise the track counts of
            // all rows are summed, so 10 and 5 give trace(15, playListNum, waying, 2). A first run
            // that finds no such row falls through to the sum and keeps firstRun true.
            for (Playlist p : playlists) {
                if (p != null && p.getPlaylistId() >= 0) {
                    if ("我喜欢".equals(p.getName()) && firstRun) {
                        LoseMusicStatistics.traceLoseMyFav(p.getTrackCount(), entity.myFavNum, waying, 1);
                        firstRun = false;
                        return;
                    }
                    totalSizeInList = totalSizeInList + p.getTrackCount();
                }
            }
        }
        LoseMusicStatistics.traceLoseMyFav(totalSizeInList, entity.playListNum, waying, 2);
    }

    @Override
    public boolean hasPlaylists() {
        return refreshRequested;
    }

    @Override
    public void addPlaylist(Playlist p) {
        if (view == null) {
            return;
        }
        ClickEventTrace.ignoreClickWithContext(1, KGApplication.getContext());
        if (ViperUtils.getPlayMode() == 1) {
            EasyTraceTask.trace(p.getMediaType(), "/收藏/专辑",
                    p.getName());
        } else {
            EasyTraceTask.trace(p.getMediaType(), "/收藏/歌单",
                    p.getName());
        }
    }

    @Override
    public boolean isAllSelected() {
        return showingEmpty;
    }

    @Override
    public void removePlaylistAt(int status) {
        if (status == -2) {
            if ((displayFlags & 1) > 0) {
                PlaylistTraceReporter.getInstance().reportFolderListTrace(18);
            } else {
                PlaylistTraceReporter.getInstance().reportFolderListTrace(17);
            }
        } else if (status == -1) {
            if ((displayFlags & 2) > 0) {
                PlaylistTraceReporter.getInstance().reportFolderListTrace(16);
            } else {
                PlaylistTraceReporter.getInstance().reportFolderListTrace(15);
            }
        }

    }

    @Override
    public void clearData() {
        synchronized (viewLock) {
            playlists = new ArrayList<Playlist>();
        }
        requestUiRefresh();
    }

    @Override
    public void setEditMode(boolean multi) {
        loaded = multi;
    }

    @Override
    public boolean isEditMode() {
        return loaded;
    }
}
