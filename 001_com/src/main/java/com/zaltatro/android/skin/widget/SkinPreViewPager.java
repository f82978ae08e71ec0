/*
 * A ViewPager that decides, within each gesture, whether its parent may intercept touches. A down
 * records its x and blocks parent interception. A move that has gone past the paging touch slop
 * toward a side where the SwipeChecker reports no further swipe releases the parent. Up or cancel
 * always releases it. dispatchTouchEvent and onTouchEvent run the same steps and share downX.
 */
package com.zaltatro.android.skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.common.utils.DebugLog;

public class SkinPreViewPager extends ViewPager {

    /**
     * Horizontal travel up to this many pixels from the down point never releases the parent.
     */
    private int touchSlop;
    /**
     * X of the latest down; both touch methods store the same value here.
     */
    private float downX;

    public SkinPreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                if (DebugLog.DEBUG)
                    DebugLog.e("MotionEvent", "DOWN-------x=" + ev.getX() + ",y=" + ev.getY());
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = x - downX;
                // Let the parent take over when this pager cannot swipe further in the drag direction
                if (swipeChecker != null) {
                    if (delta > touchSlop && !swipeChecker.canLeftSwipe()) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (delta < -touchSlop && !swipeChecker.canRightSwipe()) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (DebugLog.DEBUG)
                    DebugLog.e("MotionEvent", "MOVE-------x=" + ev.getX() + ",y=" + ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (DebugLog.DEBUG)
                    DebugLog.e("MotionEvent", "UP-------x=" + ev.getX() + ",y=" + ev.getY());
                break;
        }
        // ViewPager still handles every event itself; only the parent's interception is adjusted
        // above.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                if (DebugLog.DEBUG)
                    DebugLog.e("MotionEvent", "DOWN-------x=" + ev.getX() + ",y=" + ev.getY());
                // Only a down blocks the parent, so once a move releases it, it stays released
                // until the next gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with a slop of 16: a down at 100 and a move to 120 give 20, so the
                // parent is released only if canLeftSwipe() is false; a move to 110 changes
                // nothing.
                float delta = x - downX;
                // Let the parent take over when this pager cannot swipe further in the drag direction
                if (swipeChecker != null) {
                    if (delta > touchSlop && !swipeChecker.canLeftSwipe()) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (delta < -touchSlop && !swipeChecker.canRightSwipe()) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    // With no checker, the first move already releases the parent.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (DebugLog.DEBUG)
                    DebugLog.e("MotionEvent", "MOVE-------x=" + ev.getX() + ",y=" + ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (DebugLog.DEBUG)
                    DebugLog.e("MotionEvent", "UP-------x=" + ev.getX() + ",y=" + ev.getY());
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private SwipeChecker swipeChecker;

    public void setSwipeChecker(SwipeChecker swipeChecker) {
        this.swipeChecker = swipeChecker;
    }

    /**
     * canLeftSwipe is checked when the finger moves toward larger x, and canRightSwipe when it
     * moves toward smaller x.
     */
    public interface SwipeChecker {
        boolean canLeftSwipe();

        boolean canRightSwipe();
    }
}
