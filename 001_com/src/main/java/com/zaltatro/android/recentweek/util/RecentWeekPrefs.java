/*
 * Static helpers that read and write string values by key through the CacheManager instance looked
 * up from the application context on every call.
 */
package com.zaltatro.android.recentweek.util;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CacheManager;

public class RecentWeekPrefs {

    public static String getValue(String key) {
        return CacheManager.getInstance(KGCommonApplication.getContext()).get(key);
    }

    public static void putValue(String key, String value) {
        CacheManager.getInstance(KGCommonApplication.getContext()).put(key, value);
    }

}
