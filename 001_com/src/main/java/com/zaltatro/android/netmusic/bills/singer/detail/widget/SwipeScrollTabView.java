package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.zaltatro.common.swipeTab.SwipeTabView;

/**
 * A tab strip that scrolls sideways when its tabs do not fit: a SwipeTabView inside a
 * HorizontalScrollView. Up to {@link #MAX_FULL_TABS} tabs share the strip's width; more tabs keep
 * that width each and the strip scrolls to keep the current tab in view.
 */
public class SwipeScrollTabView extends HorizontalScrollView {
    /** The most tabs that are laid out side by side without scrolling. */
    public static final int MAX_FULL_TABS = 5;

    private final SwipeTabView swipeTabView;

    public SwipeScrollTabView(Context context) {
        this(context, null);
    }

    public SwipeScrollTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeScrollTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        swipeTabView = createSwipeTabView(context);
        addView(swipeTabView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The tab view held by the strip; subclasses supply their own kind. */
    protected SwipeTabView createSwipeTabView(Context context) {
        return new SwipeTabView(context);
    }

    public SwipeTabView getSwipeTabView() {
        return swipeTabView;
    }

    /**
     * Sizes the tabs for tabCount tabs: each gets the screen width divided by tabCount, or by
     * {@link #MAX_FULL_TABS} when there are more. Call before the tab titles are set.
     */
    public void setTabLength(int tabCount) {
        if (tabCount <= 0) {
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        swipeTabView.setCustomWidth(width / Math.min(tabCount, MAX_FULL_TABS));
    }

    /** Selects the tab and scrolls the strip so that the tab is fully shown. */
    public void setCurrentItem(int index) {
        swipeTabView.setCurrentItem(index);
        final View tab = swipeTabView.getTabView(index);
        if (tab == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                int left = tab.getLeft();
                int right = tab.getRight();
                if (left < getScrollX()) {
                    smoothScrollTo(left, 0);
                } else if (right > getScrollX() + getWidth()) {
                    smoothScrollTo(right - getWidth(), 0);
                }
            }
        });
    }
}
