/*
 * Turns HifiAlbum entries into list rows, holding them in a list that callers grow with addAlbums,
 * empty with clearAlbums and drop with release. getView reuses rows through AlbumViewHolder, loads
 * each cover with Glide and fills in the name, date and author, with fallback strings when fields
 * are missing. The quality icon is chosen but kept hidden. The digital-album icon is driven by a
 * setting string only after setShowDigitalIcon(true).
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.common.base.KGImageView;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.hw.app.ui.view.BorderRounImageView;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class HifiAlbumAdapter extends BaseAdapter  {
    private List<HifiAlbum> albums;
    private Context context;
    private boolean showDigitalIcon;
    private boolean singerLayout;

    public HifiAlbumAdapter(Context context) {
        albums = new ArrayList<>();
        this.context = context;
    }

    public void setShowDigitalIcon(boolean show) {
        this.showDigitalIcon = show;
    }

    public List<HifiAlbum> getAlbums() {
        return albums;
    }

    /**
     * Appending and refreshing happen in one step, and the call does nothing after release()
     * because the list is then null.
     */
    public void addAlbums(List<HifiAlbum> newAlbums) {
        if (albums != null) {
            albums.addAll(newAlbums);
            notifyDataSetChanged();
        }
    }

    public void clearAlbums() {
        if (albums != null) {
            albums.clear();
            notifyDataSetChanged();
        }
    }

    // Drops the list when the page goes; the null checks above and below keep later calls safe.
    public void release() {
        albums = null;
    }

    @Override
    public int getCount() {
        // The count is 0 after release(), so an attached list shows no rows.
        return albums != null ? albums.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a released list give null instead of throwing.
        if (position >= 0 && albums != null && position < albums.size()) {
            return albums.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions and are not tied to the album itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder albumViewHolder;
        if (convertView == null) {
            // The layout flag matters only at inflation; a recycled row keeps whichever layout it
            // was first created with.
            if (singerLayout) {
                convertView = LayoutInflater.from(context).inflate(R.layout.hw_singer_album, parent, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.hifi_album_list_item, parent, false);
            }
            albumViewHolder = new AlbumViewHolder(convertView);
            convertView.setTag(albumViewHolder);
        } else {
            albumViewHolder = (AlbumViewHolder) convertView.getTag();
        }

        HifiAlbum album = albums.get(position);
        if (album != null) {
            albumViewHolder.albumImage.setTag(album.getCoverUrl());
            com.bumptech.glide.Glide.with(context)
                    .load(album.getCoverUrl())
                    .error(R.drawable.viper_playlist_zone_default_icon)
                    .into(albumViewHolder.albumImage);
            if (!TextUtils.isEmpty(album.getAlbum_name())) {
                albumViewHolder.albumName.setText(album.getAlbum_name());
            } else {
                albumViewHolder.albumName.setText(context.getString(R.string.bill_no_name));
            }

            // A date is shown only when it is non-empty and does not contain the all-zero date
            // pattern; otherwise the no-time string from resources is used.
            if (!TextUtils.isEmpty(album.getPublish_date())
                    && !"0000-00-00".equals(album.getPublish_date())
                    && !album.getPublish_date().contains("0000-00-00")) {
                albumViewHolder.publishTime.setText(album.getPublish_date());
            } else {
                albumViewHolder.publishTime.setText(context.getString(R.string.album_not_time));
            }

            if (!TextUtils.isEmpty(album.getAuthorName())) {
                albumViewHolder.singerName.setText(album.getAuthorName());
            } else {
                // Missing author names fall back to a fixed literal rather than a string resource.
                albumViewHolder.singerName.setText("未知歌手");
            }

            // Codes 0 and 1 share one icon, 2 to 4 each have their own, and any other value reuses
            // the icon for 2.
            switch (album.getQuality()) {
                case 0:
                case 1:
                    albumViewHolder.qualityIcon.setImageResource(R.drawable.icon_quality_album_lq);
                    break;
                case 2:
                    albumViewHolder.qualityIcon.setImageResource(R.drawable.icon_quality_album_cd);
                    break;
                case 3:
                    albumViewHolder.qualityIcon.setImageResource(R.drawable.icon_quality_album_hires);
                    break;
                case 4:
                    albumViewHolder.qualityIcon.setImageResource(R.drawable.icon_quality_album_dsd);
                    break;
                default:
                    albumViewHolder.qualityIcon.setImageResource(R.drawable.icon_quality_album_cd);
                    break;
            }
				// The icon chosen above is hidden here anyway, so showing quality again needs only
				// this visibility change.
				albumViewHolder.qualityIcon.setVisibility(View.GONE);  //不显示音质
				// When showDigitalIcon is false, the digital icon is left untouched and keeps
				// whatever visibility the layout or an earlier bind gave it. The setting is read
				// on every bind, so a changed tag takes effect as rows are redrawn.
				if (showDigitalIcon) {
					String digitalAlbumConfig = SettingPreferences.getInstance().getHifiRcTag();
					if (!TextUtils.isEmpty(digitalAlbumConfig) && digitalAlbumConfig.contains("数专")) {
						albumViewHolder.digitalIcon.setVisibility(View.VISIBLE);
					} else {
						albumViewHolder.digitalIcon.setVisibility(View.GONE);
					}
				}
        }
        return convertView;
    }

    public void notifyChanged() {
    }


    /**
     * The holder caches the six row views, looked up once per inflated row, so rebinding skips
     * findViewById.
     */
    public static class AlbumViewHolder {
        BorderRounImageView albumImage;
        TextView albumName;
        TextView singerName;
        TextView publishTime;
        KGImageView qualityIcon;
        KGImageView digitalIcon;

        public AlbumViewHolder(View convertView) {
            albumImage = convertView.findViewById(R.id.album_img);
            albumName = convertView.findViewById(R.id.album_name);
            singerName = convertView.findViewById(R.id.singer_name);
            publishTime = convertView.findViewById(R.id.publish_time);
            qualityIcon = convertView.findViewById(R.id.quality_icon);
            digitalIcon = convertView.findViewById(R.id.digital_album_icon);
        }
    }
}
