package com.zaltatro.android.app.player.domain.func.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/** The player page's progress bar was updated; the code names the update. */
public class ProgressUpdateEvent implements PlayerEvent {
    public final short code;

    public ProgressUpdateEvent(short code) {
        this.code = code;
    }
}
