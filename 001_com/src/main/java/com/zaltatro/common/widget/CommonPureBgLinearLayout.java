package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The plain background behind a KGNavigationScrollView: the scroll view hands it its scroll
 * range after each layout, and this layout grows by that range, so its background still covers
 * the content when the page is scrolled to the end.
 */
public class CommonPureBgLinearLayout extends LinearLayout {

    private int scrollRange;

    public CommonPureBgLinearLayout(Context context) {
        super(context);
    }

    public CommonPureBgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonPureBgLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollRange(int scrollRange) {
        if (this.scrollRange != scrollRange) {
            this.scrollRange = scrollRange;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (scrollRange > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + scrollRange);
        }
    }
}
