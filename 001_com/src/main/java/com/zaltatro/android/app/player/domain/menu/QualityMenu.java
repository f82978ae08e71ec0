package com.zaltatro.android.app.player.domain.menu;

/**
 * The player page's sound-quality popup; MenuManager closes it.
 */
public class QualityMenu extends PlayerPopupMenu {

    public static boolean hasInstance() {
        return has(QualityMenu.class);
    }

    public static QualityMenu getInstance() {
        return get(QualityMenu.class);
    }
}
