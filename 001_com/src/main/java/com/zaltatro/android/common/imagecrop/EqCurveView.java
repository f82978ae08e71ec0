package com.zaltatro.android.common.imagecrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * The custom EQ's curve: one point per band, evenly spaced from left to right, each at its
 * proportion (-1 at the bottom, 0 in the middle, 1 at the top), joined by a smooth line over a
 * flat middle line.
 */
public class EqCurveView extends View {
    private final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint();
    private final Path path = new Path();
    private float[] yValues = new float[0];

    public EqCurveView(Context context) {
        this(context, null);
    }

    public EqCurveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqCurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        curvePaint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        axisPaint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
    }

    /** The bands' proportions, each from -1 to 1; the array is copied. */
    public void setEqCurveYValue(float[] values) {
        yValues = values == null ? new float[0] : values.clone();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop() + curvePaint.getStrokeWidth();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * curvePaint.getStrokeWidth();
        float middle = top + height / 2;
        canvas.drawLine(left, middle, left + width, middle, axisPaint);
        int n = yValues.length;
        if (n == 0 || width <= 0 || height <= 0) {
            return;
        }
        path.reset();
        float step = n > 1 ? width / (n - 1) : 0;
        float prevX = left;
        float prevY = middle - clamp(yValues[0]) * height / 2;
        path.moveTo(prevX, prevY);
        for (int i = 1; i < n; i++) {
            float x = left + i * step;
            float y = middle - clamp(yValues[i]) * height / 2;
            float midX = (prevX + x) / 2;
            path.cubicTo(midX, prevY, midX, y, x, y);
            prevX = x;
            prevY = y;
        }
        canvas.drawPath(path, curvePaint);
    }

    private static float clamp(float value) {
        return Math.max(-1f, Math.min(1f, value));
    }
}
