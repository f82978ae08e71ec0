package com.zaltatro.fm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.modulefm.R;

/**
 * Draws an indicator bitmap that follows the scroll offset of a ViewPager.
 */
public class CircleFlowIndicator extends View implements PageScrollListener {

    private ViewPager viewPager;
    private final Paint strokePaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int offset =0;
    private int viewWidth=0;

    private int radius;
    private Bitmap indicatorBitmap;
    /**
     * Height of the indicator used when measuring.
     */
    private int dotSize = 6;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        radius = a.getInt(R.styleable.CircleFlowIndicator_radius, 6);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);



        // Three is assumed when there is no pager. With a pager, at least one child is counted,
        // because the offset is divided by this count.
        int viewCount = 3;
        if (viewPager != null) {
            viewCount =  Math.max(1, viewPager.getChildCount());
        }

        // The scroll offset is scaled by the child count. With 3 children, an offset of 720 px
        // moves the bitmap 240 px.
        int pageW = 0;
        if (viewWidth != 0) {
            pageW = (offset/viewCount);
        } else {
            // The width is still 0 when the pager was attached before layout, so it is read again
            // here.
            if (viewPager != null) {
                viewWidth = viewPager.getWidth();
                pageW = (offset/viewCount);
            }
        }
        int space=0;
        // Centres the bitmap inside one third of the width. A width of 1080 and a bitmap 60 wide
        // give (360 - 60) / 2 = 150.
        space=(viewWidth/3-indicatorBitmap.getWidth())/2;
        canvas.drawBitmap(indicatorBitmap, pageW +getPaddingLeft()+space,getPaddingTop(),strokePaint);

    }
    @Override
    public void setViewFlow(ViewPager view) {

        viewPager = view;
        // Can be 0 if the pager is not laid out yet. onDraw and onScrolled read the width again.
        viewWidth = viewPager.getWidth();
        invalidate();

    }
    @Override
    public void onScrolled(int h, int v, int pageScrolled, int oldl) {
        // Only the horizontal offset is used.
        this.offset = h;
        if (viewPager != null) viewWidth = viewPager.getWidth();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                // Wrap content uses the pager's width, or 0 without a pager, capped at the spec
                // size.
                result = viewPager != null ? viewPager.getWidth() : 0;
                result = Math.min(result, specSize);
            } else {
                result = viewPager != null ? viewPager.getWidth() : 0;
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // The dot height plus vertical padding plus 1. Padding of 4 on each side gives 6 + 4 +
            // 4 + 1 = 15.
            result= dotSize+getPaddingTop()+getPaddingBottom()+1;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
    /**
     * Set the color of the fill paint.
     *
     * @param resId Color value
     */
    public void setFillColor(int resId) {
        fillPaint.setColor(resId);
        invalidate();
    }

    /**
     * Set the color of the stroke paint used to draw the indicator.
     *
     * @param resId Color value
     */
    public void setStrokeColor(int resId) {
        strokePaint.setColor(resId);
        invalidate();
    }
}
