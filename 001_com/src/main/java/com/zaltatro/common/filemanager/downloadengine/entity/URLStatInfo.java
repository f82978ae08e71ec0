package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * The outcome of fetching one url: 0 when it delivered, else the engine's error code.
 */
public class URLStatInfo {
    private final String url;
    private final int errorCode;

    public URLStatInfo(String url, int errorCode) {
        this.url = url;
        this.errorCode = errorCode;
    }

    public String getUrl() {
        return url;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
