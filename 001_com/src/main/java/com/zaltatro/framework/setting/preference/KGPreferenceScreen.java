package com.zaltatro.framework.setting.preference;

import android.content.Context;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

/**
 * The group that holds a settings screen's categories, so a page can empty the screen or take a
 * whole category off and put it back. Its own row is laid out as its XML says (usually hidden).
 */
public class KGPreferenceScreen extends PreferenceGroup {

    public KGPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
