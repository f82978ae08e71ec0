package com.zaltatro.framework.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.android.kuqun.player.KuqunPlayListener;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayerController;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.android.lyric.utils.OSType;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.fm.FmModuleHelper;
import com.zaltatro.common.notification.NotificationCallback;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.player.PlayerMemberManager;
import com.zaltatro.common.player.PlayerOwnerManager;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavoriteUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.player.PlayerManager;
import com.zaltatro.framework.service.channel.ChannelOperator;
import com.zaltatro.framework.service.channel.ShakeDetector;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.ringtone.DeviceStateUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.RingtonePlayerManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * This service receives playback commands as start intents from widgets, notifications, FM and
 * ringtone, and routes them to the main, Kuqun, FM or ringtone player.
 */
public class KugouPlaybackService extends BaseService implements LockScreenReceiver.LockScreenListener, NotificationCallback, KugouPlaybackAction {

    /**
     * This is static, so it is shared by all instances and read without synchronization.
     */
    public static boolean serviceAvailable;
    public PlaybackHandler handler;
    private KGPlayerManager playerManager;
    private RingtonePlayerManager ringtonePlayerManager;
    /**
     * This stays -1 until the first non-exit start request.
     */
    private int lastStartId = -1;
    private ShakeDetector fileManager = null;
    private ChannelOperator channelController = null;
    private KuqunPlayer kuqunPlayer = null;
    private KuqunPlayerController kuqunPlayer2 = null;
    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(this);
    private final IBinder binder = new PlaybackStub();
    public final int stateStarted;
    public final int statePaused;
    private boolean isPausedFlag;
    public final CommonServiceUtil2.ServiceStateListener playbackListener;
    /**
     * This is the time in milliseconds of the last accepted desk-lyric action, read by the
     * one-second throttle.
     */
    private long lastUpdateTime;
    private boolean isExiting;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DebugLog.isDebug) {
            DebugLog.d("PlaybackService", "flags : " + flags + " , startid : " + startId);
        }
        if (intent != null && intent.getAction() != null && intent.getAction().equals("intent_action_exit_app")) {
            int sourcePid = intent.getExtras().getInt("pid", 0);
            if (DebugLog.isDebug) {
                DebugLog.w("KugouPlaybackService", "onStartCommand: sourcePid = " + sourcePid);
            }
            // Only the process that owns this service may shut it down
            if (sourcePid > 0 && sourcePid == android.os.Process.myPid()) {
                releaseResources();
                PlaybackServiceUtil.stopPlaybackService(KGCommonApplication.getContext());
                stopSelf();
            } else {
                String quit = intent.getExtras().getString("quit", "nothing");
                if (DebugLog.isDebug) {
                    DebugLog.w("KugouPlaybackService", "sourcePid = " + sourcePid + ", KugouPlaybackService: onStartCommand: quit = " + quit);
                }
            }
            // 2 is Service.START_NOT_STICKY: after being killed, the service is not restarted
            // until a new start request arrives.
            return 2;
        }

        // startId is recorded even when the intent turns out to be null.
        this.lastStartId = startId;
        String action = intent != null ? intent.getAction() : null;
        String command = intent != null ? intent.getStringExtra("command") : null;

        if (intent == null) {
            return 2;
        }
        // Any "command" extra, or any of these widget and notification actions, clears the
        // exit-app flag.
        if (command != null || "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.switch_playmode.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.switch_minilyric".equals(action) || "com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.noti".equals(action) || "com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.noti".equals(action)) {
            CommonSettingPrefs.getInstance().setExitApp(false);
        }
        // Only a "command" extra or the three widget transport actions turn traffic protection off
        // and mark it as closed by the widget.
        if (command != null || "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)) {
            CommonSettingPrefs.getInstance().setCloseTrafficProtectedByWidget(true);
            CommonSettingPrefs.getInstance().setTrafficProtected(false);
        }
        // Everything except "next" requests is handled in this branch. "next" requests fall
        // through to the final else branch below.
        if (!"next".equals(command) && !"com.zaltatro.android.music.musicservicecommand.next".equals(action) && !"com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action) && !"com.zaltatro.android.music.musicservicecommand.next.from.noti".equals(action)) {
            if ("previous".equals(command) || "com.zaltatro.android.music.musicservicecommand.previous".equals(action) || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action) || "com.zaltatro.android.music.musicservicecommand.previous.from.noti".equals(action)) {
                if (PlaybackServiceUtil.isRunnerRadioRunning()) {
                    showLongMsg(getString(R.string.show_tips_on_running_radio_prev));
                } else if (!PlaybackServiceUtil.isFeesBlocked() && !PlaybackFlag.isActive() && !KuqunPrefs.getInstance().isPlaying() && PlayerOwnerManager.getInstance().getOwner() != 6) {
                    if (intent.getBooleanExtra("fromFM", false)) {
                        KGFmPlaybackServiceUtil.setKGFmMode(0);
                        FmModuleHelper.sendFmEvent(7, 0L, 0L, 0, 0);
                    } else {
                        // A null or empty playlist is reloaded before stepping, so previous() has
                        // a queue to move in.
                        if (getPlayerManager().getPlaylist() == null || getPlayerManager().getPlaylist().size() == 0) {
                            getPlayerManager().reloadQueue();
                        }
                        getPlayerManager().previous(true);
                        showDeskLyric();
                        if (DebugLog.isDebug) {
                            DebugLog.d("hch-desklyric", "KugouPlaybackService onStartCommand fm\u7ebf\u63a7\u548c\u901a\u77e5\u680f\u4e8b\u4ef6\u5904\u7406 \u4e0a\u4e00\u66f2 showDeskLyric");
                        }
                        if ("com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action)) {
                            EasyTraceTask.submitIntent(action, intent);
                        }
                    }
                }
            } else if (!"togglepause".equals(command) && !"com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action) && !"com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(action)) {
                // "pause" and "stop" share one path. "stop" additionally sets stop mode 0 on the
                // main player.
                if ("pause".equals(command) || "stop".equals(command) || "com.zaltatro.android.music.musicservicecommand.pause".equals(action)) {
                    if (PlayerOwnerManager.getInstance().getOwner() == 6) {
                        return 2;
                    }
                    if (intent.getBooleanExtra("fromFM", false)) {
                        if (KGFmPlaybackServiceUtil.isKGFmPlaying() || KGFmPlaybackServiceUtil.isKGFmPrepared()) {
                            KGFmPlaybackServiceUtil.stopKGFm();
                            FmModuleHelper.sendFmEvent(7, 0L, 0L, 0, 0);
                        }
                    } else if (intent.getBooleanExtra("fromRingtone", false)) {
                        if (DeviceStateUtil.isRingtoneActive()) {
                            getPlaybackUtil().stopRingtone();
                        }
                    } else {
                        getPlayerManager().pause();
                        if ("stop".equals(command)) {
                            getPlayerManager().setStopMode(0);
                        }
                    }
                } else if (!"com.zaltatro.android.music.musicservicecommand.switch_playmode".equals(action) && !"switchplaymode".equals(command) && !"com.zaltatro.android.music.musicservicecommand.switch_playmode.from.noti".equals(action) && !"com.zaltatro.android.music.musicservicecommand.switch_playmode.from.widget".equals(action)) {
                    if ("com.zaltatro.android.music.musicservicecommand.switch_minilyric".equals(action)) {
                        BroadcastUtils.send(new Intent("com.zaltatro.android.music.toggle_minilyric"));
                        EasyTraceTask.submitIntent(action, intent);
                    } else if ("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar".equals(action)) {
                        KGCommonApplication.exit();
                    } else if ("com.zaltatro.android.music.musicservicecommand.unlock.mini_lyric.from.noti".equals(action)) {
                        DisplayUtils.unlockDeskLyric(getApplicationContext());
                        Intent lockIntent = new Intent("com.zaltatro.viper.minilyric.islock");
                        lockIntent.putExtra("is_lock_extra", false);
                        lockIntent.putExtra("is_from_notification", true);
                        BroadcastUtils.send(lockIntent);
                    } else if ("com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.noti".equals(action)) {
                        // There is a one-second debounce shared with openMiniLyricThrottled and
                        // closeMiniLyricThrottled through lastUpdateTime. For example, taps at 0
                        // ms and 600 ms run once, while taps at 0 ms and 1200 ms run twice. A tap
                        // that lands in the window does nothing at all.
                        if (System.currentTimeMillis() - this.lastUpdateTime > 1000L) {
                            this.lastUpdateTime = System.currentTimeMillis();
                            boolean lyricOn = AudioSettingsPreferences.getInstance().isDeskLyricOn();
                            // The float-window permission only matters when turning the lyric on.
                            // Turning it off goes ahead without the check.
                            if (!lyricOn && OSType.lacksFloatWindowPermission(getApplicationContext())) {
                                BroadcastUtils.send(new Intent("com_zaltatro_android_open_desktop_lyric_permission"));
                            } else {
                                // This flips the stored setting rather than forcing it on.
                                AudioSettingsPreferences.getInstance().setDeskLyricOn(!lyricOn);
                                showDeskLyric();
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
                        if (System.currentTimeMillis() - this.lastUpdateTime > 1000L) {
                            this.lastUpdateTime = System.currentTimeMillis();
                            hideDeskLyric();
                            // The stored setting is flipped from its current value here, while
                            // closeMiniLyricThrottled always stores false.
                            boolean lyricOn = AudioSettingsPreferences.getInstance().isDeskLyricOn();
                            AudioSettingsPreferences.getInstance().setDeskLyricOn(!lyricOn);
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
                        openMiniLyricThrottled();
                    } else if ("com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.media_session".equals(action)) {
                        closeMiniLyricThrottled();
                    } else if ("com.zaltatro.android.music.musicservicecommand.fav_song_from_noti".equals(action)) {
                        // Adding a favourite needs a logged-in user. If there is no current track,
                        // nothing happens.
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
                        // A loop count not in the list leaves nextIndex at 0, so the mode becomes
                        // 1. For example, a loop count of 3 is found at index 1 and becomes 2, and
                        // a loop count of 2 is found at index 2 and wraps to 1.
                        int loopCount = PlaybackServiceUtil.getLoopCount();
                        int nextIndex = 0;
                        for (int index = 0; index < modes.length; index++) {
                            if (loopCount == modes[index]) {
                                nextIndex = (index + 1) % modes.length;
                                break;
                            }
                        }
                        PlaybackServiceUtil.setRepeatType(modes[nextIndex]);
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.d("Notifigation", action);
                    }
                    Bundle extras = intent.getExtras();
                    // playMode stays -1 when there are no extras or no "PlayMode" key, and
                    // switchPlayMode receives it as-is.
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
                if (DebugLog.isDebug) {
                    DebugLog.w("KugouPlaybackService", "TOGGLEPAUSE ++++++ cmd = " + command + ", action = " + action);
                }
                // Toggle requests are ignored while the player owner is 6, just as pause and
                // "next" are.
                if (PlayerOwnerManager.getInstance().getOwner() == 6) {
                    return 2;
                }
                // A locked fav is saved before the toggle is dispatched.
                if (PlaybackServiceUtil.isFavLocked() && !PlaybackServiceUtil.isFavEnabled()) {
                    PlaybackServiceUtil.saveFav();
                }
                // This is equivalent to: fees blocked, PlaybackFlag active, or Kuqun playing. When
                // fees are blocked the first clause already holds, so the last clause's extra test
                // changes nothing. All three cases route the toggle to the Kuqun player instead of
                // the main player.
                if (PlaybackServiceUtil.isFeesBlocked() || PlaybackFlag.isActive() || (KuqunPrefs.getInstance().isPlaying() && !PlaybackServiceUtil.isFeesBlocked())) {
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
                            PlaybackServiceUtil.pauseKuqun();
                        } else if (!PlaybackFlag.isActive() && (!KuqunPrefs.getInstance().isPlaying() || PlaybackServiceUtil.isFeesBlocked())) {
                            if (DebugLog.isDebug) {
                                DebugLog.i("wu", "playKuqun by bg");
                            }
                            PlaybackServiceUtil.playKuqun(PlaybackServiceUtil.getBackgroundKuqunId(), (KuqunPlayListener) null, "");
                        } else {
                            if (DebugLog.isDebug) {
                                DebugLog.i("wu", "playKuqun by sp");
                            }
                            PlaybackServiceUtil.playKuqun(KuqunPrefs.getInstance().getId(), (KuqunPlayListener) null, "");
                        }
                    } else {
                        // The Kuqun player is not initialized yet, so playbackListener is
                        // registered instead of acting now.
                        CommonServiceUtil2.addListener(this.playbackListener);
                    }
                } else if (intent.getBooleanExtra("fromFM", false)) {
                    if (!KGFmPlaybackServiceUtil.isKGFmPlaying() && !KGFmPlaybackServiceUtil.isKGFmPrepared()) {
                        BroadcastUtils.send(new Intent("com.zaltatro.android.music.pause.ringtone.make"));
                        KGFmPlaybackServiceUtil.playKGFm();
                    } else {
                        KGFmPlaybackServiceUtil.stopKGFm();
                        FmModuleHelper.sendFmEvent(7, 0L, 0L, 0, 0);
                    }
                } else if (intent.getBooleanExtra("fromRingtone", false)) {
                    if (DeviceStateUtil.isRingtoneActive()) {
                        getPlaybackUtil().pauseRingtone(PlayerMemberManager.getInstance());
                    } else {
                        getPlaybackUtil().prepareRingtone();
                    }
                } else {
                    if (getPlayerManager().isLoadingRadioMode()) {
                        showLongMsg(getString(R.string.show_tips_on_loading_mode));
                    } else if (getPlayerManager().isPlaying()) {
                        // A pending auto-play is cancelled instead of pausing, since nothing is
                        // audible yet.
                        if (!getPlayerManager().isAutoPlayPending()) {
                            getPlayerManager().pause();
                        } else {
                            getPlayerManager().clearAutoPlayPending();
                        }
                        // The lyric refresh is stopped and started only for actions, never for the
                        // plain "togglepause" command extra.
                        if (!"togglepause".equals(command)) {
                            LyricRefreshManager.getInstance().stopRefresh();
                        }
                    } else {
                        // When the queue is empty, it is first reloaded synchronously. If it is
                        // still empty, loading continues in the background. Otherwise restore is
                        // skipped and playback starts, unless isLocalOnly is set.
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
                            // The ringtone-make pause broadcast goes out before main playback
                            // starts. The FM path does the same.
                            BroadcastUtils.send(new Intent("com.zaltatro.android.music.pause.ringtone.make"));
                            if (getPlayerManager().isReadyToPlay()) {
                                if (DebugLog.isDebug) {
                                    DebugLog.e("KugouPlaybackService", "---------play");
                                }
                                getPlayerManager().play();
                            } else {
                                if (DebugLog.isDebug) {
                                    DebugLog.e("KugouPlaybackService", "---------openSongList");
                                }
                                // With no current media, playback starts at index 0 of the
                                // playlist.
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
                        if (!"togglepause".equals(command)) {
                            showDeskLyric();
                            if (DebugLog.isDebug) {
                                DebugLog.d("hch-desklyric", "KugouPlaybackService onStartCommand fm\u7ebf\u63a7\u548c\u901a\u77e5\u680f\u4e8b\u4ef6\u5904\u7406 \u6682\u505c showDeskLyric");
                            }
                            LyricRefreshManager.getInstance().startRefresh();
                        }
                    }
                    // This broadcast is sent after every main-player toggle, including the
                    // loading-radio case where nothing changed.
                    BroadcastUtils.send(new Intent("com.zaltatro.android.music.minilyric_toggle_button"));
                    if ("com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)) {
                        EasyTraceTask.submitIntent(action, intent);
                    }
                }
            }
        } else if (PlaybackServiceUtil.isFeesBlocked() || PlaybackFlag.isActive() || KuqunPrefs.getInstance().isPlaying()) {
            return 2;
        } else if (PlayerOwnerManager.getInstance().getOwner() == 6) {
            return 2;
        } else {
            if (intent.getBooleanExtra("fromFM", false)) {
                KGFmPlaybackServiceUtil.setKGFmChannel(0);
                FmModuleHelper.sendFmEvent(7, 0L, 0L, 0, 0);
            } else {
                if (getPlayerManager().getPlaylist() == null || getPlayerManager().getPlaylist().size() == 0) {
                    getPlayerManager().reloadQueue();
                }
                getPlayerManager().next(true, true);
                showDeskLyric();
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
        // Any desk-lyric action accepted within the last 1000 ms, from the notification or
        // media-session paths, makes this return false without touching any state.
        if (System.currentTimeMillis() - this.lastUpdateTime <= 1000L) {
            return false;
        }
        this.lastUpdateTime = System.currentTimeMillis();
        // The lyric is switched on in three cases: it is already on, the OS needs no float-window
        // permission, or the permission is held and the OS does not always request it. Otherwise
        // the user is sent to the permission flow.
        if (AudioSettingsPreferences.getInstance().isDeskLyricOn() || !OSType.needsFloatWindowPermission()
            || (KGPermission.hasFloatWindowPermission(getApplicationContext())
                && !OSType.alwaysRequestFloatWindowPermission())) {
            AudioSettingsPreferences.getInstance().setDeskLyricOn(true);
            showDeskLyric();
            BroadcastUtils.send(new KGIntent("com_zaltatro_android_switch_lyric_status"));
            if (DebugLog.isDebug) {
                DebugLog.d("zkzhou", "statistics_notif_open_mini_lyric");
            }
        } else {
            ToastUtils.showToast(getApplicationContext(), "\u8bf7\u5148\u6253\u5f00VIPER HiFi\uff0c\u5f00\u542f\u60ac\u6d6e\u6846\u6743\u9650");
            BroadcastUtils.send(new KGIntent("com_zaltatro_android_open_desktop_lyric_permission"));
        }
        // This returns true even when only the permission prompt was shown, so that attempt still
        // starts a new one-second window.
        return true;
    }

    // Turns the desk lyric off, at most once per second; returns whether it ran
    private boolean closeMiniLyricThrottled() {
        if (System.currentTimeMillis() - this.lastUpdateTime <= 1000L) {
            return false;
        }
        this.lastUpdateTime = System.currentTimeMillis();
        hideDeskLyric();
        AudioSettingsPreferences.getInstance().setDeskLyricOn(false);
        BroadcastUtils.send(new KGIntent("com_zaltatro_android_switch_lyric_status"));
        if (DebugLog.isDebug) {
            DebugLog.d("zkzhou", "statistics_notif_close_mini_lyric");
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (DebugLog.isDebug) {
            DebugLog.d("KugouPlaybackService exit", "\u64ad\u653e\u670d\u52a1\u9000\u51fa");
        }
        // The exited flag is set first, so it already holds while the members are unregistered and
        // released.
        PlaybackServiceUtil.setExited(true);
        super.onDestroy();
        PlayerMemberManager.getInstance().unregisterMember(getPlayerManager());
        PlayerMemberManager.getInstance().unregisterMember(getFmManager());
        PlayerMemberManager.getInstance().unregisterMember(getPlaybackUtil());
        // The shared PlayerManager is released only after this service's members are unregistered
        // from PlayerMemberManager.
        PlayerManager.getInstance().release();
        releaseServices();
    }

    /**
     * serviceAvailable is false and isExiting is true only while the exit work runs. Any exception
     * is printed and swallowed, so both flags are always restored.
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
}
