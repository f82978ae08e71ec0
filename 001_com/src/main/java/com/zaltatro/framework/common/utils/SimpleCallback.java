package com.zaltatro.framework.common.utils;

/**
 * Told once when a piece of work ends, with what it gave (may be null).
 */
public interface SimpleCallback {
    void onResult(Object obj);
}
