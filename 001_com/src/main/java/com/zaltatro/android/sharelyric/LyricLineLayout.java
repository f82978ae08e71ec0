package com.zaltatro.android.sharelyric;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One line of the lyric letter: a single-line text that the letter page fills with as much of a
 * lyric line as fits, measuring with its paint.
 */
public class LyricLineLayout extends LinearLayout {

    private final TextView textView;

    public LyricLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
