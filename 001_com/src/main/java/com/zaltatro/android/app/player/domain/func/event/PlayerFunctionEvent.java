/*
 * Player event whose only content is a final short code set in the constructor.
 */
package com.zaltatro.android.app.player.domain.func.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

public class PlayerFunctionEvent implements PlayerEvent {

    public final short code;

    public PlayerFunctionEvent(short code) {
        this.code = code;
    }

}
