package com.zaltatro.android.app.player.domain.radio.event;

import android.graphics.Bitmap;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * The radio page's cover: a code (what), the cover bitmap and its theme colour.
 */
public class RadioCoverEvent implements PlayerEvent {

    public final short what;
    public final Bitmap cover;
    public final int themeColor;

    public RadioCoverEvent(short what, Bitmap cover, int themeColor) {
        this.what = what;
        this.cover = cover;
        this.themeColor = themeColor;
    }

    @Override
    public int what() {
        return what;
    }
}
