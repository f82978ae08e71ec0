package com.zaltatro.android.app.player;

/**
 * The new player page's lyric settings panel, opened from its menu: prepared once, then marked
 * showing or not.
 */
public class LyricSettingPanel {

    private static LyricSettingPanel instance;

    private boolean showing;

    private LyricSettingPanel() {
    }

    /** Makes the panel ready before getInstance is used. */
    public static void prepare() {
        if (instance == null) {
            instance = new LyricSettingPanel();
        }
    }

    public static LyricSettingPanel getInstance() {
        return instance;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
