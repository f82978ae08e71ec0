package com.zaltatro.android.app.player.domain.menu;

/**
 * The player page's lyric panel (lyric settings); it also follows the song's theme colour.
 */
public class LyricMenuPanel extends PlayerMenuPanel {

    public static boolean hasInstance() {
        return has(LyricMenuPanel.class);
    }

    public static LyricMenuPanel getInstance() {
        return get(LyricMenuPanel.class);
    }

    private int themeColor;

    /** The colour of the song's theme; the panel's texts follow it. */
    public void setThemeColor(int color) {
        this.themeColor = color;
    }
}
