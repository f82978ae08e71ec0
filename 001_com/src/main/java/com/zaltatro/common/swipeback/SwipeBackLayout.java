package com.zaltatro.common.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's content so that dragging it sideways (from the tracked edge, or from
 * anywhere when {@link #setAllAreaCanScroll(boolean)} is on) slides the activity away and finishes
 * it once it leaves the screen. A drag released past a third of the width, or flung, finishes;
 * otherwise the content slides back. Touches that start on an ignored view or inside an ignored
 * rect (screen coordinates) never start a drag, and with a vertical angle set a drag that is
 * steeper than that angle is left to the content.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;

    public static final int STATE_IDLE = ViewDragHelper.STATE_IDLE;
    public static final int STATE_DRAGGING = ViewDragHelper.STATE_DRAGGING;
    public static final int STATE_SETTLING = ViewDragHelper.STATE_SETTLING;

    private static final float SCROLL_THRESHOLD = 0.3f;
    private static final int OVERSCROLL_DISTANCE = 10;
    private static final int SCRIM_COLOR = 0x99000000;

    /** Told as a drag starts, changes state and is released. */
    public interface SwipeListener {

        void onSwipeStart();

        /** state is one of the STATE_ values; progress is how far the content is out, 0 to 1. */
        void onDragStateChanged(int state, float progress);

        /** The drag was released with the content progress percent (0 to 100) out. */
        void onSwipeEnd(int progress);
    }

    private final ViewDragHelper dragHelper;
    private final List<View> ignoredViews = new ArrayList<View>();
    private final List<Rect> ignoreRects = new ArrayList<Rect>();
    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final Rect tmpRect = new Rect();
    private final int[] tmpLocation = new int[2];

    private Activity activity;
    private View contentView;
    private boolean enabled = true;
    private int edgeFlags = EDGE_LEFT;
    private boolean allAreaCanScroll;
    private double dragVerticalAngle;
    private boolean touchIgnored;
    private float downX;
    private float downY;
    private float scrollPercent;
    private int contentLeft;
    private boolean inLayout;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
        setWillNotDraw(false);
    }

    public void setEnableGesture(boolean enable) {
        this.enabled = enable;
    }

    /** Which edges a drag may start from: EDGE_LEFT, EDGE_RIGHT or both. */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /** With true, a sideways drag may start anywhere on the content, not only at the edge. */
    public void setAllAreaCanScroll(boolean allAreaCanScroll) {
        this.allAreaCanScroll = allAreaCanScroll;
    }

    /**
     * A drag whose vertical part exceeds tangent times its horizontal part is not taken; 0 (the
     * default) takes every sideways drag.
     */
    public void setDragVerticalAngle(double tangent) {
        this.dragVerticalAngle = tangent;
    }

    public void addIgnoredView(View view) {
        if (view != null && !ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    public List<View> getIgnoredViews() {
        return ignoredViews;
    }

    public void clearIgnoredViews() {
        ignoredViews.clear();
    }

    public void addIgnoreRect(Rect rect) {
        if (rect != null && !ignoreRects.contains(rect)) {
            ignoreRects.add(rect);
        }
    }

    public void removeIgnoreRect(Rect rect) {
        ignoreRects.remove(rect);
    }

    public void clearIgnoreRects() {
        ignoreRects.clear();
    }

    public void setSwipeListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    /** Takes the activity's content into this layout, which takes its place in the window. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    /** Slides the content out and finishes the activity when it is gone. */
    public void scrollToFinishActivity() {
        if (contentView == null) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        int width = contentView.getWidth();
        int left = contentView.getLeft() >= 0 && (edgeFlags & EDGE_LEFT) != 0
                ? width + OVERSCROLL_DISTANCE : -width - OVERSCROLL_DISTANCE;
        dragHelper.smoothSlideViewTo(contentView, left, 0);
        invalidate();
    }

    /** Ends a drag that a child's touch handling took over: finishes or slides back, as a release would. */
    public void endSwipe() {
        if (contentView == null) {
            return;
        }
        dragHelper.abort();
        if (scrollPercent > SCROLL_THRESHOLD) {
            scrollToFinishActivity();
        } else {
            dragHelper.smoothSlideViewTo(contentView, 0, 0);
            invalidate();
        }
        notifySwipeEnd();
    }

    /** Puts the content straight back in place, dropping any drag. */
    public void reset() {
        dragHelper.abort();
        contentLeft = 0;
        scrollPercent = 0;
        if (contentView != null) {
            contentView.offsetLeftAndRight(-contentView.getLeft());
        }
        invalidate();
    }

    private boolean isTouchIgnored(float rawX, float rawY) {
        int x = (int) rawX;
        int y = (int) rawY;
        for (View view : ignoredViews) {
            if (view.getVisibility() != VISIBLE || !view.isShown()) {
                continue;
            }
            view.getLocationOnScreen(tmpLocation);
            tmpRect.set(tmpLocation[0], tmpLocation[1], tmpLocation[0] + view.getWidth(),
                    tmpLocation[1] + view.getHeight());
            if (tmpRect.contains(x, y)) {
                return true;
            }
        }
        for (Rect rect : ignoreRects) {
            if (rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enabled || contentView == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            touchIgnored = isTouchIgnored(event.getRawX(), event.getRawY());
        }
        if (touchIgnored) {
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE && dragHelper.getViewDragState() != STATE_DRAGGING) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            // Only a drag towards the side the content leaves by is taken.
            if ((edgeFlags & EDGE_LEFT) != 0 && (edgeFlags & EDGE_RIGHT) == 0 && dx <= 0) {
                return false;
            }
            if ((edgeFlags & EDGE_RIGHT) != 0 && (edgeFlags & EDGE_LEFT) == 0 && dx >= 0) {
                return false;
            }
            if (dragVerticalAngle > 0 && Math.abs(dy) > Math.abs(dx) * dragVerticalAngle) {
                return false;
            }
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled || touchIgnored || contentView == null) {
            return super.onTouchEvent(event);
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        inLayout = true;
        if (contentView != null) {
            contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(),
                    contentView.getMeasuredHeight());
        }
        inLayout = false;
    }

    @Override
    public void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == contentView && scrollPercent > 0 && dragHelper.getViewDragState() != STATE_IDLE) {
            // Dims the uncovered part more the less of it shows.
            int alpha = (int) (((SCRIM_COLOR >>> 24)) * (1 - scrollPercent));
            int color = (alpha << 24) | (SCRIM_COLOR & 0xffffff);
            canvas.save();
            if (child.getLeft() > 0) {
                canvas.clipRect(0, 0, child.getLeft(), getHeight());
            } else {
                canvas.clipRect(child.getRight(), 0, getWidth(), getHeight());
            }
            canvas.drawColor(color);
            canvas.restore();
        }
        return result;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void notifySwipeEnd() {
        int percent = (int) (scrollPercent * 100);
        for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
            listener.onSwipeEnd(percent);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (!enabled || touchIgnored || child != contentView) {
                return false;
            }
            boolean capture = allAreaCanScroll || dragHelper.isEdgeTouched(edgeFlags, pointerId);
            if (capture) {
                for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
                    listener.onSwipeStart();
                }
            }
            return capture;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return (edgeFlags & (EDGE_LEFT | EDGE_RIGHT)) != 0 ? 1 : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int width = child.getWidth();
            if ((edgeFlags & EDGE_LEFT) != 0 && (edgeFlags & EDGE_RIGHT) == 0) {
                return Math.min(width, Math.max(left, 0));
            }
            if ((edgeFlags & EDGE_RIGHT) != 0 && (edgeFlags & EDGE_LEFT) == 0) {
                return Math.min(0, Math.max(left, -width));
            }
            return Math.min(width, Math.max(left, -width));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            int width = Math.max(1, contentView.getWidth());
            scrollPercent = Math.abs((float) left / (width + OVERSCROLL_DISTANCE));
            invalidate();
            if (scrollPercent >= 1 && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int target = 0;
            if (releasedChild.getLeft() > 0) {
                if (xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD)) {
                    target = width + OVERSCROLL_DISTANCE;
                }
            } else if (releasedChild.getLeft() < 0) {
                if (xvel < 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD)) {
                    target = -width - OVERSCROLL_DISTANCE;
                }
            }
            dragHelper.settleCapturedViewAt(target, 0);
            invalidate();
            notifySwipeEnd();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
                listener.onDragStateChanged(state, scrollPercent);
            }
        }
    }
}
