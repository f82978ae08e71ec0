/*
 * Backs a RecyclerView of device rows from a list of Item values. It picks one of three holder
 * types by the item's class and passes every row click to the one callback given at construction.
 * showLoading appends a LoadingItem at the end, and isLoading and hideLoading look only at that
 * last slot. Binding and recycling are handed to the holder, so each row type owns its own view
 * setup and teardown.
 */
package com.zaltatro.android.dlna1.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.dlna1.adapter.holder.DlnaDeviceHolder;
import com.zaltatro.android.dlna1.adapter.holder.DlnaDeviceHolder_Device;
import com.zaltatro.android.dlna1.adapter.holder.DlnaDeviceHolder_Loading;
import com.zaltatro.android.dlna1.adapter.holder.DlnaDeviceHolder_Mine;
import com.zaltatro.android.dlna1.adapter.item.Item;
import com.zaltatro.android.dlna1.adapter.item.LoadingItem;
import com.zaltatro.android.dlna1.adapter.item.MineItem;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class DlnaDeviceAdapter extends RecyclerView.Adapter {
    private final List<Item> items = new ArrayList<>();
    private final Action1<Item> clickCallback;

    public DlnaDeviceAdapter(Action1<Item> callback) {
        this.clickCallback = callback;
    }

    /**
     * Replaces the whole list with the elements of newItems and redraws all rows. Only the
     * elements are copied into the internal list, so later changes to the caller's list don't
     * show.
     */
    public void setItems(List<Item> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void showLoading() {
        // At most one trailing LoadingItem is added: a second call in a row finds one already last
        // and changes nothing.
        if (items.size() == 0 || !(items.get(items.size() - 1) instanceof LoadingItem)) {
            items.add(new LoadingItem());
            notifyDataSetChanged();
        }
    }

    public boolean isLoading() {
        return !items.isEmpty() && items.get(items.size() - 1) instanceof LoadingItem;
    }

    public void hideLoading() {
        if (!items.isEmpty() && items.get(items.size() - 1) instanceof LoadingItem) {
            items.remove(items.size() - 1);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        Item item = items.get(position);
        // View types are 0 for MineItem, 1 for LoadingItem and 2 for any other item, and
        // createHolder must use the same numbers.
        if (item instanceof MineItem) {
            return 0;
        }
        if (item instanceof LoadingItem) {
            return 1;
        }
        return 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(@NonNull DlnaDeviceHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public void recycleHolder(@NonNull DlnaDeviceHolder holder) {
        // Runs the base onViewRecycled first, then lets the holder stop its own work.
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder is made by createHolder.
        bindHolder((DlnaDeviceHolder) holder, position);
    }

    @NonNull
    public DlnaDeviceHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View mineView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hw_viper_dlna_item_mine, parent, false);
            return new DlnaDeviceHolder_Mine(mineView, clickCallback);
        }
        if (viewType == 1) {
            View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hw_viper_dlna_item_loading, parent, false);
            return new DlnaDeviceHolder_Loading(loadingView);
        }
        View deviceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hw_viper_dlna_item, parent, false);
        return new DlnaDeviceHolder_Device(deviceView, clickCallback);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleHolder((DlnaDeviceHolder) holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
