package com.zaltatro.fm.config;

/** Keys the FM pages share. */
public final class FmConstants {

    /** Whether the play page opens its panel by itself once the radio shows. */
    public static final String KEY_AUTO_OPEN_PANEL = "fm_auto_open_panel";

    private FmConstants() {
    }
}
