/*
 * Holds the category that was looked up together with the channel matched to it; VideoListCache
 * posts it on the EventBus with a null channel when no match was found.
 */
package com.zaltatro.android.app.fanxing.spv.cache;

import com.zaltatro.android.app.fanxing.spv.entity.CategoryItem;

public class EntityResultEvent {

    private CategoryItem entity = null;
    private CategoryItem channel = null;

    public EntityResultEvent(CategoryItem entity, CategoryItem channel) {
        this.entity = entity;
        this.channel = channel;
    }

    public CategoryItem getEntity() {
        return entity;
    }

    public CategoryItem getChannel() {
        return channel;
    }
}
