package com.zaltatro.common.base.uiframe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zaltatro.common.base.AbsFrameworkFragment;

import java.util.List;

/**
 * The frame that holds one framework fragment: it animates in and out, and its swipe subclasses
 * close it sideways. Swipe states: 0 idle, 1 dragging, 2 animating.
 */
public abstract class FragmentViewBase extends FrameLayout {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_WITH_PLAYING_BAR = 1;
    public static final int MODE_WITHOUT_PLAYING_BAR = 2;

    /** Hears a swipe close: its start, its end (with the frame that comes in, if known) and a swipe that springs back. */
    public interface SwipeListener {
        void onSwipeCloseStart(FragmentViewBase view);

        void onSwipeClosed(FragmentViewBase view, FragmentViewBase in);

        void onSwipeRestored(FragmentViewBase view);
    }

    protected int animationDuration = 300;
    protected boolean touchEnabled = true;
    protected boolean swipeEnabled = true;
    protected int swipeState = 0;
    /** The attached fragment's ignored views: a touch on one of them never starts a swipe. */
    protected List<View> scrollableChildren;
    protected SwipeListener swipeListener;

    public FragmentViewBase(@NonNull Context context) {
        super(context);
    }

    public abstract void prepareAnimateIn(int height, int delay, Bundle bundle);

    public abstract void animateIn(int height);

    public abstract void animateOut(FragmentViewBase in);

    public abstract boolean isAnimationFirst();

    /** The state changes from a swipe carry fromSwipe true, those of the enter and leave animations false. */
    protected void setSwipeState(int state, boolean fromSwipe) {
        swipeState = state;
    }

    /** Puts the frame back at scrollX, idle; the redraw this causes lets a swipe frame tell its listener. */
    protected void restoreSwipe(int scrollX) {
        scrollTo(scrollX, 0);
        setSwipeState(0, true);
    }

    public void attachFragment(AbsFrameworkFragment f, boolean isStartAnimation) {
        scrollableChildren = f.getIgnoredViews();
    }

    public int getPlayingBarMode() {
        return MODE_DEFAULT;
    }

    /** Ends an enter animation: the frame is idle again. */
    protected class EnterAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            setSwipeState(0, false);
        }
    }

    /** Ends a leave animation: the frame that went out is idle and its listener hears it closed. */
    protected static class LeaveAnimatorListener extends AnimatorListenerAdapter {
        private final FragmentViewBase out;
        private final FragmentViewBase in;

        public LeaveAnimatorListener(FragmentViewBase out, FragmentViewBase in) {
            this.out = out;
            this.in = in;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            out.setSwipeState(0, false);
            if (out.swipeListener != null) {
                out.swipeListener.onSwipeClosed(out, in);
            }
        }
    }
}
