/*
 * A LinearLayout that, after the normal measure pass, re-measures its children from last to first.
 * Each child gets at most the width left over by the children after it, so trailing children keep
 * their natural width and earlier ones shrink first when space runs out. The layout's own measured
 * size stays what LinearLayout.onMeasure set.
 */
package com.zaltatro.android.ugc.wusing.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class HeadShrinkLinearLayout extends LinearLayout {

    public HeadShrinkLinearLayout(Context context) {
        super(context);
    }

    public HeadShrinkLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadShrinkLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public HeadShrinkLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        // With fewer than two children there is nothing to share, so LinearLayout's result stands.
        if (childCount < 2) return;

        int usedWidth = 0;
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Walks backwards so the last child is measured first against the full width. Example:
        // with width 300 and children of natural widths 200 and 150, the second child keeps 150
        // and the first gets at most 150.
        for (int i = childCount - 1; i > -1; i--) {
            int remainWidth = totalWidth - usedWidth;
            // Once widths and margins exceed the total, later children get AT_MOST 0 instead of a
            // negative size.
            if (remainWidth < 0) {
                remainWidth = 0;
            }
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) continue;
            LayoutParams childParams = (LayoutParams)childView.getLayoutParams();
            // A fixed layout height is applied exactly. Wrap or match heights are measured
            // UNSPECIFIED, so the child picks its own height.
            if (childParams.height >= 0) {
                childView.measure(
                        MeasureSpec.makeMeasureSpec(remainWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(childParams.height), MeasureSpec.EXACTLY)
                );
            } else {
                childView.measure(
                        MeasureSpec.makeMeasureSpec(remainWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED)
                );
            }
            // Gone children were skipped above and take no width; visible ones use up their
            // measured width plus both horizontal margins.
            usedWidth += childView.getMeasuredWidth();
            if (childParams != null) {
                usedWidth += (childParams.leftMargin + childParams.rightMargin);
            }
        }
    }
}
