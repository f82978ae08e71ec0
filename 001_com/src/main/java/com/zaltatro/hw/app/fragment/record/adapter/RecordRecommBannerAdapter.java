/*
 * Binds one row per album group to a recycled view holder, showing the group's name and up to four
 * cover slots filled from its albums. createBannerHolder inflates the row, and ViewHolder looks up
 * its views once. bindItem fills those views each time the row is shown, loading covers through
 * imageLoader and resetting any slot it has no album for.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.ablumstore.entity.KGHeightAdaptiveImageView;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.CommonRoundImageView;
import com.zaltatro.hw.app.fragment.record.dao.RecordAlbumGroup;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * @Description 推荐轮播图 adapter
 */

public class RecordRecommBannerAdapter extends RecyclerView.Adapter {

    private RequestManager imageLoader;
    /**
     * The groups, one per row; null counts as zero rows.
     */
    private List<RecordAlbumGroup> albums;

    private Context context;

    /**
     * The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createBannerHolder(viewGroup, viewType);
    }

    public ViewHolder createBannerHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout parameters
        // while leaving attachment to RecyclerView; viewType is ignored because there is only one
        // row type.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.viper_record_recomm_banner_item, viewGroup, false));
    }

    public void bindItem(ViewHolder holder, int position) {

        // position lies within getItemCount, so the group list is non-null here.
        RecordAlbumGroup group = albums.get(position);
        if (group != null) {
            holder.titleText.setText(group.getName());
            // This local list of the group's albums hides the field of the same name, which holds
            // the groups.
            List<HifiAlbum> albums = group.getAlbums();
            // Album 0 fills both the large image and the first small image; the second and third
            // small images need two and three albums. Views skipped here are reset to the default
            // image, so a recycled holder does not keep its earlier images.
            if (albums != null && albums.size() > 0) {
                imageLoader
                        .load(StringUtils.getSizedImageUrl(albums.get(0).getCover(), 400))
                        .placeholder(R.drawable.viper_special_default_bg)
                        .error(R.drawable.viper_special_default_bg)
                        .into(holder.bannerImage);

                imageLoader
                        .load(StringUtils.getSizedImageUrl(albums.get(0).getCover(), 400))
                        .placeholder(R.drawable.viper_special_default_bg)
                        .error(R.drawable.viper_special_default_bg)
                        .into(holder.itemImage1);
                if(albums.size() > 1) {
                    imageLoader
                            .load(StringUtils.getSizedImageUrl(albums.get(1).getCover(), 400))
                            .placeholder(R.drawable.viper_special_default_bg)
                            .error(R.drawable.viper_special_default_bg)
                            .into(holder.itemImage2);
                } else {
                    resetImage(holder.itemImage2);
                }
                if(albums.size() > 2) {
                    imageLoader
                            .load(StringUtils.getSizedImageUrl(albums.get(2).getCover(), 400))
                            .placeholder(R.drawable.viper_special_default_bg)
                            .error(R.drawable.viper_special_default_bg)
                            .into(holder.itemImage3);
                } else {
                    resetImage(holder.itemImage3);
                }

            } else {
                // A group without albums still shows its name, with all four slots set to the
                // default image.
                resetImage(holder.bannerImage);
                resetImage(holder.itemImage1);
                resetImage(holder.itemImage2);
                resetImage(holder.itemImage3);
            }
        }

    }

    /**
     * Glide.clear cancels any load still pending for the view, so a slow earlier request cannot
     * replace the default image set next.
     */
    private void resetImage(ImageView view) {
        Glide.clear(view);
        view.setImageResource(R.drawable.viper_special_default_bg);
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    /**
     * Looks up the row's five views once per inflated row, so binding does not search the view
     * tree each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CommonRoundImageView bannerImage;
        private TextView titleText;
        private KGHeightAdaptiveImageView itemImage1;
        private KGHeightAdaptiveImageView itemImage2;
        private KGHeightAdaptiveImageView itemImage3;


        public ViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.banner_round_image);
            titleText = itemView.findViewById(R.id.banner_main_text);
            itemImage1 = itemView.findViewById(R.id.item_image_1);
            itemImage2 = itemView.findViewById(R.id.item_image_2);
            itemImage3 = itemView.findViewById(R.id.item_image_3);
        }
    }
}
