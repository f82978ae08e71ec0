package com.zaltatro.android.app.player.domain.menu;

/**
 * The player page's "more" menu.
 */
public class PlayerMoreMenu extends PlayerPopupMenu {

    public static boolean hasInstance() {
        return has(PlayerMoreMenu.class);
    }

    public static PlayerMoreMenu getInstance() {
        return get(PlayerMoreMenu.class);
    }

    /** The page releases it with its views (onDestroyView): an open menu is closed. */
    public static void release() {
        if (hasInstance()) {
            getInstance().dismiss();
        }
    }
}
