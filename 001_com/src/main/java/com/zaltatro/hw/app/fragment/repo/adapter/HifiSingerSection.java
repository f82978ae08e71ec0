/*
 * Shows singers in a horizontal recycler list built on BaseSectionView. HifiSingerAdapter receives
 * the callback, the section title and the fragment, and setSingers passes each non-empty list to
 * it. onItemClick maps a position back to its singer and hands it, with the title and view, to
 * RecAdapterCallback.onItemClickWithData.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.hw.app.fragment.repo.adapter.RecommendAdapter.RecAdapterCallback;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.viper.R;

import java.util.List;

public class HifiSingerSection extends BaseSectionView implements AutoRunViewPager.OnItemClickListener{
    private List<HiFiSinger> mSingers;
    private HifiSingerAdapter singerAdapter;
    private HScrollFixRecyclerView singerRecycler;
    public View mContainerView;
    private DelegateFragment fragment;

    public HifiSingerSection(String title, Context context, com.bumptech.glide.RequestManager requestManager, LayoutInflater inflater, RecAdapterCallback listener, DelegateFragment fragment) {
        super(title, context, requestManager, inflater, listener, R.layout.viper_hifi_singer_area);
        singerRecycler = (HScrollFixRecyclerView) findChildView(R.id.rv_hifi_singers);
        // The adapter gets the fragment from the constructor parameter; the field is assigned only
        // at the end of the constructor.
        singerAdapter = new HifiSingerAdapter(this.listener,this.title,fragment);
        singerRecycler.setAdapter(singerAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        singerRecycler.setLayoutManager(linearLayoutManager);
        // The pool keeps up to 20 recycled views of view type 0, as ChannelSection does.
        singerRecycler.getRecycledViewPool().setMaxRecycledViews(0,20);
        singerRecycler.addItemDecoration(new DailyPlayListDecoration());
        singerRecycler.setDisallowIntercept(true);
        mContainerView = findChildView(R.id.container_view);
        this.fragment = fragment;
    }

    public void setSingers(List<HiFiSinger> singers) {
        // Null or empty lists are ignored, so the previous list stays both in mSingers and in the
        // adapter.
        if (!EmptyUtils.isNotEmpty(singers)) {
            return;
        }
        this.mSingers = singers;
        singerAdapter.setSingers(singers);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Nothing is sent before the first setSingers, and the position must be a valid index into
        // that list.
        if (listener != null && mSingers != null) {
            listener.onItemClickWithData( title, view, mSingers.get(position));
        }
    }

    public void onHidden() {
    }
}
