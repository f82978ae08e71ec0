/*
 * Manages the download of one file for every holder that wants it, sitting between a
 * FileDownloadManager, a DownloadEngine and a url provider. Holders enter and leave through addJob
 * and removeJob. These call checkStart and checkStop, which read engineStatus to decide whether to
 * retune the engine, move an already finished file to its target, queue the file and start it, or
 * wait (code 2) for updateUrl. The engine reports back through onStateChanged and onStatusUpdate,
 * which refresh size, progress, speed and host statistics, persist sizes through the DAOs, and fan
 * the news out to every holder. Download options (priority, save flag, P2P, target path) are
 * rebuilt from the current holder set on each start, stop and priority change.
 */
package com.zaltatro.common.filemanager.job;

import android.net.Proxy;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.DownloadInfoDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.downloadengine.DownloadEngine;
import com.zaltatro.common.filemanager.downloadengine.DownloadFileInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadNetworkHelper;
import com.zaltatro.common.filemanager.downloadengine.DownloadOption;
import com.zaltatro.common.filemanager.downloadengine.DownloadResult;
import com.zaltatro.common.filemanager.downloadengine.DownloadSpeedPriority;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusDetail;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.downloadengine.HashSource;
import com.zaltatro.common.filemanager.downloadengine.NetworkTypeMapper;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.downloadengine.entity.URLStatInfo;
import com.zaltatro.common.filemanager.entity.FileEntity;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.protocol.UrlRequestParams;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.PlayConfigUtil;
import com.zaltatro.framework.service.util.log.AppLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 文件下载任务
 */
public class FileDownloadJob {

    /**
     * Tag passed to most DebugLog calls in this class.
     */
    private static final String logTag = "e";
    /**
     * Per-key debug log lists shared by all instances, keyed by target path; debugLog and
     * getDebugLogs synchronize on this map itself.
     */
    private static HashMap<String, ArrayList<String>> debugLogs = new HashMap<>();
    private static boolean debugEnabled = false;

    static {
        if (DebugLog.isTestMode()) {
            debugEnabled = true;
        } else {
            if (System.currentTimeMillis() % 97 == 0) {
                if (DebugLog.enabled) {
                    DebugLog.d("enableDebugLogs");
                }
                debugEnabled = true;
            }
        }
    }

    /**
     * Manager supplied to the constructor; used for start notices, target-path resolution,
     * speed-priority rules, the host selector and cancel-flag release.
     */
    private FileDownloadManager hostManager;
    // 下载文件信息
    private FileEntity fileEntity;
    private String fileExtension;
    /**
     * Bytes reported by the engine in onStatusUpdate; create restores it from DownloadInfoDao, and
     * deleteCache and the missing-file check in checkStart reset it to 0.
     */
    private long downloadSize;
    /**
     * Progress value from the engine; onStateChanged sets it to 10000 on success, while create
     * restores it on a scale of 9800.
     */
    private int virtualProgress;
    private long speedNow;
    private long speedAvg;
    private String sourceTag;
    private int quality;
    private String fileHash;
    private String targetPath;
    private String urlParam;
    /**
     * System.nanoTime() taken at each checkStart; 0 means not timing, and getElapsedMillis then
     * returns 0.
     */
    private long startNanos;
    /**
     * Baseline for getBytesSinceStart and getBytesSinceStartFromFile, taken from the file on disk
     * at checkStart and checkStop.
     */
    private long lastDownloadSize;
    /**
     * Latched true by onStatusUpdate once the engine reports done, and cleared on each checkStart
     * that reaches the start path.
     */
    private boolean finished;
    /**
     * Only onStatusUpdate writes it, setting it to true; nothing in this class clears it.
     */
    private boolean usedUnHealthy; // 非正常情况下的低速
    private DownloadEngine downloader;
    private Engine.TaskCallback listener;
    // 保存Url, p2p，外网等使用
    private DownloadJob urlProvider;
    /**
     * First host of the engine's HTTP stats while downloading; reset to null when the file is
     * queued again.
     */
    private String currentHost;
    private DownloadStatusDetail statusDetail;

    /**
     * Starts empty rather than null, so appendHeader normally takes its length-based branches.
     */
    private String httpHeaders = "";
    // 第一次回调start标记
    private boolean startNotified;
    // 是否含有失败的url
    private boolean hasError = false;
    // 失败的url地址, 格式 host 、host:http errcode、host:net errcode、host:slave workers
    private ArrayList<String> hostFailures = new ArrayList<>();
    // 文件hash是否改变
    private boolean fileHashChanged = false;

    /**
     * Per-job history returned by getLogEntries; addLog also copies each entry into the static
     * debugLogs.
     */
    private ArrayList<String> logEntries = new ArrayList<>();
    // 跟此任务相关的job
    // All holder info of this download.
    private HashMap<Long, DownloadJob2> jobs = new HashMap<>();
    /**
     * Starts at STOP, so the first checkStart takes the branch that queues the file in the engine.
     */
    private DownloadState engineStatus = DownloadState.FILE_DOWNLOAD_STATE_STOP;

    // P2P_AUTOANSWER
    private UrlRequestParams protocol;

    /**
     * True when checkStart began without a URL on P2P alone; it is passed into DownloadOption,
     * marks P2P stats with 2 and lets restart run without resume support.
     */
    private boolean pureP2P;

    /**
     * Statistics handed in by startDownload and moved into a single state info by
     * attachStatistics.
     */
    private DownloadStatistics statistics;

    /**
     * elapsedRealtime at the last URL-based start; reportHostFail uses it to decide whether a zero
     * error code counts as a failure.
     */
    private long startRealtime;
    /**
     * Read by shouldDownload; checkStart sets it false on the SUCCEEDED path and to "tmp file not
     * complete" when queuing from STOP or FAILED.
     */
    private boolean needsDownload;

    /**
     * 下载文件信息的构造函数
     */
    public FileDownloadJob(FileDownloadManager o) {
        this.hostManager = o;
    }

    /**
     * add a task to the job
     *
     * @return stateCode
     */
    public int addJob(DownloadJob2 task) {
        // put returns the old entry for a duplicate id, so added is null and checkStart runs
        // without a new holder: no holder type is reported and the listen flag is left alone.
        DownloadJob2 added = task != null && jobs.put(task.getJobId(), task) == null ? task : null;
        addLog(String.format("add job: " + task.getHolder().getType()));
        return checkStart(added);
    }

    /**
     * remove a task from the job
     *
     * @return stateCode
     */
    public int removeJob(DownloadJob2 task, int downErrCode) {
        if (task != null) {
            // checkStop only stops the engine once this leaves no holders; otherwise it only
            // pushes a recomputed option.
            jobs.remove(task.getJobId());
        }
        addLog(String.format("remove job: " + task.getHolder().getType()));
        return checkStop(downErrCode);
    }

