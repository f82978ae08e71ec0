/*
 * Runs the fee check for a batch of local or encrypted songs about to be played, keeping the
 * original wrapper array throughout. initEntityMap derives counts, the source tag, a status code
 * and a file path from that array. After the check, items are turned back into wrappers and handed
 * to the playback service according to mode: 0 opens a list, 1 inserts after the current song, 2
 * enqueues, 3 inserts. The mode, start position, play-now and auto-play setters must be called
 * before the check runs, because execute, convertStatus and submitTask read them at that point.
 * submitTask instead forwards the same wrappers and options to a new ListFeesTask.
 */
package com.zaltatro.framework.musicfees;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.framework.FeeTaskManager;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.common.utils.Md5Helper;
import java.io.File;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.apm.ApmNetReports;
import com.zaltatro.framework.statistics.apm.ListenDownloadApm;

import java.util.ArrayList;
import java.util.List;

public class LocalEncryptListenFeeTask extends CommonListenFeeTask {
    /**
     * Length of songWrappers, fixed in initEntityMap; it bounds the loop in getTotalSize and is
     * reported to the listener.
     */
    private int songCount;
    private int feeCount;
    /**
     * Holds whatever setStatus receives; initEntityMap sets it to the first wrapper's source type
     * when that wrapper is music, and checkComplete reports it.
     */
    private int resultStatus;
    /**
     * Number of wrappers whose privilege status FeeChecker marks unavailable; it is subtracted
     * from the total in the insert broadcast.
     */
    private int validCount;

    /**
     * Playback action used by execute and convertStatus; convertStatus handles only 0 to 2, and
     * submitTask distinguishes only 0 from everything else.
     */
    private int mode = 0;
    private int startPosition;
    private boolean autoPlayNext;
    private boolean cloudFlag;
    private boolean playNow;

    private boolean playFlag;
    private String filePath;
    private List<KGMusicWrapper> pendingWrappers;

    KGMusicWrapper firstWrapper = null;

    public LocalEncryptListenFeeTask(KGMusicWrapper[] wrappers) {
        songWrappers = wrappers;
        if (DebugLog.isDebug) {
            DebugLog.info("feetask_dev", "ListenLocalEncryptFeeTask <init>");
        }
        // A null array becomes an empty one, so initEntityMap and later loops can read its length.
        if (wrappers == null) {
            songWrappers = new KGMusicWrapper[0];
        }
        initEntityMap();
    }

    @Override
    public void initEntityMap() {
        super.initEntityMap();
        songCount = songWrappers.length;

        validCount = 0;

        // 统计需要从总数中扣除的歌曲
        for (int i = 0; i < songCount; i++) {
            KGMusicWrapper wrapper = songWrappers[i];
            if (wrapper != null && FeeChecker.isUnavailable(wrapper.getPrivilegeStatus())) {
                validCount++;
            }
        }

        {
            // apm汇报记录
            ListenDownloadApm.beginFeeDialog();
            // Reports 1 and then the raw VIP level as type values for the fee-dialog measurement
            // opened just above; checkComplete closes it with endFeeDialog.
            ListenDownloadApm.reportMType(1);
            ListenDownloadApm.reportMType(UserVipHelper.getVipLevelRaw());
        }

        pendingWrappers = new ArrayList<KGMusicWrapper>();
        FeeTaskInfo info = new FeeTaskInfo();
        songIds = new ArrayList<>();
        info.setName("Listen");
        info.setSource("play");
        info.setCount(0);
        boolean isCollection = false;
        if (songWrappers != null && songWrappers.length > 0
                && songWrappers[0] != null && songWrappers[0].getMusic() != null
                && songWrappers[0].getMusic().getSourceType() == 2) {
            isCollection = true;
        }

        if (songWrappers != null && songWrappers.length > 0
                && songWrappers[0] != null) {
            setCloudFlag(songWrappers[0].isCloud());
        }
        // The source set to play a few steps earlier is always overwritten here: collection when
        // the first wrapper is music with source type 2, otherwise an empty string.
        info.setSource(isCollection ? "collection" : "");

        if (EmptyUtils.isNotEmpty(songWrappers)) {
            // Only the first wrapper that has music decides the UGC tag, and the loop breaks after
            // it whether or not its type is in range. Example: [null, music type 10, music type 2]
            // gives source kUgcMusicLib and count 1.
            for (int i = 0; i < songCount; i++) {
                KGMusicWrapper wrapper = songWrappers[i];
                if (wrapper != null && wrapper.getMusic() != null) {
                    int source = wrapper.getMusic().getSourceType();
                    if (source >= 9 && source <= 11) {
                        info.setSource("kUgcMusicLib");
                        info.setCount(1);
                    }
                    break;
                }
            }
        }

        this.setInfo(info);

        // Status and file path come only from the first wrapper, and status is set only when that
        // wrapper is music.
        if (songWrappers.length >= 1) {
            if (songWrappers[0] != null && songWrappers[0].isMusic()) {
                setStatus(songWrappers[0].getMusic().getSourceType());
            }

            if (songWrappers[0] != null) {
                this.filePath = songWrappers[0].getSourcePath();
            }
        }
    }

