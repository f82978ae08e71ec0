package com.zaltatro.common.permission;

/**
 * Grant callback that also receives the token of the rationale the user was shown (its
 * rationaleKey), or "" when the request had no such rationale.
 */
public interface GrantAction<T> {
    void onTokenAction(String token, T data);
}
