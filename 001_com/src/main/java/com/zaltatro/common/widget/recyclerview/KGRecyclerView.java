package com.zaltatro.common.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header and footer views and list-style item clicks. Headers come before the
 * adapter's data rows and footers after them; a KGRecyclerView.Adapter lays them out itself, so
 * its layout positions count the headers (getHeaderCount) while its data positions do not. Item
 * click and long-click listeners get the data position.
 */
public class KGRecyclerView extends RecyclerView {
    private static final int TYPE_HEADER = Integer.MIN_VALUE / 2;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 4;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private final List<View> footerTypeViews = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public KGRecyclerView(Context context) {
        this(context, null);
    }

    public KGRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public LinearLayoutManager getLinearLayoutManager() {
        LayoutManager manager = getLayoutManager();
        return manager instanceof LinearLayoutManager ? (LinearLayoutManager) manager : null;
    }

    /** A view with no layout params gets the list row's (full width, its own height), which callers then size. */
    public void addHeaderView(View view) {
        giveRowParams(view);
        headerViews.add(view);
        notifyStructureChanged();
    }

    public void addFooterView(View view) {
        giveRowParams(view);
        if (!footerTypeViews.contains(view)) {
            footerTypeViews.add(view);
        }
        footerViews.add(view);
        notifyStructureChanged();
    }

    private static void giveRowParams(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void removeFooterView(View view) {
        if (footerViews.remove(view)) {
            notifyStructureChanged();
        }
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getHeaderViewsCount() {
        return getHeaderCount();
    }

    public int getHeaderViewCount() {
        return getHeaderCount();
    }

    public int headerAreaCount() {
        return getHeaderCount();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public int footerAreaCount() {
        return getFooterCount();
    }

    /** Scrolls so that the data row at position is the first one shown. */
    public void jumpToPosition(int position) {
        LinearLayoutManager manager = getLinearLayoutManager();
        if (manager != null) {
            manager.scrollToPositionWithOffset(position + getHeaderCount(), 0);
        } else {
            scrollToPosition(position + getHeaderCount());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    private void notifyStructureChanged() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(KGRecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(KGRecyclerView parent, View view, int position, long id);
    }

    /**
     * A holder that binds one data item. Header and footer rows use it as is. Adapters bind a row
     * through bindData (bind is the same hook under its short name).
     */
    public static class ViewHolder<T> extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(T data, int position) {
            bindData(data, position);
        }

        /** Shows data, the item at the data position position, in this row. */
        public void bindData(T data, int position) {
        }

        /** bindData with a value the row also needs, such as the adapter that binds it. */
        public void bindData(T data, int position, Object extra) {
            bindData(data, position);
        }
    }

    /**
     * An adapter for a KGRecyclerView: subclasses give the data rows (getDataCount,
     * onCreateItemViewHolder, onBindItemViewHolder with data positions) and this class adds the
     * recycler's headers and footers around them and reports clicks on the data rows.
     */
    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private KGRecyclerView recyclerView;

        public abstract int getDataCount();

        public abstract ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindItemViewHolder(ViewHolder holder, int position);

        @Override
        public void onAttachedToRecyclerView(RecyclerView view) {
            super.onAttachedToRecyclerView(view);
            recyclerView = view instanceof KGRecyclerView ? (KGRecyclerView) view : null;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView view) {
            super.onDetachedFromRecyclerView(view);
            recyclerView = null;
        }

        protected int headerCount() {
            return recyclerView == null ? 0 : recyclerView.getHeaderCount();
        }

        private int footerCount() {
            return recyclerView == null ? 0 : recyclerView.getFooterCount();
        }

        @Override
        public int getItemCount() {
            return headerCount() + getDataCount() + footerCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headers = headerCount();
            if (position < headers) {
                return TYPE_HEADER + position;
            }
            int data = getDataCount();
            if (position >= headers + data) {
                return TYPE_FOOTER + recyclerView.footerTypeViews.indexOf(recyclerView.footerViews.get(position - headers - data));
            }
            return getDataViewType(position - headers);
        }

        /**
         * Rebinds the data row at this data position. Without animate the row is rebound in place
         * (a change with a payload), so the recycler runs no change animation over it.
         */
        public void refreshItem(int position, boolean animate) {
            if (position < 0 || position >= getDataCount()) {
                return;
            }
            if (animate) {
                notifyItemChanged(headerCount() + position);
            } else {
                notifyItemChanged(headerCount() + position, Boolean.FALSE);
            }
        }

        /** The view type of the data row at this data position; adapters with several kinds of rows override it. */
        public int getDataViewType(int position) {
            return 0;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (recyclerView != null && viewType >= TYPE_HEADER && viewType < TYPE_HEADER + recyclerView.getHeaderCount()) {
                return new ViewHolder<Object>(detach(recyclerView.headerViews.get(viewType - TYPE_HEADER)));
            }
            if (recyclerView != null && viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + recyclerView.footerTypeViews.size()) {
                return new ViewHolder<Object>(detach(recyclerView.footerTypeViews.get(viewType - TYPE_FOOTER)));
            }
            final ViewHolder holder = onCreateItemViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition() - headerCount();
                    if (recyclerView != null && recyclerView.onItemClickListener != null
                            && position >= 0 && position < getDataCount()) {
                        recyclerView.onItemClickListener.onItemClick(recyclerView, v, position, getItemId(position));
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition() - headerCount();
                    return recyclerView != null && recyclerView.onItemLongClickListener != null
                            && position >= 0 && position < getDataCount()
                            && recyclerView.onItemLongClickListener.onItemLongClick(recyclerView, v, position, getItemId(position));
                }
            });
            return holder;
        }

        private static View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int dataPosition = position - headerCount();
            if (dataPosition >= 0 && dataPosition < getDataCount()) {
                onBindItemViewHolder(holder, dataPosition);
            }
        }
    }
}
