package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows its text in the italic style of its typeface (as the guest page's grade
 * label).
 */
public class ItalicTextView extends TextView {

    public ItalicTextView(Context context) {
        this(context, null);
    }

    public ItalicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItalicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(getTypeface(), Typeface.ITALIC);
    }
}
