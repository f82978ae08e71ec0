/*
 * Wraps an inflated horizontal RecyclerView that lists albums through a RecordNewLibAdapter built
 * with the caller's title, image loader and click callback. RecordAdapter creates one for the
 * listened row and calls updateAlbums on each bind.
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

public class RecordNewLibHolder implements View.OnClickListener {
    private Context context;
    private View rootView;
    private HScrollFixRecyclerView recyclerView;
    private RecordNewLibAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Only forwards scroll events to the base class.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public RecordNewLibHolder(Context context, String title, RequestManager requestManager, LayoutInflater inflater, RecordAdapter.RecordClickListener recordClickListener) {
        this.context = context;
        this.rootView = inflater.inflate(R.layout.viper_record_new_lib_layout, null);
        this.recyclerView = (HScrollFixRecyclerView)rootView.findViewById(R.id.new_lib_rv);
        this.adapter = new RecordNewLibAdapter(context, requestManager, inflater, title, recordClickListener);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and false keeps items in normal,
        // unreversed order.
        this.layoutManager = new LinearLayoutManager(this.context, 0, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setDisallowIntercept(true);
        this.recyclerView.addOnScrollListener(this.scrollListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    public View getRootView() {
        return this.rootView;
    }

    public void updateAlbums(List<HifiAlbum> data, int sectionIndex) {
        // Null or empty data leaves the current albums on screen. Otherwise the adapter is
        // refilled and redrawn, and the list scrolls back to the first album, so each rebind with
        // albums starts at the left.
        if (data != null && data.size() > 0) {
            this.adapter.setAlbums(data);
            this.adapter.notifyDataSetChanged();
            this.recyclerView.scrollToPosition(0);
        }
    }
}
