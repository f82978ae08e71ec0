/*
 * Wraps a value as a type-1 list item that also carries a RoomTag category, which the list models
 * set after construction.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

import com.zaltatro.android.app.fanxing.live.model.RoomTag;

/**
 * 带分类的项
 */
public class CategorizedItem<T> extends TypedItem<T> {
    private RoomTag category;

    public CategorizedItem(T value) {
        super(value, 1);
    }

    public RoomTag getCategory() {
        return category;
    }

    public void setCategory(RoomTag category) {
        this.category = category;
    }
}
