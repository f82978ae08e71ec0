/*
 * Player event with a final short code and a mutable payload that stays null unless the
 * two-argument constructor or a caller sets it.
 */
package com.zaltatro.android.app.player.domain.func.event.payload;

import com.zaltatro.android.app.player.event.PlayerEvent;

public class PayloadEvent implements PlayerEvent {

    public Object payload = null;
    public final short code;

    public PayloadEvent(short code) {
        this.code = code;
    }

    public PayloadEvent(short code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

}
