package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The upright seek bar of the MV volume pop-up; refreshDisplay redraws it after its progress or
 * range was set from code.
 */
public class NewVertivalSeekBar extends VerticalSeekBar {

    public NewVertivalSeekBar(Context context) {
        super(context);
    }

    public NewVertivalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewVertivalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void refreshDisplay() {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        invalidate();
    }
}
