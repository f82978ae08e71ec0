// Stand-in for the pull channel's status check: the push server cannot be reached here, so the
// check never reports pending messages (1) nor a stop (-1).
package com.zaltatro.common.push.task;

public class PushStatusChecker {

    private final String deviceUuid;
    private final long userId;

    public PushStatusChecker(String deviceUuid, long userId) {
        this.deviceUuid = deviceUuid;
        this.userId = userId;
    }

    /** 1: messages wait, -1: stop checking, other: nothing to do; always 0 here. */
    public int check() {
        return 0;
    }
}
