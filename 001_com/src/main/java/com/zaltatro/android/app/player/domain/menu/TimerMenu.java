package com.zaltatro.android.app.player.domain.menu;

/**
 * The player page's sleep-timer popup; MenuManager closes it.
 */
public class TimerMenu extends PlayerPopupMenu {

    public static boolean hasInstance() {
        return has(TimerMenu.class);
    }

    public static TimerMenu getInstance() {
        return get(TimerMenu.class);
    }
}
