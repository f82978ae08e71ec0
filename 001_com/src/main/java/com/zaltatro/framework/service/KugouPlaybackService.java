/*
 * Runs the playback service. onCreate starts PlayerManager, registers the music, radio and
 * ringtone players with PlayControl and hooks their callbacks. It also builds the notification,
 * lyric, channel, shake and audio-focus helpers, and starts a background thread whose
 * PlaybackHandler does channel refills and runner work. Commands arrive as start intents in
 * onStartCommand, as broadcasts to the registered receivers, and as calls on the PlaybackStub
 * binder, which forwards them to the players and to the kuqun, runner, UGC, DLNA and USB helpers.
 * Player callbacks update the notification and post delayed handler messages. onDestroy
 * unregisters the players and receivers, quits the thread and shuts the binder's executor.
 */
package com.zaltatro.framework.service;

import com.zaltatro.framework.statistics.report.ExceptionRecordUploader;
import com.zaltatro.common.filemanager.service.BaseService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.lockscreen.LockScreenActivity;
import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.app.receiver.MonitorPlayerProgressReceiver;
import com.zaltatro.android.appwidget.AppWidgetController;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.android.notification.MediaPlayerNotifier;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.lockscreen.LockScreenChannel;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.framework.service.util.FileHolders;
import com.zaltatro.common.headset.HeadsetManager;
import com.zaltatro.common.notification.NotificationCallback;
import com.zaltatro.common.notification.NotificationRegistry;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.service.ErrorLogger;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtrasUtils;
import com.zaltatro.common.utils.LibPathUtil;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.common.utils.StorageRefreshUtil;
import com.zaltatro.framework.player.PlayerManager;
import com.zaltatro.framework.service.channel.ChannelOperator;
import com.zaltatro.framework.service.channel.MiniLyricController;
import com.zaltatro.framework.service.channel.NotificationController;
import com.zaltatro.framework.service.channel.ShakeDetector;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.filemgr.FileMgrServiceHelper;
import com.zaltatro.framework.service.fm.FmPlayerCallback;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.fm.KGFmPlayerManager;
import com.zaltatro.framework.service.mediabutton.MediaButtonIntentHandler;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.RingtonePlayerManager;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import android.os.Bundle;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayerController;
import com.zaltatro.android.lyric.utils.OSType;
import com.zaltatro.common.R;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.fm.FmModuleHelper;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.android.common.utils.FavoriteUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import android.content.IntentFilter;
import android.os.RemoteException;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.entity.KGNotificationInfo;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.notification.NotificationUtil;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.ExitCleaner;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.IFeesDataInsertCallback;
import com.zaltatro.framework.player.PhoneAndHeadsetListener;
import com.zaltatro.framework.service.record.PlayRecordReporter;
import com.zaltatro.framework.service.record.RecordManager;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback2;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.zaltatro.common.player.manager.IKGPlayerSessionListener;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.framework.service.util.FileManagerClient;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.module.ringtone.model.SimpleRingtone;
import com.zaltatro.common.player.engine.core.PlayerEngineStatus;
import com.zaltatro.common.config.SettingManager;
import com.zaltatro.framework.service.fm.FmPlaybackController;
import com.zaltatro.framework.service.module.ChannelManager;
import com.zaltatro.framework.service.module.PendingTaskManager;
import com.zaltatro.framework.service.module.PlaybackExtension;
import com.zaltatro.framework.service.module.ServiceModuleManager;
import android.os.SystemClock;
import com.zaltatro.android.app.player.PlayQueueRecoverHelper;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.kuqun.player.KuqunInfo;
import com.zaltatro.android.kuqun.player.KuqunPlayerImpl;
import com.zaltatro.android.kuqun.player.KuqunQuality;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.android.netmusic.radio.runner.RunningRadioPlayerHelper;
import com.zaltatro.android.netmusic.radio.runner.sound.SoundManager;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.framework.async.AsyncLoader;
import com.zaltatro.framework.async.LoadCallback;
import com.zaltatro.framework.service.callback.CallbackHolder;
import com.zaltatro.framework.service.c.PlayStatusCallback;
import java.util.HashMap;
import java.util.Map;
import com.zaltatro.android.kuqun.bean.KGMusicFavWrapper;
import com.zaltatro.android.kuqun.player.KuqunPlayerListener;
import com.zaltatro.framework.event.EventBus;
import com.zaltatro.framework.event.Subscriber;
import android.os.Looper;
import com.zaltatro.android.app.player.runmode.RunModeMusicList;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.mymusic.personalfm.FmCacheHolder;
import com.zaltatro.android.netmusic.radio.runner.RunningSensorTracker;
import com.zaltatro.android.netmusic.radio.runner.sound.PlaybackActions;
import com.zaltatro.android.ugc.UgcCallback;
import com.zaltatro.android.ugc.UgcManager;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.android.ugc.task.UgcTaskType;
import com.zaltatro.common.player.kugouplayer.UsbSoundCardController;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.player.RemoteControlClientManager;
import com.zaltatro.framework.service.entity.KGMaplocation;
import com.zaltatro.framework.service.entity.LocationListener2;
import com.zaltatro.framework.service.entity.PlayOptions;
import com.zaltatro.framework.service.entity.USBConnectionInfo;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Besides serving the binder, the class receives the callbacks of the interfaces it implements:
 * onScreenOff, onScreenOn and onUserPresent from the lock-screen receiver, and onDismiss for the
 * notification.
 */
public class KugouPlaybackService extends BaseService implements LockScreenReceiver.LockScreenListener, NotificationCallback, KugouPlaybackAction {

    /**
     * Cleared at the start of releaseResources and set back to true when it ends, even when
     * saveOnExit or doOnExit threw. It is therefore false only while the exit work runs.
     */
    public static boolean serviceAvailable;
    /**
     * Created in onCreate on the looper of handlerThread, after initServices. Messages 0 to 4 are
     * handled by PlaybackHandler on that background thread, so their work runs off the main
     * thread.
     */
    public PlaybackHandler handler;
    public final int modeA = 0;
    public final int statePlaying = 1;
    public final int statePaused = 2;
    public final int stateBuffering = 3;
    public final int stateError = 4;
    /**
     * The music player manager singleton, set in onCreate. getPlayerManager returns it, and
     * several binder methods test this field for null instead of calling the getter.
     */
    private KGPlayerManager playerManager;
    /**
     * The ringtone player singleton from onCreate. It is returned by getPlaybackUtil and used by
     * the fromRingtone start intents and by the binder's ringtone methods.
     */
    private RingtonePlayerManager playbackUtil;
    private ListenNetStateReceiver netStateReceiver = null;
    private MonitorPlayerProgressReceiver progressReceiver = null;
    /**
     * Start id of the latest non-exit start intent. onUnbind passes it to stopSelf, so the service
     * stops only if no newer start request arrived. Until the first onStartCommand it stays -1,
     * and stopSelf(-1) is what stopSelf() itself calls, so in that case the service stops without
     * the check.
     */
    private int lastStartId = -1;
    /**
     * Built in initServices. Its prepareNotification takes a type first: the callbacks pass 1 for
     * the music player, 2 in FM mode, and 3 while kuqun plays or PlaybackFlag is active.
     */
    private NotificationController mediaSessionHelper = null;
    /**
     * Built in initServices. Handler message 0 registers its receivers on the background thread.
     * onUnbind asks it whether a call is in progress before it lets the service stop.
     */
    private PhoneAndHeadsetListener audioFocusHelper = null;
    /**
     * A ShakeDetector from initServices. It listens only when the account flag is set at start;
     * the binder's startShakeListening and stopShakeListening switch it later, and releaseServices
     * stops it.
     */
    private ShakeDetector fileManager = null;
    /**
     * Holds the channel state. The player callbacks add songs to its queue and mark it not
     * running, and handler messages 1 and 4 ask it to refresh or to fetch the next songs.
     */
    private ChannelOperator channelController = null;
    /**
     * The KuqunPlayer singleton taken in initServices. The binder's calls on it are skipped while
     * it is null.
     */
    private KuqunPlayer kuqunPlayer = null;
    /**
     * The kuqun player loaded on demand through AsyncLoader or EventBus. It stays null until a
     * load succeeds, and while it is null many binder methods call clearKuqunPlayer and drop the
     * request.
     */
    private KuqunPlayerImpl kuqunPlayer2 = null;
    /**
     * Background thread started in onCreate. doOnExit quits its looper and onDestroy quits the
     * thread.
     */
    private HandlerThread handlerThread;
    /**
     * Receives this service as its listener. initServices registers it for screen off, screen on
     * and user present, and releaseServices unregisters it.
     */
    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(this);
    /**
     * One binder object serves every bind. onDestroy reaches into it to shut down its executor.
     */
    private final IBinder binder = new PlaybackStub();
    /**
     * Set by setFlagWithCount when it posts a delayed runner message 2, and cleared when message 2
     * runs in running mode. Message 3, thirty seconds later, acts only while the flag is still
     * set.
     */
    private boolean bpmActive = false;
    private MiniLyricController playerHelper;
    /**
     * In the USB code this flag marks the USB output as opened. checkAndOpenUsb sets it after the
     * native init returns 0, and clears it on failure or when the controller reports disconnected.
     * closeUsbConnection clears it as well.
     */
    private boolean isPausedFlag = false;
    private long timestamp = 0L;
    private boolean pendingStop = false;
    // Set when the sdcard was ejected, so the queue is reloaded once it is mounted again
    private boolean isReadyFlag = false;
    /**
     * Counts how often the queue was reloaded after a card was ejected and mounted again.
     * getPlayIndex and the binder's getPlayMode return it.
     */
    public int playMode = 0;
    /**
     * KGPlayerManager 回调接口
     */
    private final PlayerEngine playerManagerCallback = new PlayerEngine() {
        // Picks the notification type for the new state. Kuqun playing or PlaybackFlag active
        // gives 3; otherwise FM mode gives 2 and the music player gives 1. For example, a pause in
        // FM mode with no kuqun calls prepareNotification(2, state). Nothing is shown while
        // mediaSessionHelper is null.
        @Override
        public void onPlayStateChanged(int currentPlayState) {
            if (DebugLog.isDebug) {
                DebugLog.e("showNotification", "mKGPlayerManagerCallBack");
            }
            if (!PlaybackServiceUtil.isKuqunPlaying() && !PlaybackFlag.isActive()) {
                if (KGFmPlaybackServiceUtil.isFmMode()) {
                    if (mediaSessionHelper != null) {
                        mediaSessionHelper.prepareNotification(2, currentPlayState);
                    }
                } else if (mediaSessionHelper != null) {
                    mediaSessionHelper.prepareNotification(1, currentPlayState);
                }
            } else if (mediaSessionHelper != null) {
                mediaSessionHelper.prepareNotification(3, currentPlayState);
            }
        }

        // Broadcasts the action with the current song's extras through notifyStateChanged, which
        // may also ask the mini lyric to refresh.
        @Override
        public void notifyChange(String str) {
            KugouPlaybackService.this.notifyStateChanged(str);
        }

        @Override
        public void showLongMessage(String str) {
            KugouPlaybackService.this.showLongMsg(str);
        }

        @Override
        public void showNoRepeatMessage(String str) {
            KugouPlaybackService.this.showNoRepeatLongMsg(str);
        }

        // Any pending refresh is removed first, so several completions within 300 ms produce a
        // single message 1, which calls refreshChannelSongs on the background thread. The channel
        // is marked not running at once.
        @Override
        public void onPlayComplete() {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 300L);
            channelController.setRunning(false);
        }

        // Posts message 4 one second later with the flag as a Boolean, replacing any pending one.
        // PlaybackHandler passes that flag to requestNextSongs. The channel is marked not running
        // right away.
        @Override
        public void onPlayError(boolean success) {
            handler.removeMessages(4);
            Message msg = handler.obtainMessage(4);
            msg.obj = Boolean.valueOf(success);
            handler.sendMessageDelayed(msg, 1000L);
            channelController.setRunning(false);
        }

        // Asks for audio focus through the phone and headset helper. Nothing happens if
        // initServices has not built it yet.
        @Override
        public void requestFocus() {
            if (audioFocusHelper != null) {
                audioFocusHelper.requestFocus();
            }
        }

        // Clears both play flags in CommonServiceUtil2, ready first, then pending.
        @Override
        public void resetPlayFlags() {
            CommonServiceUtil2.setPlayReady(false);
            CommonServiceUtil2.setPlayPending(false);
        }

        // Reads the focus state from the phone and headset helper built in initServices.
        @Override
        public boolean isFocusGranted() {
            return audioFocusHelper.isFocusGranted();
        }

        // Converts the wrapper to a song with SongWrapperUtil and adds it to the channel's queue,
        // provided the channel controller exists.
        @Override
        public void onMusicChanged(KGMusicWrapper wrapper) {
            if (channelController != null) {
                channelController.addSongToQueue(SongWrapperUtil.toSong(wrapper));
            }
        }

        // The bound state of the file manager service connection, read here and written below
        // through the FileMgrServiceHelper instance for this service.
        @Override
        public boolean isFileMgrBound() {
            return FileMgrServiceHelper.getInstance(KugouPlaybackService.this).isBound();
        }

        @Override
        public void setFileMgrBound(boolean flag) {
            FileMgrServiceHelper.getInstance(KugouPlaybackService.this).setBound(flag);
        }

        // Hands the new channel to the channel controller; does nothing before initServices has
        // built it.
        @Override
        public void onChannelChanged(Channel channel) {
            if (channelController != null) {
                channelController.setChannel(channel);
            }
        }

        @Override
        public int getPlayerOwner() {
            return PlayerOwner.getInstance().getOwner();
        }

        @Override
        public void setActive(boolean active) {
            PlaybackFlag.setActive(active);
        }

        @Override
        public void onSwitchSong(boolean next) {
            // Message 4 asks the channel for its next songs, as after a play error.
            handler.removeMessages(4);
            // Sent without a delay, unlike onPlayError's one-second message. The Boolean is the
            // value requestNextSongs receives.
            handler.sendMessage(handler.obtainMessage(4, Boolean.valueOf(next)));
        }

