package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.ResponseTypeChecker;

import org.apache.http.Header;

/**
 * Receives what a request executor reads for one request: the body, or the headers or body of a
 * failed response. The caller then asks it for the parsed result through getResponseData.
 */
public interface ResponseCallback<T> {

    void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers);

    void onResponseBody(int statusCode, String url, int contentLength, byte[] data);

    void setContent(byte[] data);

    ResponseTypeChecker.ResponseChecker getResponseType();

    void getResponseData(T result);
}
