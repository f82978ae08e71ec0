/*
 * Shows a list of QualityTrio items in a RecyclerView, each bound through a StyleHolder that also
 * receives the owning fragment; setItems replaces the adapter's own copy of the items and
 * refreshes every row.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.hw.app.fragment.record.model.QualityTrio;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class StyleAdapter extends RecyclerView.Adapter{

    /**
     * Owned by the adapter and changed only by setItems, so later edits to a caller's list do not
     * show.
     */
    private final List<QualityTrio> items = new ArrayList<>();
    private final DelegateFragment fragment;

    public StyleAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(List<QualityTrio> items) {
        this.items.clear();
        // A null list leaves the adapter empty.
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public StyleHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new StyleHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.hw_viper_style_item_layout, parent, false),
                fragment
        );
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((StyleHolder) holder, position);
    }

    public void bindHolder(@NonNull StyleHolder holder, int position) {
        // The holder receives the whole list as well as its own item.
        holder.bind(items, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
