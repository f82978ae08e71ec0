package com.zaltatro.android.app.player.domain.radio.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * Data of the radio page: a code (what) with its data and the index it concerns, or, for a scroll
 * of the page, its offset and progress.
 */
public class RadioDataEvent implements PlayerEvent {

    public final short what;
    public Object data;
    public int index;
    public float offset;
    public float progress;

    public RadioDataEvent(short what, Object data) {
        this.what = what;
        this.data = data;
    }

    public RadioDataEvent(short what, Object data, int index) {
        this(what, data);
        this.index = index;
    }

    public RadioDataEvent(short what, float offset, float progress) {
        this.what = what;
        this.offset = offset;
        this.progress = progress;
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
