/*
 * Single-method callback; onComplete takes no arguments and returns nothing.
 */
package com.zaltatro.common.base;

public interface SimpleCallback {
    void onComplete();
}
