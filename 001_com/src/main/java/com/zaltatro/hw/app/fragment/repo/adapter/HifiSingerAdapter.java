/*
 * Shows a list of HiFi singer cards in a RecyclerView, one card per HiFiSinger. The adapter
 * inflates the singer item layout and hands each card to a HifiSingerViewHolder, which does all
 * binding and click handling. The callback, source tag and fragment given to the constructor are
 * passed unchanged to every holder it creates.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class HifiSingerAdapter extends RecyclerView.Adapter<HifiSingerViewHolder> {

    /**
     * The adapter's own list; setSingers copies the elements in, so later structural changes to
     * the caller's list do not reach the adapter.
     */
    private final List<HiFiSinger> singers = new ArrayList<>();
    private final RecommendAdapter.RecAdapterCallback listener;
    private final String sourceTag;
    private final DelegateFragment fragment;

    public HifiSingerAdapter(RecommendAdapter.RecAdapterCallback listener, String sourceTag, DelegateFragment fragment) {
        this.listener = listener;
        this.sourceTag = sourceTag;
        this.fragment = fragment;
    }

    /**
     * A null list empties the adapter, and notifyDataSetChanged then rebinds every visible card.
     */
    public void setSingers(List<HiFiSinger> list) {
        singers.clear();
        if (list != null) {
            singers.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HifiSingerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viper_rec_hifi_singer_item, parent, false);
        return new HifiSingerViewHolder(view, listener, sourceTag, fragment);
    }

    @Override
    public void onBindViewHolder(@NonNull HifiSingerViewHolder holder, int position) {
        holder.bind(singers.get(position));
    }

    @Override
    public int getItemCount() {
        return singers.size();
    }
}
