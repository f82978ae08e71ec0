package com.zaltatro.common.filemanager.downloadengine.http;

import java.io.InputStream;

/**
 * One HTTP reply as HttpFetcher hands it to the worker: status, body stream (left open for the
 * caller to close), and the Content-Length and Content-Type headers (length negative when the
 * server sends none).
 */
public class FetchResponse {
    private final int statusCode;
    private final InputStream stream;
    private long contentLength = -1;
    private String contentType;

    public FetchResponse(int statusCode, InputStream stream) {
        this.statusCode = statusCode;
        this.stream = stream;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public InputStream getStream() {
        return stream;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
