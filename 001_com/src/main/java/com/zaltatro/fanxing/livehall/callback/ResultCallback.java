package com.zaltatro.fanxing.livehall.callback;

/**
 * Hears the outcome of a live-hall request: the parsed result, or the error code and text.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFail(int errorCode, String error);
}
