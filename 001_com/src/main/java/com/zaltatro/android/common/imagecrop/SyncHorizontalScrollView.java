package com.zaltatro.android.common.imagecrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.zaltatro.android.app.eq.widget.EqCurveSeekView;

/**
 * A horizontal scroll view kept in step with a handle view in the same parent: dragging the
 * handle scrolls the content (setSmoothScrollTo, with the handle's place from 0 to 1), and
 * scrolling the content by hand moves the handle along its track.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
    private View handle;
    /** True while the handle drives the scroll, so the scroll does not move the handle back. */
    private boolean mSmoothScroll;

    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollView(View handle) {
        this.handle = handle;
    }

    public void setmSmoothScroll(boolean smoothScroll) {
        this.mSmoothScroll = smoothScroll;
    }

    /** Scrolls to the place pos (0: the start, 1: the end of the content). */
    public void setSmoothScrollTo(float pos) {
        mSmoothScroll = true;
        int range = getScrollRange();
        if (range > 0 && !Float.isNaN(pos)) {
            scrollTo(Math.round(Math.max(0f, Math.min(1f, pos)) * range), getScrollY());
        }
    }

    private int getScrollRange() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mSmoothScroll || handle == null || !(handle.getParent() instanceof View)) {
            return;
        }
        int range = getScrollRange();
        if (range <= 0) {
            return;
        }
        View parent = (View) handle.getParent();
        int minLeft = parent.getPaddingLeft() + handle.getPaddingLeft();
        int track = parent.getWidth() - parent.getPaddingRight() - handle.getWidth() - minLeft;
        int left = minLeft + Math.round(track * (float) l / range);
        if (handle instanceof EqCurveSeekView) {
            ((EqCurveSeekView) handle).layoutTo(left, handle.getTop(), left + handle.getWidth(), handle.getBottom());
        } else {
            handle.layout(left, handle.getTop(), left + handle.getWidth(), handle.getBottom());
        }
    }
}
