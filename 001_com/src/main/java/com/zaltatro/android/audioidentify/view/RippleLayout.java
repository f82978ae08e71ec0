/*
 * RelativeLayout that, when built, adds rippleCount filled circle children centred in itself. It
 * also builds one AnimatorSet that scales every circle from 0 to maxScale and fades it from 0.6 to
 * 0, repeating without end. Circle i is delayed by i * duration / rippleCount, so the rings appear
 * one after another. init reads the attributes first because the paint, the child size, the circle
 * count and the timing all depend on them. In edit mode nothing is built. startRipple and
 * stopRipple use the running flag, so repeated calls to either one do nothing.
 */
package com.zaltatro.android.audioidentify.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.zaltatro.viper.R;

import java.util.ArrayList;

public class RippleLayout extends RelativeLayout {

    private static final int defaultColor = Color.rgb(0x33, 0x99, 0xcc);
    private int rippleColor = defaultColor; // 缺省颜色
    private float inset = 0;                // 内缩
    private float baseRadius = 60;             // 基础半径
    /**
     * duration and rippleCount stay 0 when no attributes are given, and then createRipples adds no
     * circles.
     */
    private int duration;
    private int rippleCount;
    private int delayStep;
    private float maxScale;
    private boolean running = false;
    private Paint ripplePaint = new Paint();
    private AnimatorSet animatorSet = new AnimatorSet();
    private ArrayList<Animator> animators = new ArrayList<>();

    private LayoutParams layoutParams;

    public RippleLayout(Context context) {
        super(context);
        init(context, null);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        if (attrs != null) {
            readAttributes(context, attrs);
        }
        setupPaint();
        setupLayoutParams();
        createRipples();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleLayout);

        rippleColor = a.getColor(0, defaultColor);

        inset = a.getDimension(5, 0);
        baseRadius = a.getDimension(3, 60);
	    // The defaults are 3000 ms, 6 ripples and a maximum scale of 4.
	    duration = a.getInt(1, 3000);
	    rippleCount = a.getInt(2, 6);
	    maxScale = a.getFloat(4, 4);
        a.recycle();
    }


    private void setupPaint() {
        ripplePaint = new Paint();
        ripplePaint.setAntiAlias(true);
	    inset = 0;
        ripplePaint.setStyle(Paint.Style.FILL);
        ripplePaint.setColor(rippleColor);
    }

    private void setupLayoutParams() {
        // Each circle view is a square of side 2 * (baseRadius + inset), so with a radius of 60
        // and no inset it is 120 px.
        int side = (int) ((baseRadius + inset) * 2);
        layoutParams = new LayoutParams(side, side);
        layoutParams.addRule(CENTER_IN_PARENT, TRUE);
    }

    private void computeDelay() {
        // The check avoids dividing by zero. With the defaults the step is 3000 / 6 = 500 ms, so
        // the start delays are 0, 500, ... 2500.
        delayStep = rippleCount <= 0 ? 0 : duration / rippleCount;
    }

    private void createRipples() {

        computeDelay();

        configureAnimator();

        RippleCircleView rippleCircleView;
        for (int i = 0; i < rippleCount; i++) {
            rippleCircleView = new RippleCircleView(getContext());
            // Circles start transparent and invisible, so nothing shows until startRipple.
            rippleCircleView.setAlpha(0);
            addView(rippleCircleView, layoutParams);

            addAnimators(rippleCircleView, i);
        }

        // Every animator, three per circle, runs in the same set; each keeps its own start delay,
        // which creates the stagger.
        animatorSet.playTogether(animators);
    }


    private void configureAnimator() {
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void addAnimators(RippleCircleView rippleCircleView, int index) {
        // Scaling uses the view's pivot, which defaults to its centre, so each circle grows
        // outward from the middle of the layout.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleCircleView, "scaleX", 0.0f, maxScale);
        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scaleXAnimator.setStartDelay(index * delayStep);
        scaleXAnimator.setDuration(duration);
        animators.add(scaleXAnimator);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleCircleView, "scaleY", 0.0f, maxScale);
        scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnimator.setStartDelay(index * delayStep);
        scaleYAnimator.setDuration(duration);
        animators.add(scaleYAnimator);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleCircleView, "alpha", 0.6f, 0.0f);
        alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnimator.setDuration(duration);
        alphaAnimator.setStartDelay(index * delayStep);
        animators.add(alphaAnimator);
    }

    /** Shows the circles and starts their staggered animation; does nothing while running. */
    public void startRipple() {
        if (running) {
            return;
        }
        // The circle views are made INVISIBLE in their constructor, so they have to be shown here
        // before the set starts.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RippleCircleView) {
                child.setVisibility(VISIBLE);
            }
        }
        animatorSet.start();
        running = true;
    }

    /** Ends the animation; the circles end transparent. Does nothing when not running. */
    public void stopRipple() {
        if (!running) {
            return;
        }
        animatorSet.end();
        running = false;
    }

    /**
     * This only stores the value; ripplePaint took its colour in setupPaint during construction,
     * and this method does not touch the paint.
     */
    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }

    /**
     * The class is an inner class, so every circle draws with the layout's shared ripplePaint and
     * inset.
     */
    private class RippleCircleView extends View {

        public RippleCircleView(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            // The radius is half the shorter side and the centre is (radius, radius); a 120 x 120
            // view draws at (60, 60) with radius 60 - inset.
            int radius = Math.min(width, height) / 2;
            canvas.drawCircle(radius, radius, radius - inset, ripplePaint);
        }
    }
}
