package com.zaltatro.common.useraccount.entity;

/**
 * Posted on EventBus when the account's login is no longer valid; source names the page or
 * protocol that found it ("self_user_center", "friend_page"), which decides whether the login
 * tips dialog shows.
 */
public class UserAccountEvent {

    private final String source;

    public UserAccountEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
