/*
 * Thin helpers over Android SharedPreferences that open the named file in MODE_PRIVATE on each
 * call.
 */
package com.zaltatro.android.advertise.tracking;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    public static SharedPreferences getPreferences(Context mContext,
                                                   final String MY_PREFERENCE_FILE) {
        return mContext.getSharedPreferences(MY_PREFERENCE_FILE,
                Context.MODE_PRIVATE);
    }

    public static long getLong2(Context mContext, final String MY_PREFERENCE_FILE,
                                final String KEY) {
        SharedPreferences myPref = getPreferences(mContext, MY_PREFERENCE_FILE);
        // Returns 0 when the key is absent.
        return myPref.getLong(KEY, 0);
    }

    public static boolean removePreference(Context mContext,
                                           String preferenceName, String key) {
        // commit() writes on the calling thread and returns whether the write succeeded, unlike
        // apply().
        return getPreferences(mContext, preferenceName).edit().remove(key)
                .commit();
    }
}
