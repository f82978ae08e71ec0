package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** The app's search box: a text field that offers completions in a drop-down. */
public class KGAutoCompleteTextView extends AutoCompleteTextView {

    public KGAutoCompleteTextView(Context context) {
        super(context);
    }

    public KGAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
