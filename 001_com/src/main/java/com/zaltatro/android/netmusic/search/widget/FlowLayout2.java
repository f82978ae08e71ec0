package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right in lines, wrapping when a child does not fit. A line that
 * has room left takes later children that fit (fillLine), so the order on screen can differ from
 * the child order. At most maxLine lines show; the children of later lines are not laid out.
 */
public class FlowLayout2 extends ViewGroup {

    protected final List<List<ChildItem>> lines = new ArrayList<>();
    protected final List<Integer> lineHeights = new ArrayList<>();
    protected final List<ChildItem> childItems = new ArrayList<>();
    private int maxLine = Integer.MAX_VALUE;

    /** A child with its size including margins, and whether a line has taken it yet. */
    public static class ChildItem {
        public View view;
        public int width;
        public int height;
        public boolean placed;
    }

    public FlowLayout2(Context context) {
        super(context);
    }

    public FlowLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int available = sizeWidth - getPaddingLeft() - getPaddingRight();
        if (modeWidth == MeasureSpec.UNSPECIFIED) {
            available = Integer.MAX_VALUE;
        }

        collectChildren(widthMeasureSpec, heightMeasureSpec);
        buildLines(available);

        int width = 0;
        int height = 0;
        int shown = Math.min(lines.size(), maxLine);
        for (int i = 0; i < shown; i++) {
            int lineWidth = 0;
            for (ChildItem item : lines.get(i)) {
                lineWidth += item.width;
            }
            width = Math.max(width, lineWidth);
            height += lineHeights.get(i);
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width,
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        buildLines(getWidth() - getPaddingLeft() - getPaddingRight());
        int top = getPaddingTop();
        for (int i = 0; i < lines.size(); i++) {
            int left = getPaddingLeft();
            for (ChildItem item : lines.get(i)) {
                if (i >= maxLine) {
                    item.view.layout(0, 0, 0, 0);
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) item.view.getLayoutParams();
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                item.view.layout(cl, ct, cl + item.view.getMeasuredWidth(), ct + item.view.getMeasuredHeight());
                left += item.width;
            }
            top += lineHeights.get(i);
        }
    }

    private void collectChildren(int widthMeasureSpec, int heightMeasureSpec) {
        childItems.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            ChildItem item = new ChildItem();
            item.view = child;
            item.width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            item.height = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            childItems.add(item);
        }
    }

    private void buildLines(int width) {
        lines.clear();
        lineHeights.clear();
        for (ChildItem item : childItems) {
            item.placed = false;
        }
        List<ChildItem> line = new ArrayList<>();
        int used = 0;
        int cCount = childItems.size();
        for (int i = 0; i < cCount; i++) {
            ChildItem item = childItems.get(i);
            if (item.placed) {
                continue;
            }
            // A child wider than the whole line still gets a line of its own.
            if (line.isEmpty() || width - used >= item.width) {
                line.add(item);
                item.placed = true;
                used += item.width;
            } else {
                fillLine(width, line, used, i, cCount);
                closeLine(line);
                line = new ArrayList<>();
                used = 0;
                i--;
            }
        }
        if (!line.isEmpty()) {
            closeLine(line);
        }
    }

    private void closeLine(List<ChildItem> line) {
        int height = 0;
        for (ChildItem item : line) {
            height = Math.max(height, item.height);
        }
        lines.add(line);
        lineHeights.add(height);
    }

    /** Adds to the line the next unplaced children after index i that still fit. */
    protected void fillLine(int width, List<ChildItem> line, int usedMaxWidth, int i, int cCount) {
        for (int j = i + 1; j < cCount; j++) {
            ChildItem other = childItems.get(j);
            if (!other.placed && width - usedMaxWidth >= other.width) {
                line.add(other);
                other.placed = true;
                usedMaxWidth += other.width;
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
