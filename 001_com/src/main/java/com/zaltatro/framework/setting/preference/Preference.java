package com.zaltatro.framework.setting.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The base of the app's setting rows (CheckBoxPreference, ListPreference, DialogPreference and
 * their KG variants): Android's own preference, which inflates, persists and binds them.
 */
public class Preference extends android.preference.Preference {

    public Preference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preference(Context context) {
        super(context);
    }

    /** Hands the row's clicks to a setting screen that handles them as the app's rows. */
    public void setOnPreferenceClickListener(final OnPreferenceClickListener listener) {
        setOnPreferenceClickListener(listener == null ? null : new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                return listener.onPreferenceClick((Preference) preference);
            }
        });
    }

    /** A setting screen that handles its rows' clicks. */
    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }
}
