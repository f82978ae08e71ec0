/*
 * Tracks one holder's request for a file download: its state, priority and flag, its place in a
 * DownloadVirtualQueue, and its attachment to a FileDownloadJob that other holders' jobs can
 * share. schedule puts the job in the queue as waiting and asks the manager to dispatch.
 * startIfAllowed, for a job still in the queue, marks it downloading and adds it to the engine
 * job. stop and requeue detach it from the engine only when it was downloading. Each of these
 * calls notifyState, which sends the manager a fresh KGDownloadingInfo snapshot for the holder
 * type and, when a queue tag is set, for the queue. Job ids and non-zero priorities come from
 * static counters shared by every instance.
 */
package com.zaltatro.common.filemanager.job;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadJob2 {
    private static final String TAG = "f";
    /**
     * Identity of the job: equals and hashCode use only this value, and notifications are keyed by
     * it.
     */
    private long jobId;
    private long fileId;
    private DownloadState state;
    private String queueTag;
    private boolean flagged;
    /**
     * Ascending sort key for PriorityComparator; 0 is used for prioritized or stopped jobs,
     * otherwise a counter value.
     */
    private int priority;
    private FileHolder holder;

    /**
     * Shared by all instances; addAndGet returns the incremented value, so the first id and the
     * first priority handed out are both 1.
     */
    private static AtomicLong jobIdCounter;
    private static AtomicInteger priorityCounter;


    private FileDownloadManager manager;
    private FileDownloadJob engineJob;
    private DownloadVirtualQueue virtualQueue;

    static {
        jobIdCounter = new AtomicLong(0);
        priorityCounter = new AtomicInteger(0);
    }

    /**
     * A prioritized job gets 0, which sorts ahead of every counter-issued value (1, 2, 3 and so
     * on). Any other job takes the next counter value, so among them the earlier-created sorts
     * first. The downloading argument only seeds the flagged field.
     */
    public DownloadJob2(long fileId,
                       boolean isPrioritized,
                       DownloadState state,
                       FileHolder holder,
                       boolean downloading,
                       FileDownloadJob realFileDlJob,
                       DownloadVirtualQueue queue,
                       FileDownloadManager manager) {
        this.jobId = nextJobId();
        this.fileId = fileId;
        if (isPrioritized) {
            this.priority = 0;
        } else {
            this.priority = nextPriority();
        }
        this.state = state;
        this.holder = holder;
        this.flagged = downloading;
        this.engineJob = realFileDlJob;
        this.virtualQueue = queue;
        this.manager = manager;

    }


    public long getJobId() {
        return jobId;
    }

    public long getFileId() {
        return fileId;
    }

    /** The batch the job belongs to: the holders' jobs of one file, which share its download. */
    public long getBatchId() {
        return fileId;
    }

    /** The download of the job's file, which every holder's job of the file shares. */
    public FileDownloadJob getFileInfo() {
        return engineJob;
    }

    /** The id its caller holds for this job: the job id that addRequest hands back. */
    public long getCallerId() {
        return jobId;
    }

    /**
     * Takes a value larger than any priority issued before, moving the job behind all jobs that
     * were given a priority earlier.
     */
    public void refreshPriority() {
        priority =  nextPriority();
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public FileHolder getHolder() {
        return holder;
    }

    public String getQueueTag() {
        return queueTag;
    }

    public void setQueueTag(String queueTag) {
        this.queueTag = queueTag;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public FileDownloadJob getEngineJob() {
        return engineJob;
    }

    /**
     * Merges the job's own id, state and queue tag with live values read from the engine job, so
     * engineJob and its file entity must be non-null whenever a notification is sent.
     */
    public KGDownloadingInfo buildDownloadingInfo() {
        KGDownloadingInfo info = new KGDownloadingInfo();
        info.setJobId(jobId);
        info.setFileId(fileId);
        info.setState(state);
        info.setSpeedNow(engineJob.getSpeedNow());
        info.setVirtualProgress(engineJob.getVirtualProgress());
        info.setUsedUnHealthy(engineJob.isUsedUnHealthy());
        info.setSpeedAvg(engineJob.getSpeedAvg());
        info.setFileSize(engineJob.getFileEntity().getFileSize());
        info.setCurrentHost(engineJob.getCurrentHost());
        info.setDownloadSize(engineJob.getDownloadSize());
        info.setFileHash(engineJob.getFileHash());
        info.setTargetPath(engineJob.getTargetPath());
        info.setSourceTag(engineJob.getSourceTag());
        info.setFileType(engineJob.getFileEntity().getFileType());
        info.setDone(engineJob.isDone());
        info.setQueueTag(queueTag);
        return info;
    }

    /**
     * Does not change state, detach from the engine job or notify; it only drops the flag and the
     * queue entry.
     */
    public void release() {
        flagged = false;
        if (virtualQueue.containsJob(this)) {
            virtualQueue.removeJob(this);
        }
    }

    /**
     * 下发下载指令，切到waiting队列，看能否立即调度时机
     */
    public void schedule() {
        // Only a job not yet queued is enqueued and announced as waiting; a job already in the
        // queue goes straight on to dispatch.
        if (!virtualQueue.containsJob(this)) {
            virtualQueue.enqueue(this);
            state = DownloadState.FILE_DOWNLOAD_STATE_WAITING;
            notifyState(0);
        } else {
            virtualQueue.isDownloading(this);
        }
        // Runs in both branches, so calling schedule again still lets the manager try to start
        // waiting jobs.
        manager.dispatch(virtualQueue);
    }

    /**
     * 提升优先级
     * @param isPrioritized 是否提升优先级
     */
    public void setPrioritized(boolean isPrioritized) {
        virtualQueue.prioritize(this, isPrioritized);
    }

    /**
     * 执行下载指令，切到downloading队列
     */
    public boolean startIfAllowed() {
        // Queue membership gates the start: a job that was released or removed returns false and
        // keeps its state.
        if (virtualQueue.containsJob(this)) {
            state = DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING;
            // The engine reports success as a non-zero int; state is set to downloading and
            // announced even when the add fails.
            boolean addSuccess = engineJob.addJob(this) != 0;
            notifyState(0);
            return addSuccess;
        }
        return false;
    }

    /**
     * 从队列移除并停止下载
     */
    public boolean restartIfAllowed() {
        // A job that is not queued returns false with no side effects; otherwise the result is
        // that of stopDefault.
        if (!virtualQueue.containsJob(this)) {
            return false;
        }
        virtualQueue.removeJob(this);
        return stopDefault();
    }

    /**
     * 从downloading移除，切入waitingQueue
     */
    public boolean stopAndRequeue() {
        // The job leaves the queue first. requeue then detaches it from the engine if it was
        // downloading. It takes a fresh priority before being re-added, so it returns with a value
        // above every earlier one. The result is true whatever requeue returned.
        virtualQueue.removeJob(this);
        requeue();
        refreshPriority();
        virtualQueue.enqueue(this);
        return true;
    }

    /**
     * 暂停下载
     */
    public boolean stopDefault() {
        // Passes the same reason code that requeue gives the engine.
        return stop(107);
    }

    /**
     * 暂停下载
     */
    public boolean stop(int reason) {
        // The old state is captured first because only a job that was downloading is attached to
        // the engine; for any other old state no engine call is made and the result is true.
        // Resetting priority to 0 lets a stopped job sort first if it is re-queued without
        // refreshPriority.
        DownloadState oldState = state;
        state = DownloadState.FILE_DOWNLOAD_STATE_STOP;
        priority = 0;
        flagged = false;
        notifyState(0);
        return oldState == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING ? engineJob.removeJob(this, reason) != 0 : true;
    }

    /**
     * 切回等待状态
     */
    public boolean requeue() {
        // Like stop, but keeps the priority and sets waiting; the engine is only touched when the
        // old state was downloading.
        DownloadState oldState = state;
        state = DownloadState.FILE_DOWNLOAD_STATE_WAITING;
        flagged = false;
        notifyState(0);
        return oldState == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING ? engineJob.removeJob(this, 107) != 0 : true;
    }

    /**
     * Logging is guarded by the debug flag. Each listener gets its own snapshot, built separately.
     */
    public void notifyProgress() {
        if (DebugLog.DEBUG) {
            DebugLog.debug(TAG, "Notify progress"
                    + " jobID = " + jobId + ", "
                    + "holderType = " + holder.getType() + ", "
                    + "queueType = " + queueTag + ", "
                    + "fileKey = " + engineJob.getTargetPath());
        }
        manager.notifyHolderProgress(jobId, holder.getType(), buildDownloadingInfo());
        if (!StringUtils.isEmpty(queueTag)) {
            manager.notifyQueueProgress(jobId, queueTag, buildDownloadingInfo());
        }

    }

    /**
     * Unlike notifyProgress, the log message here is built on every call, with no debug-flag check
     * around it.
     */
    public void notifyState(int errorCode) {
        DebugLog.debug(TAG, "Notify state"
                + " jobID = " + jobId + ", "
                + "holderType = " + holder.getType() + ", "
                + "queueType = " + queueTag + ", "
                + "error = " + errorCode + ", "
                + "fileKey = " + engineJob.getTargetPath());

        manager.notifyHolderState(jobId, holder.getType(), buildDownloadingInfo(),errorCode);
        if (!StringUtils.isEmpty(queueTag)) {
            manager.notifyQueueState(jobId, queueTag, buildDownloadingInfo(),errorCode);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof DownloadJob2) {
            DownloadJob2 other = (DownloadJob2)obj;
            return this.jobId == other.jobId;
        } else {
            return false;
        }
    }

    /**
     * Folds the 64-bit id into an int, consistent with equals; for jobId 5 the result is 37*17+5 =
     * 634.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + (int)(jobId ^ (jobId >>> 32));
        return result;
    }

    private long nextJobId() {
        return jobIdCounter.addAndGet(1);
    }

    private int nextPriority() {
        return priorityCounter.addAndGet(1);
    }

    /**
     * A raw Comparator that casts both arguments, so it must only be given DownloadJob2 instances
     * or it throws ClassCastException.
     */
    static class PriorityComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return comparePriority((DownloadJob2)lhs, (DownloadJob2)rhs);
        }


        public int comparePriority(DownloadJob2 lhs, DownloadJob2 rhs) {
            // Sorts by ascending priority: a job with 3 comes before one with 5.
            return lhs.priority - rhs.priority;
        }
    }
}
