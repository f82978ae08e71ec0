package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that never scrolls its text: a line longer than the view stays at its start.
 */
public class ComNoScrollTextView extends TextView {

    public ComNoScrollTextView(Context context) {
        super(context);
    }

    public ComNoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComNoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void scrollTo(int x, int y) {
    }
}
