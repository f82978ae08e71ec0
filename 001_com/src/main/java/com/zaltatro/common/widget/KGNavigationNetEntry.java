/*
 * Entry that inherits all layout and skin behaviour from its base and overrides only how label
 * text size is applied.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class KGNavigationNetEntry extends SkinLayoutWithIconAndDesc {
    public KGNavigationNetEntry(Context context) {
        this(context, null);
    }

    public KGNavigationNetEntry(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGNavigationNetEntry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyTextSize(TextView textView, int textSize) {
        // The size is taken as raw pixels, so 36 means 36 px whatever the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
