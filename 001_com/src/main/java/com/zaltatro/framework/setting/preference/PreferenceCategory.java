package com.zaltatro.framework.setting.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A titled group of rows on a settings screen; pages look groups up by key to add or remove rows.
 */
public class PreferenceCategory extends android.preference.PreferenceCategory {

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
