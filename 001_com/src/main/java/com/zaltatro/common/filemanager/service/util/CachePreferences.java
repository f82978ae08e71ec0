package com.zaltatro.common.filemanager.service.util;

import android.content.Context;

import com.zaltatro.common.preferences.BasePreferences;

import java.util.HashMap;

/**
 * Small caches that outlive the process, one preferences file per cache name (for example the
 * last playable item).
 */
public class CachePreferences extends BasePreferences {
    private static final HashMap<String, CachePreferences> instances = new HashMap<>();

    private CachePreferences(String name) {
        super(name);
    }

    /** The cache stored in the preferences file called name, of the application of context. */
    public static synchronized CachePreferences getInstance(Context context, String name) {
        CachePreferences preferences = instances.get(name);
        if (preferences == null) {
            preferences = new CachePreferences(name);
            instances.put(name, preferences);
        }
        return preferences;
    }

    /** The value stored under key, or null when there is none. */
    public String getString(String key) {
        return getString(key, null);
    }
}
