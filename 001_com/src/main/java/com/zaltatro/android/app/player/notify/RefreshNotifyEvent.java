package com.zaltatro.android.app.player.notify;

/**
 * Asks the player page to refresh; on means the refresh is delayed.
 */
public class RefreshNotifyEvent {
    private final boolean on;

    public RefreshNotifyEvent(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }
}
