/*
 * Keeps at most one current AvatarDownloadController and runs its small-avatar and full-avatar
 * work on a shared two-thread pool. submitTask drops a duplicate local request; otherwise it
 * cancels the previous task, installs the new one and starts both parts, clearing again when
 * neither part has work. The shared listener turns task results into EventBus events, cache
 * entries and database records. It resubmits a finished task's parent and clears the current task
 * when its own cancellation is reported. currentTask and the queue are changed only while holding
 * lock.
 */
package com.zaltatro.framework.avatar.download;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.AvatarDownloadErrorEvent;
import com.zaltatro.framework.avatar.controller.AvatarAudioController;
import com.zaltatro.framework.avatar.cache.AvatarCacheManager;
import com.zaltatro.framework.avatar.cache.event.FullAvatarDownloadEvent;
import com.zaltatro.framework.avatar.cache.event.SmallAvatarDownloadEvent;
import com.zaltatro.framework.avatar.download.task.AvatarDownloadTask;
import com.zaltatro.framework.avatar.download.task.base.AvatarDownloadController;
import com.zaltatro.framework.avatar.protocol.AvatarDownloadApm;
import com.zaltatro.framework.database.AvatarRecordDao;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 全屏写真存储任务维护
 * 
 */
public class AvatarDownloadManager {
    /**
     * Work queue of the executor; clearTasks empties it, which drops runnables not yet started,
     * while running work is stopped only through currentTask.cancel().
     */
    private LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    // 任务池
    private ExecutorService executor;
    // 当前任务
    private AvatarDownloadController currentTask;
    // 锁对象
    private final Object lock = new Object();
    // 回调实现
    private AvatarDownloadTask.AvatarDownloadListener callback = new AvatarDownloadTask.AvatarDownloadListener() {

        // Only trail results post an event, and its path comes from AvatarCacheManager's current
        // full-avatar path rather than savePath; the event's flag is the negation of cloud.
        @Override
        public void onFullAvatarSuccess(String url, boolean trail, String savePath,
                boolean cloud, NetworkResponse response, AvatarAudioController audioEntry) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logError("FullAvatarDownload", "全屏写真第一张下载完成:" + url);
            }

