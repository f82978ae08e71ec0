package com.zaltatro.common.userCenter;

/**
 * Posted on EventBus to close the chat with a user, before the guest page opens a new one.
 */
public class ChatFinishEvent {

    public final long userId;

    public ChatFinishEvent(long userId) {
        this.userId = userId;
    }
}
