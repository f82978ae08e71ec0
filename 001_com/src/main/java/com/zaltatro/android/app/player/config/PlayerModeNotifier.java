/*
 * Immutable message that carries whether a player mode is on and which mode it is, delivered to a
 * listener through dispatchTo.
 */
package com.zaltatro.android.app.player.config;

import com.zaltatro.android.app.player.view.PlayerMode;

public class PlayerModeNotifier {
    public final boolean enabled;
    public final String mode;

    public PlayerModeNotifier(boolean enabled, @PlayerMode String mode) {
        this.enabled = enabled;
        this.mode = mode;
    }

    /**
     * A null listener is ignored. When the notifier is disabled, the mode is not passed, and
     * onModeOff is called instead; it does nothing unless overridden.
     */
    public void dispatchTo(ModeListener modeListener) {
        if (modeListener != null) {
            if (this.enabled) {
                modeListener.onModeResolved(this.mode);
            } else {
                modeListener.onModeOff();
            }
        }
    }

    public static abstract class ModeListener {
        public abstract void onModeResolved(@PlayerMode String mode);

        public void onModeOff() {
        }
    }
}
