package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A one-line text strip that scrolls sideways when its text is wider than the view: it can scroll
 * to the end on its own, be reset to the start, and tells a listener when the user starts and
 * stops dragging it.
 */
public class KtvHorizontalScrollView extends HorizontalScrollView {
    private ScrollListener scrollListener;
    private boolean dragging;

    public KtvHorizontalScrollView(Context context) {
        super(context);
    }

    public KtvHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /** Whether the content is wider than the space it has. */
    public boolean canScroll() {
        if (getChildCount() == 0) {
            return false;
        }
        View child = getChildAt(0);
        return child.getWidth() > getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** Scrolls smoothly to the end of the content. */
    public void fullScroll() {
        if (getChildCount() == 0) {
            return;
        }
        int end = getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight());
        smoothScrollTo(Math.max(0, end), 0);
    }

    /** Goes back to the start at once. */
    public void resetScroll() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                    if (scrollListener != null) {
                        scrollListener.onScrollStart();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (scrollListener != null) {
                        scrollListener.onScrollEnd();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface ScrollListener {
        void onScrollStart();

        void onScrollEnd();
    }
}
