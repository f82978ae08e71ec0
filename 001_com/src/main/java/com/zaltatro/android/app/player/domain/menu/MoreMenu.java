package com.zaltatro.android.app.player.domain.menu;

/**
 * The player page's "more" popup; PlayerPopupManager closes it.
 */
public class MoreMenu extends PlayerPopupMenu {

    public static boolean hasInstance() {
        return has(MoreMenu.class);
    }

    public static MoreMenu getInstance() {
        return get(MoreMenu.class);
    }
}
