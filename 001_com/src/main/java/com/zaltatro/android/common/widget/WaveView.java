package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The playing bar's "now playing" wave: a few bars in the normal colour that rise and fall while
 * the wave runs and stand still at rest heights once it stops. With pressing enabled, the bars
 * dim while the view is pressed.
 */
public class WaveView extends View {
    private static final int BARS = 4;
    private static final long PERIOD_MS = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0xFFFFFFFF;
    private boolean pressedEnable = true;
    private boolean waving;
    private long startTime;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setPressedEnable(boolean enable) {
        pressedEnable = enable;
        invalidate();
    }

    public void startWave() {
        if (!waving) {
            waving = true;
            startTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stopWave() {
        waving = false;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (pressedEnable) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(14 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = normalColor;
        if (pressedEnable && isPressed()) {
            color = (color & 0x00FFFFFF) | ((((color >>> 24) * 3) / 5) << 24);
        }
        paint.setColor(color);
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = bottom - getPaddingTop();
        float slot = width / BARS;
        float barWidth = slot * 0.6f;
        float phase = waving ? (SystemClock.uptimeMillis() - startTime) % PERIOD_MS / (float) PERIOD_MS : 0f;
        for (int i = 0; i < BARS; i++) {
            float level;
            if (waving) {
                level = 0.3f + 0.7f * (float) Math.abs(Math.sin(Math.PI * (phase + i / (float) BARS)));
            } else {
                level = 0.3f + 0.2f * (i % 2);
            }
            float x = left + i * slot + (slot - barWidth) / 2;
            canvas.drawRect(x, bottom - height * level, x + barWidth, bottom, paint);
        }
        if (waving && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
