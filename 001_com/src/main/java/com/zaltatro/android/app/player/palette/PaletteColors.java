package com.zaltatro.android.app.player.palette;

/**
 * The colours picked from a cover: the theme colour and the text colour that contrasts with it.
 */
public class PaletteColors {
    public int themeColor;
    public int textColor;
}
