/*
 * Turns each kind of fee request (play at a chosen quality, listen, list play, cloud playlist,
 * download, ringtone, purchase) into a task object, attaches the caller's FeeCallback and enqueues
 * it on the FeeTaskManager singleton. Multi-song requests work in two steps: songs or wrappers are
 * first put into SongListCache under a key, often a random UUID, and a start method then takes
 * them back with the same key. Each put has its own take: cacheSongs pairs with takePendingSongs,
 * storeSongs with takeListenSongs and cacheWrappers with takeWrappers. The only shared state here
 * is a static flag for the high-quality dialog, plus price formatting and a code-to-label lookup.
 */
package com.zaltatro.common.musicfees;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.android.common.utils.ViperSongPrivilegeUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.framework.FeeTaskManager;
import com.zaltatro.common.utils.AsyncQueryUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.BatchDownloadFeeTask;
import com.zaltatro.framework.musicfees.BuyFeeTask;
import com.zaltatro.framework.musicfees.CloudPlaylistFeesTask;
import com.zaltatro.framework.musicfees.DownloadFeeParams;
import com.zaltatro.framework.musicfees.DownloadFeeTask;
import com.zaltatro.framework.musicfees.DownloadFeeTask2;
import com.zaltatro.framework.musicfees.DownloadFeeTask3;
import com.zaltatro.framework.musicfees.DownloadManagerFeeTask;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListFeesTask;
import com.zaltatro.framework.musicfees.ListenFeeTask;
import com.zaltatro.framework.musicfees.ListenPartFeeTask;
import com.zaltatro.framework.musicfees.LocalEncryptListenFeeTask;
import com.zaltatro.framework.musicfees.LosslessDownloadFeeTask;
import com.zaltatro.framework.musicfees.PlayFeeTask;
import com.zaltatro.framework.musicfees.QualitySwitchFeeTask;
import com.zaltatro.framework.musicfees.RingtoneFeeTask;
import com.zaltatro.framework.musicfees.RingtoneFeeTask2;
import com.zaltatro.framework.musicfees.SongListCache;
import com.zaltatro.framework.musicfees.SongListFeeTask;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Static helper that only builds and enqueues fee tasks; the fee checks run inside the task
 * classes after they are queued.
 */
public class MusicFeesHelper {
    /**
     * Static flag shared by every caller; showHighQualityDialog clears it on every call, and only
     * setQualityDialogEnabled sets it back to true.
     */
    private static boolean qualityDialogEnabled = true;

    /**
     * Chooses between a quality-switch check and a plain play check for one wrapper; a null
     * wrapper returns before any broadcast or task is made.
     */
    public static void startQualityPlayFees(KGMusicWrapper kGMusicWrapper, String str, int i, boolean z, MusicTransParamEnenty musicTransParamEnenty, boolean z2, FeeCallback feeCallback) {
        if (kGMusicWrapper == null) {
            return;
        }
        // The avatar broadcast goes out for every non-null wrapper, before the fee decision and
        // even when the trans param is null.
        BroadcastUtils.send(new Intent("com.zaltatro.android.music.quality_change_for_avatar"));
        if (musicTransParamEnenty != null) {
            musicTransParamEnenty.setFeeSource(kGMusicWrapper.getFeeSource());
            musicTransParamEnenty.setHash(str);
        }
        // Runs even when the trans param is null, so a null replaces whatever trans param the
        // wrapper held before.
        kGMusicWrapper.setTransParam(musicTransParamEnenty);
        // High qualities need a dedicated fee check unless the trans param already grants access
        if ((i == AudioQuality.QUALITY_SUPER.getCode() || i == AudioQuality.QUALITY_HIGHEST.getCode() || i == AudioQuality.QUALITY_HI_RES.getCode() || i == AudioQuality.QUALITY_DSD.getCode()) && z && !MusicTransParamUtils.isTransAccessible(musicTransParamEnenty)) {
            QualitySwitchFeeTask qualitySwitchFeeTask = new QualitySwitchFeeTask(kGMusicWrapper, str, i, musicTransParamEnenty, z2);
            qualitySwitchFeeTask.setCallback(feeCallback);
            FeeTaskManager.getInstance().enqueue(qualitySwitchFeeTask);
            return;
        }
        // Reached when the quality is not one of the four listed codes, when z is false, or when
        // the trans param already grants access; for example QUALITY_SUPER with z false ends here.
        PlayFeeTask playFeeTask = new PlayFeeTask(kGMusicWrapper, str, i, musicTransParamEnenty, z2);
        playFeeTask.setCallback(feeCallback);
        FeeTaskManager.getInstance().enqueue(playFeeTask);
    }

