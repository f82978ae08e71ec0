package com.zaltatro.android.app.player.event;

import android.content.Intent;

/**
 * An intent to be broadcast off the main thread: the player page sends the payload.
 */
public class BroadcastEvent {
    public final Intent payload;

    public BroadcastEvent(Intent payload) {
        this.payload = payload;
    }
}
