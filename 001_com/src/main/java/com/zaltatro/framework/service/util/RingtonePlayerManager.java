/*
 * Singleton player manager for ringtone playback, built on BasePlayerManager. playRingtone checks
 * the path, the network and storage, then chooses between playing a local path directly and
 * playing through FileStreamHelper, which gives a local file or a stream. It turns on auto-play
 * and prepares the player. onPrepared reports statistics and starts playback through play4 once
 * isLocalOnly allows it. stop reports KPI statistics for core-player sessions of at least 5000 ms.
 * The instance id 2 matches the owner that releaseRingtone pops from PlayerOwner.
 */
package com.zaltatro.framework.service.util;

import android.content.Context;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileStreamHelper;
import com.zaltatro.common.filemanager.entity.StreamResult;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.module.ringtone.RingtoneUtils;
import com.zaltatro.common.module.ringtone.model.SimpleRingtone;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayerWrapper;
import com.zaltatro.common.player.kgplayer.PlayerSession;
import com.zaltatro.common.player.manager.BasePlayerManager;
import com.zaltatro.common.player.manager.IMedia;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.playstat.PlayStatsReporter;
import com.zaltatro.framework.playstat.impl.RingtoneStatsReporter;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiStatTask;

public class RingtonePlayerManager extends BasePlayerManager {

    /**
     * Receives the prepared report from onPrepared and the completion report from
     * onPlaybackComplete.
     */
    private final PlayStatsReporter statsReporter2;
    /**
     * The last ringtone requested. Unlike ringtone, stopRingtone does not clear it, so
     * playPendingRingtone2 can replay it. Only releaseRingtone drops it.
     */
    private SimpleRingtone pendingRingtone;
    /**
     * The ringtone that is currently active. Its being null means no ringtone is active for
     * hasRingtone, getMedia and getPath.
     */
    private SimpleRingtone ringtone;
    private boolean healthy = false;
    private Context context;
    private PlayerSession playStream;
    /**
     * True only when the ringtone went through FileStreamHelper. This gates the KPI statistics in
     * stop.
     */
    private boolean usingCorePlayer = false;

    /**
     * Zero-length array used only as a monitor object for clearRingtone.
     */
    private byte[] lock = new byte[0];

    /**
     * Keeps the last title after ringtone is cleared, so getRingtoneName can still answer.
     */
    private String ringtoneName = "";

    public static volatile RingtonePlayerManager instance;

