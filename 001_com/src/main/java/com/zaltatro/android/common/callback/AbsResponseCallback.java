package com.zaltatro.android.common.callback;

import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the response body as UTF-8 text in responseString; subclasses parse it in
 * getResponseData. A failed response leaves responseString as it was.
 */
public abstract class AbsResponseCallback<T> implements ResponseCallback<T> {

    protected String responseString;

    @Override
    public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
    }

    @Override
    public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
    }

    @Override
    public void setContent(byte[] data) {
        responseString = data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.jsonChecker;
    }

    public String getResponseString() {
        return responseString;
    }
}
