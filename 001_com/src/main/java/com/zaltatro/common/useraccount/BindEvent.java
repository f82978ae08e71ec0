package com.zaltatro.common.useraccount;

import com.zaltatro.common.useraccount.entity.UserData;

/**
 * Posted on EventBus when a binding step of the account finished: type 101 mobile bound (with
 * the user data), 102 code checked, 103 mobile changed (with the new mobile), or an email bind
 * that still waits for a new login (pendingLogin).
 */
public class BindEvent {

    private final int type;
    private final boolean pendingLogin;

    /** The new mobile (String) of type 103, or the UserData of type 101. */
    public Object data;

    public BindEvent(int type) {
        this.type = type;
        this.pendingLogin = false;
    }

    public BindEvent(int type, String mobile) {
        this(type);
        this.data = mobile;
    }

    public BindEvent(boolean pendingLogin) {
        this.type = 0;
        this.pendingLogin = pendingLogin;
    }

    public int getType() {
        return type;
    }

    public int getEventCode() {
        return type;
    }

    public int getEventType() {
        return type;
    }

    public String getMessage() {
        return data instanceof String ? (String) data : null;
    }

    public void setUserData(UserData userData) {
        this.data = userData;
    }

    public boolean isPendingLogin() {
        return pendingLogin;
    }

    /** The binding is locked until the user logs in again. */
    public boolean isLocked() {
        return pendingLogin;
    }

    /** The binding this event reports is complete. */
    public boolean isSuccess() {
        return !pendingLogin;
    }

    public boolean isBound() {
        return !pendingLogin;
    }
}
