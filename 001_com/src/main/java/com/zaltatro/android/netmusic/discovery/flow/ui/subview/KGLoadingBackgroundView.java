/*
 * Draws a looping loading shimmer, in which a light bitmap slides from left to right across the
 * view beneath a mask bitmap stretched over the whole view. Drawing needs two conditions, tracked
 * by sized and started: onLayout must record a non-zero size and build the destination rectangles,
 * and start() must have been called. Whichever of these comes second starts the animation through
 * tryStartAnimation. The ValueAnimator updates lightOffset and invalidates the view on each frame,
 * and onDraw places the strip from that offset. stop(), which detaching also calls, clears started
 * and cancels the animator.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui.subview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaltatro.viper.R;

public class KGLoadingBackgroundView extends View {

    private Paint paint;

    private Bitmap maskBitmap;
    private Rect maskSrcRect;
    private RectF maskDstRect;
    private Bitmap lightBitmap;
    private Rect lightSrcRect;
    private RectF lightDstRect;

    private int viewWidth;
    private int viewHeight;

    /**
     * sized becomes true once the view has been laid out with a non-zero width and height, and
     * started follows start() and stop(). The animation begins only when both are true.
     */
    private boolean sized = false;
    private boolean started = false;
    private int lightWidth;
    /**
     * The x position of the light strip's right edge in view pixels, running from 0 up to
     * viewWidth + lightWidth.
     */
    private float lightOffset;
    private ValueAnimator animator;

    public KGLoadingBackgroundView(Context context) {
        super(context);
        initResources();
    }

    public KGLoadingBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public KGLoadingBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    private void initResources() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        // Both bitmaps are decoded once per instance. Each source rect covers its whole bitmap, so
        // the bitmap is scaled into its destination rect when drawn.
        maskBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.kg_accounts_article_loading_mask);
        maskSrcRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());

        lightBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.kg_accounts_article_loading_light);
        lightSrcRect = new Rect(0, 0, lightBitmap.getWidth(), lightBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing until onLayout has built the destination rects, which happens only after a
        // non-zero size has been seen.
        if (lightBitmap == null || lightSrcRect == null || paint == null || maskBitmap == null || maskSrcRect == null || maskDstRect == null) {
            return;
        }

        // the light strip ends at the current offset; the mask is drawn over it
        lightDstRect.left = lightOffset - lightWidth;
        lightDstRect.right = lightOffset;

        canvas.drawBitmap(lightBitmap, lightSrcRect, lightDstRect, paint);

        canvas.drawBitmap(maskBitmap, maskSrcRect, maskDstRect, paint);
    }

    private void startAnimation() {
        // A running animator is left as it is, so repeated start() or layout calls do not restart
        // it.
        if (animator != null && animator.isRunning()) {
            return;
        }
        // travel moves the strip from fully left of the view to fully right of it, and the extra
        // 17/80 adds an idle tail. For example, width 330 and strip 70 give travel 400 and over
        // 85, so the animator runs from 0 to 485. Values past 400 are clamped, so the strip waits
        // off screen for about 170 ms of each 970 ms cycle.
        final float travel = viewWidth + lightWidth;
        float over = 17 * travel / 80;
        animator = ValueAnimator.ofFloat(0, travel + over);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lightOffset = (Float) animation.getAnimatedValue();
                if (lightOffset < 0) {
                    lightOffset = 0;
                } else if (lightOffset > travel) {
                    lightOffset = travel;
                }
                invalidate();
            }

        });
        animator.setDuration(970);
        animator.setRepeatCount(ValueAnimator.INFINITE);// 永远执行。
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endlessly repeating animator when the view leaves the window; start() must be
        // called again to resume it.
        stop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 因为View可能尺寸为0，不能一开始就开始绘制，等到有绘制的条件后再开始动画。
        if (getWidth() > 0 && getHeight() > 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();

            maskDstRect = new RectF(0, 0, viewWidth, viewHeight);
            // The strip is 7/12 of the view height wide, so a view 120 px high gets a 70 px strip,
            // placed just left of the view.
            lightWidth = viewHeight * 7 / 12;
            sized = true;
            lightDstRect = new RectF(0 - lightWidth, 0, 0, viewHeight);
            // Starts the animation now if start() was already called; otherwise start() will begin
            // it.
            tryStartAnimation();
        }
    }

    private void tryStartAnimation() {
        if (sized && started) {
            startAnimation();
        }
    }

    public void start() {
        started = true;
        tryStartAnimation();
    }

    public void stop() {
        started = false;
        // started is cleared even when no animator exists, so later layouts do not start one until
        // start() is called again.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
