/*
 * Hands out one helper per preferences file name, each wrapping that file opened in private mode
 * from the application context. Null, empty or whitespace-only names all map to the default file
 * "spUtils".
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefsHelper {

    private static Map<String, SharedPrefsHelper> instances = new HashMap<>();
    private SharedPreferences prefs;

    public static SharedPrefsHelper getDefault() {
        return getInstance("");
    }

    public static SharedPrefsHelper getInstance(String prefsName) {
        if (isBlank(prefsName)) {
            prefsName = "spUtils";
        }
        // The helper is created on first request and reused afterwards, so repeated calls with one
        // name share a single SharedPreferences.
        SharedPrefsHelper helper = instances.get(prefsName);
        if (helper == null) {
            helper = new SharedPrefsHelper(prefsName);
            instances.put(prefsName, helper);
        }
        return helper;
    }

    private SharedPrefsHelper(String name) {
        // KGCommonApplication.getContext() must already be available when the first helper for a
        // name is made.
        prefs = KGCommonApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(@NonNull String key, @NonNull String value) {
        // apply() persists asynchronously. putBoolean instead uses commit(), which writes on the
        // calling thread.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(@NonNull String key) {
        // With "" as the default, an absent key and a stored empty string look the same.
        return getString(key,"");
    }

    public String getString(@NonNull String key, @NonNull String def) {
        return prefs.getString(key, def);
    }

    public void putInt(@NonNull String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putBoolean(@NonNull String key, @NonNull boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(@NonNull String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    /**
     * Whitespace is judged by Character.isWhitespace, so "  " counts as blank and gets the default
     * name.
     */
    private static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
