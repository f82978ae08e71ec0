package com.zaltatro.android.useraccount;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling body of the profile and user-info pages.
 */
public class KGOnListenerScrollView extends ScrollView {

    public KGOnListenerScrollView(Context context) {
        super(context);
    }

    public KGOnListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGOnListenerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
