package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The letter index that the app's list layouts name: it is the ViperLetterListView index.
 */
public class LetterListView extends ViperLetterListView {

    public LetterListView(Context context) {
        super(context);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
