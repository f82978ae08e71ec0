/*
 * Turns vertical drags on this layout into a scroll position that is reported to ScrollListeners
 * rather than applied to the view. dispatchTouchEvent classifies each gesture as vertical or
 * horizontal, and vertical drags feed an OverScroller. A Handler loop then reads the scroller,
 * clamps the value to [minScrollY, maxScrollY] and notifies the listeners until the scroller
 * stops. Releasing a vertical drag starts a fling within the same bounds. A touch that begins
 * inside the ignore rectangle, and any touch while touch is disabled, goes straight to the
 * children.
 */
package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;

import java.util.ArrayList;

public class ScrollablePlayerRelativeLayout extends PlayerPercentRelativeLayout {

    private ArrayList<ScrollListener> scrollListeners = new ArrayList<ScrollListener>();
    private boolean isXMoving = false; // 水平方向正在移动
    private boolean isYMoving = false; //垂直方向正在移动

    /**
     * Set when a gesture turns vertical, so the next move sends the children a single
     * ACTION_CANCEL and they drop the press they were tracking.
     */
    private boolean needsCancel = false;

    /**
     * Both default to 0, so every reported position clamps to 0 until the bounds are set.
     */
    private int minScrollY = 0; //最小滚动距离
    private int maxScrollY = 0; //最大滚动距离

    private int lastTouchY = 0;
    private int startY = -1;
    private int startX = -1;

    protected OverScroller scroller = null;
    private Handler scrollHandler = null;

    private ViewConfiguration viewConfig = null;
    /**
     * 追踪Touch事件
     */
    private VelocityTracker velocityTracker = null;

    private boolean touchEnabled = true;

    private Rect ignoreRect = null;//不响应该区域的触摸事件
    private Rect tempRect = null;
    /**
     * The last position reported to listeners; it shifts the ignore rectangle so the rectangle
     * follows the reported position.
     */
    private int currentScrollY = 0;//当前scrollY
    private boolean inIgnoringMode = false;

    //fling flags
    private boolean isSettling = false;
    private boolean flinging = false;

    public ScrollablePlayerRelativeLayout(Context context) {
        super(context);
        initScroller();
    }

    public ScrollablePlayerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public ScrollablePlayerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setMinScrollY(int minScrollY) {
        this.minScrollY = minScrollY;
    }

    public int getMinScrollY() {
        return this.minScrollY;
    }

    public void setMaxScrollY(int maxScrollY) {
        this.maxScrollY = maxScrollY;
    }

    public int getMaxScrollY() {
        return this.maxScrollY;
    }