    /**
     * Enqueues a whole-song listen check for one wrapper; no null check is made here.
     */
    public static void startListenFees(KGMusicWrapper kGMusicWrapper, FeeCallback feeCallback) {
        ListenFeeTask listenFeeTask = new ListenFeeTask(kGMusicWrapper);
        listenFeeTask.setCallback(feeCallback);
        FeeTaskManager.getInstance().enqueue(listenFeeTask);
    }

    /**
     * Same as startListenFees, but the task also gets the int and long values passed in, which it
     * receives unchanged.
     */
    public static void startListenPartFees(KGMusicWrapper kGMusicWrapper, FeeCallback feeCallback, int i, long j) {
        ListenPartFeeTask listenPartFeeTask = new ListenPartFeeTask(kGMusicWrapper, i, j);
        listenPartFeeTask.setCallback(feeCallback);
        FeeTaskManager.getInstance().enqueue(listenPartFeeTask);
    }

    /**
     * Shorthand for startBatchFeesWithType with request type -1.
     */
    public static void startBatchFees(KGMusicWrapper[] kGMusicWrapperArr, int i2, boolean z, FeeCallback feeCallback, boolean z2, boolean z3) {
        startBatchFeesWithType(kGMusicWrapperArr, i2, z, feeCallback, z2, z3, -1);
    }

    /**
     * Checks a list of wrappers before playing from a start index; a null or empty array returns
     * without enqueuing anything.
     */
    public static void startBatchFeesWithType(KGMusicWrapper[] kGMusicWrapperArr, int i, boolean z, FeeCallback feeCallback, boolean z2, boolean z3, int i2) {
        boolean z4;
        int i3;
        if (kGMusicWrapperArr == null || kGMusicWrapperArr.length <= 0) {
            return;
        }
        // A negative index asks PlaybackServiceUtil for a start position over the array length; a
        // negative answer there falls back to 0.
        int index = i;
        if (index < 0) {
            index = PlaybackServiceUtil.getStartPosition(kGMusicWrapperArr.length);
            if (index < 0) {
                index = 0;
            }
        }
        int i4 = 0;
        // With fees off, or an index at or past the end of the array, the source-type check is
        // skipped and the list task below gets the index unchanged.
        if (!MusicFeeHelper.isFeeEnabled() || index < 0 || index >= kGMusicWrapperArr.length) {
            z4 = false;
            i3 = 0;
        } else {
            // Only the wrapper at the start index decides the branch; its type is captured before
            // the loop below retags the songs, so the status passed to the task keeps the original
            // 14 or 15.
            i4 = kGMusicWrapperArr[index].getSourceType();
            if (i4 != 14 && i4 != 15) {
                z4 = false;
                i3 = i4;
            } else {
                // Local encrypted songs are checked by a dedicated task
                boolean z5 = !UserVipHelper.hasEncryptSongRight();
                // Every wrapper in the array is retagged to 1001, whether or not the user holds
                // the encrypted-song right; elements must be non-null here.
                for (KGMusicWrapper kGMusicWrapper : kGMusicWrapperArr) {
                    if (kGMusicWrapper.isLocalMusic()) {
                        kGMusicWrapper.getLocalMusic().setSourceType(1001);
                    } else if (kGMusicWrapper.isOnlineSong()) {
                        kGMusicWrapper.getOnlineSong().setSourceType(1001);
                    }
                }
                z4 = z5;
                i3 = i4;
            }
        }
        // The encrypted-song task is used only when the start song has type 14 or 15 and the user
        // lacks the right; with the right, the retagged list still goes to ListFeesTask.
        if (z4) {
            LocalEncryptListenFeeTask localEncryptListenFeeTask = new LocalEncryptListenFeeTask(kGMusicWrapperArr);
            localEncryptListenFeeTask.setMode(0);
            localEncryptListenFeeTask.setStartPosition(index);
            localEncryptListenFeeTask.setFilePath(kGMusicWrapperArr[index].getFilePath());
            localEncryptListenFeeTask.setPlayNow(z2);
            // The cloud flag uses the raw index argument, not the resolved one, so a caller index
            // of -1 sets it even when a start position was looked up.
            localEncryptListenFeeTask.setCloudFlag(i == -1 || z3);
            localEncryptListenFeeTask.setAutoPlayNext(z);
            localEncryptListenFeeTask.setStatus(i3);
            localEncryptListenFeeTask.setCallback(feeCallback);
            FeeTaskManager.getInstance().enqueue(localEncryptListenFeeTask);
            return;
        }
        // Mode 0 here is the same mode the encrypted task gets above; the request type is only set
        // on this list task.
        ListFeesTask listFeesTask = new ListFeesTask(kGMusicWrapperArr);
        listFeesTask.setMode(0);
        listFeesTask.setStartPosition(index);
        listFeesTask.setCloudFlag(i == -1 || z3);
        listFeesTask.setPlayNow(z2);
        listFeesTask.setAutoPlayNext(z);
        listFeesTask.setCallback(feeCallback);
        listFeesTask.setRequestType(i2);
        FeeTaskManager.getInstance().enqueue(listFeesTask);
    }

