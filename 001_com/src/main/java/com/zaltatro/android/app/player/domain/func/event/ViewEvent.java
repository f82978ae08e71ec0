/*
 * Player event pairing a final short code with an optional View; the one-argument constructor
 * leaves the view null.
 */
package com.zaltatro.android.app.player.domain.func.event;

import android.view.View;

import com.zaltatro.android.app.player.event.PlayerEvent;

public class ViewEvent implements PlayerEvent {

    public View view;
    public final short code;

    public ViewEvent(short code) {
        this.code = code;
    }

    public ViewEvent(short code, View view) {
        this.code = code;
        this.view = view;
    }

}
