/*
 * Places header views before and footer views after the rows of an inner adapter, each kept in a
 * SparseArrayCompat whose keys serve as their view types. Positions fall into three bands: below
 * the header count are headers, from header count plus inner count upward are footers, and the
 * rest map to the inner adapter after the header count is subtracted. onCreateViewHolder looks the
 * view type up in both arrays before delegating, so header and footer keys need to differ from the
 * inner adapter's view types. Headers and footers take a full row in grid and staggered layouts.
 */
package com.zaltatro.ktv.android.common.adapter.recyclerview.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.ktv.android.common.adapter.recyclerview.span.SpanUtils;
import com.zaltatro.ktv.android.common.adapter.recyclerview.base.ViewHolder;

public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SparseArrayCompat<View> headerViews;
    private SparseArrayCompat<View> footerViews;

    private RecyclerView.Adapter innerAdapter;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type found among the header keys wraps the stored header view as is; footer keys
        // are checked next, and anything else is created by the inner adapter.
        if (headerViews.get(viewType) != null) {
            return ViewHolder.create(parent.getContext(), headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return ViewHolder.create(parent.getContext(), footerViews.get(viewType));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // The header is found by its index, and its key becomes the view type.
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // The footer index is the offset past headers and inner rows; e.g. with 2 headers and
            // 5 inner items, position 8 is footer index 1.
            return footerViews.keyAt(position - getHeaderCount() - getInnerItemCount());
        }
        // Inner positions are shifted back by the header count, so position 2 with 2 headers is
        // inner item 0.
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    private int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            // Header and footer views are shown as stored, with no binding.
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }

        // Same shift as in getItemViewType, so the inner adapter sees its own positions starting
        // at 0.
        innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getInnerItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // 使头部和尾部具备独占一行的属性
        SpanUtils.applySpanSizeLookup(innerAdapter, recyclerView, new SpanUtils.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager manager, GridLayoutManager.SpanSizeLookup lookup, int position) {
                // The span is chosen from the view type, so any header or footer key spans the
                // full row.
                int viewType = getItemViewType(position);
                if(headerViews.get(viewType) != null)
                    return manager.getSpanCount();
                else if(footerViews.get(viewType) != null)
                    return manager.getSpanCount();
                else if(lookup != null)
                    return lookup.getSpanSize(position);
                // Without an earlier lookup, inner items take one column.
                return 1;
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
        // The holder's position classifies it into the header, inner or footer band.
        int position = holder.getPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            SpanUtils.setFullSpan(holder);
        }
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        // Anything at or past header plus inner count is a footer; e.g. with 1 header and 3 inner
        // items, positions 4 and above are footers.
        return position >= (getHeaderCount() + getInnerItemCount());
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }
}
