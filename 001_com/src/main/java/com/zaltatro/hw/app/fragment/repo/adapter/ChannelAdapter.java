/*
 * RecyclerView adapter that lists channels, each bound by a ChannelHolder that reports taps to the
 * shared callback.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter {
    /**
     * The adapter owns this list; setChannels replaces its contents rather than the reference.
     */
    private final List<Channel> channels = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ChannelHolder instances.
        bindChannel((ChannelHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createChannelHolder(parent, viewType);
    }

    private final RecommendAdapter.RecAdapterCallback clickListener;

    public ChannelAdapter(RecommendAdapter.RecAdapterCallback clickListener) {
        this.clickListener = clickListener;
    }

    public void setChannels(List<Channel> channels) {
        // Clearing first means a null argument leaves the list empty; the notify then rebinds
        // every visible row.
        this.channels.clear();
        if(channels != null){
            this.channels.addAll(channels);
        }
        notifyDataSetChanged();
    }

    @NonNull
    public ChannelHolder createChannelHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hw_rec_channel_item_view, parent, false));
    }

    public void bindChannel(@NonNull ChannelHolder holder, int position) {
        // Passes the callback along so the holder's click handler can report its channel.
        holder.bind(channels.get(position),clickListener);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

}
