/*
 * Queues song downloads under the shared download holder, records a DownloadTask row for each
 * through DownloadTaskDao, and maps fee information and engine codes to download states. When the
 * engine returns a job with id 0, the task is marked finished and the stored file is added to the
 * library and the background track list instead. A second, instance-level part tracks offline
 * playlists. queueDownloads registers a state callback once, then records music id to file id per
 * playlist and file id to hash, and listeners hear of cache joins, completions and removals. Those
 * maps and the completed set share one lock, the instance monitor, and every listener call is made
 * after that lock is released.
 */
package com.zaltatro.android.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.DownloadListener2;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.mv.MvFileHolders;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.MusicFeesDelegate;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.FeeEntityUtils;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载管理类
 *
 */
public class DownloadManager implements DownloadStateListener {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance, not one whose fields are still being set.
     */
    private static volatile DownloadManager instance;

    /**
     * Double-checked locking: the class lock is taken only while the instance is still null, and
     * the second check stops two threads that both saw null from building two managers. The first
     * call also creates the toast Handler through a field initializer, so it must run on a thread
     * that has a Looper.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the download lists to reload, with the same broadcast the other places that queue
     * downloads send.
     */
    @Override
    public void notifyChanged() {
        BroadcastUtils.send(new Intent("com.zaltatro.viper.action.download_list_refresh"));
    }

    public static final String TAG = "e";

