/*
 * Holds the value given at construction, returns it from getItem and reports item type 0.
 */
package com.zaltatro.android.app.fanxing.live.model.base;

public class BaseItem<T> implements Item {

    private T value;

    public BaseItem(T value) {
        this.value = value;
    }

    @Override
    public T getItem() {
        return value;
    }

    @Override
    public int getType() {
        return 0;
    }
}
