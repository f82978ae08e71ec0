package com.zaltatro.common.userinfo.msglogin;

/**
 * Posted on EventBus when the user set a password after an SMS login (null when skipped); the
 * SMS login page receives it as a MsgLoginEvent.
 */
public class PasswordSetEvent extends MsgLoginEvent {

    public PasswordSetEvent(String password) {
        super(password);
    }
}
