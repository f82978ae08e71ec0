// Stand-in for the native player core's effect interface (the engine can't be had here): equalizer bands and offset are kept, fades ramp the player's volume.
package com.zaltatro.common.player.kgplayer.effect;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.player.kgplayer.KGPlayer;

public abstract class PlayerEffect {

    private static final int FADE_STEPS = 10;

    protected final KGPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int[] equalizerBands;
    private int offset;

    protected PlayerEffect(KGPlayer player) {
        this.player = player;
    }

    public void setEqualizerBands(int[] bands) {
        this.equalizerBands = bands;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** Raises the volume from 0 to full over mills; flag is the native engine's own option and has no use here. */
    public void fadeIn(int mills, boolean flag) {
        fade(0f, 1f, mills);
    }

    /** Lowers the volume from full to 0 over mills. */
    public void fadeOut(int mills, boolean flag) {
        fade(1f, 0f, mills);
    }

    private void fade(final float from, final float to, int mills) {
        if (player == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        final long step = Math.max(1, mills / FADE_STEPS);
        for (int i = 0; i <= FADE_STEPS; i++) {
            final float volume = from + (to - from) * i / FADE_STEPS;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.setVolume(volume);
                }
            }, step * i);
        }
    }
}
