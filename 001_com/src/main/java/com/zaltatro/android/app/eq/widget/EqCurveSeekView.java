package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The handle under the custom EQ curve that the user drags sideways. layoutTo places it where
 * the finger left it, and later layout passes of the parent keep that horizontal place instead of
 * putting the handle back at the left.
 */
public class EqCurveSeekView extends View {

    private boolean dragged;
    private int draggedLeft;

    public EqCurveSeekView(Context context) {
        super(context);
    }

    public EqCurveSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqCurveSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Moves the handle to the given bounds and remembers the left edge for later layouts. */
    public void layoutTo(int left, int top, int right, int bottom) {
        dragged = true;
        draggedLeft = left;
        super.layout(left, top, right, bottom);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        if (dragged) {
            int width = r - l;
            l = draggedLeft;
            r = draggedLeft + width;
        }
        super.layout(l, t, r, b);
    }
}
