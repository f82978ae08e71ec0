package com.zaltatro.common.headset;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Holds the handler that media-button presses (headset, Bluetooth, media keys) go to.
 */
public class HeadsetManager {

    private static final HeadsetManager INSTANCE = new HeadsetManager();

    private volatile HeadsetIntentHandler handler;

    public static HeadsetManager getInstance() {
        return INSTANCE;
    }

    public void setHandler(HeadsetIntentHandler handler) {
        this.handler = handler;
    }

    /** Hands the key of a media-button intent on; false without a handler or for other keys. */
    public boolean handleMediaButton(Intent mediaButtonIntent) {
        HeadsetIntentHandler current = handler;
        if (current == null || mediaButtonIntent == null) {
            return false;
        }
        KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        return current.handleKeyEvent(event);
    }
}