    /** The fee scene of a song source: the source type as text. */
    public static String toScene(int sourceType) {
        return String.valueOf(sourceType);
    }

    /**
     * Reads the flag that showHighQualityDialog clears.
     */
    public static boolean isQualityDialogEnabled() {
        return qualityDialogEnabled;
    }

    /**
     * The only way to turn the dialog flag back on after showHighQualityDialog has cleared it.
     */
    public static void setQualityDialogEnabled(boolean z) {
        qualityDialogEnabled = z;
    }

    /**
     * Broadcasts a request for the high-quality dialog when every gate below passes; z is
     * forwarded as the isLQFreeSong extra.
     */
    public static void showHighQualityDialog(boolean z) {
        // Cleared first, so even a call that returns early at the next gate leaves the flag false.
        qualityDialogEnabled = false;
        if (!UserVipHelper.hasLoginUser()) {
            return;
        }
        // The dialog is skipped for a logged-out user or once the setting reports it shown, and
        // then needs the tip to be enabled.
        if (SettingPreferences.getInstance().isHighQualityDialogShow()) {
            return;
        }
        if (UserVipHelper.isHighQualityTipEnabled()) {
            String tipText = UserVipHelper.getHighQualityTipText();
            // A non-empty tip text containing both given substrings stops the dialog.
            if (!TextUtils.isEmpty(tipText) && tipText.contains("切换") && tipText.contains("音质")) {
                return;
            }
            KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurrentWrapper();
            if (currentWrapper == null) {
                return;
            }
            // Worked out from the source path before the special-file check, and sent with the
            // intent as the isLocalFile extra.
            boolean isLocalFile = FileUtils.isLocalFile(currentWrapper.getSourcePath());
            if (currentWrapper.isLocalMusic() && (currentWrapper.getLocalMusic().isSpecialFile() || SpecialSongHelper.isCueOrIsoFile(currentWrapper.getLocalMusic()))) {
                return;
            }
            // VIP users and local songs skip this block and go straight to the broadcast.
            if (!UserVipHelper.isVipValid() && currentWrapper.isOnlineSong()) {
                // The current trans param is updated in place with the wrapper's fee source and
                // the song's hash for the current quality before it is checked.
                MusicTransParamEnenty transParam = currentWrapper.getTransParam();
                if (transParam != null) {
                    transParam.setFeeSource(currentWrapper.getFeeSource());
                    transParam.setHash(currentWrapper.getOnlineSong().getHashByQuality(AudioQuality.fromCode(currentWrapper.getQuality())));
                }
                // No dialog when the song is already accessible at this quality
                if (MusicTransParamUtils.isTransParamOn(currentWrapper.getOnlineSong().getMusicTransParamEnenty()) || MusicTransParamUtils.isTransAccessible(transParam) || (currentWrapper.getQuality() == AudioQuality.QUALITY_SUPER.getCode() && MusicTransParamUtils.isViperSupported(transParam))) {
                    return;
                }
            }
            // The broadcast carries only the two booleans; the receiver looks up the current song
            // itself if it needs it.
            Intent intent = new Intent();
            intent.setAction("com.zaltatro.viper.action.play_high_quality_dialog");
            intent.putExtra("isLQFreeSong", z);
            intent.putExtra("isLocalFile", isLocalFile);
            BroadcastUtils.send(intent);
        }
    }

