package com.zaltatro.android.netmusic.discovery.special.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A text in the colour of its normal skin type that turns white while pressed (its row then shows
 * the pressed background).
 */
public class PressedWhiteTextView extends SelectableTextView {

    public PressedWhiteTextView(Context context) {
        this(context, null);
    }

    public PressedWhiteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ColorStateList createTextColors(int normalColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{Color.WHITE, normalColor});
    }
}
