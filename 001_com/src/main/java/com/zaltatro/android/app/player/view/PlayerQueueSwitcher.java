package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The play queue's pages side by side, each as wide as the switcher: page 0 the current queue,
 * page 1 the last played queue once it is added. A horizontal swipe moves to the neighbouring
 * page; the page dots (PlayerQueueSpotter) follow the page count and the current page.
 */
public class PlayerQueueSwitcher extends ViewGroup {

    /** Told when a page becomes the current one. */
    public interface OnPageChangeListener {
        void onPageSelected(int newPage);
    }

    /** Told of every touch on the pages. */
    public interface TouchCallback {
        void onTouchEvent(MotionEvent event);
    }

    private static final int SNAP_DURATION = 300;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean tracking;
    private int currentPage;
    private OnPageChangeListener pageChangeListener;
    private TouchCallback touchCallback;
    private PlayerQueueSpotter spotter;

    public PlayerQueueSwitcher(Context context) {
        this(context, null);
    }

    public PlayerQueueSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerQueueSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setTouchCallback(TouchCallback callback) {
        touchCallback = callback;
    }

    public void setQueueSpotter(PlayerQueueSpotter spotter) {
        this.spotter = spotter;
        updateSpotter();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Moves to the page, sliding when animate is set; an index out of range is clamped. */
    public void setCurrentPage(int page, boolean animate) {
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        if (page < 0) {
            return;
        }
        int targetX = page * getWidth();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (animate) {
            scroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, SNAP_DURATION);
            postInvalidateOnAnimation();
        } else {
            scrollTo(targetX, 0);
        }
        selectPage(page);
    }

    /** Lays the pages out again, after pages were added, removed, shown or hidden. */
    public void layoutChildren() {
        if (currentPage >= getChildCount()) {
            currentPage = Math.max(0, getChildCount() - 1);
        }
        updateSpotter();
        requestLayout();
        invalidate();
    }

    private void selectPage(int page) {
        boolean changed = page != currentPage;
        currentPage = page;
        updateSpotter();
        if (changed && pageChangeListener != null) {
            pageChangeListener.onPageSelected(page);
        }
    }

    private void updateSpotter() {
        if (spotter != null) {
            spotter.setPageCount(getChildCount());
            spotter.setCurrentPage(currentPage);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        updateSpotter();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        updateSpotter();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.MATCH_PARENT : lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, i * width + width, child.getMeasuredHeight());
        }
        if (scroller.isFinished()) {
            scrollTo(currentPage * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchCallback != null) {
            touchCallback.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTracking();
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() < 2) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down that stopped a snap was taken as a drag in onInterceptTouchEvent, so that
                // its up snaps the page.
                if (!dragging) {
                    startTracking(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    startTracking(event);
                }
                checkDragStart(event);
                if (dragging) {
                    int maxX = (getChildCount() - 1) * getWidth();
                    int newX = (int) (getScrollX() + lastX - event.getX());
                    scrollTo(Math.max(0, Math.min(newX, maxX)), 0);
                    lastX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int page = Math.round(getScrollX() / (float) Math.max(1, getWidth()));
                    if (Math.abs(velocity) > minFlingVelocity) {
                        page = velocity < 0 ? currentPage + 1 : currentPage - 1;
                    }
                    setCurrentPage(page, true);
                }
                endTracking();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Whether the switcher takes the touch sequence that the event belongs to: true from the down
     * on while a swipe can still start or is under way, false once it ended.
     */
    public boolean handleTouch(MotionEvent event) {
        return getChildCount() > 1 && (tracking || dragging);
    }

    private void startTracking(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = ev.getY();
        dragging = false;
        tracking = true;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            dragging = true;
        }
    }

    private void checkDragStart(MotionEvent ev) {
        if (dragging) {
            return;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dx > touchSlop && dx > dy) {
            dragging = true;
            lastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void endTracking() {
        dragging = false;
        tracking = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
