package com.zaltatro.android.app.player;

import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel;

/**
 * The player page's "more" function panel.
 */
public class PlayerMoreMenuHandler extends PlayerMenuPanel {

    public static boolean hasInstance() {
        return has(PlayerMoreMenuHandler.class);
    }

    public static PlayerMoreMenuHandler getInstance() {
        return get(PlayerMoreMenuHandler.class);
    }
}
