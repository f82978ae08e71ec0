package com.zaltatro.common.useraccount.entity;

/**
 * Posted on EventBus when another process of the app reported that the account changed; token
 * is the account's new token.
 */
public class AccountChangedEvent {

    public final String token;

    public AccountChangedEvent(String token) {
        this.token = token;
    }
}
