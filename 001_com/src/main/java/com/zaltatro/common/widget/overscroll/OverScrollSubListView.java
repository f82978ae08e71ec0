/*
 * Lets a list nested inside a scrolling parent share touch gestures with that parent.
 * onInterceptTouchEvent records the down point in downX and downY, bars the parent from
 * intercepting at the start of each gesture, and lets it intercept again on a downward drag past
 * the touch slop or on release. onTouchEvent uses the same down point to lock the gesture to one
 * axis. For a sideways drag, or a downward pull while the list is at its top, it releases the
 * parent and consumes the move.
 */
package com.zaltatro.common.widget.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.utils.DebugLog;

public class OverScrollSubListView extends KgListView {
    /**
     * Reset to -1 on each down in onTouchEvent and set at most once per gesture, so the first axis
     * to pass the slop decides the rest of the gesture.
     */
    private int scrollDirection = -1; // 记录当前滑动的方向0:水平，1：垂直，-1:未指定

    private int downX;
    private int downY;

    public OverScrollSubListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (DebugLog.isDebugMode) {
            DebugLog.log("zlx_user", "listView onInterceptTouchEvent: " + ev.getAction());
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                downX = (int) ev.getX();
                // Each gesture starts with the parent barred from intercepting, so the list gets
                // the moves until a rule below hands them back.
                setParentScrollAble(false);
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (getScrollX() <= 0) {
                    if (ev.getY() - downY > ViewConfiguration.getTouchSlop()) {
                        setParentScrollAble(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                setParentScrollAble(true);
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollDirection = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float xDistance = event.getX() - downX;
                float yDistance = event.getY() - downY;
                // Vertical is tested first: with a slop of 8, a first qualifying move of dx 12, dy
                // 10 locks vertical, while dx 12, dy 5 locks horizontal.
                if (scrollDirection == -1) {
                    if (Math.abs(yDistance) > ViewConfiguration.getTouchSlop()) {
                        scrollDirection = 1; // 垂直方向
                    } else if (Math.abs(xDistance) > ViewConfiguration.getTouchSlop()) {
                        scrollDirection = 0; // 水平方向
                    }
                }

                // This checks that the adapter's first item is visible and sits flush with the top.
                // The event is consumed so the list does not scroll while the parent takes over.
                if (scrollDirection == 1
                        && getChildCount() > 0 && getFirstVisiblePosition() == 0
                        && getChildAt(0).getTop() == 0 && yDistance > 0) {
                    setParentScrollAble(true);
                    return true;
                } else if (scrollDirection == 0) {
                    setParentScrollAble(true);
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 设置当前ListView的滚动是否影响父View的滚动
     */
    private void setParentScrollAble(boolean flag) {
        // true clears the parent's disallow flag so it may intercept again; false sets it.
        getParent().requestDisallowInterceptTouchEvent(!flag);
    }
}
