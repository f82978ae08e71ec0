package com.zaltatro.android.app.player.domain.ad.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * The lyric ad of the player page: an action (1 show its message, 2 hide it, 3 seek the ad) with
 * the message it shows.
 */
public class AdLyricEvent implements PlayerEvent {

    public final int action;
    public final Object data;

    public AdLyricEvent(int action, Object data) {
        this.action = action;
        this.data = data;
    }
}
