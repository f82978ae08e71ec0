/*
 * Binds a list of ShareItem entries to grid cells, each showing an icon and a title, and reports
 * taps on a cell's container to an ItemClickListener by position. The mini-mode flag, fixed at
 * construction, picks which of two cell layouts is inflated. Text color is applied once, when a
 * cell is first inflated, so recycled cells keep the color they were built with.
 */
package com.zaltatro.common.share.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.widget.KGPressedInnerLinearLayout;

import java.util.List;

public class ShareGridAdapter extends BaseAdapter {

    /**
     * Read on every getCount and getView call, so it must be non-null; a position past its size
     * throws from List.get.
     */
    protected List<ShareItem> items;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Wins over textColorList when nonzero; zero counts as unset, so fully transparent black
     * cannot be chosen through this field.
     */
    protected int textColor;
    protected ColorStateList textColorList;
    protected ItemClickListener itemClickListener;
    private boolean miniMode = false;

    public ShareGridAdapter(Context context, List<ShareItem> items, ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    public ShareGridAdapter(Context context, List<ShareItem> items, boolean miniMode, ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.context = context;
        this.items = items;
        this.miniMode = miniMode;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Affects only cells inflated after this call, and only while textColor is zero.
     */
    public void setTextColorList(ColorStateList textColorList) {
        this.textColorList = textColorList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ShareItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 vh = null;
        // New cells are inflated without a parent and their views cached in a ViewHolder2 tag;
        // recycled cells reuse that tag, which assumes every convertView came from this adapter.
        if (convertView == null) {
            if (miniMode) {
                convertView = inflater.inflate(ResourceIds.Layout2.comm_mv_share_item_layout, null);
            } else {
                convertView = inflater.inflate(ResourceIds.Layout2.comm_share_item_layout, null);
            }
            vh = new ViewHolder2();
            vh.icon = (ImageView) convertView.findViewById(ResourceIds.Id.share_img_button);
            vh.label = (TextView) convertView.findViewById(ResourceIds.Id.share_text);
            // Both layouts must provide all three ids, since icon, label and container are
            // dereferenced below without null checks.
            vh.container = (KGPressedInnerLinearLayout) convertView.findViewById(ResourceIds.Id.kg_navigation_net_entry_yueku_container);

            if (textColor != 0) {
                vh.label.setTextColor(textColor);
            } else if (textColorList != null) {
                vh.label.setTextColor(textColorList);
            }

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder2) convertView.getTag();
        }
        vh.icon.setImageResource(items.get(position).getIconResId());
        vh.label.setText(items.get(position).getTitle());
        // The listener is replaced on each bind so a recycled cell reports its current position
        // rather than the one it was first built for.
        vh.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }

            }
        });
        return convertView;
    }

    static class ViewHolder2 {
        ImageView icon;
        TextView label;
        KGPressedInnerLinearLayout container;
    }

    public static interface ItemClickListener {
        public void onItemClick(int position);
    }

}
