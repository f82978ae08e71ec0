package com.zaltatro.android.app.player.domain.func.event.payload;

import com.zaltatro.android.app.player.event.PlayerEvent;

/** Asks the player page's progress bar to read the playback position again; the code names the request. */
public class ProgressRefreshEvent implements PlayerEvent {
    public final short code;

    public ProgressRefreshEvent(short code) {
        this.code = code;
    }
}