            if (trail) {
                String path = AvatarCacheManager.getInstance().getCurrentFullAvatarPath();
                EventBus.getDefault().post(
                        new FullAvatarDownloadEvent(path, !cloud, response, audioEntry));
            }
        }

        @Override
        public void onAvatarDownloadResult(String keyword, boolean fullBody, String savePath,
                String url, String md5, int typeCode, CoverTypeHelper.CoverType coverType) {
            // Only full-body results are cached, but an AvatarDownloadErrorEvent carrying the
            // keyword is posted for every result.
            if (fullBody) {
                AvatarCacheManager.getInstance().putFullAvatar(url, md5, savePath);
            }
            AvatarDownloadErrorEvent event = new AvatarDownloadErrorEvent(md5, savePath, typeCode,
                    coverType);
            event.setKeyword(keyword);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSingerPhotoFinished(String url, String singerName, int typeCode) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logError("FullAvatarDownload",
                        String.format("歌手写真任务完成: singerName:%s(%d)", singerName, typeCode));
            }
            // Records the singer photo by typeCode and singer name once the singer photo task
            // ends.
            AvatarRecordDao.updateSingerPhoto(typeCode, singerName);
        }

        @Override
        public void onSmallAvatarSuccess(String url, boolean trail, String md5, String path,
                int typeCode, String fileName, NetworkResponse response,
                AvatarAudioController audioEntry) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logError("SmallAvatarDownload", "小头像任务完成(成功):" + url);
            }
            // The database record is written for every success; the cache entry and the event with
            // the real path are added only for trail results.
            AvatarRecordDao.saveSmallAvatar(md5, typeCode, fileName);
            if(trail){
                AvatarCacheManager.getInstance().putSmallAvatar(typeCode, fileName);
                EventBus.getDefault().post(new SmallAvatarDownloadEvent(path, response, audioEntry));
            }
        }

        @Override
        public void onSmallAvatarFailure(String url, boolean trail, String md5, String path,
                int typeCode, String fileName, NetworkResponse response,
                AvatarAudioController audioEntry) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logError("SmallAvatarDownload", "小头像任务完成(失败):" + url);
            }
            if(trail){
                // A failure posts an empty path, and only for trail results.
                EventBus.getDefault().post(new SmallAvatarDownloadEvent("", response, audioEntry));
            }
        }

        @Override
        public void onTaskFinished(String url, boolean success, boolean interrupt,
                boolean isLocalFile, NetworkResponse response, AvatarAudioController audioEntry,
                AvatarDownloadController task) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logError("FullAvatarDownload", "全屏写真任务完成:" + url);
            }
            
            // The finished event is posted with an empty path and taskFinished set, only for a
            // successful, uninterrupted task.
            if (success && !interrupt) {
                FullAvatarDownloadEvent event = new FullAvatarDownloadEvent("", !isLocalFile,
                        response, audioEntry);
                event.setTaskFinished(true);
                EventBus.getDefault().post(event);
            }

            // Chains to the parent task: submitTask takes the lock, cancels whatever is current
            // and starts the parent in its place.
            if (task.getParent() != null) {
                submitTask(task.getParent());
            }
        }

        @Override
        public void onTaskCanceled(int typeCode, String url) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logError("FullAvatarDownload", "全屏写真/小头像任务完成:" + url);
            }
            
            // Clears only when the id matches the current task, so a cancellation reported by an
            // already replaced task cannot cancel the newer one; mismatches are just logged.
            synchronized (lock) {
                if (currentTask != null && currentTask.getId() == typeCode) {
                    clearTasks();
                } else {
                    if (currentTask != null && DebugLog.isDebugEnabled()) {
                        DebugLog.logError("FullAvatarDownload", "清除全屏写真/小头像任务任务失败，"
                                + "当前任务是:" + currentTask.getId() + "/" + currentTask.getAvatarId()
                                + "需要清除的任务是:" + typeCode + "/" + url);
                    }
                }
            }
        }
    };

    /**
     * Two core and two maximum threads with an unbounded queue, so extra runnables wait in
     * taskQueue instead of being rejected.
     */
    private AvatarDownloadManager() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, taskQueue);
        }
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, which creates the
     * single instance lazily.
     */
    private static class SingletonHolder {
        private static final AvatarDownloadManager INSTANCE = new AvatarDownloadManager();
    }

    public static AvatarDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 推送全屏写真/小头像下载任务
     * 
     * @param task
     */
    public void submitTask(AvatarDownloadController task) {
        ErrorReporter.reportIfNull(task);
        // The steps run under one lock so a cancellation or a nested submit from the listener
        // cannot interleave. Clearing before installing cancels the old task and drops its queued
        // runnables before new ones share the two threads.
        synchronized (lock) {
            final boolean DEBUG = DebugLog.isDebugEnabled();
            if (DEBUG) {
                DebugLog.logError("FullAvatarDownload", "推送全屏写真/小头像任务:" + task.getAvatarId());
            }

            // A duplicate returns early and discards its three APM traces, leaving the running
            // task untouched.
            if (isDuplicateTask(task)) {
                AvatarAudioController entry = task.getAudioController();
                if (entry != null) {
                    AvatarDownloadApm.getInstance().discardTrace(entry.getFirstApmKey());
                    AvatarDownloadApm.getInstance().discardTrace(entry.getSecondApmKey());
                    AvatarDownloadApm.getInstance().discardTrace(entry.getThirdApmKey());
                }
                return;
            }

            // 1. 清除所有任务
            clearTasks();

            // 2.重置当前任务
            currentTask = task;

            // 3.推送小头像下载任务
            boolean shouldRunSmall = runSmallTask();

            // 4.推送全屏写真任务
            boolean canRun = runFullTask();

            // 5.如果均没有可执行任务,清空当前任务
            if (!shouldRunSmall && !canRun) {
                // Neither part had work, so the task just installed is cancelled and currentTask
                // goes back to null.
                clearTasks();
            }
        }
    }

    /**
     * 取消全部任务
     */
    public void cancelAll() {
        // Takes the same lock as submitTask so a cancel cannot land between its clear and its
        // start steps.
        synchronized (lock) {
            clearTasks();
        }
    }

    /**
     * 启动全屏写真任务
     * 
     * @return true : 有全屏写真任务 false :没有可执行全屏写真任务
     */
    private boolean runFullTask() {
        // prepareFullTasks decides whether there is anything to run; only then is the work started
        // on the shared executor with the shared callback.
        boolean shouldRun = false;
        if (currentTask != null && currentTask.prepareFullTasks()) {
            currentTask.startFullTasks(executor, callback);
            shouldRun = true;
        } else {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logError("FullAvatarDownload", "全屏写真无效下载任务,任务完成:" + currentTask.getAvatarId());
            }
        }
        return shouldRun;
    }

    /**
     * 启动小头像下载任务
     * 
     * @return true : 有小头像下载任务 false ： 没有可执行小头像下载任务
     */
    private boolean runSmallTask() {
        // Same pattern as runFullTask, for the small-avatar part; submitTask runs this part first.
        boolean shouldRun = false;
        if (currentTask != null && currentTask.prepareSmallTask()) {
            currentTask.startSmallTask(executor, callback);
            shouldRun = true;
        } else {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logError("SmallAvatarDownload", "小头像无效下载任务,任务完成:" + currentTask.getAvatarId());
            }
        }
        return shouldRun;
    }

    /**
     * 清除所有任务
     */
    private void clearTasks() {
        // Callers must hold lock; clearing the queue first keeps pending runnables of the old task
        // from starting after it is cancelled.
        taskQueue.clear();
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    /**
     * 判定当前是否有相同的全屏写真/小头像任务正在运行
     * 
     * @return true ：有相同的全屏写真/小头像任务正在运行 <br/>
     *         ： false ：没有相同的全屏写真/小头像任务正在运行
     */
    private boolean isDuplicateTask(AvatarDownloadController task) {
        // Only local tasks can be duplicates: the new task's path must equal the current task's
        // avatar id ignoring case, so current id "ABC" and new path "abc" match; any non-local
        // task replaces the current one.
        boolean isDuplicateTask = false;
        if (task != null && currentTask != null && currentTask.isLocal() && task.isLocal()
                && task.getPath() != null && task.getPath().equalsIgnoreCase(currentTask.getAvatarId())) {
            isDuplicateTask = true;
        }
        if (isDuplicateTask) {
            if (DebugLog.isDebugEnabled() && DebugLog.verbose) {
                DebugLog.logError("FullAvatarDownload", "有同样的全屏写真/小头像任务正在运行，任务终止:" + task.getAvatarId());
            }
        }
        return isDuplicateTask;
    }
}
