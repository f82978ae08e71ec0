package com.zaltatro.framework.service;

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
import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.app.receiver.MonitorPlayerProgressReceiver;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.android.kuqun.player.KuqunPlayCallback;
import com.zaltatro.android.kuqun.player.KuqunPlayerHelper;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.android.notification.MediaPlayerNotifier;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.lockscreen.LockScreenChannel;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.headset.HeadsetManager;
import com.zaltatro.common.notification.NotificationCallback;
import com.zaltatro.common.notification.NotificationRegistry;
import com.zaltatro.common.player.engine.loader.PlayerLibraryLoader;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtrasUtils;
import com.zaltatro.common.utils.LibPathUtil;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.common.utils.StorageRefreshUtil;
import com.zaltatro.framework.player.AudioFocusHelper;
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
import com.zaltatro.framework.service.headset.HeadsetKeyHandler;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.RingtonePlayerManager;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

/**
 * Hosts the players, receivers and notifications for playback. Work from player callbacks is
 * posted to a background HandlerThread through PlaybackHandler.
 */
public class KugouPlaybackService extends BaseService implements LockScreenReceiver.Listener, NotificationCallback, KugouPlaybackAction {

    public static boolean serviceAvailable;
    public PlaybackHandler handler;
    public final int modeA = 0;
    public final int statePlaying = 1;
    public final int statePaused = 2;
    public final int stateBuffering = 3;
    public final int stateError = 4;
    private KGPlayerManager playerManager;
    private RingtonePlayerManager playbackUtil;
    private ListenNetStateReceiver netStateReceiver = null;
    private MonitorPlayerProgressReceiver progressReceiver = null;
    private int lastStartId = -1;
    private NotificationController mediaSessionHelper = null;
    private AudioFocusHelper audioFocusHelper = null;
    private ShakeDetector fileManager = null;
    private ChannelOperator channelController = null;
    private KuqunPlayerManager kuqunPlayer = null;
    private KuqunPlayerHelper kuqunPlayer2 = null;
    private HandlerThread handlerThread;
    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(this);
    private final IBinder binder = new PlaybackStub();
    private boolean bpmActive = false;
    private MiniLyricController playerHelper;
    private boolean isPausedFlag = false;
    private long timestamp = 0L;
    private boolean pendingStop = false;
    // Set when the sdcard was ejected, so the queue is reloaded once it is mounted again
    private boolean isReadyFlag = false;
    public int playMode = 0;
    /**
     * KGPlayerManager 回调接口
     */
    private final PlayerEngine playerManagerCallback = new PlayerEngine() {
        @Override
        public void onPlayStateChanged(int currentPlayState) {
            if (DebugLog.isDebug) {
                DebugLog.e("showNotification", "mKGPlayerManagerCallBack");
            }
            // Notification type 3 takes priority whenever kuqun is playing or PlaybackFlag is
            // active. Otherwise FM mode uses type 2 and ordinary playback uses type 1.
            if (!PlaybackServiceUtil.isKuqunPlaying() && !PlaybackFlag.isActive()) {
                if (KGFmPlaybackServiceUtil.isFmMode()) {
                    if (mediaSessionHelper != null) {
                        mediaSessionHelper.showNotification(2, currentPlayState);
                    }
                } else if (mediaSessionHelper != null) {
                    mediaSessionHelper.showNotification(1, currentPlayState);
                }
            } else if (mediaSessionHelper != null) {
                mediaSessionHelper.showNotification(3, currentPlayState);
            }
        }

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

        @Override
        public void onPlayComplete() {
            // Drop any pending completion message first, so that completions reported in quick
            // succession are handled once, 300 ms after the last one.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 300L);
            channelController.setActive(false);
        }

        @Override
        public void onPlayError(boolean success) {
            // Only one error message (4) is queued at a time. A newer error replaces an older one
            // and resets the 1000 ms delay, and the flag travels in msg.obj as a Boolean.
            handler.removeMessages(4);
            Message msg = handler.obtainMessage(4);
            msg.obj = Boolean.valueOf(success);
            handler.sendMessageDelayed(msg, 1000L);
            channelController.setActive(false);
        }

        @Override
        public void requestFocus() {
            if (audioFocusHelper != null) {
                audioFocusHelper.requestFocus();
            }
        }

        @Override
        public void resetPlayFlags() {
            CommonServiceUtil2.setPlayReady(false);
            CommonServiceUtil2.setPlayPending(false);
        }

        @Override
        public boolean isFocusGranted() {
            return audioFocusHelper.isFocusGranted();
        }

        @Override
        public void onMusicChanged(KGMusicWrapper wrapper) {
            if (channelController != null) {
                channelController.updateSong(SongWrapperUtil.toSong(wrapper));
            }
        }

        @Override
        public boolean isFileMgrBound() {
            return FileMgrServiceHelper.getInstance(KugouPlaybackService.this).isBound();
        }

        @Override
        public void setFileMgrBound(boolean flag) {
            FileMgrServiceHelper.getInstance(KugouPlaybackService.this).setBound(flag);
        }

        @Override
        public void onChannelChanged(Channel channel) {
            if (channelController != null) {
                channelController.updateChannel(channel);
            }
        }

        @Override
        public int getPlayerOwner() {
            return PlayerOwner.getInstance().getOwner();
        }
    };
    private final FmPlayerCallback fmController = new FmPlayerCallback() {

        @Override
        public void onPlayStateChanged(int stateWhenChannged) {
            if (DebugLog.isDebug) {
                DebugLog.e("showNotification", "KGFmPlayerManagerCallBack");
            }
            // FM state changes update the notification only for owners 1, 0, -1, 2 and 7. For any
            // other owner the FM callback leaves the notification as it is.
            if (PlayerOwner.getInstance().getOwner() == 1
                    || PlayerOwner.getInstance().getOwner() == 0 || PlayerOwner.getInstance().getOwner() == -1
                    || PlayerOwner.getInstance().getOwner() == 2
                    || PlayerOwner.getInstance().getOwner() == 7) {
                mediaSessionHelper.showNotification(2, stateWhenChannged);
            }
        }

    };
    public final CommonServiceUtil2.ServiceStateListener playbackListener = new CommonServiceUtil2.ServiceStateListener() {
        @Override
        public void onConnectionChanged(boolean connected) {
            // The listener removes itself after the first connect or disconnect callback. Kuqun
            // playback is therefore started at most once per registration.
            if (connected) {
                PlaybackServiceUtil.playKuqun(KuqunPrefs.getInstance().getId(), (KuqunPlayCallback) null, "");
            }
            CommonServiceUtil2.removeListener(KugouPlaybackService.this.playbackListener);
        }

        @Override
        public void onDisconnected() {
            CommonServiceUtil2.removeListener(KugouPlaybackService.this.playbackListener);
        }
    };
    /**
     * A no-argument Handler binds to the looper of the thread that builds the service. This work
     * does not run on the background playback thread.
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

    public KGFmPlayerManager getFmManager() {
        return KGFmPlayerManager.getInstance();
    }

    @Override
    public void onCreate() {
        if (DebugLog.isDebug) {
            DebugLog.d("exit", "playback service created " + this.toString());
        }
        // The service is marked not ready before anything else in creation runs.
        PlaybackServiceUtil.setServiceReady(false);
        super.onCreate();

        PlayerManager.getInstance().init(KGCommonApplication.getContext(), "KugouPlaybackService");

        playerManager = KGPlayerManager.getInstance();
        playbackUtil = RingtonePlayerManager.getInstance();

        // assign all members into PlayControl class
        PlayControl.getInstance().registerMember(getPlayerManager());
        PlayControl.getInstance().registerMember(getFmManager());
        PlayControl.getInstance().registerMember(getPlaybackUtil());

        if (SettingPreferences.getInstance().isShowFmbar()) {
            PlayerOwner.getInstance().pushOwner(1);
        }

        getPlayerManager().setListener(playerManagerCallback);
        getFmManager().setListener(fmController);

        int storedValue = CommonSettingPrefs.getInstance().getStoredValue();
        VariableStore.getInstance().putInt(10041, storedValue);

        initServices();

        // The looper is only available after start(), so the thread must be started before
        // PlaybackHandler is built.
        handlerThread = new HandlerThread("KugouPLaybackService$backgroundThread");
        handlerThread.start();
        handler = new PlaybackHandler(handlerThread.getLooper());

        // The library directory is set before PlayerLibraryLoader.load(), and message 0 is sent
        // only after loading.
        String path = getApplicationInfo().dataDir + "/lib/";
        LibPathUtil.setLibDir(path);

        PlayerLibraryLoader.load();
        handler.sendEmptyMessage(0);

        // The configured retry count can only raise the player's maximum, never lower it. For
        // example, with a current max of 3, a config of 5 sets 5 and a config of 2 leaves 3.
        int maxReTryCount = ConfigManager2.getInstance().getInt(AppConfigKeys.PLAY_MAX_RETRY_COUNT);
        if (maxReTryCount > getPlayerManager().getMaxRetry()) {
            getPlayerManager().setMaxRetry(maxReTryCount);
        }
        if (AudioSettingsPreferences.getInstance().isDlnaOn()) {
            getPlayerManager().isDlnaSearching();
        }
        BroadcastUtils.send(new Intent("com.zaltatro.android.action.playback_service_created"));
        getPlayerManager().clearLoadingRadio();

        HeadsetManager.getInstance().setHandler(new HeadsetKeyHandler(this.getApplicationContext()));
        PlayerOwner.getInstance().addListener(this);
        MediaPlayerNotifier notifier = MediaPlayerNotifier.getInstance(this
                .getApplicationContext());
        NotificationRegistry.getInstance(this.getApplicationContext())
                .register(2, notifier);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        if (DebugLog.isDebug) {
            DebugLog.d("PlaybackService", "----------onBind-------------");
        }
        return binder;
    }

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
        // service stops itself only when neither player is playing and audio focus is not busy.
        if (getPlayerManager().isPlaying() || getFmManager().isPlaying() || audioFocusHelper.isBusy()) {
            return true;
        } else {
            stopSelf(lastStartId);
        }
        return true;
    }

    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (DebugLog.isDebug) {
                DebugLog.e("exit", action);
            }
            // The queue is saved before the change is reported. The reload flag is set only when
            // no sdcard remains after the eject.
            if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                getPlayerManager().saveQueue(true);
                onQueueChanged(intent.getData().getPath());
                if (!DisplayUtils.hasSdcard()) {
                    showLongMsg(getString(com.zaltatro.common.R.string.no_sdcard));
                    isReadyFlag = true;
                }

            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // A mount reloads the queue only after an eject that left no sdcard, and the flag
                // is cleared afterwards so later mounts do nothing.
                if (isReadyFlag) {
                    // playMode counts how many times a remount has reloaded the queue.
                    playMode++;
                    // The reload is marked pending before reloadQueue runs.
                    getPlayerManager().markReloadPending();
                    getPlayerManager().reloadQueue();
                    notifyStateChanged("com.zaltatro.android.music.listchanged");
                    StorageRefreshUtil.refresh(getBaseContext());
                    // Background sync runs on TaskExecutor instead of the receiver's thread.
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

    private final BroadcastReceiver avatarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.zaltatro.android.music.notificationavatarchanged".equals(action)) {
                final String avatarPath = intent.getStringExtra("bar_avatar");

                // While kuqun or PlaybackFlag owns the notification (type 3), avatar changes are
                // ignored so they do not overwrite it.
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

        private void updateAvatar(final String avatarPath) {
            // The second argument matches statePlaying (1) and statePaused (2). Every non-playing
            // state shows as paused.
            if (getPlayerManager().isPlaying()) {
                mediaSessionHelper.showNotificationWithAvatar(1, 1, avatarPath);
            } else {
                mediaSessionHelper.showNotificationWithAvatar(1, 2, avatarPath);
            }
        }
    };

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final String cmd = intent.getStringExtra("command");
            // Each command is accepted either as a "command" extra or as an action. Only the first
            // matching branch runs.
            if ("next".equals(cmd) || "com.zaltatro.android.music.musicservicecommand.next".equals(action)) {
                getPlayerManager().skipNextWithFlags(true, true);
            } else if ("previous".equals(cmd) || "com.zaltatro.android.music.musicservicecommand.previous".equals(action)) {
                getPlayerManager().handlePrevious(true);
            } else if ("pause".equals(cmd) || "com.zaltatro.android.music.musicservicecommand.pause".equals(action)
                    || "music_alarm_stop_action".equals(action)) {
                // Pause also pauses FM, so a pause request silences both players.
                getPlayerManager().pause();
                KGFmPlaybackServiceUtil.pauseFm();
            } else if ("stop".equals(cmd)) {
                // "stop" is a pause plus a rewind to 0. The player and queue stay loaded.
                getPlayerManager().pause();
                getPlayerManager().seekTo(0);
            } else if ("com.zaltatro.android.music.musicservicecommand.switch_playmode".equals(action)
                    || "switchplaymode".equals(cmd)) {
                // When there are no extras, or the PlayMode key is missing, -1 is passed through
                // to switchPlayMode unchanged.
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
                KGMusicWrapper file = getPlayerManager().getCurrentMusic();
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
                // These are the BluetoothProfile connection states. CONNECTING (1) counts as
                // connected, and DISCONNECTING (3) counts as disconnected. Any other value is
                // ignored.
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
                // The lock-screen key is acted on only when the lock-screen setting is on and the
                // MIUI check passes. It is also skipped while A2DP audio is on.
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
}
