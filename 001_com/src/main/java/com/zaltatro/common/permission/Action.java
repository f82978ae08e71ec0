package com.zaltatro.common.permission;

/**
 * Callback of a permission request. Runtime requests pass the permissions concerned; overlay
 * requests pass null.
 */
public interface Action<T> {
    void onAction(T data);
}
