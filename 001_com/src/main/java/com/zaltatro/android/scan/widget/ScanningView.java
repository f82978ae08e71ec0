package com.zaltatro.android.scan.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The scan page's radar: a ring with a beam that sweeps round while the scan runs. When the scan
 * stops, the beam finishes its round (getAnimDelayTime tells how long that takes) and the view
 * counts as finished. prepare and release hold the paints that every instance draws with.
 */
public class ScanningView extends View {

    /** One round of the beam, in milliseconds. */
    private static final int ROUND_MS = 1500;

    private static Paint ringPaint;
    private static Paint beamPaint;

    private ValueAnimator animator;
    private float angle;
    private long roundStart;
    private boolean finished;

    public ScanningView(Context context) {
        super(context);
    }

    public ScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Makes the shared paints; the scan entry page calls it before a scan page opens. */
    public static void prepare(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.argb(120, 255, 255, 255));
        beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        beamPaint.setStyle(Paint.Style.STROKE);
        beamPaint.setStrokeWidth(3 * density);
        beamPaint.setColor(Color.rgb(0x2C, 0xA8, 0xFF));
    }

    /** Drops the shared paints when the scan entry page goes. */
    public static void release() {
        ringPaint = null;
        beamPaint = null;
    }

    /** Puts the beam back at the top and the view back into the unfinished state. */
    public void prepareScanAnimation() {
        cancelAnimator();
        angle = 0f;
        finished = false;
        invalidate();
    }

    public void startScanAnimation() {
        cancelAnimator();
        finished = false;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(ROUND_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        roundStart = SystemClock.elapsedRealtime();
        animator.start();
    }

    /** The scan is over: the beam stops after the round it is in, and the view is finished. */
    public void stopScanAnimation() {
        finished = true;
        if (animator != null && animator.isRunning()) {
            animator.setRepeatCount((int) (animator.getCurrentPlayTime() / ROUND_MS));
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /** Milliseconds left until the beam completes its round; 0 when it isn't sweeping. */
    public int getAnimDelayTime() {
        if (animator == null || !animator.isRunning()) {
            return 0;
        }
        long elapsed = SystemClock.elapsedRealtime() - roundStart;
        return (int) (ROUND_MS - elapsed % ROUND_MS);
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ringPaint == null || beamPaint == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);
        double rad = Math.toRadians(angle - 90);
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)), beamPaint);
    }
}
