/*
 * A static facade over the file/download manager in which most methods pass their arguments to
 * FileManagerClient and return its answer, so every caller shares whatever state that client
 * keeps. A few methods add their own logic. They look up a stored file by key before choosing an
 * id or releasing holders. They split large id or file arrays into batches of 100. They derive a
 * lookup key from a managed path, a URL or a local file. They estimate a buffer size from a file's
 * bitrate, quality code, or size and duration. The class keeps no per-call state of its own.
 */
package com.zaltatro.common.filemanager.service.util;

import android.text.TextUtils;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.DownloadListener2;
import com.zaltatro.common.filemanager.FileEventListener;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.SubDownloadListener;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathKeyGenerator;
import com.zaltatro.framework.service.util.FileManagerClient;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * It extends CommonServiceUtil2, and setNetworkEnabled calls that class's static
 * setBackgroundPlayback.
 */
public class DownloadFacade extends CommonServiceUtil2 {

    public static Object lock2 = new Object();
    private static boolean initialized = false;

    public static void clearAllTasks() {
        FileManagerClient.pauseAllTasks();
    }

    public static void pauseAllTasks(String url) {
        FileManagerClient.cancelFile(url);
    }

    /**
     * This is the same as hasTaskOfType with task type 0.
     */
    public static boolean hasTask(long id) {
        return hasTaskOfType(id, 0);
    }

    public static boolean hasTaskOfType(long j, int i) {
        return FileManagerClient.hasDownloadTask(j, i);
    }

    public static boolean isDownloaded(long id) {
        return FileManagerClient.isTaskRunning(id);
    }

    public static boolean isHeldBy(String audioPath, FileHolder holder) {
        return FileManagerClient.bindPathHolder(audioPath, holder);
    }

    public static boolean checkFilePair(String filePath, String audioPath) {
        return FileManagerClient.moveFile(filePath, audioPath);
    }

    /**
     * There are three releaseHolder overloads. This one passes the holder object straight to the
     * client. The String and (long, String) forms first find the file record, then remove each
     * holder whose name matches.
     */
    public static void releaseHolder(FileHolder holder) {
        FileManagerClient.releaseHolder(holder);
    }

    /**
     * The id of the stored record of the file (found by its key), else the file's own id; the
     * player releases the record's old holder before it downloads the file again.
     */
    public static long queryJob(KGFile file, int flags) {
        // A null file gives 0 instead of an id.
        if (file == null) {
            return 0;
        }
        // A null or empty key skips the lookup. When the key finds no stored record, the file's
        // own id is returned. So a file with key "k" and id 5, whose stored record has id 9, gives
        // 9.
        KGFile stored = TextUtils.isEmpty(file.getFileKey()) ? null : getFileByKey(file.getFileKey());
        return stored != null ? stored.getFileId() : file.getFileId();
    }

    /** Takes the download holder off the file stored under the key; nothing happens when none is stored. */
    public static void releaseHolder(String fileKey) {
        // An empty key or an unknown key ends the call with nothing removed.
        KGFile file = TextUtils.isEmpty(fileKey) ? null : getFileByKey(fileKey);
        if (file != null) {
            // Only holders whose name equals the download holder type's name are removed from the
            // stored record.
            releaseHolder(file.getFileId(), com.zaltatro.common.filemanager.entity.FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getName());
        }
    }

    /** Takes the holder of that name off the file record, so the file is no longer held by it. */
    public static void releaseHolder(long fileId, String holderName) {
        // Non-positive ids and a null name return at once, so the client is never asked for
        // holders.
        if (fileId <= 0 || holderName == null) {
            return;
        }
        // The client may answer null for a file with no holder list, which ends the call.
        List<FileHolder> holders = getHoldersById(fileId);
        if (holders == null) {
            return;
        }
        // Every holder with a matching name is removed, so duplicates of one name all go; null
        // entries in the list are skipped.
        for (FileHolder holder : holders) {
            if (holder != null && holderName.equals(holder.getName())) {
                FileManagerClient.removeHolderFromFile(fileId, holder);
            }
        }
    }

