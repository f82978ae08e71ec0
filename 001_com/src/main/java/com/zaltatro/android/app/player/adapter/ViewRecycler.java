/*
 * Keeps per-view-type scrap storage for recycled pager pages; setViewTypeCount must run before
 * that storage exists.
 */
package com.zaltatro.android.app.player.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewRecycler {
    private SparseArray<View> currentScrapViews;
    private int viewTypeCount;

    private View[] activeViews = new View[0];

    private int[] activeViewTypes = new int[0];

    private SparseArray<View>[] scrapViews;

    /**
     * Builds one empty scrap array per type and points the current scrap at type 0, discarding any
     * views held before; a count below one throws.
     */
    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        SparseArray<View>[] scrapViewArrays = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViewArrays[i] = new SparseArray<>();
        }
        this.viewTypeCount = viewTypeCount;
        this.currentScrapViews = scrapViewArrays[0];
        this.scrapViews = scrapViewArrays;
    }
}
