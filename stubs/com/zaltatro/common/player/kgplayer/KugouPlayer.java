// Stand-in for the native player core (a C++ engine that can't be had here): plays on Android's MediaPlayer through KGPlayerWrapper.
package com.zaltatro.common.player.kgplayer;

import android.content.Context;

public class KugouPlayer extends KGPlayerWrapper {

    private boolean seekEnabled = true;
    private long unSupportedSampleRates;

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

    /** Whether the engine may seek; a disabled seek makes canSeek false. */
    public void setSeekEnabled(boolean enabled) {
        seekEnabled = enabled;
    }

    @Override
    public boolean canSeek() {
        return seekEnabled && super.canSeek();
    }

    /**
     * The output sample rates (bit mask) the engine must resample away from; MediaPlayer picks
     * its own output rate, so the mask is kept and not applied.
     */
    public void setUnSupportedSampleRates(long sampleRates) {
        unSupportedSampleRates = sampleRates;
    }
}
