package com.zaltatro.common.preferences.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Hands preference values to the provider of the other process once the background service has
 * given it (setPreference); until then they go to this process's own provider.
 */
public final class PreferenceRegistry {

    private static volatile IPreferenceProvider preference;

    private PreferenceRegistry() {
    }

    public static void setPreference(IPreferenceProvider provider) {
        preference = provider;
    }

    public static void putString(String key, String value) {
        IPreferenceProvider provider = preference;
        if (provider == null) {
            provider = KGCommonApplication.getPreference();
        }
        if (provider != null) {
            provider.putString(key, value);
        }
    }

    /** This process's provider: it keeps the values in its own preferences file. */
    public static class DefaultProvider implements IPreferenceProvider {

        private static final String PREFS_NAME = "preference_registry";

        @Override
        public void putString(String key, String value) {
            Context context = KGCommonApplication.getContext();
            if (context == null || key == null) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            prefs.edit().putString(key, value).apply();
        }
    }
}
