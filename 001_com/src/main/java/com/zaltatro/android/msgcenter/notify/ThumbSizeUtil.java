package com.zaltatro.android.msgcenter.notify;

import android.text.TextUtils;

public class ThumbSizeUtil {
    public static String smallSize = "45x45";
    public static String largeSize = "100x100";

    /**
     * Replaces the small thumbnail size in the url with the large one.
     */
    public static String toLargeThumbUrl(String es) {
        if (TextUtils.isEmpty(es)) return es;
        // Every 45x45 occurrence is replaced, e.g. "a_45x45.jpg" becomes "a_100x100.jpg".
        return es.contains(smallSize) ? es.replace(smallSize, largeSize) : es;
    }

}
