package com.zaltatro.android.app.player.domain.func.list.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * The radio list of the player: a code (what) with its data (the cover bitmap for 80, the list of
 * FM items for 82, none for 86), and the FM id it concerns.
 */
public class RadioListEvent implements PlayerEvent {

    public final short what;
    public final Object data;
    public int fmId;

    public RadioListEvent(short what, Object data) {
        this.what = what;
        this.data = data;
    }

    public void setFmId(int fmId) {
        this.fmId = fmId;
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
