package com.zaltatro.android.netmusic.discovery.relativelist.entity;

/**
 * An entry of a relative list, pointing back to the header of the tag it is listed under.
 */
public class RelativeListTaggedItem extends RelativeListItem {
    private RelativeListItemInfo tagInfo;

    @Override
    public int getType() {
        return TYPE_ITEM;
    }

    public RelativeListItemInfo getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(RelativeListItemInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
