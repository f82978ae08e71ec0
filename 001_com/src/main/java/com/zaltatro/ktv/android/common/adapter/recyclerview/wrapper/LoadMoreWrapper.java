/*
 * Appends one extra load-more row after the rows of a wrapped adapter when a load-more view or
 * layout id is set, and fires a listener when that row is bound. Positions below the inner item
 * count pass straight through to the wrapped adapter with no offset, and the final position
 * becomes the load-more row with a reserved view type. Binding that row is the only trigger for
 * onLoadMore, so the callback can fire again each time the row is rebound. The row spans the full
 * width in grid and staggered layouts.
 */
package com.zaltatro.ktv.android.common.adapter.recyclerview.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zaltatro.ktv.android.common.adapter.recyclerview.span.SpanUtils;
import com.zaltatro.ktv.android.common.adapter.recyclerview.base.ViewHolder;

public class LoadMoreWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter adapter;
    private OnLoadMoreListener loadMoreListener;//监听器

    private View loadMoreView;//特定布局
    private int loadMoreLayoutId;//布局id

    private boolean hasLoadMoreView() {
        return loadMoreView != null || loadMoreLayoutId != 0;
    }

    private boolean isLoadMorePosition(int position) {
        // With no load-more source no position qualifies; otherwise the single position equal to
        // the inner count, e.g. 10 for 10 inner items, is the load-more row.
        return hasLoadMoreView() && position >= adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Integer.MAX_VALUE - 2 is a reserved type and differs from the Integer.MAX_VALUE - 1 used
        // by EmptyWrapper.
        return isLoadMorePosition(position) ? Integer.MAX_VALUE - 2 : adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The check is on view type because holders are created per type; a prebuilt view wins
        // over the layout id.
        if (viewType == Integer.MAX_VALUE - 2) {
            return loadMoreView != null ? ViewHolder.create(parent.getContext(), loadMoreView) :
                    ViewHolder.inflate(parent.getContext(), parent, loadMoreLayoutId);
        } else {
            return adapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isLoadMorePosition(position)) {
            // Binding the row is what requests more data; with no listener the row is only shown.
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
            return;
        }
        adapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        SpanUtils.applySpanSizeLookup(adapter, recyclerView, new SpanUtils.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager manager, GridLayoutManager.SpanSizeLookup oldLookup, int position) {
                if (isLoadMorePosition(position)) {
                    // The load-more row fills the whole grid row.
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
        if (isLoadMorePosition(holder.getPosition())) {
            // Staggered grids do not use the span lookup, so the row is marked full span on its
            // layout params here.
            setFullSpan(holder);
        }
    }

    // 瀑布流布局中让加载更多项占满整行
    private void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only StaggeredGridLayoutManager params carry a full-span flag; other layouts are left
        // alone.
        if (lp != null &&
                lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) lp;
            params.setFullSpan(true);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the load-more row, none without a load-more source.
        return adapter.getItemCount() + (hasLoadMoreView() ? 1 : 0);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
