/*
 * Keeps one process-wide manager that links downloaded file records in the database (KGFileDao,
 * DownloadInfoDao, FileHolderDao) to a DirectoryManager that picks save paths and to the
 * FileDownloadManager job queue, which runs on its own "filemanager" HandlerThread. A KGFile row
 * describes a file, holder rows tie it to the features that keep it, and a download-info row holds
 * its state, sizes and cache path. Adding a download checks hashes or a URL, finds or inserts the
 * record, squares its path and download-info with what is on disk, attaches the holder, then
 * queues a DownloadRequest and may start it. The holder-removal paths delete a file's data only
 * once no other holder still refers to it. Login changes reach the job manager through a
 * VariableStore listener, and failures are sent as statistics events tagged with numeric codes.
 */
package com.zaltatro.common.filemanager;

import android.content.Context;
import android.database.SQLException;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.filemanager.dao.FileHolderDao;
import com.zaltatro.common.filemanager.dao.DownloadInfoDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.downloadengine.DownloadEngine;
import com.zaltatro.common.filemanager.downloadengine.DownloadNetworkHelper;
import com.zaltatro.common.filemanager.downloadengine.d.EngineInputStream;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.entity.RingToneInfo;
import com.zaltatro.common.filemanager.entity.TrackerResult;
import com.zaltatro.common.filemanager.job.FileDownloadJob;
import com.zaltatro.common.filemanager.job.FileDownloadManager;
import com.zaltatro.common.filemanager.job.TrackerCache;
import com.zaltatro.common.share.provider.ShareProvider;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.request.BaseStatRequest;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ProcessInfo;
import com.zaltatro.framework.service.util.FileHolders;
import com.zaltatro.framework.service.util.log.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileManager {
    private static final String TAG = "e";
    /**
     * volatile so that double-checked locking in getInstance never hands out a reference to a
     * half-built manager.
     */
    private static volatile FileManager sInstance;
    /**
     * Shared FileDownloadManager singleton; every job, callback and engine call in this class goes
     * through it.
     */
    private FileDownloadManager mJobManager;
    /**
     * Resolves temp and final save paths and holds the per-holder directories set through the
     * TmpPath methods below.
     */
    private DirectoryManager mTempPathHelper;

    /**
     * Boxed so that null can mean "not read yet" in isFeatureEnabled; it starts as true.
     */
    private Boolean mFeatureEnabled = true;

    /**
     * Wires the job manager once: it gets the looper of a new background thread, the directory
     * manager, and the callback that reports added downloads.
     */
    private FileManager() {
        HandlerThread handlerThread = new HandlerThread("filemanager");
        // start() has to come before getLooper() below, because getLooper returns null for a
        // HandlerThread that has not been started.
        handlerThread.start();
        mTempPathHelper = new DirectoryManager();
        // The listener overrides nothing, so no DirectoryManager event triggers any action here.
        mTempPathHelper.setListener(new DirectoryManager.DirectoryListener() {

        });
        mJobManager = FileDownloadManager.getInstance();
        // mUserListener is a field initializer, and those run before the constructor body, so it
        // is already non-null when registered here.
        VariableStore.getInstance().addListener(mUserListener);
        mJobManager.setLooper(handlerThread.getLooper());
        mJobManager.setDirectoryManager(mTempPathHelper);
        mJobManager.setDownloadCallback(mDownloadListener);
    }

    /**
     * Lazily creates the singleton. The second null check inside the lock stops two threads that
     * both saw null from each building a manager.
     */
    public static FileManager getInstance() {
        if (sInstance == null) {
            synchronized (FileManager.class) {
                if (sInstance == null) {
                    sInstance = new FileManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs on every VariableStore change, whatever changed, and pushes the current login id, VIP
     * level and user name into all jobs.
     */
    private VariableStore.ChangeListener mUserListener = new VariableStore.ChangeListener() {

        @Override
        public void onChanged() {
            UserInfo loginUser = UserVipHelper.getLoginInfo();
            updateJobState(loginUser.userId, UserVipHelper.getVipLevel(), loginUser.userName);
        }
    };

    /**
     * Given to the job manager in the constructor; each added download is turned into a statistics
     * report carrying requestCode as its event id.
     */
    private FileDownloadCallback mDownloadListener = new FileDownloadCallback() {

        @Override
        public void onDownloadAdded(int requestCode, KGFile file, FileHolder holder, String tmpPath, boolean newFileHolder, KGFileDownloadInfo downloadInfo) {
            reportDownloadState(requestCode, file, holder, tmpPath, newFileHolder, downloadInfo);
        }
    };

    public void updateJobState(long userId, int vipLevel, String vipName) {
        mJobManager.updateJobState(userId, vipLevel, vipName);
    }

    /**
     * Builds a KGFile from the given fields and inserts it, returning whatever
     * KGFileDao.insertFile returns. The directory argument is not copied into the record, and
     * hashType is turned from text into an int through StringUtils.parseInt with 0 as its second
     * argument.
     */
    public long addFileRecord(String fileKey, String path, int quality, int fileType, long fileSize,
                              String fileHash, String musicHash, String fileName, String directory, long mixId,
                              String downloadUrl, String resourceId, String hashType) {
        KGFile file = new KGFile();
        file.setFileUserKey(fileKey);
        file.setFilePath(path);
        file.setQualityType(quality);
        file.setFileType(fileType);
        file.setFileSize(fileSize);
        file.setFileHash(fileHash);
        file.setMusicHash(musicHash);
        file.setMusicName(fileName);
        file.setMixId(mixId);
        file.setDownloadUrl(downloadUrl);
        file.setResourceId(resourceId);
        file.setHashType(com.zaltatro.common.utils.StringUtils.parseInt(hashType, 0));
        return KGFileDao.insertFile(file);
    }

    /**
     * 通过文件KEY及文件类型获取最佳的KGFile，如果没有返回null
     *
     * @param fileKey  文件Key
     * @param fileType 文件类型
     * @return 最佳的KGFile文件
     */
    public KGFile findFile(String fileKey, int fileType) {
        // An empty key returns null at once. Otherwise the key goes in the hash slot and fileType
        // in the quality slot of findByHashAndQuality, with a null selector.
        if (TextUtils.isEmpty(fileKey))
            return null;
        return KGFileDao.findByHashAndQuality(fileKey, fileType, null);
    }

    /**
     * 通过用户KEY获取满足条件的KGFile列表
     *
     * @param fileKey 文件Key
     * @return KGFile列表
     */
    public List<KGFile> findFilesByKey(String fileKey) {
        // An empty key gives null, not an empty list, so callers must check for null.
        if (TextUtils.isEmpty(fileKey)) return null;
        return KGFileDao.queryByUserKey(fileKey);
    }

    public List<KGFile> findFilesByKeyAndId(String fileKey, long albumId) {
        // Same null rule as findFilesByKey, with the album id narrowing the query.
        if (TextUtils.isEmpty(fileKey)) return null;
        return KGFileDao.queryByUserKeyAndId(fileKey, albumId);
    }

    /**
     * 通过下载类型，获取相关下载记录信息
     *
     * @param fileType 文件类型
     */
    public List<KGFileDownloadInfo> getDownloadInfosByType(int fileType) {
        return DownloadInfoDao.getDownloadingByHolderType(fileType);
    }

    /**
     * 通过FileId来获取有效的下载信息
     *
     * @param fileId 文件ID
     */
    public KGFileDownloadInfo getDownloadInfo(@IntRange(from = 0) long fileId) {
        // Returns the download-info only if the final file or the cache file exists, or if the
        // final file is gone but the state is still 0. Example: final file missing, cache missing,
        // state 1 gives null; the same with state 0 returns the info.
        KGFile file = getFileById(fileId);
        if (file == null) return null;
        KGFileDownloadInfo info = DownloadInfoDao.getDownloadInfo(file.getFileId());
        if (info != null) {
            if (DirectoryManager.fileExists(file) || DirectoryManager.downloadFileExists(info)) return info;
            if (!DirectoryManager.fileExists(file) && info.getState() == 0) return info;
        }
        return null;
    }

    /**
     * 通过FileId获取指定的KGFile
     */
    private KGFile getFileById(@IntRange(from = 0) long fileId) {
        return KGFileDao.findById(fileId);
    }

    /**
     * 通过用户自定义KEY来获取下载信息
     *
     * @param fileKey 用户自定义KEY
     * @return 下载信息
     */
    public KGFileDownloadInfo getDownloadInfoByKey(String fileKey) {
        // Passing null makes the overload below use FileSelector.create(true), which prefers a
        // completed file.
        return getDownloadInfoByKey(fileKey, null);
    }

    /**
     * 通过文件Key，来获取下载进度
     *
     * @param fileKey  文件Key
     * @param selector 选择器
     * @return 下载进度
     */
    public KGFileDownloadInfo getDownloadInfoByKey(String fileKey, FileSelector selector) {
        if (TextUtils.isEmpty(fileKey))
            return null;
        // A null selector becomes create(true): preferDone on and skipAbsolute off, so an
        // unfinished cache copy can still be picked.
        KGFile file = findFileBySelector(fileKey, (selector == null) ? FileSelector.create(true) : selector);
        if (file == null)
            return null;
        KGFileDownloadInfo tmpInfo = DownloadInfoDao.getDownloadInfo(file.getFileId());
        if (tmpInfo != null) {
            // Same existence and state rule as getDownloadInfo(long): either file on disk, or a
            // missing final file whose info state is still 0.
            if (DirectoryManager.fileExists(file) || DirectoryManager.downloadFileExists(tmpInfo)) return tmpInfo;
            if (!DirectoryManager.fileExists(file) && tmpInfo.getState() == 0) return tmpInfo;
        }
        return null;
    }

    /**
     * 通过recordKey及所属holder获取相关的下载信息
     *
     * @param recordKey 记录KEY
     * @param holder    所属holder
     * @return 下载信息
     */
    public Map<AudioQuality, KGFileDownloadInfo> getDownloadInfosByHolder(String recordKey, FileHolder holder) {
        // Builds a map from quality to download-info for each record under this key and holder
        // type. An info counts only if its cache file exists, and for the LOCAL holder only if it
        // is also on the SD card. Returns null when either argument is null or the query gives
        // null; it may return an empty map.
        if (recordKey != null &&
                holder != null) {
            Map<AudioQuality, KGFileDownloadInfo> qualityMap = new HashMap<>();
            List<KGFile> fileList = KGFileDao.queryByUserKeyAndHolder(recordKey, holder.getHolderType());
            if (fileList == null) return null;
            for (KGFile file : fileList) {
                // The record key is used as the music hash for this lookup, once per quality of
                // the matched records; two records with the same quality overwrite one map entry.
                KGFileDownloadInfo downloadInfo = DownloadInfoDao.getDownloadingByMusicHash(recordKey, file.getQuality());
                if (downloadInfo != null &&
                        !TextUtils.isEmpty(downloadInfo.getCachePath()) &&
                        new FileHelper2(downloadInfo.getCachePath()).exists()) {
                    if (holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode()) {
                        if (FileUtils.isOnSdCard(downloadInfo.getCachePath()))
                            qualityMap.put(AudioQuality.fromCode(file.getQuality()), downloadInfo);
                    } else {
                        qualityMap.put(AudioQuality.fromCode(file.getQuality()), downloadInfo);
                    }
                }
            }
            return qualityMap;
        }
        return null;
    }

    /**
     * 通过Key，获取文件
     */
    public KGFile findFileByKey(String fileKey) {
        return KGFileDao.findByUserKey(fileKey, null);
    }

    /**
     * Plain add with readCache and fromUserClick off; jobMode goes through as the request type and
     * sets the priority when preload is on.
     */
    public KGDownloadJob addDownloadJob(KGFile file, FileHolder holder, boolean preload, int jobMode) {
        return createDownloadJobWithType(file, holder, preload, false, false, jobMode);
    }

    /**
     * Counts only jobs with a positive id. A null job (bad input) and a job with id 0 (already
     * complete or already local) are both left out, so the result can be lower than files.length.
     */
    public int startDownLoadFileBatch(KGFile[] files, FileHolder holder, boolean isPlay) {
        int started = 0;
        for (int i = 0; i < files.length; i++) {
            KGDownloadJob job = createDownloadJob(files[i], holder, isPlay, false, false);
            if (job != null && job.getJobId() > 0) {
                started++;
            }
        }
        return started;
    }

    /**
     * Batch form of createDownloadJobWithType. Inputs are checked, then split by key into records
     * already stored and new ones; the stored ones are squared with disk, the new ones
     * bulk-inserted, and one request is queued per input. The result lines up with files: 0 when a
     * completed file's directory update failed, -1 when the input's file id is negative, otherwise
     * the addRequest result. Because the maps are keyed by file key, inputs that share a key fold
     * into one record.
     */
    public long[] addDownloadFilesBatch(KGFile[] files, FileHolder holder, final boolean autoStart) {
        // Read once, so the whole batch resolves paths under the same Wi-Fi-only setting.
        boolean isDownLoadOnlyWifi = isDownloadOnlyWifi();
        Map<String, KGFile> validFiles = new HashMap<>();
        Map<String, KGFile> missingFiles = new HashMap<>();
        Map<String, KGFile> invalidFiles = new HashMap<>();
        Map<String, KGFile> doneFiles = new HashMap<>();
        Map<String, KGFile> holderAddedFiles = new HashMap<>();
        Map<String, KGFileDownloadInfo> downloadInfoMap = new HashMap<>();
        //检查数据是否有效
        for (int i = 0; i < files.length; i++) {

            // With a music hash, type 1 needs 32-character music and file hashes and a quality
            // other than NONE, and types 8 and 10 need only a valid file hash. Inputs that fail
            // are skipped here and never reach the record maps.
            if (!TextUtils.isEmpty(files[i].getMusicHash())) {
                //通过hash下载
                KGFile fi = files[i];
                if (fi.getFileType() == 1) {
                    //判断下载信息
                    if (!isValidHash(fi.getMusicHash()) ||
                            !isValidHash(fi.getFileHash()) ||
                            fi.getQuality() == AudioQuality.QUALITY_NONE.getCode()) continue;
                } else if (fi.getFileType() == 8 ||
                        fi.getFileType() == 10) {
                    if (!isValidHash(fi.getFileHash())) continue;
                }
            } else {
                KGFile fi = files[i];
                // Without a music hash, the input needs a URL or a key, since the key is used as
                // the download URL in that case.
                if (TextUtils.isEmpty(fi.getUrl()) && TextUtils.isEmpty(files[i].getKey())) continue;
            }

            // The selector follows the input's preferDone flag, the same rule
            // createDownloadJobWithType uses.
            KGFile fileInfo = KGFileDao.findByUserKey(files[i].getKey(), FileSelector.create(files[i].isPreferDone()));
            if (fileInfo != null) {
                // The stored record, not the input, is kept; later steps change its path and flags
                // and write them back to the database.
                validFiles.put(fileInfo.getKey(), fileInfo);

                if (files[i].isAutoStart()) {
                    fileInfo.setAutoStart(true);
                } else {
                    fileInfo.setAutoStart(false);
                }

                // Copying the id and path back onto the input lets the final loop build its
                // request from files[i] for both stored and new records.
                files[i].setFileId(fileInfo.getFileId());
                files[i].setPath(fileInfo.getPath());
                if (TextUtils.isEmpty(files[i].getExtension()) && !TextUtils.isEmpty(fileInfo.getExtension())) {
                    files[i].setExtension(fileInfo.getExtension());
                }
            } else {
                missingFiles.put(files[i].getKey(), files[i]);
            }
        }

        //进行有效文件处理
        String path;
        boolean saveFlag;
        for (Map.Entry<String, KGFile> entry : validFiles.entrySet()) {
            KGFile kgFile = entry.getValue();
            long fileId = kgFile.getFileId();
            // Whether the file is stored under the save rules depends on the pair of holder type
            // and file type; see shouldSaveFile.
            saveFlag = shouldSaveFile(holder.getHolderType(), kgFile.getFileType());
            // Worked out for every record, though it is only applied when the stored path or
            // download-info has to be reset.
            String tmpPath = mTempPathHelper.resolveSavePath(holder.getHolderType(), kgFile.getFileName(),
                    kgFile.getMusicHash(), kgFile.getQuality(), kgFile.getFileHash(), kgFile.getExtension(),
                    kgFile.getUrl(), kgFile.getFileType(), isDownLoadOnlyWifi, saveFlag);
            List<FileHolderType> list = null;
            // The holder is added only if the record lacks it. The earlier holder types are kept
            // in list so a change notice can name them, and holderAddedFiles marks the request as
            // bringing a new holder.
            if (!FileHolderDao.containsHolder(fileId, holder)) {
                list = FileHolderDao.getHolderTypes(fileId);
                FileHolderDao.addHolder(fileId, holder);
                holderAddedFiles.put(kgFile.getKey(), kgFile);
            }

            if (!TextUtils.isEmpty(kgFile.getPath())) {
                if (DebugLog.enabled) DebugLog.d(TAG, "file find id:" + fileId + ", size:" + kgFile.getSize());
                KGFileDownloadInfo tmpInfo = DownloadInfoDao.getDownloadInfo(fileId);
                // May store null; the last loop passes this earlier snapshot on to
                // reportDownloadState and addFileWithInfo.
                downloadInfoMap.put(kgFile.getKey(), tmpInfo);
                // Done means state 1, a known positive size, downloaded equal to size, and a ready
                // file. Example: size 5000 with 5000 read counts; 4999 read, or a size of 0, does
                // not.
                boolean isDone = (tmpInfo != null &&
                        tmpInfo.getState() == 1 &&
                        tmpInfo.getFileSize() > 0 &&
                        tmpInfo.getDownloadedSize() == tmpInfo.getFileSize() &&
                        FileUtils.isFileReady(kgFile.getPath()));
                if (isDone) {
                    //下载完成
                    if (!autoStart) {
                        doneFiles.put(kgFile.getKey(), kgFile);
                        continue;
                    }
                    String tmpName = kgFile.getFileName();
                    if (DebugLog.enabled) DebugLog.d(TAG, "file:" + tmpName + " is done,extname:" + kgFile.getExtension());
                    // A non-null result means the directory update worked and the file counts as
                    // done; null sends the key to invalidFiles, so its result slot becomes 0 and
                    // no request is queued for it.
                    KGFile updated = mTempPathHelper.updateFileDirectory(
                            kgFile.getPath(),
                            kgFile.getDirectory(), tmpName,
                            kgFile.getExtension(),
                            kgFile.getQuality(),
                            holder.getHolderType(),
                            kgFile.isAutoStart());
                    if (updated != null) {
                        doneFiles.put(kgFile.getKey(), kgFile);
                        continue;
                    }
                    invalidFiles.put(kgFile.getKey(), kgFile);
                    // list is non-null only when the holder was just added; the change notice
                    // fires only if that holder type was not among the earlier ones.
                    if (list != null) {
                        FileHolderType type = FileHolderType.fromCode(holder.getHolderType());
                        if (!list.contains(type)) {
                            mJobManager.notifyHolderChanged(kgFile.getKey(), kgFile.getFileId(),
                                    list.toArray(new FileHolderType[0]), type, false, null);
                        }
                    }
                } else {
                    // With no download-info, the record is pointed at the fresh temp path and gets
                    // a new info row with state 0. The one exception is a LOCAL holder whose
                    // stored file still exists, which is left unchanged.
                    if (tmpInfo == null) {
                        if (FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode() != holder.getHolderType() ||
                                !FileUtils.fileExists(kgFile.getPath())) {
                            kgFile.setPath(tmpPath);
                            KGFileDao.updatePath(fileId, tmpPath);
                            DownloadInfoDao.insertDownloadInfo(fileId, 0, "", kgFile.getPath(),
                                    kgFile.getFileHash(), 0, kgFile.getMusicHash(), kgFile.getKey());
                        }
                    } else if (tmpInfo.getState() == 1) {
                        //下载完成
                        mJobManager.setJobStatus(fileId, false);
                        // State 1 without a ready, full file: the job was just marked not
                        // finished, and here the state goes back to 0 at the new temp path. When
                        // the sizes matched, the read size is reset while the known total is kept.
                        DownloadInfoDao.updateDownloadState(fileId, 0, tmpPath);
                        if (tmpInfo.getDownloadedSize() == tmpInfo.getFileSize()) {
                            DownloadInfoDao.updateSizes(fileId, 0, tmpInfo.getFileSize());
                        }
                        kgFile.setPath(tmpPath);
                        KGFileDao.updatePath(fileId, tmpPath);
                        // Makes an empty file at the temp path if none exists; an IOException is
                        // only printed and the batch carries on.
                        File hinfo = new FileHelper2(tmpPath);
                        try {
                            hinfo.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // For a download still under way, the record moves to the new temp path. A
                        // leftover cache file with one of the two temp suffixes is removed, with
                        // its info files, only when the save rule applies, and state and sizes are
                        // then reset.
                        kgFile.setPath(tmpPath);
                        KGFileDao.updatePath(fileId, kgFile.getPath());
                        if (!TextUtils.isEmpty(tmpInfo.getCachePath())) {
                            boolean isTmp = (tmpInfo.getCachePath().endsWith(CommonConstants.TMP_SUFFIX_A) ||
                                    tmpInfo.getCachePath().endsWith(CommonConstants.TMP_SUFFIX_B));
                            if (saveFlag && isTmp &&
                                    FileUtils.fileExists(tmpInfo.getCachePath())) {
                                FileUtils.deleteFile(tmpInfo.getCachePath(), 8);
                                FileDownloadJob.deleteInfoFiles(tmpInfo.getCachePath());
                                DownloadInfoDao.updateDownloadState(fileId, 0, tmpPath);
                                DownloadInfoDao.updateSizes(fileId, 0, tmpInfo.getFileSize());
                            }
                        }
                    }
                }
            } else {
                //文件路径为空
                kgFile.setPath(tmpPath);
                // A record with no path is handled as a fresh start: new temp path, state 0, and
                // an empty file made on disk.
                KGFileDao.updatePath(fileId, tmpPath);
                DownloadInfoDao.updateDownloadState(fileId, 0, tmpPath);
                File hinfo = new FileHelper2(tmpPath);
                try {
                    hinfo.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //进行插入记录及下载记录更新
        for (KGFile kgFile : missingFiles.values()) {
            // New records get their save path and are marked temporary before the bulk insert.
            saveFlag = shouldSaveFile(holder.getHolderType(), kgFile.getFileType());
            path = mTempPathHelper.resolveSavePath(holder.getHolderType(), kgFile.getFileName(),
                    kgFile.getMusicHash(), kgFile.getQuality(), kgFile.getFileHash(), kgFile.getExtension(),
                    kgFile.getUrl(), kgFile.getFileType(), isDownLoadOnlyWifi, saveFlag);
            kgFile.setPath(path);
            kgFile.setTemporary(true);
        }
        // The insert's return value is ignored; the ids are read back by querying the same files,
        // so any row that failed to insert is simply missing from fileArray.
        KGFileDao.insertBatch(missingFiles.values().toArray(new KGFile[0]));
        ArrayList<KGFile> fileArray = KGFileDao.queryFilesInBatches(missingFiles.values());
        KGFileDownloadInfo[] downLoadInfos = new KGFileDownloadInfo[fileArray.size()];
        // fileIds and downLoadInfos line up with fileArray, not with files, so their lengths can
        // differ from the input count.
        long[] fileIds = new long[fileArray.size()];
        for (int i = 0; i < fileArray.size(); i++) {
            KGFile fileInfo = fileArray.get(i);
            downLoadInfos[i] = new KGFileDownloadInfo();
            downLoadInfos[i].setFileId(fileInfo.getFileId());
            downLoadInfos[i].setFileSize(fileInfo.getSize());
            downLoadInfos[i].setFileName("");
            downLoadInfos[i].setCachePath(fileInfo.getPath());
            downLoadInfos[i].setFileHash(fileInfo.getFileHash());
            downLoadInfos[i].setMusicHash(fileInfo.getMusicHash());
            downLoadInfos[i].setFileKey(fileInfo.getKey());
            // missingFiles holds the caller's input objects, so this gives each input the id its
            // new row received.
            if (missingFiles.get(fileInfo.getKey()) != null) {
                missingFiles.get(fileInfo.getKey()).setFileId(fileInfo.getFileId());
            }
            fileIds[i] = fileInfo.getFileId();
        }
        // A count mismatch means some inserts failed; each new input still holding a negative id
        // is logged through logCreateIdFailure with no exception.
        if (missingFiles.size() != fileArray.size()) {
            for (KGFile kgFile : missingFiles.values()) {
                if (kgFile.getFileId() < 0) {
                    logCreateIdFailure(kgFile, holder, null);
                }
            }
        }
        // Download-info rows and holder links are written only for rows that were read back with
        // an id.
        DownloadInfoDao.insertDownloadInfos(downLoadInfos);
        FileHolderDao.addHolders(fileIds, holder);
        long[] result = new long[files.length];
        for (int i = 0; i < result.length; i++) {
            if (invalidFiles.containsKey(files[i].getKey())) {
                //已经下载完成
                result[i] = 0;
                continue;
            }
            if (files[i].getFileId() < 0) {
                result[i] = -1;
                continue;
            }


            //将JOB加入队列
            KGFile lastFile = files[i];
            // The stored record's path wins over the input's when it is set, because the reconcile
            // loop may have changed it.
            KGFile matchedFile = validFiles.get(lastFile.getKey());
            String mPath = lastFile.getPath();
            if (matchedFile != null && !TextUtils.isEmpty(matchedFile.getPath())) {
                mPath = matchedFile.getPath();
            }
            // True only for stored records that got this holder in this call; new records got
            // their holder through addHolders and count as false here.
            boolean newFileHolder = holderAddedFiles.containsKey(lastFile.getKey());
            // Queued with fromUserClick off and type 0; the save flag is worked out again from
            // holder and file type.
            result[i] = mJobManager.addRequest(mJobManager.new DownloadRequest(
                    lastFile.getFileId(),
                    0,
                    lastFile.getMusicHash(),
                    lastFile.getQuality(),
                    lastFile.getSourceType(),
                    lastFile.getFileHash(),
                    lastFile.getUrl(),
                    false,
                    holder,
                    newFileHolder,
                    mPath, lastFile.getDirectory(),
                    lastFile.getKey(),
                    lastFile.getFileName(),
                    lastFile.getExtension(),
                    isHolderSupported(holder.getHolderType(), lastFile.getFileType()),
                    lastFile.isPlayable(),
                    lastFile.getTempName(),
                    lastFile.getSourceName(),
                    lastFile.getSourceTag(),
                    lastFile.getMixId(),
                    lastFile.getGroupId(),
                    lastFile.isHighQuality(),
                    lastFile.isCacheable(),
                    lastFile.getFileType(),
                    lastFile.getClassId(),
                    lastFile.getExtra(),
                    lastFile.getCategory(),
                    lastFile.getLastModified(),
                    shouldSaveFile(holder.getHolderType(), lastFile.getFileType()),
                    lastFile.isAutoStart(),
                    lastFile.getRetryTimes(),
                    0,
                    lastFile.isNotifyOnly(),
                    lastFile.getExtraKey(),
                    lastFile.isNewFile()));
            // Only paths in the cache directory are reported, with code 1201003 and the earlier
            // download-info snapshot.
            if (FileUtils.isInCacheDir(mPath)) {
                reportDownloadState(1201003, lastFile, holder, mPath, newFileHolder, downloadInfoMap.get(lastFile.getKey()));
            }
            mJobManager.addFileWithInfo(lastFile.getKey(), new FileDownloadManager.FileWithDownloadInfo(lastFile, downloadInfoMap.get(lastFile.getKey())));
            // Done files were skipped during reconcile, so their jobs are marked finished here
            // instead of downloading again.
            if (doneFiles.containsKey(lastFile.getKey())) {
                mJobManager.setJobStatus(lastFile.getFileId(), true);
            }
        }
        return result;
    }

    /**
     * Same as a plain add but with readCache on, so a preload starts the job in cache-reading
     * mode.
     */
    public KGDownloadJob addDownloadJobWithCache(KGFile file, FileHolder holder, boolean preload, boolean fromUserClick) {
        return createDownloadJob(file, holder, preload, true, fromUserClick);
    }

    public boolean isDownloading(long fileId) {
        return mJobManager.isDownloading(fileId);
    }

    public boolean setJobPriority(long fileId, int priority) {
        return mJobManager.setJobPriority(fileId, priority);
    }

    /**
     * 清空指定holder
     *
     * @param holder 模式
     */
    public void clearHolder(FileHolder holder) {
        throw new RuntimeException("unimpelemented");
    }

    /**
     * 检查任务是否已完成
     *
     * @param jobId 任务ID
     */
    public boolean isJobFinished(long jobId) {
        return mJobManager.isJobFinished(jobId);
    }

    public boolean hasDownloadingTask(String userKey, FileHolder holder) {
        return mJobManager.hasTask(userKey, holder);
    }

    public boolean replaceJobKey(String newFileKey, String oldFileKey) {
        return mJobManager.replaceJobKey(newFileKey, oldFileKey);
    }

    /**
     * keepTmpPath is passed through; what it keeps is decided by the job manager.
     */
    public boolean cancelByHolder(String userKey, FileHolder fileHolder, boolean keepTmpPath) {
        return mJobManager.cancelByHolder(userKey, fileHolder, keepTmpPath);
    }

    /**
     * Only the job manager's clearHolder is called; no DAO call is made here.
     */
    public void removeByHolder(FileHolder holder) {
        mJobManager.clearHolder(holder);
    }

    /**
     * 获取相关下载信息
     *
     * @param jobId 任务ID
     * @return 下载信息
     */
    public KGDownloadingInfo getDownloadingInfo(long jobId) {
        return mJobManager.getDownloadingInfo(jobId);
    }

    /**
     * 获取相关holder的下载信息
     *
     * @param holder 指定holder
     * @return 下载信息
     */
    public List<KGDownloadingInfo> getDownloadingInfos(FileHolder holder) {
        return mJobManager.getDownloadingInfos(holder);
    }

    /**
     * 获取所有下载信息
     *
     * @return 下载信息列表
     */
    public List<KGDownloadingInfo> getAllDownloadingInfos() {
        return mJobManager.getAllDownloadingInfos();
    }

    /**
     * 取消指定任务
     *
     * @param id 任务ID
     */
    public boolean cancelJobById(long id) {
        return mJobManager.cancelJobById(id);
    }

    /**
     * 检查是否正在下载
     *
     * @param key        文件Key
     * @param holderName 模式名称
     */
    public boolean isFileDownloadingByKey(String key, String holderName) {
        return mJobManager.isFileDownloadingByKey(key, holderName);
    }

    /**
     * Returns the job manager's result for stopping every job attached to this holder.
     */
    public boolean stopHolderJobs(FileHolder holder) {
        return mJobManager.stopHolderJobs(holder);
    }

    /**
     * Stops the jobs that stream songs for listening, so that they no longer download once
     * playback moves to a local file.
     */
    public void stop() {
        stopHolderJobs(FileHolders.listenHolder);
    }

    /**
     * 设置任务为暂停状态
     */
    public boolean setJobPaused(String fileKey, boolean pause) {
        return mJobManager.setJobPaused(fileKey, pause);
    }

    /**
     * Changes the mode of the job for this file id; setJobModeByType below does the same by record
     * key.
     */
    public void setJobModeById(long fileId, int mode) {
        mJobManager.setJobModeById(fileId, mode);
    }

    /**
     * 清空下载队列
     */
    public void clearDownloadQueue() {
        mJobManager.clearDownloadQueue();
    }

    /**
     * 通过KEY值，移除任务
     *
     * @param key 下载KEY值
     */
    public void cancelJobsByQueueTag(String queueTag) {
        // Cancels all jobs carrying this queue tag, leaving the records in place.
        mJobManager.cancelJobsByQueueTag(queueTag);
    }

    public void removeJobByKey(String key) {
        mJobManager.removeJobByKey(key);
    }

    public void addHolderToFile(long fileId, FileHolder holder) {
        FileHolderDao.addHolder(fileId, holder);
    }

    /**
     * Detaches the holder from the first record found for the key, with reason passed along as the
     * log text. It returns true whenever the key and holder are valid, even if no record was
     * found.
     */
    public boolean removeHolderByKey(String fileKey, FileHolder holder, String reason) {
        if (!TextUtils.isEmpty(fileKey) && holder != null) {
            KGFile fileInfo = findFirstFileByKey(fileKey);
            if (fileInfo != null) {
                attachFileHolder(holder, fileInfo, reason);
            }
            return true;
        }
        return false;
    }

    /**
     * Always returns true; the DAO call's outcome is not checked.
     */
    public boolean linkHolder(long[] fileIds, FileHolder holder) {
        FileHolderDao.addHolders(fileIds, holder);
        return true;
    }

    /** Takes the holder off each of these files: the reverse of linkHolder. */
    public boolean removeFileHolders(long[] fileIds, FileHolder holder) {
        // A null array does nothing and still returns true.
        if (fileIds != null) {
            for (long fileId : fileIds) {
                FileHolderDao.removeHolder(fileId, holder);
            }
        }
        return true;
    }

    /** Whether any download job of this holder's type is queued. */
    public boolean hasHolderJobs(FileHolder holder) {
        // Counts jobs by holder type only, so any holder sharing this one's type counts.
        return holder != null && getJobCountByType(holder.getHolderType()) > 0;
    }

    /**
     * fileKey is a file id. With keepRecord false only the holder link row is removed. With it
     * true the full detach runs with isTmpDir set, which can delete the record and its file when
     * no other holder remains, even outside the public directory. Always returns true.
     */
    public boolean removeFile(long fileKey, FileHolder holder, boolean keepRecord) {
        if (!keepRecord) {
            FileHolderDao.removeHolder(fileKey, holder);
        } else {
            KGFile file = KGFileDao.findById(fileKey);
            if (file != null) {
                attachFileHolderWithFlag(holder, file, "", true);
            }
        }
        return true;
    }

    /**
     * A null holder returns false; otherwise the holder and its orphaned files are removed and the
     * result is true.
     */
    public boolean removeHolderByType(FileHolder holder, int deleteType) {
        //判断有效性
        if (holder == null) return false;
        removeHolderAndFiles(holder, deleteType);
        return true;
    }

    public boolean removeByType(int holderType, int deleteType) {
        // Holder type 0 is refused with false.
        if (holderType == 0) return false;
        removeTypeAndFiles(holderType, deleteType);
        return true;
    }

    /**
     * Finds ids by holder type, holder name and file names, then detaches each through removeFile
     * with keepRecord set. Returns -1 when the lookup gives null, else the number of ids handled.
     */
    public int deleteFilesByNames(FileHolder holder, String[] fileNames) {
        long[] delete = KGFileDao.getIdsByHolder(holder.getHolderType(), holder.getHolderName(), fileNames);
        if (delete == null) {
            return -1;
        }
        for (long id : delete) {
            removeFile(id, holder, true);
        }
        return delete.length;
    }

    /**
     * Deletes the first record for the key through deleteFile with the disk delete on, logging the
     * record path against the given path first when one is passed.
     */
    public boolean deleteFileByKey(String fileKey, int mode, String path) {
        if (TextUtils.isEmpty(fileKey)) return false;
        final KGFile fileInfo = findFirstFileByKey(fileKey);
        if (fileInfo != null) {
            if (path != null) {
                ProcessInfo.getInstance().log(fileInfo.getPath(), path, false, false);
            }
            return deleteFile(fileInfo, mode, false);
        }
        return false;
    }

    /**
     * If innerPath differs from the record's path, or checkFilePath is on and the file is still on
     * disk, the mode becomes 7 and a marker is put in front of the log text. With checkFilePath
     * on, deleteFile leaves the disk file alone, so in that case the file is only flagged through
     * markDeletion. Example: checkFilePath on and file present means the row is removed and the
     * file is flagged but kept.
     */
    public boolean deleteFileById(long fileId, int mode, boolean checkFilePath, String filePath, String innerPath) {
        KGFile fileInfo = findFileById(fileId);
        if (fileInfo != null) {
            boolean needLog = false;
            if (!TextUtils.isEmpty(innerPath) &&
                    !innerPath.equals(fileInfo.getPath())) {
                needLog = true;
            }
            if (needLog) {
                mode = 7;
                filePath = "deleteFileById_error1: filePath, mFile.filepath[" + innerPath + "," + fileInfo.getPath() + "]\n" + filePath;
            }
            if (checkFilePath && !TextUtils.isEmpty(fileInfo.getPath())) {
                FileHelper2 file = new FileHelper2(fileInfo.getPath());
                if (file.exists()) {
                    needLog = true;
                    mode = 7;
                    filePath = "deleteFileById_error2: " + file.getAbsolutePath() + ";\n" + filePath;
                }
            }
            if (filePath != null) {
                ProcessInfo.getInstance().log(fileInfo.getPath(), filePath, false, false);
            }
            if (needLog && checkFilePath) {
                KGFile matchedFile = fileInfo;
                ProcessInfo.getInstance().markDeletion(new File(matchedFile.getPath()), mode, true);
            }
        }
        // A missing record reaches deleteFile as null, which returns false.
        return deleteFile(fileInfo, mode, checkFilePath);
    }

    /**
     * Batch form of deleteFileById without the innerPath check. A file still on disk while
     * checkFilePath is on switches the mode to 7 and is flagged through markDeletion. The count
     * rule comes from deleteFiles.
     */
    public int deleteFilesById(long[] fileIds, int mode, boolean checkFilePath, String filePath) {
        List<KGFile> files = findFilesByIds(fileIds);
        for (KGFile info : files) {
            if (info != null) {
                boolean autoFix = false;
                if (checkFilePath &&
                        !TextUtils.isEmpty(info.getPath())) {
                    FileHelper2 pathFile = new FileHelper2(info.getPath());
                    if (pathFile.exists()) {
                        mode = 7;
                        autoFix = true;
                        filePath = "deleteFileById_error2: " + pathFile.getAbsolutePath() + ";\n" + filePath;
                    }
                }
                if (filePath != null) {
                    ProcessInfo.getInstance().log(info.getPath(), filePath, false, false);
                }
                if (autoFix && checkFilePath) {
                    ProcessInfo.getInstance().markDeletion(new File(info.getPath()), mode, true);
                }
            }
        }
        return deleteFiles(files, mode, checkFilePath);
    }

    /**
     * Looks records up by path using the given key, drops each record's job, then deletes the rows
     * in one call; files on disk are not touched.
     */
    public void deleteFilesByKey(String userKey) {
        List<KGFile> files = findFilesByPath(userKey);
        if (files != null) {
            long[] deleteIds = new long[files.size()];
            for (int i = 0; i < files.size(); i++) {
                deleteIds[i] = files.get(i).getFileId();
                mJobManager.removeJobById(deleteIds[i]);
            }
            KGFileDao.deleteByIds(deleteIds);
        }
    }

    /**
     * The job is removed before the row so that a running job cannot write to a record that no
     * longer exists. Returns true when at least one row was deleted; with ignoreAutoDel set the
     * file stays on disk.
     */
    private boolean deleteFile(KGFile fileInfo, int mode, boolean ignoreAutoDel) {
        if (fileInfo == null) {
            return false;
        }
        mJobManager.removeJobById(fileInfo.getFileId());
        boolean deleteResult = KGFileDao.deleteById(fileInfo.getFileId()) > 0;
        if (!ignoreAutoDel)
            FileUtils.deleteFile(fileInfo.getPath(), mode);
        return deleteResult;
    }

    /**
     * Returns -1 for a null or empty list or when every disk delete failed, -2 when only some
     * failed, and 0 when none failed. With pathCheck on no disk delete is tried, so the count
     * stays 0 and the result is 0. Example: three files with one failure gives -2.
     */
    private int deleteFiles(List<KGFile> files, int mode, boolean pathCheck) {
        if (files == null || files.size() == 0) {
            return -1;
        }
        int fileSize = files.size();
        long[] deleteIds = new long[fileSize];
        int count = 0;
        for (int i = 0; i < fileSize; i++) {
            KGFile info = files.get(i);
            deleteIds[i] = info.getFileId();
            mJobManager.removeJobById(deleteIds[i]);
            if (!pathCheck && !FileUtils.deleteFile(info.getPath(), mode))
                count++;
        }
        KGFileDao.deleteByIds(deleteIds);
        if (count == fileSize) {
            return -1;
        } else if (count <= 0 || count >= fileSize) {
            return 0;
        } else {
            return -2;
        }
    }

    public void setJobModeByType(String recordKey, int mode) {
        mJobManager.setJobMode(recordKey, mode);
    }

    /**
     * 获取相关铃声信息
     *
     * @param file       文件信息
     * @param fileHolder 文件holder
     * @return 返回铃声信息
     */
    public RingToneInfo getRingToneInfo(KGFile file, FileHolder fileHolder) {
        // Null arguments give an empty RingToneInfo. For a non-local holder a job is added with
        // preload, readCache and fromUserClick on. A positive job id gives an info holding the id
        // from findIdByJobId; id 0 with a ready file gives an info by path. Any other result, and
        // the LOCAL holder, fall through to a record lookup by id and then by key.
        if (file == null || fileHolder == null) return new RingToneInfo();
        if (FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode() != fileHolder.getHolderType()) {
            KGDownloadJob job = createDownloadJob(file, fileHolder, true, true, true);
            if (job == null || job.getJobId() == 0) {
                if (job != null && job.getJobId() == 0 && FileUtils.isFileReady(file.getPath())) {
                    if (DebugLog.enabled) DebugLog.d(TAG, "ring path of exists:" + file.getPath());
                    return getRingToneInfoByPath(file.getPath());
                }
            } else {
                // The false flag marks an info tied to a running job, while the by-path form sets
                // true.
                return new RingToneInfo(mJobManager.findIdByJobId(job.getJobId()), false);
            }
        }

        // The job call may have assigned the model a new id, so the id is tried first and the
        // key-based selector only after that.
        KGFile tmpFile = KGFileDao.findById(file.getFileId());
        if (tmpFile == null) {
            tmpFile = findFileBySelector(file.getKey(), FileSelector.create(file.isPreferDone()));
        }

        if (tmpFile != null) {
            String path = tmpFile.getPath();
            if (DebugLog.enabled) DebugLog.d(TAG, "ring path:" + path);
            if (DebugLog.enabled) DebugLog.d("FileManager", "ring file:" + new FileHelper2(path).exists());
            return getRingToneInfoByPath(path);
        }
        return new RingToneInfo();
    }

    public RingToneInfo getRingToneInfoByPath(String path) {
        // The id comes from the download engine's lookup for this path; the info is flagged true
        // and carries the path.
        long engineId = mJobManager.getDownloadEngine().findIdByPath(path);
        return new RingToneInfo(engineId, true, path);
    }

    public void cancelDownloadById(long id) {
        mJobManager.getDownloadEngine().cancel(id);
    }

    /**
     * The file at path as the engine holds it for the player core. The HTTP download engine keeps
     * no stream bases of the core, so none is available.
     */
    public static com.zaltatro.common.filemanager.entity.StreamBaseFile getByPath(String path) {
        return new com.zaltatro.common.filemanager.entity.StreamBaseFile(path, 0);
    }

    /**
     * A new device id. It names the device to a P2P transport's peers; the HTTP download engine
     * has none, so nothing needs it here.
     */
    public void updateDeviceId(String deviceId) {
    }

    public EngineInputStream getDownloadTask(String userKey) throws IOException {
        // The engine opens the stream for this key and may throw IOException, which goes straight
        // to the caller.
        return getDownloadEngine().openStream(userKey);
    }

    public int queryDownloadProgress(String userKey, long[] fileIds) {
        // Returns the engine's count of in-progress downloads for this key among the given ids.
        return mJobManager.getDownloadEngine().countInProgress(userKey, fileIds);
    }

    public void stopEngineTask(String userKey) {
        mJobManager.getDownloadEngine().stopTask(userKey);
    }


    /**
     * Takes the DAO's selector interface, so any selector works; an empty key returns null without
     * a query.
     */
    private KGFile findFileBySelector(String fileKey, KGFileDao.FileSelector selector) {
        if (TextUtils.isEmpty(fileKey))
            return null;
        return KGFileDao.findByUserKey(fileKey, selector);
    }

    /**
     * Only the length is checked: exactly 32 characters passes, whatever they are, and 31 or 33
     * fail.
     */
    private boolean isValidHash(String hash) {
        return !TextUtils.isEmpty(hash) && hash.length() == 32;
    }

    /**
     * A null selector leaves the choice among matching records to the DAO.
     */
    private KGFile findFirstFileByKey(String userKey) {
        if (TextUtils.isEmpty(userKey))
            return null;
        return KGFileDao.findByUserKey(userKey, null);
    }

    /**
     * Runs the detach below with isTmpDir off, so a completed file is deleted only when it lies in
     * the public directory.
     */
    private void attachFileHolder(FileHolder holder, KGFile fileInfo, String path) {
        attachFileHolderWithFlag(holder, fileInfo, path, false);
    }

    /**
     * Despite the name, this detaches: the holder comes off the live job first, then its link row,
     * and only then does deleteFileForHolder check for remaining holders. That order matters,
     * because the check must not see the holder being removed. The one-element arrays are
     * out-parameters filled with the deleted file's key and whether it was an unfinished cache
     * file.
     */
    private void attachFileHolderWithFlag(FileHolder holder, KGFile fileInfo, String path, boolean isTmpDir) {
        mJobManager.removeHolderFromJob(fileInfo.getFileId(), holder);
        FileHolderDao.removeHolder(fileInfo.getFileId(), holder);
        String[] tmpPath = new String[]{""};
        boolean[] isTmp = new boolean[]{false};
        deleteFileForHolder(fileInfo.getFileId(), holder.getHolderType(), tmpPath, isTmp, path, isTmpDir);
        // The job manager gets the key in its first array for an unfinished cache file and in its
        // second for a completed file; an empty key means nothing was deleted.
        if (!TextUtils.isEmpty(tmpPath[0])) {
            if (isTmp[0]) {
                mJobManager.removeJobFiles(holder.getHolderType(), new String[]{tmpPath[0]}, new String[0]);
            } else {
                mJobManager.removeJobFiles(holder.getHolderType(), new String[0], new String[]{tmpPath[0]});
            }
        }
    }

    /**
     * 移除指定辅助模式，及相关无效文件
     *
     * @param holder     指定辅助模式
     * @param deleteType 无效文件处理类型
     */
    private void removeHolderAndFiles(FileHolder holder, int deleteType) {
        // Jobs stop first so no download keeps writing. The holder's rows are read before they are
        // deleted, since deleting them would lose the file ids needed for cleanup.
        mJobManager.stopHolderJobs(holder);
        //获取指定holder关联的holder记录
        List<FileHolder> holders = FileHolderDao.queryHolders(holder);
        //移除指定holder及相关映射
        FileHolderDao.deleteHolder(holder);
        //处理文件及相关信息
        deleteFilesForHolders(holder.getHolderType(), holders, deleteType);
    }

    /**
     * Same order as removeHolderAndFiles but for every holder of one type: stop jobs, read rows,
     * delete rows, clean files.
     */
    private void removeTypeAndFiles(int holderType, int deleteType) {
        mJobManager.removeByType(holderType);
        List<FileHolder> holders = FileHolderDao.getHoldersByType(holderType);
        FileHolderDao.removeHoldersByType(holderType);
        deleteFilesForHolders(holderType, holders, deleteType);
    }

    /**
     * stringList collects keys of deleted unfinished downloads and deletList keys of deleted
     * completed files; the job manager is told only if either list has entries.
     */
    private void deleteFilesForHolders(int holderType, List<FileHolder> holders, int deleteType) {
        List<String> stringList = new ArrayList<>();
        List<String> deletList = new ArrayList<>();
        collectDeletedFiles(holders, stringList, deletList, deleteType);
        if (!stringList.isEmpty() || !deletList.isEmpty()) {
            mJobManager.removeJobFiles(holderType, stringList.toArray(new String[0]), deletList.toArray(new String[0]));
        }
    }

    /**
     * Gathers the distinct file ids of non-local holders, then drops ids still referred to by any
     * holder. For each remaining id, an unfinished download loses its cache and info files; a
     * completed one is deleted only if its file is in the public directory. Rows are then deleted
     * for every collected id, so completed files elsewhere keep their record.
     */
    private void collectDeletedFiles(List<FileHolder> holders, List<String> stringList, List<String> infoFileNames, int deleteType) {
        Map<Long, Integer> ids = new HashMap<>();
        for (int i = 0; i < holders.size(); i++) {
            // The containsKey check removes duplicate file ids, keeping the type of the first
            // holder seen.
            if (holders.get(i).getHolderType() != FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode() && !ids.containsKey(holders.get(i).getFileId())) {
                FileHolder holder = holders.get(i);
                if (holder == null) continue;
                ids.put(holder.getFileId(), holder.getHolderType());
            }
        }
        // Read after the holder rows were removed, so any type still listed here belongs to some
        // other holder.
        Map<Long, List<FileHolderType>> holderMaps = FileHolderDao.getHolderTypeMap(new ArrayList<>(ids.keySet()));
        //移除仍被其他holder引用的记录
        if (holderMaps != null && holderMaps.size() > 0) {
            for (Map.Entry<Long, List<FileHolderType>> entry : holderMaps.entrySet()) {
                if (entry.getValue() == null || entry.getValue().size() == 0) continue;
                ids.remove(entry.getKey());
            }
        }

        //删除缓存的下载中文件
        if (ids.size() > 0) {
            List<KGFileDownloadInfo> infos = DownloadInfoDao.getDownloadInfos(new ArrayList<>(ids.keySet()));
            List<Long> fileIds = new ArrayList<>();
            Map<Long, String> files = new HashMap<>();
            if (infos != null) {
                for (int i = 0; i < infos.size(); i++) {
                    KGFileDownloadInfo info = infos.get(i);
                    // State 1 is put off to the second pass, which checks the record's final path
                    // rather than the cache path.
                    if (info == null || info.getState() == 1) {
                        files.put(info.getFileId(), info.getFileKey());
                    } else {
                        fileIds.add(info.getFileId());
                        stringList.add(info.getFileKey());
                        FileUtils.deleteFile(info.getCachePath(), deleteType);
                        FileDownloadJob.deleteInfoFiles(info.getCachePath());
                    }
                }
            }

            if (files.size() > 0) {
                // Turns the deferred ids into the primitive array that queryByIds takes; the map
                // order does not matter.
                long[] fileKeys = new long[files.size()];
                int fIndex = 0;
                for (Map.Entry<Long, String> entry : files.entrySet()) {
                    fileKeys[fIndex++] = entry.getKey();
                }
                List<KGFile> kgFiles = KGFileDao.queryByIds(fileKeys);
                if (kgFiles != null) {
                    for (int i = 0; i < kgFiles.size(); i++) {
                        KGFile kgFile = kgFiles.get(i);
                        // Completed files outside the public directory are skipped, so neither
                        // their file nor their row is removed.
                        if (FileUtils.isInPublicDir(kgFile.getPath())) {
                            fileIds.add(kgFile.getFileId());
                            infoFileNames.add(files.get(kgFile.getFileId()));
                            FileUtils.deleteFile(kgFile.getPath(), deleteType);
                        }
                    }
                }
            }

            // Unboxes the collected ids for the single bulk delete that follows.
            long[] deleteArray = new long[fileIds.size()];
            for (int i = 0; i < fileIds.size(); i++) {
                deleteArray[i] = fileIds.get(i);
            }
            KGFileDao.deleteByIds(deleteArray);
        }
    }

    /**
     * The LOCAL holder never deletes anything, and any holder type left on the file stops the
     * delete. An info with a state other than 1 has its cache and info files removed and isTmp
     * set. Otherwise the record's own file is removed if it lies in the public directory or
     * isTmpDir is set. A completed file with no info row deletes its record but leaves the key
     * slot empty.
     */
    private void deleteFileForHolder(long fileId, int holderType, String[] tmpFilePath, boolean[] isTmp, String path, boolean isTmpDir) {
        if (holderType == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode()) return;
        List<FileHolderType> holderTypes = FileHolderDao.getHolderTypes(fileId);
        if (!holderTypes.isEmpty()) return;
        boolean needDelFile = false;
        KGFileDownloadInfo tmpInfo = DownloadInfoDao.getDownloadInfo(fileId);
        if (tmpInfo != null && tmpInfo.getState() != 1) {
            needDelFile = true;
            isTmp[0] = true;
            String innerPath = tmpInfo.getCachePath();
            if (!TextUtils.isEmpty(innerPath))
                ProcessInfo.getInstance().log(innerPath, path, false, false);
            FileUtils.deleteFile(innerPath);
            FileDownloadJob.deleteInfoFiles(tmpInfo.getCachePath());
        } else {
            KGFile tmpFile = KGFileDao.findById(fileId);
            if (tmpFile != null && (FileUtils.isInPublicDir(tmpFile.getPath()) || isTmpDir)) {
                needDelFile = true;
                isTmp[0] = false;
                String innerPath = tmpFile.getPath();
                ProcessInfo.getInstance().log(innerPath, path, false, false);
                FileUtils.deleteFile(tmpFile.getPath());
            }
        }
        if (needDelFile) {
            KGFileDao.deleteById(fileId);
            if (tmpInfo != null) {
                // The key comes from the download-info row, so the caller's job cleanup is skipped
                // when no info existed.
                tmpFilePath[0] = tmpInfo.getFileKey();
            }
        }
    }


    private KGDownloadJob createDownloadJob(KGFile model, FileHolder holder, boolean preload,
                                            boolean readCache, boolean fromUserClick) {
        // Type 0 means no explicit request type; preload then sets priority 0.
        return createDownloadJobWithType(model, holder, preload, readCache, fromUserClick, 0);
    }

    /**
     * Finds or creates the record for model, squares its path and download-info with disk, and
     * queues a request. Returns null for invalid input or when the record id is -1. Returns a job
     * with id 0 when no download is needed: a listen copy is already recorded, a completed file
     * could not be moved, or a local copy exists. Otherwise returns the queued job id.
     */
    private KGDownloadJob createDownloadJobWithType(KGFile model, FileHolder holder, boolean preload,
                                                    boolean readCache, boolean fromUserClick, int type) {
        // Null arguments are reported as statistics event 1201001, with the caller's stack, before
        // returning null.
        if (model == null || holder == null) {
            logInvalidParams(model, holder);
            return null;
        }
        String musicHash = null;
        int quality = -1;
        String downloadUrl = null;
        // Same hash rules as the batch add: type 1 needs two 32-character hashes and a real
        // quality, and types 8 and 10 need a valid file hash.
        if (!TextUtils.isEmpty(model.getMusicHash())) {
            if (model.getFileType() == 1) {
                //判断下载信息
                if (!isValidHash(model.getMusicHash()) ||
                        !isValidHash(model.getFileHash()) ||
                        model.getQuality() == AudioQuality.QUALITY_NONE.getCode()) {
                    if (DebugLog.enabled) DebugLog.kugouWarning("KGMusicWrapper", "addDownloadFile return null. " + DebugLog.getCallerInfo());
                    AppLog.log("FileManager",
                            "addDownloadFile return null. musicName=" + model.getTitle() + ", mixid=" + model.getMixId() +
                                    ", musichash=" + model.getMusicHash() + ", filehash=" + model.getFileHash() + ", quality=" + model.getQuality());
                    return null;
                }
            } else if (model.getFileType() == 8 ||
                    model.getFileType() == 10) {
                if (!isValidHash(model.getFileHash())) return null;
            }
            // The suffix is written into the model itself, so the path resolution and hash lookup
            // below use the suffixed value. Example: music hash "abc" at quality 2 without
            // preferDone becomes "abc-2"; type 21 uses the file hash plus "-pary".
            if (model.getFileType() == 21) {
                model.setMusicHash(model.getFileHash() + "-pary");
            } else {
                if (!model.isPreferDone()) {
                    model.setMusicHash(model.getMusicHash() + "-" + model.getQuality());
                }
            }
            FileDownloadJob.debugLog(model.getKey(), "addDownloadFile(" + holder.getHolderType() + "/" + holder.getHolderName() + "," +
                    model.getFileHash() + "/" + model.getQuality() + "/" + model.getKey() + ")");
            // musicHash and quality are set only on the hash path; a URL download keeps null and
            // -1 in its request.
            musicHash = model.getMusicHash();
            if (DebugLog.enabled) DebugLog.d(TAG, "add download:hash " + musicHash);
            quality = model.getQuality();
        } else {
            //url下载
            if (!TextUtils.isEmpty(model.getUrl())) {
                // When there is no URL, the key itself is used as the download URL.
                downloadUrl = model.getUrl();
            } else {
                downloadUrl = model.getKey();
            }
            if (DebugLog.enabled) DebugLog.d(TAG, "download url:" + downloadUrl);
        }
        boolean isDownLoadOnlyWifi = isDownloadOnlyWifi();

        boolean isSpecSaveFile = shouldSaveFile(holder.getHolderType(), model.getFileType());
        // Resolved before the lookup, so a new record and a reset of a stored one both get this
        // path.
        String tmpPath = mTempPathHelper.resolveSavePath(holder.getHolderType(), model.getFileName(),
                model.getMusicHash(), model.getQuality(), model.getFileHash(), model.getExtension(),
                downloadUrl, model.getFileType(), isDownLoadOnlyWifi, isSpecSaveFile);
        if (DebugLog.enabled) DebugLog.d(TAG, "tmpPath:" + tmpPath);

        long fileId;
        KGFileDownloadInfo downloadInfo = null;
        KGFile fileInfo = null;

        //1.尝试获取相关文件，如果获得到，检查完成情况
        //2.没获取到相关文件，查看是否有相同hash信息，有继续，没有插入新的相关信息
        FileSelector selector = FileSelector.create(model.isPreferDone());
        // First looks up by user key, with preferDone choosing between a completed copy and one
        // still under way.
        fileInfo = findFileBySelector(model.getKey(), selector);
        // For types other than 8, 10 and 21 with a hash and a quality, falls back to a record with
        // the same hash and quality, but never takes a type-21 record this way.
        if (fileInfo == null &
                model.getFileType() != 8 &&
                model.getFileType() != 10 &&
                model.getFileType() != 21 &&
                !TextUtils.isEmpty(model.getMusicHash()) && model.getQuality() >= 0) {
            fileInfo = KGFileDao.findByHashAndQuality(model.getMusicHash(), model.getQuality(), selector);
            if (fileInfo != null &&
                    fileInfo.getFileType() == 21) {//pary文件，这里跳过
                fileInfo = null;
            }
        }
        if (fileInfo != null) {
            // Takes the stored extension when the request has none, so the final name keeps its
            // suffix.
            if (TextUtils.isEmpty(model.getExtension()) && !TextUtils.isEmpty(fileInfo.getExtension())) {
                model.setExtension(fileInfo.getExtension());
            }
            FileDownloadJob.debugLog(model.getKey(), "lastFile:" + fileInfo.getPath() + "/" + fileInfo.getFileSize() + "/" + fileInfo.getDownloadedSize());
            if (!TextUtils.isEmpty(fileInfo.getPath())) {
                FileDownloadJob.debugLog(model.getKey(), "file: " + fileInfo.getPath() + " exist: " + FileUtils.fileExists(fileInfo.getPath()));
                FileDownloadJob.debugLog(model.getKey(), "file: " + fileInfo.getPath() + " size: " + FileUtils.getFileSize(fileInfo.getPath()));
            }
        } else {
            FileDownloadJob.debugLog(model.getKey(), "have no lastFile");
        }

        // For the listen holder with retryTimes -1, a recorded copy at the resolved path is used
        // directly: the model gets that path and a job with id 0 comes back without any database
        // change.
        if (model.getRetryTimes() == -1 && holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode()) {
            String path = getTempPathOf(tmpPath);
            if (!TextUtils.isEmpty(path)) {
                model.setPath(path);
                String fkey = model.getKey();
                return new KGDownloadJob(0, fkey);
            }
        }

        boolean isExistDownloadFile = false;
        boolean isCompleted = false;
        boolean fileHolderAttached = false;
        // Download mode 3 forces a new record even when a matching one exists.
        if (fileInfo == null ||
                model.getDownloadMode() == 3) {
            //添加新的下载记录
            model.setPath(tmpPath);
            // Record and holder are inserted together. A failure is logged with the last database
            // error but the flow goes on, and an id of -1 later keeps the request from being
            // queued.
            fileId = KGFileDao.insertWithHolder(model, holder);
            if (fileId <= 0) {
                logCreateIdFailure(model, holder, DbErrorRecorder.getLastError());
            }
            model.setFileId(fileId);
            DownloadInfoDao.insertDownloadInfo(fileId, 0, "", model.getPath(),
                    model.getFileHash(), 0, musicHash, model.getKey());
            // Makes an empty placeholder at the temp path; an IOException is only printed.
            File file = new FileHelper2(model.getPath());
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The stored record's id and path replace the model's, so the request points at the
            // existing file.
            fileId = fileInfo.getFileId();
            model.setFileId(fileId);
            model.setPath(fileInfo.getPath());
            //如果fileInfo对应的holder不包含指定holder，则添加新的holder
            List<FileHolderType> list = null;
            // As in the batch add, list keeps the holder types from before this holder was added,
            // and fileHolderAttached flags the request as bringing a new holder.
            if (!FileHolderDao.containsHolder(fileId, holder)) {
                list = FileHolderDao.getHolderTypes(fileId);
                FileHolderDao.addHolder(fileId, holder);
                fileHolderAttached = true;
                FileDownloadJob.debugLog(model.getKey(), "insert new holder: " + holder.getHolderType() +
                        "/" + holder.getHolderName() + ", old holders count: " + (list == null ? 0 : list.size()));
            }
            if (!TextUtils.isEmpty(fileInfo.getPath())) {
                if (DebugLog.enabled) DebugLog.d(TAG, "file find id:" + fileId + ", size:" + fileInfo.getSize());
                downloadInfo = DownloadInfoDao.getDownloadInfo(fileId);
                if (downloadInfo != null) {
                    FileDownloadJob.debugLog(model.getKey(), "file: " + downloadInfo.getCachePath() + " exist: " + FileUtils.fileExists(downloadInfo.getCachePath()));
                    FileDownloadJob.debugLog(model.getKey(), "file: " + downloadInfo.getCachePath() + " size: " + FileUtils.getFileSize(downloadInfo.getCachePath()));
                    FileDownloadJob.debugLog(model.getKey(), "filesize: " + downloadInfo.getFileSize()
                            + " haveread: " + downloadInfo.getDownloadedSize()
                            + " state: " + downloadInfo.getState());
                } else {
                    FileDownloadJob.debugLog(model.getKey(), "have no downloading info");
                }
                // Same done test as the batch add: state 1, positive size, fully read, and a ready
                // file on disk.
                isCompleted = (downloadInfo != null && downloadInfo.getState() == 1 &&
                        downloadInfo.getFileSize() > 0 && downloadInfo.getDownloadedSize() == downloadInfo.getFileSize()
                        && FileUtils.isFileReady(fileInfo.getPath()));
                // On a retry of a completed file in the public directory, the state is reset and
                // the file is copied into the record directory if not already there. The download
                // then restarts at the temp path. shouldMove ends true if the copy failed or the
                // file was already recorded, and false after a successful copy.
                if (model.getRetryTimes() > 0 && isCompleted && FileUtils.isInPublicDir(fileInfo.getPath())) {
                    DownloadInfoDao.updateDownloadState(fileId, 0, tmpPath);
                    boolean shouldMove;
                    if (!isTempPathExist(fileInfo.getPath())) {
                        shouldMove = true;
                        if (mTempPathHelper.copyToRecordDir(fileInfo.getPath(), tmpPath)) {
                            shouldMove = false;
                        }
                    } else {
                        shouldMove = isCompleted;
                    }

                    if (shouldMove) {
                        String oldPath = fileInfo.getPath();
                        FileHelper2 fileOld = new FileHelper2(oldPath);
                        // Changes the mode of the old file with chmod argument 91, leaving the
                        // file in place.
                        fileOld.chmod(91);
                    }
                    fileInfo.setPath(tmpPath);
                    model.setPath(tmpPath);
                    // Clearing the flag sends the rest of the method down the not-complete branch,
                    // so the job downloads again.
                    isCompleted = false;
                }

                if (isCompleted) {
                    /**
                     * 文件已经下载完成，将文件更改到正式路径
                     */
                    if (!preload) {
                        // Without preload, the finished file's own path is kept and flagged, so no
                        // directory update happens now.
                        FileDownloadJob.debugLog(model.getKey(), "complete, but cached");
                        tmpPath = fileInfo.getPath();
                        isExistDownloadFile = true;
                    } else {
                        String tmpName = model.getFileName();
                        // With preload the directory update is tried. Failure returns a job with
                        // id 0, after a change notice if the holder was just added. Success keeps
                        // the stored path and lets the preload branch below start the job.
                        KGFile record = mTempPathHelper.updateFileDirectory(
                                fileInfo.getPath(),
                                fileInfo.getDirectory(), tmpName,
                                fileInfo.getExtension(),
                                fileInfo.getQuality(),
                                holder.getHolderType(),
                                model.isAutoStart());
                        boolean ok = record != null;
                        if (DebugLog.enabled) DebugLog.d(TAG, "file:" + tmpName + " is done,extname:" + fileInfo.getExtension());
                        if (!ok) {
                            FileDownloadJob.debugLog(model.getKey(), "complete, don't move");
                            if (list != null) {
                                FileHolderType holderType = FileHolderType.fromCode(holder.getHolderType());
                                if (fileHolderAttached) {
                                    mJobManager.notifyHolderChanged(model.getKey(), model.getFileId(),
                                            list.toArray(new FileHolderType[0]), holderType, false, null);
                                }
                            }
                            String fkey = model.getKey();
                            return new KGDownloadJob(0, fkey);
                        } else {
                            FileDownloadJob.debugLog(model.getKey(), "complete, should move");
                            tmpPath = fileInfo.getPath();
                            isExistDownloadFile = true;
                        }
                    }
                } else {
                    if (downloadInfo == null) {
                        // With no info row, a LOCAL holder whose file exists needs no download and
                        // gets a job with id 0.
                        if (FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode() ==
                                holder.getHolderType() && FileUtils.fileExists(fileInfo.getPath())) {
                            FileDownloadJob.debugLog(model.getKey(), "info==null, want add local");
                            String fkey = model.getKey();
                            return new KGDownloadJob(0, fkey);
                        }
                        // The same applies when the record already has a LOCAL holder and the file
                        // either exists or its stored path is absolute.
                        List<FileHolderType> holderTypes = FileHolderDao.getHolderTypes(fileId);
                        boolean hasLocal = false;
                        if (holderTypes != null) {
                            for (int i = 0; i < holderTypes.size(); i++) {
                                if (holderTypes.get(i).getCode() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode()) {
                                    hasLocal = true;
                                    break;
                                }
                            }
                        }
                        if (hasLocal && (FileUtils.fileExists(fileInfo.getPath()) || isAbsolutePath(model.getKey(), fileInfo.getPath()))) {
                            FileDownloadJob.debugLog(model.getKey(), "info==null, contains local, key:" + model.getKey() + ", path:" + fileInfo.getPath() +
                                    ", musichash:" + model.getMusicHash() + ", filehash:" + model.getFileHash() + ", quality:" + model.getQuality());
                            String fkey = model.getKey();
                            return new KGDownloadJob(0, fkey);
                        }
                        FileDownloadJob.debugLog(model.getKey(), "info==null, insert download, isLocal:" + hasLocal);
                        // Otherwise a fresh info row with state 0 is written at the temp path; the
                        // record's stored path is not changed here.
                        DownloadInfoDao.insertDownloadInfo(fileId, 0, "", tmpPath, model.getFileHash(), 0, musicHash, model.getKey());
                    } else if (downloadInfo.getState() == 1) {
                        // State 1 without a full ready file: mark the job not finished, reset
                        // state and sizes as in the batch add, and move the record to the temp
                        // path with an empty file made there.
                        FileDownloadJob.debugLog(model.getKey(), "last done, reinit");
                        mJobManager.setJobStatus(fileId, false);
                        DownloadInfoDao.updateDownloadState(fileId, 0, tmpPath);
                        if (downloadInfo.getDownloadedSize() == downloadInfo.getFileSize()) {
                            DownloadInfoDao.updateSizes(fileId, 0, downloadInfo.getFileSize());
                        }
                        fileInfo.setPath(tmpPath);
                        KGFileDao.updatePath(fileId, tmpPath);
                        File file = new FileHelper2(tmpPath);
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // For a download still under way, a leftover temp-suffixed cache file is
                        // deleted only when the save rule applies, and the record then moves to
                        // the new temp path.
                        if (!TextUtils.isEmpty(downloadInfo.getCachePath())) {
                            boolean isTmp = (downloadInfo.getCachePath().endsWith(CommonConstants.TMP_SUFFIX_A) ||
                                    downloadInfo.getCachePath().endsWith(CommonConstants.TMP_SUFFIX_B));
                            if (isSpecSaveFile && isTmp &&
                                    FileUtils.fileExists(downloadInfo.getCachePath())) {
                                FileDownloadJob.debugLog(model.getKey(), "remove old cache");
                                FileUtils.deleteFile(downloadInfo.getCachePath(), 8);
                                FileDownloadJob.deleteInfoFiles(downloadInfo.getCachePath());
                                DownloadInfoDao.updateDownloadState(fileId, 0, tmpPath);
                                DownloadInfoDao.updateSizes(fileId, 0, downloadInfo.getFileSize());
                                fileInfo.setPath(tmpPath);
                                KGFileDao.updatePath(fileId, tmpPath);
                            }
                        }
                    }
                }
            } else {
                // A stored record with no path starts over at the temp path with state 0.
                FileDownloadJob.debugLog(model.getKey(), "empty path");
                fileInfo.setPath(tmpPath);
                KGFileDao.updatePath(fileId, tmpPath);
                DownloadInfoDao.updateDownloadState(fileId, 0, tmpPath);
                File file = new FileHelper2(tmpPath);
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        FileDownloadJob.debugLog(model.getKey(), "final temp path: " + tmpPath);
        // Stays -1 when fileId is -1, which makes the method return null.
        long jobId = -1;
        if (fileId != -1) {
            final long jobFileId = fileId;
            // One request carries everything the job needs; the attached flag and the final temp
            // path decide what the job reports and where it writes.
            jobId = mJobManager.addRequest(mJobManager.new DownloadRequest(
                    jobFileId,
                    0,
                    musicHash,
                    quality,
                    model.getSourceType(),
                    model.getFileHash(),
                    downloadUrl,
                    fromUserClick,
                    holder,
                    fileHolderAttached,
                    tmpPath, model.getDirectory(),
                    model.getKey(),
                    model.getFileName(),
                    model.getExtension(),
                    isHolderSupported(holder.getHolderType(), model.getFileType()),
                    model.isPlayable(),
                    model.getTempName(),
                    model.getSourceName(),
                    model.getSourceTag(),
                    model.getMixId(),
                    model.getGroupId(),
                    model.isHighQuality(),
                    model.isCacheable(),
                    model.getFileType(),
                    model.getClassId(),
                    model.getExtra(),
                    model.getCategory(),
                    model.getLastModified(),
                    shouldSaveFile(holder.getHolderType(), model.getFileType()),
                    model.isAutoStart(),
                    model.getRetryTimes(),
                    type,
                    model.isNotifyOnly(),
                    model.getExtraKey(),
                    model.isNewFile()));
            // Reported with code 1201003 only when the final path is in the cache directory.
            if (FileUtils.isInCacheDir(tmpPath)) {
                reportDownloadState(1201003, model,
                        holder, tmpPath, fileHolderAttached, downloadInfo);
            }
            mJobManager.addFileWithInfo(model.getKey(), new FileDownloadManager.FileWithDownloadInfo(model, downloadInfo));
            // A completed file keeps its finished status so the queued job does not download it
            // again.
            if (isCompleted) {
                mJobManager.setJobStatus(jobFileId, true);
            }
            // Without preload the job is only queued. With it, a completed file on the download
            // holder starts without cache reading, readCache starts with it, and anything else
            // only gets priority type.
            if (preload) {
                if (isExistDownloadFile && isDownloadHolder(holder.getHolderType())) {
                    mJobManager.startJob(jobId, false, type);
                } else if (readCache) {
                    mJobManager.startJob(jobId, true, type);
                } else {
                    mJobManager.setJobPriority(jobId, type);
                }
            }
        }
        if (jobId != -1) {
            String fkey = model.getKey();
            return new KGDownloadJob(jobId, fkey);
        } else {
            return null;
        }
    }

    /**
     * 注册下载状态更新回调
     *
     * @param holderType 指定模式
     * @param listener   监听回调
     * @param preload    立即回调
     */
    public boolean registerCallbackByType(int holderType, DownloadListener2 listener, boolean preload) {
        // getName() is called only while debug logging is on, so an unknown code costs nothing
        // otherwise.
        if (DebugLog.enabled) DebugLog.d(TAG, "registerCallback:" + FileHolderType.fromCode(holderType).getName());
        // preload is passed through; the job manager decides whether to call the listener at once
        // with the current state.
        return mJobManager.registerCallbackByType(holderType, listener, preload);
    }

    /**
     * 注册下载状态更新回调
     *
     * @param key           队列类型
     * @param eventListener 监听回调
     * @param preload       立即回调
     */
    public boolean registerCallbackByQueue(String key, DownloadListener2 eventListener, boolean preload) {
        if (DebugLog.enabled) DebugLog.d(TAG, "registerCallback: queueType = " + key +
                ", listener = " + eventListener);
        // Same as the type-based registration, but keyed by queue name.
        return mJobManager.registerCallbackByQueue(key, eventListener, preload);
    }

    /**
     * 删除指定队列的回调
     *
     * @param holderType 指定列表队列
     */
    public void removeCallbackType(int holderType) {
        mJobManager.removeCallbackType(holderType);
    }

    public void addQueueListener(FileEventListener callback) {
        mJobManager.addQueueListener(callback);
    }

    public void removeQueueListener(FileEventListener callback) {
        mJobManager.removeQueueListener(callback);
    }

    public void addProgressListener(FileInteractiveEventListener callback) {
        mJobManager.addProgressListener(callback);
    }

    /**
     * 开始下载任务
     */
    public void startDownloadQueue() {
        mJobManager.startDownloadQueue();
    }

    public int getJobCountByType(int holderType) {
        return mJobManager.getJobCount(holderType);
    }

    public void addHolderToJob(int holderType, FileHolder holder) {
        mJobManager.addHolderToJob(holderType, holder);
    }

    public void addJobFile(int holderType, String fileKey) {
        mJobManager.addJobFile(holderType, fileKey);
    }

    /**
     * Sets the directory for this holder type through setHolderDir.
     */
    public void addTmpPathRecord(int holderType, String tmpPathRecord) {
        mTempPathHelper.setHolderDir(holderType, tmpPathRecord);
    }

    /**
     * Passes the path to setDefaultCacheDir rather than removing anything.
     */
    public void removeTmpPath(String tmpPathRecord) {
        mTempPathHelper.setDefaultCacheDir(tmpPathRecord);
    }

    /**
     * Returns the directory manager's cache directories as JSON text.
     */
    public String getTmpDir() {
        return mTempPathHelper.getCacheDirsJson();
    }

    public void updateTmpPath(int holderType, String path) {
        mTempPathHelper.setCacheDir(holderType, path);
    }

    /**
     * Passes the path to setExtraDir for this holder type.
     */
    public void removeTmpPathByType(int holderType, String path) {
        mTempPathHelper.setExtraDir(holderType, path);
    }

    public boolean isFileDownloading(KGFile fileInfo, FileHolder holder) {
        return mJobManager.isFileDownloading(fileInfo, holder);
    }

    public boolean hasHolderForFile(long fileId, FileHolder holder) {
        return mJobManager.hasHolder(fileId, holder);
    }

    public boolean removeHolderOfFile(long fileId, FileHolder holder) {
        return mJobManager.removeHolderOfJob(fileId, holder);
    }


    public KGFile findFileById(long fileId) {
        return KGFileDao.findById(fileId);
    }


    /**
     * Asks the directory manager to move the file with this id to the given temp path, returning
     * its result.
     */
    public boolean updateTmpPathForJob(long fileId, String tmpPath) {
        return mTempPathHelper.relocateFileById(fileId, tmpPath);
    }

    public List<KGFile> findFilesByIds(long[] fileIds) {
        return KGFileDao.queryByIds(fileIds);
    }

    public List<KGFile> findFilesByPath(String path) {
        return KGFileDao.queryByPath(path);
    }

    public void updateFile(KGFile KGFile) {
        KGFileDao.updateFile(KGFile);
    }

    public List<FileHolder> findHoldersByKey(String key, int holderType) {
        return FileHolderDao.getHoldersByKeyAndType(key, holderType);
    }

    public DownloadEngine getDownloadEngine() {
        return mJobManager.getDownloadEngine();
    }

    public ShareProvider getDownloadStats() {
        return mJobManager.getShareProvider();
    }

    public void pauseAll() {
        mJobManager.resumeAllDownloads();
    }

    /**
     * Clears the jobs of every holder type except NONE, LOCAL and LISTEN, building each holder
     * from the enum's code and name. Only the job manager's clearHolder is called, once per type.
     */
    public void addAllHolders() {
        //清空除NONE、LOCAL、LISTEN以外所有类型的holder
        List<FileHolderType> holderTypes = new ArrayList<>();
        Collections.addAll(holderTypes, FileHolderType.values());
        for (FileHolderType titem : holderTypes) {
            switch (titem) {
                case FILE_HOLDER_TYPE_NONE:
                case FILE_HOLDER_TYPE_LOCAL:
                case FILE_HOLDER_TYPE_LISTEN:
                    break;
                default:
                    removeByHolder(new FileHolder(titem.getCode(), titem.getName()));
                    break;
            }
        }
    }

    /**
     * Fixed six-slot order LOW, HIGH, HIGHEST, SUPER, HI_RES, DSD; a quality with no usable
     * download-info leaves its slot null.
     */
    public KGFileDownloadInfo[] getDownloadInfosByKeyAndHolder(String recordId, FileHolder holder) {
        Map<AudioQuality, KGFileDownloadInfo> qualityMap = getDownloadInfosByHolder(recordId, holder);
        if (qualityMap != null)
            return new KGFileDownloadInfo[]{
                    qualityMap.get(AudioQuality.QUALITY_LOW),
                    qualityMap.get(AudioQuality.QUALITY_HIGH),
                    qualityMap.get(AudioQuality.QUALITY_HIGHEST),
                    qualityMap.get(AudioQuality.QUALITY_SUPER),
                    qualityMap.get(AudioQuality.QUALITY_HI_RES),
                    qualityMap.get(AudioQuality.QUALITY_DSD)
            };
        return null;
    }

    /**
     * Same as above with two more slots, VIPER_CLEAR and VIPER_MASTERTAPE, making eight.
     */
    public KGFileDownloadInfo[] getQualityInfosById(long mixId, String recordId, FileHolder holder) {
        Map<AudioQuality, KGFileDownloadInfo> qualityMap = getQualityInfoMap(mixId, recordId, holder);
        if (qualityMap != null)
            return new KGFileDownloadInfo[]{
                    qualityMap.get(AudioQuality.QUALITY_LOW),
                    qualityMap.get(AudioQuality.QUALITY_HIGH),
                    qualityMap.get(AudioQuality.QUALITY_HIGHEST),
                    qualityMap.get(AudioQuality.QUALITY_SUPER),
                    qualityMap.get(AudioQuality.QUALITY_HI_RES),
                    qualityMap.get(AudioQuality.QUALITY_DSD),
                    qualityMap.get(AudioQuality.QUALITY_VIPER_CLEAR),
                    qualityMap.get(AudioQuality.QUALITY_VIPER_MASTERTAPE),
            };
        return null;
    }

    /**
     * Needs a positive mixId or a non-empty record id, and a non-null holder, which is
     * dereferenced. An info counts only if its cache file exists, and for the LOCAL holder only if
     * it is also on the SD card.
     */
    public Map<AudioQuality, KGFileDownloadInfo> getQualityInfoMap(long mixId, String recordId, FileHolder holder) {
        if (mixId > 0 || !TextUtils.isEmpty(recordId)) {
            Map<AudioQuality, KGFileDownloadInfo> qualityMap = new HashMap<>();
            List<KGFile> fileList = KGFileDao.queryByMixIdAndHolder(mixId, recordId, holder.getHolderType());
            if (fileList == null) return null;
            for (KGFile file : fileList) {
                KGFileDownloadInfo downloadInfo = DownloadInfoDao.getDownloadingByMixId(mixId, recordId, file.getQuality());
                if (downloadInfo != null &&
                        !TextUtils.isEmpty(downloadInfo.getCachePath()) &&
                        new FileHelper2(downloadInfo.getCachePath()).exists()) {
                    if (holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode()) {
                        if (FileUtils.isOnSdCard(downloadInfo.getCachePath()))
                            qualityMap.put(AudioQuality.fromCode(file.getQuality()), downloadInfo);
                    } else {
                        qualityMap.put(AudioQuality.fromCode(file.getQuality()), downloadInfo);
                    }
                }
            }
            return qualityMap;
        }
        return null;
    }

    public boolean removeFileRecord(KGFile KGFile) {
        // Deletes only the row; the file on disk and any job are left alone.
        return KGFile != null && KGFileDao.deleteById(KGFile.getFileId()) > 0;
    }

    public KGFile[] findFilesArray(long[] fileIds) {
        return KGFileDao.findByIdsArray(fileIds);
    }

    public KGFile findFileByPath(String cachePath) {
        return KGFileDao.findByPathExact(cachePath);
    }

    public Map getJobMap() {
        return mJobManager.getJobMap();
    }

    public List<KGDownloadingInfo> getDownloadingInfosByType(int holderType) {
        return mJobManager.getDownloadingInfosByType(holderType);
    }

    public List<FileHolder> getHoldersOfFile(long fileId) {
        return FileHolderDao.getHolders(fileId);
    }

    /**
     * Order matters: jobs are paused and stopped before the engine shuts down, so none are left
     * running on a dead engine.
     */
    public void releaseAll() {
        pauseAll();
        mJobManager.stopAllJobs();
        getDownloadEngine().shutdown();
    }

    /**
     * Picks a network type code from the connection: 116 for Wi-Fi, 118 for mobile, 109 when
     * disconnected. A connection that is neither leaves 0, so the old type is kept. The network
     * name and the proxy are updated on every call.
     */
    public void updateNetworkState(boolean connected) {
        Context context = KGCommonApplication.getContext();
        int networkType;
        if (connected) {
            if (NetworkUtils.isWifi(context)) {
                networkType = 116;
            } else if (DisplayUtils.isMobileNetwork(context)) {
                networkType = 118;
            } else {
                networkType = 0;
            }
        } else {
            networkType = 109;
        }
        if (networkType > 0) {
            mJobManager.setNetworkType(networkType);
        }
        String networkName = NetworkUtils.getWifiNetworkName(context);
        mJobManager.setNetworkName(networkName);
        DownloadNetworkHelper.applyNetworkProxy(mJobManager.getDownloadEngine());
    }

    public String describeJob(long id) {
        return mJobManager.describeJob(id);
    }

    /**
     * File type 6 is never supported. Any other type is supported only for the holder types listed
     * below.
     */
    private boolean isHolderSupported(int holderType, int fileType) {
        if (fileType != 6) {
            FileHolderType type = FileHolderType.fromCode(holderType);
            switch (type) {
                case FILE_HOLDER_TYPE_LISTEN:
                case FILE_HOLDER_TYPE_DOWNLOAD:
                case FILE_HOLDER_TYPE_CACHE:
                case FILE_HOLDER_TYPE_OFFLINE:
                case FILE_HOLDER_TYPE_KTV:
                case FILE_HOLDER_TYPE_KTVLISTEN:
                case FILE_HOLDER_TYPE_KTV_TRACKER_DOWN:
                case FILE_HOLDER_TYPE_RINGTONE:
                case FILE_HOLDER_TYPE_RINGTONE_LISTEN:
                case FILE_HOLDER_TYPE_GAME:
                case FILE_HOLDER_TYPE_FANXING:
                case FILE_HOLDER_TYPE_SYSTEMCOMPONENT:
                case FILE_HOLDER_TYPE_MV_DOWNLOAD:
                case FILE_HOLDER_TYPE_MV_PLAY:
                case FILE_HOLDER_TYPE_KUQUN_GAOJIAN:
                case FILE_HOLDER_TYPE_MUSIC_EXT:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    private boolean isDownloadHolder(int holderType) {
        return holderType == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode();
    }

    public boolean isDownloadOnlyWifi() {
        // The Wi-Fi-only flag is the value of CommonSettingPrefs.isEnabledDownloadShortname().
        return CommonSettingPrefs.getInstance().isEnabledDownloadShortname();
    }

    public TrackerResult getTrackerResult(String url) {
        return TrackerCache.getInstance().getResult(url);
    }

    public int getDownloadStateCode(final String url) {
        // Passes an empty string as the first argument of queryState, so the state is looked up by
        // URL.
        return getDownloadEngine().queryState("", url);
    }

    /**
     * When the flag is null, registers the config key, sets it to true and returns true; otherwise
     * the stored value is returned.
     */
    private boolean isFeatureEnabled() {
        if (mFeatureEnabled != null) return mFeatureEnabled;
        ConfigManager2.getInstance().registerKey(ListenConfigKeys.listenSwitchparamCacheEncrypt);
        mFeatureEnabled = true;
        return mFeatureEnabled;
    }

    /**
     * File type 0 is saved only for the DOWNLOAD, LISTEN and CACHE holders, types 1 and 21 always
     * are, and any other type is not. Example: type 8 on a DOWNLOAD holder gives false.
     */
    private boolean shouldSaveFile(int holderType, int fileType) {
        if (!isFeatureEnabled()) return false;
        switch (fileType) {
            case 0:
                return holderType == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode() ||
                        holderType == FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode() ||
                        holderType == FileHolderType.FILE_HOLDER_TYPE_CACHE.getCode();
            case 1:
            case 21:
                return true;
            default:
                break;
        }
        return false;
    }

    public boolean hasSameFile(final String url, final String md5) {
        // Returns the directory manager's replaceDirectory result for this URL and md5.
        return mTempPathHelper.replaceDirectory(url, md5);
    }

    public void reportTracker(final ResourceTrackerInfo trackerInfo) {
        TrackerCache.getInstance().put(trackerInfo);
    }

    /**
     * Wraps the message in a StatisticsEvent of type 101 with tag as the event id and sends it
     * through FileManagerStatTask.
     */
    private void reportEvent(String message, int tag) {
        StatisticsEvent statisticsEvent = new StatisticsEvent(101);
        statisticsEvent.setEventId(tag);
        statisticsEvent.setContent(message);
        StatisticsDispatcher.dispatch(new FileManagerStatTask(KGCommonApplication.getContext(), statisticsEvent));
    }

    /**
     * The caller's stack is taken from a fresh Exception and joined with ';'. Any exception while
     * logging is swallowed, so reporting never breaks the add path.
     */
    private void logInvalidParams(KGFile file, FileHolder fileHolder) {
        try {
            String errorParams = "addDownloadFile invalid params: (" + file + ", " + FileManagerStatTask.describeHolder(fileHolder) + ")";
            StringBuilder stack = new StringBuilder();
            final StackTraceElement[] elements = new Exception().getStackTrace();
            for (StackTraceElement element : elements) {
                stack.append(element.toString()).append(';');
            }
            errorParams += ",stack:" + stack.toString();
            DebugLog.e(errorParams);
            reportEvent(errorParams, 1201001);
        } catch (Exception ignored) {
        }
    }

    /**
     * e may be null, as in the batch add, and then no exception text is added.
     */
    private void logCreateIdFailure(KGFile file, FileHolder fileHolder, SQLException e) {
        try {
            String errorParams = "addDownloadFile create fileID fail, fileInfo:" + file + ", holder:" + FileManagerStatTask.describeHolder(fileHolder);
            if (e != null) {
                errorParams += ", exception:" + e.getMessage();
            }
            DebugLog.e(errorParams);
            reportEvent(errorParams, 1201002);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the file key, holder type, the input size and path, the temp file's length, the
     * current download-info and the earlier one, every holder type on the record, and the caller's
     * stack. pathInput is added only when the input path differs; any exception, including a null
     * tmpPath, is swallowed.
     */
    private void reportDownloadState(int requestCode, KGFile file, FileHolder fileHolder, String tmpPath, boolean newFileHolder, KGFileDownloadInfo downloadInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            StringBuilder stack = new StringBuilder();
            final StackTraceElement[] elements = new Exception().getStackTrace();
            for (StackTraceElement element : elements) {
                stack.append(element.toString()).append(';');
            }
            jsonObject.put("stack", stack.toString());
            jsonObject.put("fileKey", file.getKey());
            if (fileHolder != null) {
                jsonObject.put("holderType", fileHolder.getHolderType());
            }
            jsonObject.put("fileSizeInput", file.getSize());
            jsonObject.put("path", tmpPath);
            if (!tmpPath.equals(file.getPath())) {
                jsonObject.put("pathInput", file.getPath());
            }
            jsonObject.put("tmpFileSize", FileUtils.getFileLength(tmpPath));
            KGFileDownloadInfo tmpInfo = DownloadInfoDao.getDownloadInfo(file.getFileId());
            if (tmpInfo != null) {
                jsonObject.put("downState", tmpInfo.getState());
                jsonObject.put("downFileSize", tmpInfo.getFileSize());
                jsonObject.put("downSize", tmpInfo.getDownloadedSize());
                jsonObject.put("downCachePath", tmpInfo.getCachePath());
                jsonObject.put("downFileKey", tmpInfo.getFileKey());
            } else {
                jsonObject.put("hasDownloadInfo", false);
            }
            if (downloadInfo != null) {
                jsonObject.put("oldDownState", downloadInfo.getState());
                jsonObject.put("oldDownFileSize", downloadInfo.getFileSize());
                jsonObject.put("oldDownSize", downloadInfo.getDownloadedSize());
                jsonObject.put("oldDownCachePath", downloadInfo.getCachePath());
                jsonObject.put("oldDownFileKey", downloadInfo.getFileKey());
            }
            List<FileHolder> fileHolders = FileHolderDao.getHolders(file.getFileId());
            if (fileHolders != null && !fileHolders.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (FileHolder holder : fileHolders) {
                    jsonArray.put(holder.getHolderType());
                }
                jsonObject.put("holders", jsonArray);
            }
            if (fileHolder != null) {
                jsonObject.put("isNewHolder", newFileHolder);
            }
            reportEvent(jsonObject.toString(), requestCode);
        } catch (Exception ignored) {
        }
    }

    /**
     * True when the path is non-empty and starts with "/"; the key is not looked at.
     */
    private static boolean isAbsolutePath(String fileKey, String cachePath) {
        return !TextUtils.isEmpty(cachePath) && cachePath.startsWith("/");
    }


    /**
     * Returns the recorded copy for this temp path from the directory manager, if there is one.
     */
    private String getTempPathOf(String tmpPath) {
        return mTempPathHelper.getRecordFile(tmpPath);
    }

    private boolean isTempPathExist(String path) {
        return mTempPathHelper.existsInRecordDir(path);
    }

    /**
     * Unlike create, lets callers set preferDone and skipAbsolute independently.
     */
    public static FileSelector createSelector(boolean preferDone, boolean skipAbsolute) {
        return new FileSelector(preferDone, skipAbsolute);
    }

    /**
     * Picks one record from the DAO's candidates. With skipAbsolute, records whose key starts with
     * "/" are skipped. A ready cache-directory file is returned at once if preferDone is set, or
     * if it is not on the SD card. An unfinished one is remembered as lastFile, and files outside
     * the cache directory as preferFile, last one kept. Example: create(false) with an unfinished
     * internal cache copy A and an outside file B returns B.
     */
    public static class FileSelector implements KGFileDao.FileSelector {
        private boolean skipAbsolute = false;
        private boolean preferDone = false;

        private FileSelector(boolean preferDone, boolean skipAbsolute) {
            this.preferDone = preferDone;
            this.skipAbsolute = skipAbsolute;
        }

        @Override
        public KGFile select(Collection<KGFile> fileInfoList) {
            KGFile preferFile = null;
            KGFile lastFile = null;
            for (KGFile file : fileInfoList) {
                if (skipAbsolute && !TextUtils.isEmpty(file.getKey()) && file.getKey().startsWith("/")) {
                    continue;
                }
                String path = file.getPath();
                if (FileUtils.isInCacheDir(path)) {
                    String cachePath = path;
                    boolean onSdcard = FileUtils.isOnSdcard(cachePath);
                    if (FileUtils.isFileReady(cachePath)) {
                        if (preferDone) {
                            return file;
                        }
                        //当不优先完成文件时，使用已下载完成，但存在在内置路径的文件
                        if (!onSdcard) {
                            return file;
                        }
                    } else {
                        if (preferDone) {
                            lastFile = file;
                        } else if (!onSdcard) {
                            lastFile = file;
                        }
                    }
                } else {
                    preferFile = file;
                }
            }
            // lastFile is returned only when skipAbsolute is off, which create gives only for
            // preferDone true.
            if (!skipAbsolute && lastFile != null) {
                return lastFile;
            }
            return preferFile;
        }

        public static FileSelector create(boolean preferComplete) {
            // Ties skipAbsolute to the opposite of preferComplete, so a non-preferring lookup
            // ignores absolute-path keys and never falls back to an unfinished cache file.
            return new FileSelector(preferComplete, !preferComplete);
        }
    }

    /**
     * The statistics request used by reportEvent; checkCondition returns
     * UserVipHelper.isFlag31OrService(), and describeHolder renders a holder as "[type, name]" or
     * the text "null".
     */
    public static class FileManagerStatTask extends BaseStatRequest {
        public FileManagerStatTask(Context context, StatisticsEvent event) {
            super(context, event);
        }

        @Override
        protected boolean checkCondition() {
            return UserVipHelper.isFlag31OrService();
        }

        static String describeHolder(FileHolder fileHolder) {
            if (fileHolder == null) {
                return "null";
            }
            return "[" + fileHolder.getHolderType() + ", " + fileHolder.getHolderName() + "]";
        }
    }

    /**
     * Set on the job manager in the constructor; in this class each added download is forwarded to
     * reportDownloadState.
     */
    public interface FileDownloadCallback {
        void onDownloadAdded(int requestCode, KGFile file, FileHolder fileHolder, String tmpPath, boolean newFileHolder, KGFileDownloadInfo downloadInfo);
    }
}
