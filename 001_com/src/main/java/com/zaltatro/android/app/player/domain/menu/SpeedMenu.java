package com.zaltatro.android.app.player.domain.menu;

/**
 * The player page's play-speed popup; MenuManager closes it.
 */
public class SpeedMenu extends PlayerPopupMenu {

    public static boolean hasInstance() {
        return has(SpeedMenu.class);
    }

    public static SpeedMenu getInstance() {
        return get(SpeedMenu.class);
    }
}
