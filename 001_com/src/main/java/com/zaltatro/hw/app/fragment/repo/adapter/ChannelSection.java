/*
 * Shows channels in a horizontal recycler list inside the page. The more-arrow and the title both
 * report the section title and the clicked view through RecAdapterCallback.onItemClick. Channel
 * taps are handled by ChannelAdapter, which receives the same callback.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.hw.app.fragment.repo.adapter.RecommendAdapter.RecAdapterCallback;
import com.zaltatro.viper.R;

import java.util.List;

public class ChannelSection extends BaseSectionView implements AutoRunViewPager.OnItemClickListener{
    public static final String TAG = "com.zaltatro.hw.app.fragment.repo.adapter.d";
    private List<Channel> mChannels;
    private HScrollFixRecyclerView channelRecycler;
    private RecAdapterCallback channelListener;
    private ChannelAdapter channelAdapter;
    public ChannelSection(Context context, String title, com.bumptech.glide.RequestManager requestManager, LayoutInflater inflater, RecAdapterCallback listener) {
        super(title, context, requestManager, inflater, listener, R.layout.hw_rec_hifi_radio_view);
        // This uses the constructor's listener parameter, the same object stored in both listener
        // fields.
        setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(title, v);
                }
            }
        });
        this.channelListener = listener;
        channelRecycler = (HScrollFixRecyclerView) findChildView(R.id.rv_channel);
        channelAdapter = new ChannelAdapter(this.channelListener);
        channelRecycler.setAdapter(channelAdapter);
        // The layout manager is built with the vertical default and switched to horizontal before
        // it is attached.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        channelRecycler.setLayoutManager(linearLayoutManager);
        // The pool keeps up to 20 scrapped views of view type 0 for reuse.
        channelRecycler.getRecycledViewPool().setMaxRecycledViews(0,20);
        channelRecycler.addItemDecoration(new DailyPlayListDecoration());
        channelRecycler.setDisallowIntercept(true);
    }

    public void setChannels(List<Channel> channels) {
        // Null or empty lists are ignored, so the channels shown last stay in place.
        if (!EmptyUtils.isNotEmpty(channels)) {
            return;
        }
        this.mChannels = channels;
        channelAdapter.setChannels(mChannels);
    }

    @Override
    public void onItemClick(View view, int position) {

    }
}
