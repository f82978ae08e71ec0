package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lays its children out left to right in lines, in their order (unlike FlowLayout2, whose margin
 * layout params it shares). Folded, only the first
 * {@link #FOLDED_LINES} lines show and the expand view closes the last of them; expanded, every
 * child shows, the expand view after the last one. The expand view shows only when the children
 * need more lines than the folded ones. In edit mode every child shows and the expand view is
 * hidden.
 */
public class ExpandFlowLayout extends FlowLayout2 {
    public static final int FOLDED_LINES = 2;

    private View expandView;
    private boolean expand;
    private boolean editMode;

    public ExpandFlowLayout(Context context) {
        super(context);
    }

    public ExpandFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        requestLayout();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        requestLayout();
    }

    /** Sets the fold toggle, which is kept as the last child. */
    public void setExpandView(View view) {
        if (expandView != null) {
            removeView(expandView);
        }
        expandView = view;
        if (view != null) {
            addView(view);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        expandView = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        int height = place(available, false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(getWidth() - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Places the children (laying them out when layout is true) and returns the height they take.
     * Children that do not show are laid out empty.
     */
    private int place(int available, boolean layout) {
        int itemCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != expandView) {
                itemCount++;
            }
        }
        boolean overflow = countLines(available) > FOLDED_LINES;
        boolean showExpand = expandView != null && !editMode && overflow;
        boolean folded = showExpand && !expand;
        int expandWidth = showExpand ? widthOf(expandView) : 0;

        int x = 0;
        int y = getPaddingTop();
        int line = 1;
        int lineHeight = 0;
        int placed = 0;
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == expandView) {
                continue;
            }
            int w = widthOf(child);
            boolean last = ++placed == itemCount;
            // Folded, the last shown line keeps room for the expand view.
            int room = folded && line == FOLDED_LINES ? available - expandWidth : available;
            if (x > 0 && x + w > room) {
                if (folded && line == FOLDED_LINES) {
                    full = true;
                }
                if (!full) {
                    y += lineHeight;
                    x = 0;
                    lineHeight = 0;
                    line++;
                }
            }
            if (full) {
                if (layout) {
                    child.layout(0, 0, 0, 0);
                }
                continue;
            }
            if (layout) {
                layoutChild(child, x, y);
            }
            x += w;
            lineHeight = Math.max(lineHeight, heightOf(child));
            if (last && showExpand && x + expandWidth > available) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
        }
        if (expandView != null) {
            if (showExpand) {
                if (layout) {
                    layoutChild(expandView, x, y);
                }
                lineHeight = Math.max(lineHeight, heightOf(expandView));
            } else if (layout) {
                expandView.layout(0, 0, 0, 0);
            }
        }
        return y + lineHeight - getPaddingTop();
    }

    /** The lines that the children other than the expand view need. */
    private int countLines(int available) {
        int lines = 0;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == expandView) {
                continue;
            }
            int w = widthOf(child);
            if (lines == 0 || (x > 0 && x + w > available)) {
                lines++;
                x = 0;
            }
            x += w;
        }
        return lines;
    }

    private void layoutChild(View child, int x, int y) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int left = getPaddingLeft() + x + lp.leftMargin;
        int top = y + lp.topMargin;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    private static int widthOf(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private static int heightOf(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }
}
