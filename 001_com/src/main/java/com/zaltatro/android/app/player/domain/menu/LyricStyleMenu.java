package com.zaltatro.android.app.player.domain.menu;

/**
 * The player page's lyric style popup (lyric colour and size); PlayerPopupManager closes it.
 * It follows the lyric colour the page picks.
 */
public class LyricStyleMenu extends PlayerPopupMenu {

    public static boolean hasInstance() {
        return has(LyricStyleMenu.class);
    }

    public static LyricStyleMenu getInstance() {
        return get(LyricStyleMenu.class);
    }

    private int lyricColor;

    /** The page's new lyric colour; the menu marks it as the current one. */
    public void setLyricColor(int color) {
        this.lyricColor = color;
    }
}
