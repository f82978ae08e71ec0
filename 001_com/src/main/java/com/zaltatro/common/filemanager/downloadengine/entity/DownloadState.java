package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * State of a file in the download engine. Engine infos (DownloadStateInfo, DownloadStatusInfo)
 * carry it as its ordinal; the download table stores its own codes (see DownloadTaskDao).
 */
public enum DownloadState {
    FILE_DOWNLOAD_STATE_WAITING,
    FILE_DOWNLOAD_STATE_DOWNLOADING,
    FILE_DOWNLOAD_STATE_SUCCEEDED,
    FILE_DOWNLOAD_STATE_STOP,
    FILE_DOWNLOAD_STATE_FAILED
}
