package com.zaltatro.android.app.player.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * A one-line text that scrolls through once it does not fit: after a delay it scrolls to its end,
 * stops, and after the delay again starts over from the beginning. New text or a new size starts
 * it anew. A listener hears when the scrolling starts and stops, finishes and is reset.
 */
public class KGMarqueeTextView3 extends TextView {

    public interface OnMarqueeListener {
        void onMarqueeStateChanged(boolean isRunning);

        default void onMarqueeFinished() {
        }

        default void onMarqueeReset() {
        }
    }

    /** Pixels scrolled per second. */
    private static final int SPEED = 60;

    private OnMarqueeListener marqueeListener;
    private long delayStartTime = 1500;
    private ValueAnimator animator;
    private boolean running;
    private boolean measured = true;

    private final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            startScrolling();
        }
    };

    public KGMarqueeTextView3(Context context) {
        this(context, null);
    }

    public KGMarqueeTextView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGMarqueeTextView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine(true);
        setEllipsize(null);
        setHorizontallyScrolling(true);
    }

    public void setOnMarqueeListener(OnMarqueeListener listener) {
        this.marqueeListener = listener;
    }

    /** The pause before each scroll, in milliseconds. */
    public void setDelayStartTime(long delayStartTime) {
        this.delayStartTime = delayStartTime;
    }

    /**
     * Whether the text may scroll: a row that covers the name with other views sets false, and the
     * name then stands still at its beginning.
     */
    public void setMeasured(boolean measured) {
        if (this.measured != measured) {
            this.measured = measured;
            resetMarquee();
        }
    }

    /** Lays the text out again and starts its scrolling anew. */
    public void relayout() {
        requestLayout();
        resetMarquee();
    }

    /** The view whose paint measures the text. */
    public TextView getADemoTV() {
        return this;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resetMarquee();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMarquee();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScrolling();
        super.onDetachedFromWindow();
    }

    /** Back to the beginning; scrolling starts after the delay if the text does not fit. */
    public void resetMarquee() {
        stopScrolling();
        scrollTo(0, 0);
        if (marqueeListener != null) {
            marqueeListener.onMarqueeReset();
        }
        if (measured && getOverflow() > 0) {
            postDelayed(startRunnable, delayStartTime);
        }
    }

    private int getOverflow() {
        CharSequence text = getText();
        if (TextUtils.isEmpty(text) || getWidth() == 0) {
            return 0;
        }
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        return (int) Math.ceil(getPaint().measureText(text, 0, text.length())) - available;
    }

    private void startScrolling() {
        int overflow = getOverflow();
        if (overflow <= 0) {
            return;
        }
        animator = ValueAnimator.ofInt(0, overflow);
        animator.setDuration(overflow * 1000L / SPEED);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                setRunning(false);
                if (marqueeListener != null) {
                    marqueeListener.onMarqueeFinished();
                }
                postDelayed(startRunnable, delayStartTime);
            }
        });
        scrollTo(0, 0);
        setRunning(true);
        animator.start();
    }

    private void stopScrolling() {
        removeCallbacks(startRunnable);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setRunning(false);
    }

    private void setRunning(boolean running) {
        if (this.running != running) {
            this.running = running;
            if (marqueeListener != null) {
                marqueeListener.onMarqueeStateChanged(running);
            }
        }
    }
}
