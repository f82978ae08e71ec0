package com.zaltatro.android.common;

/**
 * The outcome of a request: the result on success, or an error code with a message.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(int code, String message);
}
