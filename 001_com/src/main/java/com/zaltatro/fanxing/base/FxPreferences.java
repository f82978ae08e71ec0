package com.zaltatro.fanxing.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * The live module's own settings, kept in the "fanxing_preferences" shared preferences.
 */
public class FxPreferences {

    private static final String NAME = "fanxing_preferences";
    private static volatile FxPreferences instance;

    private final SharedPreferences preferences;

    private FxPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static FxPreferences getInstance() {
        if (instance == null) {
            synchronized (FxPreferences.class) {
                if (instance == null) {
                    instance = new FxPreferences(KGCommonApplication.getContext());
                }
            }
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