    /**
     * Wake a job up.
     *
     * @param job job to start.
     * @return stateCode
     */
    public int checkStart(DownloadJob2 job) {
        // A listen or MV-play holder latches hasListenHolder until checkStop runs with no holders
        // left.
        if (job != null && (FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode() == job.getHolder().getType()
                || FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getCode() == job.getHolder().getType())) {
            hasListenHolder = true;
        }

        // onJobStart is told only the newly added holder's type, or nothing when no new holder
        // came in.
        int holderTypes[] = job != null ? new int[] { job.getHolder().getType() } : new int[] {};
        boolean isKTV = false;
        // check whether a file should be saved.
        boolean isDownload = false;
        // Scan all holders, not just the new one: any download holder makes the file a saved
        // download, and any KTV holder skips the flag and action update below.
        for (DownloadJob2 task : jobs.values()) {
            if (task.getHolder().getType() == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode()) {
                isDownload = true;
            } else if (task.getHolder().getType() == FileHolderType.FILE_HOLDER_TYPE_KTV.getCode()) {
                isKTV = true;
            }
        }

        // Without a KTV holder, the fee request action and the file flag follow the scan; for
        // example a single listen holder gives action "play" and flag false.
        if (!isKTV) {
            if (urlProvider != null && urlProvider instanceof SongUrlJob) {
                UrlRequestParams roamParam = ((SongUrlJob) urlProvider).getFeeOption();
                if (roamParam != null) {
                    roamParam.setAction(isDownload ? "download" : "play");
                }
            }
            fileEntity.setFileFlag(isDownload);
        }

        addLog(String.format("check start: hasDown: %b, tmpPath: %s, tick: %d", isDownload, getTmpPath(), System.currentTimeMillis()));
        // The timing baseline restarts on every call, and lastDownloadSize takes the smaller of
        // the on-disk length and downloadSize.
        startNanos = System.nanoTime();
        if (!TextUtils.isEmpty(getFileEntity().getTmpPath())) {
            lastDownloadSize = getFileDownloadedSize();
        } else {
            lastDownloadSize = 0;
        }

        switch (engineStatus) {
            // Engine already started.
            case FILE_DOWNLOAD_STATE_DOWNLOADING:
                adjustPriority();
                hostManager.onJobStart(getTargetPath(), getFileId(),
                        getQuality(), holderTypes);
                return 1;

            // Job done but should move file.
            case FILE_DOWNLOAD_STATE_SUCCEEDED: {
                int[] saveStorage = new int[] { 0 };
                final String trans = resolveUrlForHolders(saveStorage);
                String fileId;
                DownloadStateInfo stateInfo;
                // No storage change and no different target: report the current status and a
                // success with code 200 straight to the listener, without touching the engine.
                if (saveStorage[0] == 0 && (TextUtils.isEmpty(trans) || trans.equals(getTmpPath()))) {
                    fileId = String.valueOf(getFileEntity().getFileId());
                    listener.onDownloadStatus(fileId, buildStatusInfo());
                    stateInfo = new DownloadStateInfo();
                    stateInfo.setKey(fileId);
                    stateInfo
                            .setState((int) DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED.ordinal());
                    stateInfo.setError(200);
                    listener.onDownloadState(fileId, stateInfo);
                    return 0;
                }
                needsDownload = false;
                // Called for its side effect of creating the cache directory; the result is not
                // checked here.
                isDirectoryReady();
                // When the engine allows P2P it is restarted and handles the move through the
                // option target; only otherwise is the file moved by hand below.
                if (!startDownload((DownloadStatistics) null)) {
                    boolean onSdCard = FileUtils.isOnSdCard(getTmpPath());
                    boolean complete = false;
                    boolean storageError = false;
                    // A storage mismatch fails without trying the move; for example a tmp file on
                    // the SD card with a download holder on an untransformed file gives
                    // saveStorage 1 and error 136.
                    if ((onSdCard && saveStorage[0] == 1)
                            || (!onSdCard && saveStorage[0] == 2)) {
                        storageError = true;
                    } else if (!fileEntity.isMediaStore()) {
                        // Rename is tried first and moveFile is the fallback; MediaStore files are
                        // not moved here, so they end as failures with error 133.
                        complete = FileUtils.renameFile(getTmpPath(), trans)
                                || FileUtils.moveFile(getTmpPath(), trans);
                    }

                    fileId = String.valueOf(getFileEntity().getFileId());

                    stateInfo = new DownloadStateInfo();
                    stateInfo.setKey(fileId);
                    if (complete) {
                        stateInfo
                                .setState((int) DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED.ordinal());
                        stateInfo.setError(200);
                        stateInfo.setTargetPath(trans);
                        stateInfo.setLastDone(true);
                    } else {
                        stateInfo
                                .setState((int) DownloadState.FILE_DOWNLOAD_STATE_FAILED.ordinal());
                        int error = 133;

                        if (storageError) {
                            error = 136;
                        }
                        stateInfo.setError(error);
                        stateInfo.setErrorDetail("Move ["
                                + getTmpPath() + "] to ["
                                + (fileEntity.isMediaStore() ? "MediaStore:"
                                : "") + trans
                                + "] fail.");
                    }
                    listener.onDownloadState(fileId, stateInfo);
                    return 0;
                }
                return 0;
            }

            case FILE_DOWNLOAD_STATE_STOP:
            case FILE_DOWNLOAD_STATE_FAILED: {
                // Refresh url on the job.
                if (urlProvider != null && !urlProvider.canRetry()) {
                    urlProvider.execute(isCacheOnly());
                }

                // Queue the file in the engine and reset per-run state, so speed, host, pure-P2P
                // mode, the start notice and statistics begin fresh for this run.
                DownloadFileInfo fileInfo = toDownloadFileInfo(fileEntity, false);
                downloader.addFile(fileInfo);
                engineStatus = DownloadState.FILE_DOWNLOAD_STATE_WAITING;
                speedNow = 0;
                currentHost = null;
                pureP2P = false;
                startNotified = false;
                statistics = null;
                needsDownload = !isDownloadComplete();
                break;
            }
            // A waiting file drops through to the shared start path, while any other state returns
            // 1 untouched.
            case FILE_DOWNLOAD_STATE_WAITING:
                break;
            default:
                return 1;
        }

        // Only STOP, FAILED and WAITING reach this point.
        finished = false;
        hostManager.onJobStart(getTargetPath(), getFileId(), getQuality(),
                holderTypes);

        // Check the directory of file.
        if (!isDirectoryReady()) {
            String fileId;
            DownloadStateInfo stateInfo;
            stateInfo = new DownloadStateInfo();
            fileId = String.valueOf(getFileEntity().getFileId());
            stateInfo.setKey(fileId);
            stateInfo
                    .setState((int) DownloadState.FILE_DOWNLOAD_STATE_FAILED.ordinal());
            stateInfo.setError(17);
            listener.onDownloadState(fileId, stateInfo);
            return 0;
        }

        // resume下载时检查文件是否存在
        if (fileEntity.getFileSize() != 0 && fileEntity.getFileSize() == getDownloadSize()
                && !FileUtils.fileExists(getTmpPath())) {
            addLog(String.format("clear downloadSize when file is null, last downloadSize=%d", downloadSize));
            downloadSize = 0;
            virtualProgress = 0;
            if (DebugLog.enabled) {
                DebugLog.v(logTag, "checkStart downloadSize:" + downloadSize + ",fileHash:" + fileHash);
            }
        }

        // The url is not ready yet. Return 2 and wait for updateUrl, unless a pure P2P start is
        // possible.
        if (urlProvider != null && !urlProvider.canRetry()) {
            if (urlProvider != null && !urlProvider.canRetry()) {
                urlProvider.execute(isCacheOnly());
            }

            // Super-quality audio (file type 1) counts as having a P2P protocol when the config
            // key equals 1; that rules out the pure P2P start.
            boolean motherHasP2pProtocol = fileEntity.getFileType() == 1
                    && fileEntity.getQuality() == AudioQuality.QUALITY_SUPER.getCode()
                    && ConfigManager2.getInstance().getInt(ListenConfigKeys.SUPER_QUALITY_P2P_PROTOCOL) == 1;

            // P2P_AUTOANSWER
            if (hostManager.isP2PAutoEnabled() && canUseP2P()
                    && !isP2pAllowed() && !getFileEntity().canUseP2PDownload() && !motherHasP2pProtocol) {
                // add the header
                appendHeader(NetworkUtils.getNetworkTag(KGCommonApplication.getContext()));
                pureP2P = true;
                refreshPreferredUrl();
                doStartDownload();
                return 0;
            }

            return 2;
        }

        // Start job on new url.
        if (urlProvider != null) {
            fileEntity.setDownloadUrls(urlProvider.getUrls());
            updateTrackerInfo();
        }
        // add the header
        appendHeader(NetworkUtils.getNetworkTag(KGCommonApplication.getContext()));
        startRealtime = SystemClock.elapsedRealtime();

        refreshPreferredUrl();

        // The engine's start result is only logged; the method returns 0 either way.
        boolean result = doStartDownload();
        if (DebugLog.enabled) {
            DebugLog.d(logTag, "checkstart " + getFileEntity().getFileId() + " checkStart startDownload " + result);
        }
        return 0;
    }

    private boolean doStartDownload() {
        // An already complete tmp file is sent to the engine with the prefetch flag set, so the
        // engine only has to finish the option's work such as moving it.
        boolean justMove = isDownloadComplete();

        DownloadOption downloadOption = buildDownloadOption();

        addLog(String.format("do start: done: %b, tmp path: %s, target path: %s, dec: %b",
                justMove, getTmpPath(), downloadOption.getTargetPath(), downloadOption.getDecrypt()));
        checkTransformArgs();
        return downloader.start(toDownloadFileInfo(fileEntity, justMove), downloadOption);
    }

    private void checkTransformArgs() {
        // Only master-tape quality files carry transform arguments.
        if (getQuality() != AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
            return;
        }

        String filepath = getTmpPath();
        if (TextUtils.isEmpty(filepath)) {
            if (DebugLog.enabled) {
                DebugLog.d(logTag, "checkTransformArgs filePath null return...");
            }
            return;
        }

        // A tmp path already holding the transform suffix is treated as transformed, so transform
        // is cleared; otherwise the suffixed path becomes the transform target.
        if (filepath.contains(CommonConstants.VIPER_SUFFIX)) {
            fileEntity.setTransformCachePath(null);
            fileEntity.setTransform(false);
            if (DebugLog.enabled) {
                DebugLog.d(logTag, "设置母带转码路径 checkTransformArgs set transformCachePath null");
            }
        } else {
            fileEntity.setTransformArgs(toViperPath(filepath), CommonConstants.VIPER_MARKER, true);
            if (DebugLog.enabled) {
                DebugLog.d(logTag,
                        "设置母带转码路径 checkTransformArgs result transformCachePath: " + fileEntity.getTransformCachePath());
            }
        }
    }

