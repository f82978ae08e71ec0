/*
 * Holds a value and the integer type code given at construction, and exposes both read-only
 * through FocusListItem.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

/**
 * 带类型的条目
 */
public class TypedItem<T> implements FocusListItem<T> {
    private int type = 0;
    private T value;


    public TypedItem(T value, int type) {
        this.value = value;
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public T getValue() {
        return value;
    }
}
