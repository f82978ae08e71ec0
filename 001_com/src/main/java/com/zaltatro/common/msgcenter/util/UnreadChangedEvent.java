package com.zaltatro.common.msgcenter.util;

/**
 * The message centre's unread count changed; when some messages are unread, the main screen
 * shows its message dot again.
 */
public class UnreadChangedEvent {
    private final boolean unread;

    public UnreadChangedEvent(boolean unread) {
        this.unread = unread;
    }

    public boolean hasUnread() {
        return unread;
    }
}
