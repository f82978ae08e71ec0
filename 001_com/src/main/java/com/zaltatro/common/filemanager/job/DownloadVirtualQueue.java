/*
 * Keeps one queue of DownloadJob2 items as two lists, waiting and downloading, both guarded by a
 * single lock. enqueue adds a job to the waiting list and re-sorts that list by priority;
 * dispatchNext then moves the first non-blocked waiting job into the downloading list and starts
 * it, until maxConcurrent is reached or paused is set. Jobs leave through removeJob or
 * cancelAllWithCode, and disallowDownloading moves running jobs back to waiting. The listener
 * hears onQueueBusy when an empty queue gets work and onQueueIdle when the queue becomes or is
 * made empty, always while the lock is held.
 */
package com.zaltatro.common.filemanager.job;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 单个虚拟的下载队列
 */
public class DownloadVirtualQueue {
    /**
     * Number of downloading jobs at which isSaturated turns true; setMaxConcurrent only stores it,
     * so a raised limit takes effect on the next dispatchNext call.
     */
    private int maxConcurrent = 1; //默认为1
    /**
     * While true, isSaturated reports true whatever the count, so dispatchNext starts nothing;
     * allowDownloading clears it and disallowDownloading sets it.
     */
    private boolean paused;

    private static final String TAG = "a";

    //进行同步的锁
    private byte[] lock = new byte[0];

    //等待队列 与 正在下载的队列
    private ArrayList<DownloadJob2> waitingJobs = new ArrayList<>();
    /**
     * getAllJobs and getDownloadingJobs hand out copies of these lists, so callers can iterate
     * them without holding the lock; the job objects themselves are shared.
     */
    private ArrayList<DownloadJob2> downloadingJobs = new ArrayList<>();

    private int queueType;
    private String queueName;

    private QueueListener listener;

    public DownloadVirtualQueue(int queueType, String queueName, QueueListener listener) {
        this.queueType = queueType;
        this.queueName = queueName;
        this.listener = listener;
        if (!TextUtils.isEmpty(queueName) && DebugLog.enabled) {
            DebugLog.i(TAG, "created download virtual queue queueType = " + queueName);
        }
    }

