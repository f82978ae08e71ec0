/*
 * Binds a list of recommended playlists to list rows, loading cover art through the supplied Glide
 * RequestManager and choosing badges from the entry's numeric fields. getCount and getPlaylistAt
 * both tolerate a null list. getView reuses row views through a holder stored in the view's tag.
 * Each row's play area forwards the tapped view, the playlist and the source tag to the callback.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 歌单适配器
 */
public class RecommPlaylistAdapter extends BaseAdapter {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's reference, even when that is
     * null, so later changes to the caller's list show up in getCount and getView.
     */
    List<HiFiRepoRecommPlayList> playlists = new ArrayList<>();
    RecommendAdapter.RecAdapterCallback listener;
    String sourceTag;
    com.bumptech.glide.RequestManager requestManager;

    public RecommPlaylistAdapter(Context context, List<HiFiRepoRecommPlayList> playlists, RecommendAdapter.RecAdapterCallback listener,
            String sourceTag, com.bumptech.glide.RequestManager requestManager) {
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
        this.sourceTag = sourceTag;
        this.requestManager = requestManager;
    }

    @Override
    public int getCount() {
        return this.playlists != null ? playlists.size() : 0;
    }

    public HiFiRepoRecommPlayList getPlaylistAt(int position) {
        // Returns null for any index outside 0..size-1 or when the list is null. With 3 items,
        // positions -1 and 3 both give null.
        return (position < 0 || playlists == null || position >= playlists.size()) ? null : playlists.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getPlaylistAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder2 holder;

        // A fresh row is inflated and its views are looked up once, then kept in the tag so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.viper_discovery_rec_new_music_layout, parent,
                    false);
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        final HiFiRepoRecommPlayList playlist = getPlaylistAt(position);

        // A null entry returns the row unchanged, so a recycled view keeps whatever the previous
        // row bound.
        if (playlist != null) {
            // Both icons are reset on every bind because a recycled row may still show them from
            // an earlier item. The QQ icon is only turned back on inside the exclusive branch
            // below.
            holder.albumIcon.setVisibility(View.GONE);
            holder.qqPlaylistIcon.setVisibility(View.GONE);

            // A placeholder id of -1 means the fixed default icon is used, and the exclusive badge
            // and shadow are hidden.
            if (playlist.count1 == -1) {        //默认图标
                // Cancels any Glide load still pending on this recycled ImageView, so a late image
                // can't replace the default icon.
                Glide.clear(holder.itemImage);
                holder.itemImage.setImageResource(R.drawable.viper_playlist_zone_default_icon);
                holder.itemImageTextBg.setVisibility(View.GONE);
                holder.shadowView.setVisibility(View.GONE);
            } else {
                // count1 serves as the drawable resource shown while img loads.
                requestManager
                    .load(playlist.img)
                    .placeholder(playlist.count1)
                    .into(holder.itemImage);

                // Only a count2 of 2 shows the badge and shadow. Any other value hides both,
                // clearing what a recycled row may have shown.
                if (playlist.count2 == 2) {     //独家
                    holder.itemImageTextBg.setVisibility(View.VISIBLE);
                    // exclusiveStyle 选择独家图标的背景样式
                    int resId = (playlist.count3 == 1) ?
                            R.drawable.new_entry_excl_bill_text_1_bg : R.drawable.new_entry_excl_bill_text_2_bg;
                    holder.itemImageTextBg.setImageResource(resId);
                    holder.shadowView.setVisibility(View.VISIBLE);

                    // Only exclusive entries can show the QQ icon. count4 of 2 shows it, and any
                    // other value hides it.
                    if (playlist.count4 == 2) { //QQ歌单
                        holder.qqPlaylistIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.qqPlaylistIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.itemImageTextBg.setVisibility(View.GONE);
                    holder.shadowView.setVisibility(View.GONE);
                }
            }

            holder.itemName.setText(playlist.title);
            holder.singerName.setText(playlist.extra1);

            // A new listener is set on each bind so that it captures this row's playlist rather
            // than the one a recycled view last held.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemExposeWithData(sourceTag, v, playlist);
                    }
                }
            });

        }
        return convertView;
    }

    /**
     * Caches the row's child views so that getView can rebind a recycled row without looking them
     * up again.
     */
    private static class ViewHolder2 {
        ImageView albumIcon;
        ImageView itemImage;
        View shadowView;
        ImageView itemImageTextBg;
        TextView itemName;
        TextView singerName;
        LinearLayout playButton;
        ImageView qqPlaylistIcon;

        ViewHolder2(View convertView) {
            albumIcon = (ImageView) convertView.findViewById(R.id.new_album_icon);
            itemImage = (ImageView) convertView.findViewById(R.id.item_image);
            itemImageTextBg = (ImageView) convertView.findViewById(R.id.item_image_text_bg);
            shadowView = convertView.findViewById(R.id.shadow_view);
            itemName = (TextView) convertView.findViewById(R.id.item_name);
            singerName = (TextView) convertView.findViewById(R.id.item_singer_name);
            playButton = (LinearLayout) convertView.findViewById(R.id.item_play);
            qqPlaylistIcon = (ImageView) convertView.findViewById(R.id.qq_music_playlist_icon);
        }
    }
}
