package com.zaltatro.hw.app.fragment.listenslide.dlna.util;

/**
 * Text checks of the DLNA code.
 */
public class TextUtil {
    /** Whether the text is null or has no characters. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