        // Looks up the current file among the listen holder's downloading infos by file key and
        // returns that entry's isUsedUnHealthy. The first match wins. It returns false when there
        // is no current wrapper, no file, no list, or no entry with the same key.
        @Override
        public boolean isUnhealthSpeed() {
            KGMusicWrapper media = playerManager.getCurrentWrapper();
            KGFile file = media != null ? media.getKGFile() : null;
            List<KGDownloadingInfo> infos = file != null ? DownloadFacade.getDownloadingInfos(FileHolders.listenHolder) : null;
            if (infos != null) {
                for (KGDownloadingInfo info : infos) {
                    if (info != null && file.getFileKey() != null && file.getFileKey().equals(info.getFileKey())) {
                        return info.isUsedUnHealthy();
                    }
                }
            }
            return false;
        }
    };
    /**
     * Radio player callback. When the owner id is -1, 0, 1, 2 or 7, the notification is prepared
     * as type 2. Any other owner, such as 6, leaves the notification unchanged.
     */
    private final FmPlayerCallback fmController = new FmPlayerCallback() {

        @Override
        public void onPlayStateChanged(int stateWhenChannged) {
            if (DebugLog.isDebug) {
                DebugLog.e("showNotification", "KGFmPlayerManagerCallBack");
            }
            if (PlayerOwner.getInstance().getOwner() == 1
                    || PlayerOwner.getInstance().getOwner() == 0 || PlayerOwner.getInstance().getOwner() == -1
                    || PlayerOwner.getInstance().getOwner() == 2
                    || PlayerOwner.getInstance().getOwner() == 7) {
                mediaSessionHelper.prepareNotification(2, stateWhenChannged);
            }
        }

    };
    /**
     * A one-shot listener that onStartCommand adds when togglepause finds PlaybackServiceUtil not
     * yet initialized. On connect it starts kuqun play with the stored kuqun id. On connect or
     * disconnect it removes itself, so it fires at most once per registration.
     */
    public final CommonServiceUtil2.ServiceStateListener playbackListener = new CommonServiceUtil2.ServiceStateListener() {
        @Override
        public void onConnectionChanged(boolean connected) {
            if (connected) {
                PlaybackServiceUtil.startKuqunPlay(KuqunPrefs.getInstance().getId(), (KuqunPlayerManager) null, "");
            }
            CommonServiceUtil2.removeListener(KugouPlaybackService.this.playbackListener);
        }

        @Override
        public void onDisconnected() {
            CommonServiceUtil2.removeListener(KugouPlaybackService.this.playbackListener);
        }
    };
    /**
     * Built with the looper of the thread that constructs the service. onScreenOn and
     * onUserPresent clear earlier messages before posting, so only the latest request runs. Each
     * run unlocks the lyric, refreshes its views, restarts the lyric refresh, then shows and
     * refreshes the panel.
     */
    private final Handler deskLyricHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (playerHelper != null) {
                playerHelper.setLocked(false);
            }
            pauseDeskLyric();
            LyricRefreshManager.getInstance().startRefresh();
            showDeskLyricPanel();
            refreshDeskLyric();
        }
    };

    public KGPlayerManager getPlayerManager() {
        return playerManager;
    }

    public RingtonePlayerManager getPlaybackUtil() {
        return playbackUtil;
    }

    /**
     * Returns the radio singleton on every call; it is not kept in a field.
     */
    public KGFmPlayerManager getFmManager() {
        return KGFmPlayerManager.getInstance();
    }

    /**
     * Order matters here. The players are registered and given their callbacks before initServices
     * builds the helpers. The background handler exists before message 0 is sent. The native
     * library directory is set before loadLibrary, and only then does the creation broadcast go
     * out.
     */
    @Override
    public void onCreate() {
        if (DebugLog.isDebug) {
            DebugLog.d("exit", "playback service created " + this.toString());
        }
        // A new service clears the exited flag that the exit path set, before anything else runs.
        PlaybackServiceUtil.setExited(false);
        super.onCreate();

        // PlayerManager is initialised with the application context before any player singleton is
        // taken from it.
        PlayerManager.getInstance().init(KGCommonApplication.getContext(), "KugouPlaybackService");

        playerManager = KGPlayerManager.getInstance();
        playbackUtil = RingtonePlayerManager.getInstance();

        // assign all members into PlayControl class
        PlayControl.getInstance().registerMember(getPlayerManager());
        PlayControl.getInstance().registerMember(getFmManager());
        PlayControl.getInstance().registerMember(getPlaybackUtil());

        // With the FM bar preference on, the radio's owner id 1 is pushed so FM owns playback from
        // the start. onDismiss writes this preference back from the owner later.
        if (SettingPreferences.getInstance().isShowFmbar()) {
            PlayerOwner.getInstance().pushOwner(1);
        }

        // From here on, the music and radio players report to the two callback objects declared
        // above.
        getPlayerManager().setListener(playerManagerCallback);
        getFmManager().setListener(fmController);

        // The stored setting value is copied into VariableStore under key 10041 for code that
        // reads it there.
        int storedValue = CommonSettingPrefs.getInstance().getStoredValue();
        VariableStore.getInstance().putInt(10041, storedValue);

        initServices();

        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // handler is bound to a live looper.
        handlerThread = new HandlerThread("KugouPLaybackService$backgroundThread");
        handlerThread.start();
        handler = new PlaybackHandler(handlerThread.getLooper());

        // The library directory is set before LibraryManager.loadLibrary(), and message 0 is sent
        // only after loading.
        String path = getApplicationInfo().dataDir + "/lib/";
        LibPathUtil.setLibDir(path);

        LibraryManager.loadLibrary();
        // Message 0 registers the audio-focus helper's receivers on the background thread, after
        // the library has loaded.
        handler.sendEmptyMessage(0);

        // The retry limit can only grow here. A config value of 5 with a current limit of 3 sets
        // 5, while a config value of 2 keeps 3.
        int maxReTryCount = ConfigManager2.getInstance().getInt(AppConfigKeys.PLAY_MAX_RETRY_COUNT);
        if (maxReTryCount > getPlayerManager().getMaxRetry()) {
            getPlayerManager().setMaxRetry(maxReTryCount);
        }
        if (AudioSettingsPreferences.getInstance().isDlnaFunctionNew()) {
            getPlayerManager().isDlnaSearching();
        }
        // Tells other components the service exists. clearLoadingRadio then takes the music player
        // out of loading-radio mode at start.
        BroadcastUtils.send(new Intent("com.zaltatro.android.action.playback_service_created"));
        getPlayerManager().clearLoadingRadio();

        // Media button intents go to a MediaButtonIntentHandler built with the application
        // context.
        HeadsetManager.getInstance().setHandler(new MediaButtonIntentHandler(this.getApplicationContext()));
        PlayerOwner.getInstance().addListener(this);
        // The media player notifier is registered under key 2 in the notification registry.
        MediaPlayerNotifier notifier = MediaPlayerNotifier.getInstance(this
                .getApplicationContext());
        NotificationRegistry.getInstance(this.getApplicationContext())
                .register(2, notifier);
    }

    /**
     * Every client gets the same PlaybackStub, whatever the intent.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        if (DebugLog.isDebug) {
            DebugLog.d("PlaybackService", "----------onBind-------------");
        }
        return binder;
    }

    /**
     * Only logs. The system calls it because onUnbind returns true.
     */
    @Override
    public void onRebind(final Intent intent) {
        if (DebugLog.isDebug) {
            DebugLog.d("PlaybackService", "----------onRebind-------------");
        }
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        if (DebugLog.isDebug) {
            DebugLog.d("PlaybackService", "----------onUnbind-------------");
        }
        // Returning true in both branches asks the system to call onRebind on later binds. The
        // service stops itself only when neither player is playing and no call has paused playback.
        if (getPlayerManager().isPlaying() || getFmManager().isPlaying() || audioFocusHelper.isInCall()) {
            return true;
        } else {
            // stopSelf with lastStartId stops the service only if no newer start request came in,
            // so a later start intent keeps it running.
            stopSelf(lastStartId);
        }
        return true;
    }

    /**
     * Storage receiver, registered with the file scheme. On eject, the queue is saved, playback
     * stops and queue and meta changes are broadcast; the flag is set only if no card remains. A
     * mount with the flag set bumps playMode, reloads the queue, announces the list change,
     * refreshes storage, syncs in the background and clears the flag. Any other mount does
     * nothing.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (DebugLog.isDebug) {
                DebugLog.e("exit", action);
            }
            if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                // The queue is saved before onQueueChanged stops playback. The path passed to
                // onQueueChanged is not read by it.
                getPlayerManager().saveQueue(true);
                onQueueChanged(intent.getData().getPath());
                if (!DisplayUtils.hasSDCard()) {
                    showLongMsg(getString(com.zaltatro.common.R.string.no_sdcard));
                    isReadyFlag = true;
                }

            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // Example: an eject that leaves no card sets the flag, so the next mount reloads
                // the queue once and playMode goes from 0 to 1. A second mount without a new eject
                // leaves it at 1.
                if (isReadyFlag) {
                    playMode++;
                    getPlayerManager().markReloadPending();
                    getPlayerManager().reloadQueue();
                    notifyStateChanged("com.zaltatro.android.music.listchanged");
                    StorageRefreshUtil.refresh(getBaseContext());
                    // syncBackground runs on the task executor, off the receiver's thread.
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            CommonServiceUtil2.syncBackground();
                        }
                    });
                    isReadyFlag = false;
                }
            }
        }
    };

    /**
     * Receives the local avatar-changed broadcast. While kuqun plays or PlaybackFlag is active,
     * the new avatar is ignored so the kuqun notification stays as it is.
     */
    private final BroadcastReceiver avatarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.zaltatro.android.music.notificationavatarchanged".equals(action)) {
                final String avatarPath = intent.getStringExtra("bar_avatar");

                if (PlaybackServiceUtil.isKuqunPlaying() || PlaybackFlag.isActive()) {
                    // do nothing.
                } else {
                    updateAvatar(avatarPath);
                    if (DebugLog.isDebug) {
                        DebugLog.d("avatar_debug", "avatarPath: " + avatarPath);
                    }
                }
            }
        }

        // Re-shows the music notification with the avatar path. The second argument is 1 while the
        // music player is playing and 2 otherwise.
        private void updateAvatar(final String avatarPath) {
            if (getPlayerManager().isPlaying()) {
                mediaSessionHelper.showTextNotification(1, 1, avatarPath);
            } else {
                mediaSessionHelper.showTextNotification(1, 2, avatarPath);
            }
        }
    };

    /**
     * Handles the actions registered in initServices and the command extra. Next and previous use
     * the manual-skip variants. Pause also pauses the radio. Play-mode switches pass the PlayMode
     * extra, or -1 when it is absent. Actions in the filter that no branch matches, such as
     * playstatechanged or playbackend, are received and ignored.
     */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final String cmd = intent.getStringExtra("command");
            // The command extra matches as well as the action, so the generic musicservicecommand
            // broadcast with command next acts like the next action.
            if ("next".equals(cmd) || "com.zaltatro.android.music.musicservicecommand.next".equals(action)) {
                getPlayerManager().skipNextWithFlags(true, true);
            } else if ("previous".equals(cmd) || "com.zaltatro.android.music.musicservicecommand.previous".equals(action)) {
                getPlayerManager().handlePrevious(true);
            } else if ("pause".equals(cmd) || "com.zaltatro.android.music.musicservicecommand.pause".equals(action)
                    || "music_alarm_stop_action".equals(action)) {
                getPlayerManager().pause();
                KGFmPlaybackServiceUtil.pauseKGFm();
            } else if ("stop".equals(cmd)) {
                // The stop command pauses and rewinds to 0; it does not release the player.
                getPlayerManager().pause();
                getPlayerManager().seekTo(0);
            } else if ("com.zaltatro.android.music.musicservicecommand.switch_playmode".equals(action)
                    || "switchplaymode".equals(cmd)) {
                int playmode = -1;
                if (intent.getExtras() != null) {
                    playmode = intent.getExtras().getInt("PlayMode", -1);
                }
                getPlayerManager().switchPlayMode(playmode);
            } else if ("com.zaltatro.android.dlnafunctionchange".equals(action)) {
                getPlayerManager().onDlnaFunctionChanged();
            } else if ("com.zaltatro.viper.action.ACTION_FILEMGR_FILE_MOVE".equals(action)) {
                // 文件被移动或者重命名，通知修改播放器的路径
                long srcId = intent.getLongExtra("FILEMGR_FILEID", 0);
                String dstPath = intent.getStringExtra("FILEMGR_FILEPATH");
                // Nothing changes unless a current song exists and its file id equals the
                // FILEMGR_FILEID extra (0 when absent). In that case its path is replaced with the
                // new one and the player is given the updated file.
                KGMusicWrapper file = getPlayerManager().getCurrentWrapper();
                if (file == null) {
                    return;
                }
                KGFile fileInfo = file.getKGFile();
                if (fileInfo == null || fileInfo.getFileId() != srcId) {
                    return;
                }
                fileInfo.setFilePath(dstPath);
                getPlayerManager().updateCurrentFile(fileInfo);
            } else if ("com.zaltatro.android.action.filemgr_service_created".equals(action)) {
                FileMgrServiceHelper.getInstance(KugouPlaybackService.this).bind();
            } else if ("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.e("KugouPlaybackService", "NotificationIntentFactory.EXIT_KUGOU_BY_STATUSBAR");
                }
                KGCommonApplication.exit();
            } else if ("com.zaltatro.viper.user_login_success".equals(action)
                    || "com.zaltatro.viper.user_logout".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.d("login_debug", "Login or logout");
                }
            } else if (Build.VERSION.SDK_INT >= 11
                    && "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                // The state follows the Android Bluetooth profile values: 1 connecting and 2
                // connected count as connected, and 0 disconnected and 3 disconnecting count as
                // disconnected. A missing extra reads as 0, so it counts as disconnected.
                int state = IntentExtrasUtils.getIntExtra(intent, "android.bluetooth.profile.extra.STATE", 0);
                if (DebugLog.isDebug) {
                    DebugLog.i("BluetoothA2dp", action + " , state = " + state);
                }
                if (state == 2 || state == 1) {
                    PlayerManager.getInstance().onBluetoothConnected();
                } else if (state == 0 || state == 3) {
                    PlayerManager.getInstance().onBluetoothDisconnected();
                }
            } else if ("com.zaltatro.viper.action.lockscreenkey".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.d("LockScreen", "ACTION_LOCK_SCREEN_KEY");
                }
                // The lock-screen key is acted on only when the lock-screen setting is on, the
                // LockScreenChannel check passes, and Bluetooth A2DP output is off.
                if (AudioSettingsPreferences.getInstance().isLockScreen() && LockScreenChannel.isMiuiVersion()) {
                    AudioManager mAudioManager = (AudioManager) KGCommonApplication.getContext()
                            .getSystemService(Context.AUDIO_SERVICE);
                    if (!mAudioManager.isBluetoothA2dpOn()) {
                        PlayerManager.getInstance().onLockScreenKey();
                    }
                }
            }
        }
    };
    private RingtonePlayerManager ringtonePlayerManager;
    public final int stateStarted = 1;
    /**
     * Shared by the open and close mini lyric paths. Each acts only when more than 1000 ms have
     * passed since this time, and then sets it to now, so an open followed by a close within a
     * second drops the close.
     */
    private long lastUpdateTime;
    /**
     * True only while releaseResources runs the exit steps.
     */
    private boolean isExiting;

    /**
     * Handles start intents from the widget, the notification and the media keys. Every return
     * value is 2, START_NOT_STICKY, so the system does not restart the service with a null intent
     * after killing it. The exit action is handled first. After that, the command or the action
     * chooses among previous, togglepause, pause or stop, play mode and the lyric actions; next is
     * handled in the final branch.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DebugLog.isDebug) {
            DebugLog.d("PlaybackService", "flags : " + flags + " , startid : " + startId);
        }
        // The exit request reads the pid extra and assumes the intent carries extras.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("intent_action_exit_app")) {
            int sourcePid = intent.getExtras().getInt("pid", 0);
            if (DebugLog.isDebug) {
                DebugLog.w("KugouPlaybackService", "onStartCommand: sourcePid = " + sourcePid);
            }
            // Only the process that owns this service may shut it down
            if (sourcePid > 0 && sourcePid == android.os.Process.myPid()) {
                // Resources are released before the app's connection is unbound, and the service
                // stops itself last.
                releaseResources();
                PlaybackServiceUtil.unbindFromService(KGCommonApplication.getContext());
                stopSelf();
            } else {
                // A request from another pid releases nothing; the quit extra, "nothing" by
                // default, is only logged.
                String quit = intent.getExtras().getString("quit", "nothing");
                if (DebugLog.isDebug) {
                    DebugLog.w("KugouPlaybackService", "sourcePid = " + sourcePid + ", KugouPlaybackService: onStartCommand: quit = " + quit);
                }
            }
            return 2;
        }

        // Recorded after the exit check, so an exit intent never changes the id that onUnbind
        // uses.
        this.lastStartId = startId;
        String action = intent != null ? intent.getAction() : null;
        String command = intent != null ? intent.getStringExtra("command") : null;

        // A null intent does nothing beyond recording the start id.
        if (intent == null) {
            return 2;
        }
        // Any command extra, or one of these widget and notification actions, clears the stored
        // exit-app flag.
        if (command != null || "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.switch_playmode.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.switch_minilyric".equals(action) || "com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.noti".equals(action) || "com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.noti".equals(action)) {
            CommonSettingPrefs.getInstance().setExitApp(false);
        }
        // Next, previous or toggle from the widget, or any command extra, turns traffic protection
        // off and records that the widget turned it off.
        if (command != null || "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)) {
            CommonSettingPrefs.getInstance().setCloseTrafficProtedByWidget(true);
            CommonSettingPrefs.getInstance().setTrafficProtected(false);
        }
        // The outer test covers everything but next. Next arrives as the command, the plain
        // action, the widget action or the notification action, and the last else branch handles
        // it.
        if (!"next".equals(command) && !"com.zaltatro.android.music.musicservicecommand.next".equals(action) && !"com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action) && !"com.zaltatro.android.music.musicservicecommand.next.from.noti".equals(action)) {
            // Previous is refused with a tip while the running radio runs. It is ignored while
            // kuqun plays, PlaybackFlag is active, the kuqun preference says playing, or the owner
            // id is 6.
            if ("previous".equals(command) || "com.zaltatro.android.music.musicservicecommand.previous".equals(action) || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.previous.from.noti".equals(action)) {
                if (PlaybackServiceUtil.isRunnerRunning()) {
                    showLongMsg(getString(R.string.show_tips_on_running_radio_prev));
                } else if (!PlaybackServiceUtil.isKuqunPlaying() && !PlaybackFlag.isActive() && !KuqunPrefs.getInstance().isPlaying() && PlayerOwner.getInstance().getOwner() != 6) {
                    // From the radio, this only sets the FM mode to 0 and reports statistics; the
                    // radio does not step back here.
                    if (intent.getBooleanExtra("fromFM", false)) {
                        KGFmPlaybackServiceUtil.setKGFmMode(0);
                        FmModuleHelper.reportStatistics(7, 0L, 0L, 0, 0);
                    } else {
                        // A missing or empty queue is reloaded first, so playPrevious has songs to
                        // pick from.
                        if (getPlayerManager().getPlaylist() == null || getPlayerManager().getPlaylist().size() == 0) {
                            getPlayerManager().reloadQueue();
                        }
                        getPlayerManager().playPrevious();
                        showDeskLyricPanel();
                        if (DebugLog.isDebug) {
                            DebugLog.d("hch-desklyric", "KugouPlaybackService onStartCommand fm\u7ebf\u63a7\u548c\u901a\u77e5\u680f\u4e8b\u4ef6\u5904\u7406 \u4e0a\u4e00\u66f2 showDeskLyric");
                        }
                        if ("com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action)) {
                            EasyTraceTask.submitIntent(action, intent);
                        }
                    }
                }
            } else if (!"togglepause".equals(command) && !"com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action) && !"com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(action)) {
                // Pause and stop. Togglepause is handled by the last else of the enclosing branch,
                // and play-mode switches by the else further down.
                if ("pause".equals(command) || "stop".equals(command) || "com.zaltatro.android.music.musicservicecommand.pause".equals(action)) {
                    // Owner id 6 ignores pause and stop.
                    if (PlayerOwner.getInstance().getOwner() == 6) {
                        return 2;
                    }
                    // fromFM stops the radio only if it is playing or prepared, and fromRingtone
                    // stops a ringtone only if it is playing. Otherwise the music player pauses,
                    // and stop also sets stop mode 0.
                    if (intent.getBooleanExtra("fromFM", false)) {
                        if (KGFmPlaybackServiceUtil.isKGFmPlaying() || KGFmPlaybackServiceUtil.isKGFmPrepared()) {
                            KGFmPlaybackServiceUtil.stopKGFm();
                            FmModuleHelper.reportStatistics(7, 0L, 0L, 0, 0);
                        }
                    } else if (intent.getBooleanExtra("fromRingtone", false)) {
                        if (getPlaybackUtil().isPlaying()) {
                            getPlaybackUtil().stopRingtone();
                        }
                    } else {
                        getPlayerManager().pause();
                        if ("stop".equals(command)) {
                            getPlayerManager().setStopMode(0);
                        }
                    }
                } else if (!"com.zaltatro.android.music.musicservicecommand.switch_playmode".equals(action) && !"switchplaymode".equals(command) && !"com.zaltatro.android.music.musicservicecommand.switch_playmode.from.noti".equals(action) && !"com.zaltatro.android.music.musicservicecommand.switch_playmode.from.widget".equals(action)) {
                    // The remaining actions. A play-mode switch does not reach this branch; the
                    // else below handles it.
                    if ("com.zaltatro.android.music.musicservicecommand.switch_minilyric".equals(action)) {
                        BroadcastUtils.send(new Intent("com.zaltatro.android.music.toggle_minilyric"));
                        EasyTraceTask.submitIntent(action, intent);
                    } else if ("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar".equals(action)) {
                        KGCommonApplication.exit();
                    } else if ("com.zaltatro.android.music.musicservicecommand.unlock.mini_lyric.from.noti".equals(action)) {
                        AudioSettingsPreferences.getInstance().setDesktopLyricLock(false);
                        Intent lockIntent = new Intent("com.zaltatro.viper.minilyric.islock");
                        lockIntent.putExtra("is_lock_extra", false);
                        lockIntent.putExtra("is_from_notification", true);
                        BroadcastUtils.send(lockIntent);
                    } else if ("com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.noti".equals(action)) {
                        // Toggles the desk lyric at most once a second. If the lyric is off and
                        // the OS check blocks it, a permission-request broadcast goes out instead.
                        // Otherwise the setting is flipped, the panel is shown, the change is
                        // broadcast and the open is tracked.
                        if (System.currentTimeMillis() - this.lastUpdateTime > 1000L) {
                            this.lastUpdateTime = System.currentTimeMillis();
                            boolean lyricOn = AudioSettingsPreferences.getInstance().isDesktopLyr();
                            if (!lyricOn && OSType.isOsBlocked(getApplicationContext())) {
                                BroadcastUtils.send(new Intent("com_zaltatro_android_open_desktop_lyric_permission"));
                            } else {
                                AudioSettingsPreferences.getInstance().setDesktopLyr(!lyricOn);
                                showDeskLyricPanel();
                                BroadcastUtils.send(new Intent("com_zaltatro_android_switch_lyric_status"));
                                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.OPEN_MINI_LYRIC_FROM_NOTI));
                                if (DebugLog.isDebug) {
                                    DebugLog.d("zkzhou", "statistics_notif_open_mini_lyric");
                                }
                            }
                        }
                        if (openMiniLyricThrottled()) {
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.OPEN_MINI_LYRIC_FROM_NOTI));
                        }
                    } else if ("com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.noti".equals(action)) {
                        // Once a second at most, hides the panel, then flips the stored desk lyric
                        // setting rather than forcing it off, broadcasts the change and tracks the
                        // close.
                        if (System.currentTimeMillis() - this.lastUpdateTime > 1000L) {
                            this.lastUpdateTime = System.currentTimeMillis();
                            hideDeskLyricPanel();
                            boolean lyricOn = AudioSettingsPreferences.getInstance().isDesktopLyr();
                            AudioSettingsPreferences.getInstance().setDesktopLyr(!lyricOn);
                            BroadcastUtils.send(new Intent("com_zaltatro_android_switch_lyric_status"));
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLOSE_MINI_LYRIC_FROM_NOTI));
                            if (DebugLog.isDebug) {
                                DebugLog.d("zkzhou", "statistics_notif_close_mini_lyric");
                            }
                        }
                        if (closeMiniLyricThrottled()) {
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLOSE_MINI_LYRIC_FROM_NOTI));
                        }
                    } else if ("com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.media_session".equals(action)) {
                        // From the media session only the throttled helpers run, with no tracking
                        // task.
                        openMiniLyricThrottled();
                    } else if ("com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.media_session".equals(action)) {
                        closeMiniLyricThrottled();
                    } else if ("com.zaltatro.android.music.musicservicecommand.fav_song_from_noti".equals(action)) {
                        // Adding a favourite needs a logged-in user; otherwise a toast is shown.
                        // With no current song nothing is added.
                        if (!UserVipHelper.hasLoginUser()) {
                            ToastUtils.showToastRes(getApplicationContext(), R.string.tips_need_login_to_collect);
                        } else {
                            KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurrentWrapper();
                            if (currentWrapper != null) {
                                FavoriteUtils.addFavorite(currentWrapper.getKgMusic(), currentWrapper.getSourceName(), false, true);
                            }
                        }
                    } else if ("com.zaltatro.viper.android.music.switch_play_mode_from_noti".equals(action)) {
                        // Cycle through the play modes in this order
                        int[] modes = new int[]{1, 3, 2};
                        // Finds the current order in modes and sets the next one, wrapping around.
                        // Order 3 is at index 1, so 2 is set. Order 2 is at index 2 and wraps to
                        // index 0, so 1 is set. An order not in the list leaves nextIndex at 0, so
                        // 1 is set.
                        int loopCount = PlaybackServiceUtil.getPlayOrder();
                        int nextIndex = 0;
                        for (int index = 0; index < modes.length; index++) {
                            if (loopCount == modes[index]) {
                                nextIndex = (index + 1) % modes.length;
                                break;
                            }
                        }
                        PlaybackServiceUtil.setPlayOrder(modes[nextIndex]);
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.d("Notifigation", action);
                    }
                    // Play-mode switch from a notification, the widget or a command. The status
                    // bar flag only adds tracking. A missing PlayMode extra passes -1 to
                    // switchPlayMode.
                    Bundle extras = intent.getExtras();
                    int playMode = -1;
                    if (extras != null) {
                        if (intent.getExtras().getBoolean("com.zaltatro.android.STATUSBAR_FLAG")) {
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(this, EasyTraceIds.SWITCH_PLAY_MODE_FROM_STATUSBAR));
                        }
                        playMode = intent.getExtras().getInt("PlayMode", -1);
                    }
                    getPlayerManager().switchPlayMode(playMode);
                    EasyTraceTask.submitIntent(action, intent);
                }
            } else {
                // Togglepause goes to the first player that applies: kuqun, then the radio for
                // fromFM, then the ringtone for fromRingtone, then the music player. Owner id 6
                // ignores it.
                if (DebugLog.isDebug) {
                    DebugLog.w("KugouPlaybackService", "TOGGLEPAUSE ++++++ cmd = " + command + ", action = " + action);
                }
                if (PlayerOwner.getInstance().getOwner() == 6) {
                    return 2;
                }
                // A favourite lock without favourites enabled stops the preloaded item before
                // toggling.
                if (PlaybackServiceUtil.isFavLocked() && !PlaybackServiceUtil.isFavEnabled()) {
                    PlaybackServiceUtil.stopPreloaded();
                }
                // Kuqun path. Once PlaybackServiceUtil is initialized, it pauses if playing and
                // otherwise restarts kuqun. The id is getEqPreset() when PlaybackFlag is off and
                // either the preference is not playing or kuqun already plays; otherwise it is the
                // stored KuqunPrefs id.
                if (PlaybackServiceUtil.isKuqunPlaying() || PlaybackFlag.isActive() || (KuqunPrefs.getInstance().isPlaying() && !PlaybackServiceUtil.isKuqunPlaying())) {
                    if (PlaybackFlag.isActive()) {
                        PlaybackServiceUtil.setKuqunVolume(1);
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.d("wu", "in service is playing:" + PlaybackServiceUtil.isPlaying());
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.d("wu", "inited:" + PlaybackServiceUtil.isInitialized());
                    }
                    if (PlaybackServiceUtil.isInitialized()) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            if (DebugLog.isDebug) {
                                DebugLog.i("wu", "pauseKuqun");
                            }
                            PlaybackServiceUtil.pauseKuqunMusic();
                        } else if (!PlaybackFlag.isActive() && (!KuqunPrefs.getInstance().isPlaying() || PlaybackServiceUtil.isKuqunPlaying())) {
                            if (DebugLog.isDebug) {
                                DebugLog.i("wu", "playKuqun by bg");
                            }
                            PlaybackServiceUtil.startKuqunPlay(PlaybackServiceUtil.getEqPreset(), (KuqunPlayerManager) null, "");
                        } else {
                            if (DebugLog.isDebug) {
                                DebugLog.i("wu", "playKuqun by sp");
                            }
                            PlaybackServiceUtil.startKuqunPlay(KuqunPrefs.getInstance().getId(), (KuqunPlayerManager) null, "");
                        }
                    } else {
                        // Not initialized yet: playbackListener starts kuqun with the stored id
                        // once the connection comes up, then removes itself.
                        CommonServiceUtil2.addListener(this.playbackListener);
                    }
                } else if (intent.getBooleanExtra("fromFM", false)) {
                    // The radio toggle stops rather than pauses. Before the radio starts, a
                    // broadcast asks the ringtone maker to pause.
                    if (!KGFmPlaybackServiceUtil.isKGFmPlaying() && !KGFmPlaybackServiceUtil.isKGFmPrepared()) {
                        BroadcastUtils.send(new Intent("com.zaltatro.android.music.pause.ringtone.make"));
                        KGFmPlaybackServiceUtil.playKGFm();
                    } else {
                        KGFmPlaybackServiceUtil.stopKGFm();
                        FmModuleHelper.reportStatistics(7, 0L, 0L, 0, 0);
                    }
                } else if (intent.getBooleanExtra("fromRingtone", false)) {
                    // Pauses a playing ringtone, or plays the pending one.
                    if (getPlaybackUtil().isPlaying()) {
                        getPlaybackUtil().pause();
                    } else {
                        getPlaybackUtil().playPendingRingtone2();
                    }
                } else {
                    // While a radio's songs load, the music player is not toggled and a tip is
                    // shown instead.
                    if (getPlayerManager().isLoadingRadioMode()) {
                        showLongMsg(getString(R.string.show_tips_on_loading_mode));
                    } else if (getPlayerManager().isPlaying()) {
                        // When auto-play is pending, the toggle clears that pending flag instead
                        // of pausing.
                        if (!getPlayerManager().isAutoPlayPending()) {
                            getPlayerManager().pause();
                        } else {
                            getPlayerManager().clearAutoPlayPending();
                        }
                        // The lyric refresh stops for widget and notification toggles, but not for
                        // the togglepause command.
                        if (!"togglepause".equals(command)) {
                            LyricRefreshManager.getInstance().stopRefresh();
                        }
                    } else {
                        // Empty queue: reload it. If it is still empty, load it in the background;
                        // otherwise set skip-restore and play at once, unless the player is
                        // local-only.
                        if (getPlayerManager().getPlaylist() == null || getPlayerManager().getPlaylist().size() <= 0) {
                            if (DebugLog.isDebug) {
                                DebugLog.e("KugouPlaybackService", "reload Queue");
                            }
                            getPlayerManager().reloadQueue();
                            if (DebugLog.isDebug) {
                                DebugLog.e("KugouPlaybackService", "reload Queue end");
                            }
                            if (getPlayerManager().getPlaylist() == null || getPlayerManager().getPlaylist().size() <= 0) {
                                getPlayerManager().loadQueueInBackground(true);
                            } else {
                                getPlayerManager().setSkipRestore(true);
                                if (!getPlayerManager().isLocalOnly()) {
                                    getPlayerManager().play();
                                }
                            }
                        } else {
                            // Before the music starts, a broadcast asks the ringtone maker to
                            // pause.
                            BroadcastUtils.send(new Intent("com.zaltatro.android.music.pause.ringtone.make"));
                            // A player that is ready just plays. Otherwise the queue is opened at
                            // index 0 when there is no media, or at getQueueLength() when there
                            // is.
                            if (getPlayerManager().isReadyToPlay()) {
                                if (DebugLog.isDebug) {
                                    DebugLog.e("KugouPlaybackService", "---------play");
                                }
                                getPlayerManager().play();
                            } else {
                                if (DebugLog.isDebug) {
                                    DebugLog.e("KugouPlaybackService", "---------openSongList");
                                }
                                if (getPlayerManager().getMedia() == null) {
                                    getPlayerManager().playWrappers(getPlayerManager().getPlaylist().toArray(new KGMusicWrapper[0]), 0, false, true);
                                    if (DebugLog.isDebug) {
                                        DebugLog.e("KugouPlaybackService", "---------openSongList  end-----CurrentMedia==null");
                                    }
                                } else {
                                    getPlayerManager().playWrappers(getPlayerManager().getPlaylist().toArray(new KGMusicWrapper[0]), getPlayerManager().getQueueLength(), false, true);
                                    if (DebugLog.isDebug) {
                                        DebugLog.e("KugouPlaybackService", "---------openSongList  end------CurrentMedia!=null");
                                    }
                                }
                            }
                        }
                        // Starting again shows the desk lyric and restarts its refresh, except for
                        // the togglepause command.
                        if (!"togglepause".equals(command)) {
                            showDeskLyricPanel();
                            if (DebugLog.isDebug) {
                                DebugLog.d("hch-desklyric", "KugouPlaybackService onStartCommand fm\u7ebf\u63a7\u548c\u901a\u77e5\u680f\u4e8b\u4ef6\u5904\u7406 \u6682\u505c showDeskLyric");
                            }
                            LyricRefreshManager.getInstance().startRefresh();
                        }
                    }
                    // The mini lyric's toggle button is refreshed after every music-player toggle,
                    // whether it paused or played.
                    BroadcastUtils.send(new Intent("com.zaltatro.android.music.minilyric_toggle_button"));
                    if ("com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)) {
                        EasyTraceTask.submitIntent(action, intent);
                    }
                }
            }
        } else if (PlaybackServiceUtil.isKuqunPlaying() || PlaybackFlag.isActive() || KuqunPrefs.getInstance().isPlaying()) {
            // Next: ignored while kuqun plays, PlaybackFlag is active, the kuqun preference says
            // playing, or the owner id is 6. Otherwise fromFM plays the radio's next entry; for
            // music, the queue is reloaded if empty and the next song plays.
            return 2;
        } else if (PlayerOwner.getInstance().getOwner() == 6) {
            return 2;
        } else {
            if (intent.getBooleanExtra("fromFM", false)) {
                KGFmPlaybackServiceUtil.playNext(0);
                FmModuleHelper.reportStatistics(7, 0L, 0L, 0, 0);
            } else {
                if (getPlayerManager().getPlaylist() == null || getPlayerManager().getPlaylist().size() == 0) {
                    getPlayerManager().reloadQueue();
                }
                getPlayerManager().playNext();
                showDeskLyricPanel();
                if (DebugLog.isDebug) {
                    DebugLog.d("hch-desklyric", "KugouPlaybackService onStartCommand fm\u7ebf\u63a7\u548c\u901a\u77e5\u680f\u4e8b\u4ef6\u5904\u7406 \u4e0b\u4e00\u66f2 showDeskLyric");
                }
                if ("com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action)) {
                    EasyTraceTask.submitIntent(action, intent);
                }
            }
        }
        return 2;
    }

    // Turns the desk lyric on, at most once per second; returns whether it ran
    private boolean openMiniLyricThrottled() {
        if (System.currentTimeMillis() - this.lastUpdateTime <= 1000L) {
            return false;
        }
        this.lastUpdateTime = System.currentTimeMillis();
        // Turns the lyric on when it is already on, when the OS type is not a supported one, or
        // when the float window permission is granted and OSType's other block check is false.
        // Otherwise a toast and a permission-request broadcast go out, and true is still returned
        // because the throttle was passed.
        if (AudioSettingsPreferences.getInstance().isDesktopLyr() || !OSType.isSupportedOsType()
            || (KGPermission.hasFloatWindowPermission(getApplicationContext())
                && !OSType.isVivoBlocked())) {
            AudioSettingsPreferences.getInstance().setDesktopLyr(true);
            showDeskLyricPanel();
            BroadcastUtils.send(new KGIntent("com_zaltatro_android_switch_lyric_status"));
            if (DebugLog.isDebug) {
                DebugLog.d("zkzhou", "statistics_notif_open_mini_lyric");
            }
        } else {
            ToastUtils.showToast(getApplicationContext(), "\u8bf7\u5148\u6253\u5f00VIPER HiFi\uff0c\u5f00\u542f\u60ac\u6d6e\u6846\u6743\u9650");
            BroadcastUtils.send(new KGIntent("com_zaltatro_android_open_desktop_lyric_permission"));
        }
        return true;
    }

    // Turns the desk lyric off, at most once per second; returns whether it ran
    private boolean closeMiniLyricThrottled() {
        if (System.currentTimeMillis() - this.lastUpdateTime <= 1000L) {
            return false;
        }
        // Sets the desk lyric off unconditionally, unlike the notification close branch, which
        // flips the setting.
        this.lastUpdateTime = System.currentTimeMillis();
        hideDeskLyricPanel();
        AudioSettingsPreferences.getInstance().setDesktopLyr(false);
        BroadcastUtils.send(new KGIntent("com_zaltatro_android_switch_lyric_status"));
        if (DebugLog.isDebug) {
            DebugLog.d("zkzhou", "statistics_notif_close_mini_lyric");
        }
        return true;
    }

    /**
     * The exited flag is set before super.onDestroy. The players are unregistered from PlayControl
     * before PlayerManager is released. Then the receivers are removed, the background thread
     * quits, and the binder's executor stops taking USB jobs. Jobs already queued still run,
     * because shutdown does not interrupt them.
     */
    @Override
    public void onDestroy() {
        if (DebugLog.isDebug) {
            DebugLog.d("KugouPlaybackService exit", "\u64ad\u653e\u670d\u52a1\u9000\u51fa");
        }
        PlaybackServiceUtil.setExited(true);
        super.onDestroy();
        PlayControl.getInstance().unregisterMember(getPlayerManager());
        PlayControl.getInstance().unregisterMember(getFmManager());
        PlayControl.getInstance().unregisterMember(getPlaybackUtil());
        PlayerManager.getInstance().release();
        releaseServices();
        if (handlerThread != null) {
            handlerThread.quit();
        }
        ((PlaybackStub) binder).executor.shutdown();
    }

    /**
     * Exit work for the exit intent: saveOnExit, then doOnExit. Any exception is printed and
     * swallowed so the caller still unbinds and stops the service. isExiting is reset in finally,
     * and serviceAvailable is restored afterwards.
     */
    private void releaseResources() {
        serviceAvailable = false;
        try {
            this.isExiting = true;
            saveOnExit();
            doOnExit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.isExiting = false;
        }
        serviceAvailable = true;
    }
    private KuqunPlayerController kuqunPlayerController = null;// 群语音

    /**
     * Static so the load callbacks can call it. It runs KuqunPlayerController.clearAll when the
     * kuqun player is missing or failed to load.
     */
    private static void clearKuqunPlayer() {
        KuqunPlayerController.clearAll();
    }

    /**
     * With a logged-in user, only the login-pending flag is cleared. Otherwise the queue is saved,
     * exit-pending is set, the play record is finished and the app saves its state. The binder's
     * clearErrors runs the same steps.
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
     * Releases app-wide parts, stops DLNA search and the radio, then quits the background looper,
     * which discards pending messages 1 to 4, and finally stops the music player's threads. The
     * binder's clearCache runs it as well.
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
        // HandlerThread.getLooper returns null once the thread is no longer alive, so a thread
        // that has already quit is skipped.
        if (handlerThread != null && handlerThread.getLooper() != null) {
            handlerThread.getLooper().quit();
        }

        getPlayerManager().releaseThreads();

        if (DebugLog.enabled) DebugLog.log("exit", "PlaybackService doOnExit end");
    }

    /**
     * Builds the helpers in order: the audio helper and the mini lyric controller, then the
     * notification controller, which NotificationUtil exposes, then the channel operator and the
     * kuqun player. After that it registers the storage, command, screen, avatar, network and
     * progress receivers, each of which releaseServices unregisters.
     */
    private void initServices() {
        audioFocusHelper = new PhoneAndHeadsetListener(this);

        playerHelper = new MiniLyricController(this);
        // The home-screen widgets hear this service's song and state: the support process's start sets them there,
        // and this manifest runs the service in the main process.
        MiniLyricController.setListener(new AppWidgetController(getApplication(), new Handler()));

        playerHelper.registerReceiver();

        mediaSessionHelper = new NotificationController(this);
        mediaSessionHelper.registerReceiver();

        // Other code reaches this controller through NotificationUtil, as onDismiss does.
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

        // registerAll pairs with unregisterAll in releaseServices.
        BroadcastUtils.registerAll(commandReceiver, commandFilter);

        IntentFilter customListFilter = new IntentFilter();
        customListFilter.addAction("android.intent.action.SCREEN_OFF");
        customListFilter.addAction("android.intent.action.SCREEN_ON");
        customListFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts reach only receivers registered at runtime, so this
        // registration is the only way the lock-screen callbacks get them.
        BroadcastUtils.registerReceiver2(lockScreenReceiver, customListFilter);

        IntentFilter avatarChangedFilter = new IntentFilter();
        avatarChangedFilter.addAction("com.zaltatro.android.music.notificationavatarchanged");
        BroadcastUtils.registerLocal(avatarReceiver, avatarChangedFilter);

        netStateReceiver = new ListenNetStateReceiver();
        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity changes go to ListenNetStateReceiver.
        BroadcastUtils.registerReceiver2(netStateReceiver, netIntentFilter);
        this.progressReceiver = new MonitorPlayerProgressReceiver();
        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction("com.zaltatro.android.music.playstatechanged");
        // Local playstatechanged broadcasts drive the progress monitor.
        BroadcastUtils.registerLocal(progressReceiver, progressFilter);
        fileManager = new ShakeDetector(this);
        // Shake listening starts only if the account flag is set at this moment; the binder can
        // start or stop it later.
        boolean accountBitSet = AudioPlaybackUtils.isAccountFlagSet(this);
        if (accountBitSet)
            fileManager.startListening();
    }

    /**
     * Unregisters each receiver that initServices and registerMediaReceiver set up, using the
     * BroadcastUtils call that matches its registration. It also abandons audio focus and stops
     * the shake listener. The audio helper's own receivers, registered by message 0, are removed
     * here too.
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

    /**
     * Calls cancel2 on the notification controller.
     */
    public void flushDeskLyricCache() {
        mediaSessionHelper.cancel2();
    }

    /**
     * Every action is broadcast with the song extras. Only the nine player actions listed here
     * also ask the mini lyric to refresh, so queuechanged, for example, does not.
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
     * Builds the broadcast from the music player's current song. The extra keys keep their names,
     * but display holds the file name, artist the display name, album the album name, and track
     * the cover path. Lyric, stop-state and buffering actions add their own extras.
     */
    public void sendBroadcastWithExtras(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("id", Long.valueOf(getPlayerManager().getCurrentSongId()));
        intent.putExtra("display", getPlayerManager().getCurrentFileName());
        intent.putExtra("artist", getPlayerManager().getCurrentDisplayName());
        intent.putExtra("album", getPlayerManager().getCurrentAlbumName());
        intent.putExtra("track", getPlayerManager().getCurrentCoverPath());
        // The lyric-change extras require a current song. Note that mineType carries the album
        // name.
        if ("com.zaltatro.android.music.musicservicecommand.auto_change_lyr".equals(action)
                && getPlayerManager().getCurrentWrapper() != null) {
            intent.putExtra("hashValue", getPlayerManager().getCurrentHash());
            intent.putExtra("mineType", getPlayerManager().getCurrentAlbumName());
            intent.putExtra("netReturnDuration", getPlayerManager().getCurrentTotalLength());
            intent.putExtra("mixId", getPlayerManager().getCurrentMixId());
        }
        // The stop-state hash is empty when there is no current song; the source tag is added
        // either way.
        if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
            if (getPlayerManager().getCurrentWrapper() != null) {
                intent.putExtra("currentplayhashvalue", getPlayerManager().getCurrentHash());
            } else {
                intent.putExtra("currentplayhashvalue", "");
            }
            intent.putExtra("currentplayextname", getPlayerManager().getCurrentSourceTag());
        }
        // Buffering broadcasts carry the saved position for the quality bar.
        if ("com.zaltatro.android.play_buffering".equals(action) || "com.zaltatro.android.music.startbuffer".equals(action)) {
            intent.putExtra("QualityBarPosition", getPlayerManager().getSavedPosition());
        }
        BroadcastUtils.send(intent);
    }

    // queue changed
    public void onQueueChanged(String action) {
        getPlayerManager().stop();
        notifyStateChanged("com.zaltatro.android.music.queuechanged");
        notifyStateChanged("com.zaltatro.android.music.metachanged");
    }

    public void registerMediaReceiver() {
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction("android.intent.action.MEDIA_EJECT");
        mediaFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        // The file scheme is needed: mount and eject intents carry a file URI, and a filter with
        // no data part does not match intents that carry data.
        mediaFilter.addDataScheme("file");
        BroadcastUtils.registerReceiver2(mediaReceiver, mediaFilter);
    }

    /**
     * Returns the remount counter kept in playMode.
     */
    public int getPlayIndex() {
        return playMode;
    }

    /**
     * Calls refreshAllViews on the mini lyric controller; deskLyricHandler and the binder's
     * openDialog use it.
     */
    private void pauseDeskLyric() {
        if (playerHelper != null) {
            playerHelper.refreshAllViews();
        }
    }

    /**
     * Calls hideMiniLyric; onScreenOff and the binder's closeDialog use it.
     */
    private void resumeDeskLyric() {
        if (playerHelper != null) {
            playerHelper.hideMiniLyric();
        }
    }

    /**
     * Passes the flag to setLockState; the binder's setMuted uses it.
     */
    private void setDeskLyricVisible(final boolean isVisible) {
        if (playerHelper != null) {
            playerHelper.setLockState(isVisible);
        }
    }

    /**
     * Locks and hides the mini lyric, stops its refresh and updates its state. If music is playing
     * and the lock-screen setting is on, it opens LockScreenActivity; FLAG_ACTIVITY_NEW_TASK is
     * required when a service context starts an activity.
     */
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
        // With the lock-screen setting on, the app's lock screen page shows the playing song.
        if (getPlayerManager().isPlaying() && AudioSettingsPreferences.getInstance().isLockScreen()) {
            startActivity(new Intent(this, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * The lyric is restored 200 ms after the screen turns on, replacing any pending restore. The
     * widget update broadcast goes out right away.
     */
    @Override
    public void onScreenOn() {
        if (deskLyricHandler != null) {
            if (DebugLog.enabled) DebugLog.log("hch-desklyric", "whenScreenOnToDo showDeskMiniLyric()");
            deskLyricHandler.removeCallbacksAndMessages(null);
            Message msg = deskLyricHandler.obtainMessage();
            deskLyricHandler.sendMessageDelayed(msg, 200);
        }
        BroadcastUtils.send(new Intent("appwidgetupdate4"));
    }

    /**
     * Posts the restore 100 ms after unlock. If the screen turns on and the user unlocks within
     * 200 ms, the first request is cleared, so the restore runs once, 100 ms after unlock.
     */
    @Override
    public void onUserPresent() {
        if (DebugLog.enabled) DebugLog.log("hch-desklyric", "whenUserPresentToDo showDeskMiniLyric()");
        if (deskLyricHandler != null) {
            deskLyricHandler.removeCallbacksAndMessages(null);
            Message msg = deskLyricHandler.obtainMessage();
            deskLyricHandler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * The four panel helpers below forward to the mini lyric controller: showAvatarFullscreen,
     * onPlayModeChanged, onAvatarChanged and onPlayStateChanged. Each does nothing before
     * initServices has built the controller.
     */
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

    public void showLongMsg(final String text) {
        KGCommonApplication.showLongMsg(text);
    }

    public void showNoRepeatLongMsg(final String text) {
        KGCommonApplication.showNoRepeatLongMsg(text);
    }

    /**
     * When autoPlay is false, the FM bar preference is set to whether the radio (owner id 1) owns
     * playback, and onCreate reads it next time. For owner ids -1, 0 and 1, the notification is
     * shown again with the owner as its type. A RemoteException is only printed.
     */
    @Override
    public void onDismiss() {
        int owner = PlayerOwner.getInstance().getOwner();
        if (!autoPlay) {
            SettingPreferences.getInstance().setShowFmbar(owner == 1);
        }
        if (owner == -1 || owner == 0 || owner == 1) {
            KGNotificationInfo notify = new KGNotificationInfo();
            notify.setNotifyType(owner);
            try {
                NotificationUtil.getNotification().show(notify, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public final int defaultMode = 0;
    /**
     * Read only by onDismiss, where false lets it store the FM bar preference.
     */
    private boolean autoPlay;

    /**
     * Many methods here wrap the call, report any exception through ExceptionRecordUploader, and
     * return a default such as false, 0, -1, an empty string or null. The unwrapped methods let an
     * exception reach the binder layer. Methods on kuqunPlayer2 either drop the request and clear
     * the kuqun controllers when no player is loaded, or load one first.
     */
    class PlaybackStub extends IKugouPlaybackService.Stub {
        /**
         * A single thread runs the USB open and close jobs one at a time, in submission order.
         * After onDestroy shuts it down, new submits are rejected.
         */
        ExecutorService executor = Executors.newSingleThreadExecutor();

        /**
         * Answers whether the music player is playing; false on any failure as well.
         */
        @Override
        public boolean isReady() throws RemoteException {
            try {
                return getPlayerManager().isPlaying();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return false;
        }

        /**
         * Whether the current song is locked, per isCurrentLocked.
         */
        @Override
        public boolean isTransferring() throws RemoteException {
            try {
                return getPlayerManager().isCurrentLocked();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return false;
        }

        /**
         * The current song's hash offset, or null on failure.
         */
        @Override
        public HashOffset getHashOffset() throws RemoteException {
            try {
                return getPlayerManager().getCurrentHashOffset();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return null;
        }

        /**
         * Hands the tracks to notifyQueueChanged; ignored while playerManager is null.
         */
        @Override
        public void setPlaylist(KGMusicWrapper[] tracks) {
            if (playerManager != null) {
                playerManager.notifyQueueChanged(tracks);
            }
        }

        /**
         * Passes the value to playAtSeekPosition.
         */
        @Override
        public void setSize(long albumId) {
            if (playerManager != null) {
                playerManager.playAtSeekPosition(albumId);
            }
        }

        /**
         * Refreshes the queue's fee data for this hash and album id.
         */
        @Override
        public void setKeyPair(String hash, String albumId) {
            if (playerManager != null) {
                playerManager.refreshPlayQueueFees(hash, albumId);
            }
        }

        /**
         * Stores the fee callback on the manager; applyOffset clears it again.
         */
        @Override
        public void setFeesListener(IFeesDataInsertCallback callback) {// 设置费用信息返回监听
            if (playerManager != null) {
                playerManager.setFeesCallback(callback);
            }
        }

        @Override
        public void applyOffset() {
            if (playerManager != null) {
                playerManager.clearFeesListener();
            }
        }

        /**
         * Locks or unlocks the mini lyric controller.
         */
        @Override
        public void setSecureMode(boolean lock) throws RemoteException {
            if (playerHelper != null) {
                playerHelper.setLocked(lock);
            }
        }

        /**
         * Restarts the current song from the beginning.
         */
        @Override
        public void resetOffset() throws RemoteException {
            try {
                getPlayerManager().restartCurrentSong();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        /**
         * The current song's transfer parameters, or null on failure.
         */
        @Override
        public MusicTransParamEnenty getTransferParams() throws RemoteException {
            try {
                return getPlayerManager().getCurrentTransParam();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return null;
        }

        /**
         * Stops the music player.
         */
        @Override
        public void flush() throws RemoteException {
            try {
                getPlayerManager().stop();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        /**
         * Pauses the music player; it does not release anything. closeUsbConnection calls it to
         * pause before reloading the song.
         */
        @Override
        public void release() throws RemoteException {
            try {
                getPlayerManager().pause();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        /**
         * Starts or resumes the music player.
         */
        @Override
        public void finish() throws RemoteException {
            try {
                getPlayerManager().play();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        /**
         * Sets the static retry limit to 1 before the manual previous. It stays 1 for later songs
         * until something sets it again.
         */
        @Override
        public void cancel() throws RemoteException {
            try {
                KGPlayerManager.maxRetries = 1;

                getPlayerManager().handlePrevious(true);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        /**
         * Sets the static retry limit to 1 and skips to the next song as a manual skip, like the
         * command receiver's next.
         */
        @Override
        public void pause() throws RemoteException {
            try {
                KGPlayerManager.maxRetries = 1;
                getPlayerManager().skipNextWithFlags(true, true);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        /**
         * Returns the current cover path, or an empty string on failure.
         */
        @Override
        public String getName() throws RemoteException {
            try {
                return getPlayerManager().getCurrentCoverPath();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return "";
        }

        /**
         * Returns the current album name.
         */
        @Override
        public String getDisplayName() throws RemoteException {
            try {
                return getPlayerManager().getCurrentAlbumName();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return "";
        }

        /**
         * Returns the current song's duration, or 0 on failure.
         */
        @Override
        public long getUptime() throws RemoteException {
            try {
                return getPlayerManager().getCurrentDuration();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return 0;
        }

        /**
         * Returns the current display name.
         */
        @Override
        public String getDetails() throws RemoteException {
            try {
                return getPlayerManager().getCurrentDisplayName();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return "";
        }

        /**
         * Returns the current album title.
         */
        @Override
        public String getMessage() throws RemoteException {
            try {
                return getPlayerManager().getCurrentAlbumTitle();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return "";
        }

        /**
         * Returns the current song's start time.
         */
        @Override
        public long getOffsetMs() throws RemoteException {
            try {
                return getPlayerManager().getCurrentStartTime();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return 0;
        }

        /**
         * Copies the queue into an array and sets wrapper ids on the copy before returning it. A
         * null queue throws inside the try, so the caller gets null.
         */
        @Override
        public KGMusicWrapper[] getSelectedTracks() throws RemoteException {
            try {
                KGMusicWrapper[] r = getPlayerManager().getPlaylist().toArray(new KGMusicWrapper[0]);
                getPlayerManager().initWrapperIds(r);
                return r;
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return null;
        }

        /**
         * Plays the path with the given start time, seek flag and quality parameters.
         */
        @Override
        public void startTransfer(String path, int startTime, boolean isSeeking, MusicTransParamEnenty paramEnenty)
                throws RemoteException {
            try {
                getPlayerManager().playWithQuality(path, startTime, isSeeking, paramEnenty);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        /**
         * Replaces the queue, starting playback when startPlay is true. Not wrapped, so exceptions
         * are not logged here.
         */
        @Override
        public void setQueueWithShuffle(final KGMusicWrapper[] wrappers, final boolean startPlay) {
            getPlayerManager().replaceQueue(wrappers, startPlay);
        }

        @Override
        public void setQueue(KGMusicWrapper[] wrappers) {
            getPlayerManager().setQueue(wrappers);
        }

        /**
         * Passes the tracks to updatePlayedQueue.
         */
        @Override
        public void addQueue(KGMusicWrapper[] pendingTracks) throws RemoteException {
            getPlayerManager().updatePlayedQueue(pendingTracks);
        }

        /**
         * Turns the temporary repeat mode on; onDestroyed turns it off and isInitialized reads it.
         */
        @Override
        public void onRestart() throws RemoteException {
            try {
                getPlayerManager().setTempRepeatMode(true);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        @Override
        public void onDestroyed() throws RemoteException {
            try {
                getPlayerManager().setTempRepeatMode(false);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        @Override
        public boolean isInitialized() throws RemoteException {
            try {
                return getPlayerManager().isTempRepeatMode();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return false;
        }

        /**
         * Passes the wrappers and the start flag to setQueueWrappers.
         */
        @Override
        public void addQueueWithShuffle(KGMusicWrapper[] wrappers, boolean startPlay) throws RemoteException {
            getPlayerManager().setQueueWrappers(wrappers, startPlay);
        }

        /**
         * Adds the wrappers as pending at playTarget, passing the temp, p3 and switch flags
         * through unchanged.
         */
        @Override
        public void setQueueWithOptionsEx(KGMusicWrapper[] wrappers, boolean isTemp, int playTarget, boolean p3, boolean isSwitch)
                throws RemoteException {
            getPlayerManager().addPendingAtIndex(wrappers, isTemp, playTarget, p3, isSwitch);
        }

        /**
         * The three methods below also queue pending songs: appendPendingQueue at the end,
         * insertPendingQueue at targetIndex, and addPendingNext.
         */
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

        /**
         * The queue slice from start to end, with ids set on it; null on failure.
         */
        @Override
        public KGMusicWrapper[] getQueueRange(int start, int end) throws RemoteException {
            try {
                KGMusicWrapper[] r = getPlayerManager().getQueueRange(start, end);
                getPlayerManager().initWrapperIds(r);
                return r;
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return null;
        }

        /**
         * Whether the queue matches the path and offset, per isQueueMatch.
         */
        @Override
        public boolean checkPathOffset(String path, int offset) throws RemoteException {
            try {
                return getPlayerManager().isQueueMatch(path, offset);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return false;
        }

        /**
         * The slice from getNextQueueRange. On failure it returns an empty array rather than null,
         * unlike getQueueRange.
         */
        @Override
        public KGMusicWrapper[] getQueueSlice(int start, int end) throws RemoteException {
            try {
                return getPlayerManager().getNextQueueRange(start, end);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }

            return new KGMusicWrapper[0];
        }

        /**
         * Plays the song at this index through playByIndexSticky.
         */
        @Override
        public void setIndex(int audioId) throws RemoteException {
            try {
                getPlayerManager().playByIndexSticky(audioId);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        /**
         * Opens the song at this index, with noCheck passed through.
         */
        @Override
        public void setFlag(int audioId, boolean noCheck) throws RemoteException {
            try {
                getPlayerManager().openSongByIndex(audioId, noCheck);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        /**
         * Reports the start of the current song's play record, but only while owner id 0 holds
         * playback and a song exists. open below reports the stop under the same rule.
         */
        @Override
        public void load() throws RemoteException {
            try {
                int currentOwner = PlayerOwner.getInstance().getOwner();
                if (currentOwner == 0) {
                    KGMusicWrapper wrapper = getPlayerManager().getCurrentWrapper();
                    if (wrapper != null) {
                        PlayRecordReporter.getInstance(KugouPlaybackService.this).reportStart(wrapper, wrapper.getPlaySource());
                    }
                }
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        @Override
        public void open() throws RemoteException {
            try {
                if (PlayerOwner.getInstance().getOwner() == 0) {
                    KGMusicWrapper wrapper = getPlayerManager().getCurrentWrapper();
                    if (wrapper != null) {
                        PlayRecordReporter.getInstance(KugouPlaybackService.this).reportStop(wrapper, wrapper.getPlaySource());
                    }
                }
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        /**
         * Passes the flag to refreshQuality.
         */
        @Override
        public void setEnabled(boolean flag) throws RemoteException {
            try {
                getPlayerManager().refreshQuality(flag);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

		/**
		 * The one-key volume boost: the value is the boost energy (0 turns it off). Unlike the other
		 * calls in this stub, this one is not wrapped, so any exception from the player manager
		 * reaches the remote caller instead of ServiceExceptionHandler.
		 */
		@Override
		public void setVolumeBoost(final int boost) {
			KugouPlaybackService.this.getPlayerManager().volumeBoost(boost);
		}

		/**
		 * The manager's error code, or 0 on failure.
		 */
		@Override
		public int getErrorCode() throws RemoteException {
			try {
				return getPlayerManager().getErrorCode();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		@Override
		public void setRect(final int fixSize, final int forceSize) throws RemoteException {
			try {
				getPlayerManager().setRect(fixSize, forceSize);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * The current song name, or an empty string on failure.
		 */
		@Override
		public String getSongName() throws RemoteException {
			try {
				return getPlayerManager().getSongName();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return "";
		}

		@Override
		public long getPosition() throws RemoteException {
			try {
				return getPlayerManager().getPosition();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		@Override
		public long getDuration() throws RemoteException {
			try {
				return getPlayerManager().getDuration();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		/**
		 * Registers the caller's session listener for its process id. True means only that the
		 * call completed, and false means it threw.
		 */
		@Override
		public boolean checkPlayerState(final IKGPlayerSessionListener iplaystateCallback, final int minimumNumberOfErrors) throws RemoteException {
			try {
				getPlayerManager().registerPlayerClient(iplaystateCallback, minimumNumberOfErrors);
				return true;
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		/**
		 * The manager's total; getTimestamp adds it to the background values.
		 */
		@Override
		public long getTotal() throws RemoteException {
			try {
				return getPlayerManager().getTotal();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		@Override
		public long getLastModified() throws RemoteException {
			try {
				return getPlayerManager().getLastModified();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		@Override
		public long getNow() throws RemoteException {
			try {
				return getPlayerManager().getNow();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		/**
		 * Moves the manager's current song to the position (ms, as seekDlna does). True means just
		 * that the call did not throw, and false means it threw and the error was reported.
		 */
		@Override
		public boolean trySeekTo(int position) throws RemoteException {
			try {
				getPlayerManager().seekTo(position);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
				return false;
			}
			return true;
		}

		/**
		 * Calls removeTracks with the two values and returns its result, or 0 on failure.
		 */
		@Override
		public int compareIndex(final int i_comparable_0, final int i_comparable_1) throws RemoteException {
			try {
				return getPlayerManager().removeTracks(i_comparable_0, i_comparable_1);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		@Override
		public void setCompleted(final boolean isCompleted) throws RemoteException {
			try {
				getPlayerManager().setCompleted(isCompleted);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * Calls removeSongsById with the two values and returns its result, or 0 on failure.
		 */
		@Override
		public int compareRange(final long l_comparable_0, final long l_comparable_1) throws RemoteException {
			try {
				return getPlayerManager().removeSongsById(l_comparable_0, l_comparable_1);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		/**
		 * Returns the remount counter from getPlayIndex.
		 */
		@Override
		public int getPlayMode() throws RemoteException {
			try {
				return getPlayIndex();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		@Override
		public String getSubtitle() throws RemoteException {
			try {
				return getPlayerManager().getSubtitle();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return "";
		}

		/**
		 * Returns the current source.
		 */
		@Override
		public String getTag() throws RemoteException {
			try {
				return getPlayerManager().getCurrentSource();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return "";
		}

		@Override
		public boolean isSleepMode() throws RemoteException {
			try {
				return getPlayerManager().isSleepMode();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		@Override
		public boolean isPreparing() throws RemoteException {
			try {
				return getPlayerManager().isPreparing();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		@Override
		public long getBufferedPosition() throws RemoteException {
			try {
				return getPlayerManager().getBufferedPosition();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		@Override
		public boolean isBuffering() throws RemoteException {
			try {
				return getPlayerManager().isBuffering();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		@Override
		public String getAlbumArtUrl() throws RemoteException {
			try {
				return getPlayerManager().getAlbumArtUrl();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return "";
		}

		@Override
		public String getLyricsText() throws RemoteException {
			try {
				return getPlayerManager().getLyricsText();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return "";
		}

		/**
		 * Returns the current file size, or 0 on failure.
		 */
		@Override
		public long getFileSize() throws RemoteException {
			try {
				return getPlayerManager().getCurrentSize();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		@Override
		public void setScale(final int iDisplayWidth) throws RemoteException {
			try {
				getPlayerManager().setScale(iDisplayWidth);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * Returns the current quality code, the same value isHighQualityMode tests.
		 */
		@Override
		public int getBitrate() throws RemoteException {
			try {
				return getPlayerManager().getCurrentQuality();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		@Override
		public void setTimeout(final int timeout) throws RemoteException {
			try {
				getPlayerManager().setTimeout(timeout);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public boolean isPaused() throws RemoteException {
			try {
				return getPlayerManager().isPaused();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		@Override
		public boolean isStopped() throws RemoteException {
			try {
				return getPlayerManager().isStopped();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		@Override
		public void setMode(boolean bool) throws RemoteException {
			try {
				getPlayerManager().setMode(bool);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public int getSampleRate() throws RemoteException {
			try {
				return getPlayerManager().getSampleRate();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		/**
		 * Calls setPriority with the value and true.
		 */
		@Override
		public void setPriority(final int nPriority) throws RemoteException {
			try {
				getPlayerManager().setPriority(nPriority, true);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public boolean isLoading() throws RemoteException {
			try {
				return getPlayerManager().isLoading();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		/**
		 * The queue length, or 0 on failure.
		 */
		@Override
		public int getQueueSize() throws RemoteException {
			try {
				return getPlayerManager().getPlaylistSize();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		@Override
		public void setMax(final int max_size) throws RemoteException {
			try {
				getPlayerManager().setMax(max_size);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public AudioInfo getAudioInfoByPath(final String url) throws RemoteException {
			try {
				return getPlayerManager().getAudioInfo(url);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return null;
		}

		@Override
		public AudioInfo getAudioInfo() throws RemoteException {
			try {
				return getPlayerManager().getCurrentAudioInfo();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return null;
		}

		/**
		 * The array goes to setEqualizerBands.
		 */
		@Override
		public void setIndices(final int[] list) throws RemoteException {
			try {
				getPlayerManager().setEqualizerBands(list);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public String getArtistName() throws RemoteException {
			try {
				return getPlayerManager().getCurrentArtistName();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return "";
		}

		/**
		 * Whether the current song is flagged, per isCurrentFlagged.
		 */
		@Override
		public boolean isFavorite() throws RemoteException {
			try {
				return getPlayerManager().isCurrentFlagged();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		@Override
		public boolean isOnline() throws RemoteException {
			try {
				return getPlayerManager().isOnline();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		@Override
		public boolean isAvailable() throws RemoteException {
			try {
				return getPlayerManager().isAvailable();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		/**
		 * Renames by id through updateTrackNameById, passing null as the first name field.
		 */
		@Override
		public void setItemName(final long itemId, final String librarySettingFileName) throws RemoteException {
			try {
				getPlayerManager().updateTrackNameById(itemId, null, librarySettingFileName);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void next() throws RemoteException {
			try {
				getPlayerManager().playNext();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * Replaces the manager's MusicConInfo list; checkConnections below appends instead and
		 * returns the manager's answer.
		 */
		@Override
		public void setConnections(final MusicConInfo[] connections) throws RemoteException {
			try {
				getPlayerManager().setMusicConInfos(connections);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * The control info of the song with this hash; null when none or on failure.
		 */
		@Override
		public MusicConInfo getConnectionInfo2(String keywords) throws RemoteException {
			try {
				return getPlayerManager().findMusicConInfo(keywords);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return null;
		}

		@Override
		public MusicConInfo[] getConnections() throws RemoteException {
			try {
				return getPlayerManager().getMusicConInfos();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return null;
		}

		@Override
		public boolean checkConnections(MusicConInfo[] connections) throws RemoteException {
			try {
				return getPlayerManager().appendMusicConInfos(connections);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		@Override
		public boolean isPrivate() throws RemoteException {
			try {
				return getPlayerManager().isPrivate();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		/**
		 * Kuqun mode with isOffline true gives getKuqunPlaybackTime. isPrivate gives the sum of
		 * the background long, the total, the background timeout and the alternate long; for
		 * example 1000 + 200 + 30 + 5 = 1235. Otherwise it returns -1. The stub's own wrapped
		 * methods are used, so a failure inside them counts as false or 0.
		 */
		@Override
		public long getTimestamp() throws RemoteException {
			if (isKuqunMode() && isOffline()) {
				return getKuqunPlaybackTime();
			} else if (isPrivate()) {
				return CommonServiceUtil2.getBackgroundLong() + getTotal() + CommonServiceUtil2.getBackgroundTimeout() + CommonServiceUtil2.getBackgroundLongAlt();
			} else {
				return -1;
			}
		}

		/**
		 * Removes songs by id and returns the manager's count, or 0 on failure.
		 */
		@Override
		public int deleteIds(long[] ids) throws RemoteException {
			try {
				return getPlayerManager().removeByIds(ids);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		/**
		 * Removes songs by hash via removeByHashes and returns its count, or 0 on failure.
		 */
		@Override
		public int addPaths(final String[] urls) throws RemoteException {
			try {
				return getPlayerManager().removeByHashes(urls);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		/** Takes the song out of the queue by its hash, as addPaths does for a list of hashes. */
		@Override
		public void removeMusic(final KGMusic music) throws RemoteException {
			try {
				if (music != null) {
					getPlayerManager().removeByHashes(new String[]{music.getHashValue()});
				}
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void setUrl(final String url) throws RemoteException {
			try {
				getPlayerManager().setUrl(url);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void previous() throws RemoteException {
			try {
				getPlayerManager().playPrevious();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * Calls resumePlayback with true.
		 */
		@Override
		public void resumePlayback() throws RemoteException {
			try {
				getPlayerManager().resumePlayback(true);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void startScan() throws RemoteException {
			try {
				getPlayerManager().startScan();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void stopScan() throws RemoteException {
			try {
				getPlayerManager().stopScan();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void updateNotification() throws RemoteException {
			try {
				getPlayerManager().updateNotification();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public long getCreatedAt() throws RemoteException {
			try {
				return getPlayerManager().getCreatedAt();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		@Override
		public void setHidden(boolean hidden) throws RemoteException {
			try {
				getPlayerManager().setHidden(hidden);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public String getUrlBase() throws RemoteException {
			try {
				return getPlayerManager().getUrlBase();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return "";
		}

		@Override
		public void skipAd() throws RemoteException {
			try {
				getPlayerManager().skipAd();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void reloadAll() throws RemoteException {
			try {
				getPlayerManager().reloadAll();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public boolean isLocked() throws RemoteException {
			try {
				return getPlayerManager().isLocked();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		/**
		 * Writes the manager's public silent field directly.
		 */
		@Override
		public void setSilent(final boolean silent) throws RemoteException {
			try {
				getPlayerManager().silent = silent;
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * True when the manager's getBitrate returns 1.
		 */
		@Override
		public boolean isRecording() throws RemoteException {
			try {
				return getPlayerManager().getBitrate() == 1;
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		/**
		 * Returns 2 when isRecording is true; 3 in kuqun mode or with PlaybackFlag active;
		 * otherwise 1; and 0 on failure. For example, a bitrate of 1 while kuqun is active gives
		 * 2, because the first test wins.
		 */
		@Override
		public int getRepeatCount() throws RemoteException {
			try {
				if (isRecording()) return 2;
				else if (isKuqunMode() || PlaybackFlag.isActive()) return 3;
				else return 1;
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		/**
		 * Refreshes LyricManager. A NullPointerException is swallowed without logging; any other
		 * exception is reported.
		 */
		@Override
		public void toggleRepeat() throws RemoteException {
			try {
				LyricManager.getInstance().refresh();
			} catch (NullPointerException e) {
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void setBufferedSize(final int mini_bufsize) throws RemoteException {
			try {
				getPlayerManager().setBufferedSize(mini_bufsize);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * Reads the manager's lastPlayMode field; not wrapped.
		 */
		@Override
		public int getLastPlayMode() throws RemoteException {
			return getPlayerManager().lastPlayMode;
		}

		/**
		 * REPEAT_ALL gives 1, RANDOM gives 3, REPEAT_SINGLE gives 2, any other mode gives 1, and a
		 * failure gives 0.
		 */
		@Override
		public int getPriority() throws RemoteException {
			try {
				PlayMode mode = getPlayerManager().getRepeatMode();
				if (mode == PlayMode.REPEAT_ALL) {
					return 1;
				} else if (mode == PlayMode.RANDOM) {
					return 3;
				} else if (mode == PlayMode.REPEAT_SINGLE) {
					return 2;
				}
				return 1;
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		@Override
		public void setIndexAt(final int iIndex) throws RemoteException {
			try {
				getPlayerManager().setIndexAt(iIndex);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void setLimit(final int iselection) throws RemoteException {
			try {
				getPlayerManager().setLimit(iselection);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void setTag(final String name) throws RemoteException {
			try {
				getPlayerManager().setTag(name);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public String getLanguage() throws RemoteException {
			try {
				return getPlayerManager().getLanguage();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return "";
		}

		@Override
		public void setRepeatFlag(final boolean autoresume) throws RemoteException {
			try {
				getPlayerManager().setRepeatFlag(autoresume);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public boolean isEnabled() throws RemoteException {
			try {
				return getPlayerManager().isEnabled();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		@Override
		public int getStatus() throws RemoteException {
			try {
				return getPlayerManager().getStatus();
			} catch (Exception exception) {
				ExceptionRecordUploader.getInstance().logError(exception);
			}
			return 0;
		}

		@Override
		public String getPath2() throws RemoteException {
			try {
				return getPlayerManager().getCurrentPlayPath();
			} catch (Exception exception) {
				ExceptionRecordUploader.getInstance().logError(exception);
			}
			return "";
		}

		@Override
		public KGMusicWrapper getCurrentTrack() throws RemoteException {
			try {
				return getPlayerManager().getCurrentWrapper();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return null;
		}

		/**
		 * Passes both values to updateSongDuration.
		 */
		@Override
		public void setRangeLong(final long l_windowSettingIndex, final long index) throws RemoteException {
			try {
				getPlayerManager().updateSongDuration(l_windowSettingIndex, index);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * Runs saveOnExit: with a logged-in user only the login-pending flag changes; otherwise
		 * the queue is saved and exit-pending is set.
		 */
		@Override
		public void clearErrors() throws RemoteException {
			try {
				saveOnExit();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void setExitPending(boolean pending) throws RemoteException {
			LoginManager.setExitPending(pending);
		}

		/**
		 * Runs doOnExit, which also quits the background looper, so later handler messages are no
		 * longer delivered.
		 */
		@Override
		public void clearCache() throws RemoteException {
			try {
				doOnExit();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void reset() throws RemoteException {
			try {
				getPlayerManager().reset();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * Whether the music player can seek, per canSeek.
		 */
		@Override
		public boolean isSeekable() throws RemoteException {
			try {
				return getPlayerManager().canSeek();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		@Override
		public void saveState() throws RemoteException {
			try {
				getPlayerManager().saveState();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void restoreState() throws RemoteException {
			try {
				getPlayerManager().restoreState();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

        /**
         * Passes the listener to setPlayerCore on the music player. detachListener hands its
         * listener to SecondPlayerManager's setCallback.
         */
        @Override
        public void attachListener(PlayStateListener callback) throws RemoteException {
            try {
                getPlayerManager().setPlayerCore(callback);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        @Override
        public void detachListener(PlayStateListener callback) throws RemoteException {
            try {
                SecondPlayerManager.getInstance().setCallback(callback);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        /**
         * Sets an RTMP source with the two numbers on the second player.
         */
        @Override
        public void setSourceRange(String paramString, int paramInt1, int paramInt2) throws RemoteException
        {
            try {
                SecondPlayerManager.getInstance().setRtmpDataSource(paramString, paramInt1, paramInt2);
            } catch (Exception localException) {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * The music, the path in setComment and the file in addFile each become the second
         * player's data source.
         */
        @Override
        public void playMusic(KGMusic paramKGMusic) throws RemoteException
        {
            try
            {
                SecondPlayerManager.getInstance().setMusicDataSource(paramKGMusic);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        @Override
        public void setComment(String paramString) throws RemoteException
        {
            try
            {
                SecondPlayerManager.getInstance().setDataSourcePath(paramString);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }


        /**
         * Whether the second player's source is AMR.
         */
        @Override
        public boolean isFinished() throws RemoteException
        {
            try
            {
                return SecondPlayerManager.getInstance().isAmrSource();
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
            return false;
        }
        
        @Override
        public boolean isRunning() throws RemoteException {
            try {
                boolean playing = SecondPlayerManager.getInstance().isPlaying();
                return playing;
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
                return false;
            }
        }

        /**
         * Whether the second player can seek.
         */
        @Override
        public boolean isPending() throws RemoteException {
            try {
                boolean seekable = SecondPlayerManager.getInstance().canSeek();
                return seekable;
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
                return false;
            }
        }
        
        /**
         * Returns the second player's getPlayStatus2.
         */
        @Override
        public int getTimeoutSeconds() throws RemoteException {
            try {
                return SecondPlayerManager.getInstance().getPlayStatus2();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
                return 0;
            }
        }


        /**
         * getCount and getMaxRetries both return the second player's current position;
         * getRetryCount returns its getDuration3.
         */
        @Override
        public long getCount() throws RemoteException {
            try {
                return SecondPlayerManager.getInstance().getCurrentPosition();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
                return 0;
            }
        }
        
        @Override
        public int getMaxRetries() throws RemoteException {
            try {
                return SecondPlayerManager.getInstance().getCurrentPosition();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
                return 0;
            }
        }
        
        @Override
        public int getRetryCount() throws RemoteException {
            try {
                return SecondPlayerManager.getInstance().getDuration3();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
                return 0;
            }
        }
        
        /**
         * onPause, onStop and onStart drive the second player.
         */
        @Override
        public void onPause() throws RemoteException
        {
            try
            {
                SecondPlayerManager.getInstance().pausePlay();
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        @Override
        public void onStop() throws RemoteException
        {
            try
            {
                SecondPlayerManager.getInstance().stopPlay();
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        @Override
        public void onStart() throws RemoteException
        {
            try
            {
                SecondPlayerManager.getInstance().startPlay();
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }

        @Override
        public void addFile(KGFile file) throws RemoteException {
            try {
                SecondPlayerManager.getInstance().setDataSource(file);
                return;
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        
        /**
         * Passes the value to setLastVolumeLevel.
         */
        @Override
        public void setGravity(int position) throws RemoteException
        {
            try
            {
                getPlayerManager().setLastVolumeLevel(position);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        @Override
        public boolean isKuqunMode() throws RemoteException
        {
            try
            {
                return getPlayerManager().isKuqunMode();
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
            return false;
        }
        
        /**
         * Turns kuqun mode on or off on the music player.
         */
        @Override
        public void setClickable(boolean paramBoolean) throws RemoteException
        {
            try
            {
                getPlayerManager().setKuqunMode(paramBoolean);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * This method and the CallbackHolder calls after it set the tag, index, mode, range and
         * key, clear all entries, or remove a listener by key.
         */
        @Override
        public void setSummary(String paramString) throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().setTag(paramString);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        @Override
        public void setMargin(int paramInt) throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().setIndex(paramInt);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        @Override
        public void setPadding(int paramInt) throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().setMode(paramInt);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        @Override
        public void setOffset(int index, int tag) throws RemoteException {
            try {
                CallbackHolder.getInstance().setRange(index, tag);
                return;
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        
        @Override
        public void setAuthor(String paramString) throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().setKey(paramString);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        @Override
        public void unblock() throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().clearAll();
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }

        @Override
        public void setTitleText(String paramString) throws RemoteException {
            try {
                CallbackHolder.getInstance().removeListenerByKey(paramString);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        
        /**
         * Sets the status callback that receives the results of RecordManager recordings started
         * by setLastModified.
         */
        @Override
        public void addListener(PlayStatusCallback paramPlayStatusCallback) throws RemoteException
        {
            try
            {
                RecordManager.getInstance().setStatusCallback(paramPlayStatusCallback);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * isBlocked reads CallbackHolder.isActive; resetCounters pauses it and syncNow resumes it.
         */
        @Override
        public boolean isBlocked() throws RemoteException
        {
            try
            {
                return CallbackHolder.getInstance().isActive();
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
            return false;
        }
        
        @Override
        public void resetCounters() throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().pause();
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        @Override
        public void syncNow() throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().resume();
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * Starts a RecordManager recording with the string and the long.
         */
        @Override
        public void setLastModified(String paramString, long paramLong) throws RemoteException
        {
            try
            {
                RecordManager.getInstance().startRecord(paramString, paramLong);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * Passes the flag to setAutoNext; not wrapped.
         */
        @Override
        public void setVerbose(boolean paramBoolean)
        {
            getPlayerManager().setAutoNext(paramBoolean);
        }

        
        @Override
        public void resetRunnerSongCount() throws RemoteException
        {
            try
            {
                RunningRadioPlayerHelper.resetCounter();
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * Clears the queue saved by PlayQueueRecoverHelper.
         */
        @Override
        public void commit() throws RemoteException
        {
            try
            {
                PlayQueueRecoverHelper.getInstance().clearSaved();
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * Restores the saved queue into the music player.
         */
        @Override
        public void cancelPending() throws RemoteException
        {
            try
            {
                PlayQueueRecoverHelper.getInstance().recoverPlay(getPlayerManager());
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * Whether PlayQueueRecoverHelper is recovering; setEditable below sets that flag.
         */
        @Override
        public boolean isSynced() throws RemoteException
        {
            try
            {
                return PlayQueueRecoverHelper.getInstance().isRecovering();
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
            return false;
        }
        
        @Override
        public void setEditable(boolean paramBoolean) throws RemoteException
        {
            try
            {
                PlayQueueRecoverHelper.getInstance().setRecovering(paramBoolean);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * Failures go to ErrorLogger.handleException; a RemoteException from it is only printed,
         * and false is returned.
         */
        @Override
        public boolean isQueueSaved()
        {
            try {
                boolean saved = PlayQueueRecoverHelper.getInstance().isSaved();
                return saved;
            } catch (Exception e1) {
                try {
                    ErrorLogger.handleException(e1);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
                return false;
            }
        }
        
        /**
         * Saves the queue before play, saves the radio state when in FM mode, then stops the music
         * player. If saving throws, the stop is skipped. The elapsed times are logged in debug
         * builds.
         */
        @Override
        public void setChecked(boolean paramBoolean) throws RemoteException
        {
            long start = SystemClock.elapsedRealtime();
            try
            {
                PlayQueueRecoverHelper.getInstance().saveBeforePlaySongsQue(getPlayerManager(), paramBoolean);
                
                if(KGFmPlaybackServiceUtil.isFmMode()) {
                    KGFmPlaybackServiceUtil.saveFmState();
                }
                if (DebugLog.enabled)
                {
                    DebugLog.d("xinshen_optimize", "savePlayQueue - time1 = " + (SystemClock.elapsedRealtime() - start));
                }
                getPlayerManager().stop();
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
            if (DebugLog.enabled) {
                DebugLog.d("xinshen_optimize", "savePlayQueue - time2 = " + (SystemClock.elapsedRealtime() - start));
            }
        }
        
        /**
         * The running radio's song counter, or 0 on failure.
         */
        @Override
        public int getRunnerSongCount() throws RemoteException
        {
            try
            {
                int mode = RunningRadioPlayerHelper.getCounter();
                return mode;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
            return 0;
        }
        
        @Override
        public void stopRunnerVoice() throws RemoteException
        {
            try
            {
                SoundManager.getInstance().stop();
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        @Override
        public void setFlagWithCount(int paramInt1, boolean paramBoolean, int paramInt2) throws RemoteException
        {
            try
            {
                bpmActive = true;
                handler.removeMessages(2);
                Message localMessage = handler.obtainMessage(2);
                Map<String, Object> localHashMap = new HashMap<String, Object>();
                localHashMap.put("bpm", paramInt1);
                localHashMap.put("isAuto", paramBoolean);
                localMessage.obj = localHashMap;
                handler.sendMessageDelayed(localMessage, paramInt2);
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 30000);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        @Override
        public void setFlagAt(int paramInt, boolean paramBoolean) throws RemoteException
        {
            try
            {
                handler.removeMessages(2);
                Message localMessage = handler.obtainMessage(2);
                Map<String, Object> localHashMap = new HashMap<String, Object>();
                localHashMap.put("bpm", paramInt);
                localHashMap.put("isAuto", paramBoolean);
                localMessage.obj = localHashMap;
                handler.sendMessage(localMessage);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        @Override
        public void stopRunnerVoiceLoop() throws RemoteException
        {
            try
            {
                SoundManager.getInstance().stopLoop();
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * Plays the named sound in a loop; stopRunnerVoiceLoop above stops the loop.
         */
        @Override
        public void setName(String paramString) throws RemoteException
        {
            try
            {
                SoundManager.getInstance().playLoop(getApplicationContext(), paramString);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * Plays the voice list only when the run-mode voice switch is on.
         */
        @Override
        public void playRunnerVoice(String[] paramArrayOfString) throws RemoteException
        {
            try
            {
                AudioSettingsPreferences localAudioSettingsPreferences = AudioSettingsPreferences.getInstance();
                if (localAudioSettingsPreferences.isRunModeVoiceSwitch())
                    SoundManager.getInstance().playList(getApplicationContext(), paramArrayOfString);
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
                
            }
        }
        
        /**
         * Passes the array to RunnerManager.handleCommand.
         */
        @Override
        public void addIndices(int[] paramArrayOfInt) throws RemoteException
        {
            try
            {
                RunnerManager.getInstance().handleCommand(paramArrayOfInt);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * Records the distance with the elapsed time before returning it, so each read also writes
         * a record.
         */
        @Override
        public long getElapsedTime() throws RemoteException
        {
            try
            {
                long time = RunnerManager.getInstance().getElapsedTime();
                
                RunnerManager.getInstance().distanceRecord.recordDistance(time);
                
                return time;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
            return 0L;
        }
        
        /**
         * The run speed, or -1.0 on failure.
         */
        @Override
        public double getRunSpeed() throws RemoteException
        {
            try
            {
                return RunnerManager.getInstance().getSpeed();
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
            return -1.0;
        }
        
        /**
         * The average BPM for the given value, or -1 on failure.
         */
        @Override
        public int getSlot(int paramInt) throws RemoteException
        {
            try
            {
                int bpm = RunnerManager.getInstance().getAverageBpm(paramInt);
                return bpm;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
            return -1;
        }
        
        /**
         * Cadence and detected steps both return -1 on failure.
         */
        @Override
        public int getRunnerCadence() throws RemoteException
        {
            try
            {
                int cadence = RunnerManager.getInstance().getCadence();
                return cadence;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
            return -1;
        }
        
        @Override
        public int getRunnerDetectedSteps() throws RemoteException
        {
            try
            {
                int detectedSteps = RunnerManager.getInstance().getDetectedSteps();
                return detectedSteps;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
            return -1;
        }
        
        /**
         * Pausing the runner turns its auto mode off, and resuming turns it on.
         */
        @Override
        public void setOpaque(boolean paramBoolean) throws RemoteException
        {
            try
            {
                RunnerManager.getInstance().setPaused(paramBoolean);
                RunningRadioPlayerHelper.setAutoMode(!paramBoolean);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * Resets RunnerManager.
         */
        @Override
        public void enableDebug() throws RemoteException
        {
            try
            {
                RunnerManager.getInstance().reset();
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        /**
         * The runner's progress array, or null on failure.
         */
        @Override
        public int[] getSelectedIds() throws RemoteException
        {
            int[] progress = null;
            try
            {
                progress = RunnerManager.getInstance().getProgress();
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
            return progress;
        }
        
        /**
         * RunnerManager.getInstance() runs before the static flag is set; isNetworkAvailable reads
         * the same flag.
         */
        @Override
        public void setSelected(boolean paramBoolean) throws RemoteException
        {
            try
            {
                RunnerManager.getInstance();
                RunnerManager.setEnabledFlag(paramBoolean);
                return;
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
            }
        }
        
        @Override
        public boolean isNetworkAvailable() throws RemoteException
        {
            try
            {
                return RunnerManager.isEnabledFlag();
            }
            catch (Exception localException)
            {
                ExceptionRecordUploader.getInstance().logError(localException);
                if (DebugLog.enabled)
                    DebugLog.w("torah", "isRunModePause后台 " + localException);
            }
            return false;
        }

        /**
         * Loads the kuqun player ahead of use if none is loaded. On success it is stored in
         * kuqunPlayer2; on failure the kuqun controllers are cleared.
         */
        @Override
        public void onError() throws RemoteException {
            if(DebugLog.isEnabled())
                DebugLog.d("torahlog ServiceStub", "preInitKuqunPlayer --- 2:");
            if (kuqunPlayer2 == null) {
                AsyncLoader.getInstance().submit(new LoadCallback() {

                    @Override
                    public void onSuccess(Object paramT) {
                        KuqunPlayerImpl param = (KuqunPlayerImpl) paramT;
                        onLoaded(param);
                    }
                    
                    public void onLoaded(KuqunPlayerImpl paramT) {
                        if(DebugLog.isEnabled())
                            DebugLog.d("torahlog ServiceStub", "onSucceed --- 3:");
                        kuqunPlayer2 = paramT;
                    }

                    @Override
                    public void onFailed(Object paramT) {
                        KugouPlaybackService.clearKuqunPlayer();
                    }
               });
           }
        }

        /**
         * Sets and reads a static flag on KuqunPlayerImpl; no loaded player is needed.
         */
        @Override
        public void setRequired(boolean offline) throws RemoteException {
            try {
                KuqunPlayerImpl.setActive(offline);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

    
        /**
         * Skipped without clearing when no kuqun player is loaded.
         */
        @Override
        public void setKuqunVolume(int volume) throws RemoteException {
            try {
                if (kuqunPlayer2 != null) {
                    kuqunPlayer2.setKuqunVolume(volume);
                }
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        @Override
        public boolean isOffline() throws RemoteException {
            try {
                return KuqunPlayerImpl.isEnabled();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
            return false;

        }

        /**
         * With no player loaded, the join waits for the load and runs in its success callback;
         * with a player, it joins at once.
         */
        @Override
        public void joinKuqunById(int kuqunId, KuqunPlayerCallback callback, String capitalId) throws RemoteException {
            if (kuqunPlayer2 == null) {
                AsyncLoader.getInstance().submit(new LoadCallback() {
                    
                    @Override
                    public void onSuccess(Object paramT) {
                        KuqunPlayerImpl param = (KuqunPlayerImpl) paramT;
                        onLoaded(param);
                    }
                    
                    public void onLoaded(KuqunPlayerImpl paramT) {
                        kuqunPlayer2 = paramT;
                        kuqunPlayer2.joinKuqun(kuqunId, callback, capitalId);
                    }

                    @Override
                    public void onFailed(Object paramT) {
                        KugouPlaybackService.clearKuqunPlayer();
                    }
               });
           } else if (kuqunPlayer2 != null) {
               kuqunPlayer2.joinKuqun(kuqunId, callback, capitalId);
           }
        }

        /**
         * Registers the caller's manager when one is given, then joins by id with no callback.
         */
        @Override
        public void startKuqunPlay(int scene, KuqunPlayerManager player, String id) throws RemoteException {
            if (player != null) {
                registerKuqunPlayer(player);
            }
            joinKuqunById(scene, null, id);
        }

        /**
         * Same load-then-join path as joinKuqunById, but with room info.
         */
        @Override
        public void joinKuqun(KuqunInfo roomInfo, KuqunPlayerCallback callback, String mCapitalId) throws RemoteException {
            if (kuqunPlayer2 == null) {
                AsyncLoader.getInstance().submit(new LoadCallback() {
                    
                    @Override
                    public void onSuccess(Object paramT) {
                        KuqunPlayerImpl param = (KuqunPlayerImpl) paramT;
                        onLoaded(param);
                    }
                    
                    public void onLoaded(KuqunPlayerImpl paramT) {
                        kuqunPlayer2 = paramT;
                        kuqunPlayer2.joinKuqun(roomInfo, callback, mCapitalId);
                    }

                    @Override
                    public void onFailed(Object paramT) {
                        KugouPlaybackService.clearKuqunPlayer();
                    }
               });
           } else if (kuqunPlayer2 != null) {
               kuqunPlayer2.joinKuqun(roomInfo, callback, mCapitalId);
           }
        }

    
        /**
         * With no kuqun player loaded, the quality is dropped and the controllers are cleared.
         */
        @Override
        public void setQuality(KuqunQuality quality) throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setQuality(quality);
            } else {
                KugouPlaybackService.clearKuqunPlayer();
            }
         }

        /**
         * Stops the loaded kuqun player; does nothing when none is loaded.
         */
        @Override
        public void dismissAll() throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.stop();
            }
          }

        /**
         * Callbacks are kept on the static KuqunPlayerImpl list, so they can be added before a
         * player loads.
         */
        @Override
        public void addKuqunCallback(KuqunPlayerCallback callback) throws RemoteException {
            KuqunPlayerImpl.addCallback(callback);
        }

        @Override
        public void removeKuqunCallback(KuqunPlayerCallback callback) throws RemoteException {
            KuqunPlayerImpl.removeCallback(callback);
        }

        /**
         * Seeks the music player; not wrapped.
         */
        @Override
        public void seekTo(int pos) throws RemoteException {
            getPlayerManager().seekTo(pos);
        }

        /**
         * Returns the music player's play index.
         */
        @Override
        public int getPendingCount() throws RemoteException {
            return getPlayerManager().getPlayIndex();
        }

        @Override
        public void setSecondPlayerVolume(float volume) throws RemoteException {
            try {
                SecondPlayerManager.getInstance().setVolume(volume);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        /**
         * With no kuqun player loaded, the listener is dropped and the controllers are cleared.
         */
        @Override
        public void registerNamedListener(int kuqunId, String capitalId, KuqunPlayerCallback callback) throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setCallbackNamed(kuqunId, capitalId, callback);
            } else {
                KugouPlaybackService.clearKuqunPlayer();
            }
        }


        /**
         * False, and the controllers are cleared, when no kuqun player is loaded.
         */
        @Override
        public boolean checkKeyTimed(String key, String timeStr, long timeout) {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.checkKeyTimed(key, timeStr, timeout);
            } else {
                clearKuqunPlayer();
                return false;
            }
        }

        @Override
        public void setDescription(String str) {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setDescription(str);
            } else {
                clearKuqunPlayer();
            }
        }


        @Override
        public void registerListener(int type, KuqunPlayerCallback callback) throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.registerListener(type, callback);
            } else {
                clearKuqunPlayer();
            }
        }


        /**
         * The calls on the KuqunPlayer class below are static and need no loaded player.
         */
        @Override
        public boolean isFlagSet(int flag) throws RemoteException {
            return KuqunPlayer.isFlagSet(flag);
        }

        @Override
        public void setFocusable(boolean flag) throws RemoteException {
            KuqunPlayer.setFocusable(flag);
        }

        @Override
        public boolean canJoinKuqun(KuqunInfo kuqunInfo) throws RemoteException {
            return KuqunPlayer.canJoinKuqun(kuqunInfo);
        }

        @Override
        public void setTimeoutMs(int timeoutMs) throws RemoteException {
            KuqunPlayer.setTimeoutMs(timeoutMs);
        }

        @Override
        public void setKey(String key) throws RemoteException {
            KuqunPlayer.setKey(key);
        }

        @Override
        public void setIcon(final String icon) throws RemoteException {
            KuqunPlayer.setIcon(icon);
        }

        /**
         * With no player loaded, the level is applied by the EventBus subscriber once a player
         * arrives. A failure clears the controllers and drops the level.
         */
        @Override
        public void setLevel(final int level) throws RemoteException {
            if (kuqunPlayer2 == null) {
                // load the kuqun player first, then apply the call to it
                EventBus.getInstance().subscribe(new Subscriber() {
                    @Override
                    public void onSuccess(Object result) {
                        bindPlayer((KuqunPlayer) result);
                    }

                    public void bindPlayer(KuqunPlayer listener) {
                        kuqunPlayer2 = listener;
                        kuqunPlayer2.setLevel(level);
                    }


                    @Override
                    public void onFailure(Object error) {
                        clearKuqunPlayer();
                    }
                });
            } else {
                kuqunPlayer2.setLevel(level);
            }
        }

        @Override
        public void setNickname(final String nickname) throws RemoteException {
            if (kuqunPlayer2 == null) {
                EventBus.getInstance().subscribe(new Subscriber() {
                    @Override
                    public void onSuccess(Object result) {
                        bindPlayer((KuqunPlayer) result);
                    }

                    public void bindPlayer(KuqunPlayer listener) {
                        kuqunPlayer2 = listener;
                        kuqunPlayer2.setNickname(nickname);
                    }

                    @Override
                    public void onFailure(Object error) {
                        clearKuqunPlayer();
                    }
                });
            } else {
                kuqunPlayer2.setNickname(nickname);
            }
        }

        @Override
        public String getTitle() throws RemoteException {
            return KuqunPlayer.getTitle();
        }

        @Override
        public String getArtist() throws RemoteException {
            return KuqunPlayer.getArtist();
        }

        /**
         * The getters below return null, false, 0 or -1 when no kuqun player is loaded, and some
         * of them also clear the controllers.
         */
        @Override
        public KGMusic getMusic() throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.getMusic();
            } else {
                clearKuqunPlayer();
                return null;
            }
        }

        @Override
        public KGMusicFavWrapper getFavorite() throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.getFavorite();
            } else {
                clearKuqunPlayer();
                return null;
            }
        }

        @Override
        public KGMusicFavWrapper getFavoriteByName(String name) throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.getFavoriteByName(name);
            } else {
                clearKuqunPlayer();
                return null;
            }
        }

        /**
         * -1 unless kuqun is playing and a player is loaded.
         */
        @Override
        public int getFavoriteCount() throws RemoteException {
            if (PlaybackServiceUtil.isKuqunPlaying() && kuqunPlayer2 != null) {
                return kuqunPlayer2.getFavoriteCount();
            } else {
                return -1;
            }
        }

        @Override
        public boolean isFavoriteSaved() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isFavoriteSaved();
            } else {
                return false;
            }
        }

        @Override
        public boolean isFavoriteSynced() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isFavoriteSynced();
            } else {
                return false;
            }
        }

        @Override
        public void setAutoClose(final boolean autoClose) {
            if (kuqunPlayer2 == null) {
                EventBus.getInstance().subscribe(new Subscriber() {
                    @Override
                    public void onSuccess(Object result) {
                        bindPlayer((KuqunPlayer) result);
                    }

                    public void bindPlayer(KuqunPlayer listener) {
                        kuqunPlayer2 = listener;
                        kuqunPlayer2.setAutoClose(autoClose);
                    }

                    @Override
                    public void onFailure(Object error) {
                        clearKuqunPlayer();
                    }
                });
            } else {
                kuqunPlayer2.setAutoClose(autoClose);
            }
        }

        /**
         * Null unless kuqun is playing and a player is loaded.
         */
        @Override
        public KGMusicWrapper[] getTrackList() {
            if (PlaybackServiceUtil.isKuqunPlaying() && kuqunPlayer2 != null) {
                return kuqunPlayer2.getTrackList();
            } else {
                return null;
            }
        }

        @Override
        public KGMusicFavWrapper[] getFavoriteList() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.getFavoriteList();
            } else {
                clearKuqunPlayer();
                return null;
            }
        }

        @Override
        public int getSize() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.getSize();
            } else {
                clearKuqunPlayer();
                return 0;
            }
        }

        /**
         * 0 when no player is loaded; the controllers are left alone.
         */
        @Override
        public int getIndex() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.getIndex();
            } else {
                return 0;
            }
        }

        @Override
        public void onChange() {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.onChange();
            }
        }

        @Override
        public void onReset() {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.onReset();
            } else {
                clearKuqunPlayer();
            }
        }


        @Override
        public void setAngle(int angle) {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setAngle(angle);
            } else {
                clearKuqunPlayer();
            }
        }

        @Override
        public boolean isIndexValid(int index) throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isIndexValid(index);
            } else {
                return false;
            }
        }


        /**
         * The methods below use the KuqunPlayer singleton from initServices, not the loaded
         * kuqunPlayer2, and skip the call when it is null.
         */
        @Override
        public void setKuqunCallbackByName(String name, KuqunPlayerListener callback) throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.setCallbackByName(name, callback);
            }
        }

        @Override
        public void onComplete() throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.onComplete();
            }
        }

        @Override
        public void playMusicWith(KGMusic music, KuqunPlayerListener callback)
                throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.playMusic(music, callback);
            }
        }

        @Override
        public void playFileWith(KGFile file, KuqunPlayerListener callback)
                throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.playFile(file, callback);
            }
        }

        @Override
        public void onLoad() {
            if (kuqunPlayer != null) {
                kuqunPlayer.onLoad();
            }
        }

        @Override
        public void setRepeatMode(int repeatMode) {
            if (kuqunPlayer != null) {
                kuqunPlayer.setRepeatMode(repeatMode);
            }
        }

        @Override
        public void onUnload() {
            if (kuqunPlayer != null) {
                kuqunPlayer.onUnload();
            }
        }

        @Override
        public boolean hasSubtitle(String name) {
            if (kuqunPlayer != null) {
                return kuqunPlayer.hasSubtitle(name);
            } else {
                return false;
            }
        }

        @Override
        public boolean containsId(long id) {
            if (kuqunPlayer != null) {
                return kuqunPlayer.containsId(id);
            } else {
                return false;
            }
        }

        @Override
        public boolean isFavouriteOnly() {
            if (kuqunPlayer != null) {
                return kuqunPlayer.isFavouriteOnly();
            } else {
                return false;
            }
        }

        @Override
        public boolean isMarked() {
            if (kuqunPlayer != null) {
                return kuqunPlayer.isMarked();
            } else {
                return false;
            }
        }

        @Override
        public boolean isVipTrack() {
            if (kuqunPlayer != null) {
                return kuqunPlayer.isVipTrack();
            } else {
                return false;
            }
        }

        @Override
        public boolean isFreeTrial() {
            if (kuqunPlayer != null) {
                return kuqunPlayer.isFreeTrial();
            } else {
                return false;
            }
        }

        /**
         * Reads the loaded kuqunPlayer2, unlike its neighbours.
         */
        @Override
        public boolean isDownloadable() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isDownloadable();
            } else {
                return false;
            }
        }

        @Override
        public String getTrackTitle() {
            if (kuqunPlayer != null) {
                return kuqunPlayer.getTrackTitle();
            } else {
                return null;
            }
        }

        @Override
        public KGMusicWrapper getNextTrack() throws RemoteException {
            if (kuqunPlayer != null) {
                return kuqunPlayer.getNextTrack();
            } else {
                return null;
            }
        }

        @Override
        public void setKuqunCallback(KuqunPlayerListener callback)
                throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.setCallback(callback);
            }
        }

        @Override
        public void removeCallback(KuqunPlayerListener callback) throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.removeCallback(callback);
            }
        }

        @Override
        public void setKeyTime(String keys, long timeMillis) {
            if (kuqunPlayer != null) {
                kuqunPlayer.setKeyTime(keys, timeMillis);
            }
        }

        /**
         * With no player loaded, the callback is set once the EventBus subscriber receives one.
         */
        @Override
        public void setCallbackKuqun(final KuqunPlayerListener callback)
                throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setCallback(callback);
            } else {
                EventBus.getInstance().subscribe(new Subscriber() {
                    @Override
                    public void onSuccess(Object result) {
                        bindPlayer((KuqunPlayer) result);
                    }

                    public void bindPlayer(KuqunPlayer listener) {
                        kuqunPlayer2 = listener;
                        kuqunPlayer2.setCallback(callback);
                    }

                    @Override
                    public void onFailure(Object error) {
                        clearKuqunPlayer();
                    }
                });
            }
        }

        @Override
        public void setKuqunListener(final KuqunPlayerListener callback) throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setListener(callback);
            } else {
                clearKuqunPlayer();
            }
        }

        @Override
        public void setVolumeLevel(int level) {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setVolumeLevel(level);
            } else {
                clearKuqunPlayer();
            }
        }


        @Override
        public boolean isLiked() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isLiked();
            } else {
                return false;
            }
        }


        @Override
        public boolean isExplicit() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isExplicit();
            } else {
                clearKuqunPlayer();
                return false;
            }
        }

        @Override
        public boolean isRemixed() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isRemixed();
            } else {
                return false;
            }
        }

        @Override
        public boolean isInstrumental() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isInstrumental();
            } else {
                return false;
            }
        }

        @Override
        public boolean isMono() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isMono();
            } else {
                return false;
            }
        }

        @Override
        public boolean isStereo() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isStereo();
            } else {
                return false;
            }
        }


        @Override
        public void setModeWithDelay(boolean enabled, int delay) {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setModeWithDelay(enabled, delay);
            }
        }

        /**
         * The type and volume are applied now, or after the subscriber receives a player.
         */
        @Override
        public void setBounds(final int type, final int volume) {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setBounds(type, volume);
            } else {
                EventBus.getInstance().subscribe(new Subscriber() {
                    @Override
                    public void onSuccess(Object result) {
                        bindPlayer((KuqunPlayer) result);
                    }

                    public void bindPlayer(KuqunPlayer listener) {
                        kuqunPlayer2 = listener;
                        kuqunPlayer2.setBounds(type, volume);
                    }

                    @Override
                    public void onFailure(Object error) {
                        clearKuqunPlayer();
                    }
                });
            }
        }

        @Override
        public void setPosRange(int startPos, int endPos) {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setPosRange(startPos, endPos);
            } else {
                clearKuqunPlayer();
            }
        }

        @Override
        public void clearTrackState() throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.clearTrackState();
            } else {
                clearKuqunPlayer();
            }
        }

        @Override
        public void resetPlayhead() throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.resetPlayhead();
            }
        }

        @Override
        public void flushCache() {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.flushCache();
            } else {
                clearKuqunPlayer();
            }
        }


        @Override
        public void rebuildIndex() throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.rebuildIndex();
            } else {
                clearKuqunPlayer();
            }
        }


        @Override
        public void setSticky(boolean sticky) throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setSticky(sticky);
            } else {
                clearKuqunPlayer();
            }
        }

        /**
         * The tag value is applied now, or after the subscriber receives a player.
         */
        @Override
        public void setTagValue(final int id, final int keysValue, final String obj) throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setTagValue(id, keysValue, obj);
            } else {
                EventBus.getInstance().subscribe(new Subscriber() {
                    @Override
                    public void onSuccess(Object result) {
                        bindPlayer((KuqunPlayer) result);
                    }

                    public void bindPlayer(KuqunPlayer listener) {
                        kuqunPlayer2 = listener;
                        kuqunPlayer2.setTagValue(id, keysValue, obj);
                    }

                    @Override
                    public void onFailure(Object error) {
                        clearKuqunPlayer();
                    }
                });
            }
        }

        /**
         * Returns -2 when no kuqun player is loaded, and clears the controllers.
         */
        @Override
        public int insertItem(int first, int second, int third, String text)
                throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.insertItem(first, second, third, text);
            } else {
                clearKuqunPlayer();
                return -2;
            }
        }

        @Override
        public String formatItem(int type, String text) throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.formatItem(type, text);
            } else {
                clearKuqunPlayer();
                return null;
            }
        }

        /**
         * Returns -1 when no kuqun player is loaded, and clears the controllers.
         */
        @Override
        public int findIndex(int type, String text) throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.findIndex(type, text);
            } else {
                clearKuqunPlayer();
                return -1;
            }
        }

        @Override
        public void addMusicWith(KGMusic music, KuqunPlayerListener conn) throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.addMusic(music, conn);
            }
        }

        @Override
        public void addFileWith(KGFile file, KuqunPlayerListener conn) throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.addFile(file, conn);
            }
        }

        /**
         * 1 resets the kuqun player's state, 2 sets its flag and 3 sets its extra flag; other
         * values do nothing.
         */
        @Override
        public void setFlagForIndex(int poolIndex, boolean flag) throws RemoteException {
            if (kuqunPlayer != null) {
                switch (poolIndex) {
                    case 1:
                        kuqunPlayer.resetState();
                        break;
                    case 2:
                        kuqunPlayer.setFlag(flag);
                        break;
                    case 3:
                        kuqunPlayer.setExtraFlag(flag);
                }
            }
        }

        @Override
        public boolean isSaved() {
            if (kuqunPlayer != null) {
                return kuqunPlayer.isSaved();
            } else {
                return false;
            }
        }

        /**
         * Asks the mini lyric controller.
         */
        @Override
        public boolean isCached() {
            return playerHelper.isCached();
        }

        /**
         * The engine calls below forward to the music player without the wrap, so their exceptions
         * are not logged here.
         */
        @Override
        public boolean isOpen() throws RemoteException {
            return getPlayerManager().isOpen();
        }

        @Override
        public void setTransparent(boolean transparent) throws RemoteException {
            getPlayerManager().setTransparent(transparent);
        }

        @Override
        public boolean isClosed() throws RemoteException {
            return getPlayerManager().isClosed();
        }

        @Override
        public void setHasFocus(boolean hasFocus) throws RemoteException {
            getPlayerManager().setHasFocus(hasFocus);
        }

        @Override
        public boolean hasValue(String value) throws RemoteException {
            return getPlayerManager().canPlaySource(value);
        }

        @Override
        public boolean isLocal() throws RemoteException {
            return getPlayerManager().isLocal();
        }

        @Override
        public void setAutoPlay(boolean playOnPrepared)
                throws RemoteException {
            getPlayerManager().setAutoPlay(playOnPrepared);
        }

        @Override
        public void setTagInfo(String audioPath, String title, int songId)
                throws RemoteException {
            getPlayerManager().setEngineSource(audioPath, title, songId);
        }

        @Override
        public void setRange(int howMany, int offset, int sampleRate)
                throws RemoteException {
            getPlayerManager().setEngineParam(howMany, offset, sampleRate);
        }

        @Override
        public void writeChunk(int x, int y, byte[] fftData)
                throws RemoteException {
            getPlayerManager().setEngineBytes(x, y, fftData);
        }

        @Override
        public void setEqualizerBands(int bandIndex, int gainLevel,
                                      float[] boost, float[] cut) throws RemoteException {
            getPlayerManager().setEngineFloatArrays(bandIndex, gainLevel, boost, cut);
        }

        @Override
        public void checkForUpdate() {
            getPlayerManager().flushEngine();
        }

        @Override
        public boolean isUpdateAvailable() throws RemoteException {
            return getPlayerManager().isUpdateAvailable();
        }

        @Override
        public void setShuffleEnabled(boolean enabled) throws RemoteException {
            getPlayerManager().setShuffleEnabled(enabled);
        }

        @Override
        public boolean isShuffleEnabled() throws RemoteException {
            return getPlayerManager().isShuffleEnabled();
        }

        @Override
        public boolean isQueueShuffled() throws RemoteException {
            return getPlayerManager().getRepeatMode() == PlayMode.RANDOM;
        }

        /**
         * True for 0 up to the size minus one; with 5 songs, 0 and 4 are valid while 5 and -1 are
         * not.
         */
        @Override
        public boolean isPositionValid(int position) throws RemoteException {
            return position >= 0 && position < getPlayerManager().getPlaylistSize();
        }

        /**
         * Calls setRepeatMode with the value and true.
         */
        @Override
        public void setPlayModeValue(int enabled) throws RemoteException {
            getPlayerManager().setRepeatMode(enabled, true);
        }

        @Override
        public void seekToIndex(int index) throws RemoteException {
            getPlayerManager().seekToIndex(index);
        }

        @Override
        public boolean isUpToDate() throws RemoteException {
            return getPlayerManager().isUpToDate();
        }

        @Override
        public void setLooping(boolean looping) throws RemoteException {
            getPlayerManager().setLooping(looping);
        }

        @Override
        public boolean isAutoPlay() throws RemoteException {
            try {
                return getPlayerManager().isAutoPlay();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
                return false;
            }
        }
		
		/**
		 * Passes the flag to setLooping2.
		 */
		@Override
		public void setActive(boolean active) throws RemoteException {
			try {
				KugouPlaybackService.this.getPlayerManager().setLooping2(active);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * Returns the manager's isLooping.
		 */
		@Override
		public boolean isHeadset() throws RemoteException {
			try {
				return KugouPlaybackService.this.getPlayerManager().isLooping();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		/**
		 * Returns the manager's isLoudnessEnabled; setViper3dEnabled below sets it.
		 */
		@Override
		public boolean isWifi() throws RemoteException {
			try {
				return KugouPlaybackService.this.getPlayerManager().isLoudnessEnabled();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		@Override
		public void setViper3dEnabled(boolean enabled) throws RemoteException {
			try {
				KugouPlaybackService.this.getPlayerManager().setLoudnessEnabled(enabled);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * Passes the flag to setPausedState; isBassBoostEnabled reads isPlayingEngine.
		 */
		@Override
		public void setBassBoostEnabled(boolean enabled) throws RemoteException {
			try {
				KugouPlaybackService.this.getPlayerManager().setPausedState(enabled);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public boolean isBassBoostEnabled() throws RemoteException {
			try {
				return KugouPlaybackService.this.getPlayerManager().isPlayingEngine();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		/**
		 * Passes the flag to setEngineFlag; isEqualizerEnabled reads isEngineSeekable.
		 */
		@Override
		public void setEqualizerEnabled(boolean enabled) throws RemoteException {
			try {
				KugouPlaybackService.this.getPlayerManager().setEngineFlag(enabled);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public boolean isEqualizerEnabled() throws RemoteException {
			try {
				return KugouPlaybackService.this.getPlayerManager().isEngineSeekable();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		/**
		 * The flag goes to setEngineMode, and the levels below go to setEngineFadeIn,
		 * setEngineFadeOut and setEngineOffset.
		 */
		@Override
		public void setHiFiEnabled(boolean enabled) throws RemoteException {
			try {
				KugouPlaybackService.this.getPlayerManager().setEngineMode(enabled);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void setBassBoostLevel(int level) throws RemoteException {
			try {
				KugouPlaybackService.this.getPlayerManager().setEngineFadeIn(level);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void setSurroundLevel(int level) throws RemoteException {
			try {
				KugouPlaybackService.this.getPlayerManager().setEngineFadeOut(level);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void setChannelBalance(int balance) throws RemoteException {
			try {
				KugouPlaybackService.this.getPlayerManager().setEngineOffset(balance);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * Returns the current artist name.
		 */
		@Override
		public String getRegion() throws RemoteException {
			try {
				return KugouPlaybackService.this.getPlayerManager().getCurrentArtistName();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return "";
		}

		/**
		 * True while owner id 0 holds playback.
		 */
		@Override
		public boolean isRadioPaused() throws RemoteException {
			try {
				return PlayerOwner.getInstance().getOwner() == 0;
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}

		/**
		 * The six desk lyric calls below forward to the service's helpers, which call
		 * refreshAllViews, hideMiniLyric, showAvatarFullscreen, onPlayModeChanged, onAvatarChanged
		 * and onPlayStateChanged, and the visibility flag goes to setLockState.
		 */
		@Override
		public void openDialog() throws RemoteException {
			if (DebugLog.enabled) {
				DebugLog.log("dev-desklyric",
						"KugouPlaybackService showDeskLyric");
			}
			KugouPlaybackService.this.pauseDeskLyric();
		}

		@Override
		public void closeDialog() throws RemoteException {
			if (DebugLog.enabled) {
				DebugLog.log("dev-desklyric",
						"KugouPlaybackService hideDeskLyric");
			}
			KugouPlaybackService.this.resumeDeskLyric();
		}

		@Override
		public void showMessage() throws RemoteException {
			KugouPlaybackService.this.showDeskLyricPanel();
		}

		@Override
		public void onSeekComplete() throws RemoteException {
			KugouPlaybackService.this.hideDeskLyricPanel();
		}

		@Override
		public void onBufferStart() throws RemoteException {
			KugouPlaybackService.this.refreshDeskLyric();
		}

		@Override
		public void onBufferEnd() throws RemoteException {
			KugouPlaybackService.this.updateDeskLyricState();
		}

		@Override
		public void setMuted(boolean visibility) throws RemoteException {
			KugouPlaybackService.this.setDeskLyricVisible(visibility);
		}

		/**
		 * Posts an update with the value to RemoteControlClientManager.
		 */
		@Override
		public void removeAt(int pos) throws RemoteException {
			try {
				RemoteControlClientManager.getInstance().postUpdate(pos);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * Appends the wrappers; enqueueItems inserts them with the mode; setPlaylistWithFlag plays
		 * them with a fade.
		 */
		@Override
		public void setTracksWithFlag(KGMusicWrapper[] wrappers, boolean auto)
				throws RemoteException {
			if(playerManager != null) {
				playerManager.appendWrappers(wrappers, auto);		
			}
		}

		@Override
		public void enqueueItems(int mode, KGMusicWrapper[] wrappers, boolean auto)
				throws RemoteException {
			if(playerManager != null) {
				playerManager.insertWrappers(mode, wrappers, auto);		
			}			
		}

		@Override
		public void setPlaylistWithFlag(KGMusicWrapper[] tracks, boolean flag) throws RemoteException {
			if(playerManager != null) {
				playerManager.playWithFade(tracks, flag);
			}
		}

		/**
		 * Returns what playWrappers returns, or an empty string when playerManager is null.
		 */
		@Override
		public String encodeQueue(KGMusicWrapper[] wrappers, int pos, boolean flag,
				boolean flag1) throws RemoteException{
			String value = "";
			if(playerManager != null) {
			   value = playerManager.playWrappers(wrappers, pos, flag, flag1);
			}
			return value;		
		}

		/**
		 * The queue's uuid, or null when playerManager is null.
		 */
		@Override
		public String getEncoding() throws RemoteException {
			if(playerManager != null) {
				return playerManager.getQueueUuid();
			}
			return null;
		}

		/**
		 * Returns the USB sound card's sample-rate data.
		 */
		@Override
		public int[] getPlayOrder() throws RemoteException {
			return UsbSoundCardController.getSampleRatesData();
		}

		/**
		 * Passes the flag to UsbSoundCardController.setUsbBackOut.
		 */
		@Override
		public void setWifiOnly(boolean isOnly) throws RemoteException {
			UsbSoundCardController.setUsbBackOut(isOnly);
		}

		/**
		 * Reloads ConfigManager2.
		 */
		@Override
		public void clearPlayOrder() throws RemoteException {
			ConfigManager2.getInstance().load();
		}
		
		/**
		 * The UGC calls below add, remove, delete, list and clear tasks and manage callbacks.
		 * setLongValue removes a task, setSeekTo deletes it, addIds removes a batch, and
		 * initialize releases the manager.
		 */
		@Override
		public void addTask(UgcTask task) throws RemoteException {
			try {
				UgcManager.getInstance().addTask(task);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void setLongValue(long taskId) throws RemoteException {
			try {
				UgcManager.getInstance().removeTask(taskId);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		
		@Override
		public void setSeekTo(long taskId) throws RemoteException {
			try {
				UgcManager.getInstance().deleteTask(taskId);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		
		@Override
		public void addIds(long[] taskIds) throws RemoteException {
			try {
				UgcManager.getInstance().removeTasks(taskIds);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		/**
		 * Converts the int with UgcTaskType.fromValue; null on failure.
		 */
		@Override
		public List<UgcTask> getTasksForPage(int type) throws RemoteException {
			try {
				return UgcManager.getInstance().getTasks(UgcTaskType.fromValue(type));
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
				return null;
			}
		}
		
		@Override
		public void destroy() throws RemoteException {
			try {
				UgcManager.getInstance().clearTasks();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		
		@Override
		public void setEntry(UgcCallback callback) throws RemoteException {
			try {
				UgcManager.getInstance().addCallback(callback);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		
		@Override
		public void removeEntry(UgcCallback callback) throws RemoteException {
			try {
				UgcManager.getInstance().removeCallback(callback);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}

		@Override
		public void initialize() throws RemoteException {
			try {
				UgcManager.getInstance().release();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		
		/**
		 * The run-mode list's size, or 0 on failure.
		 */
		@Override
		public int getMode() throws RemoteException {
			try {
				return RunModeMusicList.getInstance().size();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}
		@Override
		public KGMusicWrapper[] getTrackRange(int start, int end) throws RemoteException {
			try {
				return RunModeMusicList.getInstance().getSublist(start, end);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return null;
		}
		/**
		 * Adds the wrapper to the run-mode list if absent; true means only that the call did not
		 * throw.
		 */
		@Override
		public boolean isTrackPlayable(KGMusicWrapper wrapper) throws RemoteException {
			try {
				RunModeMusicList.getInstance().addIfAbsent(wrapper);
				return true;
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}
		
		/**
		 * Clears the run-mode list; true means only that the call did not throw.
		 */
		@Override
		public boolean isShuffled() throws RemoteException {
			try {
				RunModeMusicList.getInstance().clear();
				return true;
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return false;
		}
		
		/**
		 * The sensor tracker calls below enable, start, stop and reset it and read its locations.
		 * getLocation gives the end point and getHomeLocation the start point.
		 */
		@Override
		public void setRetainQueue(boolean visible) throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).setEnabled(visible);
		}
		
		@Override
		public boolean isRepeatOne() throws RemoteException {
			return RunningSensorTracker.getInstance(getApplicationContext()).isEnabled();
		}
		
		@Override
		public void setLocation(KGMaplocation maplocation) throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).addLocation(maplocation);
		}
		
		@Override
		public KGMaplocation getLocation() throws RemoteException {
			return RunningSensorTracker.getInstance(getApplicationContext()).getEndLocation();
		}
		
		@Override
		public KGMaplocation getHomeLocation() throws RemoteException {
			return RunningSensorTracker.getInstance(getApplicationContext()).getStartLocation();
		}
		
		@Override
		public List<KGMaplocation> getLocations() throws RemoteException {
			return RunningSensorTracker.getInstance(getApplicationContext()).getLocations();
		}
		
		/**
		 * Returns the tracker's speed; getSpeed below returns its recent distance.
		 */
		@Override
		public float getVolumeFloat() throws RemoteException {
			return RunningSensorTracker.getInstance(getApplicationContext()).getSpeed();
		}
		
		@Override
		public float getSpeed() throws RemoteException {
			return RunningSensorTracker.getInstance(getApplicationContext()).getRecentDistance();
		}
		
		@Override
		public void onPrepared() throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).stop();
		}
		
		@Override
		public void onSeeked() throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).start();
		}
		
		@Override
		public void onRelease() throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).reset();
		}
		
		/**
		 * Passes the flag to setDistanceDisabled.
		 */
		@Override
		public void setNotificationEnabled(boolean auto) throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).setDistanceDisabled(auto);
		}
		
		@Override
		public void setEnabledState(boolean isEnabled) throws RemoteException {
			
		}
		@Override
		public void addListener(LocationListener2 listener) throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).addListener(listener);
		}
		
		@Override
		public void removeListener(LocationListener2 listener) throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).removeListener(listener);
		}

		/**
		 * Returns every wrapper in the run-mode list.
		 */
		@Override
		public KGMusicWrapper[] getPlayedTracks() throws RemoteException {
			return RunModeMusicList.getInstance().getAll();
		}
		
		@Override
		public void addMusic(KGMusic music) throws RemoteException {
			FavPlaylistLoader.addMusic(music);
		}
		
		@Override
		public void setLabel(int position, String name) throws RemoteException {
			FavPlaylistLoader.updateFav(position, name);
		}

		/**
		 * Adds the tracks to the FM cache; setTrack adds one.
		 */
		@Override
		public void setTracks(KGMusicWrapper[] tracks) throws RemoteException {
			FmCacheHolder.getInstance().getCache().addWrappers(tracks);
		}
		
		@Override
		public void setTrack(KGMusicWrapper track) throws RemoteException {
			FmCacheHolder.getInstance().getCache().addWrapper(track);
		}
		
		@Override
		public boolean containsTrack(KGMusicWrapper track) throws RemoteException {
			return false;
		}
		/**
		 * Takes the named song from the FM cache and returns the manager's value for it.
		 */
		@Override
		public long getCachedSize(String name, boolean visiable) throws RemoteException {
			return FmCacheHolder.getInstance().consumeCachedSong(name, visiable);
		}
		/**
		 * Not null-guarded, unlike the methods above that test playerManager.
		 */
		@Override
		public void setQueuePosition(int pos) throws RemoteException {
			playerManager.setPlayIndex(pos);
		}

		@Override
		public void setIds(int[] pqIds) throws RemoteException {
			playerManager.onQueueChanged(pqIds);
		}
		@Override
		public PlayOptions getPlayOptions() throws RemoteException {
			return playerManager.buildPlayOptions();
		}
		
		@Override
		public void pausePlayback() throws RemoteException {
		}
		
		@Override
		public void stopPlayback() throws RemoteException {
		}
		@Override
		public boolean isPathValid(String path) throws RemoteException {
			return false;
		}
		
		/**
		 * True while the USB sound card is connected.
		 */
		@Override
		public boolean isPlaying() throws RemoteException {
			return UsbSoundCardController.getInstance().isConnected();
		}

		/**
		 * Queues checkAndOpenUsb on the single-thread executor and returns true at once, before it
		 * runs. The outcome is announced by the usb_audio_output_state_changed broadcast that each
		 * exit of checkAndOpenUsb sends.
		 */
		@Override
		public boolean isSeeking() throws RemoteException {
			// 在单线程池中执行耗时操作
			executor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						checkAndOpenUsb();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return true;
		}
		
		/**
		 * Synchronized on the stub. It opens the USB output, runs the native init with the
		 * device's fd, bus, device, vendor and product ids, then reloads the current song so the
		 * player moves to USB output. Each return sends the state broadcast.
		 */
		private synchronized boolean checkAndOpenUsb() throws RemoteException {
			// 检测到USB已断开但 isOpenUsb 仍为 true，先清理 native 与 java 状态再重新打开
			if (isPausedFlag && !UsbSoundCardController.getInstance().isConnected()) {
				// The flag says open but the controller is disconnected, so the native device and
				// the connection are cleared first, and the open continues below.
				DebugLog.debug("KugouPlaybackService", "[UsbAudioTrace] isOpenUsb=true but controller not connected, clearing native+java before reopen");
				isPausedFlag = false;
				try {
					UsbSoundCardController.setUnDevice();
				} catch (Exception e) {
					DebugLog.error("KugouPlaybackService", "[UsbAudioTrace] setUnDevice during resync: " + e.getMessage());
				}
				UsbSoundCardController.getInstance().closeConnection();
			}	
			
			// 如果isOpenUsb为true,返回true
			if (isPausedFlag) {
				// Already open and still connected: nothing to do.
				DebugLog.info("KugouPlaybackService", "[UsbAudioTrace] doCheckAndOpenUsbDevice: skip (isOpenUsb && still connected)");
				BroadcastUtils.sendGlobal(new Intent("com.zaltatro.viper.action.usb_audio_output_state_changed"));
				return true;
			}
			// The result is returned only when every later step succeeds.
			boolean result = UsbSoundCardController.getInstance().checkAndOpenUsbDevice(getApplicationContext());
			// No connection info means the open failed; the flag stays false.
			USBConnectionInfo info = getUsbConnection();
			if(info == null) {
				DebugLog.debug("KugouPlaybackService", "[UsbAudioTrace] doCheckAndOpenUsbDevice: getUSBConnectionInfo null after checkAndOpenUsbDevice ok=" + result);
				BroadcastUtils.sendGlobal(new Intent("com.zaltatro.viper.action.usb_audio_output_state_changed"));
				return false;
			}
			DebugLog.info("KugouPlaybackService", "[UsbAudioTrace] doCheckAndOpenUsbDevice: calling setInitParameter fd=" + info.getFd());
			// Any non-zero ret rolls back: the flag is cleared, the native device is dropped and
			// the connection is closed.
			int ret = UsbSoundCardController.setInitParameter(
					info.getFd(), info.getBusNumber(), info.getDeviceNumber(),
					info.getVendorId(), info.getProductId());
			if (ret != 0) {
				DebugLog.error("KugouPlaybackService", "[UsbAudioTrace] native USB init failed ret=" + ret + ", rolling back connection");
				isPausedFlag = false;
				try {
					UsbSoundCardController.setUnDevice();
				} catch (Exception e) {
					DebugLog.error("KugouPlaybackService", "[UsbAudioTrace] rollback setUnDevice failed: " + e.getMessage());
				}
				UsbSoundCardController.getInstance().closeConnection();
				BroadcastUtils.sendGlobal(new Intent("com.zaltatro.viper.action.usb_audio_output_state_changed"));
				return false;
			}
			// 重新加载当前歌曲，让播放器切换到USB输出
			if (playerManager != null) {
				// The song is paused if playing or paused, then reloaded at the same point,
				// playing again only if it was playing.
				KGMusicWrapper currentWrapper = (KGMusicWrapper) playerManager.getMedia();
				if (currentWrapper != null) {
					boolean wasPlaying = playerManager.isPlaying();
					if (wasPlaying || playerManager.isPaused()) {
						playerManager.pause();
					}
					long position = playerManager.getPosition();
					// A position of 0 or less falls back to the last saved position: 0 with a
					// saved 83000 resumes at 83000, and 42000 resumes at 42000.
					long resumePos = position <= 0L ? PlayModeSetting.getInstance().getLastPosition() : position;
					DebugLog.info("KugouPlaybackService", "[UsbAudioTrace] USB reattached: loadDataSource to refresh player (prepared=" +
							playerManager.isReadyToPlay() + " playing=" + wasPlaying + ")");
					playerManager.playWrapperAt(currentWrapper, wasPlaying, resumePos);
				} else {
					DebugLog.info("KugouPlaybackService", "[UsbAudioTrace] USB reattached: skip loadDataSource (no currentMedia)");
				}
			}
			// 更新isOpenUsb的值
			isPausedFlag = true;
			// The flag is set only after the native init succeeded.
			BroadcastUtils.sendGlobal(new Intent("com.zaltatro.viper.action.usb_audio_output_state_changed"));
			return result;
		}
		
		/**
		 * Queues closeUsbConnection on the executor and returns true at once.
		 */
		@Override
		public boolean isMeasuring() throws RemoteException {
			// 在单线程池中执行耗时操作
			executor.submit(new Runnable() {

				@Override
				public void run() {
					try {
						closeUsbConnection();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			return true;
		}
		
		/**
		 * Not synchronized, but when called through isMeasuring it runs on the same single
		 * executor thread as checkAndOpenUsb, so the two never overlap there.
		 */
		private boolean closeUsbConnection() throws RemoteException {
			DebugLog.info("KugouPlaybackService", "[UsbAudioTrace] doCloseConnection: begin");
			try {
				isPausedFlag = false;
				UsbSoundCardController.setUnDevice();
			} catch (Exception e) {
				DebugLog.error("KugouPlaybackService", "[UsbAudioTrace] doCloseConnection setUnDevice: " + e.getMessage());
				e.printStackTrace();
			}
			UsbSoundCardController.getInstance().closeConnection();
			DebugLog.info("KugouPlaybackService", "[UsbAudioTrace] doCloseConnection: end");
			// Only a private song is reloaded. release() here is the stub's method, which pauses
			// the music player.
			if (playerManager != null && isPrivate()) {
				final KGMusicWrapper currentWrapper = (KGMusicWrapper) playerManager.getMedia();
				final boolean isPlaying = playerManager.isPlaying();
				if (isPlaying || playerManager.isPaused()) {
					release();
				}
				// The position is read after the pause and is used 500 ms later on ThreadUtil2,
				// when the song is reloaded with the old playing state.
				final long position = playerManager.getPosition();
				
				// 延迟重新加载当前歌曲，恢复原有播放状态与进度
				ThreadUtil2.runDelayed(new Runnable() {
					@Override
					public void run() {
						playerManager.playWrapperAt(currentWrapper, isPlaying, position);
					}

				}, 500L, TimeUnit.MILLISECONDS);
				
			}	

			// The state broadcast goes out whether or not a song was reloaded.
			BroadcastUtils.sendGlobal(new Intent("com.zaltatro.viper.action.usb_audio_output_state_changed"));
			
			return true;
			
		}

		@Override
		public USBConnectionInfo getUsbConnection() throws RemoteException {
			return UsbSoundCardController.getInstance().getConnectionInfo();
		}

		/**
		 * True while the USB sound card is connected.
		 */
		@Override
		public boolean isUsbOutput() throws RemoteException {
			return UsbSoundCardController.getInstance().isConnected();
		}

		/**
		 * The current song id, or -1 on failure.
		 */
		@Override
		public long getTrackId() throws RemoteException {
			try {
				return getPlayerManager().getCurrentSongId();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return -1;
		}

		/**
		 * Returns the manager's remaining time.
		 */
		@Override
		public long getPlayedTime() throws RemoteException {
			try {
				return getPlayerManager().getRemainingTime();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		/**
		 * -1 when there is no current song or on failure.
		 */
		@Override
		public long getAlbumId() throws RemoteException {
			try {
				KGMusicWrapper wrapper = getPlayerManager().getCurrentWrapper();
				return wrapper == null ? -1 : wrapper.getAlbumId();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return -1;
		}

		/**
		 * Size times percent, divided by 100. Multiplying first keeps precision in integer math:
		 * 999 bytes at 50 percent gives 499, whereas dividing first would give 450.
		 */
		@Override
		public long getBufferedSize() throws RemoteException {
			try {
				return getPlayerManager().getCurrentSize() * getPlayerManager().getBufferPercent() / 100L;
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return 0;
		}

		@Override
		public String getPlayingTitle() throws RemoteException {
			try {
				return getPlayerManager().getSongName();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return "";
		}

		/**
		 * Both time getters return -1.
		 */
		@Override
		public long getStartTime() throws RemoteException {
			return -1L;
		}
		
		@Override
		public long getEndTime() throws RemoteException {
			return -1L;
		}

		/**
		 * Returns the USB volume; setCacheSize below sets it.
		 */
		@Override
		public int getRepeatMode() throws RemoteException {
			return UsbSoundCardController.getCurrentVolume();
		}

		@Override
		public void setCacheSize(int size) throws RemoteException {
			UsbSoundCardController.setUsbVolume(size);
		}

		@Override
		public void lockScreen() throws RemoteException {
			
		}

        /**
         * isDlnaMode and isDlnaPlaying both read isDlnaActive.
         */
        @Override
        public boolean isDlnaMode() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().isDlnaActive();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public boolean isDlnaConnected() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().isDlnaConnected();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        /**
         * setDlnaMode and switchDlnaPlayback both call setDlnaEnabled; only the second returns its
         * answer.
         */
        @Override
        public void setDlnaMode(boolean enabled) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().setDlnaEnabled(enabled);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * Builds the DLNA player for the device id.
         */
        @Override
        public boolean connectDlnaDevice(String deviceId) throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().buildDlnaPlayer(deviceId);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public boolean switchDlnaPlayback(boolean enabled) throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().setDlnaEnabled(enabled);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public boolean isDlnaPlaying() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().isDlnaActive();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public String getDlnaDeviceId() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().getDlnaDeviceId();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return "";
            }
        }

        @Override
        public void setMusicVolume(float volume) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().setVolume(volume);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void setDlnaVolume(int volume) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().setDlnaVolume(volume);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public boolean isDlnaAvailable() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().isDlnaReady();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        /**
         * Seeks the music player, as trySeekTo does.
         */
        @Override
        public void seekDlna(int position) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().seekTo(position);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public int getDlnaVolume() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().getDlnaVolume();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return 0;
            }
        }

        @Override
        public void setDlnaPlayMode(int mode) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().setDlnaPlayMode(mode);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public String getDlnaDeviceName() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().getDlnaDeviceName();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return "";
            }
        }

        /**
         * Returns the DLNA renderer name.
         */
        @Override
        public String getDlnaDeviceType() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().getDlnaRendererName();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return "";
            }
        }

        @Override
        public SSDPSearchInfo getDlnaSearchInfo() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().getDlnaSearchInfo();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return null;
            }
        }

        @Override
        public String sendDlnaRequest(String first, String second, String third) throws RemoteException {
            try {
                // the player writes its answer into the builder
                StringBuilder builder = new StringBuilder();
                KugouPlaybackService.this.getPlayerManager().formatDebugInfo(first, second, third, builder);
                return builder.toString();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return "";
            }
        }

        /**
         * Calls selectDlnaDevice with the id and returns its answer.
         */
        @Override
        public boolean disconnectDlnaDevice(String deviceId) throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().selectDlnaDevice(deviceId);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public boolean isFileServiceReady() throws RemoteException {
            try {
                return FileManagerClient.isServiceReady();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public boolean isPlayerEngineReady() throws RemoteException {
            try {
                return PlayerEngineStatus.isReady();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        /**
         * Calls the service's resetPlayback, which stops and then resets the music player.
         */
        @Override
        public void resetPlayback() throws RemoteException {
            try {
                KugouPlaybackService.this.resetPlayback();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void executePendingTask() throws RemoteException {
            try {
                KugouPlaybackService.this.pendingTaskManager.execute();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void setChannel(Channel channel) throws RemoteException {
            try {
                KugouPlaybackService.this.channelController.setChannel(channel);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public boolean isChannelEnabled() throws RemoteException {
            try {
                return KugouPlaybackService.this.channelController.getRunning();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public void setChannelEnabled(boolean enabled) throws RemoteException {
            try {
                KugouPlaybackService.this.channelController.setRunning(enabled);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * The same steps as onPlayComplete: message 1 after 300 ms, replacing any pending one, and
         * the channel marked not running.
         */
        @Override
        public void refreshChannel() throws RemoteException {
            try {
                KugouPlaybackService.this.handler.removeMessages(1);
                KugouPlaybackService.this.handler.sendEmptyMessageDelayed(1, 300L);
                KugouPlaybackService.this.channelController.setRunning(false);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public Channel getChannel() throws RemoteException {
            try {
                return KugouPlaybackService.this.channelController.getChannel();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return null;
            }
        }

        /**
         * The mode is set through the static ChannelManager setter; the field is only read into a
         * local.
         */
        @Override
        public void setChannelMode(int mode) throws RemoteException {
            ChannelManager manager = KugouPlaybackService.this.channelManager;
            ChannelManager.setChannelMode(mode);
        }

        @Override
        public void startExtension() throws RemoteException {
            try {
                KugouPlaybackService.this.playbackExtension.start();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void stopExtension() throws RemoteException {
            try {
                KugouPlaybackService.this.playbackExtension.stop();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * startRadio and resumeRadio both call play4.
         */
        @Override
        public void startRadio() throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().play4();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void pauseRadio() throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().pause();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void resumeRadio() throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().play4();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void stopRadio() throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().stop();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public boolean isRadioPlaying() throws RemoteException {
            try {
                return KugouPlaybackService.this.getFmManager().isPlaying();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        /**
         * Reads the preference directly; not wrapped.
         */
        @Override
        public boolean isLockScreenEnabled() throws RemoteException {
            return AudioSettingsPreferences.getInstance().isLockScreen();
        }

        @Override
        public boolean isRadioBuffering() throws RemoteException {
            try {
                return KugouPlaybackService.this.getFmManager().isBuffering();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public boolean isRadioPrepared() throws RemoteException {
            try {
                return KugouPlaybackService.this.getFmManager().isPlayerReady();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public void playNextRadio() throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().playNext();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void playPreviousRadio() throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().playPrevious();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void setRadioMute(boolean mute) throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().setMute(mute);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * The radio's int position is widened to long; 0 on failure.
         */
        @Override
        public long getRadioPosition() throws RemoteException {
            int position;
            try {
                position = KugouPlaybackService.this.getFmManager().getPosition();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return 0L;
            }
            return position;
        }

        @Override
        public long getRadioDuration() throws RemoteException {
            int duration;
            try {
                duration = KugouPlaybackService.this.getFmManager().getDuration();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return 0L;
            }
            return duration;
        }

        /**
         * The cast keeps the low 32 bits, so 3,000,000,000 becomes -1,294,967,296.
         */
        @Override
        public void seekRadio(long position) throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().seekTo((int) position);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void setRadioVolume(float volume) throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().setVolume(volume);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void addRadioListener(PlayStateListener listener) throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().setPlayStateListener(listener);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void addMusicListener(PlayStateListener listener) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().setPlayStateListener(listener);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void removeMusicListener(PlayStateListener listener) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().removePlayerListener(listener);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void removeRadioListener(PlayStateListener listener) throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().removePlayerListener(listener);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public long getCurrentRadioId() throws RemoteException {
            try {
                return KugouPlaybackService.this.getFmManager().getCurrentEntryId();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return 0L;
            }
        }

        @Override
        public void setRadioPlayMode(int mode) throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().getQueue().setPlayMode(mode);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void setRadioQuality(int quality) throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().setQuality(quality);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public int getRadioPlayMode() throws RemoteException {
            try {
                return KugouPlaybackService.this.getFmManager().getQueue().getPlayMode();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return 0;
            }
        }

        @Override
        public void playRadioList(RadioEntry[] entrys, int index) throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().playChannel(entrys, index);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public RadioEntry getCurrentRadio() throws RemoteException {
            try {
                return KugouPlaybackService.this.getFmManager().getCurrentEntry();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return null;
            }
        }

        /**
         * Uses getCurrentRadio, which already reports failures; an empty string when there is no
         * entry.
         */
        @Override
        public String getRadioName() throws RemoteException {
            RadioEntry entry = getCurrentRadio();
            return entry == null ? "" : entry.getRadioName();
        }

        /**
         * The radio playlist as an array, or null on failure.
         */
        @Override
        public RadioEntry[] getRadioList() throws RemoteException {
            try {
                return KugouPlaybackService.this.getFmManager().getPlaylist().toArray(new RadioEntry[0]);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return null;
            }
        }

        @Override
        public void clearRadioList() throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().getQueue().clearList();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void applyRadioExtras(Bundle bundle) throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().setExtraParams(bundle);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void playRadioById(String radioId, int index) throws RemoteException {
            try {
                KugouPlaybackService.this.getFmManager().playRadio(radioId, index);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * True only when the switch value is 1.
         */
        @Override
        public boolean isSettingEnabled() throws RemoteException {
            boolean result = false;
            try {
                return SettingManager.getInstance().getSwitchValue() == 1 ? true : result;
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public boolean isDlnaSearching() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().isDlnaSearching();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public boolean isDlnaReady() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().isDlnaReady();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public void startDlnaSearch(boolean waitForResult) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().startDlnaSearch(waitForResult);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /** The queue's music type: 1 while a radio channel fills the queue. */
        @Override
        public int getQueueMode() throws RemoteException {
            try {
                return getPlayerManager().getQueueState();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return 0;
            }
        }

        @Override
        public void setQueueMode(int mode) throws RemoteException {
            try {
                getPlayerManager().setQueueState(mode);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /** Kept as playAll and playChannel hand it; nothing in this program reads it back. */
        private int openType;

        @Override
        public void setOpenType(int openType) throws RemoteException {
            this.openType = openType;
        }

        /** A channel plays its songs in order, round and round: the play mode becomes repeat-all. */
        @Override
        public void enterChannelMode() throws RemoteException {
            try {
                getPlayerManager().setPlayModeRepeatAll();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /** Empties the play queue and announces the change. */
        @Override
        public void clearQueue() throws RemoteException {
            try {
                getPlayerManager().clearPlayQueue(true);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /** Leaving a channel gives back the play mode that was set before it. */
        @Override
        public void exitChannelMode() throws RemoteException {
            try {
                getPlayerManager().restorePlayMode(true);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * Asks the music player to switch to local output and returns its answer.
         */
        @Override
        public boolean switchToLocalPlayer() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().switchToLocalPlayer();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public void stopDlnaSearch() throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().stopDlnaSearch();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void playRingtone(SimpleRingtone ringtone) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlaybackUtil().playRingtone(ringtone);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void pauseRingtone() throws RemoteException {
            try {
                KugouPlaybackService.this.getPlaybackUtil().pause();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * resumeRingtone calls play4, while startRingtone calls play.
         */
        @Override
        public void resumeRingtone() throws RemoteException {
            try {
                KugouPlaybackService.this.getPlaybackUtil().play4();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void stopRingtone() throws RemoteException {
            try {
                KugouPlaybackService.this.getPlaybackUtil().stop();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void setRingtoneVolume(float volume) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlaybackUtil().setVolume(volume);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public int getRingtonePosition() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlaybackUtil().getPosition();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return 0;
            }
        }

        @Override
        public String getRingtonePath() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlaybackUtil().getPath();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return "";
            }
        }

        @Override
        public void startRingtone() throws RemoteException {
            try {
                KugouPlaybackService.this.getPlaybackUtil().play();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void releaseRingtone() throws RemoteException {
            try {
                KugouPlaybackService.this.getPlaybackUtil().release();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public boolean isCurrentRingtone(SimpleRingtone ringtone) throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlaybackUtil().isSameRingtone(ringtone);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public boolean isRingtonePlaying() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlaybackUtil().isPlaying();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public void addRingtoneListener(PlayStateListener listener) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlaybackUtil().setPlayStateListener(listener);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void removeRingtoneListener(PlayStateListener listener) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlaybackUtil().removePlayerListener(listener);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void setKeepPlaying(boolean enabled) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().setKeepPlaying(enabled);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * The three overloads below call updateTrackNameById, updateSongField and
         * updateSongBitrate.
         */
        @Override
        public void updateSongInfo(long songId, String first, String second) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().updateTrackNameById(songId, first, second);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void updateSongInfo(String first, String second) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().updateSongField(first, second);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void updateSongInfo(String first, String second, int value) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().updateSongBitrate(first, second, value);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void updateSongFile(KGFile file) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().updateCurrentFile(file);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * The queue index of the next (true) or previous (false) song; 0 on failure, which reads
         * the same as index 0.
         */
        @Override
        public int getPlayState(boolean enabled) throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().getNextPosition(enabled);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return 0;
            }
        }

        /**
         * Returns the manager's getPlayStatus2.
         */
        @Override
        public int getPlayState() throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().getPlayStatus2();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return 0;
            }
        }

        @Override
        public void setSilentMode(boolean enabled) throws RemoteException {
            try {
                KugouPlaybackService.this.getPlayerManager().setSilentMode(enabled);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * Resolves the path through resolveCachePath; an empty string on failure.
         */
        @Override
        public String resolveSongPath(String path) throws RemoteException {
            try {
                return KugouPlaybackService.this.getPlayerManager().resolveCachePath(path);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return "";
            }
        }

        /**
         * Start and stop only log in debug builds.
         */
        @Override
        public void startRunnerRadioService(boolean enabled, int mode) throws RemoteException {
            if (DebugLog.DEBUG) {
                DebugLog.logError("toarh", "startRunnerRadioService \u540e\u53f0");
            }
        }

        @Override
        public void stopRunnerRadioService() throws RemoteException {
            if (DebugLog.DEBUG) {
                DebugLog.logError("toarh", "stopRunnerRadioService \u540e\u53f0");
            }
        }

        @Override
        public boolean isRunnerRunning() throws RemoteException {
            try {
                return RunnerManager.isRunningMode();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                if (DebugLog.DEBUG) {
                    DebugLog.logDebug("torah", "isRunnerRunning\u540e\u53f0 " + e1);
                }
                return false;
            }
        }

        /**
         * True in running or walking mode.
         */
        @Override
        public boolean isRunnerActive() throws RemoteException {
            try {
                return RunnerManager.isRunningMode() || RunnerManager.isWalkingMode();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                if (DebugLog.DEBUG) {
                    DebugLog.logDebug("torah", "isRunnerRunning\u540e\u53f0 " + e1);
                }
                return false;
            }
        }

        @Override
        public boolean isRunnerPausedByUser() throws RemoteException {
            try {
                return RunnerManager.getInstance().isPausedByUser();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
                return false;
            }
        }

        @Override
        public void resetQueue() throws RemoteException {
            try {
                getPlayerManager().resetPlaylist();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * Moves the queue item at from to to.
         */
        @Override
        public void swapItems(int from, int to) throws RemoteException {
            try {
                getPlayerManager().moveQueueItem(from, to);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /** Stops the recording that setLastModified started; its result goes to the status callback. */
        @Override
        public void stopRecord() throws RemoteException {
            try {
                RecordManager.getInstance().stopRecord();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * Replaces the pending queue with the chunk, passing last and autoPlay through.
         */
        @Override
        public void replaceQueueChunk(KGMusicWrapper[] wrappers, boolean last, boolean autoPlay) throws RemoteException {
            try {
                getPlayerManager().replacePendingQueue(wrappers, last, autoPlay);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public boolean hasError() throws RemoteException {
            try {
                return getPlayerManager().isInError();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return false;
        }

        @Override
        public boolean isPlayCompleted() throws RemoteException {
            try {
                return getPlayerManager().isCompleted();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return false;
        }

        @Override
        public void saveQueue() throws RemoteException {
            try {
                getPlayerManager().saveQueue(true);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * Reloads the saved queue into the music player.
         */
        @Override
        public void restoreQueue() throws RemoteException {
            try {
                getPlayerManager().reloadQueue();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /** Shake-to-switch: the same listener that initServices starts when the account flag is set. */
        @Override
        public void startShakeListening() throws RemoteException {
            try {
                fileManager.startListening();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void stopShakeListening() throws RemoteException {
            try {
                fileManager.stopListening();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /** The loading-radio mode: the queue is emptied while a radio's songs load. */
        @Override
        public boolean isLoadingRadioMode() throws RemoteException {
            try {
                return getPlayerManager().isLoadingRadioMode();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return false;
        }

        @Override
        public void startLoadingRadio() throws RemoteException {
            try {
                getPlayerManager().startLoadingRadio();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public void stopLoadingRadio() throws RemoteException {
            try {
                getPlayerManager().stopLoadingRadio();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /** The manager's pauseWithFlag: a pause that also sets the busy flag (local-only) and maxRetries 2. */
        @Override
        public void pauseSilently() throws RemoteException {
            try {
                getPlayerManager().pauseWithFlag();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * Releases the music player.
         */
        @Override
        public void releaseAll() throws RemoteException {
            try {
                getPlayerManager().release();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * A later registration replaces the earlier one.
         */
        @Override
        public void registerKuqunPlayer(KuqunPlayerManager player) throws RemoteException {
            kuqunPlayerManager = player;
        }

        /**
         * Clears only if the same instance is still registered, so a stale unregister leaves a
         * newer registration in place.
         */
        @Override
        public void unregisterKuqunPlayer(KuqunPlayerManager player) throws RemoteException {
            if (kuqunPlayerManager == player) {
                kuqunPlayerManager = null;
            }
        }

        /**
         * 0 unless the player is a KGPlayerWrapper.
         */
        @Override
        public int getAudioSessionId() throws RemoteException {
            try {
                com.zaltatro.common.player.kgplayer.KGPlayer player = getPlayerManager().getPlayer();
                if (player instanceof com.zaltatro.common.player.kgplayer.KGPlayerWrapper) {
                    return ((com.zaltatro.common.player.kgplayer.KGPlayerWrapper) player).getAudioSessionId();
                }
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return 0;
        }

        /**
         * The current song's playlist id as text, or an empty string.
         */
        @Override
        public String getPlayListId() throws RemoteException {
            try {
                KGMusicWrapper wrapper = getPlayerManager().getCurrentWrapper();
                if (wrapper != null) {
                    return String.valueOf(wrapper.getPlayListId());
                }
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return "";
        }

        /**
         * Pushes or pops the radio's owner id 1, the one onCreate pushes when the FM bar was
         * showing; onDismiss then stores the FM bar state.
         */
        @Override
        public void setFmMode(boolean isOpen) throws RemoteException {
            if (isOpen) {
                PlayerOwner.getInstance().pushOwner(1);
            } else {
                PlayerOwner.getInstance().popOwner(1);
            }
        }

        /**
         * Reads and writes the effect preference without the player.
         */
        @Override
        public void setWyfEffectEnable(boolean enable) throws RemoteException {
            AudioSettingsPreferences.getInstance().setWyfEffectEnable(enable);
        }

        @Override
        public boolean isWyfEffectOn() throws RemoteException {
            return AudioSettingsPreferences.getInstance().isWyfEffectEnable();
        }

        @Override
        public String getPlayErrorMessage() throws RemoteException {
            try {
                return getPlayerManager().getPlayErrorMessage();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return "";
        }

        /**
         * Changes the current wrapper in place; does nothing without a current song.
         */
        @Override
        public void setCurSongPlayType(int playType) throws RemoteException {
            try {
                KGMusicWrapper wrapper = getPlayerManager().getCurrentWrapper();
                if (wrapper != null) {
                    wrapper.setPlayType(playType);
                }
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * Changes the current song's singer id in place.
         */
        @Override
        public void setSingerId(int singerId) throws RemoteException {
            try {
                KGMusicWrapper wrapper = getPlayerManager().getCurrentWrapper();
                KGMusic music = wrapper == null ? null : wrapper.getKGMusic();
                if (music != null) {
                    music.setSingerId(singerId);
                }
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * Static on NativeAudioTrack; not wrapped.
         */
        @Override
        public void setAudioFormat(int format) throws RemoteException {
            com.zaltatro.common.player.kugouplayer.NativeAudioTrack.setAudioFormat(format);
        }

        /** Like isQueueShuffled: the queue loops when the repeat mode is REPEAT_ALL. */
        @Override
        public boolean isQueueLooped() throws RemoteException {
            try {
                return getPlayerManager().getRepeatMode() == PlayMode.REPEAT_ALL;
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return false;
        }

        /**
         * Reads Settings.Global, with 0 as the default when unset.
         */
        @Override
        public boolean isAirplaneMode() throws RemoteException {
            return android.provider.Settings.Global.getInt(getContentResolver(),
                    android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }

        /** The same stored id that startKuqunPlay is given when the service resumes a kuqun. */
        @Override
        public String getKuqunId() throws RemoteException {
            try {
                // -1 gives an empty string, 0 gives "0", and 42 gives "42".
                int id = KuqunPrefs.getInstance().getId();
                return id < 0 ? "" : String.valueOf(id);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return "";
        }

        /** HIGH and the qualities above it; LOW, NORMAL (standard) and NONE are not high quality. */
        @Override
        public boolean isHighQualityMode() throws RemoteException {
            try {
                int quality = getPlayerManager().getCurrentQuality();
                return quality != AudioQuality.QUALITY_NONE.getCode() && quality != AudioQuality.QUALITY_LOW.getCode()
                        && quality != AudioQuality.QUALITY_NORMAL.getCode();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return false;
        }

        /** Kept for the service; nothing in it reads the flag yet. */
        @Override
        public void setNeedToStop(boolean needToStop) throws RemoteException {
            KugouPlaybackService.this.needToStop = needToStop;
        }

        /** Kept for the service; nothing in it reads the index yet. */
        @Override
        public void setListIndex(int index) throws RemoteException {
            listIndex = index;
        }

        /** Kept for the service; nothing in it reads the index yet. */
        @Override
        public void setChannelIndex(int index) throws RemoteException {
            channelIndex = index;
        }

        /** Kept for the service; nothing in it reads the state yet. */
        @Override
        public void setPauseState(boolean isPause) throws RemoteException {
            pauseState = isPause;
        }

        /** The service keeps no pushed queue. */
        @Override
        public boolean hasPushQueue() throws RemoteException {
            return false;
        }

        @Override
        public long getPushQueuePosition() throws RemoteException {
            return 0;
        }

        /** The service keeps no status text; refreshState has nothing to refresh. */
        @Override
        public String getStatusText() throws RemoteException {
            return "";
        }

        @Override
        public void refreshState() throws RemoteException {
        }

        @Override
        public void resetEffects() throws RemoteException {
            try {
                getPlayerManager().reloadAudioEffects();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /** Kept for the service; the engine takes its format through setAudioFormat. */
        @Override
        public void setOutputFormat(int mime) throws RemoteException {
            outputFormat = mime;
        }

        /** Kept for the service; nothing in it reads the format yet. */
        @Override
        public void setDecodeFormat(int mime) throws RemoteException {
            decodeFormat = mime;
        }

        /**
         * True once a non-zero output format has been set.
         */
        @Override
        public boolean isFormatLocked() throws RemoteException {
            return outputFormat != 0;
        }

        /** Kept for the service; the statistics tasks are sent by the player manager anyway. */
        @Override
        public void startStatistics() throws RemoteException {
            statisticsOn = true;
        }

        @Override
        public void stopStatistics() throws RemoteException {
            statisticsOn = false;
        }

        /** No statistics task in the tree takes this report; nothing is sent. */
        @Override
        public void reportProgress(long seconds, long progress) throws RemoteException {
        }

        /** No visualizer on this host: nothing starts, nothing runs. */
        @Override
        public void startVisualizer() throws RemoteException {
        }

        @Override
        public void stopVisualizer() throws RemoteException {
        }

        @Override
        public boolean isVisualizerRunning() throws RemoteException {
            return false;
        }

        /** No song recognizer on this host: nothing starts, nothing runs. */
        @Override
        public void startRecognizer() throws RemoteException {
        }

        @Override
        public void stopRecognizer() throws RemoteException {
        }

        @Override
        public boolean isRecognizerRunning() throws RemoteException {
            return false;
        }

        /** No camera on this host; the choice is only kept. */
        @Override
        public void setFrontCamera(boolean isFrontCamera) throws RemoteException {
            frontCamera = isFrontCamera;
        }

        /** A local or listen-cache file of the song (any quality) that exists on disk. */
        @Override
        public boolean isCached(String hash) throws RemoteException {
            try {
                return KGFileDao.isExistByHashAndHolder(hash, -1);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return false;
        }

        /** No driver mode on this host: it cannot be switched. */
        @Override
        public boolean setDriverMode(boolean driverMode) throws RemoteException {
            return false;
        }

        @Override
        public void setSurroundEnabled(boolean enabled) throws RemoteException {
            surroundEnabled = enabled;
        }

        /**
         * Returns the value setSurroundEnabled stored.
         */
        @Override
        public boolean isSurroundEnabled() throws RemoteException {
            return surroundEnabled;
        }

        /** Kept for the service; nothing in it reads the flag yet. */
        @Override
        public void setAutoStart(boolean startup) throws RemoteException {
            autoStart = startup;
        }

        /** Kept for the service; nothing in it reads the flag yet. */
        @Override
        public void setFloatViewVisible(boolean show) throws RemoteException {
            floatViewVisible = show;
        }

        /**
         * Flushes the statistics dispatcher.
         */
        @Override
        public void flushStat() throws RemoteException {
            try {
                StatisticsDispatcher.flush();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /** No karaoke engine in the music service; the switches are only kept. */
        @Override
        public void setAccompanyEnabled(boolean enable) throws RemoteException {
            accompanyEnabled = enable;
        }

        /**
         * Stores the pitch on the service.
         */
        @Override
        public void setPitch(int pitch) throws RemoteException {
            KugouPlaybackService.this.pitch = pitch;
        }

        /** Chorus on turns the accompaniment off, as the caller's comment says. */
        @Override
        public void setChorusEnabled(boolean enable) throws RemoteException {
            chorusEnabled = enable;
            if (enable) {
                accompanyEnabled = false;
            }
        }

        /** No grid (pad) device on this host. */
        @Override
        public boolean isGridSupported() throws RemoteException {
            return false;
        }

        /** The same 1/0 that the player manager computes from isDlnaActive when it stops. */
        @Override
        public int getDlnaState() throws RemoteException {
            try {
                return getPlayerManager().isDlnaActive() ? 1 : 0;
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return 0;
        }

        /** No statistics task in the tree takes these reports; nothing is sent. */
        @Override
        public void reportDuration(long beginTime, String durationTime, String endTime) throws RemoteException {
        }

        @Override
        public void reportSongSwitch(String lastSongName, String currentSongName) throws RemoteException {
        }

        @Override
        public void reportVersion(String version, String versionId, int status) throws RemoteException {
        }

        /** No SPDIF output on this host: nothing is interrupted. */
        @Override
        public boolean isInterrupted() throws RemoteException {
            return false;
        }

        /** Kept for the service; it has no lyric batch loader. */
        @Override
        public void startLyricBatchDownload(boolean isForegroundThread) throws RemoteException {
            lyricBatchForeground = isForegroundThread;
        }

        /** Kept for the service; nothing in it reads the flag yet. */
        @Override
        public void setLyricDownloadPaused(boolean pause) throws RemoteException {
            lyricDownloadPaused = pause;
        }

        /** Kept for the service; nothing in it reads the flag yet. */
        @Override
        public void setPreloadPaused(boolean pause) throws RemoteException {
            preloadPaused = pause;
        }

        /** No Bluetooth or wearable link on this host: nothing to fetch or push, no sync. */
        @Override
        public void fetchBluetoothMac() throws RemoteException {
        }

        @Override
        public void pushLatestSongToWearable() throws RemoteException {
        }

        @Override
        public boolean isWearSyncEnabled() throws RemoteException {
            return false;
        }

        /** No USB sound card on this host; the choice is only kept. */
        @Override
        public void setUsbFloatShare(boolean show) throws RemoteException {
            usbFloatShare = show;
        }

        /** Kept for the service; nothing in it reads the action yet. */
        @Override
        public void performAction(int action) throws RemoteException {
            lastAction = action;
        }

        /** The recorder that setLastModified starts: reset, and its finished flag. */
        @Override
        public void clearValues() throws RemoteException {
            try {
                RecordManager.getInstance().resetRecord();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        @Override
        public boolean hasValues() throws RemoteException {
            try {
                return RecordManager.getInstance().isRecordFinished();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return false;
        }

        /** Clears the kuqun plug-in's room players (none while the plug-in is not loaded). */
        @Override
        public void closeKuqunModule() throws RemoteException {
            KuqunPlayerController.clearAll();
        }

        /** No SPDIF module on this host, so nothing asks for a restart. */
        @Override
        public void restartApp() throws RemoteException {
        }

        @Override
        public void stopInterrupt() throws RemoteException {
        }

        @Override
        public int getSpdifState() throws RemoteException {
            return 0;
        }

        /** No kuqun room is joined while the plug-in is not loaded: state and role 0, not live. */
        @Override
        public int getKuqunState() throws RemoteException {
            return 0;
        }

        @Override
        public void reportKuqunCost(int costTime, KuqunPlayerManager player) throws RemoteException {
        }

        @Override
        public void setKuqunProtect(int protect) throws RemoteException {
        }

        @Override
        public void setEchoFilter(String owner) throws RemoteException {
        }

        @Override
        public void setRepeatFilter(String repeat) throws RemoteException {
        }

        @Override
        public int getKuqunRole() throws RemoteException {
            return 0;
        }

        @Override
        public boolean isKuqunLive() throws RemoteException {
            return false;
        }

        @Override
        public void startKuqunRecord() throws RemoteException {
        }

        @Override
        public void stopKuqunRecord() throws RemoteException {
        }

        @Override
        public boolean isKuqunSongType(int songType) throws RemoteException {
            return false;
        }

        @Override
        public void playKuqunExpand(String expand, KuqunPlayerCallback2 callback) throws RemoteException {
        }

        @Override
        public void stopKuqunExpand() throws RemoteException {
        }

        @Override
        public void pauseKuqunMusic() throws RemoteException {
        }

        @Override
        public void resumeKuqunMusic() throws RemoteException {
        }

        @Override
        public boolean isKuqunMicOn() throws RemoteException {
            return false;
        }

        @Override
        public boolean isKuqunSpeakerOn() throws RemoteException {
            return false;
        }

        @Override
        public boolean isKuqunMuted() throws RemoteException {
            return false;
        }

        @Override
        public boolean isKuqunConnected() throws RemoteException {
            return false;
        }

        @Override
        public String getKuqunStreamUrl() throws RemoteException {
            return null;
        }

        @Override
        public boolean isKuqunQueueReady() throws RemoteException {
            return false;
        }

        /**
         * isQueueLocked and isQueueEditable are exact opposites over one field.
         */
        @Override
        public boolean isQueueLocked() throws RemoteException {
            return queueLocked;
        }

        @Override
        public boolean isQueueEditable() throws RemoteException {
            return !queueLocked;
        }

        @Override
        public boolean isQueueSynced() throws RemoteException {
            return queueSynced;
        }

        /** Locks or unlocks the queue; the position is the one the lock was taken at. */
        @Override
        public void lockPosition(boolean lock, int position) throws RemoteException {
            queueLocked = lock;
            lockedPosition = position;
        }

        /** Saves the whole queue, as saveQueue does, and marks it synced. */
        @Override
        public void syncQueueState() throws RemoteException {
            try {
                getPlayerManager().saveQueue(true);
                // queueSynced is set only after saveQueue returns; a failure leaves it as it was.
                queueSynced = true;
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /** Kept for the service; nothing in it reads the duration yet. */
        @Override
        public void updateDuration(int position, String duration) throws RemoteException {
            durationPosition = position;
            durationText = duration;
        }

        /** No shake sensor search on this host: no search id. */
        @Override
        public long startShakeSearch(String source, boolean isShake) throws RemoteException {
            return 0;
        }

        /** No USB sound card on this host. */
        @Override
        public boolean isUsbSupported() throws RemoteException {
            return false;
        }

        @Override
        public void setUsbOk(boolean ok) throws RemoteException {
            usbOk = ok;
        }

        @Override
        public void setUsbPositions(int[] positions) throws RemoteException {
            usbPositions = positions;
        }

        /** No kuqun room is joined while the plug-in is not loaded: no favourite list to lock, use or clear. */
        @Override
        public boolean isFavLocked() throws RemoteException {
            return false;
        }

        @Override
        public boolean isFavEnabled() throws RemoteException {
            return false;
        }

        @Override
        public boolean isFavSupported() throws RemoteException {
            return false;
        }

        @Override
        public boolean isFavAt(int index) throws RemoteException {
            return false;
        }

        @Override
        public void resetFavList() throws RemoteException {
        }

        @Override
        public void clearFavList() throws RemoteException {
        }

        /**
         * The runner distance, or 0 on failure.
         */
        @Override
        public double getRunDistance() throws RemoteException {
            try {
                return RunnerManager.getInstance().getDistance();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return 0;
        }

        /** No kuqun room is joined while the plug-in is not loaded: no cover, entry, loading or room. */
        @Override
        public String getKuqunImageUrl() throws RemoteException {
            return "";
        }

        @Override
        public int getKuqunEntryType() throws RemoteException {
            return 0;
        }

        @Override
        public boolean isKuqunLoading() throws RemoteException {
            return false;
        }

        @Override
        public KuqunInfo getCurKuqunInfo() throws RemoteException {
            return null;
        }

        /** Room actions: nothing to start, prepare, refresh or clear while no room is joined. */
        @Override
        public void startKuqun() throws RemoteException {
        }

        @Override
        public void prepareKuqun() throws RemoteException {
        }

        @Override
        public void refreshKuqunUi() throws RemoteException {
        }

        @Override
        public void clearKuqun() throws RemoteException {
        }

        @Override
        public void setSortOrder(boolean pause, int reason) throws RemoteException {
        }

        @Override
        public void moveQueueItem(int kuqunId, int action) throws RemoteException {
        }

        @Override
        public void setQueueItem(int kuqunId, int action) throws RemoteException {
        }

        @Override
        public void setKuqunPlayerIndex(int kuqunId, KuqunPlayerManager player) throws RemoteException {
        }

        @Override
        public int getRecordTime() throws RemoteException {
            return 0;
        }

        @Override
        public boolean isPlayDisabled() throws RemoteException {
            return false;
        }

        /** The kuqun room's record states: no room is joined while its plug-in is not loaded. */
        @Override
        public boolean isMainPlayerActive() throws RemoteException {
            return false;
        }

        @Override
        public boolean needRestoreQueueAfterRecord() throws RemoteException {
            return false;
        }

        @Override
        public boolean isVolumePausedByRecord() throws RemoteException {
            return false;
        }

        @Override
        public boolean isKeepPlayingDuringRecord() throws RemoteException {
            return false;
        }

        /** Previous/next are refused while kuqun plays, as the desk widget greys them then. */
        @Override
        public boolean isSwitchSongDisabled() throws RemoteException {
            try {
                return getPlayerManager().isKuqunMode();
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
            return false;
        }

        /**
         * Manual mode turns the runner radio's auto mode off.
         */
        @Override
        public void setRunnerRadioMode(boolean manual) throws RemoteException {
            try {
                RunningRadioPlayerHelper.setAutoMode(!manual);
            } catch (Exception e1) {
                ExceptionRecordUploader.getInstance().logError(e1);
            }
        }

        /**
         * The engine calls below forward without the wrap.
         */
        @Override
        public void setClimaxMode(boolean on) throws RemoteException {
            getPlayerManager().setClimaxMode(on);
        }

        @Override
        public void setPlayFrom(long channelId) throws RemoteException {
            getPlayerManager().setPlayFrom(channelId);
        }

        @Override
        public void resetPlayState() throws RemoteException {
            getPlayerManager().resetPlayState();
        }

        @Override
        public void setVipEffect(boolean vip) throws RemoteException {
            getPlayerManager().setEngineVipEffect(vip);
        }

        @Override
        public void stopAudioEffect() throws RemoteException {
            getPlayerManager().stopEngineEffect();
        }

        @Override
        public void setEffectStrength(int strength) throws RemoteException {
            getPlayerManager().setEngineStrength(strength);
        }

        /** The kuqun player's play time; 0 while no kuqun room is joined (plug-in not loaded). */
        private long getKuqunPlaybackTime() {
            return 0;
        }
    }

    /** Values the binder keeps for its callers (setters with no reader in the service yet). */
    private boolean needToStop;
    private int listIndex;
    private int channelIndex;
    private boolean pauseState;
    private int outputFormat;
    private int decodeFormat;
    private boolean statisticsOn;
    private boolean frontCamera;
    private boolean surroundEnabled;
    private boolean autoStart;
    private boolean floatViewVisible;
    private boolean accompanyEnabled;
    private int pitch;
    private boolean chorusEnabled;
    private boolean lyricBatchForeground;
    private boolean lyricDownloadPaused;
    private boolean preloadPaused;
    private boolean usbFloatShare;
    private int lastAction;
    private boolean queueLocked;
    private int lockedPosition;
    private boolean queueSynced;
    private int durationPosition;
    private String durationText;
    private boolean usbOk;
    private int[] usbPositions;

    private ServiceModuleManager moduleManager;
    private ListenNetStateReceiver listenNetStateReceiver = null;
    private MonitorPlayerProgressReceiver monitorPlayerProgressReceiver = null;
    private PendingTaskManager pendingTaskManager = null;
    private PlaybackExtension playbackExtension = null;
    private ChannelManager channelManager = null;
    private KuqunPlayerManager kuqunPlayerManager = null;
    private KuqunPlayerCallback kuqunPlayerCallback = null;
    /**
     * Each piece of this class declared the same four constants under its own names; they take
     * the values that modeA, statePlaying, statePaused and stateBuffering hold, in that order.
     */
    public final int typeMusic = 0;
    public final int typeRadio = 1;
    public final int typeRingtone = 2;
    public final int typeKuqun = 3;
    private final FmPlaybackController fmPlaybackController;
    private long lastActionTime;
    private boolean isStarted;
    private boolean isForeground;
    public int playState;

    /**
     * Binder handed to clients; each call is forwarded to the music, radio or ringtone
     * player and any failure is reported instead of being thrown across the process boundary.
     */
    
    
    /**
     * The same constants as modeA and the state values above, under this piece's names.
     */
    public final int baseMode = 0;
    private MiniLyricController miniLyricController;
    public final int firstCode = 0;
    public final int secondCode = 1;
    public final int thirdCode = 2;
    public final int fourthCode = 3;
    private boolean firstFlag;
    private boolean secondFlag;
    private final PlaybackServiceHelper serviceHelper;

    /**
     * Leaves an empty, stopped music player (PlayQueueRecoverHelper restores an empty queue
     * through the binder's resetPlayback).
     */
    private void resetPlayback() {
        getPlayerManager().stop();
        getPlayerManager().reset();
    }

    /**
     * Sets the final controller and helper fields that the pieces of this class declare. The
     * receiver and handler fields under other pieces' names are the same objects: the playback
     * command receiver, the screen-state receiver, the storage mount receiver and the handler on
     * the service's main looper.
     */
    public KugouPlaybackService() {
        // Instance field initializers, including commandReceiver, lockScreenReceiver,
        // mediaReceiver and deskLyricHandler, run before this body, so the copies hold the built
        // objects.
        fmPlaybackController = new FmPlaybackController();
        serviceHelper = new PlaybackServiceHelper();
        playbackReceiver = commandReceiver;
        systemReceiver = lockScreenReceiver;
        deviceReceiver = mediaReceiver;
        mainHandler = deskLyricHandler;
    }
    private long timeValue;
    private boolean thirdFlag;
    private boolean fourthFlag;
    public int currentValue;
	public final int modeDefault = 0;
	public int serviceState;
	private final BroadcastReceiver playbackReceiver;
	private final BroadcastReceiver systemReceiver;
	private final BroadcastReceiver deviceReceiver;
	private final Handler mainHandler;
	
    /**
     * Runs on handlerThread's looper. It handles five messages: 0 registers audio receivers, 1
     * refreshes the channel, 2 and 3 serve the runner, and 4 fetches the next channel songs.
     */
    public class PlaybackHandler extends Handler {
        public PlaybackHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent once by onCreate after the native library has loaded.
                case 0:
                {
                	if(audioFocusHelper != null){
                		audioFocusHelper.registerReceiver();
                	}
                	break;
                }
                // Posted 300 ms after a completion or a refreshChannel call.
                case 1:{
	            	channelController.refreshChannelSongs();
                	break;
            	}
            	// Example: setFlagWithCount(160, true, 5000) runs this at 5 s. In running mode it
            	// clears bpmActive and plays songs at 160 BPM, falling back to resumeRunning if
            	// that fails. Outside running mode it returns early and bpmActive stays set.
            	case 2:{
            		if(!RunnerManager.isRunningMode()){
            			return;
            		}
            		Map<String,Object> data = (Map<String, Object>) msg.obj;
            		int bpm = (Integer) data.get("bpm");
            		boolean isAuto = (Boolean) data.get("isAuto");
            		bpmActive = false;
	            		boolean isSuccess = RunningRadioPlayerHelper.playRunningSongs(getApplicationContext(), bpm, isAuto);
	            		if(!isSuccess){
	            			RunningRadioPlayerHelper.resumeRunning(getApplicationContext());
	            		}
            		break;
            	}
            	// Thirty seconds after setFlagWithCount. With a 40 s delay, message 2 has not run
            	// yet, so if nothing plays the run state is sent.
            	case 3:{
            		
            		if(RunnerManager.isRunningMode() && bpmActive && !PlaybackServiceUtil.isPlaying()){
            			PlaybackActions.sendRunState(getApplicationContext());
            		}
            		break;
            	}
            	case 4:{
            		boolean isNetworkChanged = true;
            		// A missing or non-Boolean object counts as true. onPlayError passes its
            		// success flag, and onSwitchSong passes next.
            		if(msg.obj != null && msg.obj instanceof Boolean){
            			isNetworkChanged = (Boolean)msg.obj;
            		}
	            	channelController.requestNextSongs(isNetworkChanged);
                	break;
            	}
                    
                default: 		
                	break;
            }
        }
    }
}
