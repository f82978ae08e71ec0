/*
 * Draws the plain image and then, when a positive radius is set, a filled red anti-aliased circle
 * centred on the view's current pivot point. This makes scale or rotation pivots visible. The
 * paint is created on first use.
 */
package com.zaltatro.android.app.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class PivotDebugImageView extends ImageView {

    private int pivotRadius;

    private Paint pivotPaint;

    public PivotDebugImageView(Context context) {
        super(context);
    }

    public PivotDebugImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PivotDebugImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Zero or negative radius turns the marker off; this is also the state after construction.
        if (pivotRadius > 0) {
            if (pivotPaint == null) {
                pivotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                pivotPaint.setColor(Color.RED);
            }

            float x = getPivotX();
            float y = getPivotY();

            canvas.drawCircle(x, y, pivotRadius, pivotPaint);
        }
    }

    /**
     * invalidate redraws at once so the marker follows the new radius.
     */
    public void setPivotRadius(int radius) {
        this.pivotRadius = radius;
        invalidate();
    }
}
