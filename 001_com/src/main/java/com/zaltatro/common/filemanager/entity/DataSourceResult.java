package com.zaltatro.common.filemanager.entity;

/**
 * What FileQuery answered: a local path and a remote address; the stream pointer is always 0.
 */
public class DataSourceResult {

    private final String path;
    private final String url;

    public DataSourceResult(String path, String url) {
        this.path = path;
        this.url = url;
    }

    /** The native stream pointer: 0, no native stream is opened. */
    public long getStreamPtr() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
