package com.zaltatro.android.netmusic.ablumstore.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 唱片店的专辑列表：封面、专辑名、歌手；不是从个人中心进入时还显示购买人数
 */
public class StoreAlbumAdapter extends BaseAdapter {
    private final Fragment fragment;
    private final ArrayList<StoreAlbum> albums = new ArrayList<StoreAlbum>();
    private boolean fromPersonalCenter;

    public StoreAlbumAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setFromPersonalCenter(boolean fromPersonalCenter) {
        this.fromPersonalCenter = fromPersonalCenter;
    }

    public void setData(List<StoreAlbum> data) {
        albums.clear();
        addData(data);
    }

    public void addData(List<StoreAlbum> data) {
        if (data != null) {
            albums.addAll(data);
        }
    }

    public void clearData() {
        albums.clear();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public StoreAlbum getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_store_album_item, parent, false);
        }
        StoreAlbum album = getItem(position);
        ((TextView) convertView.findViewById(R.id.kg_store_album_name)).setText(album.albumname);
        ((TextView) convertView.findViewById(R.id.kg_store_album_singer)).setText(album.singername);
        TextView buyCount = (TextView) convertView.findViewById(R.id.kg_store_album_buy_count);
        buyCount.setVisibility(fromPersonalCenter ? View.GONE : View.VISIBLE);
        buyCount.setText(album.buy_count + "人购买");
        Glide.with(fragment).load(album.img).placeholder(R.drawable.default_album)
                .into((ImageView) convertView.findViewById(R.id.kg_store_album_cover));
        return convertView;
    }
}
