package com.zaltatro.android.download;

/**
 * Marks the download manager's main page.
 */
public interface DownloadFragment {
}
