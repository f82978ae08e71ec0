/*
 * Vertical layout that scrolls its own content between the top (scrollY 0) and one full height
 * down, so that the second child slides into view. Each direction has a lazily built 300 ms
 * animator. A request that reverses a running animation cancels it and rebuilds the opposite
 * animator from the current scroll position. state records the last requested end.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zaltatro.common.base.animation.SmoothInterpolator;

/**
 * 精选列表滑动控制
 */
public class SpecialSwitchLayout extends LinearLayout {
    /**
     * 0 means at or heading to the top; 1 means at or heading to the bottom.
     */
    private int state = 0;

    private ValueAnimator topAnimator;
    private ValueAnimator bottomAnimator;

    public SpecialSwitchLayout(Context context) {
        super(context);
        initView();
    }

    public SpecialSwitchLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
    }


    public void scrollToTop() {
        // 已经在顶部时，直接返回
        if (state == 0) {
            return;
        }

        // 正在滚动到顶部时，直接返回
        if (topAnimator != null && topAnimator.isRunning()) {
            return;
        }

        state = 0;
        //正在向底部滚动时
        if (bottomAnimator != null && bottomAnimator.isRunning()) {
            bottomAnimator.cancel();
            animateToTop(true);
        } else {
            animateToTop(false);
        }
    }

    /**
     * A reused animator keeps the start value read when it was built, so it replays from that
     * position; recreate forces a fresh start at the current scrollY.
     */
    private void animateToTop(boolean recreate) {
        if (topAnimator == null || recreate) {
            topAnimator = ValueAnimator.ofInt(getScrollY(), 0);
            topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = (int) animator.getAnimatedValue();
                    scrollTo(0, value);
                }
            });
            topAnimator.setInterpolator(new SmoothInterpolator());
            topAnimator.setDuration(300);
        }
        topAnimator.start();
    }

    private void animateToBottom(boolean recreate) {
        if (bottomAnimator == null || recreate) {
            // The end value is the layout's height at the time the animator is built, not at the
            // time it runs.
            bottomAnimator = ValueAnimator.ofInt(getScrollY(), getHeight());
            bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = (int) animator.getAnimatedValue();
                    scrollTo(0, value);
                }
            });
            bottomAnimator.setInterpolator(new SmoothInterpolator());
            bottomAnimator.setDuration(300);
        }
        bottomAnimator.start();
    }


    public void scrollToBottom() {
        // Acts only while the second child is visible. state is set before the running check, so a
        // repeated call while the layout is moving down returns at the state test.
        if (getChildAt(1).getVisibility() == View.VISIBLE) {
            // 已经在底部时，直接返回
            if (state == 1) {
                return;
            }
            state = 1;
            if (bottomAnimator != null && bottomAnimator.isRunning()) {
                return;
            }
            if (topAnimator != null && topAnimator.isRunning()) {
                topAnimator.cancel();
                animateToBottom(true);
            } else {
                animateToBottom(false);
            }
        }
    }

}
