package com.zaltatro.common.headset;

import android.content.Context;
import android.content.Intent;

/**
 * Base of a player's headset handler: a headset-hook press reaches it as a single, double or
 * triple click, a media-button broadcast and a media-key event as their intents. The subclass
 * decides which player each goes to.
 */
public abstract class HeadsetHandler {

    private final Context context;

    public HeadsetHandler(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected abstract void onSingleClick(Intent intent);

    protected abstract void onDoubleClick(Intent intent);

    protected abstract void onTripleClick(Intent intent);

    protected abstract void onMediaButton(Intent intent);

    protected abstract void onMediaKeyEvent(Intent intent);
}
