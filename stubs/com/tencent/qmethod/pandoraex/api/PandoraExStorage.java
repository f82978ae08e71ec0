// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): the SDK's saved values, kept in the app's own preferences.
package com.tencent.qmethod.pandoraex.api;

import android.content.Context;
import android.content.SharedPreferences;

public class PandoraExStorage {

    private static final String PREFS_NAME = "pandoraex_storage";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The value saved under key, or "" when none is. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
