/*
 * Lays out albums as a two-column grid of cards whose pixel sizes are derived from the screen
 * width. The constructor stores the context, computes the card, background and cover sizes, and
 * decodes four badge bitmaps. getView reuses an inflated row through a GridViewHolder kept in the
 * view's tag, applies those sizes to each card, and fills in the cover, title and artist from the
 * album at that position. addAlbums and clearAlbums change the backing list and notify the
 * attached grid, so getCount and getView follow the list at once.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class DiscGridAdapter extends BaseAdapter {

    private static final String TAG = "q";
    private List<HifiAlbum> albums = new ArrayList<HifiAlbum>();
    private String source = "";
    private Context context;
    private Bitmap newAlbumIcon;
    private Bitmap cdIcon;
    private Bitmap hiresIcon;
    private Bitmap dsdIcon;
    /**
     * Screen width in pixels; computeSizes only looks it up when this is zero or negative, so a
     * positive value set beforehand is kept.
     */
    int screenWidth;
    int itemWidth;
    int itemHeight;
    int iconSize;

    /**
     * Call again after changing screenWidth, since getView reads the stored sizes rather than
     * recomputing them.
     */
    public void computeSizes(){
        if (screenWidth <= 0){
            screenWidth = DisplayUtils.getScreenWidth(context);
        }
        // Two columns share the width left after 50 dp; e.g. with a 1080 px screen and conversions
        // of 150, 60 and 66 px, itemWidth = (1080 - 150) / 2 = 465, itemHeight = 465 - 60 = 405
        // and iconSize = 405 - 66 = 339, with integer division dropping an odd pixel.
        itemWidth = (screenWidth - DeviceUtils.dpToPx(context, 50.0F)) / 2;
        itemHeight = itemWidth - DeviceUtils.dpToPx(context, 20.0F);
        iconSize = itemHeight - DeviceUtils.dpToPx(context, 22.0F);
    }

    private int mode = 0;

    /**
     * computeSizes needs the context, so it must be stored before the sizes are computed.
     */
    public DiscGridAdapter(Context activity) {
        this.context = activity;
        computeSizes();
        loadBitmaps();
    }

    public void setSource6(String source) {
        DebugLog.e(TAG, "setSource() :" + source);
        this.source = source;
    }

    public List<HifiAlbum> getAlbums() {
        return albums;
    }

    /**
     * Appends rather than replaces, so paged results can be added in turn; a null list makes
     * addAll throw.
     */
    public void addAlbums(List<HifiAlbum> albumList) {
        if (albums != null) {
            albums.addAll(albumList);
            notifyDataSetChanged();
        }
    }

    public void clearAlbums() {
        if (albums != null) {
            albums.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (albums != null) {
            return albums.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int location) {
        if (location >= 0 && albums != null && location < albums.size()) {
            return albums.get(location);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder in its tag, so child views are looked up once per
        // inflation, not on every bind.
        GridViewHolder vh;
        if (convertView == null) {
            vh = new GridViewHolder(
                    convertView = LayoutInflater
                            .from(context)
                            .inflate(
                                    R.layout.viper_new_disc_list_item,
                                    parent, false));

            convertView.setTag(vh);
        } else {
            vh = (GridViewHolder) convertView.getTag();
        }

        // Sizes are applied on every bind, so a recycled row picks up values from the latest
        // computeSizes call.
        ViewGroup.LayoutParams layoutParam = vh.layout.getLayoutParams();
        layoutParam.height = itemHeight;
        layoutParam.width = itemWidth;
        vh.layout.setLayoutParams(layoutParam);

        ViewGroup.LayoutParams coverBackgroundParam = vh.coverBackground.getLayoutParams();
        coverBackgroundParam.height = iconSize;
        coverBackgroundParam.width = iconSize;
        vh.coverBackground.setLayoutParams(coverBackgroundParam);

        // Unlike getItem, this indexes directly and throws if position is outside the list.
        HifiAlbum discItem = albums.get(position);
        ViewGroup.LayoutParams params = vh.cover.getLayoutParams();
        // The cover is a square of itemHeight, larger than the iconSize background square behind
        // it.
        params.width = params.height = itemHeight;
        vh.cover.setLayoutParams(params);

        if (discItem != null) {
            // load cover,for avoiding been recycled.
            vh.cover.setTag(discItem.getCoverUrl());
            vh.cover.setAdjustViewBounds(true);
            vh.cover.requestLayout();

            com.bumptech.glide.Glide.with(context)
                    .load(discItem.getCoverUrl())
                    .error(R.drawable.viper_playlist_zone_default_icon)
                    .into(vh.cover);
            // load name,for avoiding been recycled.
            if (!TextUtils.isEmpty(discItem.getAlbum_name())) {
                vh.name.setText(discItem.getAlbum_name());
            } else {
                vh.name.setText(context.getString(R.string.bill_no_name));
            }

            // A null or empty artist name shows a fixed literal instead, so a recycled row never
            // keeps the previous album's artist.
            if (!TextUtils.isEmpty(discItem.getAuthorName())) {
                vh.singer.setText(discItem.getAuthorName());
            } else {
                vh.singer.setText("未知歌手");
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views, found by id once when the row is inflated.
     */
    public static class GridViewHolder {
        View layout;
        RoundedImageView cover;
        TextView name;
        TextView singer;
        ImageView coverBackground;
        RoundedImageView qualityIcon;
        RoundedImageView digitalIcon;
        public GridViewHolder(View v) {
            coverBackground = (ImageView) v.findViewById(R.id.album_bg_cover);
            cover = (RoundedImageView) v.findViewById(R.id.album_img);
            name = (TextView) v.findViewById(R.id.album_name);
            singer = (TextView) v.findViewById(R.id.singer_name);
            qualityIcon = (RoundedImageView) v.findViewById(R.id.quality_icon);
            digitalIcon = (RoundedImageView) v.findViewById(R.id.digital_album_icon);

            layout = v.findViewById(R.id.layout_grid_album);
        }
    }

    private void loadBitmaps() {
        newAlbumIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hw_recomm_new_album);
        cdIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hw_recomm_cd_icon);
        hiresIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hw_recomm_hires_icon);
        dsdIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hw_recomm_dsd_icon);
    }

    public void recycle() {

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

}
