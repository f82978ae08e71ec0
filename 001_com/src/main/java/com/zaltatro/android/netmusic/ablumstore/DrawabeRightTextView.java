package com.zaltatro.android.netmusic.ablumstore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with an icon drawn at its right end (the user name and its music-package state icon).
 */
public class DrawabeRightTextView extends TextView {

    public DrawabeRightTextView(Context context) {
        super(context);
    }

    public DrawabeRightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawabeRightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageResource(int resId) {
        setImageDrawable(getResources().getDrawable(resId));
    }

    /** A drawable without bounds is given its intrinsic size. */
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null && drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        setCompoundDrawables(null, null, drawable, null);
    }
}
