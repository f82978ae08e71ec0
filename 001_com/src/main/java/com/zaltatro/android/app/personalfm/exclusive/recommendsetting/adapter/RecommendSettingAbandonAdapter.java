/*
 * Backs a RecyclerView of "abandon" rows with a list handed in through setItems. RecyclerView's
 * onCreateViewHolder and onBindViewHolder forward to createAbandonViewHolder and
 * bindAbandonViewHolder. Only view type 768 is built and bound, as an AbandonCommonViewHolder that
 * is given this adapter. Each row's type comes from its own item's getItemViewType. The list is
 * kept by reference, and setItems does not notify the adapter, so the caller must refresh it after
 * setting or changing the list.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ViewHolderContracts;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.ErrorReporter;

import java.util.ArrayList;

public class RecommendSettingAbandonAdapter extends RecyclerView.Adapter {

    private DelegateFragment fragment;
    private LayoutInflater inflater;

    /**
     * Same list object passed to setItems and returned by getItems; it is not copied.
     */
    private ArrayList<ItemContracts.RecommendSettingAbandonCommonItem> items;

    public RecommendSettingAbandonAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.getContext());
    }

    /**
     * Type 768 yields an AbandonCommonViewHolder; any other type is reported through ErrorReporter
     * and null is returned.
     */
    public ViewHolderContracts.AbandonCommonViewHolder createAbandonViewHolder(ViewGroup parent, int viewType) {
        ViewHolderContracts.AbandonCommonViewHolder viewHolder;
        switch (viewType) {
            case 768:
                viewHolder = new ViewHolderContracts.AbandonCommonViewHolder(inflater, parent, this);
                break;
            default:
                ErrorReporter.report("找不到对应的viewType");
                return null;
        }
        return viewHolder;
    }

    /**
     * Rows of a type other than 768 are left unbound; otherwise the holder gets the item at the
     * same position.
     */
    public void bindAbandonViewHolder(ViewHolderContracts.AbandonCommonViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() == 768) {
            viewHolder.bindData(items.get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null) {
            ErrorReporter.report("没有设置数据");
        }
        // An item must report 768 here for its row to be created and bound.
        return items.get(position).getItemViewType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is shown before setItems.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    public void setItems(ArrayList<ItemContracts.RecommendSettingAbandonCommonItem> items) {
        this.items = items;
    }

    public ArrayList<ItemContracts.RecommendSettingAbandonCommonItem> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAbandonViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createAbandonViewHolder creates no other holder class.
        bindAbandonViewHolder((com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ViewHolderContracts.AbandonCommonViewHolder) holder, position);
    }

}
