package com.zaltatro.android.app.player.domain.radio.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * The state of the radio panel: a code (what) with its data (2: the sub radio list), and for
 * code 5 whether the channel icon has a round background.
 */
public class RadioStateEvent implements PlayerEvent {

    public final short what;
    public Object data;
    public boolean roundBg;

    public RadioStateEvent(short what) {
        this.what = what;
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
