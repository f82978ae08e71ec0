/*
 * Lays out children in a single row, with each child overlapping its left neighbour by a fixed
 * amount. That amount comes from the first PileLayout attribute and defaults to 10dp. onMeasure
 * sums the child widths less the overlaps into totalWidth. onLayout then starts at that right edge
 * and places the children from last to first, moving left. Drawing order is reversed, so the first
 * child ends up on top of the pile.
 */
package com.zaltatro.android.musiccircle.widget;

import com.zaltatro.common.utils.DisplayUtils;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.viper.R;

/**
 * 堆叠布局
 */
public class PileLayout extends ViewGroup {
    private float overlap;
    /**
     * This is the children's row width from the last onMeasure, without padding; onLayout starts
     * from it, so measuring must come first.
     */
    private float totalWidth;

    public PileLayout(Context context) {
        this(context, null, 0);
    }

    public PileLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PileLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.PileLayout);
        overlap = a.getDimension(0, DisplayUtils.dpToPx(KGApplication.getContext(), 10));
        a.recycle();
        // Without this flag, getChildDrawingOrder is never consulted.
        setChildrenDrawingOrderEnabled(true);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int childCount = getChildCount();
        int lineWidth = 0;
        int lineHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // A gone last child still closes the row totals here, because the normal closing step
            // below runs only at the last index.
            if (childView.getVisibility()==View.GONE){
                if (i == childCount-1){
                    height+=lineHeight;
                    width = Math.max(width, lineWidth);
                    totalWidth = width;
                }

                continue;
            }

            // The cast below relies on the generateLayoutParams overrides giving every child
            // MarginLayoutParams.
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
            int childWidth = childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = childView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            lineWidth += childWidth;
            if (i > 0) {
                // The int-minus-float compound assignment truncates, so 100 - 10.5 stores 89. The
                // overlap is subtracted for every index above 0, whether or not an earlier child
                // was gone.
                lineWidth -= overlap;
            }
            lineHeight = Math.max(lineHeight, childHeight);
            if (i == childCount - 1) {
                width = Math.max(lineWidth, width);
                totalWidth = width;
                height += lineHeight;
            }
        }

        // Outside EXACTLY, the content width plus padding is used without clamping to widthSize.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = width + getPaddingLeft() + getPaddingRight();
        } else {
            width = widthSize;
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            height = height + getPaddingTop() + getPaddingBottom();
        } else {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        // Take three 40px children with no margins or padding and an overlap of 10. totalWidth is
        // 40 + 30 + 30 = 100, so child 2 spans 60..100, child 1 spans 30..70 and child 0 spans
        // 0..40.
        int childLeft = (int) (getPaddingLeft() + totalWidth);
        int childTop = getPaddingTop();
        int maxHeight = 0;

        for (int i = childCount - 1; i >= 0; i--) {
            View childView = getChildAt(i);
            if (childView.getVisibility()==View.GONE){
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();

            int childWidth = lp.leftMargin + childView.getMeasuredWidth() + lp.rightMargin;
            // childLeft is the right edge of the current slot. The child ends rightMargin before
            // that edge.
            childView.layout(childLeft - lp.rightMargin - childView.getMeasuredWidth(),
                    childTop + lp.topMargin,
                    childLeft - lp.rightMargin,
                    childTop + lp.topMargin + childView.getMeasuredHeight());

            childLeft -= childWidth;

            int childHeight = lp.topMargin + childView.getMeasuredHeight() + lp.bottomMargin;

            // Adding the overlap back moves the next slot's right edge into this child, so
            // neighbours share overlap pixels; the first child needs no such shift.
            if (i != 0) {
                childLeft += overlap;
            }
            maxHeight = Math.max(maxHeight, childHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Index 0 is drawn last, on top of its right neighbour.
        return childCount - i - 1;//倒序绘制
    }
}
