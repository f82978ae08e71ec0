package com.zaltatro.android.netmusic.discovery.relativelist.entity;

/**
 * One row of a relative list: a tag header ({@link RelativeListItemInfo}) or one entry under it
 * ({@link RelativeListTaggedItem}). The protocols put them into one flat list, each header before
 * its entries.
 */
public abstract class RelativeListItem {
    /** A tag header. */
    public static final int TYPE_TAG = 0;
    /** An entry under a tag. */
    public static final int TYPE_ITEM = 1;

    protected Object data;

    public abstract int getType();

    /** What the row shows, as the protocol set it (a TopicExtra, a SpecialMasterInfo, ...). */
    public Object getData() {
        return data;
    }
}
