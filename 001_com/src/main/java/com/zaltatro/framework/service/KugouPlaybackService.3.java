package com.zaltatro.framework.service;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.app.receiver.MonitorPlayerProgressReceiver;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayerController;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.KGNotificationInfo;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.notification.NotificationCallback;
import com.zaltatro.common.notification.NotificationUtil;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.service.ServiceLog;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ExitCleaner;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.IFeesDataInsertCallback;
import com.zaltatro.framework.player.PhoneAndHeadsetListener;
import com.zaltatro.framework.service.channel.ChannelOperator;
import com.zaltatro.framework.service.channel.MiniLyricController;
import com.zaltatro.framework.service.channel.NotificationController;
import com.zaltatro.framework.service.channel.ShakeDetector;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.record.PlayRecordReporter;
import com.zaltatro.framework.service.util.RingtonePlayerManager;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Background playback service: start-up and shut-down, broadcast receiver registration,
// desk lyric and notification hooks, and the binder stub that forwards client calls to the player.
public class KugouPlaybackService extends BaseService implements LockScreenReceiver.ScreenStateListener, NotificationCallback,
        KugouPlaybackAction {
    public PlaybackHandler handler;

    private KGPlayerManager playerManager;
    private PhoneAndHeadsetListener audioFocusHelper = null;

    private NotificationController mediaSessionHelper = null;

    private ChannelOperator channelController = null;

    private KuqunPlayer kuqunPlayer = null;// 群语音
    private KuqunPlayerController kuqunPlayerController = null;// 群语音

    private static void clearKuqunPlayer() {
        KuqunPlayerController.clearAll();
    }

    private HandlerThread handlerThread;

    private RingtonePlayerManager playbackUtil;

    /**
     * A logged-in session only clears the pending-login flag. Otherwise the queue is saved, the
     * exit-pending flag is set, the play record is finished and the application state is saved, in
     * that order.
     */
    private void saveOnExit() {
        if (LoginManager.isLoggedIn()) {
            LoginManager.setLoginPending(false);
        } else {
            if (DebugLog.enabled) DebugLog.log("exit", "PlaybackService saveOnExit");
            getPlayerManager().saveQueue(true);
            LoginManager.setExitPending(true);
            getPlayerManager().finishPlayRecord(true);
            KGCommonApplication.saveWhenExit();
            if (DebugLog.enabled) DebugLog.log("exit", "PlaybackService saveOnExit end");
        }
    }

    /**
     * Shutdown order matters: the handler thread's looper is quit before the player threads are
     * released. Both run after the application, skin and cleaner exit hooks.
     */
    private void doOnExit() {
        if (DebugLog.enabled) DebugLog.log("exit", "PlaybackService doOnExit start");

        KGCommonApplication.onExit();
        playerHelper.onServiceStart();
        SkinManager.getInstance().release();
        ExitCleaner.getInstance().clean();
        getPlayerManager().clearSourceTag();
        getPlayerManager().setNewMode(false);
        getPlayerManager().stopDlnaSearch();
        getFmManager().releaseManager();
        // HandlerThread.getLooper() returns null when the thread is not alive, so the null check
        // covers a service that never started the thread or whose thread already ended.
        if (handlerThread != null && handlerThread.getLooper() != null) {
            handlerThread.getLooper().quit();
        }

        getPlayerManager().releaseThreads();

        if (DebugLog.enabled) DebugLog.log("exit", "PlaybackService doOnExit end");
    }

    private MiniLyricController playerHelper;
    private ListenNetStateReceiver netStateReceiver = null;
    private MonitorPlayerProgressReceiver progressReceiver = null;
    private ShakeDetector fileManager = null;

    /**
     * Order matters: mediaSessionHelper must exist before it is handed to NotificationUtil,
     * because onDismiss() later reads it back through NotificationUtil.getNotification().
     */
    private void initServices() {
        audioFocusHelper = new PhoneAndHeadsetListener(this);

        playerHelper = new MiniLyricController(this);

        playerHelper.registerReceiver();

        mediaSessionHelper = new NotificationController(this);
        mediaSessionHelper.registerReceiver();

        NotificationUtil.setNotification(mediaSessionHelper);

        channelController = new ChannelOperator(this);

        kuqunPlayer = KuqunPlayer.getInstance();

        registerMediaReceiver();

        // Register the receiver.
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.zaltatro.android.music.musicservicecommand");
        commandFilter.addAction("com.zaltatro.android.music.musicservicecommand.pause");
        commandFilter.addAction("music_alarm_stop_action");
        commandFilter.addAction("com.zaltatro.android.music.musicservicecommand.next");
        commandFilter.addAction("com.zaltatro.android.music.musicservicecommand.previous");
        commandFilter.addAction("com.zaltatro.android.music.musicservicecommand.switch_playmode");
        commandFilter.addAction("com.zaltatro.android.music.playstatechanged");
        commandFilter.addAction("com.zaltatro.android.music.playbackend");
        commandFilter.addAction("com.zaltatro.android.dlnafunctionchange");
        commandFilter.addAction("com.zaltatro.viper.action.ACTION_FILEMGR_FILE_MOVE");
        commandFilter.addAction("com.zaltatro.android.action.filemgr_service_created");
        commandFilter.addAction("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar");
        commandFilter.addAction("com.zaltatro.viper.user_login_success");
        commandFilter.addAction("com.zaltatro.viper.user_logout");
        commandFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        commandFilter.addAction("com.zaltatro.viper.action.lockscreenkey");

        // Registered through registerAll, so it must be removed with unregisterAll. Another
        // unregister variant would not match this registration.
        BroadcastUtils.registerAll(commandReceiver, commandFilter);

        IntentFilter customListFilter = new IntentFilter();
        customListFilter.addAction("android.intent.action.SCREEN_OFF");
        customListFilter.addAction("android.intent.action.SCREEN_ON");
        customListFilter.addAction(Intent.ACTION_USER_PRESENT);
        BroadcastUtils.registerGlobal(lockScreenReceiver, customListFilter);

        IntentFilter avatarChangedFilter = new IntentFilter();
        avatarChangedFilter.addAction("com.zaltatro.android.music.notificationavatarchanged");
        BroadcastUtils.registerLocal(avatarReceiver, avatarChangedFilter);

        netStateReceiver = new ListenNetStateReceiver();
        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastUtils.registerGlobal(netStateReceiver, netIntentFilter);
        this.progressReceiver = new MonitorPlayerProgressReceiver();
        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction("com.zaltatro.android.music.playstatechanged");
        BroadcastUtils.registerLocal(progressReceiver, progressFilter);
        fileManager = new ShakeDetector(this);
        // The shake listener starts only when the account flag is set. releaseServices() still
        // calls stopListening() unconditionally.
        boolean accountBitSet = AudioPlaybackUtils.isAccountFlagSet(this);
        if (accountBitSet)
            fileManager.startListening();
    }

    /**
     * This must only run after initServices(). fileManager, playerHelper, mediaSessionHelper and
     * the receivers are dereferenced without null checks, so calling it earlier throws
     * NullPointerException. Each unregister call here pairs with the register call of the same
     * scope in initServices().
     */
    private void releaseServices() {
        BroadcastUtils.unregisterGlobal(netStateReceiver);
        BroadcastUtils.unregisterGlobal(lockScreenReceiver);
        if (audioFocusHelper != null) {
            audioFocusHelper.abandonFocus();
        }
        fileManager.stopListening();
        playerHelper.unregisterReceiver();
        // Unregister the notification receiver.
        mediaSessionHelper.unregisterReceiver();
        // Unregister the command receiver.
        BroadcastUtils.unregisterAll(commandReceiver);
        BroadcastUtils.unregisterGlobal(mediaReceiver);
        audioFocusHelper.unregisterReceiver();
        BroadcastUtils.unregisterReceiver(avatarReceiver);
        BroadcastUtils.unregisterReceiver(progressReceiver);
    }

    public void flushDeskLyricCache() {
        mediaSessionHelper.cancel();
    }

    /**
     * Every action is broadcast with the current song extras. Only the actions listed below also
     * trigger a mini-lyric refresh, so a new action that changes what the lyric shows must be
     * added to this list.
     */
    public void notifyStateChanged(String action) {
        if (DebugLog.enabled) DebugLog.log("KugouPlaybackService", action);

        sendBroadcastWithExtras(action);
        if ("com.zaltatro.android.music.metachanged".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.auto_change_lyr".equals(action)
                || "com.zaltatro.android.music.playmodechanged".equals(action)
                || "com.zaltatro.android.music.playstatechanged".equals(action)
                || "com.zaltatro.android.music.playbackend".equals(action) || "com.zaltatro.android.music.startbuffer".equals(action)
                || "com.zaltatro.android.play_buffering".equals(action) || "com.zaltatro.android.buffering_resume_play".equals(action)
                || "com.zaltatro.android.music.changeto_stopstate".equals(action)) {

            Intent intent = new Intent("com.zaltatro.android.music.refresh_minilyric");
            BroadcastUtils.send(intent);
        }
    }

    /**
     * Receivers read the extras by these key names, and the keys do not follow the getters. For
     * example, "display" holds the file name, "artist" holds the display name and "track" holds
     * the cover path. Renaming a key breaks every receiver that reads it.
     */
    public void sendBroadcastWithExtras(String action) {
        Intent intent = new Intent(action);
        // A boxed Long selects the Serializable overload of putExtra. getLongExtra("id", ...)
        // still reads it, because Bundle stores it as a Long.
        intent.putExtra("id", Long.valueOf(getPlayerManager().getCurrentSongId()));
        intent.putExtra("display", getPlayerManager().getCurrentFileName());
        intent.putExtra("artist", getPlayerManager().getCurrentDisplayName());
        intent.putExtra("album", getPlayerManager().getCurrentAlbum());
        intent.putExtra("track", getPlayerManager().getCurrentCoverPath());
        // These lyric-lookup extras are added only when there is a current wrapper. Without one,
        // receivers get just the five common keys.
        if ("com.zaltatro.android.music.musicservicecommand.auto_change_lyr".equals(action)
                && getPlayerManager().getCurrentWrapper() != null) {
            intent.putExtra("hashValue", getPlayerManager().getCurrentHash());
            intent.putExtra("mineType", getPlayerManager().getCurrentAlbumName());
            intent.putExtra("netReturnDuration", getPlayerManager().getCurrentTotalLength());
            intent.putExtra("mixId", getPlayerManager().getCurrentMixId());
        }
        if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
            // With no current wrapper the hash extra is the empty string rather than absent.
            if (getPlayerManager().getCurrentWrapper() != null) {
                intent.putExtra("currentplayhashvalue", getPlayerManager().getCurrentHash());
            } else {
                intent.putExtra("currentplayhashvalue", "");
            }
            intent.putExtra("currentplayextname", getPlayerManager().getCurrentSourceTag());
        }
        // Both buffering actions carry the saved position under the key "QualityBarPosition".
        if ("com.zaltatro.android.play_buffering".equals(action) || "com.zaltatro.android.music.startbuffer".equals(action)) {
            intent.putExtra("QualityBarPosition", getPlayerManager().getSavedPosition());
        }
        BroadcastUtils.send(intent);
    }

    // queue changed
    public void onQueueChanged(String action) {
        // Playback stops before the broadcasts. Receivers always see "queuechanged" before
        // "metachanged".
        getPlayerManager().stop();
        notifyStateChanged("com.zaltatro.android.music.queuechanged");
        notifyStateChanged("com.zaltatro.android.music.metachanged");
    }

    /**
     * The MEDIA_EJECT and MEDIA_MOUNTED broadcasts carry a file: data URI. A filter without the
     * "file" data scheme would never match them.
     */
    public void registerMediaReceiver() {
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction("android.intent.action.MEDIA_EJECT");
        mediaFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        mediaFilter.addDataScheme("file");
        BroadcastUtils.registerGlobal(mediaReceiver, mediaFilter);
    }

    public int getPlayIndex() {
        return playMode;
    }

    private void pauseDeskLyric() {
        // playerHelper stays null until initServices() runs, so these desk-lyric helpers do
        // nothing before start-up.
        if (playerHelper != null) {
            playerHelper.refreshAllViews();
        }
    }

    private void resumeDeskLyric() {
        if (playerHelper != null) {
            playerHelper.hideMiniLyric();
        }
    }

    private void setDeskLyricVisible(final boolean isVisible) {
        if (playerHelper != null) {
            playerHelper.setLockState(isVisible);
        }
    }

    @Override
    public void onScreenOff() {
        if (DebugLog.enabled) DebugLog.log("hch-desklyric", "whenScreenOffToDo hideDeskMiniLyric()");
        if (playerHelper != null) {
            playerHelper.setLocked(true);
        }
        resumeDeskLyric();
        LyricRefreshManager.getInstance().stopRefresh();
        hideDeskLyricPanel();
        updateDeskLyricState();
    }

    @Override
    public void onScreenOn() {
        // removeCallbacksAndMessages(null) drops any pending show request, so repeated screen
        // events collapse into one message. For example, screen-on at 0 ms schedules 200 ms. If
        // user-present arrives at 50 ms, that message is dropped and a new one fires at 150 ms.
        if (deskLyricHandler != null) {
            if (DebugLog.enabled) DebugLog.log("hch-desklyric", "whenScreenOnToDo showDeskMiniLyric()");
            deskLyricHandler.removeCallbacksAndMessages(null);
            Message msg = deskLyricHandler.obtainMessage();
            deskLyricHandler.sendMessageDelayed(msg, 200);
        }
        // The widget update is sent even when deskLyricHandler is null.
        BroadcastUtils.send(new Intent("appwidgetupdate4"));
    }

    @Override
    public void onUserPresent() {
        if (DebugLog.enabled) DebugLog.log("hch-desklyric", "whenUserPresentToDo showDeskMiniLyric()");
        // Shorter delay than screen-on (100 ms against 200 ms). Any earlier request still pending
        // is replaced.
        if (deskLyricHandler != null) {
            deskLyricHandler.removeCallbacksAndMessages(null);
            Message msg = deskLyricHandler.obtainMessage();
            deskLyricHandler.sendMessageDelayed(msg, 100);
        }
    }

    private final Handler deskLyricHandler;

    public void showDeskLyricPanel() {
        if (playerHelper != null)
            playerHelper.showAvatarFullscreen();
    }

    public void hideDeskLyricPanel() {
        if (playerHelper != null) playerHelper.onPlayModeChanged();
    }

    public void refreshDeskLyric() {
        if (playerHelper != null) {
            playerHelper.onAvatarChanged();
        }
    }

    public void updateDeskLyricState() {
        if (playerHelper != null) {
            playerHelper.onPlayStateChanged();
        }
    }

    private final BroadcastReceiver avatarReceiver;

    public void showLongMsg(final String text) {
        KGCommonApplication.showLongMsg(text);
    }

    public void showNoRepeatLongMsg(final String text) {
        KGCommonApplication.showNoRepeatLongMsg(text);
    }

    @Override
    public void onDismiss() {
        int owner = PlayerOwner.getInstance().getOwner();
        if (!autoPlay) {
            SettingPreferences.getInstance().setShowFmbar(owner == 1);
        }
        if (owner == -1 || owner == 0 || owner == 1) {
            KGNotificationInfo notify = new KGNotificationInfo();
            notify.setNotifyType(owner);
            // NotificationUtil.getNotification() must already have been set by initServices(). A
            // RemoteException is printed and not rethrown.
            try {
                NotificationUtil.getNotification().show(notify, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isPausedFlag;
    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(this);
    private final BroadcastReceiver commandReceiver;
    private final BroadcastReceiver mediaReceiver;
    private final IBinder binder = new PlaybackStub();

    public boolean bpmActive;
    public int playMode;
    public final int defaultMode;
    public final int statePlaying;
    public final int statePaused;
    private boolean autoPlay;
    public final int stateBuffering;

    /**
     * Binder entry point; these methods run on binder threads. Most calls catch every exception,
     * log it and return a fixed default (false, null, "", 0 or an empty array). Callers therefore
     * cannot tell a failure from a real value of that default.
     */
    class PlaybackStub extends IKugouPlaybackService.Stub {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        @Override
        public boolean isReady() throws RemoteException {
            try {
                return getPlayerManager().isPlaying();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return false;
        }

        @Override
        public boolean isTransferring() throws RemoteException {
            try {
                return getPlayerManager().isCurrentLocked();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return false;
        }

        @Override
        public HashOffset getHashOffset() throws RemoteException {
            try {
                return getPlayerManager().getCurrentHashOffset();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return null;
        }

        @Override
        public void setPlaylist(KGMusicWrapper[] tracks) {
            // These fee and seek calls use the field directly. While playerManager is null they do
            // nothing and report nothing.
            if (playerManager != null) {
                playerManager.notifyQueueChanged(tracks);
            }
        }

        @Override
        public void setSize(long albumId) {
            if (playerManager != null) {
                playerManager.playAtSeekPosition(albumId);
            }
        }

        @Override
        public void setKeyPair(String hash, String albumId) {
            if (playerManager != null) {
                playerManager.refreshPlayQueueFees(hash, albumId);
            }
        }

        @Override
        public void setFeesListener(IFeesDataInsertCallback callback) {// 设置费用信息返回监听
            if (playerManager != null) {
                playerManager.setFeesListener(callback);
            }
        }

        @Override
        public void applyOffset() {
            if (playerManager != null) {
                playerManager.clearFeesListener();
            }
        }

        @Override
        public void setSecureMode(boolean lock) throws RemoteException {
            if (playerHelper != null) {
                playerHelper.setLocked(lock);
            }
        }

        @Override
        public void resetOffset() throws RemoteException {
            try {
                getPlayerManager().restartCurrentSong();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

        @Override
        public MusicTransParamEnenty getTransferParams() throws RemoteException {
            try {
                return getPlayerManager().getCurrentTransParam();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return null;
        }

        @Override
        public void flush() throws RemoteException {
            try {
                getPlayerManager().stop();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

        @Override
        public void release() throws RemoteException {
            try {
                getPlayerManager().pause();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

        @Override
        public void finish() throws RemoteException {
            try {
                getPlayerManager().play();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

        @Override
        public void cancel() throws RemoteException {
            try {
                // maxRetries is static, so setting it to 1 here also affects later operations
                // until something else assigns it.
                KGPlayerManager.maxRetries = 1;

                getPlayerManager().handlePrevious(true);
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

        @Override
        public void pause() throws RemoteException {
            try {
                // Same static retry limit as the previous-track call, set before skipping forward.
                KGPlayerManager.maxRetries = 1;
                getPlayerManager().skipNextWithFlags(true, true);
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

        @Override
        public String getName() throws RemoteException {
            try {
                return getPlayerManager().getCurrentCoverPath();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return "";
        }

        @Override
        public String getDisplayName() throws RemoteException {
            try {
                return getPlayerManager().getCurrentAlbum();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return "";
        }

        @Override
        public long getUptime() throws RemoteException {
            try {
                return getPlayerManager().getCurrentDuration();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return 0;
        }

        @Override
        public String getDetails() throws RemoteException {
            try {
                return getPlayerManager().getCurrentDisplayName();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return "";
        }

        @Override
        public String getMessage() throws RemoteException {
            try {
                return getPlayerManager().getCurrentAlbumTitle();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return "";
        }

        @Override
        public long getOffsetMs() throws RemoteException {
            try {
                return getPlayerManager().getCurrentStartTime();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return 0;
        }

        @Override
        public KGMusicWrapper[] getSelectedTracks() throws RemoteException {
            try {
                // toArray with a zero-length array always yields a new array sized to the queue.
                // The wrapper ids are initialised on that array before it is returned.
                KGMusicWrapper[] r = getPlayerManager().getPlayQueue().toArray(new KGMusicWrapper[0]);
                getPlayerManager().initWrapperIds(r);
                return r;
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return null;
        }

        @Override
        public void startTransfer(String path, int startTime, boolean isSeeking, MusicTransParamEnenty paramEnenty)
                throws RemoteException {
            try {
                getPlayerManager().playWithQuality(path, startTime, isSeeking, paramEnenty);
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

        /**
         * The queue-editing calls below have no try/catch, so exceptions from the player manager
         * reach the binder layer instead of being logged here.
         */
        @Override
        public void setQueueWithShuffle(final KGMusicWrapper[] wrappers, final boolean startPlay) {
            getPlayerManager().replaceQueue(wrappers, startPlay);
        }

        @Override
        public void setQueue(KGMusicWrapper[] wrappers) {
            getPlayerManager().setQueue(wrappers);
        }

        @Override
        public void addQueue(KGMusicWrapper[] pendingTracks) throws RemoteException {
            getPlayerManager().updatePlayedQueue(pendingTracks);
        }

        @Override
        public void onRestart() throws RemoteException {
            try {
                getPlayerManager().setTempRepeatMode(true);
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

        @Override
        public void onDestroyed() throws RemoteException {
            try {
                getPlayerManager().setTempRepeatMode(false);
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

        @Override
        public boolean isInitialized() throws RemoteException {
            try {
                return getPlayerManager().isTempRepeatMode();
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return false;
        }

        @Override
        public void addQueueWithShuffle(KGMusicWrapper[] wrappers, boolean startPlay) throws RemoteException {
            getPlayerManager().setQueueWrappers(wrappers, startPlay);
        }

        @Override
        public void setQueueWithOptionsEx(KGMusicWrapper[] wrappers, boolean isTemp, int playTarget, boolean p3, boolean isSwitch)
                throws RemoteException {
            getPlayerManager().addPendingAtIndex(wrappers, isTemp, playTarget, p3, isSwitch);
        }

        @Override
        public void setQueueFlags(KGMusicWrapper[] songs, boolean isTemp, boolean isSwitch) throws RemoteException {
            getPlayerManager().appendPendingQueue(songs, isTemp, isSwitch);
        }

        @Override
        public void setQueueWithOptions(KGMusicWrapper[] wrappers, boolean p1, int targetIndex, boolean p3) throws RemoteException {
            getPlayerManager().insertPendingQueue(wrappers, p1, targetIndex, p3);
        }

        @Override
        public void addQueueFlags(KGMusicWrapper[] wrappers, boolean p1, boolean p2) throws RemoteException {
            getPlayerManager().addPendingNext(wrappers, p1, p2);
        }

        @Override
        public KGMusicWrapper[] getQueueRange(int start, int end) throws RemoteException {
            try {
                // On failure this returns null, while getQueueSlice returns an empty array.
                // Callers must handle both.
                KGMusicWrapper[] r = getPlayerManager().getQueueRange(start, end);
                getPlayerManager().initWrapperIds(r);
                return r;
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return null;
        }

        @Override
        public boolean checkPathOffset(String path, int offset) throws RemoteException {
            try {
                return getPlayerManager().isQueueMatch(path, offset);
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return false;
        }

        @Override
        public KGMusicWrapper[] getQueueSlice(int start, int end) throws RemoteException {
            try {
                return getPlayerManager().getNextQueueRange(start, end);
            } catch (Exception e) {
                ServiceLog.logError(e);
            }

            return new KGMusicWrapper[0];
        }

        @Override
        public void setIndex(int audioId) throws RemoteException {
            try {
                getPlayerManager().playByIndexSticky(audioId);
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

        @Override
        public void setFlag(int audioId, boolean noCheck) throws RemoteException {
            try {
                getPlayerManager().openSongByIndex(audioId, noCheck);
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

        @Override
        public void load() throws RemoteException {
            try {
                // A play start is reported only for owner 0 and only when a current wrapper
                // exists. open() applies the same two conditions to the matching stop report.
                int currentOwner = PlayerOwner.getInstance().getOwner();
                if (currentOwner == 0) {
                    KGMusicWrapper wrapper = getPlayerManager().getCurrentWrapper();
                    if (wrapper != null) {
                        PlayRecordReporter.getInstance(KugouPlaybackService.this).reportStart(wrapper, wrapper.getPlaySource());
                    }
                }
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

        @Override
        public void open() throws RemoteException {
            try {
                // Same owner and wrapper conditions as load(), so start and stop reports stay
                // paired for the same track.
                if (PlayerOwner.getInstance().getOwner() == 0) {
                    KGMusicWrapper wrapper = getPlayerManager().getCurrentWrapper();
                    if (wrapper != null) {
                        PlayRecordReporter.getInstance(KugouPlaybackService.this).reportStop(wrapper, wrapper.getPlaySource());
                    }
                }
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

        @Override
        public void setEnabled(boolean flag) throws RemoteException {
            try {
                getPlayerManager().refreshQuality(flag);
            } catch (Exception e) {
                ServiceLog.logError(e);
            }
        }

    }

}
