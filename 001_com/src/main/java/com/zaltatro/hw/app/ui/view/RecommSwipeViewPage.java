package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.common.base.ViewPager;

/**
 * The pager of the recommend page's banners and cover flows: its scroll policy allows or refuses a
 * swipe towards either side, and its owner's auto-scroll stops while a finger is down on it.
 */
public class RecommSwipeViewPage extends ViewPager {

    public interface PageScrollPolicy {
        /** Whether a swipe may go to the page on the left (the previous one). */
        boolean canScrollLeft();

        /** Whether a swipe may go to the page on the right (the next one). */
        boolean canScrollRight();
    }

    private PageScrollPolicy scrollPolicy;
    private ViewStateListener autoScrollInterface;
    private float downX;

    public RecommSwipeViewPage(Context context) {
        super(context);
    }

    public RecommSwipeViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollPolicy(PageScrollPolicy scrollPolicy) {
        this.scrollPolicy = scrollPolicy;
    }

    public void setAutoScrollInterface(ViewStateListener autoScrollInterface) {
        this.autoScrollInterface = autoScrollInterface;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            if (autoScrollInterface != null) {
                autoScrollInterface.stopAutoScroll();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (autoScrollInterface != null) {
                autoScrollInterface.startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isAllowed(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A refused move is taken here so the pager does not follow the finger.
        return !isAllowed(ev) || super.onTouchEvent(ev);
    }

    /** A move towards a side the policy refuses is not allowed; every other event is. */
    private boolean isAllowed(MotionEvent ev) {
        if (scrollPolicy == null || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return true;
        }
        float dx = ev.getX() - downX;
        if (dx > 0) {
            return scrollPolicy.canScrollLeft();
        }
        return dx == 0 || scrollPolicy.canScrollRight();
    }
}
