package com.zaltatro.common.event;

/**
 * A plain message posted on the event bus; REFRESH_MESSAGE asks the subscribed pages to reload
 * their cards.
 */
public class MessageEvent {
    public static final String REFRESH_MESSAGE = "refresh_message";

    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
