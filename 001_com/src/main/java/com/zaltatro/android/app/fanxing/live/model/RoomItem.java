/*
 * Item with type 1 instead of the base type 0, carrying a RoomTag that stays null until setTag is
 * called.
 */
package com.zaltatro.android.app.fanxing.live.model;

import com.zaltatro.android.app.fanxing.live.model.base.BaseItem;

public class RoomItem<T> extends BaseItem<T> {

    private RoomTag tag;

    @Override
    public int getType() {
        return 1;
    }

    public RoomItem(T item) {
        super(item);
    }

    public RoomTag getTag() {
        return tag;
    }

    public void setTag(RoomTag tag) {
        this.tag = tag;
    }
}
