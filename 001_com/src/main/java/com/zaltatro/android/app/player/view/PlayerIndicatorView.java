package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The player page's tab dots: one dot per page, the current page's dot in the given colour and the
 * others in the same colour at 40% alpha. While the pages are dragged, the current dot slides
 * between its neighbours.
 */
public class PlayerIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int color = 0xFFFFFFFF;
    private int currentPos;
    /** The current dot's place while dragging, as a page position with its fraction. */
    private float scrollPos;
    private final float dotSize;

    public PlayerIndicatorView(Context context) {
        this(context, null);
    }

    public PlayerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotSize = 5 * getResources().getDisplayMetrics().density;
    }

    /**
     * count dots, each with the margins (px) around it, drawn in color, with the dot of page
     * current selected.
     */
    public void setup(int count, int marginTop, int marginRight, int marginBottom, int marginLeft, int color, int current) {
        this.count = count;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        this.marginLeft = marginLeft;
        this.color = color;
        this.currentPos = Math.max(0, Math.min(current, count - 1));
        this.scrollPos = currentPos;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int position) {
        if (position < 0 || position >= count) {
            return;
        }
        currentPos = position;
        scrollPos = position;
        invalidate();
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPos = position + positionOffset;
        invalidate();
    }

    private float cellWidth() {
        return marginLeft + dotSize + marginRight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(count * cellWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(marginTop + dotSize + marginBottom) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * cellWidth()) / 2f;
        float cy = getPaddingTop() + marginTop + dotSize / 2f;
        float radius = dotSize / 2f;
        paint.setColor((color & 0x00FFFFFF) | ((int) (((color >>> 24) & 0xFF) * 0.4f) << 24));
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * cellWidth() + marginLeft + radius, cy, radius, paint);
        }
        paint.setColor(color);
        canvas.drawCircle(left + scrollPos * cellWidth() + marginLeft + radius, cy, radius, paint);
    }
}
