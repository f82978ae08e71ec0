package com.zaltatro.android.common.widget.title;

/**
 * The title bar's alpha on a page whose header scrolls away: a page that opens starts with a
 * clear title (alpha 0), which init sets.
 */
public class TitleAlphaHelper {

    private static float titleAlpha;

    public static void init() {
        titleAlpha = 0f;
    }
}
