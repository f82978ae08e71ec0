package com.zaltatro.common.useraccount.event;

/**
 * Posted on EventBus by the quick-login page (2) and the third-party login view (3, 4) to tell the
 * login screen what to do.
 */
public class LoginPageEvent {

    public final int type;

    public LoginPageEvent(int type) {
        this.type = type;
    }
}
