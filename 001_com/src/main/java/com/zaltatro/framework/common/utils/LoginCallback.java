package com.zaltatro.framework.common.utils;

/**
 * Hands back the outcome of a request: onResult with its result, onError with the error E where
 * the request reports one.
 */
public interface LoginCallback<T, E> {

    void onResult(T result);

    default void onError(E error) {
    }
}
