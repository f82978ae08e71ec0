/*
 * Wraps another RecyclerView adapter and, while that adapter has no items and an empty view or
 * layout id is set, reports one placeholder item instead. Each override first asks isShowingEmpty,
 * then either serves the placeholder or passes the call through to the wrapped adapter. When the
 * wrapped adapter has data, its positions and view types are used unchanged. In grid layouts the
 * placeholder takes the full span count, and in staggered grids it is marked full span when
 * attached.
 */
package com.zaltatro.ktv.android.common.adapter.recyclerview.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.ktv.android.common.adapter.recyclerview.span.SpanUtils;
import com.zaltatro.ktv.android.common.adapter.recyclerview.base.ViewHolder;

public class EmptyWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter adapter;
    private int emptyLayoutId;
    private View emptyView;//空布局

    /**
     * True only when a placeholder source exists and the wrapped adapter reports zero items; it is
     * re-evaluated on every call, so the state follows the inner count without any flag kept here.
     */
    private boolean isShowingEmpty() {
        return (emptyView != null || emptyLayoutId != 0) && adapter.getItemCount() == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isShowingEmpty()) {
            // A prebuilt emptyView takes precedence over emptyLayoutId when both are set.
            return emptyView != null ?
                    ViewHolder.create(parent.getContext(), emptyView) :
                    ViewHolder.inflate(parent.getContext(), parent, emptyLayoutId);
        } else {
            return adapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        SpanUtils.applySpanSizeLookup(adapter, recyclerView, new SpanUtils.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager manager, GridLayoutManager.SpanSizeLookup oldLookup, int position) {
                if (isShowingEmpty()) {
                    // The placeholder fills the whole row, e.g. a span of 3 in a 3-column grid;
                    // otherwise any lookup installed before is kept for the inner items.
                    return manager.getSpanCount();
                } else if (oldLookup != null) {
                    return oldLookup.getSpanSize(position);
                } else {
                    return 1;
                }
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        adapter.onViewAttachedToWindow(holder);
        if (isShowingEmpty()) {
            SpanUtils.setFullSpan(holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Integer.MAX_VALUE - 1 is a reserved type for the placeholder, kept apart from the inner
        // adapter's view types.
        return isShowingEmpty() ? Integer.MAX_VALUE - 1 : adapter.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isShowingEmpty()) {
            // The placeholder has no data to bind.
            return;
        }
        adapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // Reports one row for the placeholder instead of zero.
        return isShowingEmpty() ? 1 : adapter.getItemCount();
    }
}
