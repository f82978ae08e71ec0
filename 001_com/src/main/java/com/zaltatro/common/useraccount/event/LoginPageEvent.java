package com.zaltatro.common.useraccount.event;

/**
 * Posted on EventBus by the third-party login view to tell the login screen what to do (3, 4).
 */
public class LoginPageEvent {

    public final int type;

    public LoginPageEvent(int type) {
        this.type = type;
    }
}
