package com.zaltatro.ktv.android.common.widget.scrollNumber;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A number that counts up (or down) to a new value instead of jumping to it.
 */
public class MultiScrollNumber extends TextView {
    private static final long SCROLL_DURATION_MS = 800L;
    private ValueAnimator animator;

    public MultiScrollNumber(Context context) {
        super(context);
    }

    public MultiScrollNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows number at once, stopping a count in progress. */
    public void setNumber(int number) {
        cancelScroll();
        setText(String.valueOf(number));
    }

    /** Counts from one value to the other. */
    public void setNumber(int from, int to) {
        cancelScroll();
        setText(String.valueOf(from));
        if (from == to) {
            return;
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(SCROLL_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    /** The digits' size in pixels, and whether they are bold. */
    public void setTextSize(float px, boolean bold) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    private void cancelScroll() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelScroll();
        super.onDetachedFromWindow();
    }
}
