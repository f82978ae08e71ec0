package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.android.netmusic.radio.runner.RunningRadioPlayerHelper;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.protocol.TrackRiskModel;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.player.kgplayer.PlayerErrorCodes;
import com.zaltatro.common.player.kgplayer.PlayerUtil;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.player.manager.RemotePlayer;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.cache.PlayCacheListener;
import com.zaltatro.framework.musicfees.feesmgr.FeesUpdateManager;
import com.zaltatro.framework.musicfees.feesmgr.status.FeeStatusFactory;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.PlayErrorInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.log.AppLog;
import java.util.List;

public class KGPlayerManager extends QueuePlayerManager<KGMusicWrapper> implements KugouPlaybackAction {
    /**
     * Static, so stalls are counted across all instances, not per song.
     */
    public static int bufferCount3;
    public static int sPlayCount = 0;
    public int playMode2;
    private PlaybackHook playbackHook;
    private int lastPosition;
    private boolean buffering = false;

    private boolean cachePending = false;
    /**
     * Compared against QUALITY_LOW when a track is not found, to decide on a high-quality retry.
     */
    private int qualityLevel = AudioQuality.QUALITY_NONE.getCode();
    private int errorCount = 0;

    public long seekTarget = -1L;


    @Override
    protected void dispatchInfo(int what, int extra, String data) {
        // The base class gets null data; data is only logged here.
        super.dispatchInfo(what, extra, null);
        AppLog.info("KGPlayerManager", "onInfo what:" + what + ",extra:" + extra + ",data:" + data);
        // what 0 runs the buffer-not-enough path, 1 the resume-after-buffering path, and 2 carries
        // a play status in extra.
        switch (what) {
            case 0:
                notifySessionChanged(getPlayStatus2(), 0, false);
                handleBufferNotEnough();
                PlayerApmMonitor.getInstance().onRenderStart();

                if (canSeek() && isPlaying()) {
                    recordPlayStatus(2);
                }
                break;
            case 1:
                notifySessionChanged(getPlayStatus2(), 1, false);
                showMessage("com.zaltatro.android.buffering_resume_play");
                if (isKuqunMode()) {
                    PlayerApmMonitor.getInstance().reportNetPlay(currentMedia,
                            ApmDataEnum.APM_KUQUN_BUFFERING, true, null);
                } else {
                    PlayerApmMonitor.getInstance().reportNetPlay(currentMedia,
                            ApmDataEnum.APM_SONG_BUFFERING, true, null);
                }
                PlayerApmMonitor.getInstance().onRecover(KGPlayerManager.this.isPlaying());

                if (canSeek() && isPlaying()) {
                    recordPlayStatus(1);
                }
                break;
            case 2: {
                int status = extra;
                // Only play statuses 5, 6 and 8 produce notifications; others are ignored.
                if (status == 5 || status == 6 || status == 8) {
                    notifySessionChanged(status, -1, false);
                    if (status == 5) {
                        recordPlayStatus(1);
                    }

                    // The state-change broadcast goes out when bufferCount is 0, or on status 5
                    // when it is not, which also resets bufferCount to 0. With bufferCount 0 and
                    // status 5 it is sent once, not twice.
                    if (bufferCount == 0) {
                        showMessage("com.zaltatro.android.music.playstatechanged");
                    }
                    if (bufferCount != 0 && status == 5) {
                        showMessage("com.zaltatro.android.music.playstatechanged");
                        bufferCount = 0;
                    }
                    showMessage("com.zaltatro.android.music.listchanged");

                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Releases the cache listener and counts the stall only while buffering. setNewMode runs
     * either way.
     */
    public void handleBufferNotEnough() {
        showMessage("com.zaltatro.android.play_buffering");
        if (buffering) {
            if (buffering && cacheListener != null) {
                cacheListener.release();
            }
            KGPlayerManager.bufferCount3++;
            AppLog.warn("KGPlayerManager", "onBufferNotEnoughPause: 缓冲次数 = " + KGPlayerManager.bufferCount3);

            // The first counted stall leaves the APM buffer start time alone; from the second on
            // it is reset to now. elapsedRealtime is monotonic, so wall-clock changes do not skew
            // the measured buffering time.
            if (KGPlayerManager.bufferCount3 > 1) {
                PlayerApmMonitor.getInstance();
                PlayerApmMonitor.bufferStartTime = SystemClock.elapsedRealtime();
            }
        } else if (DebugLog.enabled) {
            DebugLog.log("PanBC", "缓冲次数false");
        }

        setNewMode(true);
        if (buffering) {
            PlaybackServiceUtil.resumeInBackground();
        }

        // While auto radio is active a stall is reported as a download timeout with code 1020.
        if (isAutoRadioActive()) {
            final PlayErrorInfo errorInfo = new PlayErrorInfo();
            errorInfo.setMessage(getStringResource(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));
            errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1020.getCode());
            onPlayErrorDefault(errorInfo);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        // The start-buffer broadcast is sent only after super returns, so it does not go out if
        // preparing throws.
        if (buffering) {
            showMessage("com.zaltatro.android.music.startbuffer");
        }
    }

    @Override
    public void prepareAsync() {
        super.prepareAsync();
        if (buffering) {
            showMessage("com.zaltatro.android.music.startbuffer");
        }
    }

    @Override
    public void notifySeekComplete() {
        AppLog.info("KGPlayerManager",
                "onSeekComplete isPlaying:" + KGPlayerManager.this.isPlaying()
                        + ", CurrentPosition = " + getDuration()
        );

        // The play status is recorded even in DLNA mode; only the steps after the DLNA check are
        // skipped.
        if (canSeek() && isPlaying()) {
            recordPlayStatus(1);
        }
        if (isDlnaActive()) {
            return;
        }

        super.notifySeekComplete();

        notifySessionChanged(getPlayStatus2(), 3, false);

        // playMode2 holds a pending seek that the progress report applies on restore. Clearing it
        // here stops a finished seek from being replayed on the next report.
        playMode2 = 0;

        if (bufferCount == 0) {
            showMessage("com.zaltatro.android.music.playstatechanged");
        }
        showMessage("com.zaltatro.android.music.listchanged");

        PlayerApmMonitor.getInstance().onBufferStart(isPlaying());
    }

    @Override
    public void onPrepared() {
        if (DebugLog.enabled) {
            DebugLog.log("KGPlayerManager", "onPrepared");
        }

        PlayerApmMonitor.getInstance().onPrepared();

        if (isDlnaActive()) {
            recordPlayStatus(1);
            onStartPlay();
            return;
        }

        // A successful prepare resets the error and cache counters. The DLNA path above returns
        // before this and keeps them.
        errorCount = 0;
        cacheCount = 0;
        cacheValid = false;

        if (isKuqunMode())
            PlayerApmMonitor.getInstance().reportKuqunPlay(true, 0);

        // Clears the forbidden flag and sets charge type 0 for the prepared song.
        applyQueueState(false, 0);
        pausedFlag = true;

        DebugLog.log("KGPlayerManager", "onPreparedDo isNetplay " + KGPlayerManager.this.isLocalOnly() + ", isPlaying:" + KGPlayerManager.this.isPlaying() + ", CurrentPosition = " + KGPlayerManager.this.getDuration());

        // Progress is reported before super.onPrepared(), so the restore and pending seek run
        // ahead of the base class.
        reportPlayProgress((long) KGPlayerManager.this.getPosition());

        super.onPrepared();
        showMessage("com.zaltatro.android.buffering_resume_play");

        if (RunnerManager.isRunningMode())
            RunningRadioPlayerHelper.incrementCounter();

        // Caching is requested only while buffering, and only with both a listener and a current
        // media present.
        if (buffering && cacheListener != null && currentMedia != null) {
            LoginManager.refresh();
            cacheListener.cache(currentMedia.getId());
        }
    }

    @Override
    public void play() {
        // When the wrapper is taken by addMusicWrapper, playback, the APM start and onStartPlay
        // are all skipped.
        if (CommonServiceUtil2.addMusicWrapper(PlaybackServiceUtil.getCurrentWrapper()))
            return;

        super.play();
        PlayerApmMonitor.getInstance().onPlayStart();
        onStartPlay();
    }

    @Override
    protected void onReadyNotAutoPlay() {
        super.onReadyNotAutoPlay();

        notifySessionChanged(getPlayStatus2(), -1, false);

        try {
            // The remote release runs only in kuqun mode. A RemoteException from it is logged and
            // does not propagate.
            if (audioPlayer != null && isKuqunMode())
                audioPlayer.onRelease();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean isStreamActive() {
        int status = player.getStreamStatus();
        if (DebugLog.enabled) {
            DebugLog.log("KGPlayerManager",
                    "AudioPlayerStatus " + "kgPlayer.getStreamStatus() = " + status
                            + ", kgPlayer.getStreamErrorCode() = " + player.getStreamErrorCode()
            );
        }

        return status == 3 || status == 4 || status == 5;
    }

    /**
     * Handles stream errors 109, 116 and 118 only while the stream status is 3, 4 or 5, and
     * returns true for them. Anything else returns false so the caller keeps going.
     */
    private boolean handleStreamError() {
        int streamStatus = player.getStreamStatus();
        int streamErrorCode = player.getStreamErrorCode();

        if (DebugLog.enabled) {
            DebugLog.log("KGPlayerManager",
                    "AudioPlayerStatus " + "kgPlayer.getStreamStatus() = " + streamStatus
                            + ", kgPlayer.getStreamErrorCode() = " + streamErrorCode
            );
        }

        if (streamStatus == 3 || streamStatus == 4 || streamStatus == 5) {
            if (streamErrorCode == 109) {
                if (!NetworkUtils.isSpecialNetwork(context)) {
                    final PlayErrorInfo errorInfo = new PlayErrorInfo();
                    errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));
                    errorInfo.setErrorCode(PlayErrorInfo.ERROR_CODE_DEFAULT);
                    reportPlayerEvent(currentMedia, 12, -1);
                } else {
                    // On a special network over Wi-Fi, code 109 only gets the APM report below.
                    if (!NetworkUtils.isWifi(context)) {
                        resetPlaybackState();
                        dispatchIntent(new Intent("com.zaltatro.viper.action.traffic.protection"));
                    }
                }
                PlayerApmMonitor.getInstance().onError(
                        PlayerErrorCodes.ErrorCode.ErrorCode_1022.getCode(), streamStatus, streamErrorCode
                );

                return true;
            } else if (streamErrorCode == 116) {
                PlayerApmMonitor.getInstance().onError(
                        PlayerErrorCodes.ErrorCode.ErrorCode_1024.getCode(), streamStatus, streamErrorCode
                );

                resetPlaybackState();
                dispatchIntent(new Intent("com.zaltatro.viper.action.show_offline_dialog"));

                return true;
            } else if (streamErrorCode == 118) {
                PlayerApmMonitor.getInstance().onError(
                        PlayerErrorCodes.ErrorCode.ErrorCode_1013.getCode(), streamStatus, streamErrorCode
                );

                resetPlaybackState();
                dispatchIntent(new Intent("com.zaltatro.viper.action.traffic.protection"));

                return true;
            }
        }

        return false;
    }

    /**
     * Drops the volume level to 2, turns the keep-screen-on flag off, refreshes state and list
     * listeners, and pauses background tasks.
     */
    protected void resetPlaybackState() {
        setLastVolumeLevel(2);

        dispatchIntent(new Intent("com.zaltatro.android.play_view_screen_on_action").putExtra("screen_on", false));
        showMessage("com.zaltatro.android.music.playstatechanged");
        showMessage("com.zaltatro.android.music.listchanged");

        backgroundTasks.onPaused();
    }

    // Updates the charge type (unless -1) and the forbidden flag of the current song.
    private void applyQueueState(boolean forbidden, int chargeType) {
        // No-op without a current song. The queue-changed broadcast is sent only when the
        // forbidden flag actually changes, so repeated calls do not spam it.
        if (currentMedia != null) {
            if (chargeType != -1) {
                currentMedia.setChargeType(chargeType);
            }
            if (currentMedia.isForbidden() != forbidden) {
                currentMedia.setForbidden(forbidden);
                showMessage("com.zaltatro.android.music.queuechanged");
            }
        }
    }

    class QueueEntry {
        public QueueEntry(KGMusicWrapper wrapper, int index, long start_time, long end_time) {
            this.wrapper = wrapper;
            this.index = index;
            this.startTime = start_time;
            this.endTime = end_time;
        }

        public int index;
        public long startTime;
        public long endTime;
        public KGMusicWrapper wrapper;

    }

    private boolean isLoading;
    public final int STATE_LOADING;
    public final int STATE_PLAYING;
    public final int STATE_PAUSED;
    public final int stateSeeking;
    public final int modePrepare;

    private boolean autoPlayPending;
    private boolean dlnaEnabled;
    private boolean isRestoring;
    private boolean isDirty;
    private final List<KGMusicWrapper> queuedWrappers;
    public boolean isEncrypted;

    private long lastSeekTime;
    private int bufferCount;
    private boolean cacheValid;
    public boolean cacheWarmed;
    public int cacheCount;
    protected RemotePlayer audioPlayer;
    private long recordTime;
    private Context context;
    public PlayerHandler handler;
    private final PlayCacheListener cacheListener;
    private ChangeNotifier backgroundTasks;

    /**
     * Immutable snapshot fields. The items list is stored as passed, so later changes to that list
     * show through.
     */
    private static class QueueSnapshot {
        public QueueSnapshot(List<QueueEntry> items, int index, boolean shuffle, boolean repeat,
                             boolean fromUser, boolean fromUser2, boolean force, String tag,
                             boolean cached, boolean cached2, int count) {
            this.items = items;
            this.repeat = repeat;
            this.shuffle = shuffle;
            this.index = index;
            this.fromUser = fromUser;
            this.fromUser2 = fromUser2;
            this.force = force;
            this.tag = tag;
            this.cached = cached;
            this.cached2 = cached2;
            this.count = count;
        }

        public final List<QueueEntry> items;
        public final int index;
        public final boolean repeat;
        public final boolean shuffle;
        public final boolean fromUser;
        public final boolean fromUser2;
        public final boolean force;
        public final String tag;
        public final boolean cached;
        public final boolean cached2;
        public final int count;
    }

    /**
     * True only on a special network where handleNetworkRestriction(false) reports no restriction.
     */
    private boolean canRetryOnSpecialNetwork() {
        return NetworkUtils.isSpecialNetwork(KGCommonApplication.getContext()) && !handleNetworkRestriction(false);
    }

    /**
     * Returns true when the error was consumed here. Codes 6 and 102/103/126–129 can break out and
     * return false, leaving the caller to handle them.
     */
    public boolean handleNetPlayError(int eof, int errorCode) {
        AppLog.warn("KGPlayerManager", "onNetPlayError: eof = " + eof + ", errorCode = " + errorCode);


        // eof and errorCode both 0 is treated as a download timeout with code 1026.
        if (eof == 0 && errorCode == 0) {
            final PlayErrorInfo errorInfo = new PlayErrorInfo();
            errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));
            int errorCodeUi = PlayerErrorCodes.ErrorCode.ErrorCode_1026.getCode();
            errorInfo.setErrorCode(errorCodeUi);
            PlayErrorInfo info = errorInfo;
            onPlayErrorDefault(info);
            return true;
        }

        switch (errorCode) {
            case 6:
                // Code 6 is reported only with an active data network and a remote that is not
                // ready; otherwise it returns false.
                if (DisplayUtils.isDataNetworkActive(context)) {
                    if (!PlaybackServiceUtil.isRemoteReady()) {
                        final PlayErrorInfo errorInfo = new PlayErrorInfo();
                        errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_no_exit));
                        errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1015.getCode());
                        onPlayErrorDefault(errorInfo);

                        return true;
                    }
                }
                break;

            case 18:
            case 21:
            case 120: {
                // A paid-track error first asks for a retry at the next quality level. Only when
                // that is refused is the song marked with charge type 1 (trans-param on) or 2 and
                // an error raised.
                final int rate = nextQualityLevel();
                if (retryWithQuality(currentMedia.getMusic(), rate, true))
                    return true;

                PlayErrorInfo errorInfo = new PlayErrorInfo();
                if (currentMedia != null) {
                    if (MusicTransParamUtils.isTransParamOn(currentMedia.getTransParam())) {
                        applyQueueState(false, 1);
                        errorInfo.setMessage("会员歌曲不能免费试听，付费后畅享");
                    } else {
                        errorInfo.setMessage("该歌曲需单独购买后畅享");
                        applyQueueState(false, 2);
                    }
                } else {
                    errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_needcharge));
                }

