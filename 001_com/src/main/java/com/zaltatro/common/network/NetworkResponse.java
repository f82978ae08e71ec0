package com.zaltatro.common.network;

import org.apache.http.Header;

/**
 * What a request client records of the last request it sent: the URL, the status code, the
 * response headers, the body length and how long the exchange took.
 */
public class NetworkResponse {

    private final String url;
    private final int statusCode;
    private final Header[] headers;
    private final long contentLength;
    private final long elapsedMillis;

    public NetworkResponse(String url, int statusCode, Header[] headers, long contentLength, long elapsedMillis) {
        this.url = url;
        this.statusCode = statusCode;
        this.headers = headers;
        this.contentLength = contentLength;
        this.elapsedMillis = elapsedMillis;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public long getContentLength() {
        return contentLength;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }
}