    /**
     * Double-checked locking. The volatile field makes sure other threads see a fully constructed
     * instance.
     */
    public static RingtonePlayerManager getInstance() {
        if (instance == null) {
            synchronized (RingtonePlayerManager.class) {
                if (instance == null) {
                    instance = new RingtonePlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * initPlayer2 runs before context is set. This works because it takes the application context
     * directly rather than reading the field.
     */
    public RingtonePlayerManager() {
        initPlayer2(false);
        context = KGCommonApplication.getContext();
        statsReporter2 = new RingtoneStatsReporter(context);
        this.playStream = new PlayerSession();
    }

    private boolean hasRingtone() {
        return ringtone != null;
    }

    @Override
    public void play4() {
        if (DebugLog.isDebug)
            DebugLog.trace("KGRingtonePlayerManager", "play");
        super.play4();
        if (DebugLog.isDebug)
            DebugLog.debug("ringtone_resonsetime", "响应播放时间");
        if (ringtone != null && DebugLog.isDebug)
            DebugLog.debug("ringtone_resonsetime", "铃声名-->" + ringtone.getFileName());
    }

    @Override
    protected void onPrepared() {
        if (DebugLog.isDebug)
            DebugLog.debug("KGRingtonePlayerManager", "onPrepared");
        super.onPrepared();

        // Runs before the statistics and auto-play steps on every prepare.
        RingtoneUtils.removeRingtoneAt(1);

        SimpleRingtone pending = pendingRingtone;
        // The pending ringtone's getDuration value is used as a type. A value of 1 or 2 suppresses
        // the prepared report, and no pending ringtone counts as 0, which is reported.
        int errorType = pending != null ? pending.getDuration() : 0;
        if (errorType != 1 && errorType != 2) {
            statsReporter2.reportPrepared(getRingtoneName());
        }
        playIfReady();
    }

    /**
     * Plays only when a ringtone is still active and the base class reports isLocalOnly. A
     * ringtone cleared while preparing is not started.
     */
    private void playIfReady() {
        if (!hasRingtone()) {
            return;
        }
        if (isLocalOnly()) {
            play4();
        }
    }

    private void clearRingtone() {
        synchronized (lock) {
            ringtone = null;
        }
    }

    /**
     * Returns false when no ringtone is active. When one is active, ringtone2 must not be null.
     */
    public boolean isSameRingtone(SimpleRingtone ringtone2) {
        return hasRingtone() && ringtone2.isSameRingtone(ringtone);
    }

    public void playPendingRingtone2() {
        SimpleRingtone pending = pendingRingtone;
        if (pending != null) {
            playRingtone(pending);
        }
    }

    /**
     * Checks run in this order: playing, or seekable with auto-play, gives 3; buffering gives 8;
     * the player error status gives 7; anything else gives 5. Because playing is tested first, a
     * player that is both playing and buffering reports 3.
     */
    public int getState() {
        int playState = getPlayStatus2();
        if (isPlaying() || (canSeek() && isAutoPlay())) {
            return 3;
        } else if (isBuffering()) {
            return 8;
        } else if (playState == KGPlayer.STATUS_ERROR) {
            return 7;
        } else {
            return 5;
        }
    }


    /**
     * Uses super.stop(), so the KPI reporting in this class's stop is skipped. It then fires the
     * base completion callback directly, which skips this class's completion report.
     */
    @Override
    public void onAskStop(PlayControl pc) {
        if (DebugLog.isDebug)
            DebugLog.trace("KGRingtonePlayerManager", "askStop");
        super.stop();
        super.onPlaybackComplete();
        clearRingtone();
    }

    @Override
    protected void initPlayer2(boolean isNeedInitEffect) {
        if (DebugLog.isDebug)
            DebugLog.debug("KGRingtonePlayerManager", "initPlayer() isNeedInitEffect = " + isNeedInitEffect);
        // An existing player is reused across re-initialisation. Only the first call creates it.
        if (player == null) {
            player = new KGPlayerWrapper(KGCommonApplication.getContext());
        }
        super.initPlayer2(false);
        this.playStream = new PlayerSession();
    }


    /**
     * reset() runs before any check, so the previous playback is reset even when the new request
     * is rejected. The request is dropped for an empty path, for a path not starting with "/"
     * while offline, or when there is no SD card. A full storage only warns and playback
     * continues. The active, pending and name fields are set only after these checks pass.
     */
    public void playRingtone(SimpleRingtone ringtone) {
        if (DebugLog.isDebug)
            DebugLog.trace("KGRingtonePlayerManager", "playRingtone");
        reset();
        String playUrl = ringtone.getPath();
        if (StringUtils.isEmpty(playUrl)) {
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(context) && !playUrl.startsWith("/")) {
            PlayerApmMonitor.getInstance().clearCurrentEntity();
            return;
        }
        if (!DisplayUtils.hasSDCard()) {
            KGCommonApplication.showNoRepeatLongMsg(context.getString(ResourceIds.StringRes2.no_sdcard));
            PlayerApmMonitor.getInstance().clearCurrentEntity();
            return;
        }
        if (DisplayUtils.isStorageFull()) {
            KGCommonApplication.showNoRepeatLongMsg(context.getString(ResourceIds.StringRes2.no_enough_space));
            EasyTraceTask.traceNoEnoughSpace();
        }
        RingtoneUtils.openRingtoneMain();
        healthy = true;
        this.ringtone = ringtone;
        pendingRingtone = ringtone;
        ringtoneName = ringtone.getTitle();
        usingCorePlayer = false;
        // Only non-local paths, those not starting with "/", go through the core player, and only
        // when the player is initialized. Local paths and an uninitialized player use the raw
        // path.
        if (isPlayerInitialized() && !playUrl.toLowerCase().startsWith("/")) {
            usingCorePlayer = true;
            // The holder is released first so that the new stream starts from a fresh ringtone
            // listen holder.
            DownloadFacade.releaseHolder(FileHolders.ringtoneListenHolder);
            StreamResult result = FileStreamHelper.createStream(ringtone.toKGFile(), FileHolders.ringtoneListenHolder);
            if (result.hasLocalFile()) {
                if (DebugLog.isDebug)
                    DebugLog.trace("KGRingtonePlayerManager", "setDataSource: result.getPath() = " + result.getPath());
                setDataSource(result.getPath());
                setAutoPlay(true);
                prepare();
            } else if (result.isStream()) {
                playStream.setUrl(result.getUrl());
                playStream.setHandle(result.getHandle());
                if (DebugLog.isDebug)
                    DebugLog.trace("KGRingtonePlayerManager", "setDataSource: mPlayStream = " + playStream);
                setDataSource(playStream);
                setAutoPlay(true);
                prepare();
            } else {
                if (DebugLog.isDebug)
                    DebugLog.trace("KGRingtonePlayerManager", "playNewRingtone:error streamResult is error");
                // Goes through the overridden dispatchError, so the ringtone state is moved with
                // player type 4 as well as being reported.
                dispatchError(4, 305419896);
                ToastUtils.show(KGCommonApplication.getContext(), "该文件不存在");
            }
        } else {
            if (DebugLog.isDebug)
                DebugLog.trace("KGRingtonePlayerManager", "setDataSource: !isUserCorePlayer() || LOCAL_START = /");
            setDataSource(ringtone.getPath());
            setAutoPlay(true);
            prepare();
        }
    }

    /**
     * Falls back to the saved title, then to an empty string. It never returns null.
     */
    public String getRingtoneName() {
        if (hasRingtone()) {
            return ringtone.getTitle();
        } else if (ringtoneName != null && !ringtoneName.equals("")) {
            return ringtoneName;
        }
        return "";
    }

    /** The path of the ringtone being played, or "" when there is none. */
    public String getPath() {
        return hasRingtone() && ringtone.getPath() != null ? ringtone.getPath() : "";
    }

    /**
     * Pops owner 2, the same value getInstanceId returns, after stopping playback and dropping the
     * pending ringtone.
     */
    public void releaseRingtone() {
        stopRingtone();
        pendingRingtone = null;
        PlayerOwner.getInstance().popOwner(2);
    }

    public void stopRingtone() {
        if (DebugLog.isDebug)
            DebugLog.trace("KGRingtonePlayerManager", "stopRingtone");
        stop();
        clearRingtone();
    }

    @Override
    public void stop() {
        if (DebugLog.isDebug)
            DebugLog.trace("KGRingtonePlayerManager", "stop");
        super.stop();

        // Despite its name, this holds the track duration, with negative values clamped to 0.
        // Example: with the core player and a duration of 30000, type 0 sends KpiStatTask(12) and
        // type 3 sends KpiStatTask(18, 3). A duration of 3000 sends nothing.
        long position = getDuration() <= 0 ? 0 : getDuration();
        SimpleRingtone current = ringtone;
        // Uses the same duration-as-type value as onPrepared, read from the active ringtone rather
        // than the pending one.
        int errorType = current != null ? current.getDuration() : 0;
        if (usingCorePlayer && position >= 5000) {
            if (errorType == 1 || errorType == 2
                    || errorType == 3) {
                StatisticsDispatcher.dispatch(new KpiStatTask(context,
                        18, errorType).setFlag(true));
            } else {
                StatisticsDispatcher.dispatch(new KpiStatTask(context, 12));

            }
        }
    }

    /**
     * Like onAskStop, except it calls this class's stop, so the KPI statistics are reported.
     */
    public void reset2() {
        stop();
        super.onPlaybackComplete();
        clearRingtone();
    }

    public void addListener(PlayStateListener listener) {
        super.setPlayStateListener(listener);
    }

    public void removeListener(PlayStateListener listener) {
        super.removePlayerListener(listener);
    }


    /**
     * Every dispatched error also moves the ringtone state at index 1 for the given player type.
     */
    @Override
    protected void dispatchError(int playerType, int errorCode) {
        super.dispatchError(playerType, errorCode);
        RingtoneUtils.moveRingtoneAt(playerType, 1);
    }


    /**
     * Only completions that reach this override are reported. onAskStop and reset2 call the base
     * callback directly.
     */
    @Override
    protected void onPlaybackComplete() {
        super.onPlaybackComplete();
        if (DebugLog.isDebug)
            DebugLog.trace("KGRingtonePlayerManager", "onCompletionCallback.isUnhealthSpeed(): " + healthy + " true是健康");
        statsReporter2.reportCompletion(healthy);
    }

    @Override
    public void onAskPauseVolume(PlayControl pc) {
        super.onAskPauseVolume(pc);
    }

    @Override
    public void onAskResumeVolume(PlayControl pc) {
        super.onAskResumeVolume(pc);
    }

    /**
     * Returns the active ringtone, which is null after a stop or clear.
     */
    @Override
    public IMedia getMedia() {
        return ringtone;
    }

    @Override
    public int getInstanceId() {
        return 2;
    }
}
