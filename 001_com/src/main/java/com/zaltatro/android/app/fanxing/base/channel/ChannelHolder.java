package com.zaltatro.android.app.fanxing.base.channel;

import com.zaltatro.android.app.fanxing.spv.entity.CategoryItem;

public class ChannelHolder {
    /**
     * Always returns null, so callers must handle a missing item.
     */
    public CategoryItem getItem() {
        return null;
    }
}
