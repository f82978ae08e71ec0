package com.zaltatro.android.app.player.util;

import com.zaltatro.android.app.player.OldPlayerFragment;

/**
 * The player page's state as other player code asks for it.
 */
public class PlayerStatusUtil {

    /** True while the player page is not shown (the page sets isPlayerShown as it shows and hides). */
    public static boolean isPlayerHidden() {
        return !OldPlayerFragment.isPlayerShown;
    }
}
