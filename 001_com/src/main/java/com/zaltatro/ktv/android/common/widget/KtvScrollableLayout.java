package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical layout whose header scrolls away before the list below it: dragging up first scrolls
 * the layout itself from 0 to maxY (the header's height that may hide), dragging down brings the
 * header back once the list is at its top (or when the drag starts on the header). A fling goes on
 * with the same limits. With a custom listener that allows it, the layout may be pulled below 0
 * and springs back on release.
 */
public class KtvScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        /** The layout scrolled to currentY (0 to maxY) by deltaY. */
        void onScroll(int currentY, int maxY, int deltaY);

        /** A touch event reached the layout; deltaY is the move since the last one. */
        void onAction(MotionEvent ev, int currentY, int maxY, int deltaY);
    }

    public interface OnCustomListener {
        /** Whether a pull down past the top (below 0) is allowed now. */
        boolean canExceedMinY(int currentY, int maxY, int deltaY, float[] velocity);

        /** A drag ended below the top, before the layout springs back to 0. */
        void onRealStop(int currentY, int maxY);
    }

    private final ScrollableHelper helper = new ScrollableHelper();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final List<View> headViews = new ArrayList<View>();
    private VelocityTracker velocityTracker;
    private OnScrollListener onScrollListener;
    private OnCustomListener onCustomListener;
    private int maxY;
    private boolean handleCancelAsUp;
    private boolean interceptWhenScrolling = true;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean downOnHead;

    public KtvScrollableLayout(Context context) {
        this(context, null);
    }

    public KtvScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KtvScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    /** How far the header may scroll away; with fitScroll a scroll beyond the new limit comes back to it. */
    public void setMaxY(int maxY, boolean fitScroll) {
        this.maxY = Math.max(0, maxY);
        if (fitScroll && getScrollY() > this.maxY) {
            scrollTo(0, this.maxY);
        }
    }

    public int getMaxY() {
        return maxY;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setOnCustomListener(OnCustomListener listener) {
        this.onCustomListener = listener;
    }

    /** Whether a cancelled touch ends the drag as a release does (fling, spring back). */
    public void setHandleCancelAsUp(boolean handleCancelAsUp) {
        this.handleCancelAsUp = handleCancelAsUp;
    }

    /** Whether a touch stops and takes over a running fling of the layout. */
    public void setInterceptWhenScrolling(boolean intercept) {
        this.interceptWhenScrolling = intercept;
    }

    /** A view of the header: a drag down that starts on it pulls the header back at once. */
    public void addHeadView(View view) {
        if (view != null && !headViews.contains(view)) {
            headViews.add(view);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int minY = y < 0 && getScrollY() <= 0 && onCustomListener != null ? y : 0;
        super.scrollTo(x, Math.max(minY, Math.min(y, maxY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t, maxY, t - oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            int delta = ev.getActionMasked() == MotionEvent.ACTION_MOVE ? (int) (lastY - ev.getY()) : 0;
            onScrollListener.onAction(ev, getScrollY(), maxY, delta);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                downOnHead = isOnHeadView(ev);
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    dragging = interceptWhenScrolling || getScrollY() < 0;
                }
                trackVelocity(ev, true);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = downY - ev.getY();
                trackVelocity(ev, false);
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && canDrag((int) dy)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                return dragging;
            default:
                dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev, ev.getActionMasked() == MotionEvent.ACTION_DOWN);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (lastY - ev.getY());
                lastY = ev.getY();
                int target = getScrollY() + dy;
                if (target < 0) {
                    // below the top the pull meets resistance: it moves half as far
                    if (!canExceedMinY(dy)) {
                        target = 0;
                    } else {
                        target = getScrollY() < 0 ? getScrollY() + dy / 2 : target / 2;
                    }
                }
                scrollTo(0, target);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!handleCancelAsUp) {
                    endDrag(false);
                    return true;
                }
                endDrag(true);
                return true;
            case MotionEvent.ACTION_UP:
                endDrag(true);
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    private boolean canDrag(int dy) {
        int y = getScrollY();
        if (dy > 0) {
            return y < maxY;
        }
        if (y > 0) {
            return downOnHead || helper.isTop();
        }
        return (downOnHead || helper.isTop()) && canExceedMinY(dy);
    }

    private boolean canExceedMinY(int dy) {
        if (onCustomListener == null) {
            return false;
        }
        float[] velocity = new float[2];
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            velocity[0] = velocityTracker.getXVelocity();
            velocity[1] = velocityTracker.getYVelocity();
        }
        return onCustomListener.canExceedMinY(getScrollY(), maxY, dy, velocity);
    }

    private void endDrag(boolean fling) {
        dragging = false;
        int y = getScrollY();
        if (y < 0) {
            if (onCustomListener != null) {
                onCustomListener.onRealStop(y, maxY);
            }
            scroller.startScroll(0, y, 0, -y);
            postInvalidate();
        } else if (fling && velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            int velocityY = (int) -velocityTracker.getYVelocity();
            if (Math.abs(velocityY) > minFlingVelocity) {
                scroller.fling(0, y, 0, velocityY, 0, 0, 0, maxY);
                postInvalidate();
            }
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev, boolean reset) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (reset) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private boolean isOnHeadView(MotionEvent ev) {
        Rect rect = new Rect();
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        for (View view : headViews) {
            if (view.getVisibility() == VISIBLE && view.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
