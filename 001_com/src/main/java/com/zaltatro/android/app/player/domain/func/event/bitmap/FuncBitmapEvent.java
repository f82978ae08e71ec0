package com.zaltatro.android.app.player.domain.func.event.bitmap;

import android.graphics.Bitmap;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * Hands a bitmap of the player page (code 80: the small cover) to its function views.
 */
public class FuncBitmapEvent implements PlayerEvent {

    public final short what;
    public final Bitmap bitmap;

    public FuncBitmapEvent(short what, Bitmap bitmap) {
        this.what = what;
        this.bitmap = bitmap;
    }

    @Override
    public int what() {
        return what;
    }
}
