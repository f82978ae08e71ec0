package com.zaltatro.android.app.fanxing.base.channel;

import com.zaltatro.android.app.fanxing.spv.entity.CategoryItem;

/**
 * Event posted when a video channel (category) is picked, carrying that channel. The item may be
 * null, so receivers must handle a missing one.
 */
public class ChannelHolder {
    private final CategoryItem item;

    public ChannelHolder(CategoryItem item) {
        this.item = item;
    }

    public CategoryItem getItem() {
        return item;
    }
}
