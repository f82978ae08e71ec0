/*
 * Base for a fee task. Subclasses supply the items, readiness, status conversion and completion
 * check. This class holds the config info, items, listener, main-thread callback and a status code
 * that the is* methods test. When the worker takes a task that has a callback, it posts the
 * callback to the main thread and blocks in awaitRelease. release must therefore be called once
 * the task is done, or the worker never moves on to the next queued task.
 */
package com.zaltatro.common.musicfees.framework;

import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.framework.musicfees.FeeChecker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 表示计费任务的基类
 */
public abstract class FeeTask<T> {

    /**
     * 当前任务结束的类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskFinishType {}



    /** 当前任务配置的信息 */
    protected FeeTaskInfo info;
    /** 当前任务需要处理的内容 */
    protected List<FeeTaskItem<T>> items;

    /** 当前任务的监听回调 */
    protected FeeTaskListener listener;

    /** 当前任务待处理的项 */
    protected List<FeeTaskItem<T>> pendingItems;

    /** 当前任务的标识 */
    protected String tag;

    protected int priority = 0;
    protected boolean succeeded = false;
    /**
     * waiting starts true, so awaitRelease blocks until release is called. finished gates
     * isSuccess.
     */
    boolean waiting = true, finished = false;

    protected int status = 0;

    /**
     * A zero-length array used only as the monitor that awaitRelease and release share.
     */
    private final byte[] lock = new byte[0];

    /** 当前任务的回调，由工作线程提交至主线程执行 */
    private FeeCallback callback;

    public void setCallback(FeeCallback callback) {
        this.callback = callback;
    }

    public FeeCallback getCallback() {
        return callback;
    }

    /**
     * Called from the worker thread. Looping on waiting keeps a spurious wakeup from returning
     * early. An interrupt returns without release, leaving waiting true.
     */
    void awaitRelease() {
        synchronized (lock) {
            try {
                while (waiting) {
                    lock.wait();
                }
            } catch (InterruptedException ignored) {}
        }
    }

    /**
     * waiting is cleared under the lock before notifying, so a later awaitRelease returns at once.
     * The listener is also dropped here, so listener reads after release see null.
     */
    public void release() {
        synchronized (lock) {
            waiting = false;
            lock.notifyAll();
            listener = null;
        }
    }

    /**
     * 获取当前任务的配置信息
     *
     * @return 当前任务的配置信息
     */
    public FeeTaskInfo getInfo() {
        return info;
    }

    public void setInfo(FeeTaskInfo info) {
        this.info = info;
    }

    public void setListener(FeeTaskListener listener) {
        this.listener = listener;
    }

    /**
     * 返回当前任务处理的项，尚未加载时先加载
     *
     * @return 当前任务处理的项
     */
    public List<FeeTaskItem<T>> getItems() {
        // Items load lazily on first call. If loadItems returns null, it runs again on the next
        // call.
        if (items == null)
            items = loadItems();
        return items;
    }

    public void setItems(List<FeeTaskItem<T>> items) {
        this.items = items;
    }

    /**
     * 获取当前任务待处理的项
     *
     * @return 当前任务待处理的项
     */
    public List<FeeTaskItem<T>> getPendingItems() {
        return pendingItems;
    }
    /**
     * @return 当前任务是否已结束且成功
     */
    public boolean isSuccess() {
        // A task with succeeded set but finished still false reads as not successful.
        if (!finished)
            return false;
        return succeeded;
    }

    public boolean isRunning() {
        return status == 1;
    }

    /**
     * Fee errors are the codes 1007 through 1011.
     */
    public boolean isFeeError() {
        return status == 1007
                || status == 1008
                || status == 1009
                || status == 1010
                || status == 1011;
    }

    public boolean isRejected() {
        return status == 18;
    }

    public boolean isQuotaExceeded() {
        return status == 1013;
    }

    public boolean isLimitReached() {
        return status == 1014;
    }

    public boolean isCanceled() {
        return status == 3;
    }

    public boolean isPending() {
        return status == 16;
    }

    public boolean isAuthFailed() {
        return status == 1005;
    }

    /**
     * Code 1005 counts as both a failure and an auth failure (isAuthFailed).
     */
    public boolean isFailed() {
        return status == 1001
                || status == 1003
                || status == 1002
                || status == 1004
                || status == 14
                || status == 15
                || status == 1006
                || status == 1005
                || status == 4;
    }

    public boolean isWaiting() {
        return status == 8;
    }

    public boolean isCompleted() {
        return status == 9;
    }

    public boolean isSkipped() {
        return status == 11;
    }

    protected boolean isFeeAllowed() {
        // Only the first item's song is checked, after prepareSong. With no items, a null first
        // item or a null song, the fee is allowed.
        if (items != null && items.size() > 0) {
            if (items.get(0) != null && items.get(0).getSong() != null) {
                FeeSong song = items.get(0).getSong();
                song = prepareSong(song);
                return FeeChecker.isAllowed(song);
            }
        }
        return true;
    }

    /**
     * Hook for subclasses to adjust the song before FeeChecker sees it; this base passes it
     * through unchanged.
     */
    protected FeeSong prepareSong(FeeSong song) {
        return song;
    }

    public int getStatus() {
        return status;
    }

    public abstract int convertStatus(int status);

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isBlocked() {
        return false;
    }

    public abstract boolean isItemValid(FeeTaskItem<T> item);

    public abstract MediaItemEntity createRecord(T value);
    /** 任务是否准备就绪，可加入队列 */
    public abstract boolean isReady();

    /** 任务未就绪时直接执行 */
    public abstract void execute();

    /** 当前任务是否在后台执行 */
    public boolean isSilent() {
        return false;
    }

    /** 加载任务项 */
    public abstract List<FeeTaskItem<T>> loadItems();

    /** 开始执行任务 */
    public void onStart() {
    }

    /** 当前任务被中断 */
    public void onStop() {
    }

    /** 当前任务是可重试的 */
    public boolean isRetryable() {
        return false;
    }

    /** 此任务是否需要用户多步参与流程 */
    public boolean isMultiStep() {
        return false;
    }

    /** 此任务是否启用，即是否会执行 */
    public boolean isEnabled() {
        return true;
    }

    public void onSkip() {

    }
    /** 任务执行完毕 */
    public abstract boolean checkComplete();
}
