package com.zaltatro.common.widget.listview.extra;

/**
 * Lets a pull-to-refresh wrapper hear its list overscroll. A fling (not a touch) that runs past
 * the list's start or end is reported to the wrapper, which tells its pull-event listener where
 * the mode allows a pull from that end.
 */
public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
            boolean isTouchEvent) {
        if (isTouchEvent || view == null) {
            return;
        }
        boolean horizontal = view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.HORIZONTAL;
        int delta = horizontal ? deltaX : deltaY;
        int scroll = horizontal ? scrollX : scrollY;
        if (delta < 0 && scroll + delta <= 0) {
            view.onOverscrolled(true);
        } else if (delta > 0 && scroll + delta >= 0 && view.isReadyForPullEnd()) {
            view.onOverscrolled(false);
        }
    }
}
