/*
 * Resolves download URLs for a resource hash on a background task and keeps them as one list,
 * primary URL first and backups after. The constructor seeds URLs, batch id, size, serial and
 * timestamp from a non-expired TrackerCache entry. execute clears them, marks the job as resolving
 * and submits an MvUrlFetcher request to TaskExecutor. The callback applyResult stores the
 * returned URLs and media fields, writes them through the DAOs and tells the SizeListener.
 * Synchronized readers share the job's monitor with applyResult, so they see the URL list either
 * before or after a result is applied.
 */
package com.zaltatro.common.filemanager.job;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.dao.DownloadInfoDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.protocol.MvUrlFetcher;
import com.zaltatro.common.utils.TaskExecutor;

import java.util.ArrayList;

public class ResourceUrlJob extends DownloadJob {
    /**
     * Set by execute and cleared by applyResult; while true, execute refuses to start another
     * fetch.
     */
    private volatile boolean resolving;
    private String hash;
    private MvUrlFetcher.MvUrlResult result;
    private long lastUpdateNanos;
    private ArrayList<String> urls;

    public ResourceUrlJob(long jobId, String hash, DownloadJob.SizeListener queue) {
        this.jobId = jobId;
        this.hash = hash;
        urls = new ArrayList<String>();
        this.queue = queue;
        // A cache entry is used only if it has a primary URL; backups are added after it, so index
        // 0 stays the primary.
        ResourceTrackerInfo item = TrackerCache.getInstance().get(hash);
        if (item != null && !TextUtils.isEmpty(item.getUrl())) {
            urls.add(item.getUrl());
            String[] curUrls = item.getBackupUrls();
            if (curUrls != null) {
                for (String url : curUrls) {
                    urls.add(url);
                }
            }
            batchId = item.getBatchId();
            fileSize = item.getFileSize();
            serial = item.getSerial();
            lastUpdateNanos = item.getUpdateNanos();
        }
    }

    @Override
    public String getHash() {
        // Reads the field once into a local so a concurrent applyResult cannot change it between
        // the null check and the use.
        MvUrlFetcher.MvUrlResult result = this.result;
        if (result != null) {
            return result.getRequestInfo();
        }
        return "";
    }

    @Override
    public synchronized String getLocalPath() {
        if (!urls.isEmpty()) {
            return urls.get(0);
        }
        return null;
    }

    /**
     * Returns a new array, or null rather than an empty array when there are no URLs.
     */
    @Override
    public synchronized String[] getUrls() {
        if (urls.size() > 0) {
            return urls.toArray(new String[0]);
        }
        return null;
    }

    @Override
    public synchronized boolean canRetry() {
        if (urls.isEmpty()) {
            return false;
        }
        // A retry is allowed only within one hour (3,600,000,000,000 ns) of the last update. An
        // update made 30 minutes ago gives 1.8e12 < 3.6e12, so the result is true. A job built
        // without a cache entry has no URLs and returns false before its zero timestamp is used.
        if (System.nanoTime() - lastUpdateNanos < 3600000000000L) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean execute(boolean force) {
        if (resolving) {
            return false;
        }
        // URLs and the old result are cleared right away, so getUrls returns null and canRetry
        // returns false until the callback adds new ones.
        urls.clear();
        result = null;
        resolving = true;
        lastUpdateNanos = System.nanoTime();
        final MvUrlFetcher fetcher = new MvUrlFetcher();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MvUrlFetcher.MvUrlResult result = null;
                // A thrown exception leaves the result null; applyResult still runs, so resolving
                // is cleared and the listener is told.
                try {
                    result = fetcher.fetchMvUrl(hash);
                } catch (Exception ignore) {
                }

                applyResult(result);
            }
        });
        return true;
    }

    @Override
    public int getProgress() {
        MvUrlFetcher.MvUrlResult result = this.result;
        if (result != null) {
            return result.getErrorCode();
        }
        return 0;
    }

    @Override
    public String getTag() {
        MvUrlFetcher.MvUrlResult result = this.result;
        if (result != null) {
            return result.getException();
        }
        return "";
    }

    @Override
    public String getExtension() {
        MvUrlFetcher.MvUrlResult result = this.result;
        if (result != null) {
            return result.getErrorMsg();
        }
        return "";
    }

    /**
     * The result is stored only when it has no URL, so getHash, getProgress, getTag and
     * getExtension report from such a result and otherwise fall back to empty or 0. Size, quality,
     * extension and time length are copied whether or not a URL came back.
     */
    private synchronized void applyResult(MvUrlFetcher.MvUrlResult result) {
        resolving = false;
        if (result != null) {
            if (!result.hasUrl()) {
                this.result = result;
            }
            this.fileSize = result.getFileSize();
            this.bitrate = result.getQuality();
            this.fileKey = result.getExtension();
            this.serial = result.getTimeLength();
            if (!TextUtils.isEmpty(result.getUrl())) {
                urls.add(result.getUrl());
            }
            String[] backups = result.getBackupUrls();
            if (backups != null && backups.length > 0) {
                for (String backup : backups) {
                    urls.add(backup);
                }
            }
            DownloadInfoDao.updateDownloadInfo(getJobId(), result.getUrl(), hash, null, result.getFileSize(), 0L);
            KGFileDao.updateMediaInfo(getJobId(), result.getQuality(), result.getTimeLength(), result.getFileSize(), result.getExtension());
        }
        // The listener is called even when the fetch produced nothing.
        if (queue != null) {
            queue.onSizeChanged(getJobId());
        }
    }
}
