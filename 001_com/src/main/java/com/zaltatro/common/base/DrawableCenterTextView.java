package com.zaltatro.common.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text view that centres its left drawable and its text together as one group, where a plain
 * text view would keep the drawable at the left edge.
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        this(context, null);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Laid out against the left edge; onDraw shifts the group right to centre it.
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Index 0 is the left drawable. Without one the text is drawn as laid out.
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable != null) {
            Paint paint = getPaint();
            float textWidth = paint.measureText(getText().toString());
            float bodyWidth = drawable.getMinimumWidth() + getCompoundDrawablePadding() + textWidth
                    + getPaddingLeft() + getPaddingRight();
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
