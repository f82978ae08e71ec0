package com.zaltatro.android.common.utils;

/**
 * Receives the result of a load; E names what a failed load would carry.
 */
public interface ResultCallback<T, E> {

    void onResult(T result);
}
