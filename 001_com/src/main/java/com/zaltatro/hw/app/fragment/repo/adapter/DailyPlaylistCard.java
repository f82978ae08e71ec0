/*
 * Builds a titled horizontal strip of personalized playlists. The constructor inflates the layout,
 * wires the title and arrow to the callback, and sets up a horizontal RecyclerView with its
 * adapter and item decoration. bindSongs later pushes items into that adapter and scrolls back to
 * the start. The same title string goes to the callback and to the adapter, so clicks from either
 * can be attributed to this card.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.viper.R;

import java.util.List;

public class DailyPlaylistCard implements View.OnClickListener {

    private HScrollFixRecyclerView recyclerView;
    private View rootView;
    private Context context;
    private PersonalizedPlayListAdapter adapter;
    private LinearLayoutManager layoutManager;

    public DailyPlaylistCard(Context context,String str,  RequestManager requestManager, LayoutInflater inflater, RecommendAdapter.RecAdapterCallback recAdapterCallback) {
        this.context = context;
        this.rootView = inflater.inflate(R.layout.viper_daily_playlist_layout, null);
        this.recyclerView = (HScrollFixRecyclerView) this.rootView.findViewById(R.id.daily_playlist_rv);
        TextView title = (TextView) this.rootView.findViewById(R.id.tv_title);
        title.setText(str);
        ImageView more = (ImageView) this.rootView.findViewById(R.id.iv_more_arrow);
        // The title and the arrow share one listener, and both report the card title. With a null
        // callback they do nothing.
        final View.OnClickListener titleMoreClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recAdapterCallback != null){
                    recAdapterCallback.onItemClick(str, v);
                }
            }
        };
        title.setOnClickListener(titleMoreClick);
        more.setOnClickListener(titleMoreClick);

        this.adapter = new PersonalizedPlayListAdapter(context, requestManager, inflater, str, recAdapterCallback);
        this.layoutManager = new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.addItemDecoration(new DailyPlayListDecoration());
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setDisallowIntercept(true);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public View getRootView() {
        return this.rootView;
    }

    public void bindSongs(List<DiscoverySpecialItemEntity.SpecialItem> songs) {
        // Null or empty input returns early, leaving the previous items on screen instead of
        // clearing the strip.
        if (songs == null || songs.size() <= 0) {
            return;
        }
        this.adapter.setItems(songs);
        this.adapter.notifyDataSetChanged();
        // Resets any horizontal offset left over from the previous data, so the new list starts at
        // its first item.
        recyclerView.scrollToPosition(0);
    }
}
