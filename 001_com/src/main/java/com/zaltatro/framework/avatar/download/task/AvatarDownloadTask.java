/*
 * Manages the image downloads for one avatar: a single small-avatar task plus a set of full-screen
 * or album tasks, all built from an AvatarDownloadState. The prepare methods build tasks from the
 * state. The start methods record the listener and hand the tasks to an ExecutorService. Each task
 * reports its terminal status back through fullListener or smallListener, which update shared
 * counters under lock and then call an AvatarDownloadListener for per-image results, the first
 * full success, per-key completion, the end of all full tasks and the end of both sides. Prepare
 * must run before start, because start only submits tasks already built; cancel drops both sides.
 */
package com.zaltatro.framework.avatar.download.task;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zaltatro.android.app.player.cover.CoverTypeHelper.CoverType;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.controller.AvatarAudioController;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.avatar.download.info.AvatarDownloadState;
import com.zaltatro.framework.avatar.download.info.DownloadInfo;
import com.zaltatro.framework.avatar.download.task.base.AbsAvatarDownloadTask;
import com.zaltatro.framework.avatar.download.task.base.AvatarDownloadController;
import com.zaltatro.framework.avatar.download.task.base.AvatarTask;
import com.zaltatro.framework.avatar.entity.AvatarInfo;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class AvatarDownloadTask implements AvatarDownloadController {
    private AvatarDownloadController parent;
    private int id;
    /**
     * Shared by all instances and starting at 1, so the atomic getAndAdd gives each instance a
     * distinct id.
     */
    private static AtomicInteger idGenerator = new AtomicInteger(1);
    /**
     * Number of full or album tasks prepared, minus those that failed; successes are not
     * subtracted, so taskCount minus tasks.size() counts successes so far.
     */
    private int taskCount;
    /**
     * 当前Avatar对应的状态实例
     */
    private AvatarDownloadState state;

    /**
     * Held weakly, so a collected listener silences all callbacks; only the first listener passed
     * to either start method is kept.
     */
    private WeakReference<AvatarDownloadListener> listenerRef;
    /**
     * Guards updates to tasks, indexMap, taskCount and completedCount, which both callers and task
     * status callbacks change.
     */
    private final Object lock = new Object();
    /**
     * 全屏写真、专辑写真任务
     */
    private ArrayMap<String, AvatarTask> tasks;
    /**
     * 记录不同path类型的任务数量，用于统计一个path对应的所有任务完成情况（成功或失败）
     */
    private ArrayMap<String, Integer> indexMap;//同一个path下任务数量

    /**
     * 小头像任务
     */
    private AvatarTask smallTask;

    /**
     * id的{@link AvatarDownloadTask}任务成功个数统计
     */
    private int completedCount;


    /**
     * Takes a fresh id from idGenerator; the task maps stay empty until a prepare method fills
     * them.
     */
    public AvatarDownloadTask(AvatarDownloadState state) {
        taskCount = 0;
        id = 0;
        tasks = new ArrayMap<>();
        indexMap = new ArrayMap<>();
        completedCount = 0;
        this.id = idGenerator.getAndAdd(1);
        this.state = state;
    }

    /**
     * Snapshots the prepared tasks under lock and shuffles them, so they are submitted in random
     * order and the executor never iterates the live map. The listener is stored before any task
     * is submitted, so early results can reach it.
     */
    @Override
    public void startFullTasks(ExecutorService executorService, AvatarDownloadListener listener) {
        if (DebugLog.isDebug()) {
            DebugLog.e("FullAvatarDownload", "全屏写真任务开始:" + getAvatarId());
        }
        ArrayList<AvatarTask> list;
        synchronized (lock) {
            list = new ArrayList<>(tasks.values());
            Collections.shuffle(list);
        }
        if (this.listenerRef == null) {
            this.listenerRef = new WeakReference<>(listener);
        }
        for (AvatarTask task : list) {
            executorService.execute(task);
        }
    }

    /**
     * Runs the task built by prepareSmallTask; if none was built, only the listener is recorded.
     */
    @Override
    public void startSmallTask(ExecutorService executorService, AvatarDownloadListener listener) {
        if (DebugLog.isDebug()) {
            DebugLog.e("SmallAvatarDownload", "小头像任务开始:" + getAvatarId());
        }
        if (this.listenerRef == null) {
            this.listenerRef = new WeakReference<>(listener);
        }
        AvatarTask task = this.smallTask;
        if (task != null)
            executorService.execute(task);
    }

    /**
     * Builds the small task only when the state is visible and default, and otherwise clears
     * smallTask and returns false. The download result supplies the URL from its name, the
     * resource id from its error code and the local path; an empty name or a zero error code means
     * no task. A non-null AvatarInfo overrides the save path and thumb URL, and the result's
     * success flag picks ThumbAvatarDownloadTask over OriginalAvatarDownloadTask.
     */
    @Override
    public boolean prepareSmallTask() {
        if (!state.isVisible()) {
            return false;
        }

        if (state.isDefault()) {
            AvatarDownloadState.DownloadResult info = state.getDownloadInfo();
            if (DebugLog.isDebug()) {
                DebugLog.e("SmallAvatarDownload", "小头像装配下载任务:" + getAvatarId());
            }
            if (info == null || TextUtils.isEmpty(info.getName())) {
                this.smallTask = null;
                return false;
            }

            int resId = info.getErrorCode();
            String thumbUrl = info.getName();
            String savePath = info.getLocalPath();
            if (TextUtils.isEmpty(thumbUrl) || resId == 0) {
                this.smallTask = null;
                return false;
            }
            DownloadInfo smallInfo = new DownloadInfo(resId, savePath, thumbUrl, "");
            AvatarInfo avatarInfo = state.getAvatarInfo();
            if (avatarInfo != null) {
                smallInfo.setSavePath(avatarInfo.getSavePath());
                smallInfo.setThumbUrl(avatarInfo.getThumbUrl());
            }
            if (info.isSuccess()) {
                this.smallTask = new ThumbAvatarDownloadTask(smallInfo, smallListener);
            } else {
                this.smallTask = new OriginalAvatarDownloadTask(smallInfo, smallListener);
            }
            return true;
        }
        this.smallTask = null;
        return false;
    }

    /**
     * Fills tasks according to the playback info and returns whether any full or album tasks are
     * pending. None and Run add nothing, so the result then depends only on tasks prepared earlier
     * and not yet cancelled.
     */
    @Override
    public boolean prepareFullTasks() {

        if (DebugLog.isDebug()) {
            DebugLog.e("FullAvatarDownload", "全屏写真/专辑写真 装配下载任务:" + getAvatarId());
        }

        switch (state.getPlaybackInfo()) {
            case None:
            case Run:
                break;
            case FullScreen:
                // An absent or empty entity list ends preparation with false, even if earlier
                // tasks are still pending.
                if (CollectionUtils.isEmpty(state.getPathEntities())) {
                    return false;
                }
                for (AvatarPathEntity info : state.getPathEntities()) {
                    boolean hdAvailable = info.isHashMode();
                    List<String> urlList = info.getImagePaths();
                    List<String> thumbs = info.getImageHashes();
                    int resId = info.getAuthorId();
                    String savePath = info.getAuthorName();

                    if (CollectionUtils.isEmpty(urlList)) {
                        continue;
                    }

                    synchronized (lock) {
                        int index = 0;
                        // index counts only non-empty URLs, so thumbs are paired by that count
                        // rather than by the URL's position in urlList; a missing thumb becomes an
                        // empty string.
                        for (String url : urlList) {
                            if (TextUtils.isEmpty(url)) {
                                continue;
                            }

                            String thumb = "";
                            if (thumbs != null && index < thumbs.size()) {
                                thumb = thumbs.get(index);
                            }

                            DownloadInfo downloadInfo = new DownloadInfo(resId, savePath, url, thumb);
                            downloadInfo.setHdAvailable(hdAvailable);
                            // P2P is enabled for every URL of an entity except the first one kept.
                            downloadInfo.setP2pEnabled(index != 0);

                            AbsAvatarDownloadTask task;
                            // A positive priority yields a FullAvatarDownloadTask with a
                            // priority-based etag. Otherwise a SmallAvatarDownloadTask carries the
                            // playback info as its callback and an etag built from resId and
                            // savePath.
                            if (info.getPriority() > 0) {
                                downloadInfo.setPriority(info.getPriority());
                                downloadInfo.setEtag(AvatarUtils.buildPriorityEtag(downloadInfo.getPriority()));
                                task = new FullAvatarDownloadTask(downloadInfo, fullListener);
                            } else {
                                downloadInfo.setCallback(state.getPlaybackInfo());
                                downloadInfo.setEtag(AvatarUtils.buildEtag(resId, savePath));
                                task = new SmallAvatarDownloadTask(downloadInfo, fullListener);
                            }
                            // Keyed by URL, so a URL already present replaces its earlier task and
                            // does not grow the map.
                            tasks.put(url, task);
                            index++;

                        }

                        // The growth of tasks since the last entity is this entity's task count.
                        // For example, with taskCount 3 and an entity adding 2 new URLs,
                        // tasks.size() is 5, so savePath maps to 2 and taskCount becomes 5.
                        // Entities sharing a savePath overwrite each other's count.
                        indexMap.put(savePath, tasks.size() - taskCount);
                        taskCount = tasks.size();
                    }
                }
                break;
            case Album: {
                // prepareOriginalTask returns true when it built nothing, which makes the whole
                // preparation return false.
                if (prepareOriginalTask()) return false;
                break;
            }
            default:
                ErrorReporter.report("not support operation");
                break;
        }

        return taskCount > 0;
    }

    /**
     * Adds one album task for the avatar's URL, with an etag built from its save path, and records
     * it under the thumb URL in indexMap. Returns true when there is no AvatarInfo or no URL, and
     * false once the task is added.
     */
    private boolean prepareOriginalTask() {
        AvatarInfo info = state.getAvatarInfo();
        if (info == null || TextUtils.isEmpty(info.getUrl())) {
            return true;
        }
        synchronized (lock) {
            DownloadInfo downloadInfo = new DownloadInfo(0, null, info.getUrl(), "");
            downloadInfo.setSavePath(info.getSavePath());
            downloadInfo.setThumbUrl(info.getThumbUrl());
            downloadInfo.setEtag(AvatarUtils.buildOriginalEtag(info.getSavePath()));
            downloadInfo.setCallback(state.getPlaybackInfo());
            ThumbAvatarDownloadTask task = new ThumbAvatarDownloadTask(downloadInfo, fullListener);
            tasks.put(info.getUrl(), task);
            indexMap.put(info.getThumbUrl(), tasks.size() - taskCount);
            taskCount = tasks.size();
        }
        return false;
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            cancelSmallTask();
            cancelFullTasks();
        }
    }

    private void cancelFullTasks() {
        taskCount = 0;
        if (isTasksEmpty()) {
            return;
        }


        for (int i = 0; i < tasks.size(); i++) {
            tasks.valueAt(i).cancel();
        }
        // indexMap is cleared with tasks and taskCount is reset so that no stale per-path counts
        // remain.
        tasks.clear();
        indexMap.clear();

        if (DebugLog.isDebug()) {
            DebugLog.e("FullAvatarDownload", "全屏写真放弃任务:" + getAvatarId());
        }
    }

    private void cancelSmallTask() {
        // A small task that has already reached a terminal status is not cancelled again.
        // smallTask is cleared in every case, which makes isFinished true afterwards.
        if (!isFinished()) {
            AvatarTask task = this.smallTask;
            if (task != null) {
                task.cancel();
                if (DebugLog.isDebug()) {
                    DebugLog.e("SmallAvatarDownload", "小头像放弃任务:" + getAvatarId());
                }
            }
        }
        this.smallTask = null;
    }


    /**
     * Delivers one terminal full or album result, using flags that fullListener computed under
     * lock. Without a live listener it returns at once, so the retry credit, the indexMap count
     * and the finish callbacks are all skipped for this result.
     */
    private void dispatchResult(int status, String thumbUrl, String etag, String key, int flag, int retry, CoverType type,
                                boolean firstSuccess, boolean tasksEmpty, boolean hasResults) {

        if (listenerRef == null || listenerRef.get() == null) {
            return;
        }

        AvatarDownloadListener listener = listenerRef.get();

        AvatarAudioController cacheInfo = getAudioController();
        if (cacheInfo != null) {
            // Retries are credited to the full-screen or album counter according to the
            // controller's current mode; in neither mode they are not recorded.
            if (retry > 0) {
                if (cacheInfo.isFullScreenMode()) {
                    cacheInfo.addFullScreenRetry(retry);
                } else if (cacheInfo.isAlbumMode()) {
                    cacheInfo.addAlbumRetry(retry);
                }
            }
        }

        // Status 4 is success and 3 is failure. Only successes raise completedCount, which decides
        // hasResults in onTaskFinished.
        if (status == 4) {
            // The listener's isDefault argument receives isSelected() here.
            listener.onAvatarDownloadResult(getAvatarId(), isSelected(), thumbUrl, etag,
                    key, flag, type);
        }


        // Failed tasks are removed from tasks and also taken off taskCount, while successful ones
        // are only removed, so this difference is the number of successes so far. Equal to 1 on a
        // success means this is the first success, so onFullAvatarSuccess fires once. For example,
        // with 3 tasks where the first fails (2 - 2 = 0) and the second succeeds (2 - 1 = 1), it
        // fires on the second.
        if (firstSuccess) {
            listener.onFullAvatarSuccess(getAvatarId(), isDownloaded(), thumbUrl, isLocal(), getNetworkResponse(),
                    getAudioController());
        }

        synchronized (lock) {
            if (indexMap != null) {
                // A success clears the delayed flag on every task still pending.
                if (status == 4) {
                    for (AvatarTask task : tasks.values()) {
                        task.setDelayed(false);
                    }
                }
                // The count for key drops by one and is clamped at zero. A key that was never
                // recorded leaves count at 0, so onSingerPhotoFinished is reported for it straight away.
                int count = 0;
                if (indexMap.containsKey(key)) {
                    count = Math.max(0, indexMap.get(key) - 1);
                    indexMap.put(key, count);
                }
                if (count == 0) {
                    listener.onSingerPhotoFinished(getAvatarId(), key, flag);
                }
            }
        }

        // onTaskFinished fires when the last full or album task leaves the map. onTaskCanceled also
        // needs the small task to be finished. Otherwise the small listener reports onTaskCanceled when
        // it ends.
        if (tasksEmpty) {
            // isDownloaded() is passed as the hasOriginal argument.
            listener.onTaskFinished(getAvatarId(), isDownloaded(), hasResults,
                    isLocal(), getNetworkResponse(), getAudioController(), this);

            if (isFinished()) {
                listener.onTaskCanceled(getId(), getAvatarId());
            }
        }

    }

    private boolean finished;

    public boolean isFinished() {
        // A manager with no small task prepared counts as finished, so the full side alone can
        // trigger onTaskCanceled.
        return finished || smallTask == null;
    }

    /**
     * Set to true by smallListener once the small task reaches a terminal status.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Does not take lock itself; fullListener and cancelFullTasks call it while holding lock.
     */
    private boolean isTasksEmpty() {
        return tasks.size() == 0;
    }

    @Override
    public AvatarDownloadController getParent() {
        return parent;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getAvatarId() {
        return state.getAvatarId();
    }

    @Override
    public String getPath() {
        return state.getPath();
    }

    @Override
    public AvatarAudioController getAudioController() {
        return state.getCacheInfo();
    }

    public NetworkResponse getNetworkResponse() {
        return state.getNetworkRequest();
    }

    @Override
    public boolean isLocal() {
        return state.isLocal();
    }

    public boolean isDownloaded() {
        return state.isDownloaded();
    }

    public boolean isSelected() {
        return state.isSelected();
    }

    public boolean isDefault() {
        return state.isDefault();
    }

    /**
     * 任务(小头像、全屏写真、原始图)是否到达终态
     */
    private boolean isTerminalStatus(int status) {
        // 4：成功，3：失败
        return status == 4
                || status == 3;
    }


    /**
     * Handles status changes of every full and album task and ignores non-terminal statuses. On a
     * terminal status the task is removed by URL; a failure lowers taskCount and a success raises
     * completedCount.
     */
    private AbsAvatarDownloadTask.TaskStatusListener fullListener = new AbsAvatarDownloadTask.TaskStatusListener() {
        @Override
        public void onStatusChanged(DownloadInfo info, int status) {
            String thumb = info.getThumbUrl();
            String url = info.getUrl();
            String key = info.getKey();
            String etag = info.getEtag();
            CoverType type = info.getCallback();
            int flag = info.getRequestId();
            int retry = info.getRetryCount();
            if (isTerminalStatus(status)) {
                boolean firstSuccess;
                boolean tasksEmpty;
                boolean hasResults;
                synchronized (lock) {
                    tasks.remove(url);
                    if (status == 3) {
                        taskCount--;
                    } else {
                        completedCount++;
                    }
                    // Read under the lock, so one task alone sees the first success and the empty
                    // map; the listener is called outside it.
                    firstSuccess = status == 4 && taskCount - tasks.size() == 1;
                    tasksEmpty = isTasksEmpty();
                    // True once any full or album task has succeeded since construction.
                    hasResults = completedCount > 0;
                }
                dispatchResult(status, thumb, etag, key, flag, retry, type, firstSuccess, tasksEmpty, hasResults);
            }
        }
    };

    /**
     * Handles the small task's terminal status. It credits retries to the small counter, reports
     * success or failure, marks the small side finished and, when no full or album tasks remain,
     * reports onTaskCanceled.
     */
    private AbsAvatarDownloadTask.TaskStatusListener smallListener = new AbsAvatarDownloadTask.TaskStatusListener() {
        @Override
        public void onStatusChanged(DownloadInfo info, int status) {

            int retry = info.getRetryCount();

            if (isTerminalStatus(status)) {
                // With no live listener it returns before setFinished, so finished stays false.
                if (listenerRef == null || listenerRef.get() == null) {
                    return;
                }

                AvatarDownloadListener listener = listenerRef.get();
                AvatarAudioController cacheInfo = getAudioController();
                if (retry > 0 && cacheInfo != null) {
                    cacheInfo.addSmallRetry(retry);
                }

                if (status == 4) {
                    listener.onSmallAvatarSuccess(getAvatarId(), isDefault(), info.getUrl(), info.getThumbUrl(),
                            info.getRequestId(), info.getKey(), getNetworkResponse(), cacheInfo);
                }

                if (status == 3) {
                    listener.onSmallAvatarFailure(getAvatarId(), isDefault(), info.getUrl(), info.getThumbUrl(),
                            info.getRequestId(), info.getKey(), getNetworkResponse(), cacheInfo);
                }
                setFinished(true);

                // Pairs with the check in dispatchResult: whichever side ends last sees the other
                // one done and reports onTaskCanceled. With no full tasks prepared, it fires as
                // soon as the small task ends.
                if (isTasksEmpty()) {
                    listener.onTaskCanceled(getId(), getAvatarId());
                }

            }
        }
    };

    /**
     * Receives results from both status listeners. Each callback gets the avatar id, and
     * onTaskCanceled also gets the manager id.
     */
    public interface AvatarDownloadListener {

        void onAvatarDownloadResult(String id, boolean isDefault, String url, String thumb, String key, int flag,
                            CoverType callback);

        void onSmallAvatarSuccess(String id, boolean isDefault, String url,
                           String thumb, int flag, String key, NetworkResponse response,
                           AvatarAudioController cacheInfo);

        void onFullAvatarSuccess(String id, boolean isDownloaded, String thumb, boolean isLocal, NetworkResponse response,
                               AvatarAudioController cacheInfo);

        void onSmallAvatarFailure(String id, boolean isDefault, String url,
                           String thumb, int flag, String key, NetworkResponse response,
                           AvatarAudioController cacheInfo);

        /**
         * hasResults is true when at least one full or album task succeeded.
         */
        void onTaskFinished(String id, boolean hasOriginal, boolean hasResults,
                           boolean isLocal, NetworkResponse response, AvatarAudioController cacheInfo,
                           AvatarDownloadController controller);

        void onTaskCanceled(int managerId, String id);

        /**
         * key is the DownloadInfo key whose indexMap count reached zero, or a key never recorded
         * there.
         */
        void onSingerPhotoFinished(String id, String key, int flag);
    }
}
