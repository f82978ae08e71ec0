/*
 * Keeps update-related settings in one preference store named "hifiplayer_update_setting", reached
 * through a single lazily created instance. The int-keyed getters and putters turn a string
 * resource id into its text through mContext, then delegate to the base class's string-keyed
 * methods.
 */
package com.zaltatro.hw.biz.update;

import com.zaltatro.common.preferences.BasePreferences;

public class HifiUpdatePrefs extends BasePreferences {

    private static HifiUpdatePrefs instance;

    private HifiUpdatePrefs(String name) {
        super(name);
    }

    /**
     * This is synchronized so that concurrent first callers cannot create two instances; every
     * later call returns the same object.
     */
    public synchronized static HifiUpdatePrefs getInstance() {
        if (instance == null) {
            instance = new HifiUpdatePrefs("hifiplayer_update_setting");
        }
        return instance;
    }

    /*
     * The updaters name their keys by string resource; each key is that resource's text.
     */
    public boolean getBoolean(int keyResId, boolean defValue) {
        return getBoolean(mContext.getString(keyResId), defValue);
    }

    public float getFloat(int keyResId, float defValue) {
        return getFloat(mContext.getString(keyResId), defValue);
    }

    public String getString(int keyResId, String defValue) {
        return getString(mContext.getString(keyResId), defValue);
    }

    public boolean putBoolean(int keyResId, boolean value) {
        return putBoolean(mContext.getString(keyResId), value);
    }

    public boolean putFloat(int keyResId, float value) {
        return putFloat(mContext.getString(keyResId), value);
    }

    public boolean putString(int keyResId, String value) {
        return putString(mContext.getString(keyResId), value);
    }
}
