package com.zaltatro.common.userCenter;

/**
 * Posted on EventBus when a chat with a guest is opened from the guest page.
 */
public class GuestChatEvent {

    public final long userId;

    public GuestChatEvent(long userId) {
        this.userId = userId;
    }
}
