package com.zaltatro.common.useraccount.app;

/**
 * Posted on EventBus after a login that was opened for a group (groupId 0 for none), with whether the group page is to be opened.
 */
public class GroupEvent {

    public final int groupId;

    public final boolean open;

    public GroupEvent(int groupId, boolean open) {
        this.groupId = groupId;
        this.open = open;
    }
}
