package com.zaltatro.common.userinfo.msglogin;

/**
 * Posted on EventBus when the user set a password after an SMS login.
 */
public class PasswordSetEvent {

    public final String password;

    public PasswordSetEvent(String password) {
        this.password = password;
    }
}
