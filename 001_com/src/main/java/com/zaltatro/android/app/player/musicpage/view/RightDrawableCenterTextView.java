/*
 * Text view that keeps its text and right-hand compound drawable together as one block centred
 * across the view's width. Right gravity first pushes the block against the right padding. Before
 * drawing, onDraw then shifts the canvas left by half the unused width.
 */
package com.zaltatro.android.app.player.musicpage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class RightDrawableCenterTextView extends TextView {

    public RightDrawableCenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightDrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGravity();
    }

    private void initGravity() {
        setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The compound drawables array is ordered left, top, right, bottom, so index 2 is the
        // right drawable; without one, drawing is unchanged.
        Drawable drawable = getCompoundDrawables()[2];
        if (drawable != null) {
            String text = getText().toString();
            Paint paint = getPaint();
            float textWidth = paint.measureText(text);
            float drawableW = drawable.getMinimumWidth();
            int drawablePadding = getCompoundDrawablePadding();
            float bodyWidth = drawableW + textWidth + drawablePadding + getPaddingLeft() + getPaddingRight();
            // For example, with width 300 and a body of 200, the canvas moves 50 px left. With
            // right gravity this puts the text-plus-icon block midway between the left and right
            // padding. The measurement treats the text as a single line.
            canvas.translate((bodyWidth - getWidth()) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
