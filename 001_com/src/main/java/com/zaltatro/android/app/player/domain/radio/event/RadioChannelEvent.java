package com.zaltatro.android.app.player.domain.radio.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * The radio's channel: a code (what) with its data (6: the channel's image url; 7: the channel's
 * name).
 */
public class RadioChannelEvent implements PlayerEvent {

    public final short what;
    public Object data;

    public RadioChannelEvent(short what, Object data) {
        this.what = what;
        this.data = data;
    }

    @Override
    public int what() {
        return what;
    }

    @Override
    public Object data() {
        return data;
    }
}
