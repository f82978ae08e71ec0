/*
 * Wraps a value as a TypedItem whose type is always 2.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

public class FixedTypeItem<T> extends TypedItem<T> {
    public FixedTypeItem(T value) {
        super(value, 2);
    }

    @Override
    public int getType() {
        return 2;
    }
}
