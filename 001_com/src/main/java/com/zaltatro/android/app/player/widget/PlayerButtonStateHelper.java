package com.zaltatro.android.app.player.widget;

import android.view.View;

/**
 * The pressed look of the player page's buttons: a pressed button shows at 40% opacity, any other
 * state at full opacity, as the app's other alpha-pressed views do.
 */
class PlayerButtonStateHelper {

    private PlayerButtonStateHelper() {
    }

    static void applyState(View button) {
        button.setAlpha(button.isPressed() ? 0.4F : 1.0F);
    }
}
