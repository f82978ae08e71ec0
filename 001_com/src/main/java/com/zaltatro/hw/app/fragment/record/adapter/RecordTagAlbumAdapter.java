/*
 * Adapts a list of albums to square grid cells, three across the screen width. Each cell shows the
 * cover, name, release date and singer, plus quality and digital-album icons. The cell width is
 * computed in the constructor and applied to every cell in getView. setAlbums keeps the given list
 * itself, so clearAlbums also empties the caller's list.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class RecordTagAlbumAdapter extends BaseAdapter {
    private List<HifiAlbum> albums = new ArrayList<>();
    private Context context;
    private boolean showDigitalIcon;
    /**
     * The width is read from the display only while it is still 0 or less, so the first measured
     * width is kept.
     */
    int screenWidth;
    int itemWidth;

    public interface AlbumItemListener {

    }

    public RecordTagAlbumAdapter(Context context) {
        this.context = context;
        calculateWidths();
    }

    public void calculateWidths() {
        if (screenWidth <= 0) {
            screenWidth = DisplayUtils.getScreenWidth(context);
        }
        // This leaves three columns after a fixed 48 dp of gaps. On a 1080 px screen where 48 dp
        // is 144 px, each cell is (1080 - 144) / 3 = 312 px.
        itemWidth = (screenWidth - DeviceUtils.dpToPx(context, 48.0F)) / 3;
    }


    public List<HifiAlbum> getAlbums() {
        return albums;
    }

    public void setAlbums(List<HifiAlbum> albums) {
        // The reference is stored as given. Null is accepted, and it makes getCount return 0 and
        // getItem return null.
        this.albums = albums;
        notifyDataSetChanged();
    }

    public void clearAlbums() {
        if (albums == null) {
            return;
        }
        albums.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums != null ? albums.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list, or a missing list, returns null instead of throwing.
        if (position < 0 || albums == null || position >= albums.size()) {
            return null;
        }
        return albums.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.record_tag_detail_album_list_item, parent, false);
            holder = new AlbumViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        // Width and height both take itemWidth, which makes the cell square. itemView is the inner
        // grid-cell layout, not the row root.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.height = lp.width = itemWidth;
        holder.itemView.setLayoutParams(lp);

        HifiAlbum album = albums.get(position);
        if (album != null) {
            // The cover URL is kept as the image view's tag before Glide loads it, and the default
            // icon is shown if loading fails.
            holder.coverView.setTag(album.getCoverUrl());
            com.bumptech.glide.Glide.with(context).load(album.getCoverUrl()).error(R.drawable.viper_playlist_zone_default_icon)
                    .into(holder.coverView);

            if (!TextUtils.isEmpty(album.getAlbum_name())) {
                holder.nameView.setText(album.getAlbum_name());
            } else {
                holder.nameView.setText(context.getString(R.string.bill_no_name));
            }

            // A date that is empty or contains the all-zero form is treated as missing, so a value
            // such as 0000-00-00 00:00 also shows the no-time text.
            if (TextUtils.isEmpty(album.getPublish_date()) || "0000-00-00".equals(album.getPublish_date())
                    || album.getPublish_date().contains("0000-00-00")) {
                holder.publishView.setText(context.getString(R.string.album_not_time));
            } else {
                holder.publishView.setText(album.getPublish_date());
            }

            if (!TextUtils.isEmpty(album.getAuthorName())) {
                holder.singerView.setText(album.getAuthorName());
            } else {
                // This fixed placeholder text is shown when the author name is empty or null.
                holder.singerView.setText("未知歌手");
            }

            // Quality 3 maps to the hires icon, 4 to dsd, 2 to cd, and 0 or 1 to lq. Any other
            // value uses the cd icon.
            switch (album.getQuality()) {
                case 3:
                    holder.qualityView.setImageResource(R.drawable.icon_quality_album_hires);
                    break;
                case 4:
                    holder.qualityView.setImageResource(R.drawable.icon_quality_album_dsd);
                    break;
                case 2:
                    holder.qualityView.setImageResource(R.drawable.icon_quality_album_cd);
                    break;
                case 0:
                case 1:
                    holder.qualityView.setImageResource(R.drawable.icon_quality_album_lq);
                    break;
                default:
                    holder.qualityView.setImageResource(R.drawable.icon_quality_album_cd);
                    break;
            }

            // The quality icon is hidden on every bind after its image is chosen.
            holder.qualityView.setVisibility(View.GONE);


            // Visibility changes here only when showDigitalIcon is set. Otherwise a recycled cell
            // keeps the digital icon state it had before.
            if (showDigitalIcon) {
                String tag = SettingPreferences.getInstance().getHifiRcTag();
                if (!TextUtils.isEmpty(tag) && tag.contains("数专")) {
                    holder.digitalIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.digitalIcon.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches one cell's views so recycled cells skip the lookups.
     */
    public static class AlbumViewHolder {
        RoundedImageView coverView;
        TextView nameView;
        TextView singerView;
        TextView publishView;
        KGImageView qualityView;
        KGImageView digitalIcon;
        View itemView;

        public AlbumViewHolder(View itemView) {
            coverView = (RoundedImageView) itemView.findViewById(R.id.album_img);
            nameView = (TextView) itemView.findViewById(R.id.album_name);
            singerView = (TextView) itemView.findViewById(R.id.singer_name);
            publishView = (TextView) itemView.findViewById(R.id.publish_time);
            qualityView = (KGImageView) itemView.findViewById(R.id.quality_icon);
            digitalIcon = (KGImageView) itemView.findViewById(R.id.digital_album_icon);
            this.itemView = itemView.findViewById(R.id.layout_grid_album);
        }
    }

}