    /**
     * Takes wrappers stored by cacheWrappers under this key and enqueues a mode 2 list check; an
     * empty key or no cached list returns quietly.
     */
    public static void startListFees(String str, boolean z, FeeCallback feeCallback) {
        if (StringUtils.isEmpty(str)) {
            return;
        }
        ArrayList<KGMusicWrapper> takeWrappers = SongListCache.getInstance().takeWrappers(str);
        if (takeWrappers == null) {
            return;
        }
        ListFeesTask listFeesTask = new ListFeesTask((KGMusicWrapper[]) takeWrappers.toArray(new KGMusicWrapper[0]));
        listFeesTask.setSilent(z);
        listFeesTask.setMode(2);
        listFeesTask.setCallback(feeCallback);
        FeeTaskManager.getInstance().enqueue(listFeesTask);
    }

    /**
     * Same as startListFees but in mode 3, with the given int set as the task's sub type.
     */
    public static void startListFeesWithType(int i, String str, boolean z, FeeCallback feeCallback) {
        if (StringUtils.isEmpty(str)) {
            return;
        }
        ArrayList<KGMusicWrapper> takeWrappers = SongListCache.getInstance().takeWrappers(str);
        if (takeWrappers == null) {
            return;
        }
        ListFeesTask listFeesTask = new ListFeesTask((KGMusicWrapper[]) takeWrappers.toArray(new KGMusicWrapper[0]));
        listFeesTask.setSilent(z);
        listFeesTask.setMode(3);
        listFeesTask.setSubType(i);
        listFeesTask.setCallback(feeCallback);
        FeeTaskManager.getInstance().enqueue(listFeesTask);
    }

    /**
     * Like startBatchFeesWithType in mode 1 with no start index; here the first wrapper's source
     * type picks the branch.
     */
    public static void startListFeesSorted(String str, boolean z, boolean z2, FeeCallback feeCallback) {
        if (StringUtils.isEmpty(str)) {
            return;
        }
        ArrayList<KGMusicWrapper> takeWrappers = SongListCache.getInstance().takeWrappers(str);
        if (takeWrappers == null) {
            return;
        }
        KGMusicWrapper[] kGMusicWrapperArr = new KGMusicWrapper[takeWrappers.size()];
        takeWrappers.toArray(kGMusicWrapperArr);
        int i = 0;
        boolean z3 = false;
        // The assignment inside the condition sets the status only when the first wrapper is
        // non-null; for an empty array or a null first element the status stays 0 and the list
        // task is used.
        if (kGMusicWrapperArr.length > 0 && kGMusicWrapperArr[0] != null && ((i = kGMusicWrapperArr[0].getSourceType()) == 14 || i == 15)) {
            z3 = !UserVipHelper.hasEncryptSongRight();
            for (KGMusicWrapper kGMusicWrapper : kGMusicWrapperArr) {
                if (kGMusicWrapper.isLocalMusic()) {
                    kGMusicWrapper.getLocalMusic().setSourceType(1001);
                } else if (kGMusicWrapper.isOnlineSong()) {
                    kGMusicWrapper.getOnlineSong().setSourceType(1001);
                }
            }
        }
        if (z3) {
            LocalEncryptListenFeeTask localEncryptListenFeeTask = new LocalEncryptListenFeeTask(kGMusicWrapperArr);
            localEncryptListenFeeTask.setMode(1);
            localEncryptListenFeeTask.setPlayNow(z);
            localEncryptListenFeeTask.setCallback(feeCallback);
            localEncryptListenFeeTask.setStatus(i);
            FeeTaskManager.getInstance().enqueue(localEncryptListenFeeTask);
            return;
        }
        ListFeesTask listFeesTask = new ListFeesTask(kGMusicWrapperArr);
        listFeesTask.setMode(1);
        listFeesTask.setPlayNow(z);
        listFeesTask.setCallback(feeCallback);
        FeeTaskManager.getInstance().enqueue(listFeesTask);
    }

