package com.zaltatro.android.app.player.bean;

/** The player page's theme colour taken from the cover, and its darker shade. */
public class ThemeColors {
    public int color;
    public int darkColor;
}
