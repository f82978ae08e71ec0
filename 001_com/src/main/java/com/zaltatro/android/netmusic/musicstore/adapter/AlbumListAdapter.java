package com.zaltatro.android.netmusic.musicstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.musicstore.entity.AlbumInfo;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the music store's album list: cover, name, singer, and a bought mark for the albums that
 * a purchase broadcast named (updateBoughtAlbums).
 */
public class AlbumListAdapter extends AbstractKGAdapter<AlbumInfo> {
    private final Context context;
    private final Set<Integer> boughtAlbumIds = new HashSet<Integer>();

    public AlbumListAdapter(Context context) {
        this.context = context;
    }

    /** Marks the given albums as bought; the caller refreshes the list. */
    public void updateBoughtAlbums(List<Integer> albumIds) {
        if (albumIds != null) {
            boughtAlbumIds.addAll(albumIds);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kg_store_album_item, parent, false);
        }
        AlbumInfo album = getItem(position);
        ((TextView) convertView.findViewById(R.id.kg_store_album_name)).setText(album.albumName);
        ((TextView) convertView.findViewById(R.id.kg_store_album_singer)).setText(album.singerName);
        TextView boughtText = (TextView) convertView.findViewById(R.id.kg_store_album_buy_count);
        boolean bought = boughtAlbumIds.contains(album.albumId);
        boughtText.setVisibility(bought ? View.VISIBLE : View.GONE);
        boughtText.setText(bought ? "已购买" : "");
        ImageView cover = (ImageView) convertView.findViewById(R.id.kg_store_album_cover);
        if (!TextUtils.isEmpty(album.imageUrl)) {
            Glide.with(context).load(album.imageUrl).error(R.drawable.kg_new_album_default).into(cover);
        } else {
            cover.setImageResource(R.drawable.kg_new_album_default);
        }
        return convertView;
    }
}
