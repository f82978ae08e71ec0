package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.FileHolderDao;
import com.zaltatro.common.filemanager.dao.FileReferenceDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.player.kgplayer.PlayerSession;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.player.manager.RemotePlayerProxy;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlayRecordDao;
import com.zaltatro.framework.database.RecentPlayDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.netmusic.radio.RadioOnlineStatistics;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.DlnaPlayerManager;
import com.zaltatro.framework.service.util.FileHolders;
import com.zaltatro.framework.service.util.PlayConfigUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.PlaybackTask;
import com.zaltatro.framework.statistics.kpi.ActiveTask;
import com.zaltatro.framework.statistics.kpi.DayUseTask;
import com.zaltatro.framework.statistics.kpi.DayUseTask2;
import com.zaltatro.framework.statistics.kpi.DeepActiveTask;
import com.zaltatro.framework.statistics.kpi.ListenKpiTask;
import com.zaltatro.framework.statistics.play.PlayRecordReporter;
import com.zaltatro.framework.statistics.play.SessionTracker;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Playback manager for {@link KGMusicWrapper} queues; also serves as the
 * {@link KugouPlaybackAction} implementation.
 */
public class KGPlayerManager extends QueuePlayerManager<KGMusicWrapper>
        implements KugouPlaybackAction {

    /**
     * Static, so one value is shared by every instance.
     */
    public static int globalState = 0;
    /**
     * Static and volatile, so one value is shared by every instance and read across threads.
     * finishPlayRecord sets it to 0 when paused is true, and snapshots record it as their index.
     */
    public static volatile int maxRetries = 6;
    public int playMode2;
    private String audioFormat;
    private int lastPlayState;
    private boolean paused;
    private ChannelSource channelSource;
    public String extraTag;
    public int playTypeCode;
    private long lastPlayTime;
    public boolean completed;
    private boolean buffering = false;
    /**
     * Starts as the QUALITY_NONE code until a quality is known.
     */
    private int currentQuality = AudioQuality.QUALITY_NONE.getCode();
    private int errorMode = 1;
    private boolean isAutoPlay = false;
    public long markedTime = -1L;
    public final int firstPreset;
    private boolean forceUpdate;
    private int stateCounter;
    /**
     * Wall-clock time of the last start-of-playback broadcast, used by onStartPlay to send it at
     * most once every 3 seconds.
     */
    private long lastCacheTime;
    public final int secondPreset;
    public final int thirdPreset;
    private boolean flagTwo;
    public boolean stateFlag;
    private final List<KGMusicWrapper> playedWrappers;
    public boolean readyFlag;
    /**
     * Read by onStopPlay: while true, the saved position in bufferCount survives a stop.
     */
    private boolean hasSavedState;
    private long lastSeekTime;
    /**
     * Holds the saved playback position rather than a count. playWithQuality writes it and
     * onStopPlay zeroes it unless the keep flag is set.
     */
    private int bufferCount;
    private boolean pendingFlag;
    /**
     * Null whenever the channel poller is not running; startChannelMonitor only creates a timer
     * when this is null.
     */
    private Timer channelTimer;
    private int bufferingTimeout;
    private int bufferingRetries;
    /**
     * Channel id seen on the last poller run; reportPlayRecord compares it with the current
     * channel to decide whether to restart the poller.
     */
    private int failCount;
    /**
     * Channel type seen on the last poller run, compared the same way as failCount.
     */
    private int errorCount2;
    /**
     * Play mode of the last poller run: 1 while playing, 2 otherwise.
     */
    private int bufferRetries;
    /**
     * Track hash seen on the last poller run.
     */
    private String currentUrl;
    private volatile boolean isStopping;
    /**
     * Used as the lock shared by sendDelayedPlayMessages and finishPlayRecord, so it must be
     * non-null before either runs; synchronizing on null throws NullPointerException.
     */
    public byte[] cacheBytes;
    public boolean isEncrypted;
    public byte[] secondaryLock;
    public boolean isPreparing2;
    public boolean isPrepared;
    public int extraCode;
    /**
     * Guarded by its own monitor; buildPlayTraceInfo copies and clears it under that lock.
     */
    private final List<QueueEntry> pendingRecords;
    protected RemotePlayerProxy audioPlayer;
    private long lastStateTime;
    private Context context;
    public PlayerHandler handler;
    private final EffectHandler effectHandler;
    private DlnaPlayerManager audioSession;
    private PlayerSession playerSession;
    private ChangeNotifier backgroundTasks;

    /**
     * A play record waiting to be traced.
     */
    class QueueEntry {

        public KGMusicWrapper wrapper;

        public int index;

        public long startTime;

        public long endTime;

        public QueueEntry(KGMusicWrapper wrapper, int index, long startTime, long endTime) {
            this.wrapper = wrapper;
            this.index = index;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * Immutable snapshot of playback state, consumed by the
     * asynchronous trace pipeline.
     */
    private static class QueueSnapshot {

        /** Pending records drained when the snapshot was taken. */
        public final List<KGPlayerManager.QueueEntry> items;

        /** {@code buffering} at capture time. */
        public final boolean repeat;

        /** {@code isKuqunMode()} at capture time. */
        public final boolean shuffle;

        /** {@code maxRetries} at capture time. */
        public final int index;

        /** Whether the current state differed from the initial state. */
        public final boolean fromUser;

        /** {@code PlaybackServiceUtil.isHighQualityOutput()} at capture time. */
        public final boolean fromUser2;

        /** USB output setting at capture time. */
        public final boolean force;

        /** USB device name at capture time. */
        public final String tag;

        /** {@code isLocalOnly()} at capture time. */
        public final boolean cached;

        /** {@code flagTwo} at capture time. */
        public final boolean cached2;

        /** {@code errorMode} at capture time. */
        public final int count;

        /**
         * Argument order differs from field order: index comes second, before repeat and shuffle.
         * buildPlayTraceInfo relies on this order, passing maxRetries second and buffering third.
         */
        public QueueSnapshot(List<KGPlayerManager.QueueEntry> items, int index, boolean repeat, boolean shuffle,
                             boolean fromUser, boolean fromUser2, boolean force, String tag, boolean cached,
                             boolean cached2, int count) {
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
    }

    /**
     * Replace a lower-quality local copy of the track with the cached version.
     *
     * @param wrapper           the track to check
     * @param removeNormalFiles whether to pass the local list through the fee filter first
     * @return {@code false} for a null track or when the local copy is kept, otherwise {@code true}
     */
    private boolean removeLowerQualityLocal(KGMusicWrapper wrapper, boolean removeNormalFiles) {
        if (wrapper == null) {
            return false;
        }

        // The list may be narrowed by the fee filter below before the last entry is picked.
        ArrayList<LocalMusic> locals = LocalMusicDao.getByHash(wrapper.getHash());

        if (removeNormalFiles) {
            MusicFeeHelper.removeExistingNormalFiles(locals);
        }

        // Starts true, so a track with no local copies also returns true even though nothing was
        // deleted.
        boolean removed = true;

        if (locals != null && !locals.isEmpty()) {
            // Sort so that the last entry is the one compared below
            if (locals.size() >= 2) {
                AudioPlaybackUtils.sortLocalMusics(locals);
            }

            // After sorting, the last entry is the only copy compared and possibly deleted; other
            // copies with the same hash are left alone.
            LocalMusic local = locals.get(locals.size() - 1);
            AudioQuality downloadedQuality = wrapper.getQuality();

            // A larger quality code counts as a better quality. For example, a cached code of 3
            // against a local code of 2 deletes the local copy, while equal codes keep it.
            if (downloadedQuality.getCode() > local.getKgFile().getQualityCode()) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("local_quality",
                            "\u672c\u5730\u7684\u97f3\u8d28\u5c0f\u4e8e\u7f13\u5b58\u7684\u97f3\u8d28\uff0c\u6267\u884c\u5220\u9664\u672c\u5730\u97f3\u4e50\uff0c\u4e0b\u8f7d\u7f13\u5b58\u97f3\u4e50\u64cd\u4f5c");
                }

                // 1) Remove the local file
                DownloadFacade.deleteFile(local.getFileId(), 2);

                // 2) Remove download-task records
                DownloadTaskDao.removeTask(local.getHash(), local.getFileId(), 0);

                // 3) Remove the background-service record
                BackgroundServiceUtil.removeLocalRecord(local.getFilePath());

                // 4) Remove the local-music record
                LocalMusicDao.delete(new LocalMusic[]{local});

                // 5) Point database references at the cached file
                long oldFileId = local.getFileId();
                // Both ids are read from objects that are still in memory, so the earlier
                // deletions do not affect them.
                long downloadedFileId = wrapper.getFileId();

                // A failure while repointing references is only printed, so the added-time update
                // and the notification below still run.
                try {
                    RecentPlayDao.replaceFileIdByFileId(oldFileId, downloadedFileId);
                    FileReferenceDao.replaceFileId(oldFileId, downloadedFileId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (local.getKgFile() != null) {
                    // Carries the local copy's added time over, so the cached file keeps its
                    // original place in time-ordered lists.
                    KGFileDao.updateAddedTime(downloadedFileId, local.getKgFile().getAddedTime());
                }

                // 6) Notify the playback service about the removed file
                PlaybackServiceUtil.notifyFilesDeleted(new long[]{local.getFileId()});
            } else {
                removed = false;
            }
        }

        return removed;
    }

    /**
     * Whether the next stop keeps the saved playback position.
     *
     * @return {@code true} if the position is kept
     */
    public boolean isKeepPositionOnStop() {
        return hasSavedState;
    }

    /**
     * Set whether the next stop keeps the saved playback position.
     *
     * @param keep {@code true} to keep the position
     */
    public synchronized void setKeepPositionOnStop(boolean keep) {
        hasSavedState = keep;
    }

    /**
     * Retrieve the previously saved position.
     *
     * @return the saved position
     */
    public int getSavedPosition() {
        return bufferCount;
    }

    /**
     * Re-play the current track at a different quality level with new
     * transcoding parameters: keep the position, update the current
     * wrapper, stop, then start {@link #play4()}.
     *
     * @param hash    hash set on the current track
     * @param quality the {@link AudioQuality} code to request
     * @param flag    flag passed to the current track
     * @param params  transcoding / streaming parameters, may be {@code null}
     */
    public void playWithQuality(String hash, int quality, boolean flag, MusicTransParamEnenty params) {
        // Must be set before stop(); otherwise onStopPlay zeroes bufferCount and the saved
        // position is lost.
        setKeepPositionOnStop(true);
        this.lastSeekTime = getPosition();

        // A zero or negative position leaves any earlier saved position in place. The long is
        // narrowed to int, so 83000 ms is stored as 83000.
        if (lastSeekTime > 0L) {
            bufferCount = (int) lastSeekTime;
        }

        KGMusicWrapper current = getMedia();

        if (current != null) {
            current.setQualitySwitch(flag);
            current.setHashAndQuality(hash, AudioQuality.fromCode(quality));
            current.setTransParam(params);
        }

        // The order matters: the wrapper is updated first so that play4 picks up the new hash,
        // quality and parameters after the stop.
        stop();
        play4();
    }

    /**
     * Record the play of the given track, dispatch statistics tasks and
     * start or stop the channel poller.
     *
     * @param wrapper the played track, may be {@code null}
     */
    public void reportPlayRecord(KGMusicWrapper wrapper) {
        long durationMs = getDuration();
        String songName;
        String songHash;

        if (wrapper != null) {
            songName = wrapper.getSongName();
            SongDao.isChargeFree(wrapper.getHash());
            songHash = wrapper.getSongKey();
        } else {
            songName = "";
            songHash = "0";
        }

        // Record type 2 is written while buffering, 3 when the file has a download, local or
        // offline holder, and 4 otherwise.
        if (buffering) {
            lastPlayTime = PlayRecordReporter.record(
                    context, getCurrentSongId(), durationMs, 2, songName, songHash);
        } else if (wrapper != null) {
            KGFile file = wrapper.getKgFile();

            // Returns without writing a record or dispatching any statistics task. The same
            // happens when there is no wrapper and no buffering.
            if (file == null) {
                return;
            }

            long fileId = file.getFileId();
            List<FileHolder> holders = FileHolderDao.getHolders(fileId);
            int downloadMask = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue();
            int localMask = FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue();
            int offlineMask = FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue();
            int combinedMask = downloadMask | localMask | offlineMask;
            int resultMask = 0;

            if (holders != null && holders.size() > 0) {
                for (FileHolder holder : holders) {
                    // Holder types are OR-ed into one bit mask, so a single holder with any of the
                    // three types is enough to choose type 3.
                    resultMask = holder.getHolderType() | resultMask;
                }
            }

            if ((resultMask & combinedMask) > 0) {
                // Download / local / offline source
                lastPlayTime = PlayRecordReporter.record(
                        context, getCurrentSongId(), durationMs, 3, songName, songHash);
            } else {
                lastPlayTime = PlayRecordReporter.record(
                        context, getCurrentSongId(), durationMs, 4, songName, songHash);
            }
        } else {
            return;
        }

        if (DebugLog.isDebug) {
            int categoryCount = PlayRecordDao.getRecords(1).size();
            DebugLog.debug("PlayRecordTask", "num = " + categoryCount);
        }

        // Launch statistics tasks
        StatisticsDispatcher.dispatch(new ListenKpiTask(context, 1, false));
        StatisticsDispatcher.dispatch(new DayUseTask(context));
        SessionTracker.update();
        StatisticsDispatcher.dispatch(new DayUseTask2(context));
        StatisticsDispatcher.dispatch(new ActiveTask(context));
        StatisticsDispatcher.dispatch(new DeepActiveTask(context));

        // Play state 1 is the only state that keeps the channel poller alive; any other state
        // cancels it.
        if (lastPlayState == 1) {
            // Channel playback: keep the poller running only for a valid channel
            if (PlaybackServiceUtil.isChannelPlaying()) {
                Channel channel = PlaybackServiceUtil.getCurrentChannel();

                if (channel != null) {
                    bufferingTimeout = channel.getChannelId();
                    bufferingRetries = channel.getChannelType();
                    int pollInterval = bufferingTimeout;
                    int pollCount = bufferingRetries;

                    if (pollInterval >= 0 && pollCount > 0) {
                        // When the id and type match the last poller run, startChannelMonitor does
                        // nothing if the poller is already running. When they differ, the timer is
                        // dropped first so a fresh poller starts and runs immediately.
                        if (pollInterval == failCount && pollCount == errorCount2) {
                            startChannelMonitor();
                        } else {
                            if (channelTimer != null) {
                                // cancel and purge alone are not enough: the field must also
                                // become null, or startChannelMonitor will not create a new timer.
                                channelTimer.cancel();
                                channelTimer.purge();
                                channelTimer = null;
                            }

                            startChannelMonitor();
                        }
                    } else {
                        if (channelTimer != null) {
                            channelTimer.cancel();
                            channelTimer.purge();
                            channelTimer = null;
                        }
                    }

                    // With a valid channel the method ends here, skipping the cleanup below.
                    return;
                }

                if (channelTimer != null) {
                    channelTimer.cancel();
                    channelTimer.purge();
                    channelTimer = null;
                }
            }
        } else if (channelTimer != null) {
            channelTimer.cancel();
            channelTimer.purge();
            channelTimer = null;
        }
    }

    /**
     * Start the periodic channel poller (every 5 minutes) if it is not
     * already running. Each run reads the current channel and reports it
     * when the play state is 1, or when the state, channel values or hash
     * changed since the previous run.
     */
    private void startChannelMonitor() {
        if (channelTimer == null) {
            channelTimer = new Timer();
            // The first run happens immediately. It then repeats every 300000 ms, which is 5
            // minutes, on the Timer's own thread.
            channelTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (!PlaybackServiceUtil.isChannelPlaying()) {
                        return;
                    }
                    Channel c = PlaybackServiceUtil.getCurrentChannel();
                    if (c == null) {
                        return;
                    }
                    int timeout = c.getChannelId();
                    int retries = c.getChannelType();
                    // A negative id or a type of 0 or less skips the run without updating the
                    // remembered values.
                    if (timeout < 0 || retries <= 0) {
                        return;
                    }
                    String channelName = c.getChannelName();
                    String hash = getCurrentHash();
                    int connMode;
                    if (PlaybackServiceUtil.isPlaying()) {
                        connMode = 1;
                    } else {
                        connMode = 2;
                    }
                    // While playing, every run reports. When not playing, a run reports only if
                    // the mode changed since the last run, or if a non-null hash came with a
                    // changed id, type or hash.
                    boolean report = connMode == 1
                        || bufferRetries != connMode
                        || (hash != null
                            && (timeout != failCount
                                || retries != errorCount2
                                || !hash.equals(currentUrl)));
                    if (report) {
                        RadioOnlineStatistics.getInstance(
                                getAppContext()).reportRadioOnline(
                                timeout, channelName, retries, connMode);
                    }
                    // The current values are stored after every valid run, whether or not it
                    // reported, so the next run compares against them.
                    failCount = timeout;
                    errorCount2 = retries;
                    bufferRetries = connMode;
                    currentUrl = hash;
                }
            }, 0L, 300000L);
        }
    }

    /**
     * Stop playback. Runs only once; later calls return immediately.
     */
    @Override
    public synchronized void stop() {
        // The flag is set before any reporting, so a nested call from this thread while stopping
        // returns at once.
        if (isStopping) {
            return;
        }
        isStopping = true;
        boolean kuqun = isKuqunMode();
        if (kuqun) {
            PlayerApmMonitor.getInstance().reportNetPlay(
                currentMedia,
                ApmDataEnum.APM_KUQUN_BUFFERING,
                false,
                "400001");
        } else {
            PlayerApmMonitor.getInstance().reportNetPlay(
                currentMedia,
                ApmDataEnum.APM_SONG_BUFFERING,
                false,
                "400001");
        }
        PlayerApmMonitor.getInstance().onPlayToggle();
        recordPlayStatus(3);
        int dlnaState = isDlnaActive() ? 1 : 0;
        if (dlnaState != 0) {
            audioSession.stopPlayback();
            audioSession.dataSourceLoaded = false;
        }
        showMessageById(2);
        // Listen and cache holders are released only when isReady() is true.
        if (isReady()) {
            DownloadFacade.releaseHolder(FileHolders.listenHolder);
            DownloadFacade.releaseHolder(FileHolders.cacheHolder);
        }
        isAutoPlay = false;
        onStopPlay();
        showMessage("com.zaltatro.android.music.changeto_stopstate");
        if (DebugLog.isDebug) {
            DebugLog.info("KGPlayerManager", "stop end");
        }
        // Runs last, after this class has finished its own stop work.
        super.stop();
    }

    /**
     * Called when the player begins playing: updates state, notifies
     * listeners and broadcasts the start of playback.
     */
    private void onStartPlay() {
        try {
            // A RemoteException from the remote player is only printed, so the rest of the start
            // sequence still runs.
            if (audioPlayer != null && isKuqunMode()) {
                audioPlayer.onLocalPlayStarted();
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        UserVipHelper.setPlayVipState(
            UserVipHelper.getVipState());
        String usbName = CommonSettingPrefs
            .getInstance().getUsbDeviceName();
        if ("Android".equals(usbName)) {
            buildPlayOptions();
        }
        showMessageById(1);
        completed = false;
        // The flag must be set before sendDelayedPlayMessages, because that method posts nothing
        // unless isErrorSuppressed() is true.
        if (!isErrorSuppressedInternal()) {
            setErrorSuppressed(true);
            sendDelayedPlayMessages();
        }
        // Reports APM event 45002 once for each time forceUpdate is set.
        if (forceUpdate) {
            ApmReporter.getInstance().report(45002, !PlaybackServiceUtil.isLoading());
            forceUpdate = false;
        }
        backgroundTasks.onPlayResumed();
        dispatchIntent(
            new Intent("com.zaltatro.android.play_view_screen_on_action")
                .putExtra("screen_on", true));
        showMessageById(1);
        PlayerApmMonitor.getInstance().playStartTime =
            SystemClock.elapsedRealtime();
        if (MusicFeesHelper.isQualityDialogEnabled()) {
            MusicFeesHelper.setQualityDialogEnabled(false);
            recordFeeUsage(true);
        }
        // Broadcast the start of playback at most once every 3 seconds
        if (System.currentTimeMillis() - lastCacheTime > 3000L) {
            lastCacheTime = System.currentTimeMillis();
            dispatchIntent(
                new Intent(
                    "com.zaltatro.viper.action.listen_start_play_song"));
        }
    }

    /**
     * Called when the player stops: finishes the play record and resets
     * the playback state.
     */
    private void onStopPlay() {
        DebugLog.debug("test", "\u64ad\u653e\u65f6\u957f===onStopPlay");
        // Passing false leaves the error-suppression flag set.
        finishPlayRecord(false);
        showMessage("com.zaltatro.android.music.changeto_stopstate");
        setNewMode(false);
        audioFormat = null;
        buffering = false;

        if (!isKeepPositionOnStop()) {
            bufferCount = 0;
        }

        isPreparing2 = false;
        isPrepared = false;

        if (DebugLog.isDebug) {
            DebugLog.debug("playcallstack", "onStopPlay");
        }

        playStarted = false;
        isEncrypted = false;
        playMode2 = 0;

        if (channelSource != null) {
            channelSource.reset();
        }

        // The check runs on the executor only when a track is current.
        if (currentMedia != null) {
            TaskExecutor
                .getInstance()
                .execute(new Runnable() {

                    @Override
                    public void run() {
                        if (isDecodePlayerEnabled()) {
                            if (!isReadyToPlay()) {
                                showMessage("com.zaltatro.android.music.listchanged");
                            }
                        }
                    }
                });
        }
    }

    /**
     * Post messages 5 and 4 to the handler when {@link #isErrorSuppressed()} holds.
     */
    public void sendDelayedPlayMessages() {
        // Shares the cacheBytes lock with finishPlayRecord, so posting these messages and
        // finishing a record never overlap.
        synchronized (cacheBytes) {
            if (isErrorSuppressed()) {
                handler.sendEmptyMessageDelayed(5, 500L);
                // The message carries the current track at the time of posting, not at the time of
                // delivery after 1000 ms.
                Message m = handler.obtainMessage(4, 0, 0, currentMedia);
                handler.sendMessageDelayed(m, 1000L);
            }
        }
    }

    /**
     * Check whether asynchronous play-trace recording is enabled via the
     * {@code tracePlayAsync} flag.
     *
     * @return {@code true} if trace play is asynchronous
     */
    private static boolean isTracePlayAsyncEnabled() {
        return PlayConfigUtil.INSTANCE.isFlagAllowed("tracePlayAsync");
    }

    /**
     * Finalize a play session: post the play record, trace the play
     * (asynchronously when enabled) and reset the session flags.
     *
     * @param suppressError whether to clear the error-suppression flag first
     */
    public void finishPlayRecord(boolean suppressError) {
        synchronized (cacheBytes) {
            // Does nothing unless a play session was started by onStartPlay through
            // setErrorSuppressed(true).
            if (isErrorSuppressed()) {
                if (suppressError) {
                    setErrorSuppressed(false);
                }
                // A negative position is reported as 0.
                long currentPos = getPosition() <= 0 ? 0L : getPosition();
                long totalDuration = getDuration();
                // Report the full duration instead of the position
                if (paused) {
                    // Resets the shared static maxRetries as well as the reported position.
                    maxRetries = 0;
                    currentPos = totalDuration;
                }
                Message traceMsg = new Message();
                traceMsg.what = 2;
                // Both values are narrowed to int for the message arguments, so values beyond the
                // int range wrap.
                traceMsg.arg1 = (int) lastPlayTime;
                traceMsg.arg2 = (int) currentPos;
                traceMsg.obj = buffering;
                handler.sendMessageDelayed(traceMsg, 0L);
                // Cleared so that a later call cannot report the same play time twice.
                lastPlayTime = 0L;
                paused = false;
                if (currentMedia != null && isTracePlayAsyncEnabled()) {
                    KGMusicWrapper traceMedia;

                    try {
                        // Clones the track so the asynchronous trace keeps the track state from
                        // the moment of stopping; if cloning fails, the shared instance is sent
                        // instead.
                        traceMedia = (KGMusicWrapper) currentMedia.clone();
                    } catch (Exception ex) {
                        CrashHandler.reportCaughtOnPool(ex);
                        traceMedia = currentMedia;
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.debug("KGPlayerManager",
                                "a=4 send MSG_TRACE_PLAY_BI...");
                    }
                    // Taking the snapshot also drains pendingRecords, so each pending record goes
                    // into exactly one trace.
                    QueueSnapshot snapshot = buildPlayTraceInfo();
                    Message.obtain(
                        effectHandler,
                        3,
                        new Object[]{
                            traceMedia,
                            Long.valueOf(currentPos),
                            Long.valueOf(totalDuration),
                            Boolean.valueOf(isKeepPositionOnStop()),
                            snapshot
                        }).sendToTarget();
                } else {
                    // Synchronous trace recording
                    if (currentMedia != null) {
                        if (DebugLog.isDebug) {
                            KuqunUtils.startTimer("PrepareMonitor_tracePlayback");
                        }
                        // The synchronous path passes no snapshot and a key suffix of 0.
                        tracePlaySong(currentMedia, null,
                                currentPos, totalDuration,
                                isKeepPositionOnStop(), 0);
                        if (DebugLog.isDebug) {
                            KuqunUtils.endTimer("PrepareMonitor_tracePlayback");
                        }
                    }
                }
                flagTwo = false;
                setNewEhcc(0);
            }
        }
    }

    /**
     * Build a {@link QueueSnapshot} of the current state and clear the
     * pending records.
     *
     * @return the captured snapshot
     */
    private QueueSnapshot buildPlayTraceInfo() {
        List<QueueEntry> records;

        // The copy and the clear happen under one lock, so a record added concurrently goes either
        // into this snapshot or stays for the next one.
        synchronized (pendingRecords) {
            records = new ArrayList<QueueEntry>(pendingRecords);
            clearPendingTraces();
        }

        // Argument order follows the constructor: maxRetries comes before buffering.
        QueueSnapshot snapshot = new QueueSnapshot(
            records,
            maxRetries,
            buffering,
            isKuqunMode(),
            currentState != initialState,
            PlaybackServiceUtil.isHighQualityOutput(),
            AudioSettingsPreferences
                .getInstance().isUsbOut(),
            CommonSettingPrefs
                .getInstance().getUsbDeviceName(),
            isLocalOnly(),
            flagTwo,
            errorMode);
        return snapshot;
    }

    /**
     * Build the trace key of a track with the given numeric suffix.
     *
     * @param wrapper     the media wrapper
     * @param elapsedTime suffix appended after a dash
     * @return composite play key
     */
    private String buildTraceKey(KGMusicWrapper wrapper, int elapsedTime) {
        String base = PlayKeyCache.buildKey(
                wrapper.getHash(), "", wrapper.getMusicSource());
        // A suffix of 0 produces the base key followed by "-0".
        return base + "-" + String.valueOf(elapsedTime);
    }

    /**
     * Upload play-trace statistics: determines the data source, reports
     * buffering to APM and submits a {@link PlaybackTask}.
     *
     * @param wrapper       the track that was played
     * @param queueSnapshot playback context snapshot (may be {@code null})
     * @param startTime     played position
     * @param endTime       track duration
     * @param flagTwo2      whether the position is kept on stop
     * @param errorMode2    suffix of the trace key
     */
    public void tracePlaySong(KGMusicWrapper wrapper, QueueSnapshot queueSnapshot,
                              long startTime, long endTime, boolean flagTwo2, int errorMode2) {
        // No trace is recorded unless the background service is running.
        if (!CommonServiceUtil2.isBackgroundRunning() || wrapper == null) {
            return;
        }
        // Both conditions are needed; if the flag has been turned off since the snapshot was
        // taken, live values are used instead.
        boolean useSnapshot = isTracePlayAsyncEnabled() && queueSnapshot != null;
        String playKey = buildTraceKey(wrapper, errorMode2);
        int streamSource;

        // Determine the data source of this play
        if (useSnapshot ? !queueSnapshot.repeat : !buffering) {
            List<FileHolder> holders = DownloadFacade
                .getHoldersById(wrapper.getKgFile().getFileId());
            int holdersMask = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()
                | FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue();
            int combined = 0;

            if (holders != null && holders.size() > 0) {
                for (FileHolder fh : holders) {
                    combined = fh.getHolderType() | combined;
                }
            }
            // Source 4 when a download or local holder exists, otherwise 1. Offline holders do not
            // count here, unlike in reportPlayRecord.
            streamSource = (combined & holdersMask) > 0 ? 4 : 1;
        } else {
            KGFileDownloadInfo dlInfo = DownloadFacade
                .getDownloadInfo(wrapper.getKgFile().getFileKey());
            // While buffering: source 2 when download info has status 1, otherwise 3.
            streamSource = (dlInfo != null && dlInfo.getStatus() == 1) ? 2 : 3;
        }

        // Resolve context for APM reporting
        int maxRetries2;
        boolean kuqun;
        boolean localOnly;
        if (useSnapshot) {
            maxRetries2 = queueSnapshot.index;
            kuqun = queueSnapshot.shuffle;
            localOnly = queueSnapshot.cached;
        } else {
            maxRetries2 = maxRetries;
            kuqun = isKuqunMode();
            localOnly = isLocalOnly();
        }

        // The error code "400001" is attached only when maxRetries was exactly 1.
        boolean isSongBuffering = maxRetries2 == 1;
        PlayerApmMonitor.getInstance().reportBufferedPlay(
            wrapper, kuqun, localOnly,
            ApmDataEnum.APM_SONG_BUFFERING_COUNT,
            true,
            isSongBuffering ? "400001" : "");

        if (PlaybackTask.hasError(playKey)) {
            // On the snapshot path the pending records were already drained when the snapshot was
            // taken.
            if (!useSnapshot) {
                clearPendingTraces();
            }
        } else {
            traceSongPlay(wrapper, queueSnapshot, playKey,
                          startTime, endTime, streamSource,
                          -1, flagTwo2, errorMode2);
        }
        boolean fromUser;
        boolean force;
        String tag;
        if (useSnapshot) {
            fromUser = queueSnapshot.fromUser2;
            force = queueSnapshot.force;
            tag = queueSnapshot.tag;
        } else {
            fromUser = PlaybackServiceUtil.isHighQualityOutput();
            force = AudioSettingsPreferences.getInstance().isUsbOut();
            tag = CommonSettingPrefs.getInstance().getUsbDeviceName();
        }
        // The USB device name is attached only when high-quality output and USB output are both
        // on.
        if (fromUser && force) {
            TraceDispatcher.submitTask(
                new PlaybackTask(context, playKey, true, tag));
        } else {
            TraceDispatcher.submitTask(
                new PlaybackTask(context, playKey));
        }
    }

    /**
     * Clear the pending play records.
     */
    private synchronized void clearPendingTraces() {
        // Holds this object's monitor and then the list's monitor; both are reentrant, so calling
        // this from buildPlayTraceInfo, which already holds pendingRecords, does not block on the
        // list.
        synchronized (pendingRecords) {
            pendingRecords.clear();
        }
    }
}