    /**
     * Shared holder for normal downloads; DownloadNotificationManager counts the in-progress jobs
     * under it, while the offline part uses its own offlineHolder.
     */
    public static final FileHolder downloadHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getId(),
            FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getName());

    private DownloadManager() {
    }

    /**
     * 单独触发下载
     *
     * @param hash
     * @param quality
     */
    public static void startDownloadSilently(String hash, AudioQuality quality, String downloadSource, boolean needUpdateInfo) {
        if (DebugLog.enabled) {
            DebugLog.debug("NetPlayManager", "startDownloadSlience: " + quality);
        }
        // The song must already be stored: an unknown hash or QUALITY_NONE returns before anything
        // is queued or written.
        KGMusic song = SongDao.findByHash(hash);
        if (song == null || quality == AudioQuality.QUALITY_NONE) {
            return;
        }
        long songId = song.getId();
        KGFile kgFile = song.toKGFile(quality);
        kgFile.setDownloadSource(downloadSource);
        if (needUpdateInfo) {
            kgFile.setNeedUpdateInfo(true);
        } else {
            kgFile.setNeedUpdateInfo(false);
        }
        // The engine is asked before the task table, and the check below treats a returned job id
        // of 0 as a file that is already downloaded.
        KGDownloadJob job = DownloadFacade.startDownload(kgFile, downloadHolder, true);
        // A task row is written only if none has this file key yet, so repeated calls for the same
        // song and quality leave one row.
        DownloadTask task = DownloadTaskDao.queryTaskByKey(kgFile.getFileKey());
        if (task == null) {
            task = createDownloadTask(kgFile, songId, false);
            task.setDownloadSource(downloadSource);
            DownloadTaskDao.insertTask(task);
        }
        // This can run on a task inserted just above. The finished mark uses the song id and
        // quality code, with the file type taken from the task.
        if (job != null && job.getJobId() == 0) {// 标示已经下载好，直接返回id
            DownloadTaskDao.markFinished(songId, quality.getCode(), task.getFileType());

            // The library entry is built from the engine's file record for the task's file id, not
            // from kgFile.
            KGFile file = DownloadFacade.getFileById(task.getFileId());
            long id = CommonServiceUtil2.addMusicFile(song, file);
            // 若任务已完成，把歌曲关联到歌曲后台列表
            if (id > 0) {
                BackgroundServiceUtil.addTrackId(id);
            }
        }
    }

    /**
     * Downloads the stored song of the hash at the quality code in the background, as the player
     * does when the quality being listened to is cached and "save while listening" is on. needFee
     * asks for the file's info to be updated once it is there.
     */
    public static void startDownload(String hash, int quality, long songId, boolean needFee) {
        startDownloadSilently(hash, AudioQuality.fromCode(quality), LISTEN_SAVE_SOURCE, needFee);
    }

    /** The download source of the songs saved while listening. */
    private static final String LISTEN_SAVE_SOURCE = "\u8fb9\u542c\u8fb9\u5b58";

    /**
     * create a new download job.
     *
     * @param kgFile which point to the downloaded music's file name,
     *               the file length, the file' related beans
     * @return a new download job entity
     */
    public static KGDownloadJob createDownloadJob(KGFile kgFile) {
        // Delegates with flag 0, which the engine receives as the priority argument.
        return createDownloadJobWithFlag(kgFile, 0);
    }

    /**
     * create a new download job.
     *
     * @param kgFile which point to the downloaded music's file name,
     *               the file length, the file' related beans
     * @return a new download job entity
     */
    public static KGDownloadJob createDownloadJobWithFlag(KGFile kgFile, int flag) {
        // A null file yields null, with nothing queued or stored.
        if (kgFile == null) {
            return null;
        }
        KGDownloadJob job = DownloadFacade.startDownloadWithPriority(kgFile, downloadHolder, true, flag);
        KGMusic kgSong = SongDao.findByHash(kgFile.getHash());
        DownloadTask task = DownloadTaskDao.queryTaskByKey(kgFile.getFileKey());
        // A task row is created only when the hash resolves to a stored song, because the row
        // needs its entity id. With no stored song and no row, the job is still returned but
        // nothing is written.
        if (task == null && kgSong != null) {
            task = createDownloadTask(kgFile, kgSong.getId(), false);
            // Files that are not download-module files get module type 0, on top of the
            // share-module rule inside createDownloadTask.
            if (!kgFile.isDownloadModule()) {
                task.setModuleType(0);
            }
            task.setDownloadSource(kgFile.getDownloadSource());
            task.setSourceId(kgFile.getSourceId());
            DownloadTaskDao.insertTask(task);
        } else if (job != null && job.getJobId() == 0 && task != null) {// 标示已经下载好，直接返回id
            DownloadTaskDao.markFinished(task.getSongEntityId(), task.getQuality(), task.getFileType());
            KGFile file = DownloadFacade.getFileById(task.getFileId());
            long id = CommonServiceUtil2.addMusicFile(kgSong, file);
            // 若任务已完成，把歌曲关联到歌曲后台列表
            if (id > 0) {
                BackgroundServiceUtil.addTrackId(id);
            }
        }
        return job;
    }

    /**
     * Builds a task for one file but does not insert it; callers insert it with
     * DownloadTaskDao.insertTask. File type and task type are fixed at 1. The module type is set
     * only for share-module files; otherwise it keeps whatever value a new DownloadTask holds.
     */
    public static DownloadTask createDownloadTask(KGFile kgFile, long songEntityId, boolean isCanceled) {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setSongEntityId(songEntityId);
        downloadTask.setFileKey(kgFile.getFileKey());
        downloadTask.setFileType(1);
        downloadTask.setFileSize(kgFile.getFileSize());
        downloadTask.setTaskType(1);
        downloadTask.setFileId(kgFile.getFileId());
        downloadTask.setCanceled(isCanceled);
        downloadTask.setStoragePath(kgFile.getStoragePath());
        downloadTask.setMimeType(kgFile.getMimeType());
        if (kgFile.isShareModule()) {
            downloadTask.setModuleType(0);
        }

        // File source types 8 and 10 map to source type 1, and every other value maps to 0. For
        // example, 10 gives 1 and 3 gives 0.
        if (kgFile.getFileSourceType() == 8 || kgFile.getFileSourceType() == 10) {
            downloadTask.setSourceType(1);
        } else {
            downloadTask.setSourceType(0);
        }

        return downloadTask;
    }

    /**
     * 生成下载任务
     *
     * @param kgFiles
     * @param songEntityIds
     * @param isCanceled
     * @param feeTaskitems
     * @param downloadSourceFavid
     * @return
     */
    public static DownloadTask[] createDownloadTasks(KGFile[] kgFiles, long[] songEntityIds, boolean isCanceled, HashMap<String, FeeTaskItem<KGSong>> feeTaskitems, HashMap<String, String> downloadSourceFavid) {
        // Returns null when the file array is null or empty, or when its length differs from
        // songEntityIds. Otherwise the result has one slot per file, index-aligned with kgFiles.
        DownloadTask[] tasks = null;
        if (kgFiles == null || kgFiles.length == 0
                || songEntityIds.length != kgFiles.length) return tasks;
        tasks = new DownloadTask[kgFiles.length];
        for (int i = 0; i < kgFiles.length; i++) {
            KGFile file = kgFiles[i];
            // A file without a positive file id gets a null slot, so callers must skip null
            // entries.
            if (file.getFileId() <= 0) {
                tasks[i] = null;
                continue;
            }
            // The passed entity id only picks the branch, because both branches look the entity id
            // up by hash again. In this branch a file whose key already has a stored task is
            // skipped, and its slot stays null from array creation.
            if (songEntityIds[i] <= 0) {// 没有加入到数据库，重新构造任务
                if (DownloadTaskDao.queryTaskByKey(file.getFileKey()) != null) {
                    continue;
                }
                KGMusic song = SongDao.findByHash(file.getHash());
                tasks[i] = new DownloadTask();
                if (song != null) {
                    tasks[i].setSongEntityId(song.getId());
                }
                // The detail starts as the literal for other sources. A non-empty map replaces it
                // with the value for this hash, which is null when the map lacks the hash.
                String strDownloadSrcDetail="其他";
                if (downloadSourceFavid != null) {
                    if (!downloadSourceFavid.isEmpty()) {
                        strDownloadSrcDetail = downloadSourceFavid.get(file.getHash());
                        DebugLog.debug("devdownload","歌曲类型==="+strDownloadSrcDetail);
                    }
                }

                tasks[i].setDownloadSourceDetail(strDownloadSrcDetail);
                tasks[i].setFileKey(file.getFileKey());
                tasks[i].setFileType(1);
                tasks[i].setFileSize(file.getFileSize());
                tasks[i].setTaskType(1);
                tasks[i].setFileId(file.getFileId());
                tasks[i].setCanceled(isCanceled);
                tasks[i].setDownloadSource(file.getDownloadSource());
                tasks[i].setSourceId(file.getSourceId());
                tasks[i].setStoragePath(file.getStoragePath() == null ? "" : file.getStoragePath());
                tasks[i].setExtName(file.getExtName() == null ? "" : file.getExtName());
                tasks[i].setModuleType(file.isDownloadModule() ? 1 : 0);
                tasks[i].setHash(file.getHash());

                // feeTaskitems is dereferenced without a null check, so callers pass a map,
                // possibly empty. The fee state is set only when the map holds an item for this
                // hash, using the quality code read from the task, which none of the setters here
                // assign.
                FeeTaskItem<KGSong> item = feeTaskitems.get(file.getHash());
                if (item != null) {
                    tasks[i].setFeeState(getDownloadFeeState(item, AudioQuality.fromCode(tasks[i].getQuality())));
                }
            } else {
                // A file with a positive entity id always gets a new task, even when a row for its
                // key already exists. The fields set are the same as in the other branch.
                tasks[i] = new DownloadTask();
                KGMusic song = SongDao.findByHash(file.getHash());
                if (song != null) {
                    tasks[i].setSongEntityId(song.getId());
                }

                String strDownloadSrcDetail="其他";
                if (downloadSourceFavid != null) {
                    if (!downloadSourceFavid.isEmpty()) {
                        strDownloadSrcDetail = downloadSourceFavid.get(file.getHash());
                        DebugLog.debug("devdownload","歌曲类型==="+strDownloadSrcDetail);
                    }
                }
                tasks[i].setDownloadSourceDetail(strDownloadSrcDetail);
                tasks[i].setFileKey(file.getFileKey());
                tasks[i].setFileType(1);
                tasks[i].setFileSize(file.getFileSize());
                tasks[i].setTaskType(1);
                tasks[i].setFileId(file.getFileId());
                tasks[i].setCanceled(isCanceled);
                tasks[i].setDownloadSource(file.getDownloadSource());
                tasks[i].setSourceId(file.getSourceId());
                tasks[i].setStoragePath(file.getStoragePath() == null ? "" : file.getStoragePath());
                tasks[i].setExtName(file.getExtName() == null ? "" : file.getExtName());
                tasks[i].setModuleType(file.isDownloadModule() ? 1 : 0);
                tasks[i].setHash(file.getHash());

                FeeTaskItem<KGSong> item = feeTaskitems.get(file.getHash());
                if (item != null) {
                    tasks[i].setFeeState(getDownloadFeeState(item, AudioQuality.fromCode(tasks[i].getQuality())));
                }
            }
        }
        return tasks;
    }



    /**
     * 根据收费信息获取下载任务类型
     *
     * @param item
     * @param audioQuality
     * @return
     */
    public static int getDownloadFeeState(FeeTaskItem<KGSong> item, AudioQuality audioQuality) {
        // Two sources are tried in order: the fee song on the item, then the KGSong value. With
        // neither, the state is 0.
        if (item.getSong() != null) {
            FeeSong feeSong = FeeEntityUtils.getSongForQuality(item.getSong(), audioQuality);
            int downloadFeeState = 0;
            // Fee types 4, 5, 6 and 12 map straight to states 8, 9, 7 and 6. Types 9 and 11 and
            // the default depend on access, and an item index of 1 forces the accessible outcome.
            // For example, type 9 with index 1 gives 2 even when the goods are not accessible.
            switch (MusicFeesDelegate.getInstance().getFeeType(feeSong)) {
                case 4:
                    downloadFeeState = 8;

                    break;
                case 5:
                    downloadFeeState = 9;

                    break;
                case 6:
                    downloadFeeState = 7;
                    break;
                case 9:
                    if (item.getIndex() == 1 || MusicTransParamUtils.isGoodsAccessible(feeSong))
                        downloadFeeState = 2;
                    else
                        downloadFeeState = 1;

                    break;
                // Type 11 gives 3 when the album is bought or the index is 1, and 5 otherwise.
                case 11:
                    if (item.getIndex() == 1 || FeeChecker.isAlbumBought(feeSong))
                        downloadFeeState = 3;
                    else
                        downloadFeeState = 5;
                    break;
                case 12:
                    downloadFeeState = 6;
                    break;
                default:
                    // Any other fee type gives 2 when accessible, as type 9 does, but 4 rather
                    // than 1 when it is not.
                    if (item.getIndex() == 1 || MusicTransParamUtils.isGoodsAccessible(feeSong))
                        downloadFeeState = 2;
                    else
                        downloadFeeState = 4;
                    break;
            }
            return downloadFeeState;
        } else if (item.getValue() != null) {
            KGSong song = item.getValue();
            int model = 0;
            // The song's quality picks a privilege mask: super gives 3072, highest gives 192, high
            // and low give 12, and anything else gives 3276.
            switch (AudioQuality.fromCode(song.getQuality())) {
                case QUALITY_SUPER:
                    model = 3072;
                    break;
                case QUALITY_HIGHEST:
                    model = 192;
                    break;
                case QUALITY_HIGH:
                case QUALITY_LOW:
                    model = 12;
                    break;
                default:
                    model = 3276;
                    break;
            }
            // The transfer parameters are stamped with the hash and the fee info of the song's
            // quality before the access check reads them. A null object is passed on as it is.
            MusicTransParamEnenty obj = song.getMusicTransParamEnenty();
            if (obj != null) {
                obj.setHash(song.getHash());
                obj.setFeeInfo(song.getQualityInfo(song.getQuality()));
            }
            // Any bit shared by the mask and the privilege flags means no fee state. Example:
            // highest quality with flags 64 gives 192 & 64 = 64, which is above 0, so 0 is
            // returned. Flags 8 would give 0 and fall through to the access check.
            if ((model & song.getPrivilegeFlags()) > 0) return 0;

            if (MusicTransParamUtils.isTransAccessible(obj)) {
                return 2;
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 根据收费信息获取下载任务类型
     *
     * @param feeSong
     * @return
     */
    public static int getFeeStateByInfo(FeeSong feeSong) {
        // Uses the same type-to-state mapping as the fee-song branch of getDownloadFeeState, but
        // without the index override. A null fee song gives 0.
        if (feeSong != null) {
            int downloadFeeState = 0;
            switch (MusicFeesDelegate.getInstance().getFeeType(feeSong)) {
                case 4:
                    downloadFeeState = 8;

                    break;
                case 5:
                    downloadFeeState = 9;

                    break;
                case 6:
                    downloadFeeState = 7;
                    break;
                case 9:
                    if (MusicTransParamUtils.isGoodsAccessible(feeSong))
                        downloadFeeState = 2;
                    else
                        downloadFeeState = 1;

                    break;
                case 11:
                    if (FeeChecker.isAlbumBought(feeSong))
                        downloadFeeState = 3;
                    else
                        downloadFeeState = 5;
                    break;
                case 12:
                    downloadFeeState = 6;
                    break;
                default:
                    if (MusicTransParamUtils.isGoodsAccessible(feeSong))
                        downloadFeeState = 2;
                    else
                        downloadFeeState = 4;
                    break;
            }
            return downloadFeeState;

        }
        return 0;
    }


    /**
     * Runs the holder setup on a ThreadUtil2 worker and returns at once, so callers cannot tell
     * when it has finished. The download holder gets task type 1 and is checked against the
     * configured download folder. MV play files are moved into the MV download directory, and
     * holder tags 10, 8 and 14 are removed for the MV cache, MV download and cache directories.
     */
    public static void initDownloadConfig() {
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                DownloadFacade.setHolderTaskType(1,
                        downloadHolder);
                DownloadFacade.checkFilePair(downloadHolder.getName(),
                        AudioSettingsPreferences.getInstance().getDownloadedFolder());
                DownloadFacade
                        .moveFile(
                                MvFileHolders.mvPlayHolder(false).getName(),
                                CommonConstants.MV_DOWNLOAD_DIR);
                DownloadFacade.removeHolderTag(
                        10,
                        CommonConstants.MV_CACHE_DIR);
                DownloadFacade.removeHolderTag(
                        8,
                        CommonConstants.MV_DOWNLOAD_DIR);
                DownloadFacade
                        .removeHolderTag(
                                14,
                                CommonConstants.CACHE_DIR);
            }
        });
    }

    /**
     * 网络文件转nas文件夹
     */
    public KGDownloadJob addNasDownload(KGFile file) {
        // A new song row is inserted on every call, before the engine is asked, so repeated calls
        // for one file add one row each. Its id is used for the task and for the finished marking.
        KGMusic kgSong = new KGMusic();
        kgSong.setSongName(file.getSongName());
        kgSong.setMimeType(file.getMimeType());
        kgSong.setSourceName("NAS");// 来源
        kgSong.setDisplayName(file.getDisplayName());
        kgSong.setDuration(file.getDuration() * 1000);
        kgSong.setSingerName(file.getSingerName());
        kgSong.setBitrate(file.getBitrate());
        file.setNeedUpdateInfo(false);
        long id = SongDao.insertMusic(kgSong);// 歌曲入库
        KGDownloadJob ds = DownloadFacade.startDownload(file, downloadHolder,
                true);// 开始下载

        // A positive job id means the file was queued: the task row is added if missing, a toast
        // confirms it, and the NAS broadcast lets receivers refresh. A null job or an id of 0
        // takes the already-downloaded path.
        if (ds != null && ds.getJobId() > 0) {
            DownloadTask task = DownloadTaskDao.queryTaskByKey(file.getFileKey());
            if (task == null) {
                task = createDownloadTask(file, id, false);
                DownloadTaskDao.insertTask(task);
            }

            showMessage(file.getDisplayName() + " 已经添加到了下载队列");
            Context context = KGCommonApplication.getContext();
            KGIntent intent = new KGIntent();
            intent.setAction("com.zaltatro.viper.nas_download");
            context.sendBroadcast(intent);

        } else {// 已经下载过 直接把文件加入到nas数据库
            // Marks the task finished using the inserted song row id and the high-quality code. It
            // then adds the engine's file of the same name to the library when that file has a
            // path.
            DownloadTaskDao.markFinishedByFileId(id, AudioQuality.QUALITY_HIGH.getCode());
            KGFile dsFile = DownloadFacade.getFileByName(file.getFileName());
            if (dsFile != null && dsFile.getFilePath() != null) {
                CommonServiceUtil2.addFileLong(dsFile.getFilePath(), false, true);// 歌曲入库
                showMessage(file.getDisplayName() + " 歌曲已下载");
            } else if (ScanUtil.isLocalMusic(SongDao.findByHash(PlaybackServiceUtil.getCurrentHash()))) {
                // Without a stored file path, the toast still shows when the currently playing
                // hash belongs to a local song.
                showMessage(file.getDisplayName() + " 歌曲已下载");
            }

        }
        return ds;
    }

    /**
     * check download file.
     *
     * @param file,  KGFile
     * @return a new download job.
     */
    public KGDownloadJob addDownload(KGFile file, boolean toast) {
        // 构建nas目录
        if (!FileUtils.exists(CommonConstants.NAS_DOWNLOAD_DIR)) {
            FileUtils.mkdirs(CommonConstants.NAS_DOWNLOAD_DIR);
        }
        // Works like addNasDownload, with three differences. The NAS directory is created first.
        // The cloud-disk source name is set on the file as well as on the song. The toast flag is
        // passed to the engine in place of true, and no queued toast follows.
        KGMusic kgSong = new KGMusic();
        kgSong.setSongName(file.getSongName());
        kgSong.setMimeType(file.getMimeType());
        kgSong.setSourceName("音乐云盘");//来源
        kgSong.setDisplayName(file.getDisplayName());
        kgSong.setDuration(file.getDuration() * 1000);
        kgSong.setSingerName(file.getSingerName());
        kgSong.setBitrate(file.getBitrate());
        file.setSourceName("音乐云盘");
        file.setNeedUpdateInfo(false);
        long id = SongDao.insertMusic(kgSong);//歌曲入库
        KGDownloadJob ds = DownloadFacade.startDownload(file, downloadHolder, toast);//开始下载
        if (ds != null && ds.getJobId() > 0) {
            DownloadTask task = DownloadTaskDao.queryTaskByKey(file.getFileKey());
            if (task == null) {
                task = createDownloadTask(file, id, false);
                DownloadTaskDao.insertTask(task);
            }
            Context context = KGCommonApplication.getContext();
            KGIntent intent = new KGIntent();
            intent.setAction("com.zaltatro.viper.nas_download");
            context.sendBroadcast(intent);
        } else {//已经下载过 直接把文件加入到nas数据库
            DownloadTaskDao.markFinishedByFileId(id, AudioQuality.QUALITY_HIGH.getCode());
            KGFile dsFile = DownloadFacade.getFileByName(file.getFileName());
            if (dsFile != null && dsFile.getFilePath() != null) {
                CommonServiceUtil2.addFileLong(dsFile.getFilePath(), false, true);//歌曲入库
                showMessage(file.getDisplayName() + " 歌曲已下载");
            } else if (ScanUtil.isLocalMusic(SongDao.findByHash(PlaybackServiceUtil.getCurrentHash()))) {
                showMessage(file.getDisplayName() + " 歌曲已下载");
            }
        }
        return ds;
    }

    /**
     * Posts the text with what 0, so the toast is shown on the handler's thread whichever thread
     * calls.
     */
    private void showMessage(final String text) {
        Message msg = new Message();
        msg.obj = text;
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the singleton. Non-string payloads and a null context are dropped without a
     * toast.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg == null || msg.obj == null || !(msg.obj instanceof String)) return;
                    String text = (String) msg.obj;
                    Context context = KGCommonApplication.getContext();
                    if (text != null && context != null) {
                        ToastUtils.show(context, text);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static int batchDownloadFee(KGSong[] kgSongs, AudioQuality audioQuality, boolean needFee) {
        return 0;
    }

    public static void notifySongDownload(KGSong mSong, AudioQuality mQuality, boolean needUpdateInfo) {
    }

    public static boolean isErrorCode(int errorCode) {
        return (errorCode == 6 || errorCode == 21
                || errorCode == 102
                || errorCode == 103
                || errorCode == 108
                || errorCode == 109
                || errorCode == 111
                || errorCode == 112
                || errorCode == 113
                || errorCode == 114);
    }

    public static boolean isWaitingCode(int errorCode) {
        return (errorCode == 20 || errorCode == 22);
    }

    public static boolean isPausedCode(int errorCode) {
        return errorCode == 32;
    }

    public static boolean isCancelledCode(int errorCode) {
        return errorCode == 13;
    }

    /**
     * True for positive codes not in the error list. For example, 32 (paused) and 20 (waiting)
     * give true, while 6, 0 and any negative code give false.
     */
    public static boolean isDownloadableStatus(int errorCode) {
        return errorCode > 0 && !isErrorCode(errorCode);
    }

    /**
     * Offline download of playlists: the songs of a playlist switched to offline are downloaded under
     * the offline file holder. Listeners hear when a song joins the offline cache, when its file is
     * complete, and when it leaves the cache again.
     */
    public interface DownloadListener {
        /** The song's offline file is complete. */
        void onDownloaded(String hash);

        /** The song joined (true) or left (false) a playlist's offline cache. */
        void onCacheStateChanged(String hash, boolean cached);
    }

    /**
     * Offline files go under this holder rather than downloadHolder, so the notification manager's
     * count of jobs in progress does not include them.
     */
    private final FileHolder offlineHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getId(),
            FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getName());
    /**
     * Copy-on-write, so callbacks can iterate without the lock while listeners are added or
     * removed.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /** Playlist id to its offline songs: music id to file id. */
    private final Map<Long, Map<Long, Long>> playlistFiles = new HashMap<>();
    /** File id to the song hash that listeners know it by. */
    private final Map<Long, String> fileHashes = new HashMap<>();
    /** Offline files whose download has completed. */
    private final Set<Long> completedFiles = new HashSet<>();
    /**
     * Guarded by the instance lock. It stays false if registration fails, so the next
     * queueDownloads call tries again.
     */
    private boolean callbackRegistered;

    /**
     * Registered once for the offline holder type. Only reports for files listed in fileHashes
     * have any effect.
     */
    private final DownloadListener2 stateCallback = new DownloadListener2.DownloadListenerStub() {
        @Override
        public void onProgressChanged(long id, KGDownloadingInfo info) throws RemoteException {
        }

        @Override
        public void onStateChanged(long id, KGDownloadingInfo info, int state) throws RemoteException {
            // Only the success state read from info counts. The state argument is not read, and
            // progress updates are ignored.
            if (info == null || info.getState() != DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                return;
            }
            String hash;
            // The hash is read and the file is marked complete under the lock. Listeners are
            // called after the lock is released, so a slow listener does not hold it.
            synchronized (DownloadManager.this) {
                hash = fileHashes.get(info.getFileId());
                if (hash != null) {
                    completedFiles.add(info.getFileId());
                }
            }
            // A file removed before its completion arrives has no hash here, so it is neither
            // marked nor reported.
            if (hash != null) {
                for (DownloadListener listener : listeners) {
                    listener.onDownloaded(hash);
                }
            }
        }
    };

    public void addListener(DownloadListener listener) {
        // Null and an already-registered listener are ignored, so each listener is told once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /** Downloads the playlist's songs in high quality under the offline holder. */
    public void queueDownloads(List<? extends KGMusic> songs, long playlistId) {
        // Null or empty input returns before the callback is registered or a playlist entry is
        // made.
        if (songs == null || songs.isEmpty()) {
            return;
        }
        KGFile[] files = new KGFile[songs.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = songs.get(i).toKGFile(AudioQuality.QUALITY_HIGH);
        }
        synchronized (this) {
            // Registration comes before downloadFiles, so the callback is in place before any of
            // these files is queued.
            if (!callbackRegistered) {
                callbackRegistered = DownloadFacade.registerCallback(offlineHolder.getHolderType(), stateCallback, false);
            }
        }
        // The engine call runs outside the lock. The returned ids line up with songs by index, and
        // an id of 0 or less marks a song that was not queued and is not tracked.
        long[] ids = DownloadFacade.downloadFiles(files, offlineHolder, true);
        List<String> queued = new ArrayList<>();
        synchronized (this) {
            Map<Long, Long> songFiles = playlistFiles.get(playlistId);
            // The playlist entry is created even if no song gets an id. Such a playlist then
            // appears in getOfflineStatus, while isOffline and isDownloading both return false for
            // its empty map.
            if (songFiles == null) {
                songFiles = new HashMap<>();
                playlistFiles.put(playlistId, songFiles);
            }
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] > 0) {
                    KGMusic song = songs.get(i);
                    // Both maps are filled together, so removeFile and the state callback can go
                    // from a file id back to its hash.
                    songFiles.put(song.getMusicId(), ids[i]);
                    fileHashes.put(ids[i], song.getHash());
                    queued.add(song.getHash());
                }
            }
        }
        // Cache notices go out after the lock is released, one per song that received an id.
        for (String hash : queued) {
            notifyCacheState(hash, true);
        }
    }

    /** Ends the playlist's offline download: its songs leave the offline holder. */
    public void cancelDownloads(long playlistId) {
        // The playlist is taken out of the map first, so removeFile no longer counts its
        // references, and files still listed by another playlist stay. Example: a file in
        // playlists A and B survives cancelling A and goes when B is cancelled.
        Map<Long, Long> songFiles;
        synchronized (this) {
            songFiles = playlistFiles.remove(playlistId);
        }
        if (songFiles != null) {
            for (long fileId : songFiles.values()) {
                removeFile(fileId);
            }
        }
    }

    /** A song left the playlist, so its offline file goes too. */
    public void removePlaylistDownload(long musicId, long playlistId) {
        // Only this playlist's entry for the music id is removed. The playlist stays switched to
        // offline even if its map becomes empty.
        Long fileId = null;
        synchronized (this) {
            Map<Long, Long> songFiles = playlistFiles.get(playlistId);
            if (songFiles != null) {
                fileId = songFiles.remove(musicId);
            }
        }
        if (fileId != null) {
            removeFile(fileId);
        }
    }

    /** A song, known by its hash, left the playlist, so its offline file goes too. */
    public void removePlaylistDownload(String hash, long playlistId) {
        Long fileId = null;
        synchronized (this) {
            Map<Long, Long> songFiles = playlistFiles.get(playlistId);
            if (songFiles != null && hash != null) {
                // Hashes are compared, ignoring case, with the hash stored for each file id. The
                // removal happens inside the loop, so the break right after it is needed:
                // continuing a HashMap iteration after a structural change throws
                // ConcurrentModificationException. Only the first match is removed.
                for (Map.Entry<Long, Long> entry : songFiles.entrySet()) {
                    if (hash.equalsIgnoreCase(fileHashes.get(entry.getValue()))) {
                        fileId = entry.getValue();
                        songFiles.remove(entry.getKey());
                        break;
                    }
                }
            }
        }
        if (fileId != null) {
            removeFile(fileId);
        }
    }

    /** The ids of the playlists switched to offline. */
    public synchronized Set<Long> getOfflineStatus() {
        // A copy is returned, so callers can iterate it without the lock.
        return new HashSet<>(playlistFiles.keySet());
    }

    /** The playlist is switched to offline and every one of its songs is downloaded. */
    public synchronized boolean isOffline(long playlistId) {
        // True only when the playlist has at least one tracked file and every one is in
        // completedFiles. Example: with files 11 and 12 and only 11 completed, this returns false
        // and isDownloading returns true.
        Map<Long, Long> songFiles = playlistFiles.get(playlistId);
        return songFiles != null && !songFiles.isEmpty() && completedFiles.containsAll(songFiles.values());
    }

    /** The playlist is switched to offline and some of its songs are still downloading. */
    public synchronized boolean isDownloading(long playlistId) {
        Map<Long, Long> songFiles = playlistFiles.get(playlistId);
        return songFiles != null && !songFiles.isEmpty() && !completedFiles.containsAll(songFiles.values());
    }

    /** Drops every playlist's offline download, as when the user signs out. */
    public void clearTasks() {
        List<Long> playlistIds;
        synchronized (this) {
            // The ids are copied under the lock and each playlist is cancelled afterwards, since
            // cancelDownloads takes the lock itself and calls into the engine.
            playlistIds = new ArrayList<>(playlistFiles.keySet());
        }
        for (long playlistId : playlistIds) {
            cancelDownloads(playlistId);
        }
    }

    private void removeFile(long fileId) {
        String hash;
        synchronized (this) {
            // A file still listed by any playlist is kept, with no engine removal and no notice.
            for (Map<Long, Long> songFiles : playlistFiles.values()) {
                if (songFiles.containsValue(fileId)) {
                    return;
                }
            }
            // The hash and the completion mark are dropped before the engine removal, so a success
            // report that arrives late for this file is ignored by the callback.
            hash = fileHashes.remove(fileId);
            completedFiles.remove(fileId);
        }
        // The engine removal runs even when no hash was recorded; only the notice depends on the
        // hash.
        DownloadFacade.removeTask(fileId, offlineHolder);
        if (hash != null) {
            notifyCacheState(hash, false);
        }
    }

    /**
     * Runs on the caller's thread, and every caller invokes it with the lock released.
     */
    private void notifyCacheState(String hash, boolean cached) {
        for (DownloadListener listener : listeners) {
            listener.onCacheStateChanged(hash, cached);
        }
    }
}
