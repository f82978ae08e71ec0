/*
 * Limits the text to two lines when the height it is laid out at fits two font spacings, and to
 * one line otherwise.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class FlowRecDescView extends TextView {

    public FlowRecDescView(Context context) {
        super(context);
    }

    public FlowRecDescView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowRecDescView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        TextPaint paint = getPaint();
        int height = getHeight();
        // A font spacing of 20 px in a 35 px tall view gives 40 > 35, so only one line is allowed.
        if (paint.getFontSpacing() * 2 > height) {
            setMaxLines(1);
        } else {
            setMaxLines(2);
        }
    }
}