    /**
     * Takes songs stored by cacheSongs under this key; a null or empty list enqueues nothing and
     * gives the callback nothing.
     */
    public static void startCloudPlaylistFees(String str, CloudMusicModel cloudMusicModel, Playlist playlist, FeeCallback feeCallback) {
        ArrayList<KGSong> takePendingSongs = SongListCache.getInstance().takePendingSongs(str);
        if (takePendingSongs == null || takePendingSongs.size() <= 0) {
            return;
        }
        CloudPlaylistFeesTask cloudPlaylistFeesTask = new CloudPlaylistFeesTask(cloudMusicModel, playlist, takePendingSongs);
        cloudPlaylistFeesTask.setCallback(feeCallback);
        FeeTaskManager.getInstance().enqueue(cloudPlaylistFeesTask);
    }

    /**
     * Needs a logged-in user; otherwise the login dialog is shown with argument 1 and nothing is
     * queued or taken from the cache.
     */
    public static void startDownloadFees(String str, final Bundle bundle, final boolean z, final FeeCallback feeCallback) {
        if (!UserVipHelper.hasLoginUser()) {
            ViperSongPrivilegeUtil.showViperLoginDialog(KGCommonApplication.getContext(), 1);
            return;
        }
        // Songs are taken synchronously before the bought-status query starts, so the callback
        // below works on this list.
        final ArrayList<KGSong> takeListenSongs = SongListCache.getInstance().takeListenSongs(str);
        // The query result is only logged; one of the three tasks below is still chosen once the
        // query calls back, so bundle must be non-null.
        AsyncQueryUtil.queryBought(FeeChecker.mediaItemsFromSongs(takeListenSongs), "", new AsyncQueryUtil.QueryFinishCallback() {
            @Override
            public void onQueryFinish(boolean finished) {
                if (DebugLog.isDebug) {
                    DebugLog.d("AsyncQueryKubiBuyedUtil", "startMusicFeesDownload queryFinish:" + finished);
                }
                // Bundle flags are tested in order: the upgrade flag wins over single-buy, and
                // both run even with a null or empty song list.
                if (bundle.getBoolean("local_entrypt_file_upgrade_mp3", false)) {
                    BatchDownloadFeeTask batchDownloadFeeTask = new BatchDownloadFeeTask(takeListenSongs, bundle);
                    batchDownloadFeeTask.setCallback(feeCallback);
                    FeeTaskManager.getInstance().enqueue(batchDownloadFeeTask);
                } else if (bundle.getBoolean("download_is_single_buy", false)) {
                    SongListFeeTask songListFeeTask = new SongListFeeTask(takeListenSongs, bundle);
                    songListFeeTask.setCallback(feeCallback);
                    FeeTaskManager.getInstance().enqueue(songListFeeTask);
                } else if (takeListenSongs != null && takeListenSongs.size() > 0) {
                    DownloadFeeParams downloadFeeParams = new DownloadFeeParams(takeListenSongs, bundle, z);
                    downloadFeeParams.setCallback(feeCallback);
                    FeeTaskManager.getInstance().enqueue(downloadFeeParams);
                    if (DebugLog.isDebug) {
                        DebugLog.d("zhpu_listen_insert", "push download");
                    }
                }
            }
        });
    }

    /**
     * A null song is ignored after the debug log line.
     */
    public static void startRingtoneFees(KGSong kGSong, FeeCallback feeCallback) {
        if (DebugLog.isDebug) {
            DebugLog.d("hch-privilage", "startMusicFeesRingtone");
        }
        if (kGSong != null) {
            RingtoneFeeTask ringtoneFeeTask = new RingtoneFeeTask(kGSong);
            ringtoneFeeTask.setCallback(feeCallback);
            FeeTaskManager.getInstance().enqueue(ringtoneFeeTask);
        }
    }

    /**
     * Like startRingtoneFees but with the second ringtone task, which also gets the KGFile; only
     * the song is null-checked.
     */
    public static void startRingtoneV2Fees(KGSong kGSong, KGFile kGFile, FeeCallback feeCallback) {
        if (DebugLog.isDebug) {
            DebugLog.d("hch-privilage", "startMusicFeesRingtoneV2");
        }
        if (kGSong != null) {
            RingtoneFeeTask2 ringtoneFeeTask2 = new RingtoneFeeTask2(kGSong, kGFile);
            ringtoneFeeTask2.setCallback(feeCallback);
            FeeTaskManager.getInstance().enqueue(ringtoneFeeTask2);
        }
    }

