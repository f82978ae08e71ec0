package com.zaltatro.uilib.widget.layout.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The UI library's linear layout, the base of the app's own row layouts.
 */
public class KGUILinearLayout extends LinearLayout {

    public KGUILinearLayout(Context context) {
        super(context);
    }

    public KGUILinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGUILinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
