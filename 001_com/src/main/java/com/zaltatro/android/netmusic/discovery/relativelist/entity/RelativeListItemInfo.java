package com.zaltatro.android.netmusic.discovery.relativelist.entity;

import com.zaltatro.android.netmusic.discovery.relativelist.entity.tag.RelativeTag;

/**
 * The header row of one tag in a relative list.
 */
public class RelativeListItemInfo extends RelativeListItem {
    private RelativeTag relativeTag;

    @Override
    public int getType() {
        return TYPE_TAG;
    }

    public RelativeTag getRelativeTag() {
        return relativeTag;
    }

    public void setRelativeTag(RelativeTag relativeTag) {
        this.relativeTag = relativeTag;
    }
}