                // 18 and 120 report 1012, 21 reports 1025.
                if (errorCode == 18 || errorCode == 120 || errorCode == 122) {
                    int errorCodeUi = PlayerErrorCodes.ErrorCode.ErrorCode_1012.getCode();
                    errorInfo.setErrorCode(errorCodeUi);
                } else if (errorCode == 21) {
                    int errorCodeUi = PlayerErrorCodes.ErrorCode.ErrorCode_1025.getCode();
                    errorInfo.setErrorCode(errorCodeUi);
                }

                reportPlayerEvent(currentMedia, 19, errorCode);
                onPlayError(errorInfo, eof, errorCode);
                if (currentMedia != null) {
                    FeesUpdateManager.broadcastError(FeeStatusFactory.create(currentMedia.getHash(), currentMedia.getMixId(), currentMedia.getMusic()));
                }
                return true;
            }

            case 19:
            case 121:
            case 123: {
                PlayErrorInfo errorInfo2 = new PlayErrorInfo();
                errorInfo2.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_forbidden));
                errorInfo2.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1017.getCode());
                // Marks the song forbidden; -1 leaves its charge type unchanged.
                applyQueueState(true, -1);
                reportPlayerEvent(currentMedia, 19, errorCode);
                onPlayError(errorInfo2, eof, errorCode);
                if (currentMedia != null) {
                    FeesUpdateManager.broadcastError(FeeStatusFactory.create(currentMedia.getHash(), currentMedia.getMixId(), currentMedia.getMusic()));
                }
                return true;
            }

            case 20:
                if (DebugLog.enabled)
                    DebugLog.log("KGPlayerManager", "FileManagerErrorCode.TRACKER_M4A_NOTFOUND:");

                PlayerApmMonitor.getInstance().onError(PlayerErrorCodes.ErrorCode.ErrorCode_1019.getCode(), eof, errorCode);
                // At low quality a missing track is retried once at high quality through handler
                // message 12; at any other quality it falls through to the hash-update retry of
                // case 36 with the current size.
                if (qualityLevel == AudioQuality.QUALITY_LOW.getCode()) {
                    handler.obtainMessage(12, AudioQuality.QUALITY_HIGH.getCode(), 0, currentMedia).sendToTarget();
                    return true;
                }
                // otherwise falls through
            case 36: {
                retryOnHashUpdateFail(getCurrentSize2());
                return true;
            }
            case 32: {
                dispatchIntent(new Intent("com.zaltatro.viper.action_play_gray_list_music"));
                reportPlayerEvent(currentMedia, 13, errorCode);

                PlayErrorInfo errorInfoGray = new PlayErrorInfo();
                errorInfoGray.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1064.getCode());
                errorInfoGray.setMessage("灰名单歌曲");

                boolean showDialog = false;
                onPlayErrorWithRetry(errorInfoGray, eof, errorCode, showDialog);
                return true;
            }
            case 33: {
                PlayErrorInfo errorInfoApp = new PlayErrorInfo();
                String msg = "切歌太频繁了，请先休息一下";
                errorInfoApp.setMessage(msg);
                errorInfoApp.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1302.getCode());

                boolean showDialog = false;
                onPlayErrorWithRetry(errorInfoApp, eof, errorCode, showDialog);

                // The current id is stored as the error hash after the error has been dispatched.
                TrackRiskModel.getInstance().setErrorHash("" + PlaybackServiceUtil.getCurrentId());

                return true;
            }
            case 102:
            case 103:
            case 126:
            case 127:
            case 128:
            case 129:
                // Auto radio is enabled for all of these codes, even when the method ends up
                // returning false.
                enableAutoRadio();

                // A timeout is raised only while a data network is active. When not ready to play,
                // it is raised only if the player itself is ready; otherwise this breaks and
                // returns false.
                if (DisplayUtils.isDataNetworkActive(context)) {
                    if (!isReadyToPlay()) {
                        if (isPlayerReady()) {
                            final PlayErrorInfo errorInfo = new PlayErrorInfo();
                            errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));
                            errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1027.getCode());
                            onPlayErrorDefault(errorInfo);
                            return true;
                        }
                    } else {
                        final PlayErrorInfo errorInfo = new PlayErrorInfo();
                        errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));
                        errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1027.getCode());
                        onPlayErrorDefault(errorInfo);
                        return true;
                    }
                }
                break;
            case 107: {
                final PlayErrorInfo errorInfo3 = new PlayErrorInfo();
                errorInfo3.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));
                errorInfo3.setErrorCode(errorCode);
                errorInfo3.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1028.getCode());
                reportPlayerEvent(currentMedia, 11, -1);
                onPlayError(errorInfo3, eof, errorCode);
                return true;
            }
            case 115:
                PlayerApmMonitor.getInstance().onError(
                        PlayerErrorCodes.ErrorCode.ErrorCode_1010.getCode(), eof, errorCode);

                BroadcastUtils.send(new Intent("com.zaltatro.android.updata_buffering"));
                return true;
            case 116:
                PlayerApmMonitor.getInstance().onError(
                        PlayerErrorCodes.ErrorCode.ErrorCode_1024.getCode(), eof, errorCode);

                // On a special network that handleNetworkRestriction does not block, the same
                // media is replayed from lastPosition. Otherwise loading is flagged and the
                // offline dialog is requested. Either way the error counts as handled.
                if (canRetryOnSpecialNetwork()) {
                    playWrapperAt(getMedia(), true, lastPosition);
                    return true;
                } else {
                    isLoading = true;

                    dispatchIntent(new Intent("com.zaltatro.viper.action.show_offline_dialog"));
                    return true;
                }
            case 118:
                PlayerApmMonitor.getInstance().onError(
                        PlayerErrorCodes.ErrorCode.ErrorCode_1013.getCode(), eof, errorCode);

                // Same retry-or-block rule as 116, but blocking shows the traffic-protection
                // screen.
                if (canRetryOnSpecialNetwork()) {
                    playWrapperAt(getMedia(), true, lastPosition);
                    return true;
                } else {
                    isLoading = true;

                    dispatchIntent(new Intent("com.zaltatro.viper.action.traffic.protection"));
                    return true;
                }
            default: {
                // For 137 the local file is deleted only when the download record is in state 1
                // and the file exists. This happens before the error is reported.
                if (errorCode == 137) {
                    KGFileDownloadInfo downloadInfo = FileManager.getInstance().getDownloadInfoByKey(getMedia().getId());
                    String filePath = getMedia().getPath();
                    if (downloadInfo.getState() == 1 && FileUtils.exists(filePath)) {
                        FileUtils.delete(filePath);
                    }
                }
                final PlayErrorInfo errorInfo = new PlayErrorInfo();
                errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));

                if (errorCode == 4096) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1051.getCode());
                } else if (errorCode == 4097) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1052.getCode());
                } else if (errorCode == 106) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1053.getCode());
                } else if (errorCode == 119) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1054.getCode());
                } else if (errorCode == 109) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1055.getCode());
                } else if (errorCode == 110) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1056.getCode());
                } else if (errorCode == 13) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1057.getCode());
                } else if (errorCode == 14) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1058.getCode());
                } else if (errorCode == 15) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1059.getCode());
                } else if (errorCode == 16) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1060.getCode());
                } else if (errorCode == 105) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1061.getCode());
                } else if (errorCode == 22) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1062.getCode());
                } else if (errorCode == 23) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1063.getCode());
                } else {
                    // Codes without a mapping are shifted by 2000 so they stay apart from the
                    // mapped UI codes, e.g. 140 becomes 2140.
                    errorInfo.setErrorCode(errorCode + 2000);
                }
                reportPlayerEvent(currentMedia, 13, errorCode);
                onPlayError(errorInfo, eof, errorCode);
                return true;
            }
        }
        return false;
    }

    private void reportPlayProgress(long position) {
        if (dlnaEnabled) {
            reloadSongIfNeeded();
        }
        if (cachePending) {
            cachePending = false;
            PlaybackServiceUtil.notifyCacheComplete();
            BroadcastUtils.send(new Intent("com.zaltatro.viper.action.cache_complete"));
        }
        if (isLocalOnly()) {
            try {
                // With neither a restore nor a dirty flag, an intercepting hook or a warmed cache
                // returns early, which also skips the download-service position update below.
                if (!isRestoring && !isDirty) {
                    if (playbackHook != null && playbackHook.isIntercepting()) {
                        return;
                    }
                    if (cacheWarmed) {
                        return;
                    }
                } else {
                    // Restore path: apply the pending seek (not in kuqun mode), then either start
                    // playback when dirty or mark auto-play as pending. Both flags end cleared, so
                    // this runs once per restore.
                    isRestoring = false;
                    if (playMode2 != 0) {
                        if (!isKuqunMode()) {
                            seekTo(playMode2);
                        }
                        playMode2 = 0;
                    }
                    if (isDirty) {
                        startPlayback();
                    } else if (DisplayUtils.isAutoPlayAllowed(getAppContext())) {
                        autoPlayPending = true;
                    }
                    isDirty = false;
                }
            } catch (Exception e) {
                isEncrypted = false;
            }
            // Error is caught as well as Exception, so a failing position update never escapes the
            // progress report.
            try {
                // position is in milliseconds, the download service takes seconds
                DownloadFacade.updatePlayPosition(getMedia().getId(), (int) (position / 1000L));
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    public AudioInfo getAudioInfo(String path) {
        long currentTimeMillis = System.currentTimeMillis();
        AudioInfo info = PlayerUtil.getInstance().getAudioInfo(path);
        long elapsed = System.currentTimeMillis() - currentTimeMillis;
        if (elapsed > 200L && !TextUtils.isEmpty(path)) {
            new StringBuilder().append(" ").append(path).append(" ").append(elapsed);
        }
        return info;
    }
}
