/*
 * Binds hot-search entries to list rows. The constructor computes one title width from the screen
 * width minus 76 dp. getView reuses a row's ViewHolder tag when one is present, numbers the row
 * from 1, colours the first three indices differently, and loads or clears the right-side icon
 * through Glide. The context must be an Activity, because the constructor casts it to read the
 * window's display metrics.
 */
package com.zaltatro.android.netmusic.search.hotsearch;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.common.entity.viperconfig.ViperHotSearchConfigEntity;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

/**
 * 热搜列表adapter
 */
public class SearchHotAdapter extends AbstractKGAdapter<ViperHotSearchConfigEntity.HotSearchItem> {

    private Context context;
    private LayoutInflater inflater;
    private RequestManager requestManager;
    /**
     * Maximum title width in pixels, computed once in the constructor and applied to every row.
     */
    private int itemWidth;

    public SearchHotAdapter(Context context) {
        this.context = context;

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        requestManager = Glide.with(this.context);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080 px wide screen at density 3 gives 1080 - 228 = 852 px for the title.
        itemWidth = metrics.widthPixels - dpToPx(76);
    }

    public int dpToPx(float dp) {
        float density = this.context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dp * density + 0.5f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The holder is reused only when the recycled view's tag is a ViewHolder; otherwise a new
        // row is inflated, so holder is never null after this block.
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                holder = (ViewHolder) tag;
            }
        }
        if (holder == null) {
            // Inflated without a parent, so the layout params declared on the row's root are not
            // resolved against the list.
            convertView = this.inflater.inflate(R.layout.viper_search_hot_item, null);
            holder = new ViewHolder(convertView);
        }

        ViperHotSearchConfigEntity.HotSearchItem hotItem = getItem(position);
        // The shown index is 1-based, so position 0 displays "1".
        holder.indexView.setText((position + 1) + "");
        // Positions 0 to 2 each get their own colour resource and every later row is white, which
        // also resets the colour on a recycled row.
        if (position == 0) {
            holder.indexView.setTextColor(this.context.getResources().getColor(R.color.viper_search_hot_text_color_1));
        } else if (position == 1) {
            holder.indexView.setTextColor(this.context.getResources().getColor(R.color.viper_search_hot_text_color_2));
        } else if (position == 2) {
            holder.indexView.setTextColor(this.context.getResources().getColor(R.color.viper_search_hot_text_color_3));
        } else {
            holder.indexView.setTextColor(this.context.getResources().getColor(R.color.white));
        }
        holder.titleView.setMaxWidth(itemWidth);
        holder.titleView.setText(hotItem.getTitle());
        holder.subtitleView.setText(hotItem.getSubTitle());
        // When there is no URL, clearing the Glide target keeps a reused row from showing the
        // previous item's icon; if a load fails, the icon falls back to a transparent colour.
        if (!StringUtils.isEmpty(hotItem.getRightIconUrl())) {
            requestManager
                    .load(hotItem.getRightIconUrl())
                    .error(R.color.transparent)
                    .into(holder.imageView);
        } else {
            Glide.clear(holder.imageView);
        }

        return convertView;
    }

    /**
     * Looks up the row's child views by id once, so getView can bind them directly.
     */
    private class ViewHolder {

        private LinearLayout mainLayout;
        public TextView indexView;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView imageView;

        public ViewHolder(View view) {
            this.mainLayout = (LinearLayout) view.findViewById(R.id.hot_main_layout);
            this.indexView = (TextView) view.findViewById(R.id.hot_index);
            this.titleView = (TextView) view.findViewById(R.id.hot_title);
            this.subtitleView = (TextView) view.findViewById(R.id.hot_subtitle);
            this.imageView = (ImageView) view.findViewById(R.id.hot_image);
        }
    }
}
