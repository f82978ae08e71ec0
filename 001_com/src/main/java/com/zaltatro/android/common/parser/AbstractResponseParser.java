package com.zaltatro.android.common.parser;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.apm.auto.net.ResponseHandlerForApm;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;

/**
 * Keeps a response body as UTF-8 text in content and parses it into the result that the caller
 * hands to getResponseData. The status and headers of a response go to onResponseState and
 * onResponseHeaders; a response they refuse is not parsed. A failed response is recorded as the
 * request's task info through setNetRequest.
 */
public abstract class AbstractResponseParser<T> implements ResponseCallback<T> {

    protected String content;

    public abstract void setNetRequest(NetTaskInfo request);

    /** Parses content into response. */
    public abstract void parseResponse(T response);

    /** Sees the body before it is kept; false drops it. */
    public abstract boolean onResponseContent(String content);

    public abstract boolean onResponseHeaders(Header[] headers);

    public abstract boolean onResponseState(int statusCode);

    public abstract int getResponseState();

    public boolean checkStatusCode(int statusCode) {
        return onResponseState(statusCode);
    }

    public boolean checkHeaders(Header[] headers) {
        return onResponseHeaders(headers);
    }

    public boolean checkResponse(String contentType) {
        return true;
    }

    @Override
    public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
        onResponseState(statusCode);
        onResponseHeaders(headers);
    }

    @Override
    public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
        NetTaskInfo info = new ResponseHandlerForApm().parseHttpResult(statusCode, data);
        info.setHttpStatus(statusCode);
        setNetRequest(info);
    }

    @Override
    public void setContent(byte[] data) {
        String text = data == null ? null : new String(data, StandardCharsets.UTF_8);
        if (onResponseContent(text)) {
            content = text;
        }
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.jsonChecker;
    }

    @Override
    public void getResponseData(T result) {
        parseResponse(result);
    }
}