    /** Every holder of the file stored under the key; null when no such file is stored. */
    public static List<FileHolder> getDownloadInfosByStatus(String fileKey) {
        KGFile file = TextUtils.isEmpty(fileKey) ? null : getFileByKey(fileKey);
        return file == null ? null : getHoldersById(file.getFileId());
    }

    /** The play position (s) of the playing media goes to the download service. */
    public static void updatePlayPosition(int mediaId, int positionSeconds) {
        // Only positionSeconds is forwarded to BackgroundServiceUtil; the media id does not reach
        // it.
        com.zaltatro.framework.service.util.BackgroundServiceUtil.setLastPlayPosition(positionSeconds);
    }

    /**
     * 向服务注册 Holder 对应的消息响应器
     *
     * @param holderType
     * @param listener
     * @param isUIThread 是否在ui线程回调
     * @return
     */
    public static boolean registerCallback(int holderType, DownloadListener2 listener, boolean isUIThread) {
        // The debug check keeps the log string from being built when debugging is off.
        if (DebugLog.isDebug) {
            DebugLog.log("registerCallback ", "registerCallback holderType: " + holderType);
        }
        return FileManagerClient.registerCallback(holderType, listener, isUIThread);
    }

    /**
     * 注册事件监听器
     *
     * @param listener event listener
     */
    public static void registerListener(FileEventListener listener) {
        FileManagerClient.addListener(listener);
    }

    /**
     * This is the counterpart of registerListener and should receive the same listener instance.
     */
    public static void unregisterListener(FileEventListener listener) {
        FileManagerClient.removeListener(listener);
    }

    public static void setHolderTag(int taskId, String holderTag) {
        FileManagerClient.updateTaskName(taskId, holderTag);
    }

    public static String getDownloadDirectory() {
        return FileManagerClient.getCurrentSessionId();
    }

    public static void updateHolderTag(int taskId, String taskTag) {
        FileManagerClient.updateTaskUrl(taskId, taskTag);
    }

    public static void removeHolderTag(int taskId, String taskTag) {
        FileManagerClient.updateTaskPath(taskId, taskTag);
    }

    @Deprecated
    public static boolean cancelDownload(KGFile file, FileHolder holder) {
        return FileManagerClient.checkFileHolder(file, holder);
    }

    /**
     * The holder-based task calls here through removeTasks return the client's boolean unchanged,
     * with no checks of their own.
     */
    public static boolean pauseTask(long id, FileHolder holder) {
        return FileManagerClient.unbindTask(id, holder);
    }

    public static boolean resumeTask(long id, FileHolder holder) {
        return FileManagerClient.isTaskBound(id, holder);
    }

    public static boolean pauseByPath(String filePath, FileHolder holder) {
        return FileManagerClient.bindFileHolder(filePath, holder);
    }

    public static boolean removeTask(long id, FileHolder holder) {
        // This passes removeFile as false to removeTaskAndFile.
        return removeTaskAndFile(id, holder, false);
    }

    public static boolean removeTaskAndFile(long id, FileHolder holder, boolean removeFile) {
        return FileManagerClient.setTaskHolderState(id, holder, removeFile);
    }

    public static boolean removeTasks(long[] ids, FileHolder holder) {
        return FileManagerClient.deleteTasks(ids, holder);
    }

    public static boolean setHolderState(FileHolder holder, int taskType) {
        return FileManagerClient.hasHolderTask(holder, taskType);
    }

    public static boolean checkTypeCompatible(int newId, int existId) {
        return FileManagerClient.isTypeEnabled(newId, existId);
    }

    public static boolean isExistingFile(String audioPath) {
        // This is the same as isFileReady with state 0.
        return isFileReady(audioPath, 0);
    }

    public static boolean isFileReady(String audioPath, int State) {
        return FileManagerClient.isFileAvailable(audioPath, State);
    }

    /** Sets a holder type's extra tag, as setHolderExtra does. */
    public static void isFileReady(int holderType, String extraTag) {
        setHolderExtra(holderType, extraTag);
    }

    /**
     * isTaskReady and countReadyTasks fix isPlay to false. isTaskStarted and countStartedTasks
     * pass it through. None of these sends a tag; startTaskWithTag is the only status call that
     * does.
     */
    public static boolean isTaskReady(long id, int holder) {
        return isTaskStarted(id, holder, false);
    }

