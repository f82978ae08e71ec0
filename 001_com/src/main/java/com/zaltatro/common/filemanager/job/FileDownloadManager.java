package com.zaltatro.common.filemanager.job;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.CacheDirManager;
import com.zaltatro.common.filemanager.DirectoryManager;
import com.zaltatro.common.filemanager.DownloadListener2;
import com.zaltatro.common.filemanager.FileEventListener;
import com.zaltatro.common.filemanager.FileInteractiveEventListener;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.filemanager.dao.DownloadInfoDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.downloadengine.DownloadEngine;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.downloadengine.SourceTypeMapper;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.protocol.UrlRequestParams;
import com.zaltatro.common.share.provider.ShareProvider;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the file manager's downloads. Each file (by file id) has one FileDownloadJob on the download
 * engine; each holder that asks for the file has one DownloadJob2 on it, queued in the
 * DownloadVirtualQueue of its holder type, which starts as many of them as it allows. Progress and
 * state go to the callbacks registered for the holder type or queue tag and to the file event
 * listeners. The engine's reports are handled on the file manager's looper.
 */
public class FileDownloadManager implements DownloadVirtualQueue.QueueListener, DownloadJob.SizeListener {
    private static final String TAG = "FileDownloadManager";
    private static volatile FileDownloadManager instance;

    private final Object lock = new Object();
    private Handler handler;
    private DirectoryManager directoryManager;
    private FileManager.FileDownloadCallback downloadCallback;
    private final EngineCallback engineCallback = new EngineCallback();
    private final DownloadEngine engine = new DownloadEngine(engineCallback);
    private final PreferHost hostSelector = new PreferHost();

    /** The engine job of each file id. */
    private final HashMap<Long, FileDownloadJob> fileJobs = new HashMap<>();
    /** The file key each file id was requested under. */
    private final HashMap<Long, String> fileKeys = new HashMap<>();
    /** Every holder's job, by job id, oldest first. */
    private final LinkedHashMap<Long, DownloadJob2> jobs = new LinkedHashMap<>();
    /** Jobs that were started with a priority above 0; their holder types rank as top priority. */
    private final HashSet<Long> prioritizedJobs = new HashSet<>();
    /** The file and its download record, by file key, as the file manager hands them in. */
    private final HashMap<String, FileWithDownloadInfo> files = new HashMap<>();
    private final HashMap<Integer, DownloadVirtualQueue> queues = new HashMap<>();
    private final HashMap<Integer, DownloadListener2> typeCallbacks = new HashMap<>();
    private final HashMap<String, DownloadListener2> queueCallbacks = new HashMap<>();
    /** The queue tag each holder type's jobs report under (addJobFile). */
    private final HashMap<Integer, String> holderQueueTags = new HashMap<>();
    private final ShareProvider shareProvider = new ShareProvider();
    private final ArrayList<FileEventListener> queueListeners = new ArrayList<>();
    private final ArrayList<FileInteractiveEventListener> progressListeners = new ArrayList<>();

    private long userId;
    private int vipLevel;
    private int networkType;
    private String networkName;

