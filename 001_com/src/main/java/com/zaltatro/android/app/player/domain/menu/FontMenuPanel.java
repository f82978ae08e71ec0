package com.zaltatro.android.app.player.domain.menu;

/**
 * The player page's lyric-font panel.
 */
public class FontMenuPanel extends PlayerMenuPanel {

    public static boolean hasInstance() {
        return has(FontMenuPanel.class);
    }

    public static FontMenuPanel getInstance() {
        return get(FontMenuPanel.class);
    }
}