    public static int countReadyTasks(long[] ids, int type) {
        return countStartedTasks(ids, type, false);
    }

    public static boolean isTaskStarted(long id, int type, boolean isPlay) {
        // This is the same client call as startTaskWithTag, with a null tag.
        return FileManagerClient.updateTaskStatus(id, type, isPlay, null);
    }

    public static int countStartedTasks(long[] ids, int type, boolean isPlay) {
        return FileManagerClient.countTasksByStatus(ids, type, isPlay);
    }

    public static boolean startTaskWithTag(long id, int type, boolean isPlay, String taskTag) {
        return FileManagerClient.updateTaskStatus(id, type, isPlay, taskTag);
    }

    /** Cancels the downloads queued under the owner key (ResourceDownloadTask.cancelTask). */
    public static void deleteTaskByPath(String ownerKey) {
        FileManagerClient.cancelQueue(ownerKey);
    }

    /**
     * Deletes the download of the file key (its jobs and file records), as deleteFileByPath does;
     * false for an empty key.
     */
    public static boolean moveFile(String fileKey, String ownerKey) {
        // An empty key returns false without calling the client. Any other key returns true
        // whatever removeFileByPath does.
        if (TextUtils.isEmpty(fileKey)) {
            return false;
        }
        FileManagerClient.removeFileByPath(fileKey);
        return true;
    }

    public static void deleteFileByPath(String audioPath) {
        FileManagerClient.removeFileByPath(audioPath);
    }

