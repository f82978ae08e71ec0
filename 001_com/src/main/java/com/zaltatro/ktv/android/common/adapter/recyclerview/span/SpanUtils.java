/*
 * Helpers that let some RecyclerView items take a different width in grid layouts.
 * applySpanSizeLookup replaces a GridLayoutManager's span lookup with one that asks the callback
 * and hands it the previous lookup. setFullSpan makes a holder's item full width under
 * StaggeredGridLayoutManager.
 */
package com.zaltatro.ktv.android.common.adapter.recyclerview.span;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpanUtils {

    public interface SpanSizeCallback {
        public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position);
    }
    public static void applySpanSizeLookup(final RecyclerView.Adapter adapter, RecyclerView recyclerView, final SpanSizeCallback callback)
    {
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager is changed; any other layout manager is left as it is.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
            // Keeping the previous lookup lets the callback defer to it. For example, it can
            // return getSpanCount for a header position and oldLookup.getSpanSize(position) for
            // the rest.
            final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return callback.getSpanSize(gridLayoutManager, originalLookup, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }

    }

    public static void setFullSpan(RecyclerView.ViewHolder holder)
    {
        ViewGroup.LayoutParams layoutParams= holder.itemView.getLayoutParams();
        // Holders whose params are missing or are not staggered-grid params are left untouched.
        if (layoutParams == null|| !(layoutParams instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }
        StaggeredGridLayoutManager.LayoutParams lp= (StaggeredGridLayoutManager.LayoutParams) layoutParams;
        lp.setFullSpan(true);
    }

}
