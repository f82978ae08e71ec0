package com.zaltatro.android.musiccircle.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The music zone's logo on the main page's header: a ring, with an arc that turns round it while
 * a tab refreshes (start) until the refresh completes (stop).
 */
public class MusicZoneLogoDrawable extends Drawable implements Animatable {

    private static final long FRAME_DELAY = 16L;
    /** Degrees the arc turns a frame. */
    private static final float STEP = 12f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle = 0f;
    private boolean running = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            angle = (angle + STEP) % 360f;
            invalidateSelf();
            if (running) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
            }
        }
    };

    public MusicZoneLogoDrawable() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        float size = Math.min(getBounds().width(), getBounds().height());
        float stroke = Math.max(1f, size / 10f);
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        float inset = stroke / 2f;
        oval.set(getBounds().exactCenterX() - size / 2f + inset, getBounds().exactCenterY() - size / 2f + inset,
                getBounds().exactCenterX() + size / 2f - inset, getBounds().exactCenterY() + size / 2f - inset);
        canvas.drawOval(oval, ringPaint);
        if (running) {
            canvas.drawArc(oval, angle, 90f, false, arcPaint);
        }
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        scheduleSelf(frame, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frame);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        ringPaint.setAlpha(alpha * 0x66 / 0xFF);
        arcPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ringPaint.setColorFilter(colorFilter);
        arcPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