    private void initScroller() {
        scroller = new OverScroller(getContext());
        scrollHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // Message 0 is the only one used. Each tick reports the clamped current Y, and
                // while the scroller still runs it queues the next tick at once, removing any
                // pending tick first so ticks do not pile up.
                if (msg.what == 0) {
                    int cur = scroller.getCurrY();
                    if (DebugLog.enabled) {
                        DebugLog.log("ScrollablePlayerRelativeLayout", "mScrollerHandler: scroll--> cur=" + cur
                                + " minScrollY=" + minScrollY + " maxScrollY=" + maxScrollY);
                    }
                    // Clamping applies only to the reported value, since smoothScrollBy can drive
                    // the scroller past the bounds; for example, with a maximum of 500 a scroller
                    // at 520 is reported as 500.
                    if (cur < minScrollY) {
                        cur = minScrollY;
                    } else if (cur > maxScrollY) {
                        cur = maxScrollY;
                    }
                    notifyScrolled(cur);
                    if (scroller.computeScrollOffset()) {
                        scrollHandler.removeMessages(0);
                        scrollHandler.sendEmptyMessage(0);
                    } else {
                        // When the scroller is done, settling ends and listeners receive the final
                        // clamped position. A scroller stopped by a new touch down is picked up
                        // here by the pending tick.
                        isSettling = false;
                        notifyScrollEnded(cur);
                    }
                }
                return false;
            }
        });
        viewConfig = ViewConfiguration.get(getContext());
    }

    private void stopScroller() {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    public void flingWithinBounds(int curY, int yVelocity) {
        fling(curY, yVelocity, minScrollY, maxScrollY);
    }

    /**
     * Cancels any pending tick and any running animation first, so the old motion cannot report
     * after the new one starts; the X range is pinned to 0, so only Y moves.
     */
    public void fling(int startY, int velocityY, int minY, int maxY) {
        scrollHandler.removeMessages(0);
        stopScroller();
        if (DebugLog.enabled) {
            DebugLog.log("ScrollablePlayerRelativeLayout", "fling: startY=" + startY + " velocityY=" + velocityY
                    + " minY=" + minY + " maxY=" + maxY);
        }
        scroller.fling(0, startY, 0, velocityY, 0, 0, minY, maxY);
        if (scroller.computeScrollOffset()) {
            scrollHandler.sendEmptyMessage(0);
        } else {
            isSettling = false;
        }
        flinging = true;
    }

    public void setRectIgnore(Rect rect) {
        if(ignoreRect != rect) {
            ignoreRect = rect;
        }
    }

    protected void smoothScrollBy(int startY, int dy) {
        scrollHandler.removeMessages(0);
        // Each drag step animates over 750 ms from startY by dy; because callers pass the previous
        // target as startY, a new step continues from where the last one was heading.
        scroller.startScroll(0, startY, 0, dy, 750);
        if (DebugLog.enabled) {
            DebugLog.log("ScrollablePlayerRelativeLayout", "scroll: startScroll--> startY=" + startY + " dy=" + dy);
        }
        if (scroller.computeScrollOffset()) {
            scrollHandler.sendEmptyMessage(0);
        } else {
            isSettling = false;
        }
        flinging = false;
    }

    public boolean isFlinging() {
        return flinging;
    }

    public VelocityTracker getVelocityTracker() {
        return velocityTracker;
    }

    private void notifyScrolled(int scrollY) {
        currentScrollY = scrollY;
        for (ScrollListener scrollListener : scrollListeners) {
            if (scrollListener != null) {
                scrollListener.onScrolled(scrollY);
            }
        }
    }

    protected void notifyScrollEnded(int scrollY) {
        currentScrollY = scrollY;
        for (ScrollListener scrollListener : scrollListeners) {
            if (scrollListener != null) {
                scrollListener.onScrollEnded(scrollY);
            }
        }
    }

    private void resetTouchState() {
        startY = -1;
        startX = -1;
        isYMoving = false;
        isXMoving = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DeviceUtils.logPlaySlide("ScrollablePlayerRelativeLayout",
                "dispatchTouchEvent: ev: " + DeviceUtils.getMotionActionName(ev.getAction())
                        + ", touchEnabled: " + touchEnabled
                        + ", inIgnoringMode: " + inIgnoringMode);
        // With touch disabled, gesture state is dropped so that re-enabling starts fresh, and
        // events pass through unchanged.
        if (!touchEnabled) {
            resetTouchState();
            return super.dispatchTouchEvent(ev);
        }
        if (inIgnoringMode) {
            // An ignored gesture stays ignored until it ends with UP or CANCEL.
            if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                inIgnoringMode = false;
            }
            return super.dispatchTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        if (ignoreRect != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A copy is shifted so the stored rectangle is never modified. Example: an ignore rect
            // with top 0 and bottom 200, and currentScrollY 300, ignores downs with y in [300,
            // 500).
            tempRect = new Rect(ignoreRect);
            tempRect.top += currentScrollY;
            tempRect.bottom += currentScrollY;
            if (tempRect.contains(x, y)) {
                DeviceUtils.logPlaySlide("ScrollablePlayerRelativeLayout", "dispatchTouchEvent: inIgnoringMode = true");
                inIgnoringMode = true;
                resetTouchState();
                return super.dispatchTouchEvent(ev);
            }
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        if (DebugLog.enabled) {
            DebugLog.log("ScrollablePlayerRelativeLayout", "dispatchTouchEvent: ev.getActionMasked()= "
                    + ev.getActionMasked());
        }

        DeviceUtils.logPlaySlide("ScrollablePlayerRelativeLayout",
                "dispatchTouchEvent: ev.getActionMasked(): "
                        + DeviceUtils.getMotionActionName(ev.getActionMasked()));

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                startY = lastTouchY;
                isYMoving = false;
                // A new touch halts any fling in progress, and the handler loop then reports the
                // end.
                stopScroller();
                startX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                DeviceUtils.logPlaySlide("ScrollablePlayerRelativeLayout",
                        "dispatchTouchEvent: ACTION_MOVE isXMovingState: " + isXMoving
                                + ", isYMovingState: " + isYMoving);

                if (isXMoving) {//横向移动
                    // Horizontal moves are swallowed while a previous fling settles and are
                    // otherwise passed to the children.
                    return isSettling ? true : super.dispatchTouchEvent(ev);
                } else if (isYMoving) {//纵向移动
                    int dy = y - lastTouchY;
                    // The drag continues from where the scroller is heading, clamped to the
                    // bounds. Example: a final Y of 100 within [0, 500], with the finger moving
                    // from y 300 to 310, gives dy 10 and an animation from 100 to 110.
                    int curScrollY = scroller.getFinalY();

                    DeviceUtils.logPlaySlide("ScrollablePlayerRelativeLayout",
                            "dispatchTouchEvent: ACTION_MOVE curScrollY: " + curScrollY
                                    + ", minScrollY: " + minScrollY
                                    + ", maxScrollY: " + maxScrollY);

                    if (curScrollY < minScrollY) {
                        curScrollY = minScrollY;
                    } else if (curScrollY >= maxScrollY) {
                        curScrollY = maxScrollY;
                    }
                    lastTouchY = y;
                    smoothScrollBy(curScrollY, dy);
                    // Sent once per vertical gesture as a copy of the current event; apart from
                    // this, vertical moves never reach the children.
                    if (needsCancel) {
                        MotionEvent cancelMotion = MotionEvent.obtain(ev);
                        cancelMotion.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancelMotion);
                        needsCancel = false;
                    }
                } else {
                    // Vertical wins when both thresholds pass. From an origin of (100, 300), a
                    // move to (104, 325) is vertical (25 > 20), and a move to (108, 310) is
                    // horizontal (8 > 5, 10 ≤ 20). Until either threshold passes, moves go to the
                    // children.
                    if (startY > 0) {
                        if (Math.abs(y - startY) > 20) {
                            isYMoving = true;
                            needsCancel = true;
                        } else if (Math.abs(x - startX) > 5) {
                            isXMoving = true;
                        }
                    } else {
                        startY = y;
                        startX = x;
                    }
                    super.dispatchTouchEvent(ev);
                }

                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (DebugLog.enabled) {
                    DebugLog.log("ScrollablePlayerRelativeLayout", "dispatchTouchEvent:isYMovingState= " + isYMoving);
                }

                if (isYMoving) {
                    isYMoving = false;
                    // Velocity is in pixels per second, capped at the platform's maximum fling
                    // velocity, and the fling starts from the scroller's current frame.
                    velocityTracker.computeCurrentVelocity(1000, viewConfig.getScaledMaximumFlingVelocity());
                    flingWithinBounds(scroller.getCurrY(), (int) velocityTracker.getYVelocity());
                    isSettling = true;
                    resetTouchState();
                    DeviceUtils.logPlaySlide("ScrollablePlayerRelativeLayout", "dispatchTouchEvent: return true 001: ");
                    // The release is not forwarded, because the children already received a CANCEL
                    // when the drag turned vertical.
                    return true;
                }

                resetTouchState();
                return super.dispatchTouchEvent(ev);

            case MotionEvent.ACTION_POINTER_DOWN:
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_POINTER_UP:
                return super.dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a vertical drag is active, moves are claimed from the children.
        if (MotionEvent.ACTION_MOVE == ev.getAction() && isYMoving) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Receives each clamped position during scrolling and once more when scrolling stops.
     */
    public interface ScrollListener {
        void onScrolled(int curY);

        void onScrollEnded(int curY);
    }
}
