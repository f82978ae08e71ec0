package com.zaltatro.android.app.player.domain.menu;

/**
 * The player page's share menu.
 */
public class PlayerShareMenu extends PlayerPopupMenu {

    public static boolean hasInstance() {
        return has(PlayerShareMenu.class);
    }

    public static PlayerShareMenu getInstance() {
        return get(PlayerShareMenu.class);
    }

    /** The page releases it with its views (onDestroyView): an open menu is closed. */
    public static void release() {
        if (hasInstance()) {
            getInstance().dismiss();
        }
    }
}
