/*
 * A ViewPager that stops its parent from intercepting a horizontal drag while it still has pages
 * to move to. Once the user drags past an edge with no page beyond it, it gives the gesture back
 * to the parent. State set on ACTION_DOWN, and cleared on UP, CANCEL or an edge hand-off, drives
 * both onInterceptTouchEvent and requestDisallowInterceptTouchEvent. lockSwipe turns all of this
 * off.
 */
package com.zaltatro.common.swipeTab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewConfigurationCompat;

import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.utils.DebugLog;

/*
 * 在边缘继续侧滑时把触摸事件交还给父容器
 * 增加可用于锁定侧滑功能的方法
 */
public class SwipeViewPage extends ViewPager {
    private OnSwipeListener swipeListener;
    private EdgeListener edgeListener;
    /**
     * True from ACTION_DOWN until the parent is released. MutilSwipeViewPage reads it to decide
     * what to tell its own parent.
     */
    protected boolean dragging;
    private float downX;
    private int touchSlop;
    private boolean touchDown = false;
    private boolean swipeLocked = false;

    public void lockSwipe() {
        swipeLocked = true;
    }

    public void unlockSwipe() {
        swipeLocked = false;
    }

    public SwipeViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeMode = true;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // The paging slop is the minimum horizontal travel before an edge hand-off counts as a
        // deliberate swipe.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        // While locked, the method returns before the switch, so no state is updated and the
        // superclass never sees the event.
        if (swipeLocked) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                if (DebugLog.enabled) {
                    DebugLog.e("MotionEvent", "DOWN-------x=" + event.getX() + ""
                            + event.getY());
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                touchDown = true;
                dragging = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                touchDown = false;
                dragging = false;
                if (DebugLog.enabled) {
                    DebugLog.e("MotionEvent", event.getX() + ""
                            + event.getY());
                }
                break;
            // Example with a slop of 16: a touch down at x 100 that moves to 130 gives deltaX 30.
            // If there is no previous page, the parent is released and the swipe listener
            // notified. Movement within 16 pixels changes nothing.
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - downX;
                if (edgeListener != null) {
                    if (deltaX > touchSlop && !edgeListener.canScrollPrevious()) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        touchDown = false;
                        dragging = false;
                        if (swipeListener != null) {
                            swipeListener.onSwipe();
                        }
                    } else if (deltaX < -touchSlop && !edgeListener.canScrollNext()) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        touchDown = false;
                        dragging = false;
                        if (swipeListener != null) {
                            swipeListener.onSwipe();
                        }
                    }
                } else {
                    // Without an edge listener, the first move releases the parent at once.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    touchDown = false;
                    dragging = false;
                }
                if (DebugLog.enabled) {
                    DebugLog.e("MotionEvent", "MOVE-------x=" + event.getX() + ""
                            + event.getY());
                }
                break;

        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * While a touch is down, a child's request to let the parent intercept is overridden. Only the
     * edge logic or the end of the gesture can hand control back.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        if (touchDown && !disallowIntercept) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public void setEdgeListener(EdgeListener listener) {
        edgeListener = listener;
    }

    public void clearEdgeListener() {
        edgeListener = null;
    }

    public interface OnSwipeListener {
        void onSwipe();
    }

    public interface EdgeListener {
        boolean canScrollPrevious();

        boolean canScrollNext();
    }
}