    /**
     * A page deleted one of the files it keeps under its folder: the file manager drops that
     * file's record (deleteFileByPath). A path outside the folder is left alone.
     */
    public static void setPathFlag(String path, String folder) {
        // The folder gets a trailing separator before the prefix test. With folder "/a/b",
        // "/a/b/c.mp3" is deleted but "/a/bc/d.mp3" is not, and neither is "/a/b" itself. An empty
        // path or folder does nothing.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(folder)
                && path.startsWith(folder.endsWith(File.separator) ? folder : folder + File.separator)) {
            deleteFileByPath(path);
        }
    }

    public static boolean isHolderActive(FileHolder holder) {
        return FileManagerClient.isHolderActive(holder);
    }

    public static boolean isTaskDone(long id) {
        return FileManagerClient.isTaskFinished(id);
    }

    public static boolean renameFileEntry(String oldPath, String newPath) {
        // This is the same client call as setFileMetaPair, but it returns the client's boolean
        // instead of discarding it.
        return FileManagerClient.setFileMeta(oldPath, newPath);
    }

    /**
     * This overload sends the flags to updateFileType and deletes nothing, unlike the (String,
     * String) form above.
     */
    public static void setPathFlag(String path, int flags) {
        FileManagerClient.updateFileType(path, flags);
    }

    public static void setHolderExtra(int holderType, String extraTag) {
        FileManagerClient.updateTaskExtra(holderType, extraTag);
    }

    public static void setTaskPriority(long id, int priority) {
        FileManagerClient.setTaskStatus(id, priority);
    }

    public static boolean isAllDownloaded() {
        return FileManagerClient.isAllDownloaded();
    }

    public static void pauseFileByKey(String fileKey) {
        FileManagerClient.pauseFile(fileKey);
    }

    public static void addFile2(KGFile file) {
        FileManagerClient.addFile(file);
    }

    /**
     * 获取引用这个文件的holder
     *
     * @param hash
     * @param holderType
     * @return
     */
    public static List<FileHolder> getHoldersByPath(String hash, int holderType) {
        return FileManagerClient.getHoldersByPath(hash, holderType);
    }

    /**
     * queryJob does not use this; releaseHolder(long, String) and getDownloadInfosByStatus read
     * the holder list through it and handle a null answer.
     */
    public static List<FileHolder> getHoldersById(long id) {
        return FileManagerClient.getHoldersById(id);
    }

    /**
     * The same value goes to the file manager and to the inherited background-playback setting, in
     * that order.
     */
    public static void setNetworkEnabled(boolean enable) {
        FileManagerClient.setNetworkEnabled(enable);
        CommonServiceUtil2.setBackgroundPlayback(enable);
    }

    public static void resetDownloads() {
        FileManagerClient.resumeAllTasks();
    }

    /** True when the file manager's download engine is not running (isServiceIdle). */
    public static boolean isDownloadPaused() {
        // This makes the same client call as isTaskQueueEmpty.
        return FileManagerClient.isServiceIdle();
    }

    public static boolean setFileSaved(String path, boolean runInBackground) {
        return FileManagerClient.setFileFlag(path, runInBackground);
    }

    public static KGFile getFileById(long id) {
        return FileManagerClient.getFileById(id);
    }

    /**
     * Hands the area code the IP check answered to the download side: its song-URL requests
     * (UrlRequestor) send it as area_code, read from UserVipHelper's store.
     */
    public static void setAreaCode(String areaCode) {
        com.zaltatro.common.environment.UserVipHelper.setAreaCode(areaCode);
    }

    /** The stored file (lowest file id) of the song's audio id, which the file table keeps as mix_id (as the scan's lookups read it); null without one. */
    public static KGFile getFileByAudioId(long audioId) {
        // Only positive audio ids are queried. A non-positive id, a null list or an empty list
        // gives null; otherwise the first element is returned.
        List<KGFile> files = audioId > 0 ? com.zaltatro.common.filemanager.dao.KGFileDao.queryByHashes(null, audioId) : null;
        return files == null || files.isEmpty() ? null : files.get(0);
    }

    /** The index-th file (oldest first) that a holder of the given type holds, or null. */
    public static KGFile getFile(int holderType, int index) {
        List<KGFile> files = com.zaltatro.common.filemanager.dao.KGFileDao.queryByHolderTypes(new int[]{holderType});
        // A null list, a negative index or an index past the end gives null instead of throwing.
        // With 3 files, index 3 gives null.
        return files != null && index >= 0 && index < files.size() ? files.get(index) : null;
    }

    public static void setHolderTaskType(int taskType, FileHolder FileHolder) {
        FileManagerClient.setTaskStatusType(taskType, FileHolder);
    }

    public static void setFileOffset(String path, long sleep) {
        FileManagerClient.setFileTime(path, sleep);
    }

    public static void setFileSize(String path, long value) {
        FileManagerClient.setFileSize(path, value);
    }

    public static boolean isFileComplete(KGFile file) {
        return FileManagerClient.deleteFileEntry(file);
    }

    public static long[] getSegmentRanges(String cacheDir, String fileId) {
        return FileManagerClient.getFileIds(cacheDir, fileId);
    }

    public static int getFileType(String id) {
        return FileManagerClient.getFileState(id);
    }

    public static String getFileName(long fileId) {
        return FileManagerClient.getFilePath(fileId);
    }

    public static String resolveFilePath(String audioPath) {
        // Managed paths get their key from the client. Anything else containing an http or https
        // scheme is keyed as a URL, and the rest as a local file.
        if (FileUtils.isManagedPath(audioPath)) {
            return FileManagerClient.getFileExtra(audioPath);
        }
        // contains rather than startsWith is used, so a scheme anywhere in the string makes it
        // count as a URL.
        if (audioPath.contains("http://") || audioPath.contains("https://")) {
            return PathKeyGenerator.getInstance().keyForUrl(audioPath);
        }
        return PathKeyGenerator.getInstance().keyForFile(new File(audioPath));
    }

    public static Map<Long, KGFile> getFilesByIds(long[] id) {
        // The result is always a new map and is empty for null or empty input; it is never null.
        Map<Long, KGFile> files = new HashMap<>();
        if (null == id || id.length <= 0) {
            return files;
        }

        // 分批查询，每批最多100个
        final int PERPAGE = 100;
        int count = id.length;
        // Each pass takes at most 100 ids. With 250 ids, i takes the values 0, 100 and 200, giving
        // batch sizes 100, 100 and 50.
        for (int i = 0; i < count; i += PERPAGE) {
            int t = count - i;
            if (t > PERPAGE) {
                t = PERPAGE;
            }

            long[] fileId = new long[t];
            for (int k = 0; k < t; ++k) {
                fileId[k] = id[i + k];
            }
            Map<Long, KGFile> g = FileManagerClient.getFilesById(fileId);
            // A batch answered with null or an empty map adds nothing. putAll lets a later batch
            // overwrite an equal key from an earlier one.
            if (g != null && !g.isEmpty()) {
                files.putAll(g);
            }
        }
        return files;
    }

    /**
     * queryJob, releaseHolder(String) and getDownloadInfosByStatus all find stored records through
     * this lookup.
     */
    public static KGFile getFileByKey(String fileKey) {
        return FileManagerClient.getFileByName(fileKey);
    }

    public static Map getAllTaskMap() {
        return FileManagerClient.getTaskMap();
    }

    public static void cancelTaskById(long id) {
        FileManagerClient.removeTask(id);
    }

    public static List<KGDownloadingInfo> getDownloadingInfosByType(int i) {
        return FileManagerClient.getDownloadingInfosByType(i);
    }

    public static boolean registerTaskListener(SubDownloadListener subDownloadListener) {
        return FileManagerClient.submitFilter(subDownloadListener);
    }

    public static boolean unregisterTaskListener() {
        return FileManagerClient.removeSubDownloadListener();
    }

    public static void recordTrackerInfo(ResourceTrackerInfo info) {
        FileManagerClient.reportResourceTrack(info);
    }

    public static KGDownloadingInfo getDownloadingInfo(long fileHash) {
        return FileManagerClient.getDownloadingInfo(fileHash);
    }

    public static List<KGDownloadingInfo> getDownloadingInfos(FileHolder holder) {
        return FileManagerClient.getDownloadingInfos(holder);
    }

    public static List<KGDownloadingInfo> getAllDownloadingInfos() {
        return FileManagerClient.getAllDownloadingInfos();
    }

    /**
     * The three start calls each return the client's KGDownloadJob. They differ only in the extra
     * priority or force argument passed along.
     */
    public static KGDownloadJob startDownload(KGFile file, FileHolder holder, boolean autoResume) {
        return FileManagerClient.startDownload(file, holder, autoResume);
    }

    public static KGDownloadJob startDownloadWithPriority(KGFile file, FileHolder holder, boolean autoResume, int priority) {
        return FileManagerClient.startDownloadWithPriority(file, holder, autoResume, priority);
    }

    public static KGDownloadJob startDownloadOptional(KGFile file, FileHolder holder, boolean autoResume, boolean force) {
        return FileManagerClient.startDownloadJob(file, holder, autoResume, force);
    }

    public static long[] downloadFiles(KGFile[] files, FileHolder holder, boolean flag) {
        // Null or empty input gives an empty array without calling the client.
        if (null == files || files.length <= 0) {
            return new long[0];
        }

        // 分批提交，每批最多100个；任一批结果不完整则返回空数组
        final int PERPAGE = 100;
        int count = files.length;
        long[] ids = new long[count];
        // Files are submitted in batches of at most 100, and each batch's ids are written at
        // matching offsets. With 150 files, ids[0..99] come from the first batch and ids[100..149]
        // from the second.
        for (int i = 0; i < count; i += PERPAGE) {
            int t = count - i;
            if (t > PERPAGE) {
                t = PERPAGE;
            }

            KGFile[] page = new KGFile[t];
            for (int k = 0; k < t; ++k) {
                page[k] = files[i + k];
            }
            long[] pageIds = FileManagerClient.addFiles(page, holder, flag);
            // If any batch comes back null or with a count different from its size, the whole call
            // returns an empty array. Batches sent before it have already gone to the client.
            if (pageIds == null || pageIds.length != page.length) {
                return new long[0];
            }
            for (int k = 0; k < t; ++k) {
                // Each page slot is copied back into files, so any element the client replaced in
                // page reaches the caller's array.
                files[i + k] = page[k];
                ids[i + k] = pageIds[k];
            }
        }
        return ids;
    }

    public static void addHolder(long id, FileHolder holder) {
        FileManagerClient.attachHolder(id, holder);
    }

    public static void setFileMetaPair(String s, String s1) {
        // The client's result is discarded here; renameFileEntry makes the same call and returns
        // it.
        FileManagerClient.setFileMeta(s, s1);
    }

    public static void updateFilePair(String oldHash, String newHash, int flag) {
        FileManagerClient.updateFileEntry(oldHash, newHash, flag);
    }

    /**
     * appendBytes and writeBytes hand the byte array to the client under the hash and return its
     * int result.
     */
    public static int appendBytes(String songhash, byte[] data) {
        return FileManagerClient.appendFileBytes(songhash, data);
    }

    public static int writeBytes(String songhash, byte[] data) {
        return FileManagerClient.writeFileBytes(songhash, data);
    }

    /**
     * 拿路径
     *
     * @param hash
     * @param mimetype
     * @param ext
     * @return
     */
    public static String buildFilePath(String hash, String mimetype, String ext) {
        return FileManagerClient.resolveFilePath(hash, mimetype, ext);
    }

    public static boolean isServiceReadyState() {
        return FileManagerClient.isServiceReady();
    }

    public static void registerPathCallback(String path, DownloadListener2 listener) {
        FileManagerClient.setCallbackForPath(path, listener);
    }

    public static int getTaskStatusCount() {
        return FileManagerClient.getRemoteCount();
    }

    public static boolean isTaskQueueEmpty() {
        return FileManagerClient.isServiceIdle();
    }

    public static void clearAllTasksAlt() {
        FileManagerClient.clearAllTasks();
    }

    public static void stopAllTasks() {
        FileManagerClient.resetService();
    }

    public static void removePathRecord(String audioPath) {
        FileManagerClient.resumeFile(audioPath);
    }

    public static KGFile getFileByKey1(String path, int fileType) {
        return FileManagerClient.getFileByPath(path, fileType);
    }

    public static void deleteTempFile(String cacheName) {
        FileManagerClient.clearFileCache(cacheName);
    }

    public static List<KGFile> getAllFilesByKey(String key) {
        return FileManagerClient.getFilesByUrl(key);
    }

    public static List<KGFile> getFilesByOwner(String ownerKey, long ownerId) {
        return FileManagerClient.getFilesByKey(ownerKey, ownerId);
    }

    public static List<KGFileDownloadInfo> getDownloadInfosByType(int type) {
        return FileManagerClient.getFileDownloadInfos(type);
    }

    public static KGFileDownloadInfo getDownloadInfo(String fileHash) {
        return FileManagerClient.getFileDownloadInfo(fileHash);
    }

    public static KGFileDownloadInfo[] getDownloadInfoArray(long fileHash, String filePath, FileHolder fileHolder) {
        return FileManagerClient.getFileDownloadInfoArray(fileHash, filePath, fileHolder);
    }

    public static KGFile getFileByName(String hash) {
        return FileManagerClient.getFileByHash(hash);
    }

    // 按码率、音质或文件大小与时长估算缓冲大小，都无法得出时使用默认值
    public static int estimateBufferSize(KGFile file, int defaultSize) {
        // A bitrate above 30000 wins and is divided by 6, so 320000 gives 53333. A bitrate of
        // 30000 or less falls to the next test.
        if (file.getBitrate() > 30000) {
            return file.getBitrate() / 6;
        } else if (!TextUtils.isEmpty(file.getFileKey())) {
            switch (AudioQuality.fromCode(file.getQuality())) {
                case QUALITY_LOW:
                    return 5461;
                case QUALITY_HIGH:
                    return 21845;
                case QUALITY_HIGHEST:
                    return 54613;
                case QUALITY_SUPER:
                    return 174762;
                default:
                    break;
            }
        }
        // This needs a positive size and a duration above 1000. For example, 4000000 bytes over a
        // duration of 200000 gives 4000000*1000/200000 = 20000, and 20000*8/6 = 26666 in int
        // arithmetic.
        if (file.getFileSize() > 0L && file.getDuration() > 1000L) {
            return (int) ((file.getFileSize() * 1000L) / file.getDuration()) * 8 / 6;
        } else {
            // A negative default is replaced by 102400; zero and positive defaults are returned as
            // given.
            if (defaultSize >= 0) {
                return defaultSize;
            }
            return 102400;
        }
    }
}