    /**
     * Queues the first download task; z is passed to it as the cancelled flag.
     */
    public static void startDownloadingFeesWithFlag(DownloadTask downloadTask, KGDownloadingInfo kGDownloadingInfo, FeeCallback feeCallback, boolean z) {
        DownloadFeeTask downloadFeeTask = new DownloadFeeTask(downloadTask, kGDownloadingInfo);
        downloadFeeTask.setCallback(feeCallback);
        downloadFeeTask.setCancelled(z);
        FeeTaskManager.getInstance().enqueue(downloadFeeTask);
    }

    /**
     * Queues a download-manager task that takes no song data, only the callback.
     */
    public static void startDefaultFees(FeeCallback feeCallback) {
        DownloadManagerFeeTask downloadManagerFeeTask = new DownloadManagerFeeTask();
        downloadManagerFeeTask.setCallback(feeCallback);
        FeeTaskManager.getInstance().enqueue(downloadManagerFeeTask);
    }

    /**
     * Same task class as storeSongsFeesWithFlag, but with auto-play left at the task's default.
     */
    public static void startDownloadingFees(DownloadTask downloadTask, KGDownloadingInfo kGDownloadingInfo, FeeCallback feeCallback) {
        DownloadFeeTask3 downloadFeeTask3 = new DownloadFeeTask3(downloadTask, kGDownloadingInfo);
        downloadFeeTask3.setCallback(feeCallback);
        FeeTaskManager.getInstance().enqueue(downloadFeeTask3);
    }

    /**
     * Like startDownloadingFees, with z set as the task's auto-play flag.
     */
    public static void storeSongsFeesWithFlag(DownloadTask downloadTask, KGDownloadingInfo kGDownloadingInfo, FeeCallback feeCallback, boolean z) {
        DownloadFeeTask3 downloadFeeTask3 = new DownloadFeeTask3(downloadTask, kGDownloadingInfo);
        downloadFeeTask3.setAutoPlay(z);
        downloadFeeTask3.setCallback(feeCallback);
        FeeTaskManager.getInstance().enqueue(downloadFeeTask3);
    }

    /**
     * Queues the second download task with its skip-fee flag left at the default.
     */
    public static void startDownloadedFees(DownloadTask downloadTask, KGDownloadingInfo kGDownloadingInfo, FeeCallback feeCallback) {
        DownloadFeeTask2 downloadFeeTask2 = new DownloadFeeTask2(downloadTask, kGDownloadingInfo);
        downloadFeeTask2.setCallback(feeCallback);
        FeeTaskManager.getInstance().enqueue(downloadFeeTask2);
    }

    /**
     * Like startDownloadedFees, with z passed as the skip-fee flag.
     */
    public static void startDownloadedFeesWithFlag(DownloadTask downloadTask, KGDownloadingInfo kGDownloadingInfo, FeeCallback feeCallback, boolean z) {
        DownloadFeeTask2 downloadFeeTask2 = new DownloadFeeTask2(downloadTask, kGDownloadingInfo);
        downloadFeeTask2.setSkipFee(z);
        downloadFeeTask2.setCallback(feeCallback);
        FeeTaskManager.getInstance().enqueue(downloadFeeTask2);
    }

    /**
     * Stores songs for startCloudPlaylistFees, which reads them through takePendingSongs.
     */
    public static void cacheSongs(String str, KGSong[] kGSongArr) {
        SongListCache.getInstance().putPendingSongs(str, kGSongArr);
    }

    /**
     * Stores songs for startDownloadFees, which reads them through takeListenSongs.
     */
    public static void storeSongs(String str, KGSong[] kGSongArr) {
        SongListCache.getInstance().putListenSongs(str, kGSongArr);
    }

    /**
     * Stores wrappers for the startListFees family, which reads them through takeWrappers.
     */
    public static void cacheWrappers(String str, KGMusicWrapper[] kGMusicWrapperArr) {
        SongListCache.getInstance().putWrappers(str, kGMusicWrapperArr);
    }

    /**
     * Returns a fresh random key that the caller passes later to a startListFees method; a null
     * array stores nothing and returns null.
     */
    public static String cacheWrappersAndGetKey(KGMusicWrapper[] kGMusicWrapperArr) {
        if (kGMusicWrapperArr != null) {
            String uuid = UUID.randomUUID().toString();
            cacheWrappers(uuid, kGMusicWrapperArr);
            return uuid;
        }
        return null;
    }

