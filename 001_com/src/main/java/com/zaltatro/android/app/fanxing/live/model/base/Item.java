/*
 * List entry contract: an integer type and the wrapped value.
 */
package com.zaltatro.android.app.fanxing.live.model.base;

public interface Item<T> {

    int getType();

    T getItem();
}
