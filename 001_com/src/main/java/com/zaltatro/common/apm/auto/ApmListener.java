package com.zaltatro.common.apm.auto;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.apm.auto.net.ResponseHandlerForApm;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;

/**
 * A response callback that also learns how its request went: the request executor reports
 * success or failure, and the listener hands the resulting NetTaskInfo to setNetTaskInfo for
 * the APM report.
 */
public abstract class ApmListener<T> implements ResponseCallback<T> {

    /** The body that setContent received, as UTF-8 text; null when there was none. */
    protected String responseText;

    @Override
    public void setContent(byte[] data) {
        responseText = data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public String getResponseText() {
        return responseText;
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.jsonChecker;
    }

    /** Headers and bodies of failed responses are not used unless a listener overrides these. */
    @Override
    public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
    }

    @Override
    public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
    }

    public abstract void setNetTaskInfo(NetTaskInfo netTaskInfo);

    /** The request succeeded: the task info carries empty code and detail. */
    public void onSuccess() {
        setNetTaskInfo(new NetTaskInfo("", ""));
    }

    /**
     * The request failed with the given error id (see ResponseHandlerForApm.parseErrorCode),
     * message and exception name.
     */
    public void onFailure(int errorCode, String message, String exceptionName) {
        NetTaskInfo info = ResponseHandlerForApm.parseErrorCode(errorCode, message);
        info.setMessage(message);
        info.setExtra(exceptionName);
        setNetTaskInfo(info);
    }
}
