package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round player button: its icon sits in a thin ring, and both are drawn in the colour the page
 * sets (the theme colour of the player or FM page); until one is set, the icon keeps its own colours
 * and the ring is white.
 */
public class CircleButton extends ImageButton {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(0xFFFFFFFF);
        setBackgroundColor(0);
    }

    public void setColor(int color) {
        ringPaint.setColor(color);
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2;
        float radius = Math.min(getWidth(), getHeight()) / 2f - half;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
        super.onDraw(canvas);
    }
}
