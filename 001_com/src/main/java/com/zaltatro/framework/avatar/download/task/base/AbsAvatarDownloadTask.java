package com.zaltatro.framework.avatar.download.task.base;

import com.zaltatro.framework.avatar.download.handler.AvatarDownloader;
import com.zaltatro.framework.avatar.download.info.DownloadInfo;

/**
 * Runs one avatar download with the downloader a subclass creates, retrying a failed download up
 * to MAX_RETRY times, and reports the outcome to its listener: 4 success, 3 failure. A cancelled
 * task reports nothing. A delayed task's downloader keeps its engine download suspended until the
 * delay is cleared.
 */
public abstract class AbsAvatarDownloadTask implements AvatarTask {
    private static final int MAX_RETRY = 2;
    private static final int STATUS_FAILED = 3;
    private static final int STATUS_SUCCESS = 4;

    private final DownloadInfo info;
    private final TaskStatusListener listener;
    private volatile boolean cancelled;
    private volatile boolean delayed;
    private volatile AvatarDownloader downloader;

    public AbsAvatarDownloadTask(DownloadInfo info, TaskStatusListener listener) {
        this.info = info;
        this.listener = listener;
    }

    public abstract AvatarDownloader createDownloader();

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        AvatarDownloader current = createDownloader();
        current.setInfo(info);
        synchronized (this) {
            current.setCancelled(delayed);
            downloader = current;
        }
        boolean success = false;
        int retry = 0;
        while (!cancelled) {
            success = current.execute();
            if (success || retry >= MAX_RETRY) {
                break;
            }
            retry++;
        }
        info.setRetryCount(retry);
        if (!cancelled && listener != null) {
            listener.onStatusChanged(info, success ? STATUS_SUCCESS : STATUS_FAILED);
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        AvatarDownloader current = downloader;
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    public synchronized void setDelayed(boolean delayed) {
        this.delayed = delayed;
        AvatarDownloader current = downloader;
        if (current != null) {
            current.setCancelled(delayed);
        }
    }

    public interface TaskStatusListener {
        void onStatusChanged(DownloadInfo info, int status);
    }
}
