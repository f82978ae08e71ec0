package com.zaltatro.uilib.widget.layout.framelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame layout that draws a border over its children; the border is 2 dp wide and starts
 * transparent, so setting its colour marks the frame (a chosen option, for example).
 */
public class KGUIFrameLayout extends FrameLayout {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KGUIFrameLayout(Context context) {
        this(context, null);
    }

    public KGUIFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGUIFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.TRANSPARENT);
        setWillNotDraw(false);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float inset = borderPaint.getStrokeWidth() / 2f;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
    }
}
