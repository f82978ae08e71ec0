package com.zaltatro.android.app.player.event;

/**
 * The player page's status, posted on the EventBus (1 and 3 are the codes the page posts).
 */
public class PlayerStatusEvent {
    public final int status;

    public PlayerStatusEvent(int status) {
        this.status = status;
    }
}
