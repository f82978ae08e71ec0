package com.zaltatro.common.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * The user's head picture in the side menu. While the account loads it can show a turning arc
 * around the picture; a VIP or music-package user gets a ring around it.
 */
public class UserHeaderImageView extends ImageView {

    private static final int VIP_RING_COLOR = 0xFFE8B83A;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private boolean showLoadingCycle;
    private boolean loading;
    private float loadingAngle;
    private ValueAnimator loadingAnimator;
    private int vipType;
    private int musicType;

    public UserHeaderImageView(Context context) {
        this(context, null);
    }

    public UserHeaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** The picture to show; null clears it. */
    public void setHeaderBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setHeaderResourse(int resId) {
        setImageResource(resId);
    }

    /** Whether startLoading shows the turning arc. */
    public void setShowLoadingCycle(boolean show) {
        showLoadingCycle = show;
        if (!show) {
            stopLoading();
        }
    }

    public void startLoading() {
        if (!showLoadingCycle || loading) {
            return;
        }
        loading = true;
        loadingAnimator = ValueAnimator.ofFloat(0f, 360f);
        loadingAnimator.setDuration(1000);
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loadingAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        loadingAnimator.start();
    }

    public void stopLoading() {
        loading = false;
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
        invalidate();
    }

    /** Holds the loading arc still, e.g. while the menu scrolls. */
    public void pauseAnim() {
        if (loadingAnimator != null && loadingAnimator.isRunning()) {
            loadingAnimator.pause();
        }
    }

    public void resumeAnim() {
        if (loadingAnimator != null && loadingAnimator.isPaused()) {
            loadingAnimator.resume();
        }
    }

    /** The user's VIP and music-package types; either one above 0 draws the VIP ring. */
    public void setVipType(int vipType, int musicType) {
        this.vipType = vipType;
        this.musicType = musicType;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth() / 2;
        ringRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (vipType > 0 || musicType > 0) {
            ringPaint.setColor(VIP_RING_COLOR);
            canvas.drawOval(ringRect, ringPaint);
        }
        if (loading) {
            ringPaint.setColor(Color.WHITE);
            canvas.drawArc(ringRect, loadingAngle - 90, 90, false, ringPaint);
        }
    }
}