    public static FileDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FileDownloadManager.class) {
                if (instance == null) {
                    instance = new FileDownloadManager();
                }
            }
        }
        return instance;
    }

    public void setLooper(Looper looper) {
        handler = new Handler(looper);
    }

    public void setDirectoryManager(DirectoryManager directoryManager) {
        this.directoryManager = directoryManager;
    }

    public void setDownloadCallback(FileManager.FileDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    /**
     * The logged-in user changed: the running downloads take the new user's options (P2P and the
     * speed priority depend on the user's VIP state).
     */
    public void updateJobState(long userId, int vipLevel, String vipName) {
        boolean changed = this.userId != userId || this.vipLevel != vipLevel;
        this.userId = userId;
        this.vipLevel = vipLevel;
        if (!changed) {
            return;
        }
        synchronized (lock) {
            for (FileDownloadJob job : fileJobs.values()) {
                if (job.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                    job.adjustPriority();
                }
            }
        }
    }

    /** One request of a holder for a file, as the file manager builds it from the file's record. */
    public class DownloadRequest {
        final long fileId;
        final long fileSize;
        final String musicHash;
        final int quality;
        final int sourceType;
        final String fileHash;
        final String downloadUrl;
        final boolean prioritized;
        final FileHolder holder;
        final String tmpPath;
        final String key;
        final String fileName;
        final String extension;
        final String sourceTag;
        final long mixId;
        final int fileType;
        final String extra;
        final boolean saveFile;
        final boolean autoStart;

        public DownloadRequest(long fileId, long fileSize, String musicHash, int quality, int sourceType,
                               String fileHash, String downloadUrl, boolean prioritized, FileHolder holder,
                               boolean newHolder, String tmpPath, int directory, String key, String fileName,
                               String extension, boolean holderSupported, boolean playable, String tempName,
                               String sourceName, String sourceTag, long mixId, long groupId,
                               boolean highQuality, boolean cacheable, int fileType, int classId, String extra,
                               int category, int lastModified, boolean saveFile, boolean autoStart,
                               int retryTimes, int type, boolean notifyOnly, String extraKey, boolean newFile) {
            this.fileId = fileId;
            this.fileSize = fileSize;
            this.musicHash = musicHash;
            this.quality = quality;
            this.sourceType = sourceType;
            this.fileHash = fileHash;
            this.downloadUrl = downloadUrl;
            this.prioritized = prioritized;
            this.holder = holder;
            this.tmpPath = tmpPath;
            this.key = key;
            this.fileName = fileName;
            this.extension = extension;
            this.sourceTag = sourceTag;
            this.mixId = mixId;
            this.fileType = fileType;
            this.extra = extra;
            this.saveFile = saveFile;
            this.autoStart = autoStart;
        }
    }

    /** A file and its download record. */
    public static class FileWithDownloadInfo {
        final KGFile file;
        final KGFileDownloadInfo downloadInfo;

        public FileWithDownloadInfo(KGFile file, KGFileDownloadInfo downloadInfo) {
            this.file = file;
            this.downloadInfo = downloadInfo;
        }
    }

    /**
     * Adds the holder's job for the file: the file's engine job is made on its first request (a
     * file without a url gets its urls from the tracker). A request that asks to start at once is
     * queued. Returns the job id.
     */
    public long addRequest(DownloadRequest request) {
        synchronized (lock) {
            FileDownloadJob fileJob = fileJobs.get(request.fileId);
            if (fileJob == null) {
                fileJob = FileDownloadJob.create(this, request.fileId, request.fileSize, request.quality,
                        request.sourceTag, request.fileHash, request.downloadUrl,
                        SourceTypeMapper.toSourceType(request.sourceType), request.musicHash, request.tmpPath,
                        request.key, request.fileName, request.extension, false, request.fileType,
                        request.extra, request.holder.getName(), null, request.mixId, false, false, 0,
                        System.currentTimeMillis(), false, request.saveFile, 0, false);
                fileJob.setDownloader(engine);
                fileJob.setListener(engineCallback);
                if (TextUtils.isEmpty(request.downloadUrl)) {
                    fileJob.setUrlProvider(createUrlProvider(request));
                }
                fileJobs.put(request.fileId, fileJob);
            }
            fileKeys.put(request.fileId, request.key);
            for (DownloadJob2 existing : jobs.values()) {
                if (existing.getFileId() == request.fileId && sameHolder(existing.getHolder(), request.holder)) {
                    if (request.autoStart) {
                        existing.schedule();
                    }
                    return existing.getJobId();
                }
            }
            DownloadState state = fileJob.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED
                    ? DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED : DownloadState.FILE_DOWNLOAD_STATE_STOP;
            DownloadJob2 job = new DownloadJob2(request.fileId, request.prioritized, state, request.holder,
                    false, fileJob, obtainQueue(request.holder), this);
            job.setQueueTag(holderQueueTags.get(request.holder.getType()));
            jobs.put(job.getJobId(), job);
            if (request.autoStart) {
                job.schedule();
            }
            return job.getJobId();
        }
    }

    /** Songs get their urls through the song url request; other files through the tracker cache. */
    private DownloadJob createUrlProvider(DownloadRequest request) {
        if (request.fileType == 1) {
            UrlRequestParams params = UrlRequestParams.create("", request.saveFile ? "download" : "play",
                    false, request.extra, 0, 0, 0, 0);
            return new SongUrlJob(request.fileId, request.musicHash, request.fileName, request.key,
                    AudioQuality.fromCode(request.quality), request.fileHash, false, this, params, false,
                    false, false, request.extra, false);
        }
        return new ResourceUrlJob(request.fileId, request.musicHash, this);
    }

    private DownloadVirtualQueue obtainQueue(FileHolder holder) {
        DownloadVirtualQueue queue = queues.get(holder.getType());
        if (queue == null) {
            queue = new DownloadVirtualQueue(holder.getType(), holder.getName(), this);
            queues.put(holder.getType(), queue);
        }
        return queue;
    }

    public void addFileWithInfo(String key, FileWithDownloadInfo fileWithInfo) {
        synchronized (lock) {
            files.put(key, fileWithInfo);
        }
    }

    /**
     * Marks the file's engine job as done (its file is complete and is not fetched again) or, for
     * false, as stopped so that the next start fetches it anew.
     */
    public void setJobStatus(long fileId, boolean done) {
        synchronized (lock) {
            FileDownloadJob fileJob = fileJobs.get(fileId);
            if (fileJob != null) {
                fileJob.setState(done ? DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED
                        : DownloadState.FILE_DOWNLOAD_STATE_STOP);
            }
        }
    }

    /** Tells the file listeners that the file's holders changed (ok: whether the file could be used). */
    public void notifyHolderChanged(String key, long fileId, FileHolderType[] oldTypes, FileHolderType newType,
                                    boolean ok, KGFile file) {
        int[] codes = new int[(oldTypes != null ? oldTypes.length : 0) + 1];
        for (int i = 0; i < codes.length - 1; i++) {
            codes[i] = oldTypes[i].getCode();
        }
        codes[codes.length - 1] = newType.getCode();
        KGFile known = file != null ? file : findFile(key);
        for (FileEventListener listener : listenersCopy()) {
            try {
                listener.onFileStateChanged(key, known, ok ? 1 : 0, codes);
            } catch (RemoteException e) {
                DebugLog.e(e);
            }
        }
    }

    /**
     * Starts the job: a priority above 0 lets it run at once, ahead of the jobs waiting in its
     * queue; otherwise it waits for its turn. readCache is the caller's wish to read the file while
     * it downloads, which the engine's stream allows either way.
     */
    public void startJob(long jobId, boolean readCache, int priority) {
        setJobPriority(jobId, priority);
    }

    public boolean setJobPriority(long jobId, int priority) {
        DownloadJob2 job;
        synchronized (lock) {
            job = jobs.get(jobId);
            if (job == null) {
                return false;
            }
            if (priority > 0) {
                prioritizedJobs.add(jobId);
            } else {
                prioritizedJobs.remove(jobId);
            }
        }
        if (priority > 0) {
            job.setPrioritized(true);
        } else {
            job.schedule();
        }
        return true;
    }

    /**
     * How many jobs of the holder's queue download at once (DownloadFacade.setHolderTaskType); the
     * queue starts more waiting jobs when the number grows.
     */
    public void addHolderToJob(int maxConcurrent, FileHolder holder) {
        DownloadVirtualQueue queue;
        synchronized (lock) {
            queue = obtainQueue(holder);
        }
        queue.setMaxConcurrent(maxConcurrent);
        dispatch(queue);
    }

    /** The file's priority value, as DownloadFacade.setTaskPriority hands it in. */
    public void setJobModeById(long fileId, int priority) {
        FileDownloadJob fileJob;
        synchronized (lock) {
            fileJob = fileJobs.get(fileId);
        }
        if (fileJob != null) {
            fileJob.setPriorityValue(priority);
        }
    }

    /** The file type of the key's file, as DownloadFacade.setPathFlag hands it in. */
    public void setJobMode(String key, int fileType) {
        List<FileDownloadJob> matching = new ArrayList<>();
        synchronized (lock) {
            for (Map.Entry<Long, String> entry : fileKeys.entrySet()) {
                FileDownloadJob fileJob = fileJobs.get(entry.getKey());
                if (fileJob != null && TextUtils.equals(key, entry.getValue())) {
                    matching.add(fileJob);
                }
            }
        }
        for (FileDownloadJob fileJob : matching) {
            fileJob.setFileType(fileType);
        }
    }

    /** Whether a job of this holder type was started with priority (it then downloads first). */
    public boolean isTopPriority(int holderType) {
        synchronized (lock) {
            for (Long jobId : prioritizedJobs) {
                DownloadJob2 job = jobs.get(jobId);
                if (job != null && job.getHolder().getType() == holderType) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Whether a job of another holder type was started with priority (it runs in the foreground),
     * so that this type ranks one level lower.
     */
    public boolean isForegroundDieType(int holderType) {
        synchronized (lock) {
            for (Long jobId : prioritizedJobs) {
                DownloadJob2 job = jobs.get(jobId);
                if (job != null && job.getHolder().getType() != holderType) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Whether the caller's job (by the job id it holds) was started with priority. */
    public boolean isForeground(long callerId) {
        synchronized (lock) {
            return prioritizedJobs.contains(callerId);
        }
    }

    /** A file's run ended (done, failed or stopped): its queues may start their waiting jobs. */
    public void onCancelFlagReleased() {
        List<DownloadVirtualQueue> waiting;
        synchronized (lock) {
            waiting = new ArrayList<>(queues.values());
        }
        for (DownloadVirtualQueue queue : waiting) {
            dispatch(queue);
        }
    }

    /** The engine downloads over HTTP only (see DownloadEngine), so P2P never answers on its own. */
    public boolean isP2PAutoEnabled() {
        return engine.isP2PEnabled();
    }

    public PreferHost getHostSelector() {
        return hostSelector;
    }

    /**
     * Where the finished file goes, as the directory manager resolves it for the file's holders: a
     * share file (type 23) goes to the share folder, a transformed one gets its transformed name, and
     * a MediaStore target is given relative to the public storage.
     */
    public String resolveTargetPath(String tmpPath, String cachePath, String fileName, String extension, int quality,
                                    int holderTypes, boolean transformed, boolean shareFile, boolean mediaStore) {
        if (directoryManager == null) {
            return null;
        }
        return directoryManager.getDownloadPath(tmpPath, cachePath, fileName, extension, quality, holderTypes,
                shareFile, transformed, mediaStore);
    }

    /** A file's engine job started for these holder types: the file listeners hear it. */
    public void onJobStart(String key, long fileId, int quality, int[] holderTypes) {
        KGFile file = findFile(key);
        for (FileEventListener listener : listenersCopy()) {
            try {
                listener.onFileStateChanged(key, file, DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING.ordinal(),
                        holderTypes);
            } catch (RemoteException e) {
                DebugLog.e(e);
            }
        }
    }

    /** Starts the waiting jobs of the queue, as many as it allows. */
    public void dispatch(final DownloadVirtualQueue queue) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                while (queue.dispatchNext()) {
                    // each call starts one job
                }
            }
        };
        if (handler != null) {
            handler.post(run);
        } else {
            run.run();
        }
    }

    /** A song url request finished (the id is the file id): the file's job goes on with its urls. */
    @Override
    public void onSizeChanged(final long fileId) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                FileDownloadJob fileJob;
                synchronized (lock) {
                    fileJob = fileJobs.get(fileId);
                }
                // A job that checkStart already started (its urls came in time) runs on: a second start would begin
                // its engine worker over while the first run holds the file.
                int running = fileJob == null ? -1 : engine.queryState(fileJob.getFileKey(), null);
                if (fileJob == null || fileJob.getJobs().isEmpty() || running == DownloadState.FILE_DOWNLOAD_STATE_WAITING.ordinal()
                        || running == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING.ordinal()) {
                    return;
                }
                int error = fileJob.updateUrl();
                if (error != 0) {
                    DownloadStateInfo state = new DownloadStateInfo();
                    state.setKey(String.valueOf(fileId));
                    state.setState(DownloadState.FILE_DOWNLOAD_STATE_FAILED.ordinal());
                    state.setError(error);
                    fileJob.fillErrorInfo(state);
                    engineCallback.onDownloadState(String.valueOf(fileId), state);
                }
            }
        };
        if (handler != null) {
            handler.post(run);
        } else {
            run.run();
        }
    }

    /**
     * No listener hears of a queue's busy and idle turns: the interactive listeners' onTaskStarted
     * and onTaskFinished are the disk-full and can't-create-target reports (FileNotifier).
     */
    @Override
    public void onQueueBusy(int queueType) {
    }

    @Override
    public void onQueueIdle(int queueType) {
    }

    public void notifyHolderProgress(long jobId, int holderType, KGDownloadingInfo info) {
        DownloadListener2 listener;
        synchronized (lock) {
            listener = typeCallbacks.get(holderType);
        }
        notifyProgress(listener, jobId, info);
    }

    public void notifyQueueProgress(long jobId, String queueTag, KGDownloadingInfo info) {
        DownloadListener2 listener;
        synchronized (lock) {
            listener = queueCallbacks.get(queueTag);
        }
        notifyProgress(listener, jobId, info);
    }

    public void notifyHolderState(long jobId, int holderType, KGDownloadingInfo info, int errorCode) {
        DownloadListener2 listener;
        synchronized (lock) {
            listener = typeCallbacks.get(holderType);
        }
        notifyState(listener, jobId, info, errorCode);
    }

    public void notifyQueueState(long jobId, String queueTag, KGDownloadingInfo info, int errorCode) {
        DownloadListener2 listener;
        synchronized (lock) {
            listener = queueCallbacks.get(queueTag);
        }
        notifyState(listener, jobId, info, errorCode);
    }

    private void notifyProgress(DownloadListener2 listener, long jobId, KGDownloadingInfo info) {
        if (listener == null) {
            return;
        }
        try {
            listener.onProgressChanged(jobId, info);
        } catch (RemoteException e) {
            DebugLog.e(e);
        }
    }

    private void notifyState(DownloadListener2 listener, long jobId, KGDownloadingInfo info, int errorCode) {
        if (listener == null) {
            return;
        }
        try {
            listener.onStateChanged(jobId, info, errorCode);
        } catch (RemoteException e) {
            DebugLog.e(e);
        }
    }

    public boolean registerCallbackByType(int holderType, DownloadListener2 listener, boolean preload) {
        synchronized (lock) {
            typeCallbacks.put(holderType, listener);
        }
        if (preload) {
            for (DownloadJob2 job : jobsMatching(holderType, null, null)) {
                notifyProgress(listener, job.getJobId(), job.buildDownloadingInfo());
            }
        }
        return true;
    }

    /**
     * The queue tag of a holder type's jobs (DownloadFacade.setHolderExtra): their progress and
     * state go to the listener registered under that tag.
     */
    public void addJobFile(int holderType, String queueTag) {
        synchronized (lock) {
            holderQueueTags.put(holderType, queueTag);
            for (DownloadJob2 job : jobs.values()) {
                if (job.getHolder() != null && job.getHolder().getType() == holderType) {
                    job.setQueueTag(queueTag);
                }
            }
        }
    }

    /** Cancels every job that reports under the queue tag (the owner key of a keyed download queue). */
    public void cancelJobsByQueueTag(String queueTag) {
        if (TextUtils.isEmpty(queueTag)) {
            return;
        }
        for (DownloadJob2 job : jobsCopy()) {
            if (queueTag.equals(job.getQueueTag())) {
                removeJob(job);
            }
        }
    }

    public ShareProvider getShareProvider() {
        return shareProvider;
    }

    public boolean registerCallbackByQueue(String queueTag, DownloadListener2 listener, boolean preload) {
        synchronized (lock) {
            queueCallbacks.put(queueTag, listener);
        }
        if (preload) {
            for (DownloadJob2 job : jobsCopy()) {
                if (TextUtils.equals(queueTag, job.getQueueTag())) {
                    notifyProgress(listener, job.getJobId(), job.buildDownloadingInfo());
                }
            }
        }
        return true;
    }

    public void removeCallbackType(int holderType) {
        synchronized (lock) {
            typeCallbacks.remove(holderType);
        }
    }

    public void addQueueListener(FileEventListener listener) {
        synchronized (lock) {
            if (!queueListeners.contains(listener)) {
                queueListeners.add(listener);
            }
        }
    }

    public void removeQueueListener(FileEventListener listener) {
        synchronized (lock) {
            queueListeners.remove(listener);
        }
    }

    public void addProgressListener(FileInteractiveEventListener listener) {
        synchronized (lock) {
            if (!progressListeners.contains(listener)) {
                progressListeners.add(listener);
            }
        }
    }

    public boolean isDownloading(long fileId) {
        synchronized (lock) {
            FileDownloadJob fileJob = fileJobs.get(fileId);
            return fileJob != null && fileJob.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING;
        }
    }

    public boolean isJobFinished(long jobId) {
        synchronized (lock) {
            DownloadJob2 job = jobs.get(jobId);
            return job != null && (job.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED
                    || job.getEngineJob().isDone());
        }
    }

    /** Whether the holder waits for or downloads the file of this key. */
    public boolean hasTask(String key, FileHolder holder) {
        for (DownloadJob2 job : jobsMatching(holder.getType(), holder.getName(), key)) {
            if (isActive(job)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFileDownloadingByKey(String key, String holderName) {
        for (DownloadJob2 job : jobsCopy()) {
            if (TextUtils.equals(holderName, job.getHolder().getName())
                    && TextUtils.equals(key, keyOf(job)) && isActive(job)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFileDownloading(KGFile file, FileHolder holder) {
        return file != null && !jobsOfFile(file.getFileId(), holder).isEmpty()
                && isDownloading(file.getFileId());
    }

    public boolean hasHolder(long fileId, FileHolder holder) {
        return !jobsOfFile(fileId, holder).isEmpty();
    }

    /** The file key is now newKey (the tracker answered with the file's own hash). */
    public boolean replaceJobKey(String newKey, String oldKey) {
        boolean replaced = false;
        synchronized (lock) {
            for (Map.Entry<Long, String> entry : fileKeys.entrySet()) {
                if (TextUtils.equals(oldKey, entry.getValue())) {
                    entry.setValue(newKey);
                    replaced = true;
                }
            }
            FileWithDownloadInfo file = files.remove(oldKey);
            if (file != null) {
                files.put(newKey, file);
            }
        }
        return replaced;
    }

    /** Stops and drops the holder's job for the key; the tmp file goes too unless it is kept. */
    public boolean cancelByHolder(String key, FileHolder holder, boolean keepTmpPath) {
        List<DownloadJob2> matching = jobsMatching(holder.getType(), holder.getName(), key);
        for (DownloadJob2 job : matching) {
            FileDownloadJob fileJob = job.getEngineJob();
            removeJob(job);
            if (!keepTmpPath && jobsOfFile(fileJob.getFileId(), null).isEmpty()) {
                fileJob.deleteCache();
            }
        }
        return !matching.isEmpty();
    }

    public boolean cancelJobById(long jobId) {
        DownloadJob2 job;
        synchronized (lock) {
            job = jobs.get(jobId);
        }
        if (job == null) {
            return false;
        }
        removeJob(job);
        return true;
    }

    public void clearHolder(FileHolder holder) {
        for (DownloadJob2 job : jobsMatching(holder.getType(), holder.getName(), null)) {
            removeJob(job);
        }
    }

    public void removeHolderFromJob(long fileId, FileHolder holder) {
        for (DownloadJob2 job : jobsOfFile(fileId, holder)) {
            removeJob(job);
        }
    }

    public boolean removeHolderOfJob(long fileId, FileHolder holder) {
        List<DownloadJob2> matching = jobsOfFile(fileId, holder);
        for (DownloadJob2 job : matching) {
            removeJob(job);
        }
        return !matching.isEmpty();
    }

    /** Stops the holder's jobs; they stay and can be started again. */
    public boolean stopHolderJobs(FileHolder holder) {
        List<DownloadJob2> matching = jobsMatching(holder.getType(), holder.getName(), null);
        for (DownloadJob2 job : matching) {
            job.stopDefault();
            job.release();
        }
        return !matching.isEmpty();
    }

    public boolean setJobPaused(String key, boolean pause) {
        List<DownloadJob2> matching = jobsMatching(-1, null, key);
        for (DownloadJob2 job : matching) {
            if (pause) {
                job.stopDefault();
                job.release();
            } else {
                job.schedule();
            }
        }
        return !matching.isEmpty();
    }

    public void removeByType(int holderType) {
        for (DownloadJob2 job : jobsMatching(holderType, null, null)) {
            removeJob(job);
        }
    }

    public void removeJobByKey(String key) {
        for (DownloadJob2 job : jobsMatching(-1, null, key)) {
            removeJob(job);
        }
        synchronized (lock) {
            files.remove(key);
        }
    }

    /** Drops every job of the file and its engine job. */
    public void removeJobById(long fileId) {
        for (DownloadJob2 job : jobsOfFile(fileId, null)) {
            removeJob(job);
        }
        synchronized (lock) {
            fileJobs.remove(fileId);
            fileKeys.remove(fileId);
        }
    }

    /**
     * The files of these keys were deleted for the holder type (the first keys unfinished, the
     * second finished): their jobs go, and the file listeners hear the batch.
     */
    public void removeJobFiles(int holderType, String[] unfinishedKeys, String[] finishedKeys) {
        for (String key : unfinishedKeys) {
            removeJobByKey(key);
        }
        for (String key : finishedKeys) {
            removeJobByKey(key);
        }
        for (FileEventListener listener : listenersCopy()) {
            try {
                listener.onBatchResult(holderType, unfinishedKeys, finishedKeys);
            } catch (RemoteException e) {
                DebugLog.e(e);
            }
        }
    }

    public long findIdByJobId(long jobId) {
        synchronized (lock) {
            DownloadJob2 job = jobs.get(jobId);
            return job != null ? job.getFileId() : -1;
        }
    }

    public KGDownloadingInfo getDownloadingInfo(long jobId) {
        DownloadJob2 job;
        synchronized (lock) {
            job = jobs.get(jobId);
        }
        return job != null ? job.buildDownloadingInfo() : null;
    }

    public List<KGDownloadingInfo> getDownloadingInfos(FileHolder holder) {
        return toInfos(jobsMatching(holder.getType(), holder.getName(), null));
    }

    public List<KGDownloadingInfo> getDownloadingInfosByType(int holderType) {
        return toInfos(jobsMatching(holderType, null, null));
    }

    public List<KGDownloadingInfo> getAllDownloadingInfos() {
        return toInfos(jobsCopy());
    }

    /** The download state of every file key the manager holds a job for. */
    public Map getJobMap() {
        HashMap<String, KGDownloadingInfo> map = new HashMap<>();
        for (DownloadJob2 job : jobsCopy()) {
            String key = keyOf(job);
            if (key != null) {
                map.put(key, job.buildDownloadingInfo());
            }
        }
        return map;
    }

    public int getJobCount(int holderType) {
        synchronized (lock) {
            DownloadVirtualQueue queue = queues.get(holderType);
            return queue != null ? queue.totalJobCount() : 0;
        }
    }

    /** Lets every queue run again and starts their waiting jobs. */
    public void startDownloadQueue() {
        for (DownloadVirtualQueue queue : queuesCopy()) {
            queue.allowDownloading();
        }
    }

    /**
     * FileManager.pauseAll's call: every queue holds, its running jobs stop and wait, until
     * startDownloadQueue lets them run again.
     */
    public void resumeAllDownloads() {
        for (DownloadVirtualQueue queue : queuesCopy()) {
            queue.disallowDownloading();
        }
    }

    /** Empties every queue: its waiting and running jobs stop. */
    public void clearDownloadQueue() {
        for (DownloadVirtualQueue queue : queuesCopy()) {
            queue.cancelAll();
        }
    }

    /** Stops every job and engine download (the service is shutting down). */
    public void stopAllJobs() {
        clearDownloadQueue();
        for (DownloadJob2 job : jobsCopy()) {
            if (job.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING
                    || job.getState() == DownloadState.FILE_DOWNLOAD_STATE_WAITING) {
                job.stopDefault();
            }
        }
    }

    /** The network changed (116 wifi, 118 mobile, 109 none): the progress listeners hear the code. */
    public void setNetworkType(int networkType) {
        if (this.networkType == networkType) {
            return;
        }
        this.networkType = networkType;
        for (FileInteractiveEventListener listener : progressListenersCopy()) {
            try {
                listener.onStatusCode(networkType);
            } catch (RemoteException e) {
                DebugLog.e(e);
            }
        }
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public DownloadEngine getDownloadEngine() {
        return engine;
    }

    /** What the engine and the job know of the file's download, for a diagnosis. */
    public String describeJob(long fileId) {
        FileDownloadJob fileJob;
        synchronized (lock) {
            fileJob = fileJobs.get(fileId);
        }
        if (fileJob == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("state:").append(fileJob.getState()).append(", network:").append(networkName)
                .append(", engine:").append(fileJob.getEngineInfo());
        for (String entry : fileJob.getLogEntries()) {
            sb.append('\n').append(entry);
        }
        return sb.toString();
    }

    private void removeJob(DownloadJob2 job) {
        if (job.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING
                || job.getState() == DownloadState.FILE_DOWNLOAD_STATE_WAITING) {
            job.stopDefault();
        }
        job.release();
        synchronized (lock) {
            jobs.remove(job.getJobId());
            prioritizedJobs.remove(job.getJobId());
        }
    }

    private static boolean sameHolder(FileHolder a, FileHolder b) {
        return a.getType() == b.getType() && TextUtils.equals(a.getName(), b.getName());
    }

    private static boolean isActive(DownloadJob2 job) {
        return job.getState() == DownloadState.FILE_DOWNLOAD_STATE_WAITING
                || job.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING;
    }

    private String keyOf(DownloadJob2 job) {
        return keyOfFile(job.getFileId());
    }

    private String keyOfFile(long fileId) {
        synchronized (lock) {
            return fileKeys.get(fileId);
        }
    }

    private KGFile findFile(String key) {
        synchronized (lock) {
            FileWithDownloadInfo file = files.get(key);
            return file != null ? file.file : null;
        }
    }

    /** The jobs of a holder type (-1: any), holder name (null: any) and file key (null: any). */
    private List<DownloadJob2> jobsMatching(int holderType, String holderName, String key) {
        List<DownloadJob2> result = new ArrayList<>();
        for (DownloadJob2 job : jobsCopy()) {
            if (holderType != -1 && job.getHolder().getType() != holderType) {
                continue;
            }
            if (holderName != null && !TextUtils.equals(holderName, job.getHolder().getName())) {
                continue;
            }
            if (key != null && !TextUtils.equals(key, keyOf(job))) {
                continue;
            }
            result.add(job);
        }
        return result;
    }

    private List<DownloadJob2> jobsOfFile(long fileId, FileHolder holder) {
        List<DownloadJob2> result = new ArrayList<>();
        for (DownloadJob2 job : jobsCopy()) {
            if (job.getFileId() == fileId && (holder == null || sameHolder(job.getHolder(), holder))) {
                result.add(job);
            }
        }
        return result;
    }

    private static List<KGDownloadingInfo> toInfos(List<DownloadJob2> jobs) {
        List<KGDownloadingInfo> infos = new ArrayList<>();
        for (DownloadJob2 job : jobs) {
            infos.add(job.buildDownloadingInfo());
        }
        return infos;
    }

    private List<DownloadJob2> jobsCopy() {
        synchronized (lock) {
            return new ArrayList<>(jobs.values());
        }
    }

    private List<DownloadVirtualQueue> queuesCopy() {
        synchronized (lock) {
            return new ArrayList<>(queues.values());
        }
    }

    private List<FileEventListener> listenersCopy() {
        synchronized (lock) {
            return new ArrayList<>(queueListeners);
        }
    }

    private List<FileInteractiveEventListener> progressListenersCopy() {
        synchronized (lock) {
            return new ArrayList<>(progressListeners);
        }
    }

    /**
     * Hears the engine (and the jobs' own reports), keyed by file id, and hands each report to the
     * file's job on the manager's looper. A finished download is stored as done at the path it was
     * moved to; a failed one first gets the cache-dir recovery's chance to go on in another dir.
     */
    private class EngineCallback implements Engine.TaskCallback {
        @Override
        public boolean needsRedownload(String path) {
            synchronized (lock) {
                for (FileDownloadJob fileJob : fileJobs.values()) {
                    if (TextUtils.equals(path, fileJob.getTmpPath())) {
                        return !fileJob.getFileEntity().canResume();
                    }
                }
            }
            return false;
        }

        @Override
        public void onDownloadStatus(final String key, final DownloadStatusInfo status) {
            post(new Runnable() {
                @Override
                public void run() {
                    FileDownloadJob fileJob = jobOf(key);
                    if (fileJob != null) {
                        fileJob.onStatusUpdate(status);
                        notifyFileProgress(fileJob, status);
                    }
                }
            });
        }

        @Override
        public void onDownloadState(final String key, final DownloadStateInfo state) {
            post(new Runnable() {
                @Override
                public void run() {
                    FileDownloadJob fileJob = jobOf(key);
                    if (fileJob != null) {
                        handleState(fileJob, state);
                    }
                }
            });
        }

        private void post(Runnable run) {
            if (handler != null) {
                handler.post(run);
            } else {
                run.run();
            }
        }

        private FileDownloadJob jobOf(String key) {
            try {
                long fileId = Long.parseLong(key);
                synchronized (lock) {
                    return fileJobs.get(fileId);
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    private void handleState(FileDownloadJob fileJob, DownloadStateInfo state) {
        DownloadState newState = DownloadState.values()[state.getState()];
        List<DownloadJob2> holders = jobsOfFile(fileJob.getFileId(), null);
        if (newState == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
            if (CacheDirManager.getInstance().handleDownloadError(engine, fileJob, state)) {
                return;
            }
            fileJob.fillErrorInfo(state);
        }
        fileJob.attachStatistics(state);
        fileJob.onStateChanged(newState, state.getFailCode(), state);
        if (newState == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
            // The file is complete for every holder, also for those still waiting for their turn.
            String path = TextUtils.isEmpty(state.getTargetPath()) ? fileJob.getTmpPath() : state.getTargetPath();
            long size = fileJob.getFileEntity().getFileSize();
            KGFileDao.updatePath(fileJob.getFileId(), path);
            DownloadInfoDao.updateDownloadState(fileJob.getFileId(), 1, path);
            DownloadInfoDao.updateSizes(fileJob.getFileId(), size, size);
            for (DownloadJob2 job : holders) {
                job.setState(DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED);
                job.notifyState(0);
                job.release();
            }
        } else if (newState == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
            // The job has told the holders it ran for; they leave their queues.
            for (DownloadJob2 job : holders) {
                if (job.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                    job.release();
                }
            }
        } else {
            for (DownloadJob2 job : holders) {
                if (fileJob.getJobs().containsKey(job.getJobId())) {
                    job.notifyState(0);
                }
            }
        }
        notifyFileState(fileJob, newState, state);
        for (DownloadVirtualQueue queue : queuesCopy()) {
            dispatch(queue);
        }
    }

    private void notifyFileProgress(FileDownloadJob fileJob, DownloadStatusInfo status) {
        String key = keyOfFile(fileJob.getFileId());
        KGFile file = findFile(key);
        int[] codes = holderCodes(fileJob);
        for (FileEventListener listener : listenersCopy()) {
            try {
                listener.onDownloadProgress(key, file, fileJob.getState().ordinal(), codes,
                        fileJob.getVirtualProgress(), (int) status.getSpeedNow(), null);
            } catch (RemoteException e) {
                DebugLog.e(e);
            }
        }
    }

    private void notifyFileState(FileDownloadJob fileJob, DownloadState newState, DownloadStateInfo state) {
        String key = keyOfFile(fileJob.getFileId());
        KGFile file = findFile(key);
        int[] codes = holderCodes(fileJob);
        boolean finished = newState == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED
                || newState == DownloadState.FILE_DOWNLOAD_STATE_FAILED;
        for (FileEventListener listener : listenersCopy()) {
            try {
                if (finished) {
                    listener.onDownloadFinished(key, file, codes, newState.ordinal(),
                            newState == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED, state.getStatistics());
                } else {
                    listener.onDownloadStateChanged(key, file, newState.ordinal(), codes, state.getFailCode(),
                            state.getStatistics());
                }
            } catch (RemoteException e) {
                DebugLog.e(e);
            }
        }
    }

    private int[] holderCodes(FileDownloadJob fileJob) {
        List<DownloadJob2> holders = jobsOfFile(fileJob.getFileId(), null);
        int[] codes = new int[holders.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = holders.get(i).getHolder().getType();
        }
        return codes;
    }
}
