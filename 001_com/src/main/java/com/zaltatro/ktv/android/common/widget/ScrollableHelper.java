package com.zaltatro.ktv.android.common.widget;

import android.view.View;

/**
 * Knows the scrolling list below a KtvScrollableLayout's header, so that the layout only pulls the
 * header back down once that list is at its top.
 */
public class ScrollableHelper {

    /** A page that holds the list scrolled under the header. */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    public boolean hasScrollableView() {
        return container != null && container.getScrollableView() != null;
    }

    /** Whether the list can't scroll further up (or there is no list). */
    boolean isTop() {
        View view = container != null ? container.getScrollableView() : null;
        return view == null || !view.canScrollVertically(-1);
    }
}
