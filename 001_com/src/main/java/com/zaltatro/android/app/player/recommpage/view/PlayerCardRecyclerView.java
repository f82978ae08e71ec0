/*
 * Lets the parent take over a horizontal swipe once this list can scroll no further that way, and
 * keeps the gesture for itself while it still can. Each ACTION_MOVE compares the finger against
 * the touch-down point. The result is passed to the parent through
 * requestDisallowInterceptTouchEvent. Moves that are mostly vertical leave the parent's flag
 * unchanged. Up and cancel always clear the flag.
 */
package com.zaltatro.android.app.player.recommpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * 横向滑动时，根据自身能否继续横向滚动，决定是否允许父布局拦截触摸事件
 */

public class PlayerCardRecyclerView extends KGRecyclerView {


    /**
     * lastX and lastY are written only on ACTION_DOWN, so every move difference is measured from
     * where the finger first landed, not from the previous move event.
     */
    float lastX, downX;
    float lastY, downY;

    public PlayerCardRecyclerView(Context context) {
        this(context, null);
    }

    public PlayerCardRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerCardRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    private int touchSlop;

    /**
     * Reads the device's scaled touch slop in pixels, the distance a pointer must travel before
     * the platform counts it as a drag.
     */
    private void initTouchSlop() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With nested scrolling off, this view never blocks the parent and simply uses the default
        // RecyclerView interception.
        if (!isNestedScrollingEnabled()) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return super.onInterceptTouchEvent(ev);
        }

        float currentXPosition = ev.getX();
        float currentYPosition = ev.getY();
        float xDiff;
        float yDiff;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = currentXPosition;
                downX = currentXPosition;
                lastY = currentYPosition;
                downY = currentYPosition;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at (100, 200), move to (130, 210) gives differX = 30 and differY =
                // 10, so the horizontal branch runs and the move counts as rightward.
                float differX = currentXPosition - lastX;
                float differY = currentYPosition - lastY;
                xDiff = Math.abs(differX);
                yDiff = Math.abs(differY);

                if (DebugLog.enabled)
                    DebugLog.log("PlayerCardRecyclerView", "onInterceptTouchEvent: " +
                            "XDiff=" + xDiff +
                            " YDiff=" + yDiff +
                            " dx=" + differX +
                            " dy=" + differY +
                            " canScrollHorizontally(1)=" + canScrollHorizontally(1) +
                            " canScrollHorizontally(-1)=" + canScrollHorizontally(-1));
                /** 若X轴滑动距离大于Y轴，按横向滑动处理 */
                if (xDiff > yDiff) {
                    // A finger moving right pulls content toward the start, so the check uses
                    // direction -1. When xDiff equals yDiff the move is treated as vertical.
                    // differX cannot be 0 here, because xDiff must exceed a non-negative yDiff.
                    if (differX > 0) {
                        /** 向右滑动*/
                        /** 判断RecyclerView 的左边是否可以滑动，即是否可以向右滑动*/
                        if (!canScrollHorizontally(-1)) {
                            // 不能再滑动，交由父布局处理
                            getParent().requestDisallowInterceptTouchEvent(false);
                            // Returning false without calling super keeps this view from claiming
                            // the gesture, so the parent, now allowed to intercept, can handle the
                            // swipe.
                            return false;
                        }

                        /** 禁止父布局拦截触摸事件*/
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (differX < 0) {
                        /** 向左滑动*/
                        /** 判断RecyclerView 的右边是否可以滑动，即是否可以向左滑动*/
                        if (canScrollHorizontally(1)) {
                            // 如果可以向左滑动，由自己处理
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            // 如果不可再向左滑动，交由父布局处理
                            getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }
                }
                // Mostly vertical moves keep whatever disallow flag was set earlier in the gesture
                // and let the default logic decide.
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing the flag on up or cancel means the parent is not left blocked from
                // intercepting after this gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * Only delegates; all custom behaviour lives in interception.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }
}
