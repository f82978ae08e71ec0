package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.ResponseTypeChecker;

import org.apache.http.Header;

/**
 * A response callback whose subclasses override only what they need: the body of an accepted
 * response (setContent), the headers or body of a failed one (onHeadersReceived,
 * onContentReceived) and the filling of the caller's result (onResponse). Text responses are
 * checked by default.
 */
public abstract class BaseProtocolCallback<T> implements ResponseCallback<T> {

    @Override
    public void setContent(byte[] data) {
    }

    /** The headers of a response that was not accepted. */
    public void onHeadersReceived(int statusCode, String statusLine, int contentLength, Header[] headers) {
    }

    /** The body of a response that was not accepted. */
    public void onContentReceived(int statusCode, String statusLine, int contentLength, byte[] data) {
    }

    /** Fills result from what setContent kept. */
    public void onResponse(T result) {
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.textChecker;
    }

    @Override
    public final void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
        onHeadersReceived(statusCode, url, contentLength, headers);
    }

    @Override
    public final void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
        onContentReceived(statusCode, url, contentLength, data);
    }

    @Override
    public final void getResponseData(T result) {
        onResponse(result);
    }
}
