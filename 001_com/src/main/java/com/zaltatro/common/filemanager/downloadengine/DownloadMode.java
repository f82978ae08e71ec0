/*
 * Kinds of transport a download can be tagged with; DownloadWorker reports DOWNLOAD_MODE_HTTP.
 */
package com.zaltatro.common.filemanager.downloadengine;

public enum DownloadMode {
    DOWNLOAD_MODE_UNKNOWN,
    DOWNLOAD_MODE_HTTP,
    DOWNLOAD_MODE_P2P,
    DOWNLOAD_MODE_HUGE,
}
