/*
 * After each layout, computes how far the first child can scroll and passes that range to the
 * pure-background view. It then finds the anchor child by id and hands the anchor's bottom edge,
 * in this view's coordinates, to anchorView as a scroll offset. setAnchor and
 * setPureBackgroundView must both be called before layout; until then every layout reports an
 * error and stops after the normal layout.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.widget.ViewUtils;

public class KGNavigationScrollView extends ScrollView {
    private View anchorView;
    private int anchorId;
    private CommonPureBgLinearLayout pureBgView;
    private Rect tmpRect = new Rect();

    public KGNavigationScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KGNavigationScrollView(Context context) {
        this(context, null);
    }

    public KGNavigationScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAnchor(View anchorView, int anchorId) {
        this.anchorView = anchorView;
        this.anchorId = anchorId;
    }

    public void setPureBackgroundView(CommonPureBgLinearLayout view) {
        pureBgView = view;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View first = getChildAt(0);
        // super.onLayout has already run, so children are placed even when this early return skips
        // the range and offset work.
        if (first == null || anchorView == null || anchorId == -1 || pureBgView == null) {
            ErrorReporter.reportError();
            return;
        }
        int visibleHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // A view 800 tall with no padding and a 1200-tall child gives a range of 400; a child
        // shorter than 800 gives 0.
        int canScrollRange = Math.max(first.getHeight() - visibleHeight, 0);
        pureBgView.setScrollRange(canScrollRange);
        View actualAnchorView = findViewById(anchorId);
        if (actualAnchorView != null) {
            // The anchor's drawing rect is moved from its own coordinates into this view's, then
            // the top padding is removed: a bottom at 300 with 20 padding gives an offset of 280.
            actualAnchorView.getDrawingRect(tmpRect);
            offsetDescendantRectToMyCoords(actualAnchorView, tmpRect);
            int offset = tmpRect.bottom - getPaddingTop();
            ViewUtils.setScrollOffset(anchorView, offset);
        }
    }
}
