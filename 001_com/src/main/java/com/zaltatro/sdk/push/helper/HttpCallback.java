package com.zaltatro.sdk.push.helper;

/**
 * Told how a push module HTTP request ended: the response text, or the error code and why.
 */
public interface HttpCallback {

    void onSuccess(String result);

    void onFail(Integer errorCode, String description);
}
