/*
 * A player event that carries a channel bitmap together with a final code and a mutable order
 * value, all set by the constructor.
 */
package com.zaltatro.android.app.player.domain.radio.a;

import android.graphics.Bitmap;

import com.zaltatro.android.app.player.event.PlayerEvent;

public class ChannelImage implements PlayerEvent {

    public final short code;
    public Bitmap bitmap;
    public int order;

    public ChannelImage(short code, Bitmap bitmap, int order) {
        this.code = code;
        this.bitmap = bitmap;
        this.order = order;
    }
}
