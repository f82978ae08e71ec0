/*
 * Backs a list of playlist entries. getView reuses a row when the recycled view carries the holder
 * in its tag, and the holder constructor sets that tag. Each row gets a sized cover image, a
 * border-cropped avatar, the owner name and auth icon, the title, intro and formatted play count.
 * The play button is tagged with its position, so one shared listener can look up the item at
 * click time and report it to OnItemClickListener.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity.SpecialItem;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.glide.BorderedCropTransformation;
import com.zaltatro.viper.R;

public class SpecialPlaylistAdapter extends AbstractKGAdapter<DiscoverySpecialItemEntity.SpecialItem> {

    private Context context;

    private com.bumptech.glide.RequestManager glide;

    /**
     * Built once with the application context and shared by every avatar request this adapter
     * makes.
     */
    private BorderedCropTransformation transformation;

    private LayoutInflater inflater;

    private OnItemClickListener listener;

    /**
     * The listener is called without a null check when the play button is tapped, so it must be
     * non-null if rows can be clicked.
     */
    public SpecialPlaylistAdapter(Context context, com.bumptech.glide.RequestManager glide, OnItemClickListener l) {
        this.context = context;
        this.glide = glide;
        this.listener = l;
        this.transformation = new BorderedCropTransformation(KGApplication.getContext());
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The instanceof check means a recycled view with a missing or foreign tag is discarded
        // and a fresh row is inflated.
        SpecialViewHolder holder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof SpecialViewHolder) {
                holder = (SpecialViewHolder) tag;
            }
        }
        if (holder == null) {
            // Inflated without a parent; the new holder tags this view in its constructor, so it
            // can be reused next time.
            convertView = inflater.inflate(R.layout.kg_special_playlist_item, null);
            holder = new SpecialViewHolder(convertView);
        }

        SpecialItem item = getItem(position);

        // When the item is null the row is returned without being filled or given a play listener.
        if (item != null) {

            String imgUrl = null;
            // An empty imageUrl leaves imgUrl null, and that null is passed to Glide unchanged. A
            // non-empty one is resized through getSizedImageUrl.
            if (!TextUtils.isEmpty(item.imageUrl)) {
                imgUrl = DisplayUtils.getSizedImageUrl(context, item.imageUrl, 1, false);
            }
            glide.load(imgUrl).error(R.drawable.kg_playlist_default_item_icon).into(holder.iconImage);

            glide.load(item.userAvatar).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{transformation})
                    .error(R.drawable.kg_special_list_avatar_default).into(holder.userIcon);

            holder.userNameText.setText(item.userName);
            holder.authorAuthIcon.setVisibility(item.userType == 3 ? View.VISIBLE : View.GONE);

            // Empty fields are set to "" explicitly so a recycled row does not keep the previous
            // playlist's text.
            if (!TextUtils.isEmpty(item.specialName)) {
                holder.nameText.setText(item.specialName);
            } else {
                holder.nameText.setText("");
            }

            if (!TextUtils.isEmpty(item.intro)) {
                holder.descText.setText(item.intro);
            } else {
                holder.descText.setText("");
            }

            holder.playCountText.setText(NumberFormatUtils.formatCount(item.playCount));

            // The position tag is what itemClickListener reads back. The listener itself is one
            // shared instance, not one per row.
            holder.playButton.setTag(position);
            holder.playButton.setOnClickListener(itemClickListener);
        }
        return convertView;
    }

    /**
     * The item is looked up by position at click time, not captured at bind. If the data changed
     * after bind, the current item at that position is reported. Clicks on views without an
     * Integer tag, or on positions whose item is null, are ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                SpecialItem item = getItem(position);
                if (item != null) {
                    listener.onItemClick(v, item, position);
                }
            }
        }
    };

    private class SpecialViewHolder {

        public ImageView iconImage;
        public ImageButton playButton;
        public TextView nameText;
        public TextView playCountText;
        public View container;
        public ImageView userIcon;
        public ImageView authorAuthIcon;
        public TextView userNameText;
        public TextView descText;

        public SpecialViewHolder(View container) {
            this.iconImage = (ImageView) container.findViewById(R.id.special_icon_img);
            this.playButton = (ImageButton) container.findViewById(R.id.special_play);

            this.nameText = (TextView) container.findViewById(R.id.special_name);
            this.playCountText = (TextView) container.findViewById(R.id.play_count);

            this.container = container.findViewById(R.id.special_container);
            this.userIcon = (ImageView) container.findViewById(R.id.special_user_icon);
            this.authorAuthIcon = (ImageView) container.findViewById(R.id.special_author_head_auth);
            this.userNameText = (TextView) container.findViewById(R.id.special_user_name);

            this.descText = (TextView) container.findViewById(R.id.special_desc);

            // Storing the holder on the root view is what lets getView recognise and reuse this
            // row.
            container.setTag(this);
        }
    }

    /**
     * Receives the play-button view, the item found at its tagged position and that position.
     */
    public interface OnItemClickListener {

        public void onItemClick(View view, SpecialItem item, int position);
    }
}
