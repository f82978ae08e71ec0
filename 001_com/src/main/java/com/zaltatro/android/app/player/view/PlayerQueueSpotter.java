package com.zaltatro.android.app.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dots under the play queue that tell its pages apart (the current queue, the last played
 * queue): one dot per page of the PlayerQueueSwitcher that it is set on, the current page's dot in
 * the current colour and the others in the other colour, above a thin line.
 */
public class PlayerQueueSpotter extends View {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentColor = 0xCCFFFFFF;
    private int otherColor = 0x4DFFFFFF;
    /** Dot diameter and the gap between dots, px. */
    private float dotSize;
    private float dotInterval;
    private int pageCount;
    private int currentPage;

    public PlayerQueueSpotter(Context context) {
        super(context);
        init();
    }

    public PlayerQueueSpotter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerQueueSpotter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerQueueSpotter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        dotSize = dp(6);
        dotInterval = dp(6);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(0x00000000);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The current page's dot colour and the other dots' colour. */
    public void setColors(int currentColor, int otherColor) {
        this.currentColor = currentColor;
        this.otherColor = otherColor;
        invalidate();
    }

    /** The colour of the line under the dots. */
    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    /** Dot diameter, dp. */
    public void setCommonDotSize(float sizeDp) {
        dotSize = dp(sizeDp);
        requestLayout();
        invalidate();
    }

    /** Gap between two dots, dp. */
    public void setDotInterval(float intervalDp) {
        dotInterval = dp(intervalDp);
        requestLayout();
        invalidate();
    }

    /** Called by the switcher when pages are added or removed. */
    void setPageCount(int count) {
        pageCount = count;
        if (currentPage >= count) {
            currentPage = Math.max(0, count - 1);
        }
        invalidate();
    }

    /** Called by the switcher when another page is selected. */
    void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    protected int getPageCount() {
        return pageCount;
    }

    protected int getCurrentPage() {
        return currentPage;
    }

    /** The centre x of the dot of the page, px. */
    protected float dotCenterX(int page) {
        float total = pageCount * dotSize + (pageCount - 1) * dotInterval;
        float left = (getWidth() - total) / 2f;
        return left + page * (dotSize + dotInterval) + dotSize / 2f;
    }

    protected float dotSize() {
        return dotSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (dotSize * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, getHeight() - 0.5f, getWidth(), getHeight() - 0.5f, linePaint);
        // A single page needs no dots.
        if (pageCount < 2) {
            return;
        }
        float cy = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            dotPaint.setColor(i == currentPage ? currentColor : otherColor);
            canvas.drawCircle(dotCenterX(i), cy, dotSize / 2f, dotPaint);
        }
    }
}
