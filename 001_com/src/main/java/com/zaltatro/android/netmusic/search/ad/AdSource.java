package com.zaltatro.android.netmusic.search.ad;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** A source of the search page's ads. */
public interface AdSource {
    /**
     * Format of the ad start/end times sent by the server. SimpleDateFormat is not thread-safe;
     * it is only used on the ad request thread.
     */
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
}
