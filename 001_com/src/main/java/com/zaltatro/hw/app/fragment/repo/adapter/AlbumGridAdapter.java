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
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Album cells of the recommend tab. A tap on a cell opens the album and a tap on its play button
 * plays it, both through the fragment. In category mode a cell also shows the singer.
 */
public class AlbumGridAdapter extends BaseAdapter {

    private final Context context;
    private final RecommendFragment fragment;
    private final List<HifiAlbum> albums = new ArrayList<>();
    private boolean categoryMode;

    public AlbumGridAdapter(Context context, RecommendFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setCategoryMode(boolean categoryMode) {
        this.categoryMode = categoryMode;
    }

    /** Appends the albums; clear() empties the grid first when a page replaces another. */
    public void setData(List<HifiAlbum> data) {
        if (data != null) {
            albums.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        albums.clear();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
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
        final HifiAlbum album = albums.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.recommend_grid_cover);
        TextView name = (TextView) convertView.findViewById(R.id.recommend_grid_name);
        TextView subtitle = (TextView) convertView.findViewById(R.id.recommend_grid_subtitle);
        Glide.with(context).load(album.getCoverUrl()).error(R.drawable.viper_playlist_zone_default_icon).into(cover);
        name.setText(album.getAlbum_name());
        subtitle.setText(album.getSingername());
        subtitle.setVisibility(categoryMode ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openAlbumDetail(album, v);
            }
        });
        convertView.findViewById(R.id.recommend_grid_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.playAlbumSongs(album, v);
            }
        });
        return convertView;
    }
}