    /**
     * Returns null for an empty path. A path holding VIPER_TEMP has it replaced by VIPER_SUFFIX;
     * otherwise the suffix goes before the last dot of the file name, so "/d/song.flac" becomes
     * "/d/song" + VIPER_SUFFIX + ".flac". A name with no dot makes insert throw, which is caught
     * and gives null.
     */
    public static String toViperPath(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }

        try {
            if (filepath.contains(CommonConstants.VIPER_TEMP)) {
                String viperPath = filepath.replace(CommonConstants.VIPER_TEMP, CommonConstants.VIPER_SUFFIX);
                return viperPath;
            } else {
                int lastSplit = filepath.lastIndexOf('/') + 1;
                String prefix = filepath.substring(0, lastSplit);
                String name = filepath.substring(lastSplit);

                int insertPos = name.lastIndexOf('.');
                StringBuilder hexFilename = new StringBuilder(name);
                name = hexFilename.insert(insertPos, CommonConstants.VIPER_SUFFIX).toString();
                if (DebugLog.enabled) {
                    DebugLog.d(logTag, "checkTransformArgs appendViperTransFileName: " + prefix + name);
                }
                return prefix + name;
            }
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    /**
     * Stop the job with reason.
     *
     * @param downErrCode 停止的原因
     */
    public int checkStop(int downErrCode) {
        // While holders remain, the engine keeps running and only gets an option recomputed from
        // the remaining holders, since priority, save flag and target may change.
        if (!jobs.isEmpty()) {
            DownloadOption downloadOption = buildDownloadOption();
            addLog(String.format("check stop: tmpPath: %s, target path: %s, dec: %b", getTmpPath(), downloadOption.getTargetPath(), downloadOption.getDecrypt()));
            downloader.updateOption(downloadOption, String.valueOf(fileEntity.getFileId()));
        } else {
            addLog(String.format("final stop: tmpPath: %s", getTmpPath()));
            // Only a running or waiting engine is stopped and its sizes saved; in other states
            // only the timers, listen flag and cancel flag below are reset.
            switch (engineStatus) {
                case FILE_DOWNLOAD_STATE_DOWNLOADING:
                case FILE_DOWNLOAD_STATE_WAITING:
                    downloader.stop(String.valueOf(fileEntity.getFileId()), downErrCode);
                    saveDownloadingInfo();
                    engineStatus = DownloadState.FILE_DOWNLOAD_STATE_STOP;
                    break;
            }
            startNanos = 0;
            // Fresh baseline taken from the disk so a later getBytesSinceStartFromFile counts only
            // new bytes.
            lastDownloadSize = getFileDownloadedSize();
            // 主要用来实时计算下载速度
            if (DebugLog.enabled) {
                DebugLog.d(logTag, "---------RuntimeFile---------" + "checkStop lastDownloadSize = " + lastDownloadSize
                        + " /  fileSize = " + getFileEntity().getFileSize());
            }
            startRealtime = 0;
            hasListenHolder = false;
            releaseCancelFlags();
        }
        return 0;
    }

    public void adjustPriority() {
        // Pushes a recomputed option for a running download, for example after a holder's priority
        // changed.
        DownloadOption downloadOption = buildDownloadOption();
        addLog(String.format("adjust priority: tmpPath: %s, target path: %s, dec: %b", getTmpPath(), downloadOption.getTargetPath(), downloadOption.getDecrypt()));
        downloader.updateOption(downloadOption, String.valueOf(fileEntity.getFileId()));
    }

    public long getFileId() {
        return fileEntity.getFileId();
    }

    public FileEntity getFileEntity() {
        return fileEntity;
    }

    public void setDownloader(DownloadEngine downloader) {
        this.downloader = downloader;
    }

    public void setListener(Engine.TaskCallback listener) {
        this.listener = listener;
    }

    public DownloadState getState() {
        return engineStatus;
    }

    public void setState(DownloadState state) {
        engineStatus = state;
    }

    public DownloadJob getUrlProvider() {
        return urlProvider;
    }

    public void setUrlProvider(DownloadJob urlProvider) {
        this.urlProvider = urlProvider;
    }

    public String getCurrentHost() {
        return currentHost;
    }

    public String getDownloadUrl() {
        // The provider's local path wins; when it is empty, the entity's first URL is used, and
        // null comes back when there is neither.
        String downloadUrl = urlProvider != null ? urlProvider.getLocalPath() : null;
        if (TextUtils.isEmpty(downloadUrl)) {// 解析url失败，用第0个项
            String[] downAryUrl = getFileEntity().getDownloadUrls();
            if (downAryUrl != null && downAryUrl.length > 0) {
                downloadUrl = downAryUrl[0];
            }
        }

        return downloadUrl;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String resolveExtension() {
        // An explicit extension is returned as set; otherwise it is derived from file type and
        // quality, and other combinations return the unset value.
        String extension = fileExtension;
        if (!TextUtils.isEmpty(extension)) {
            return extension;
        }

        switch (getFileEntity().getFileType()) {
            // Types 8 and 10 give "mp4"; types 1 and 9 give "m4a" for low quality and "mp3" for
            // high or highest.
            case 8:
            case 10:
                extension = "mp4";
                break;
            case 1:
            case 9:
                AudioQuality quality = AudioQuality.fromCode(this.quality);
                switch (quality) {
                    case QUALITY_LOW:
                        extension = "m4a";
                        break;
                    case QUALITY_HIGH:
                    case QUALITY_HIGHEST:
                        extension = "mp3";
                        break;
                }
                break;
        }
        return extension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
        // Kept in step with the entity so both report the same extension.
        if (fileEntity != null) {
            fileEntity.setExtension(fileExtension);
        }
    }

    public long getDownloadSize() {
        return this.downloadSize;
    }

    public int getVirtualProgress() {
        return virtualProgress;
    }

    public long getSpeedNow() {
        return speedNow;
    }

    public long getSpeedAvg() {
        return speedAvg;
    }

    /**
     * Return the path of the stat/to store the file.
     *
     * @return the path of the stat/to store the file.
     */
    public String getTmpPath() {
        return this.fileEntity.getTmpPath();
    }

    /**
     * 获取所有Job
     */
    public HashMap<Long, DownloadJob2> getJobs() {
        return jobs;
    }

    public String getFirstJobKey() {
        // "First" follows HashMap iteration order, not insertion order; the empty string means no
        // holders.
        if (jobs.size() > 0) {
            Iterator<DownloadJob2> i = jobs.values().iterator();
            if (i.hasNext()) {
                DownloadJob2 task = i.next();
                return task.getHolder().getKey();
            }
        }
        return "";
    }

    public FileHolderType[] getHolderTypes() {
        // One entry per holder, in the map's iteration order.
        FileHolderType[] holderTypes = new FileHolderType[jobs.size()];
        Iterator<DownloadJob2> it = jobs.values().iterator();
        int i = 0;
        while (it.hasNext()) {
            DownloadJob2 task = it.next();
            holderTypes[i] = FileHolderType.fromCode(task.getHolder().getType());
            i++;
        }
        return holderTypes;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
        // During create the entity does not exist yet, so only the field is set there and the
        // entity receives the hash through its constructor.
        if (this.fileEntity != null) {
            this.fileEntity.setHash(fileHash);
        }
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getUrlParam() {
        return urlParam;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }

    public boolean isDone() {
        return finished;
    }

    public boolean isUsedUnHealthy() {
        return usedUnHealthy;
    }

    // P2P_AUTOANSWER
    public UrlRequestParams getProtocol() {
        return protocol;
    }

    public void setProtocol(UrlRequestParams protocol) {
        this.protocol = protocol;
    }

    /**
     * Handles state change.
     */
    public void onStateChanged(DownloadState state, int errCode, DownloadStateInfo info) {
        // Every state is adopted as-is; the branches below only add the side effects of success,
        // failure and downloading.
        DebugLog.d(logTag, getFileEntity().getFileId() + " changed from " + this.engineStatus + " to " + state);
        this.engineStatus = state;

        if (info.getDetail() != null
                && info.getDetail().getP2PStats() != null) {
            // In pure P2P mode the P2P stats carry the value 2 in their pure-P2P field.
            if (pureP2P) {
                info.getDetail().getP2PStats().setPureP2P(2);
            }
        }

        if (DebugLog.enabled) {
            DebugLog.v(logTag, "handleStateChanged state:" + state + ", downloadSize:"
                    + downloadSize + ",fileHash:" + fileHash);
        }
        // Success pins size and progress at their full values, stops timing, reports each URL's
        // result to the host selector and releases the cancel flag.
        if (state == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
            downloadSize = getFileEntity().getFileSize();
            virtualProgress = 10000;
            startNanos = 0;
            startRealtime = 0;
            reportHttpStats(info);
            releaseCancelFlags();
        } else if (state == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
            startNanos = 0;
            startRealtime = 0;
            // hasError is cleared here, and without resume support or a provider the file size is
            // forgotten in memory and in both DAOs, so the next run learns it afresh.
            hasError = false;
            reportHttpStats(info);
            releaseCancelFlags();
            if (!getFileEntity().canResume() || urlProvider == null) {
                getFileEntity().setFileSize(0);
                DownloadInfoDao.updateSizes(getFileId(), 0, 0);
                KGFileDao.updateFileSize(getFileId(), 0);
            }
        } else if (state == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
            // An unknown size is filled in from the engine's detail on the first downloading
            // report and persisted.
            if (getFileEntity().getFileSize() == 0 && null != info && null != info.getDetail()) {
                long fileSize = info.getDetail().getFileSize();
                if (fileSize > 0) {
                    getFileEntity().setFileSize(fileSize);
                    DownloadInfoDao.updateSizes(getFileId(), downloadSize, fileSize);
                    KGFileDao.updateFileSize(getFileId(), fileSize);
                }
            }

            if (info.getDetail() != null && info.getDetail().getHttpStats() != null) {
                String str = info.getDetail().getHttpStats().getHosts();
                if (!TextUtils.isEmpty(str)) {
                    // Only the first host of a comma list is kept, so "a.com,b.com" gives
                    // currentHost "a.com"; an empty list sets it to null.
                    int idx = str.indexOf(',');
                    if (idx >= 0) {
                        str = str.substring(0, idx);
                    }
                }

                if (!TextUtils.isEmpty(str)) {
                    currentHost = str;
                } else {
                    currentHost = null;
                }
            }
        }

        // update first job
        if (jobs != null) {
            // Each holder receives the same state.
            for (final DownloadJob2 job : jobs.values()) {
                job.setState(state);
            }
        }

        // if download failed then notify all downloadJobs fail.
        if (state == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
            int ktvCode = FileHolderType.FILE_HOLDER_TYPE_KTV.getCode();
            boolean hasKtv = false;
            for (final DownloadJob2 task : jobs.values()) {
                task.notifyState(errCode);

                if (task.getHolder().getType() == ktvCode) {
                    hasKtv = true;
                }
            }

            jobs.clear();

            // Error codes 1 to 99 also stop the engine, unless a KTV holder was attached.
            if (errCode > 0 && errCode < 100 && !hasKtv) {
                downloader.stop(String.valueOf(fileEntity.getFileId()), errCode);
            }
        }
    }

    /**
     * Each URL stat is reported to the host selector: code 0 as success, anything else as a
     * failure with the code mapped by mapHttpCode.
     */
    private void reportHttpStats(DownloadStateInfo info) {
        if (info.getDetail() != null && info.getDetail().getHttpStats() != null) {
            URLStatInfo[] stats = info.getDetail().getHttpStats().getUrlStats();
            if (DebugLog.enabled) {
                DebugLog.d(logTag, fileEntity.getFileId() + " http statistics size=" + (stats != null ? stats.length : 0));
            }
            if (stats != null) {
                for (URLStatInfo stat : stats) {
                    if (stat.getErrorCode() == 0) {
                        reportHostSuccess(stat.getUrl());
                    } else {
                        reportHostFail(stat.getUrl(), mapHttpCode(stat.getErrorCode()));
                    }
                }
            }
        }
    }

    /**
     * Handle status update for files.
     */
    public void onStatusUpdate(DownloadStatusInfo status) {
        // Every update writes downloadSize to DownloadInfoDao, so progress survives a restart.
        this.downloadSize = status.getDownloadSize();
        this.virtualProgress = status.getProgress();
        if (DebugLog.enabled) {
            DebugLog.v(logTag, "handleUpdate downloadSize:" + downloadSize + ",fileHash:" + fileHash);
        }
        DownloadInfoDao.updateDownloadSize(fileEntity.getFileId(), downloadSize);

        this.speedNow = status.getSpeedNow();
        // 非健康状态下速度低于阈值
        if (!status.isHealthy() && !usedUnHealthy && speedNow < 51200L) {
            usedUnHealthy = true;
            if (DebugLog.enabled) {
                DebugLog.d("zzm-downloadvip", "isUsedUnHealthy:" + usedUnHealthy + "speedNow:" + speedNow);
            }
        }

        speedAvg = status.getSpeedAvg();
        statusDetail = status.getStatusDetail();

        // Size is taken from the status only while still unknown.
        if (fileEntity.getFileSize() == 0) {
            fileEntity.setFileSize(status.getFileSize());
        }

        if (status.isDone() && !finished) {
            finished = true;
        }

        // Each holder is told progress changed; they read it back from this job.
        for (DownloadJob2 task : jobs.values()) {
            task.notifyProgress();
        }
    }

    public void setTmpPath(String tmpPath) {
        // The log records the old path and the new one, and the new path is also saved through
        // KGFileDao.
        addLog(String.format("set tmpPath: %s to %s", getTmpPath(), tmpPath));
        if (fileEntity != null) {
            fileEntity.setTmpPath(tmpPath);
            KGFileDao.updatePath(getFileId(), tmpPath);
        }

    }

    /**
     * 是否只有一个任务，且是自动缓冲任务
     */
    private boolean isCacheOnly() {
        // The result is passed to urlProvider.execute in checkStart.
        if (jobs.size() != 1) {
            return false;
        }
        final Iterator<DownloadJob2> it = jobs.values().iterator();
        if (it.hasNext()) {
            final DownloadJob2 job = it.next();
            // 只有是自动缓冲任务
            return job.getHolder().getType() ==
                    FileHolderType.FILE_HOLDER_TYPE_CACHE.getCode();
        }
        return false;
    }

    public String getCachePath() {
        if (null != fileEntity) {
            return fileEntity.getCachePath();
        }
        return null;
    }

    public void setFileOption(String filePath, boolean show) {
        if (null != fileEntity) {
            fileEntity.setFileOption(filePath, show);
        }
    }

    public void setFileFlag(boolean bFileCompleted) {
        if (null != fileEntity) {
            fileEntity.setFileFlag(bFileCompleted);
        }
    }

    public boolean isDirectoryReady() {
        // MediaStore files and files without a cache path count as ready; otherwise the cache
        // file's parent directory is created, and that result is returned.
        if (fileEntity != null && fileEntity.isMediaStore()) {
            return true;
        }

        // Check the directory of file.
        String cachePath = getCachePath();
        if (TextUtils.isEmpty(cachePath)) {
            return true;
        }
        return FileUtils.createDirs(new File(cachePath).getParent());
    }

    /**
     * 可续传或纯P2P时重新开始下载
     */
    public boolean restart() {
        // Returns false only when neither resume nor pure P2P applies; a failed engine start still
        // returns true.
        if (!fileEntity.canResume() && !pureP2P) {
            return false;
        }

        refreshPreferredUrl();

        boolean result = doStartDownload();
        if (DebugLog.enabled) {
            DebugLog.d(logTag, "restart startDownload " + result);
        }
        return true;
    }

    /**
     * 引擎允许P2P时开始下载
     */
    public boolean startDownload(DownloadStatistics uinfo) {
        // Only used when the engine has P2P enabled; it marks the job DOWNLOADING and queues the
        // file again before starting.
        if (!downloader.isP2PEnabled()) {
            return false;
        }
        statistics = uinfo;
        engineStatus = DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING;
        downloader.addFile(toDownloadFileInfo(fileEntity, false));
        doStartDownload();
        return true;
    }

    public void attachStatistics(DownloadStateInfo info) {
        // One-shot: the statistics go to the first state info and are then dropped.
        if (statistics != null) {
            info.setStatistics(statistics);
            statistics = null;
        }
    }

    /**
     * 更新此job的url
     */
    public int updateUrl() {
        // The provider must be set; getLocalPath is read before any check.
        String url = urlProvider.getLocalPath();
        // 三级来源地址为空 但已经收到tracker返回
        if (DebugLog.enabled) {
            AppLog.w(logTag, "updateUrl failed TRACK_HASH_UPDATE: " + url);
        }
        // A URL with a changed hash stops here with code 36 and starts nothing.
        if (!TextUtils.isEmpty(url) && updateHash()) {
            AppLog.w(logTag, "updateUrl failed do TRACK_HASH_UPDATE");
            return 36;
        }

        boolean hasUrl = !TextUtils.isEmpty(url);
        boolean canStart = true;
        boolean urlChanged;
        // 三级来源地址改变
        if (hasUrl) {
            // With a URL, the provider's URL list and size replace the entity's, including a size
            // of 0.
            fileEntity.setDownloadUrls(urlProvider.getUrls());
            fileEntity.setFileSize(urlProvider.getFileSize());
            if (DebugLog.enabled) {
                DebugLog.d("KuGouP2P", "updateUrl()  filesize "
                        + fileEntity.getFileSize() + ", bitrate " + fileEntity.getBitrate());
            }
            urlChanged = true;
        } else if (canUseP2P()) {
            urlChanged = false;
        } else {
            urlChanged = false;
            canStart = false;
        }
        // P2P_AUTOANSWER
        if (pureP2P) {
            DownloadFileInfo fileInfo = toDownloadFileInfo(fileEntity, isDownloadComplete());
            downloader.updateFile(fileInfo, urlChanged);
            return 0;
        } else if (canStart) {
            // add the header
            appendHeader(NetworkUtils.getNetworkTag(KGCommonApplication.getContext()));
            startRealtime = SystemClock.elapsedRealtime();

            refreshPreferredUrl();

            boolean result = doStartDownload();
            if (DebugLog.enabled) {
                DebugLog.d(logTag, "updateUrl startDownload " + result);
            }
            return 0;
        } else {
            // For example, provider progress 10 maps to 16, while progress 0 gives 15.
            int error = urlProvider.getProgress();
            if (error > 0) {
                return mapErrorCode(error);
            }
            return 15;
        }

    }

    /**
     * 更新tracker信息
     */
    public void updateTrackerInfo() {

        // Only fields that are still unset are filled from the provider, and the hash comparison
        // runs only when a URL is present.
        if (!TextUtils.isEmpty(urlProvider.getLocalPath())) {
            if (TextUtils.isEmpty(getFileExtension())
                    && !TextUtils.isEmpty(urlProvider.getExtension())) {
                setFileExtension(urlProvider.getExtension());
            }
            if (fileEntity.getFileSize() == 0 && urlProvider.getFileSize() > 0) {
                fileEntity.setFileSize(urlProvider.getFileSize());
            }
            if (fileEntity.getBitrate() == 0 && urlProvider.getBitrate() > 0) {
                fileEntity.setBitrate((int) urlProvider.getBitrate());
            }

            // 判断tracker返回的hash和之前的是否有差距
            if (DebugLog.enabled) {
                DebugLog.d(logTag, "updateTrackerInfo updateHash updateMggInfo");
            }
            updateHash();
        }
    }

    /**
     * 比对tracker返回的hash，记录文件hash是否改变
     */
    private boolean updateHash() {

        if (DebugLog.enabled) {
            DebugLog.v("UrlRequestor", "do updateHash downloadSize:" + downloadSize
                    + ",fileHash:" + fileHash);
        }
        // Only a SongUrlJob provider is compared; for any other provider the previous
        // fileHashChanged is returned.
        if (urlProvider != null && urlProvider instanceof SongUrlJob) {
            SongUrlJob urlRequestor = (SongUrlJob) urlProvider;
            String oldInfo = "oldHash:" + fileEntity.getHash()
                    + ",P2PHash:" + fileEntity.getP2PHash()
                    + ",oldFileSize:" + fileEntity.getFileSize();
            String newHash = urlRequestor.getSourceHash();
            // The hash is replaced only when the provider status is above 0 and the hashes differ
            // ignoring case; it is stored lowercased and the provider size is taken if positive.
            if (newHash != null && urlRequestor.getStatus() > 0
                    && !newHash.equalsIgnoreCase(fileEntity.getHash())) {
                newHash = newHash.toLowerCase();
                setFileHash(newHash);

                if (urlRequestor.getFileSize() > 0) {
                    fileEntity.setFileSize(urlRequestor.getFileSize());
                }

                // 已下载过或mask大于1时才标记
                fileHashChanged = downloadSize > 0 || urlRequestor.getStatus() > 1;

                String newInfo = "newHash:" + newHash
                        + ",P2PHash:" + fileEntity.getP2PHash()
                        + ",newFileSize:" + urlRequestor.getFileSize();
                AppLog.i(logTag, "updateHash ,isFileHashChanged:" + fileHashChanged
                        + ", oldInfo:" + oldInfo + ",newInfo:" + newInfo + ",mask:" + urlRequestor.getStatus());
            } else {
                fileHashChanged = urlRequestor.getStatus() > 1;
                if (DebugLog.enabled) {
                    AppLog.i(logTag, "not updateHash,isFileHashChanged:" + fileHashChanged
                            + ", oldInfo:" + oldInfo + ",newHash: " + newHash + ",mask:" + urlRequestor.getStatus());
                }
            }
        }

        return fileHashChanged;
    }

    public void reportSpeed(int speed) {
        // Only while downloading with an unknown bitrate, a known size and a speed of at least 60:
        // a 4,000,000-byte file with speed 240 sends 4,000,000 * 8 / 240 = 133333.
        if (this.engineStatus == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING
                && speed >= 60 && getFileEntity().getBitrate() == 0
                && getFileEntity().getFileSize() > 0) {
            long kbps = getFileEntity().getFileSize() * 8 / speed;
            downloader.setBitrate(String.valueOf(getFileId()), (int) kbps);

        }

    }

    public long getDownloadedBytes() {
        return downloader.getDownloadedSize(String.valueOf(getFileId()));
    }

    public String getEngineInfo() {
        return downloader.getInfo(String.valueOf(getFileId()));
    }

    /**
     * Delete the cached file generated by this job.
     */
    public void deleteCache() {
        // Deletes the tmp file and its info files, then zeroes the counters; saveDownloadingInfo
        // writes them only when the file size is known.
        String path = getTmpPath();
        if (FileUtils.isFile(path)) {
            FileUtils.deleteFile(path);
        }
        deleteInfoFiles(getTmpPath());
        downloadSize = 0;
        virtualProgress = 0;
        if (DebugLog.enabled) {
            DebugLog.v(logTag, "deleteCache downloadSize:" + downloadSize + ",fileHash:" + fileHash);
        }

        saveDownloadingInfo();
    }

    /**
     * 保存进度
     */
    public void saveDownloadingInfo() {

        if (DebugLog.enabled) {
            DebugLog.v(logTag, "saveDownloadingInfo downloadSize:" + downloadSize + ",fileHash:" + fileHash + ", fileSize="
                    + getFileEntity().getFileSize());
        }
        // With an unknown size there is nothing to save, so the DAO is left as it was.
        if (getFileEntity().getFileSize() > 0) {
            DownloadInfoDao.updateSizes(getFileEntity().getFileId(),
                    getDownloadSize(), getFileEntity().getFileSize());
        }
    }

    private DownloadOption buildDownloadOption() {
        // Start at 3 and keep the smallest getSpeedPriority among holders; for example a listen
        // holder at 0 plus a download holder at 1 gives priority 0.
        int priority = 3;
        boolean saveFile = false;
        boolean isPlaying = false;
        for (DownloadJob2 task : jobs.values()) {
            FileHolderType type = FileHolderType.fromCode(task.getHolder().getType());
            switch (type) {
                case FILE_HOLDER_TYPE_LISTEN:
                case FILE_HOLDER_TYPE_KTVLISTEN:
                case FILE_HOLDER_TYPE_RINGTONE_LISTEN:
                case FILE_HOLDER_TYPE_MV_PLAY:
                    isPlaying = true;
                    break;
                case FILE_HOLDER_TYPE_DOWNLOAD:
                    saveFile = true;
                    break;
            }
            int direction = getSpeedPriority(type);
            if (direction < priority) {
                priority = direction;
            }
        }

        boolean p2pEnabled;
        // A playing file for a logged-in user without valid VIP always gets P2P; otherwise it
        // needs a download holder with permission, a forced-P2P entity, or a protocol priority of
        // 20.
        if (isPlaying && UserVipHelper.hasLoginUser() && !UserVipHelper.isVipValid()) {
            p2pEnabled = true;
        } else {
            if (saveFile && (isP2pAllowed() || getFileEntity().canUseP2PDownload())) {
                p2pEnabled = true;
            } else if (getFileEntity().isForceP2P()) {
                p2pEnabled = true;
            } else {
                p2pEnabled = protocol != null && protocol.priority == 20;
            }
        }

        DownloadOption option = new DownloadOption(priority, saveFile, isPlaying, false, p2pEnabled, pureP2P, getFileEntity().getOptionFlag(), false, false);

        int[] holder = { 0 };
        String trans = resolveUrlForHolders(holder);
        // A target is set only when the resolved path differs from the tmp path, along with the
        // storage code and the MediaStore flag.
        if (!TextUtils.isEmpty(trans) && !trans.equals(getTmpPath())) {
            option.setTarget(trans, holder[0], getFileEntity().isMediaStore());
        }

        option.setExtra(getFileEntity().getDownloadExtra());
        return option;
    }

    @DownloadSpeedPriority
    private int getSpeedPriority(FileHolderType type) {
        // Manager top-priority types get 0.
        if (hostManager.isTopPriority(type.getCode())) {
            return 0;
        } else if (hostManager.isForegroundDieType(type.getCode())) {
            switch (type) {
                case FILE_HOLDER_TYPE_LISTEN:
                case FILE_HOLDER_TYPE_KTVLISTEN:
                case FILE_HOLDER_TYPE_RINGTONE_LISTEN:
                case FILE_HOLDER_TYPE_MV_PLAY:
                case FILE_HOLDER_TYPE_CACHE:
                case FILE_HOLDER_TYPE_SPEECH:
                case FILE_HOLDER_TYPE_KUQUN_GAOJIAN:
                    return 1;
                case FILE_HOLDER_TYPE_DOWNLOAD:
                case FILE_HOLDER_TYPE_RINGTONE:
                case FILE_HOLDER_TYPE_KTV:
                case FILE_HOLDER_TYPE_GAME:
                case FILE_HOLDER_TYPE_MV_DOWNLOAD:
                case FILE_HOLDER_TYPE_MUSIC_EXT:
                case FILE_HOLDER_TYPE_KTV_TRACKER_DOWN:
                    return 2;
                default:
                    // if has foreground die to stay foreground
                    for (final DownloadJob2 job2 : jobs.values()) {
                        if (job2 != null && hostManager.isForeground(job2.getCallerId())) {
                            return 1;
                        }
                    }
                    return 3;
            }
        } else {
            // Otherwise playing holders get 0, saving holders 1 and offline 2; other types get 0
            // with a foreground caller and 3 otherwise.
            switch (type) {
                case FILE_HOLDER_TYPE_LISTEN:
                case FILE_HOLDER_TYPE_KTVLISTEN:
                case FILE_HOLDER_TYPE_RINGTONE_LISTEN:
                case FILE_HOLDER_TYPE_MV_PLAY:
                case FILE_HOLDER_TYPE_CACHE:
                case FILE_HOLDER_TYPE_SPEECH:
                case FILE_HOLDER_TYPE_KUQUN_GAOJIAN:
                    return 0;
                case FILE_HOLDER_TYPE_DOWNLOAD:
                case FILE_HOLDER_TYPE_RINGTONE:
                case FILE_HOLDER_TYPE_KTV:
                case FILE_HOLDER_TYPE_GAME:
                case FILE_HOLDER_TYPE_MV_DOWNLOAD:
                case FILE_HOLDER_TYPE_MUSIC_EXT:
                case FILE_HOLDER_TYPE_KTV_TRACKER_DOWN:
                    return 1;
                case FILE_HOLDER_TYPE_OFFLINE:
                    return 2;
                default:
                    // if has foreground die to stay foreground
                    for (final DownloadJob2 job2 : jobs.values()) {
                        if (job2 != null && hostManager.isForeground(job2.getCallerId())) {
                            return 0;
                        }
                    }
                    return 3;
            }
        }
    }

    public String getHeaders() {
        return httpHeaders;
    }

    /**
     * 添加header.
     */
    public void appendHeader(String header) {
        // Empty headers are ignored.
        if (TextUtils.isEmpty(header)) {
            return;
        }

        if (httpHeaders == null) {
            httpHeaders = header;
        } else if (httpHeaders.length() > 0) {
            // The header is skipped when its first character equals the current last character;
            // for example with "ab", the header "bc" is dropped while "cd" gives "abcd".
            if (httpHeaders.charAt(httpHeaders.length() - 1) != header.charAt(0)) {
                httpHeaders += header;
            }
        } else {
            httpHeaders += header;
        }
    }

    public boolean isTransformed() {
        return fileEntity.isTransformed();
    }

    /**
     * 设置文件合法性
     *
     * @param valid TRUE/FALSE
     */
    public void setFileValid(boolean valid) {
        fileEntity.setFileValid(valid);
    }

    public void setFileType(int type) {
        fileEntity.setFileType(type);
    }

    public boolean isFileCompleted() {
        return isDownloadComplete();
    }

    /**
     * Set by checkStart for listen or MV-play holders and cleared by checkStop once no holders
     * remain.
     */
    private boolean hasListenHolder;

    /**
     * 匹配当前路径应该转向的路径
     *
     * @param saveStorage 标记该文件是否应该存在内置存储，0: 不转存， 1: 外置转内置， 2： 内置转外置
     * @return 返回此文件应该下载到的绝对路径
     */
    private String resolveUrlForHolders(int[] saveStorage) {
        // 判断是歌曲下载还是文件下载两种
        int holderTypes = 0;
        for (DownloadJob2 task : jobs.values()) {
            // Holder codes are OR-ed and then tested with masks, so each code acts as a bit flag.
            holderTypes |= task.getHolder().getType();
        }

        if ((FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode() & holderTypes) != 0 ||
                (FileHolderType.FILE_HOLDER_TYPE_KTV.getCode() & holderTypes) != 0) {
            // A download or KTV holder gives storage code 2 for a transformed file and 1
            // otherwise; the listing code 0 stays for all other holders.
            saveStorage[0] = fileEntity.isTransformed() ? 2 : 1;
        }
        return hostManager.resolveTargetPath(getTmpPath(), getCachePath(), getUrlParam(), resolveExtension(),
                getQuality(), holderTypes, fileEntity.isTransformed(), fileEntity.getFileType() == 23,
                fileEntity.isMediaStore());
    }

    public long getElapsedMillis() {
        if (startNanos == 0) {
            return 0;
        }

        // Nanoseconds to milliseconds; for example 2,500,000,000 ns gives 2500.
        return (System.nanoTime() - startNanos) / 1000000;
    }

    /**
     * 文件大小减去开始时已下载的大小
     */
    public long getBytesSinceStart() {
        // For example a 5,000,000-byte file with a 2,000,000 baseline gives 3,000,000; an unknown
        // size of 0 is clamped to 0.
        long since = getFileEntity().getFileSize() - lastDownloadSize;
        if (since < 0) {
            since = 0;
        }
        return since;
    }

    public long getBytesSinceStartFromFile() {
        // Same clamp, but using what is on disk now instead of the full file size.
        long since = getFileDownloadedSize() - lastDownloadSize;
        if (since < 0) {
            since = 0;
        }
        return since;
    }

    private long getFileDownloadedSize() {
        String filepath = getFileEntity().getTmpPath();
        if (TextUtils.isEmpty(filepath)) {
            return 0;
        } else {
            File file = new File(filepath);
            // 切片多的碎片化歌曲，会统计自身的4K,所以下的比较大,
            // 还有更边边角角的不知道是什么，反正下的比较大，只能取最小值
            return Math.min(FileUtils.getFileSize(file), getDownloadSize());
        }
    }

    public boolean isListenHolder() {
        return hasListenHolder;
    }

    private boolean isDownloadComplete() {
        try {
            // Complete means a known size equal to downloadSize with the tmp file present, or a
            // master-tape name accepted by isViperFileNameOk; any exception counts as incomplete.
            if (getFileEntity().getFileSize() > 0
                    && getDownloadSize() == getFileEntity().getFileSize()
                    && FileUtils.fileExists(getTmpPath())
                    ) {
                return true;
            } else if (isViperFileNameOk(getTmpPath())) {
                return true;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return false;
    }

    private boolean isViperFileNameOk(String filePath) {
        // Only master-tape quality paths can pass.
        if (TextUtils.isEmpty(filePath) || quality != AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
            return false;
        }

        if (filePath.contains(CommonConstants.VIPER_SUFFIX)) {
            // 母带文件名包含转码后缀，说明转码完成
            return true;
        }

        if (isViperFileName(filePath)) {
            return true;
        }

        return false;
    }

    private boolean isViperFileName(String filePath) {
        // Accepts names like "x.wav", "x_VT.kgm.flac", "x_VT(tag).kgm.flac" and
        // "x_VT.kgm(tag).flac", plus the kgms forms of each.
        if (filePath.endsWith(".wav")) {
            return true;
        } else if (filePath.endsWith("_VT.kgm.flac")
                || filePath.endsWith("_VT.kgms.flac")) {
            return true;
        } else if (filePath.endsWith(").kgm.flac")
                || filePath.endsWith(").kgms.flac")) {
            if (filePath.contains("_VT(")) {// __VT.kgm(AAC_24).flac
                return true;
            } else {
                return false;
            }
        } else if (filePath.endsWith(").flac") && (filePath.contains("_VT.kgm(") || filePath.contains("_VT.kgms("))) {
            return true;
        }
        return false;
    }

    public static FileDownloadJob create(FileDownloadManager fileGetterMgr, long fileId,
                                         long fileSize, int quality, String sourceTag, String fileHash,
                                         String downloadUrl, @HashSource int hashSource,
                                         String p2pHash, String tmpPath, String targetPath,
                                         String urlParam, String extension, boolean mediaStore,
                                         int fileType, String sourceInfo, String queueName,
                                         String moduleId, long mixSongId, boolean forceP2P, boolean p2pEnabled, int netLevel,
                                         long downloadTime, boolean transform, boolean keepFile, int fileVersion, boolean external) {
        FileDownloadJob job = new FileDownloadJob(fileGetterMgr);
        // Setters run before fileEntity exists, so they only fill fields; the same values reach
        // the entity through its constructor.
        job.setFileHash(fileHash);
        job.setSourceTag(sourceTag);
        job.setQuality(quality);
        job.setTargetPath(targetPath);
        job.setUrlParam(urlParam);
        job.setFileExtension(extension);

        // Only the queue name "download" marks the entity as a child download.
        boolean isChildDownload = "download".equals(queueName);
        String[] downloadListUrl = null;
        if (!TextUtils.isEmpty(downloadUrl)) {
            downloadListUrl = new String[] { downloadUrl };
        }
        job.fileEntity = new FileEntity(fileId, tmpPath, fileSize, downloadListUrl, hashSource, p2pHash, fileHash,
                quality, extension, mediaStore, fileType, sourceInfo, isChildDownload, moduleId,
                mixSongId, forceP2P, p2pEnabled, netLevel, downloadTime, transform, keepFile, fileVersion, external);

        // Type 17 files are marked usable on creation.
        if (fileType == 17) {
            job.fileEntity.setUsable(true);
        }

        if (DebugLog.enabled) {
            DebugLog.v(logTag, "build fileId:" + fileId + ", filename=" + urlParam + ", quality=" + quality + ", mixSongID="
                    + mixSongId);
        }

        // Stored sizes are restored only for a positive id and a known stored file size.
        if (fileId > 0) {
            // 1. init downloadSize
            KGFileDownloadInfo item = DownloadInfoDao.getDownloadInfo(fileId);
            if (item != null) {
                if (item.getFileSize() > 0) {
                    job.fileEntity.setFileSize(item.getFileSize());
                    job.downloadSize = item.getDownloadSize();

                    // For example 3,000,000 of 6,000,000 bytes gives 4900, and a master-tape audio
                    // file halves that to 2450; the top of 9800 stays below the 10000 set on
                    // success.
                    job.virtualProgress = (int) (9800L * job.downloadSize / item.getFileSize());
                    if (fileType == 1 && quality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
                        job.virtualProgress /= 2;
                    }
                    if (DebugLog.enabled) {
                        DebugLog.v(logTag, "build downloadSize:" + job.downloadSize + ", virtualProgress=" + job.virtualProgress + ", quality=" + quality);
                    }
                }

            }
        }

        return job;
    }

    /**
     * 构建下载状态, 仅仅关于进度
     *
     * @return this的下载状态
     */
    public DownloadStatusInfo buildStatusInfo() {
        DownloadStatusInfo status = new DownloadStatusInfo();
        // Keyed by target path rather than file id; the average speed doubles as recent speed, and
        // downloadSize as valid size.
        status.setKey(getTargetPath());
        status.setDownloadSize(downloadSize);
        status.setFileSize(getFileEntity().getFileSize());
        status.setSpeedAvg(getSpeedAvg());
        status.setSpeedNow(getSpeedNow());
        status.setDone(isDone());
        status.setSpeedRecent(getSpeedAvg());
        status.setState(getState().ordinal());
        status.setValidSize(downloadSize);
        return status;
    }

    /**
     * 用于封装错误码
     *
     * @param info 下载以后的参数
     */
    public void fillErrorInfo(DownloadStateInfo info) {
        // Nothing is filled without a provider or when its progress code is 0.
        if (urlProvider == null) {
            return;
        }

        int code = urlProvider.getProgress();
        if (code == 0) {
            return;
        }
        // For example progress 9 sets error 14 with the detail "9;<extension>;<tag>".
        info.setError(mapErrorCode(code));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(code);
        stringBuilder.append(";");
        stringBuilder.append(urlProvider.getExtension());
        stringBuilder.append(";");
        stringBuilder.append(urlProvider.getTag());
        info.setErrorDetail(stringBuilder.toString());
    }

    /**
     * Remove the info files kept for downloading a file.
     *
     * @param cachePath 缓存文件.
     */
    public static void deleteInfoFiles(String cachePath) {
        if (TextUtils.isEmpty(cachePath)) {
            return;
        }

        // For "/d/song.tmp" this deletes "/d/song.tmp.info" and "/d/info_song.tmp.info"; any
        // exception is swallowed.
        try {
            FileUtils.deleteFile(cachePath + ".info");
            final int plushIdx = cachePath.lastIndexOf('/') + 1;
            String infoPrefix = cachePath.substring(0, plushIdx);
            String inner = cachePath.substring(plushIdx);
            FileUtils.deleteFile(infoPrefix + "info_" + inner + ".info");
        } catch (Exception e) {
        }
    }

    public boolean hasError() {
        return hasError;
    }

    /**
     * 添加失败的url，不重复记录
     */
    public void addHostFailure(String host, String failInfo) {
        // A null host becomes ""; with fail info the entry becomes "host:info", and
        // case-insensitive duplicates are dropped.
        if (TextUtils.isEmpty(host)) {
            host = "";
        }
        if (!TextUtils.isEmpty(failInfo)) {
            host += ":" + failInfo;
        }
        for (String url : hostFailures) {
            if (host.equalsIgnoreCase(url)) {
                return;
            }
        }
        hostFailures.add(host);
    }

    public String[] getHostFailures() {
        // A copy of the list, so callers cannot change it.
        return hostFailures.toArray(new String[hostFailures.size()]);
    }

    public String[] getLogEntries() {
        return logEntries.toArray(new String[logEntries.size()]);
    }

    private boolean canUseP2P() {
        final int type = getFileEntity().getFileType();
        // Type 1 needs quality 1 or 2 and type 8 a positive quality; every other type is refused.
        switch (type) {
            case 1:
                if (getQuality() != 1 &&
                        getQuality() != 2) {
                    return false;
                }
                break;
            case 8:
                if (getQuality() <= 0) {
                    return false;
                }
                break;
            default:
                return false;
        }

        if (TextUtils.isEmpty(getFileEntity().getP2PHash())) {
            return false;
        }

        // A system default proxy host rules P2P out.
        if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
            return false;
        }

        final int networkSave = DownloadNetworkHelper.getConnectTimeout();
        int networkType = NetworkUtils.getNetworkRank(KGCommonApplication.getContext());
        // Network rank 2 skips the network checks; otherwise a timeout setting of 0, rank 4,
        // setting 2 with rank 3, or a sync lock on the proxy helper each refuse P2P.
        if (networkType != 2) {
            if (networkSave == 0
                    || networkType == 4) {
                return false;
            }

            if (networkSave == 2 &&
                    networkType == 3) {
                return false;
            }
            if (UnicomProxyHelper.isSyncLocked()) {
                return false;
            }
        }

        if (urlProvider != null) {
            // Provider progress 0, 5, 6, 8, 9, 22 or 23 allows P2P; any other code or a missing
            // provider refuses it.
            switch (urlProvider.getProgress()) {
                case 0:
                case 5:
                case 6:
                case 8:
                case 9:
                case 22:
                case 23:
                    return true;
                case 10:
                case 11:
                case 12:
                    return false;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    private boolean isP2pAllowed() {
        // A non-zero allow-all config wins; otherwise the VIP config must be on and the user must
        // hold a valid music pack or have the proxy active.
        boolean allAllow = ConfigManager2.getInstance().getInt(ListenConfigKeys.P2P_ALLOW_ALL) != 0;
        if (allAllow) {
            return true;
        }

        boolean vipAllow = ConfigManager2.getInstance().getInt(ListenConfigKeys.P2P_ALLOW_VIP) != 0;
        boolean vipUser = UserVipHelper.isMusicPackUser() && UserVipHelper.isMusicPackValid();
        return vipAllow && (vipUser || UnicomProxyHelper.isUnicomProxyActive());
    }

    /**
     * Set on first call then return false onwards.
     */
    public boolean isFirstStart() {
        // 已经有缓存文件时不算开始下载
        if (!TextUtils.isEmpty(getCachePath())) {
            return false;
        }

        if (startNotified) {
            return false;
        } else {
            startNotified = true;
            return true;
        }
    }

    /** The engine's key of the file: its file id. */
    public String getFileKey() {
        return String.valueOf(fileEntity.getFileId());
    }

    /**
     * A waiting job of this file is not started while its last run still holds an active cancel
     * flag; the manager dispatches again when the flag is released.
     */
    public boolean isDispatchBlocked() {
        return isCancelFlagActive();
    }

    public boolean shouldDownload() {
        // Set by checkStart.
        return needsDownload;
    }

    /**
     * Strong reference to this job's own flag array, kept until releaseCancelFlags sets it true
     * and drops it.
     */
    private boolean[] cancelFlags;
    /**
     * Weak reference to another run's flag, set through setCancelFlagRef and read by
     * isCancelFlagActive.
     */
    private WeakReference<boolean[]> cancelFlagsRef;

    public WeakReference<boolean[]> getCancelFlagRef() {
        // Created lazily as a single false element; every call returns a new weak reference to the
        // same array.
        if (cancelFlags == null) {
            cancelFlags = new boolean[1];
            cancelFlags[0] = false;
        }

        return new WeakReference<boolean[]>(cancelFlags);
    }

    public void setCancelFlagRef(WeakReference<boolean[]> ref) {
        this.cancelFlagsRef = ref;
    }

    public boolean isCancelFlagActive() {
        // Active while the referenced array is still alive and false; once it is true or
        // collected, the reference is dropped and later calls return false at once.
        if (cancelFlagsRef != null) {
            boolean[] canceled = cancelFlagsRef.get();
            if (canceled != null && !canceled[0]) {
                return true;
            }

            // Removes the reference so that it can be collected earlier.
            cancelFlagsRef = null;
        }

        return false;
    }

    private void releaseCancelFlags() {
        // The manager is notified only when a flag existed, so repeated calls do nothing.
        if (cancelFlags != null) {
            cancelFlags[0] = true;
            cancelFlags = null;
            hostManager.onCancelFlagReleased();
        }
    }

    private void addLog(String log) {
        logEntries.add(log);

        // Mirror logs on debug
        debugLog(getTargetPath(), log);
    }

    public static void debugLog(String key, String log) {
        if (!debugEnabled) {
            return;
        }
        synchronized (debugLogs) {
            ArrayList<String> logs;
            // The list for a key is created on first use.
            if (!debugLogs.containsKey(key)) {
                logs = new ArrayList<String>();
                debugLogs.put(key, logs);
            } else {
                logs = debugLogs.get(key);
            }

            if (logs != null) {
                logs.add(log);
            }
        }
    }

    public static String[] getDebugLogs(String key) {
        synchronized (debugLogs) {
            // null when the key has no entries.
            if (debugLogs.containsKey(key)) {
                ArrayList<String> logs = debugLogs.get(key);
                if (logs != null && !logs.isEmpty()) {
                    return logs.toArray(new String[logs.size()]);
                }
            }
        }
        return null;
    }

    public void setPriority(int priority) {
        // Reports the first URL's host to the selector with the given code; a non-zero code is
        // always counted as a failure, and 0 only after four seconds.
        String[] urls = fileEntity.getDownloadUrls();
        if (urls != null && urls.length > 0) {
            reportHostFail(urls[0], priority);
        }
    }

    /**
     * 优选下载链接，使用历史失败列表排序现有下载链接
     */
    private void refreshPreferredUrl() {
        // Only a KTV-listen holder triggers reordering; the entity's URLs are sorted by the host
        // selector's history, and only the first such holder counts.
        for (DownloadJob2 task : jobs.values()) {
            if (task.getHolder().getType() == FileHolderType.FILE_HOLDER_TYPE_KTVLISTEN.getCode()) {
                // 听KTV整首歌可使用主备策略，来源取原来fileEntity的下载地址
                String[] src = this.fileEntity.getDownloadUrls();
                String[] dec = this.hostManager.getHostSelector().sortByPriority(src);
                if (DebugLog.enabled) {
                    DebugLog.d(logTag, " preferDownloadUrl src=" +
                            Arrays.toString(src) + ", dec=" + Arrays.toString(dec));
                }
                this.fileEntity.setDownloadUrls(dec);
                break;
            }

        }
    }

    private void reportHostFail(String host, int errorcode) {
        boolean timeout = false;
        // Code 0 counts as a failure only more than 4000 ms after the last start; for example 5 s
        // after start it is reported, and with startRealtime 0 it never is.
        if (errorcode == 0) {
            long realtimeInterval = (startRealtime == 0 ? 0 : SystemClock.elapsedRealtime() - startRealtime);
            if (realtimeInterval > 4000L) {
                timeout = true;
            }
        } else {
            timeout = true;
        }
        if (DebugLog.enabled) {
            DebugLog.d(logTag, " fail=" + timeout + ", host=" + host +
                    ", failCause=" + errorcode);
        }
        if (timeout) {
            try {
                // Only the URL's host part is reported; a malformed URL is printed and skipped.
                URL urlobj = new URL(host);
                this.hostManager.getHostSelector().onFailure(urlobj.getHost(), errorcode);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportHostSuccess(String host) {
        try {
            URL urlobj = new URL(host);
            this.hostManager.getHostSelector().onSuccess(urlobj.getHost());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain stored value; buildDownloadOption does not read it.
     */
    public int getPriority() {
        return priority;
    }

    public void setPriorityValue(int priority) {
        this.priority = priority;
    }

    public DownloadFileInfo toDownloadFileInfo(FileEntity fileEntity, boolean local) {
        int networkType;
        String fileP2PHash, fileHash;
        // The P2P hash reaches the engine only while the engine has P2P enabled.
        if (this.downloader.isP2PEnabled()) {
            fileP2PHash = fileEntity.getP2PHash();
        } else {
            fileP2PHash = "";
        }
        fileHash = fileEntity.getHash();
        int origionalQuality = fileEntity.getQuality();
        // For types other than 8 and 10, quality is sent one higher (2 becomes 3), and low quality
        // sends an empty hash.
        if (fileEntity.getFileType() != 8
                && fileEntity.getFileType() != 10) {
            origionalQuality = fileEntity.getQuality() + 1;

            if (fileEntity.getQuality() == AudioQuality.QUALITY_LOW.getCode()) {
                fileHash = "";
            }
        }

        if (DebugLog.enabled) {
            DebugLog.v(logTag, "UrlRequestor ThirdPlay"
                    + " downloadKey2FileInfo fileId:"
                    + fileEntity.getFileId() + ",hash:" + fileEntity.getHash() + ",fileSize:"
                    + fileEntity.getFileSize() + ",P2PHash:" + fileEntity.getP2PHash());
        }

        networkType = NetworkTypeMapper.toNetworkType(fileEntity.getFileType());

        String tmpPath = fileEntity.getTmpPath();
        // No request gives the hash size, hash sample or file level: they go to the engine as 0.
        DownloadFileInfo info = new DownloadFileInfo(String.valueOf(fileEntity.getFileId()), tmpPath,
                fileEntity.getDownloadUrls(), null, // targetPath
                fileP2PHash, fileHash, 0,
                fileEntity.getFileSize(), fileEntity.getOriginalSize(), origionalQuality,
                fileEntity.getNetLevel(), fileEntity.getNetLevel(), 0, fileEntity.getHashFlag(),
                new DownloadResult(), fileEntity.getDownloadTime(),
                fileEntity.getBitrate(), 0,
                networkType, fileEntity.getFileVersion(),
                "", "");
        // A log level of 2 or lower sets the carrier flag.
        if (PlayConfigUtil.INSTANCE.getLogLevel() <= 2) {
            info.setCarrierFlag(true);
        }
        // 秒下相关参数
        info.setPrefetch(local);
        // Transform arguments set by checkTransformArgs travel with the file; the last value is 1
        // when transform is enabled and 0 otherwise.
        info.setStatsInfo(fileEntity.getTransformCachePath(), fileEntity.getTransformTag(),
                fileEntity.isTransformEnabled(), fileEntity.isTransformEnabled() ? 1 : 0);
        return info;
    }

    private int priority;

    private int mapErrorCode(int code) {
        // Provider progress codes map to job error codes: for example 5 gives 13, 9 gives 14, and
        // any unlisted code gives 6.
        switch (code) {
            case 32:
                return 32;
            case 20028:
                return 33;
            case 5:
                return 13;
            case 6:
            case 7:
                return 6;
            case 8:
                return 15;
            case 9:
                return 14;
            case 10:
                return 16;
            case 11:
                return 18;
            case 12:
                return 19;
            case 20:
                return 20;
            case 21:
                return 21;
            case 22:
                return 22;
            case 23:
                return 23;
            default:
                return 6;
        }
    }

    private int mapHttpCode(int code) {
        // Engine URL error 10 maps to 1 and 111 to 2; any other code gives -1, which
        // reportHostFail still counts as a failure because it is non-zero.
        switch (code) {
            case 10:
                return 1;
            case 111:
                return 2;
            default:
                return -1;
        }
    }

}
