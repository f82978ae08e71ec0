package com.zaltatro.common.userinfo.msglogin;

/**
 * The end of the set-password step after an SMS login, as the SMS login page hears it: account
 * is the password that was set, null when the step was skipped.
 */
public class MsgLoginEvent {

    public String account;

    public MsgLoginEvent(String account) {
        this.account = account;
    }
}
