/*
 * Decides when a list scrolled to its end should load more rows. shouldLoadMore keeps the last
 * child's bottom edge in lastBottom between calls, and onScrollStateChanged clears it when
 * scrolling goes idle.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget.listener;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;

public class ListEndLoadListener extends ScrollListenerAdapter {

    /**
     * Bottom pixel of the last visible child at the previous check; 0 means not yet seeded.
     */
    private int lastBottom;

    protected boolean isLoadingMore() {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // State 0 is idle, so the next scroll's first check re-seeds lastBottom instead of
        // comparing against a stale edge.
        if (scrollState == 0) {
            this.lastBottom = 0;
        }
    }

    // True when the list end is visible and the last child moved up since the previous call.
    protected boolean shouldLoadMore(AbsListView view, int first, int visible, int total) {
        if (!(view instanceof ListView)) {
            return false;
        }
        ListView listView = (ListView) view;
        int headerCount = listView.getHeaderViewsCount();
        int footerCount = listView.getFooterViewsCount();
        int realTotal = total - footerCount;
        int realTotal2 = realTotal - headerCount;
        // Header and footer rows are removed from the total: 23 rows with 2 headers and 1 footer
        // give 20, so first + visible must exceed 20.
        if (realTotal2 <= 0 || first + visible <= realTotal2 || isLoadingMore()) {
            return false;
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        if (last == null) {
            return false;
        }
        int currentBottom = last.getBottom();
        // A freshly seeded value makes the difference 0, so the first check after a reset always
        // returns false.
        if (this.lastBottom == 0) {
            this.lastBottom = currentBottom;
        }
        // Only a last child that fits inside the list and whose bottom has moved up since the
        // previous call triggers loading.
        if (currentBottom > view.getHeight() || currentBottom - this.lastBottom >= 0) {
            this.lastBottom = currentBottom;
            return false;
        }
        this.lastBottom = currentBottom;
        return true;
    }

    @Override
    public void onScrollStateChanged(int loadState) {
    }
}
