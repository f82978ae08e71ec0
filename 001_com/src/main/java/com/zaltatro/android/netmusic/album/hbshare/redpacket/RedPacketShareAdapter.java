/*
 * Renders each cell of the share-target grid, reusing inflated views through a holder stored as
 * the view's tag. Cells for a ShareImageItem show the "new" badge and load their image path
 * through Glide with a circle crop, falling back to the item's icon resource on error. Other cells
 * just show the icon resource. A tap on a cell's container passes its position to the item click
 * listener.
 */
package com.zaltatro.android.netmusic.album.hbshare.redpacket;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

import java.util.List;

public class RedPacketShareAdapter extends com.zaltatro.common.share.adapter.ShareGridAdapter {


    private AvatarImageLoader cacheHelper = null;

    public RedPacketShareAdapter(Context context, List<ShareItem> mData, ItemClickListener listener) {
        super(context, mData, listener);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up once at inflation and cached in the tag, so recycled rows skip
        // findViewById.
        ViewHolder2 holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.redpackage_share_item_layout, null);
            holder = new ViewHolder2();
            holder.icon = (ImageView) convertView.findViewById(R.id.share_img_button);
            holder.text = (TextView) convertView.findViewById(R.id.share_text);
            holder.newIcon = (TextView) convertView.findViewById(R.id.new_icon);
            holder.container = (ViewGroup) convertView.findViewById(R.id.share_item_container);
            // A non-zero textColor wins over textColorList; colour is set only at inflation, since
            // recycled views keep it.
            if (textColor != 0) {
                holder.text.setTextColor(textColor);
            } else if (textColorList != null) {
                holder.text.setTextColor(textColorList);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Badge visibility and icon are set in both branches because a recycled view may still
        // hold the previous item's state.
        if (getItemAt(position) instanceof ShareImageItem) {
            ShareImageItem item = (ShareImageItem) getItemAt(position);
            holder.newIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getImagePath())
                    .error(getItemAt(position).getIconRes())
                    .transform(new CircleCropTransformation(context))
                    .into(holder.icon);
        } else {
            holder.newIcon.setVisibility(View.GONE);
            holder.icon.setImageResource(getItemAt(position).getIconRes());
        }
        holder.text.setText(getItemAt(position).getName());

        // A fresh listener is set on every bind so the captured position matches the item now
        // shown in this recycled view.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Cached child views of one grid cell, stored as the cell view's tag.
     */
    static class ViewHolder2 {
        ImageView icon;
        TextView text;
        TextView newIcon;
        ViewGroup container;
    }

}