    public int getQueueType() {
        return queueType;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setMaxConcurrent(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
    }

    /**
     * 判断当前 Job 时候已进入 队列
     */
    public boolean containsJob(DownloadJob2 job) {
        synchronized (lock) {
            // Matching uses DownloadJob2.equals, so a different instance equal to a queued job
            // counts as contained.
            if (job == null) return false;

            for (DownloadJob2 queued : waitingJobs)
                if (queued.equals(job))
                    return true;

            for (DownloadJob2 queued : downloadingJobs)
                if (queued.equals(job))
                    return true;

            return false;
        }
    }

    //获取当前所有的下载jobs
    public ArrayList<DownloadJob2> getAllJobs() {
        synchronized (lock) {
            ArrayList<DownloadJob2> jobs = new ArrayList<>();
            jobs.addAll(downloadingJobs);
            jobs.addAll(waitingJobs);
            if (!TextUtils.isEmpty(queueName) && DebugLog.enabled) {
                DebugLog.i(TAG, "getAllJobs by queueType = " + queueName + " count = " + jobs.size());
            }
            return jobs;
        }
    }

    //返回该队列下正在下载的job
    public ArrayList<DownloadJob2> getDownloadingJobs() {
        synchronized (lock) {
            ArrayList<DownloadJob2> jobs = new ArrayList<>();
            jobs.addAll(downloadingJobs);
            if (!TextUtils.isEmpty(queueName) && DebugLog.enabled) {
                DebugLog.i(TAG, "getDownloadingJobs by queueType = " + queueName + " count = " + jobs.size());
            }
            return jobs;
        }
    }

    //判断当前任务是否已经开始下载
    public  boolean isDownloading(DownloadJob2 job) {
        synchronized (lock) {
            if (job == null) return false;

            for (DownloadJob2 queued : downloadingJobs) {
                if (queued.equals(job)) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean cancelAll() {
        return cancelAllWithCode(107);
    }

    /**
     * 取消所有等待中和正在下载的任务并清空队列
     *
     * @return 总是返回 true
     */
    public boolean cancelAllWithCode(int errorCode) {
        // Every job in both lists is stopped with errorCode while the lock is held, then both
        // lists are emptied; onQueueIdle fires each time, even if the queue was already empty.
        synchronized (lock) {
            if (waitingJobs != null) {
                for (DownloadJob2 job : waitingJobs) {
                    job.stop(errorCode);
                }
                waitingJobs.clear();
            }

            if (downloadingJobs != null) {
                for (DownloadJob2 job : downloadingJobs) {
                    job.stop(errorCode);
                }

                downloadingJobs.clear();
                notifyIdle();
                return true;
            }
            return true;
        }
    }

    //对当前的等待队列进行优先级排序
    public void sortWaitingQueue() {
        synchronized (lock) {
            // Collections.sort is stable, so jobs that PriorityComparator ranks equal keep their
            // insertion order.
            Collections.sort(waitingJobs, new DownloadJob2.PriorityComparator());
        }
    }

    //将下载的{DownloadJob}加入该队列中
    public void enqueue(DownloadJob2 job) {
        synchronized (lock) {
            if (job != null) {
                // Checked before the add, so onQueueBusy fires only for the change from empty to
                // non-empty.
                if (downloadingJobs.isEmpty() && waitingJobs.isEmpty()) {
                    notifyBusy();
                }
                // Adding does not start the job; a later dispatchNext or allowDownloading call
                // does.
                waitingJobs.add(job);
                sortWaitingQueue();
                if (!TextUtils.isEmpty(queueName) && DebugLog.enabled) {
                    DebugLog.i(TAG, "push to queue queueType = " + queueName + " jobID = " + job.getJobId() + "/" + job.getBatchId() + " filekey = " + job.getFileInfo().getFileKey());
                }
            }
        }
    }

    //将当前的job从等待或正在下载的job中移除
    public void removeJob(DownloadJob2 job) {
        synchronized (lock) {
            if (job == null) return;

            // Returning right after remove keeps the loop from iterating further over the list it
            // has just changed.
            for (DownloadJob2 queued : waitingJobs) {
                if (queued.equals(job)) {
                    waitingJobs.remove(queued);
                    if (downloadingJobs.isEmpty() && waitingJobs.isEmpty()) {
                        notifyIdle();
                    }

                    if (!TextUtils.isEmpty(queueName) && DebugLog.enabled) {
                        DebugLog.i(TAG, "remove waiting job from queueType = " + queueName + " jobID = " +
                                job.getJobId() + "/" + job.getBatchId() + " filekey = " + job.getFileInfo().getFileKey());
                    }

                    return;
                }
            }

            for (DownloadJob2 queued : downloadingJobs) {
                if (queued.equals(job)) {
                    downloadingJobs.remove(queued);
                    if (downloadingJobs.isEmpty() && waitingJobs.isEmpty()) {
                        notifyIdle();
                    }

                    if (!TextUtils.isEmpty(queueName) && DebugLog.enabled) {
                        DebugLog.i(TAG, "remove downloading job from queueType = " + queueName + " jobID = " +
                                job.getJobId() + "/" + job.getBatchId() + " filekey = " + job.getFileInfo().getFileKey());
                    }
                    return;
                }
            }
        }
    }

    //轮询出第一个等待的作业
    public DownloadJob2 pollWaiting() {
        DownloadJob2 nextJob;
        synchronized (lock) {
            if (waitingJobs.size() <= 0) {
                return null;
            }
            // Blocked jobs are skipped but stay in place: waiting [A blocked, B, C] moves B to
            // downloading and leaves [A, C]. If every waiting job is blocked, null is returned
            // although the list is not empty.
            for (int i = 0; i < waitingJobs.size(); i++) {
                DownloadJob2 downloadJob = waitingJobs.get(i);
                if (downloadJob.getFileInfo().isDispatchBlocked()) {
                    continue;
                }
                nextJob = downloadJob;
                downloadingJobs.add(nextJob);
                waitingJobs.remove(i);
                return nextJob;
            }
            return null;
        }
    }

    //判断当前队列中下载的{DownloadJob}是否已经超过最大并发,即下载任务已经饱和了
    public boolean isSaturated() {
        synchronized (lock) {
            return paused || downloadingJobs.size() >= maxConcurrent;
        }
    }

    ////等待和正在下载的job的总和
    public int totalJobCount() {
        synchronized (lock) {
            return waitingJobs.size() + downloadingJobs.size();
        }
    }

    //等待下载的{DownloadJob}
    public int waitingJobCount() {
        synchronized (lock) {
            return waitingJobs.size();
        }
    }

    //正在下载的数量
    public int downloadingJobCount() {
        synchronized (lock) {
            return downloadingJobs.size();
        }
    }

    //依据该队列分发下载的{DownloadJob}
    public boolean dispatchNext() {
        DownloadJob2 job;
        synchronized (lock) {
            // Returns false when saturated, when nothing waits, or when every waiting job is
            // dispatch-blocked.
            if (isSaturated() || waitingJobCount() == 0) {
                return false;
            }

            job = pollWaiting();
        }
        // The job is already counted in downloadingJobs here, and startIfAllowed runs after the
        // lock is released.
        if (job != null) {
            job.startIfAllowed();
            return true;
        }
        return false;
    }

    //根据当前下载的{DownloadJob2}插队执行当前的下载任务
    /*
     * evictIfFull : true - 队列饱和时先移除最后一个正在下载的任务, false - 不移除直接插队执行
     * */
    public boolean prioritize(DownloadJob2 job, boolean evictIfFull) {
        // A job already downloading is left as it is and reported as success.
        if (isDownloading(job)) {
            return true;
        }

        synchronized (lock) {
            if (downloadingJobs.isEmpty() && waitingJobs.isEmpty()) {
                notifyBusy();
            }
            // The job is added to the downloading list whether or not it was waiting.
            waitingJobs.remove(job);

            //需要时,如果队列已饱和,则将最后一个正在下载的{Downloadjob}删除
            if (evictIfFull) {
                if (isSaturated() && !downloadingJobs.isEmpty()) {
                    // The evicted job is the one at the end of the list. With maxConcurrent 2 and
                    // downloading [A, B], prioritizing C evicts B and leaves [C, A]; without
                    // eviction the list becomes [C, A, B], and dispatchNext starts nothing until
                    // the count drops below the limit.
                    downloadingJobs.remove(downloadingJobs.size() - 1).stopAndRequeue();
                }
            }

            //插队执行
            downloadingJobs.add(0, job);
            job.startIfAllowed();
            return true;
        }
    }

    public void allowDownloading() {

        if (paused && DebugLog.enabled) {
            DebugLog.i("filemanager", "allowDownloading offline");
        }

        // paused is cleared before dispatching, otherwise isSaturated would block the dispatch.
        // Jobs are started until the queue is saturated or nothing more can be dispatched.
        paused = false;

        //分发下一个下载作业
        while (dispatchNext()) {
        }
    }

    //停止下载,这个地方需要加锁
    public void disallowDownloading() {
        if (!paused && DebugLog.enabled) {
            DebugLog.i("filemanager", "disallowDownloading offline");
        }

        // Set first, so isSaturated reports true and dispatchNext stops starting jobs while the
        // running ones are moved back.
        paused = true;
        synchronized (lock) {
            int count = downloadingJobCount();
            if (count > 0) {
                // Each running job is stopped, released and re-enqueued; enqueue only touches
                // waitingJobs and re-enters the same lock, so iterating downloadingJobs here stays
                // valid until it is cleared after the loop.
                for (DownloadJob2 downloadJob : downloadingJobs) {
                    //停止下载当前任务
                    downloadJob.stopDefault();
                    downloadJob.release();
                    //加放进当前的等待队列中，下次在恢复下载的时候可以继续
                    enqueue(downloadJob);
                }
                downloadingJobs.clear();
                if (waitingJobs.isEmpty()) {
                    notifyIdle();
                }
            }
        }
    }

    /**
     * A null listener makes this and notifyIdle no-ops.
     */
    private void notifyBusy() {
        if (listener != null) {
            listener.onQueueBusy(queueType);
        }
    }

    private void notifyIdle() {
        if (listener != null) {
            listener.onQueueIdle(queueType);
        }
    }

    /**
     * Both callbacks receive the queueType given to this queue's constructor.
     */
    interface QueueListener {

        void onQueueBusy(int queueType);

        void onQueueIdle(int queueType);
    }
}
