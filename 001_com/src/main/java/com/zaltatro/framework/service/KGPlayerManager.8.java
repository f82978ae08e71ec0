package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.FileDatabase;
import com.zaltatro.common.filemanager.dao.FileHolderDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.job.FileDownloadJob;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.manager.PlayQueue;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.DlnaPlayerManager;
import com.zaltatro.framework.service.util.log.AppLog;
import com.zaltatro.framework.setting.prefs.SettingPrefs;
import com.zaltatro.framework.statistics.easytrace.task.PlaybackTask;
import com.zaltatro.framework.statistics.report.ReportSendPolicy;
import com.zaltatro.framework.statistics.session.SessionTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KGPlayerManager extends QueuePlayerManager<KGMusicWrapper> implements KugouPlaybackAction {
    public static int sPlayCount = 0;
    /**
     * Shared by all instances and written from several paths, hence volatile. It is set to 2 by
     * pauseWithFlag and to 3 when the playing song is removed.
     */
    public static volatile int maxRetries = 6;
    private String audioFormat;
    public String currentSongName;
    private long lastCacheTime;
    private String pendingPath;
    private Object stateLock = new Object();
    private boolean buffering = false;
    private boolean isBuffering = false;
    private boolean autoNext2 = true;
    private boolean cachePending = false;
    private int qualityLevel = AudioQuality.QUALITY_NONE.getCode();
    private boolean autoNext = true;
    private final RandomIndexPicker mRandomPicker = new RandomIndexPicker();
    private long lastSongId = -1L;
    private int errorCount = 0;
    private boolean isAutoPlay = false;
    public long lastStateTime = -1L;
    private long lastPlayTime;
    public final int primaryMode;
    public final int secondaryMode;
    private boolean skipPlayTrace;
    public byte[] queueLock;
    private int bufferCount;
    public int savedPosition;
    public boolean isBusy;
    public byte[] extraLock;
    private final List<QueueEntry> pendingRecords;
    protected PlayStateListener stateListener;
    protected volatile int playerStatus;
    private long kuqunStartTime;
    private Context context;
    private DlnaPlayerManager audioSession;
    private ChangeNotifier backgroundTasks;

    /**
     * One timestamped playback status record. traceSongPlay reads status 1 as a start, 2 and 3 as
     * the end of an interval, and endTime as the time of the record.
     */
    class QueueEntry {
        public KGMusicWrapper wrapper;
        public int status;
        public long startTime;
        public long endTime;

        public QueueEntry(KGMusicWrapper wrapper, int status, long startTime, long endTime) {
            this.wrapper = wrapper;
            this.status = status;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * Immutable copy of the trace state taken when an async trace is queued, so the report uses
     * values from that moment, not from when it runs.
     */
    private static class QueueSnapshot {
        public final List<QueueEntry> items;
        public final boolean fromUser;
        public final boolean fromUser2;
        public final int index;
        public final boolean netChanged;
        public final boolean force;
        public final boolean cached;
        public final String tag;
        public final boolean cached2;
        public final boolean skipTrace;
        public final int type;

        public QueueSnapshot(List<QueueEntry> items, int index,
                             boolean fromUser, boolean fromUser2,
                             boolean netChanged, boolean force,
                             boolean cached, String tag,
                             boolean cached2, boolean skipTrace, int type) {
            this.items = items;
            this.fromUser = fromUser;
            this.fromUser2 = fromUser2;
            this.index = index;
            this.netChanged = netChanged;
            this.force = force;
            this.cached = cached;
            this.tag = tag;
            this.cached2 = cached2;
            this.skipTrace = skipTrace;
            this.type = type;
        }
    }

    /**
     * 根据播放状态记录统计播放时长并上报
     */
    public void traceSongPlay(final KGMusicWrapper kgMusicWrapper,
                              final QueueSnapshot msgRecord,
                              final String path, final long startTime, final long endTime,
                              final int fileType, final int errCode,
                              final boolean flag, final int mVersionCode) {
        // The async path works only from the snapshot taken when the trace was queued, including
        // its net-change and skip flags. The sync path reads the live fields instead.
        boolean isMulThread = isTracePlayAsyncEnabled() && msgRecord != null;
        List<QueueEntry> list;

        //如果是多线程
        if (isMulThread) {
            list = msgRecord.items;
        } else {
            // Copied under the lock so the loop below is not disturbed by records appended on
            // other threads. With mVersionCode 0 the pending traces are then cleared, so each
            // record is reported once.
            synchronized (pendingRecords) {
                list = new ArrayList<>(pendingRecords);
            }
            if (mVersionCode == 0) {
                this.clearPendingTraces();
            }
        }

        long endTime2 = SystemClock.elapsedRealtime();
        long startTime2 = -1;
        long endTime3 = 0;
        long time = 0;

        int i = 0;
        int tempIndex = -1;
        for (QueueEntry entry : list) {
            if (entry == null) {
                continue;
            }
            // i and tempIndex are cursors of their own, not the position of the for-each. i moves
            // only on non-start entries before a start is found, and it jumps to tempIndex + 1
            // after a pause interval is closed. Null entries move neither cursor.
            if (i > tempIndex) {
                // Status 1 marks the start of playback. The first start's endTime becomes
                // startTime2, and tempIndex moves to the next entry to look for the matching
                // pause.
                if (entry.status == 1) {//开始播放
                    tempIndex = i + 1;
                    if (startTime2 < 0 && list.get(i) != null) {
                        startTime2 = list.get(i).endTime;
                    }
                    continue;
                }
                i++;
                continue;
            }
            // Only statuses 2 and 3 close an interval; any other status moves tempIndex forward to
            // keep looking.
            if (entry.status != 2 && entry.status != 3) {
                tempIndex++;
                continue;
            }
            // Accumulates the gap between the entry at i and the entry at tempIndex as paused
            // time, clamped to the range 0 to endTime so one bad timestamp cannot exceed the song
            // length.
            long temp = list.get(tempIndex).endTime - list.get(i).endTime;
            if (temp < 0) {
                temp = 0;
            } else if (temp > endTime) {
                temp = endTime;
            }
            time += temp;
            i = tempIndex + 1;
            endTime3 = list.get(tempIndex).endTime;
        }

        //如果开始的时间等于-1（不存在播放开始）
        if (startTime2 < 0) {
            startTime2 = endTime2;
        }

        if (endTime3 < 0) {
            endTime3 = endTime2;
        }

        // Played time is the span from first start to last close minus paused time. For example,
        // start 1000, close 61000 and 5000 paused gives 55000. A negative result is clamped to 0.
        long playTime = endTime3 - startTime2 - time;
        if (playTime < 0) {
            playTime = 0;
        }

        // Must be read before clearWrappers() below, or a synchronous call would always see false.
        boolean isPlaying = this.containsWrapper(kgMusicWrapper);

        if (mVersionCode == 0) {
            this.clearWrappers();
        }
        if (DebugLog.isDebug) {
            DebugLog.e("playtime", "doTrace: playStatusTimes: "
                    + startTime2 + ", " + endTime3 + ", "
                    + playTime + ", " + time + "," + endTime2);
        }

        boolean isNetChange;
        if (isMulThread) {
            isNetChange = msgRecord.netChanged;
        } else {
            isNetChange = lastNetState != prevNetState;
        }
        // Async reports return here and obey the snapshot's skipTrace, not the skipPlayTrace
        // field.
        if (isMulThread) {
            if (!msgRecord.skipTrace) {
                PlaybackTask.recordPlayback(path, kgMusicWrapper,
                        getRepeatMode(), startTime, endTime, errCode, fileType,
                        startTime2, isPlaying, endTime3, playTime,
                        isNetChange, time, flag, mVersionCode,
                        getPlaylistSize());
            }
            return;
        }
        if (!skipPlayTrace) {
            PlaybackTask.recordPlayback(
                    path, kgMusicWrapper, getRepeatMode(),
                    startTime, endTime, errCode, fileType, startTime2,
                    isPlaying, endTime3, playTime, isNetChange,
                    time, flag, mVersionCode, getPlaylistSize());
        }
    }

    /**
     * 统计播放时长并上报播放日志
     */
    public void reportPlayerEvent(KGMusicWrapper wrapper, int eventType,
                                  int errType) {
        boolean running = CommonServiceUtil2.isBackgroundRunning();
        int errorCode = 0;
        // The playback trace is only written when the background service is running and a wrapper
        // is given. The player log below is still uploaded in every case.
        if (running && wrapper != null) {
            String path = buildTraceKey(wrapper, 0);

            int type;//音源类型
            if (!isLocalOnly()) {
                List<FileHolder> holders = DownloadFacade
                        .getDownloadInfosByStatus(wrapper.getFile().getKey());
                int download = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode();
                int fileType = 0;
                if (holders != null && holders.size() > 0) {
                    for (FileHolder holder : holders) {
                        fileType |= holder.getType();
                    }
                }
                // Any holder of download type marks the source as 4, otherwise 1. Holder types are
                // OR-ed, so one download holder is enough.
                type = (fileType & download) > 0 ? 4 : 1;
            } else {
                KGFileDownloadInfo info = DownloadFacade.getDownloadInfo(wrapper.getFile().getHash());
                // In local-only mode the source is 2 when the download record has state 1,
                // otherwise 3.
                type = info != null && info.getState() == 1 ? 2 : 3;
            }
            // Event 1 folds the error type into the code, for example errType 5 gives 205. Other
            // events give (eventType + 1) * 100, for example event 3 gives 400.
            int code = eventType == 1 ? (eventType + 1) * 100 + errType : (eventType + 1) * 100;
            traceSongPlay(wrapper, null, path,
                    getPosition(), getDuration(), type, code, isKeepPositionOnStop(), 0);
        }

        try {
            // Only events 13 and 19 carry the error type into the log; all others send 0. Failures
            // are swallowed so reporting cannot break the caller.
            uploadPlayerLog(wrapper, eventType, eventType == 13 || eventType == 19 ? errType : errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报数据
     */
    public void uploadPlayerLog(KGMusicWrapper wrapper, int eventType,
                                int errCode) {
        int type;
        int quality;

        if (wrapper != null) {
            type = wrapper.getType();
            quality = wrapper.getQuality();
        } else {
            type = -1;
            quality = -1;
        }

        int holdtype = 0;
        // Any type other than 0, including the missing-wrapper value -1, is reported as -1.
        type = type == 0 ? 0 : -1;
        int headSetType = SettingPrefs.getInstance().getInstallType();
        JSONObject jobj = new JSONObject();

        try {
            jobj.put("oldver", SettingPrefs.getInstance().getOldVersion());
            jobj.put("musicType", type);
            if (currentMedia != null) {
                jobj.put("playHash", currentMedia.getHash());
            } else {
                jobj.put("playHash", "");
            }
            jobj.put("quality", quality);
            jobj.put("installType", headSetType);
            if (isDecodePlayerEnabled()) {
                jobj.put("decodePlayer", true);
            }
            jobj.put("mode", DisplayUtils.getDeviceModel());
            jobj.put("sdk", DisplayUtils.getSdkVersion());
            jobj.put("isCover", LoginManager.isCoverInstall());
            if (wrapper != null) {
                JSONObject wrapperJSONObj = new JSONObject();
                String filePath = wrapper.getFilePath();
                // With no file path on the wrapper, the details of currentMedia are logged under
                // errorSong instead of the directory checks.
                if (TextUtils.isEmpty(filePath)) {
                    JSONObject errorSongJSONObj = new JSONObject();
                    KGMusicWrapper currentSongWrapper = currentMedia;
                    errorSongJSONObj.put("filePath", currentSongWrapper.getFilePath());
                    errorSongJSONObj.put("bitrate", currentSongWrapper.getBitrate());
                    errorSongJSONObj.put("hash", currentSongWrapper.getHash());
                    wrapperJSONObj.put("errorSong", errorSongJSONObj);
                } else {
                    jobj.put("path", filePath);
                    if (FileUtils.isFileExist(filePath)) {
                        jobj.put("existSize",
                                FileUtils.getFileSize(filePath));
                    } else {
                        jobj.put("exists", false);
                    }

                    String parentPath = new FileHelper2(filePath).getParent();
                    jobj.put("parentPath", parentPath + " --- "
                            + FileUtils.isFileExist(parentPath));
                    File[] listFiles = FileUtils.listFiles(parentPath);
                    if (listFiles != null) {
                        jobj.put("listFilesSize", listFiles.length);
                        // Reports the second directory entry when there is more than one,
                        // otherwise the only one.
                        if (listFiles.length > 1) {
                            jobj.put("listFile", listFiles[1]);
                        } else if (listFiles.length > 0) {
                            jobj.put("listFile", listFiles[0]);
                        }
                    } else {
                        // -1 tells a failed listing apart from an empty directory, which gives 0.
                        jobj.put("listFilesSize", -1);
                    }
                }

                JSONObject tempSong = new JSONObject();
                tempSong.put("filePath", filePath);
                tempSong.put("bitrate",
                        wrapper.getBitrate());

                tempSong.put("hash", wrapper.getHash());
                wrapperJSONObj.put("tempSong", tempSong);
                if (!TextUtils.isEmpty(wrapper.getDownloadKey())) {

                    String[] debugLogs = FileDownloadJob
                            .getDebugLogs(wrapper.getDownloadKey());
                    if (debugLogs != null) {
                        JSONArray jArray = new JSONArray();
                        for (String item : debugLogs) {
                            jArray.put(item);
                        }
                        wrapperJSONObj.put("downloadLogs", jArray);
                    }
                    KGFile kgFile = DownloadFacade
                            .getFileByName(wrapper.getDownloadKey());

                    if (kgFile != null) {
                        JSONObject downloadState = new JSONObject();
                        downloadState.put("filesize", kgFile.getFileSize());
                        downloadState.put("filePath", kgFile.getFilePath());
                        downloadState.put("addTime", kgFile.getAddTime());
                        downloadState.put("lastModifyTime",
                                kgFile.getLastModifyTime());

                        KGFileDownloadInfo downloadInfo = FileDatabase
                                .getDownloadInfo(kgFile.getKey());
                        if (downloadInfo != null) {

                            downloadState.put("state",
                                    downloadInfo.getState());
                            downloadState.put("haveRead",
                                    downloadInfo.getHaveRead());
                            downloadState.put("tmpPath",
                                    downloadInfo.getTmpPath());

                        } else {
                            downloadState.put("state", -1);
                            downloadState.put("haveRead", 0);
                            downloadState.put("tmpPath", "");
                        }

                        List<FileHolder> fileHolders = FileHolderDao
                                .getHolders(kgFile.getKey());
                        if (fileHolders != null) {
                            for (FileHolder holder : fileHolders) {
                                holdtype |= holder.getType();
                            }
                            downloadState.put("holdtype", holdtype);
                        } else {
                            downloadState.put("holdtype", 0);
                        }

                        wrapperJSONObj.put("downloadState", downloadState);
                    }
                }
                jobj.put("songInfo", wrapperJSONObj);

            }
            if (errCode > 0) {
                jobj.put("streamErrorCode", errCode);
            }

            JSONObject message = new JSONObject();
            message.put("data", jobj);
            if (UserVipHelper.isUploadErrorLogEnabled()) {
                String errorLogs = DebugLog.getErrorLogs();
                if (errorLogs != null) {
                    message.put("errorLog", errorLogs);
                }
            }

            StatisticsEvent sevent = new StatisticsEvent(7);
            sevent.setContent(message.toString());

            // Event 19 has its own id. Event types with no case leave the event id unset, and only
            // event 13 sets an error code on the event.
            if (eventType != 19) {
                switch (eventType) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        sevent.setEventId(1200019);
                        break;
                    case 1:
                        sevent.setEventId(1200006);
                        break;
                    case 6:
                        sevent.setEventId(1000408);
                        break;
                    case 7:
                        sevent.setEventId(1200008);
                        break;
                    case 8:
                        sevent.setEventId(1200007);
                        break;
                    case 9:
                        sevent.setEventId(1200018);
                        break;
                    case 10:
                        sevent.setEventId(1200020);
                        break;
                    case 11:
                        sevent.setEventId(1200022);
                        break;
                    case 12:
                        sevent.setEventId(1200021);
                        break;
                    case 13:
                        sevent.setEventId(1200023);
                        sevent.setErrorCode(errCode);
                        break;
                    default:
                        break;
                }
            } else {
                sevent.setEventId(1200026);
            }
            StatisticsDispatcher.dispatch(new ReportSendPolicy(context, sevent));
        } catch (JSONException e) {
            // On a JSON error nothing is dispatched; the stack trace only goes into an in-memory
            // stream.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            PrintStream err = new PrintStream(os);
            if (DebugLog.isDebug) {
                DebugLog.logWarn("KGPlayerManager",
                        "Couldn't load lib: " + e.getMessage());
            }
            e.printStackTrace(err);
        }
    }


    private boolean isDecodePlayerEnabled() {
        return isDecodePlayerEnabledFlag();
    }

    @Override
    public void pause() {
        AppLog.log("KGPlayerManager", "pause");

        if (isKuqunMode()) {
            PlayerApmMonitor.getInstance().reportNetPlay(currentMedia, ApmDataEnum.APM_KUQUN_BUFFERING, false, "400001");
        } else {
            PlayerApmMonitor.getInstance().reportNetPlay(currentMedia, ApmDataEnum.APM_SONG_BUFFERING, false, "400001");
        }

        // traceSongPlay counts entries with status 2 or 3 as the end of a play interval.
        recordPlayStatus(2);
        // When DLNA output is active, the remote session is paused instead of the local player.
        if (isDlnaActive()) {
            audioSession.pause();
        } else {
            super.pause();
        }
        showMessageById(2);
        dispatchIntent(new Intent(
                "com.zaltatro.android.play_view_screen_on_action").putExtra(
                "screen_on", false));
        // Read into a local so the field cannot change between the null check and the call.
        ChangeNotifier notifier = this.backgroundTasks;
        if (notifier != null) {
            notifier.onPlaybackPaused();
        }

        PlayerApmMonitor.getInstance().onPlayPaused();

        SessionTracker.onPlayPause();
        this.saveQueueThrottled();

    }

    public void resetPosition() {
        // Saved before stop() so the value kept is the position the song had reached.
        savedPosition = getPosition();
        stop();
    }

    public void pauseWithFlag() {
        if (isLocalOnly()) {
            // The busy flag is only raised in local-only mode.
            isBusy = true;
        }
        pause();
        // maxRetries is static, so this changes the limit for every instance.
        maxRetries = 2;
    }

    @Override
    public boolean isPlayerReady() {
        // State 8 is the only state counted as ready.
        return getState() == 8;
    }

    @Override
    public boolean isLocalOnly() {
        // The buffering flag forces local-only, whatever the superclass reports.
        return buffering || super.isLocalOnly();
    }

    public boolean hasQueuedWork() {
        // Any nonzero buffer count counts as queued work before the queue match is checked.
        if (bufferCount != 0) {
            return true;
        }
        return isQueueMatch();
    }

    /**
     * 清空播放列表
     */
    public void clearPlayQueue(boolean sendEvent) {
        // Broadcasts are sent while still holding the queue lock, so listeners see the cleared
        // list.
        synchronized (queue) {
            queue.clearList();
            if (sendEvent) {
                showMessage("com.zaltatro.android.music.queuechanged");
                this.showMessage("com.zaltatro.android.music.metachanged");
            }
        }
    }

    public int removeTracks(int first, int last) {
        int numremoved = removeRange(first, last);
        showMessage("com.zaltatro.android.music.queuechanged");
        return numremoved;
    }

    private int removeRange(int first, int last) {
        return removeRangeInternal(first, last, true);
    }

    private int removeRangeInternal(int first, int last,
                                    boolean playSwitch) {
        synchronized (queueLock) {
            int exit = queue.getCurrentIndex();
            boolean gotoNext;
            // When the playing song is inside the range, playback is switched after removal and
            // maxRetries, which is shared by all instances, is set to 3.
            if (first <= exit && exit <= last) {
                // 当前播放的歌曲在删除范围内
                maxRetries = 3;
                if (last < first) {
                    return 0;
                }
                gotoNext = true;
            } else {
                gotoNext = false;
            }
            // Out-of-range bounds are clamped to the list, not rejected.
            if (first < 0) {
                first = 0;
            }

            if (last >= getPlaylistSize()) {
                last = getPlaylistSize() - 1;
            }

            PlayQueue<KGMusicWrapper> newPlayList = new PlayQueue<KGMusicWrapper>();
            // Removes from the high index down so earlier removals do not shift the items still to
            // be removed.
            for (int i = last; i >= first; i--) {
                queue.removeItem(i);
            }

            // The current song was removed. An empty list stops playback. An index past the end
            // wraps to 0. The song now at the current index is restarted, and it resumes only if
            // the player was playing before.
            if (gotoNext && playSwitch) {
                if (getPlaylistSize() == 0) {
                    showMessage("com.zaltatro.android.music.listchanged");
                    stop();
                } else if (queue.getCurrentIndex() >= getPlaylistSize()) {
                    queue.setCurrentIndex(0);
                }

                // 删除了当前的歌曲，stop并且重新播放
                boolean wasPlaying = isPlaying();
                stop();
                playWrapper(getMedia(),
                        wasPlaying);
                if (wasPlaying) {
                    showMessageById(2);
                }
            }
        }
        if (this.getPlaylistSize() <= 0) {
            //列表清空时触发metachanged
            this.showMessage("com.zaltatro.android.music.metachanged");
            showMessage("com.zaltatro.android.music.listen_part_changed");
        }

        // Counted after clamping. For example, first -2 and last 10 on a 5-item list removes 0..4
        // and returns 5.
        return last - first + 1;
    }

    /**
     * 移除播放列表中所有该歌曲id的歌曲
     */
    public int removeSongsById(long songId, long albumId) {
        int removeCount;
        synchronized (queueLock) {
            ArrayList<KGMusicWrapper> songs = queue
                    .getList();
            removeCount = 0;
            for (int i = 0; i < getPlaylistSize(); i++) {
                if (songs.get(i).getId() == songId) {
                    // removeRange takes queueLock again; Java monitors are reentrant, so this
                    // nested lock does not block. i is decremented to recheck the slot the next
                    // item moved into, and the loop bound re-reads the size after each removal.
                    removeCount += removeRange(i, i);
                    i--;
                }
            }
        }
        showMessage("com.zaltatro.android.music.queuechanged");
        return removeCount;
    }

    public void resetPlaylist() {
        synchronized (queue) {
            // Playback is stopped before the list is cleared, and all four change broadcasts are
            // sent.
            this.stop();
            queue.clearList();
            this.showMessage("com.zaltatro.android.music.metachanged");
            this.showMessage("com.zaltatro.android.music.listen_part_changed");
            this.showMessage("com.zaltatro.android.music.queuechanged");
            this.showMessage("com.zaltatro.android.music.playbackend");
        }
    }

    public int removeByHashes(String[] hashes) {
        int totalRemoved = 0;
        KGMusicWrapper song;
        synchronized (this) {
            try {
                ArrayList<KGMusicWrapper> songs = queue
                        .getList();
                for (int j = 0; j < hashes.length; j++) {
                    int selectedPos = -1;
                    for (int i = 0; i < songs.size(); i++) {
                        song = songs.get(i);
                        if (song != null && song.getHash() != null
                                && song.getHash().equals(hashes[j])) {
                            // Matches other than the playing song are removed right away. The
                            // playing song is removed last, after the scan, so the switch to a new
                            // song happens once, after the other copies are gone.
                            if (i != queue.getCurrentIndex()) {
                                int num = removeRange(i, i);
                                totalRemoved += num;
                                i--;
                            } else {
                                selectedPos = i;
                            }
                        }
                    }

                    if (selectedPos != -1) {
                        int num = removeRange(selectedPos,
                                selectedPos);
                        totalRemoved += num;
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
            }
        }
        showMessage("com.zaltatro.android.music.queuechanged");
        return totalRemoved;

    }

    public void applyAudioQuality(AudioTypeInfo audioFormat2,
                                  int currentQuality) {
        if (audioFormat2 == null) {
            return;
        }
        // Only master-tape quality turns on natural sound and sample format 1. The sample rate is
        // filled from the VNS rate only when it is unset and that rate is positive.
        if (currentQuality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug("KGPlayerManager", "播放母带...");
            }
            audioFormat2.setViperNaturalSoundEnable(true);
            audioFormat2.setSampleFormat(1);
            if (audioFormat2.samplerate == 0 && audioFormat2.getVnsSampleRate() > 0) {
                audioFormat2.samplerate = audioFormat2.getVnsSampleRate();
            }
        }
    }

    public int removeByIds(long[] mediaIds) {
        return removeByIdsInternal(mediaIds, true);
    }


    public int removeByIdsInternal(long[] mediaIds,
                                   boolean playSwitch) {
        int totalRemoved = 0;
        synchronized (this) {
            try {
                ArrayList<KGMusicWrapper> songs = queue
                        .getList();
                for (int j = 0; j < mediaIds.length; j++) {
                    int selectedPos = -1;
                    for (int i = 0, s = getPlaylistSize(); i < s; i++) {
                        if (songs.get(i) == null || i >= songs.size()
                                || songs.get(i).getId() != mediaIds[j]) {
                            continue;
                        }
                        // 只处理第一首匹配的歌曲
                        if (i != queue.getCurrentIndex()) {
                            int num = removeRangeInternal(i, i,
                                    playSwitch);
                            totalRemoved += num;
                        } else {
                            selectedPos = i;
                        }
                        break;
                    }

                    if (selectedPos != -1) {
                        int num = removeRangeInternal(selectedPos,
                                selectedPos, playSwitch);
                        totalRemoved += num;
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
            }
        }
        showMessage("com.zaltatro.android.music.queuechanged");
        return totalRemoved;
    }


    public String getCurrentPlayPath() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            return wrapper.getFilePath();
        }
        return "";
    }

    public String getCurrentDisplayPath() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null && wrapper.isLocalFile()) {
            return wrapper.getLocalPath();
        } else if (wrapper != null && !TextUtils.isEmpty(wrapper.getRemotePath())) {
            return wrapper.getRemotePath();
        } else {
            return getCurrentHash();
        }
    }

    public String getCurrentHash() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            return wrapper.getHash();
        }
        return "";
    }

    public long getCurrentSize2() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            return wrapper.getSize();
        }
        return 0;
    }


    public String getCurrentSourceTag() {
        return audioFormat;
    }

    public void clearSourceTag() {
        audioFormat = null;
    }


    public int getCurrentQuality() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            return wrapper.getQuality();
        }
        // With no current media the stored level is returned, which starts at QUALITY_NONE.
        return qualityLevel;
    }

    public boolean isCurrentFlagged() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            return wrapper.isLiked();
        }
        return false;
    }

    // 用于快速设置当前歌曲是否是favorite
    public void setCurrentLiked(boolean flagged) {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            // Written to the wrapper, its extra info and its file so every copy agrees on the
            // liked state.
            wrapper.setLiked(flagged);
            if (wrapper.getExtraInfo() != null) {
                wrapper.getExtraInfo().setLiked(flagged);
            }
            if (wrapper.getFile() != null) {
                wrapper.getFile().setLiked(flagged);
            }
        }
    }

    public boolean hasLocalRecord() {
        return PlaylistSongDao.existsSong(1L, getCurrentSongId());
    }

    public boolean hasPlayableSource() {
        // A hash or an audio/mpeg type counts as playable.
        return !TextUtils.isEmpty(getCurrentHash()) || "audio/mpeg".equalsIgnoreCase(getCurrentMimeType());
    }


    public long getCurrentSongId() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            // -1 stands for no song, both when nothing is loaded and when the id getter throws.
            try {
                return wrapper.getId();
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public String getCurrentSource() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            try {
                return wrapper.getSourceTag();
            } catch (Exception e) {
                // Both a thrown getter and a missing wrapper give the same fixed fallback label.
                return "未知来源";
            }
        }
        return "未知来源";
    }

    public String getCurrentDisplayName() {
        return resolvePlayPath(context, getMedia());
    }


    public static String resolvePlayPath(Context context, KGMusicWrapper row) {
        if (row != null) {
            // A streamed song whose artist equals the unknown-artist name returns that name; every
            // other case returns the background key for the file key.
            if (!row.isLocalCopy()) {
                String unknownArtist = getUnknownArtistName();
                if (row.getFile().getArtist().equals(unknownArtist)) {
                    return unknownArtist;
                }
            }
            return CommonServiceUtil2.getBackgroundKey(row.getFileKey());
        }
        return "";
    }

    public String getCurrentAlbumTitle() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null && wrapper.getExtraInfo() != null) {
            return wrapper.getExtraInfo().getDisplayName();
        }
        return "";
    }

}
