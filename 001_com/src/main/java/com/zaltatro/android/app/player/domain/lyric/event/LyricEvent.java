/*
 * Carries a short type code and an optional payload between player components; data defaults to
 * null and, unlike type, can be changed after construction.
 */
package com.zaltatro.android.app.player.domain.lyric.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

public class LyricEvent implements PlayerEvent {

    public final short type;

    public Object data = null;

    public LyricEvent(short type) {
        this.type = type;
    }

    public LyricEvent(short type, Object data) {
        this.type = type;
        this.data = data;
    }

}
