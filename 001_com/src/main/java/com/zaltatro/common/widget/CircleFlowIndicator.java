package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots for a banner: count dots centred in the view, the one at the indicator
 * offset drawn with the current bitmap and the others with the common bitmap (plain circles
 * until the bitmaps are set). The padding is the gap between dots in dp.
 */
public class CircleFlowIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap commonBitmap;
    private Bitmap currentBitmap;
    private int count;
    private int current;
    private float paddingDp = 6.0f;

    public CircleFlowIndicator(Context context) {
        super(context);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleFlowIndicatorCommonBitmap(Bitmap bitmap) {
        commonBitmap = bitmap;
        invalidate();
    }

    public void setCircleFlowIndicatorCurrentBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        invalidate();
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    /** Marks the dot at the position as the current one. */
    public void setIndicatorOffset(int position) {
        current = position;
        invalidate();
    }

    public void setIndicatorPadding(float paddingDp) {
        this.paddingDp = paddingDp;
        invalidate();
    }

    private float dotSize() {
        if (currentBitmap != null) {
            return Math.max(currentBitmap.getWidth(), commonBitmap == null ? 0 : commonBitmap.getWidth());
        }
        return getResources().getDisplayMetrics().density * 6;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float size = dotSize();
        float gap = paddingDp * getResources().getDisplayMetrics().density;
        float total = count * size + (count - 1) * gap;
        float left = (getWidth() - total) / 2;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            boolean isCurrent = i == current % count;
            Bitmap bitmap = isCurrent ? currentBitmap : commonBitmap;
            float x = left + i * (size + gap);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, x + (size - bitmap.getWidth()) / 2, centerY - bitmap.getHeight() / 2f, paint);
            } else {
                paint.setColor(isCurrent ? 0xFFFFFFFF : 0x80FFFFFF);
                canvas.drawCircle(x + size / 2, centerY, size / 2, paint);
            }
        }
    }
}
