package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.ResponseTypeChecker;

import org.apache.http.Header;

/**
 * A ResponseCallback written as hooks: the body of an accepted response, the headers and body of a
 * rejected one (with "status N from URL" as the message), and parsing into the caller's result.
 */
public abstract class ResponseHandler<T> implements ResponseCallback<T> {

    public abstract ResponseTypeChecker.ResponseChecker getResponseChecker();

    public abstract void onResponseBytes(byte[] responseBytes);

    public abstract void onFailureHeaders(int code, String errorMsg, int contentLength, Header[] headers);

    public abstract void onFailureBytes(int code, String errorMsg, int contentLength, byte[] responseBody);

    public abstract void parseResult(T result);

    @Override
    public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
        onFailureHeaders(statusCode, "status " + statusCode + " from " + url, contentLength, headers);
    }

    @Override
    public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
        onFailureBytes(statusCode, "status " + statusCode + " from " + url, contentLength, data);
    }

    @Override
    public void setContent(byte[] data) {
        onResponseBytes(data);
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return getResponseChecker();
    }

    @Override
    public void getResponseData(T result) {
        parseResult(result);
    }
}
