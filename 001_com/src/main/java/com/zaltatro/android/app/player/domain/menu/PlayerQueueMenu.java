package com.zaltatro.android.app.player.domain.menu;

/**
 * The player page's play-queue menu.
 */
public class PlayerQueueMenu extends PlayerPopupMenu {

    public static boolean hasInstance() {
        return has(PlayerQueueMenu.class);
    }

    public static PlayerQueueMenu getInstance() {
        return get(PlayerQueueMenu.class);
    }

    /** The page releases it with its views (onDestroyView): an open menu is closed. */
    public static void release() {
        if (hasInstance()) {
            getInstance().dismiss();
        }
    }
}
