package com.zaltatro.fm.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * The play page's pager of radios: swiping can be switched off (a single radio), and a smooth
 * scroll under way can be told and ended at once.
 */
public class PlayViewPager extends ViewPager {

    private boolean canScroll = true;
    private int scrollState = SCROLL_STATE_IDLE;

    public PlayViewPager(Context context) {
        this(context, null);
    }

    public PlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /** True while the pager settles onto a page after a fling or a smooth setCurrentItem. */
    public boolean isSmoothScrolling() {
        return scrollState == SCROLL_STATE_SETTLING;
    }

    /**
     * Ends a smooth scroll at once, on the page it was heading for: the pager's scroller (which
     * ViewPager keeps to itself) is stopped at its end, and the pager settles there on its next
     * frame.
     */
    public void stopScroll() {
        if (!isSmoothScrolling()) {
            return;
        }
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Scroller scroller = (Scroller) field.get(this);
            if (scroller != null && !scroller.isFinished()) {
                scroller.abortAnimation();
                scrollTo(scroller.getFinalX(), scroller.getFinalY());
                postInvalidateOnAnimation();
            }
        } catch (Exception e) {
            // The scroll then runs to its end as it would have.
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
