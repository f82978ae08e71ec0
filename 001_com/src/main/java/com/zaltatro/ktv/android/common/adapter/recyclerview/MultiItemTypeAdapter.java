/*
 * RecyclerView adapter that hands view types, layouts and binding to an ItemViewDelegateManager.
 * Creation runs onCreateViewHolder, createItemHolder, getLayoutId and ViewHolder.inflate, then
 * attaches click listeners. Binding runs onBindViewHolder, bindItem and convert, which passes the
 * item to the matching delegate. The context, items and delegateManager fields are only read here,
 * so they must be set before the RecyclerView asks for types or holders.
 */
package com.zaltatro.ktv.android.common.adapter.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.ktv.android.common.adapter.recyclerview.base.ItemViewDelegateManager;
import com.zaltatro.ktv.android.common.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter {
    protected OnItemClickListener<T> onItemClickListener;
    protected Context context;
    protected List<T> items;
    protected ItemViewDelegateManager<T> delegateManager;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = createItemHolder(parent, viewType);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // With no delegates registered, the base adapter's default view type is used.
        if (!useDelegates()) {
            return super.getItemViewType(position);
        }
        return delegateManager.getItemViewType((T) this.items.get(position), position);
    }

    public ViewHolder createItemHolder(ViewGroup parent, final int viewType) {
        int layoutId = getLayoutId(viewType);
        final ViewHolder holder = ViewHolder.inflate(context, parent, layoutId);
        setListeners(parent, holder, viewType);
        return holder;
    }

    protected int getLayoutId(int viewType) {
        return delegateManager.getItemViewLayout(viewType);
    }

    public void convert(ViewHolder holder, T t) {
        if (useDelegates()) {
            // With no delegates, nothing is bound.
            delegateManager.convert(holder, t, holder.getPosition());
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    /**
     * Listeners are set once per holder when it is created. The position is read from the holder
     * at click time, so a recycled holder reports the item it now shows.
     */
    protected void setListeners(ViewGroup parent, final ViewHolder holder, int viewType) {
        if (!isItemClickable(viewType)) {
            return;
        }

        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int position = holder.getPosition();
                    onItemClickListener.onItemClick(v, holder, position);
                }
            }
        });

        holder.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    int position = holder.getPosition();
                    return onItemClickListener.onItemLongClick(v, holder, position);
                }
                // Returning false leaves the long click unconsumed when no listener is set.
                return false;
            }
        });
    }

    public void bindItem(ViewHolder holder, int position) {
        convert(holder, items.get(position));
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    protected boolean useDelegates() {
        return delegateManager.getDelegateCount() > 0;
    }

    /**
     * Subclasses may return false for a view type to leave its rows without click listeners.
     */
    protected boolean isItemClickable(int viewType) {
        return true;
    }
}
