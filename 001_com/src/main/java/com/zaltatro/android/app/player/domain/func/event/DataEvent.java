/*
 * Player event carrying a short code, with an optional payload set by the second constructor and
 * an extra field that callers assign directly.
 */
package com.zaltatro.android.app.player.domain.func.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

public class DataEvent implements PlayerEvent {

    public final short code;
    public Object payload = null;
    public Object extra;

    public DataEvent(short code) {
        this.code = code;
    }

    public DataEvent(short code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

}
