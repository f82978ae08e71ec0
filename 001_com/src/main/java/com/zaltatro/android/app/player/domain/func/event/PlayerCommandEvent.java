/*
 * Player event whose only state is a final short code.
 */
package com.zaltatro.android.app.player.domain.func.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

public class PlayerCommandEvent implements PlayerEvent {

    public final short code;

    public PlayerCommandEvent(short code) {
        this.code = code;
    }

}
