// Stand-in for the native player core (a C++ engine that can't be had here): plays on Android's MediaPlayer through KGPlayerWrapper.
package com.zaltatro.common.player.kgplayer;

import android.content.Context;

public class KugouPlayer extends KGPlayerWrapper {

    public KugouPlayer(Context context) {
        super(context);
    }

    public static KugouPlayer create(Context context) {
        return new KugouPlayer(context);
    }

    /** The engine's audio-effect switch; MediaPlayer applies no engine effects, so none are on. */
    public void setEffectEnabled(boolean enabled) {
    }

    @Override
    public boolean isKugouPlayer() {
        return true;
    }
}
