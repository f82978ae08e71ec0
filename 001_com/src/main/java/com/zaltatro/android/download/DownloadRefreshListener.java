package com.zaltatro.android.download;

/**
 * Told to redraw its download progress.
 */
public interface DownloadRefreshListener {
    void refresh();
}
