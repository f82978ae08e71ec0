package com.zaltatro.android.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line title that scrolls when its text does not fit. The marquee runs while the view is
 * focusable; a title bar that clears the focus and sets it unfocusable stops it.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * The marquee of a TextView runs only while it is focused or selected, so a focusable title
     * counts as focused and keeps scrolling.
     */
    @Override
    public boolean isFocused() {
        return isFocusable() || super.isFocused();
    }
}
