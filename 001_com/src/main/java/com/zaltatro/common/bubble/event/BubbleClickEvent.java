package com.zaltatro.common.bubble.event;

import com.zaltatro.common.ad.entity.AdItemWrapper;

/**
 * Posted on the EventBus when an item of the listen page's bubble was tapped: the item's kind
 * (its key) and, for a recommendation, the tapped item.
 */
public class BubbleClickEvent {
    private final String key;
    private AdItemWrapper item;

    public BubbleClickEvent(String key) {
        this.key = key;
    }

    public void setItem(AdItemWrapper item) {
        this.item = item;
    }
}
