package com.zaltatro.android.download;

/**
 * Told that the download tasks changed (a task was queued), so that the download lists reload.
 * Reached through ListenerRouter by code outside the download module.
 */
public interface DownloadStateListener {
    void notifyChanged();
}
