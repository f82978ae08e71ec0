/*
 * Builds the daily-playlist row on its own, without BaseSectionView: it inflates the layout, sets
 * the title and wires a horizontal recycler to DailyPlayListAdapter. The title and more-arrow
 * share one click handler that reports the section title and view to the callback, and the arrow
 * stays visible. setPlaylists pushes new data and returns the row to its first item.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.hw.app.fragment.repo.adapter.RecommendAdapter.RecAdapterCallback;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.viper.R;

import java.util.List;

public class DailyPlaylistSection implements View.OnClickListener {
    private View rootView;
    private HScrollFixRecyclerView playlistRecycler;
    private DailyPlayListAdapter playlistAdapter;
    private Context context;
    private LinearLayoutManager layoutManager;
    public DailyPlaylistSection(Context context, String title, com.bumptech.glide.RequestManager requestManager, LayoutInflater inflater, RecAdapterCallback listener) {
        this.context = context;
        rootView = inflater.inflate(R.layout.viper_daily_playlist_layout,null);
        playlistRecycler = (HScrollFixRecyclerView) rootView.findViewById(R.id.daily_playlist_rv);
        // The title and more-arrow are used without null checks, so the layout must contain both
        // ids.
        TextView tv = (TextView) rootView.findViewById(R.id.tv_title);
        tv.setText(title);
        ImageView ivMoreArrow = (ImageView) rootView.findViewById(R.id.iv_more_arrow);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(title,v);
                }
            }
        };
        tv.setOnClickListener(onClickListener);
        ivMoreArrow.setOnClickListener(onClickListener);
        playlistAdapter = new DailyPlayListAdapter(context, requestManager,inflater,title,listener);
        // The list is horizontal and not reversed, so the first playlist sits at the left edge.
        layoutManager = new LinearLayoutManager(this.context,LinearLayoutManager.HORIZONTAL, false);
        playlistRecycler.setLayoutManager(layoutManager);
        playlistRecycler.addItemDecoration(new DailyPlayListDecoration());
        playlistRecycler.setAdapter(playlistAdapter);
        playlistRecycler.setDisallowIntercept(true);
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so registering this object as a click listener has no effect.
        switch (v.getId()) {
            default:
                break;
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void setPlaylists(List<HiFiRepoRecommPlayList> playlists) {
        // Null or empty input keeps the current playlists; otherwise the adapter is notified and
        // the list scrolls back to the start so the new first item is shown.
        if(playlists != null && playlists.size() > 0) {
            playlistAdapter.setPlayLists(playlists);
            playlistAdapter.notifyDataSetChanged();
            playlistRecycler.scrollToPosition(0);

        }
    }
}
