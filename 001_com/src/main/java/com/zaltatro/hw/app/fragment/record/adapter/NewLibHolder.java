/*
 * Hosts a horizontally scrolling album list whose content comes from a map of album lists keyed by
 * integer. The constructor creates the adapter with the tab type and click listener and attaches
 * it to the list. bindData later replaces the adapter's albums, redraws and scrolls back to the
 * start. getRootView returns the inflated layout.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.List;
import java.util.Map;

public class NewLibHolder implements View.OnClickListener {

    private View rootView;
    private Context context;
    private TwoViewAdapter adapter;
    private HScrollFixRecyclerView recyclerView;
    private RequestManager imageLoader;
    private LinearLayoutManager layoutManager;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public NewLibHolder(Context context, String tabInspirationType, RequestManager imageLoader, LayoutInflater inflater,
            RecordAdapter.RecordClickListener clickListener) {
        this.context = context;
        this.imageLoader = imageLoader;
        rootView = inflater.inflate(R.layout.viper_record_new_lib_layout, null);
        recyclerView = rootView.findViewById(R.id.new_lib_rv);
        // clickListener is handed only to the adapter; the holder keeps no reference of its own.
        adapter = new TwoViewAdapter(context, imageLoader, inflater, tabInspirationType, clickListener);
        layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setDisallowIntercept(true);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void bindData(Map<Integer, List<HifiAlbum>> data, int clickStatus) {
        // A null or empty map returns early, so the list keeps its previous albums and scroll
        // position.
        if (data == null || data.size() <= 0) {
            return;
        }
        adapter.setAlbums(data);
        adapter.notifyDataSetChanged();
        // Resets to the first item after each successful bind, so new albums are not shown from
        // the old offset.
        recyclerView.scrollToPosition(0);
    }

}
