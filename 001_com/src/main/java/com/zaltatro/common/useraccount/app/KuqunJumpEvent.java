package com.zaltatro.common.useraccount.app;

/**
 * Posted on EventBus after a login opened for a group chat: the group to go to, and whether to go there now.
 */
public class KuqunJumpEvent {

    public final int groupId;

    public final boolean jump;

    public KuqunJumpEvent(int groupId, boolean jump) {
        this.groupId = groupId;
        this.jump = jump;
    }
}