    /**
     * True only means the songs were cached and the start was tried; an empty array still returns
     * true though startCloudPlaylistFees enqueues nothing for it.
     */
    public static boolean startCloudSongsFees(KGSong[] kGSongArr, CloudMusicModel cloudMusicModel, Playlist playlist, FeeCallback feeCallback) {
        if (kGSongArr == null) {
            return false;
        }
        String uuid = UUID.randomUUID().toString();
        cacheSongs(uuid, kGSongArr);
        startCloudPlaylistFees(uuid, cloudMusicModel, playlist, feeCallback);
        return true;
    }

    /**
     * True once the songs are stored and startDownloadFees is called, even if it then stops at the
     * login check.
     */
    public static boolean startBundleSongsFees(KGSong[] kGSongArr, Bundle bundle, boolean z, FeeCallback feeCallback) {
        if (kGSongArr == null) {
            return false;
        }
        String uuid = UUID.randomUUID().toString();
        storeSongs(uuid, kGSongArr);
        startDownloadFees(uuid, bundle, z, feeCallback);
        return true;
    }

    /**
     * Passes the int and string straight to the lossless download task.
     */
    public static void startSingleSongFees(int i, FeeCallback feeCallback, String str) {
        LosslessDownloadFeeTask losslessDownloadFeeTask = new LosslessDownloadFeeTask(i, str);
        losslessDownloadFeeTask.setCallback(feeCallback);
        FeeTaskManager.getInstance().enqueue(losslessDownloadFeeTask);
    }

    /**
     * Only QUALITY_SUPER and QUALITY_HIGHEST enqueue a purchase task; any other quality code does
     * nothing and never calls the callback.
     */
    public static void startQualityFees(int i, int i2, FeeCallback feeCallback) {
        if (i2 == AudioQuality.QUALITY_SUPER.getCode() || i2 == AudioQuality.QUALITY_HIGHEST.getCode()) {
            // The quality goes first here, before the other int, the reverse of this method's own
            // argument order.
            BuyFeeTask buyFeeTask = new BuyFeeTask(i2, i);
            buyFeeTask.setCallback(feeCallback);
            FeeTaskManager.getInstance().enqueue(buyFeeTask);
        }
    }

    // Formats with as few decimal places (0 to 2) as the value needs
    public static String formatPrice(double d2) {
        // The cent part is cut to an int and picks 0, 1 or 2 places: 3.0 gives 0 and prints "3",
        // 12.5 gives 50 and prints "12.5", 3.25 gives 25 and prints "3.25".
        int i2 = (int) (d2 * 100.0d % 100.0d);
        return i2 == 0 ? formatDecimal(d2, 0) : i2 % 10 == 0 ? formatDecimal(d2, 1) : formatDecimal(d2, 2);
    }

    /**
     * Builds a pattern of one integer digit plus i forced decimals, so i=0 gives "0" and i=2 gives
     * "0.00"; DecimalFormat rounds half-even and uses the default locale's decimal separator.
     */
    private static String formatDecimal(double d2, int i) {
        String str = "0";
        if (i > 0) {
            str = "0" + ".";
        }
        for (int i2 = 0; i2 < i; i2++) {
            str = str + "0";
        }
        return new DecimalFormat(str).format(d2);
    }

    /**
     * Maps a source code to its label; 1001, 14 and 15 share "kLocalSong", and any code not listed
     * returns the empty string.
     */
    public static String getQualityLabel(int i) {
        String str = "";
        if (i == 1001 || i == 14 || i == 15) {
            str = "kLocalSong";
        } else if (i == 1002) {
            str = "kLocalSinger";
        } else if (i == 1003) {
            str = "kLocalAlbum";
        } else if (i == 1004) {
            str = "kLocalIpod";
        } else if (i == 1005) {
            str = "kRecentPlay";
        } else if (i == 1006) {
            str = "kDownload";
        } else if (i == 1007) {
            str = "kILike";
        } else if (i == 1008) {
            str = "kListILike";
        } else if (i == 1009) {
            str = "kListFavorite";
        } else if (i == 1010) {
            str = "kListFavoriteOl";
        } else if (i == 1011) {
            str = "kListOwn";
        } else if (i == 8) {
            str = "kKuqunSong";
        } else if (i == 9) {
            str = "kUgcUpload";
        } else if (i == 10) {
            str = "kUgcMusicLib";
        }
        return str;
    }
}
