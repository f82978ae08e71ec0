package com.zaltatro.android.app.startguide.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot in the selected colour.
 * Without snap the selected dot slides between dots as the pages scroll; with snap it jumps when
 * a page is selected. The count may differ from the pager's pages (a guide's last page has no
 * dot).
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int currentPage;
    private float pageOffset;
    private boolean snap;
    private int selectedColor = 0xFFFFFFFF;
    private int defaultColor = 0x66FFFFFF;
    private ViewPager.OnPageChangeListener listener;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Follows the pager's pages from now on. */
    public void setViewPager(ViewPager pager) {
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public void setSeledColor(int color) {
        this.selectedColor = color;
        invalidate();
    }

    public void setDftColor(int color) {
        this.defaultColor = color;
        invalidate();
    }

    /** Hears the pager's page changes after the indicator. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (snap) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private float radius() {
        return 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = (int) (count * radius() * 4 + getPaddingLeft() + getPaddingRight());
        int desiredHeight = (int) (radius() * 2 + getPaddingTop() + getPaddingBottom()) + 1;
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float radius = radius();
        float spacing = radius * 4;
        float left = (getWidth() - spacing * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(defaultColor);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, radius, paint);
        }
        float selected = Math.min(currentPage, count - 1) + (snap ? 0 : pageOffset);
        selected = Math.min(selected, count - 1);
        paint.setColor(selectedColor);
        canvas.drawCircle(left + selected * spacing, cy, radius, paint);
    }
}
