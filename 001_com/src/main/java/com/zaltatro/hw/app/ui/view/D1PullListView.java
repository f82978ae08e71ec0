/*
 * Draws a pull list view with its top edge optionally clipped off by topOffset pixels. The clip is
 * applied only when there are header views; otherwise drawing passes straight to the parent class.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.zaltatro.android.common.widget.KGPullListView;

public class D1PullListView extends KGPullListView {

    private int topOffset = 0;

    public D1PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
        // The clip rect starts from the view's left, top, right and bottom, with the top moved
        // down by topOffset unless that would reach the bottom. restoreToCount undoes the clip so
        // later drawing is not affected.
        if (topOffset > 0) {
            if (getHeaderViewsCount() > 0) {
                canvas.save();
                int restoreCount = canvas.getSaveCount();
                int top = rect.top + topOffset;
                if (top < rect.bottom) {
                    rect.top = top;
                }
                canvas.clipRect(rect);
                super.draw(canvas);
                canvas.restoreToCount(restoreCount);
            } else {
                super.draw(canvas);
            }
        } else {
            super.draw(canvas);
        }
    }
}
