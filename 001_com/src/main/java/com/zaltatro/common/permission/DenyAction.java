package com.zaltatro.common.permission;

/**
 * Deny callback; receives the permissions that are still not granted.
 */
public interface DenyAction<T> extends Action<T> {
}
