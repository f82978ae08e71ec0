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

    /** A setting screen that handles its rows' clicks (onPreferenceClick). */
    public interface OnPreferenceClick extends OnPreferenceClickListener {
    }
}
