package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.hw.app.fragment.repo.RecommendFragment;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlist cells of the recommend tab. A tap on a cell opens the playlist and a tap on its play
 * button plays it, both through the fragment.
 */
public class PlaylistGridAdapter extends BaseAdapter {

    private final Context context;
    private final RecommendFragment fragment;
    private final List<HiFiRepoRecommPlayList> playlists = new ArrayList<>();

    public PlaylistGridAdapter(Context context, RecommendFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /** Appends the playlists; clear() empties the grid first when a page replaces another. */
    public void setData(List<HiFiRepoRecommPlayList> data) {
        if (data != null) {
            playlists.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        playlists.clear();
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public Object getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hw_recommend_grid_item, parent, false);
        }
        final HiFiRepoRecommPlayList playlist = playlists.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.recommend_grid_cover);
        TextView name = (TextView) convertView.findViewById(R.id.recommend_grid_name);
        TextView subtitle = (TextView) convertView.findViewById(R.id.recommend_grid_subtitle);
        Glide.with(context).load(playlist.img).error(R.drawable.viper_playlist_zone_default_icon).into(cover);
        name.setText(playlist.title);
        subtitle.setText(playlist.specialUser);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openBillDetail(playlist, v);
            }
        });
        convertView.findViewById(R.id.recommend_grid_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.playBillSongs(playlist, v);
            }
        });
        return convertView;
    }
}
