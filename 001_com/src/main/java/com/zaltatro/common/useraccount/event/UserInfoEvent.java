package com.zaltatro.common.useraccount.event;

/**
 * Posted when the account's info changes: type 1 after a password reset completes, 2 after a
 * logout.
 */
public class UserInfoEvent {
    private final int type;

    public UserInfoEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
