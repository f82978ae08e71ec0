package com.zaltatro.android.app.player.domain.menu;

/**
 * The player page's play-speed panel.
 */
public class SpeedMenuPanel extends PlayerMenuPanel {

    public static boolean hasInstance() {
        return has(SpeedMenuPanel.class);
    }

    public static SpeedMenuPanel getInstance() {
        return get(SpeedMenuPanel.class);
    }
}