    public void setCloudFlag(boolean cloud) {
        this.cloudFlag = cloud;
    }

    @Override
    public boolean isEnabled() {
        return IpCheckHelper.isIpForbidden();
    }

    @Override
    public void onSkip() {
        IpCheckHelper.showForbiddenTip(1001);
    }

    @Override
    public boolean isReady() {
        // Loading items is a side effect of the readiness check; the check is ready only when the
        // VIP level is not low.
        this.setItems(loadItems());
        return !UserVipHelper.isVipLevelLow();
    }

    public void setPlayNow(boolean playNow) {
        this.playNow = playNow;
    }

    @Override
    public void execute() {
        if (DebugLog.isDebug) {
            DebugLog.debug("ListenLocalEncryptFeeTask", "processNoPaymentSiduation");
        }

        KGMusicWrapper[] songs = null;

        // Items are turned back into a null-free wrapper array before dispatch; a mode outside 0
        // to 3 does nothing.
        songs = toWrapperArray(items, true);
        switch (mode) {
            case 0:
                openSongList(songs, indexOfWrapper(songWrappers, songs, startPosition), autoPlayNext, playNow);
                break;
            case 1:
                insertPlay(songs, playNow);
                break;
            case 2:
                enqueueSongs(songs, playFlag);
                break;
            case 3:
                insertSongs(songs, playFlag);
                break;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setAutoPlayNext(boolean autoPlayNext) {
        this.autoPlayNext = autoPlayNext;
    }

    @Override
    public int getInsertIndex() {
        return feeCount;
    }

    /**
     * Inserts the songs one past the current queue position, so they follow the current song, when
     * there are any. It then always broadcasts the result: insertCount is the number given and
     * allCount is the wrapper total less validCount. Example: 10 wrappers, 2 unavailable and 7
     * songs give insertCount 7 and allCount 8. An empty array still broadcasts insertCount 0.
     */
    public void insertPlay(KGMusicWrapper[] songs, boolean playNow) {
        int all = 0;
        int count = 0;
        count = songs == null ? 0 : songs.length;
        all = songWrappers == null ? 0 : songWrappers.length;

        if (DebugLog.isDebug) {
            DebugLog.debug("ListenLocalEncryptFeeTask", "insertPlay songs count=" + count);
        }

        prepareSongs(songs);

        if (count > 0) {
            PlaybackServiceUtil.insertQueue(PlaybackServiceUtil.getQueuePosition() + 1, songs, playNow);
        }

        Intent i = new Intent("android.intent.action.ACTION_PLAYER_INSER_SECESS");
        i.putExtra("playNow", playNow);
        i.putExtra("insertCount", count);
        i.putExtra("allCount", all - validCount);
        BroadcastUtils.send(i);
    }

    /**
     * Prepares the songs and opens them as the playback list at the given start position; the
     * returned string is always empty.
     */
    public String openSongList(KGMusicWrapper[] songs, int startPosition, boolean autoPlay, boolean playNow) {
        if (DebugLog.isDebug) {
            DebugLog.debug("ListenLocalEncryptFeeTask", "openSongList songs count="
                            + (songs == null ? 0 : songs.length));
        }

        prepareSongs(songs);
        PlaybackServiceUtil.openSongListAfterFees(songs, startPosition, autoPlay, playNow);
        return "";
    }

    @Override
    public void onStart() {
        if (DebugLog.isDebug) {
            DebugLog.debug("ListenLocalEncryptFeeTask", "beforeCheckPrivilege");
        }
    }

    @Override
    public void onStop() {
        if (DebugLog.isDebug) {
            DebugLog.debug("ListenLocalEncryptFeeTask", "afterChecktPrivilege");
        }
    }

    /**
     * Skips null items and items without a value. When fees are enabled and the VIP level is not
     * low, it sets pay type 0 on the music, or otherwise the file, of each kept wrapper before
     * adding it. Nulls are removed once more at the end through filterWrappers.
     */
    public KGMusicWrapper[] toWrapperArray(List<FeeTaskItem<KGMusicWrapper>> items, boolean pushUpdate) {
        if (items == null || items.size() == 0) {
            return new KGMusicWrapper[0];
        }

        List<KGMusicWrapper> songs = new ArrayList<KGMusicWrapper>();
        FeeTaskItem<KGMusicWrapper> item = null;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            item = items.get(i);
            if (item == null || item.getValue() == null) {
                continue;
            }

            if (!MusicFeeHelper.isFeeEnabled() || UserVipHelper.isVipLevelLow()) {
                songs.add(item.getValue());
                continue;
            }

            if (item.getValue().isMusic()) {
                item.getValue().getMusic().setPayType(0);
            } else {
                item.getValue().getFile().setPayType(0);
            }

            songs.add(item.getValue());
        }

        return filterWrappers(songs.toArray(new KGMusicWrapper[0]));
    }

    /**
     * Returns the file wrappers that have neither a wrapper hash nor a file hash, so they can be
     * hashed. A file that has a file hash but no wrapper hash gets the file hash copied into its
     * hash value and is not returned. Non-file wrappers are ignored, and every entry of songs must
     * be non-null.
     */
    public List<KGFile> collectFiles(KGMusicWrapper[] songs) {
        List<KGFile> files = new ArrayList<KGFile>();
        for (KGMusicWrapper song : songs) {
            if (song.isFile()) {
                if (TextUtils.isEmpty(song.getHashValue())
                        && TextUtils.isEmpty(song.getFile().getFileHash())) {
                    files.add(song.getFile());
                } else if (TextUtils.isEmpty(song.getHashValue())) {
                    song.getFile().setHashValue(song.getFile().getFileHash());
                }
            }
        }

        return files;
    }

    /**
     * For each collected file, takes the MD5 of the file at its path and stores it as both file
     * hash and hash value. All hashes are then written through KGFileDao in one call; it returns
     * early when no file lacks a hash.
     */
    private void updateCloudFiles(KGMusicWrapper[] songs) {
        List<KGFile> files = collectFiles(songs);
        if (files == null || files.size() < 1) {
            return;
        }

        for (KGFile file : files) {
            file.setFileHash(Md5Helper.md5(new File(file.getFilePath())));
            file.setHashValue(file.getFileHash());
        }

        KGFileDao.updateFileHashes(files);
    }

    /**
     * Ignores its argument and always returns 1. It collects song ids, converts items to wrappers,
     * fills in missing file hashes and adjusts privileges for flags 14 and 15, then starts
     * playback by mode.
     */
    @Override
    public int convertStatus(int status) {
        collectSongIds();
        KGMusicWrapper[] wrappers = toWrapperArray(items, true);
        updateCloudFiles(wrappers);

        // 标志为14或15的歌曲，把权限位置也改为1001
        if (wrappers != null) {
            for (KGMusicWrapper w : wrappers) {
                if (w != null) {
                    int flag = w.getFeeFlag();
                    if (flag == 14 || flag == 15) {
                        if (w.isFile()) {
                            w.getFile().setPrivilege(1001);
                        } else if (w.isMusic()) {
                            w.getMusic().setPrivilege(1001);
                        }
                    }
                }
            }
        }

        switch (mode) {
            case 0:
                // In mode 0, a non-empty pendingWrappers list turns the open into an enqueue of
                // the converted wrappers with true; otherwise the list is opened at the start
                // index that indexOfWrapper gives.
                if (pendingWrappers.size() > 0) {
                    enqueueSongs(wrappers, true);
                } else {
                    int index = indexOfWrapper(songWrappers, wrappers, startPosition);
                    openSongList(wrappers, index, autoPlayNext, playNow);
                }
                break;
            case 1:
                insertPlay(wrappers, playNow);
                break;
            case 2:
                // Mode 2 enqueues the original songWrappers rather than the converted array, and
                // only when the converted array is non-empty; mode 3 and other values do nothing
                // here.
                if (wrappers.length > 0) {
                    enqueueSongs(songWrappers, playFlag);
                }
                break;
        }

        return 1;
    }

    @Override
    public boolean isItemValid(FeeTaskItem<KGMusicWrapper> item) {
        // isAllowed returns true for every wrapper, so every item is reported as not valid.
        return !isAllowed(item.getValue());
    }

    @Override
    public MediaItemEntity createRecord(KGMusicWrapper wrapper) {
        // Only music wrappers produce a record; file wrappers give null.
        if (wrapper.isMusic()) {
            return FeeChecker.mediaItemFromMusic(wrapper.getMusic());
        }

        return null;
    }

    /**
     * Returns false without a listener, or when a logged-in user has a low VIP level. Otherwise it
     * reports song count, total file size, resultStatus and filePath to the listener, then closes
     * the APM fee-dialog measurement. Because logged-in low-level users have already returned, the
     * low-level branch runs only when nobody is logged in; it adds the 100013 report with flag
     * false.
     */
    @Override
    public boolean checkComplete() {
        if (DebugLog.isDebug) {
            DebugLog.debug("ListenLocalEncryptFeeTask", "showLoginDialog");
        }

        if (listener == null) {
            return false;
        }

        if (UserVipHelper.hasLoginUser() && UserVipHelper.isVipLevelLow()) {
            return false;
        }

        listener.onTaskEvent(songCount, getTotalSize(), resultStatus, filePath);

        if (UserVipHelper.isVipLevelLow()) {
            ListenDownloadApm
                    .reportNetResult(ApmNetReports.createReport100013());
            ListenDownloadApm.reportFlag(false);
            ListenDownloadApm.endFeeDialog();
        } else {
            ListenDownloadApm.reportFlag(true);
            ListenDownloadApm.endFeeDialog();
        }

        return true;
    }

    /**
     * Sums getFileSize over the first songCount wrappers, skipping nulls, in a long. Example:
     * sizes 3 and 5 plus one null give 8.
     */
    private long getTotalSize() {
        long size = 0;
        for (int i = 0; i < songCount; i++) {
            if (songWrappers[i] != null) {
                size += songWrappers[i].getFileSize();
            }
        }

        return size;
    }

    /**
     * Stores the status in resultStatus without calling the superclass, so the call made in
     * initEntityMap fills that field.
     */
    @Override
    public void setStatus(int status) {
        resultStatus = status;
    }

    private KGMusicWrapper[] filterWrappers(KGMusicWrapper[] wrappers) {
        return PlaybackServiceUtil.removeNulls(wrappers);
    }

    private boolean isAllowed(KGMusicWrapper wrapper) {
        return true;
    }

    /**
     * Builds a ListFeesTask over the null-free wrappers with forced checking and this task's
     * callback, then enqueues it in FeeTaskManager. Mode 0 passes mode 0 with start position,
     * cloud flag, play-now and auto-play. Any other mode is sent as mode 1 with only play-now, so
     * modes 2 and 3 go out as insert play.
     */
    public void submitTask() {
        if (mode == 0) {
            ListFeesTask task = new ListFeesTask(filterWrappers(songWrappers));
            task.setMode(0);
            task.setStartPosition(startPosition);
            task.setCloudFlag(cloudFlag);
            task.setPlayNow(playNow);
            task.setAutoPlayNext(autoPlayNext);
            task.setCallback(getCallback());
            task.setForceCheck(true);

            FeeTaskManager.getInstance().enqueue(task);
        } else {
            ListFeesTask task = new ListFeesTask(filterWrappers(songWrappers));
            task.setForceCheck(true);
            task.setMode(1);
            task.setPlayNow(playNow);
            task.setCallback(getCallback());
            FeeTaskManager.getInstance().enqueue(task);
        }
    }
}
