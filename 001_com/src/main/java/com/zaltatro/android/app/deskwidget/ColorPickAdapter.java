/*
 * Feeds an array of color choices into a RecyclerView, one circular swatch per item, and reports
 * taps to a listener. The constructor computes one padding value from the screen size, once.
 * bindItem applies that padding to every row, along with the item's two colors and the selection
 * mark. setSelectedIndex stores the chosen position and rebinds all rows, so only the matching row
 * shows as picked.
 */
package com.zaltatro.android.app.deskwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class ColorPickAdapter extends RecyclerView.Adapter {
    private Context context;
    private ColorPickItem[] colorItems;
    private ColorPickListener listener;
    private int itemPadding;
    /**
     * -1 matches no position, so no swatch is marked until setSelectedIndex is given a real index.
     */
    private int selectedIndex = -1;

    public ColorPickAdapter(Context context, ColorPickItem[] colorItems) {
        this.context = context;
        this.colorItems = colorItems;
        int mWidth = DisplayUtils.getScreenWidth(context);
        int mHeight = DisplayUtils.getScreenHeight(context);
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // In landscape the screen height takes the place of the width, and 16dp is taken off each
        // side.
        int menuWidth = isLandscape ? mHeight - DisplayUtils.dip2px(context, 16.0F) * 2 :
                mWidth - DisplayUtils.dip2px(context, 16.0F) * 2;
        // The width left after five and a half 33dp swatches is split over 11 gaps. E.g. if dip2px
        // gives 48 for 16dp and 99 for 33dp, a 1080px portrait screen gives menuWidth 984, and
        // (984 - 495 - 49) / 11 = 40.
        itemPadding = (menuWidth
                - DisplayUtils.dip2px(context, 33.0F) * 5
                - DisplayUtils.dip2px(context, 33.0F) / 2) / (4 * 3 - 1);
        // 如果总体高度大于200px则调整适配ui
        if (itemPadding * 2 + DisplayUtils.dip2px(context, 33.0F) > context.getResources().getDimensionPixelOffset(R.dimen.hw_200px_height)) {
            // The fallback repeats the formula on half the menu width, which yields a smaller
            // padding.
            itemPadding = (menuWidth / 2
                    - DisplayUtils.dip2px(context, 33.0F) * 5
                    - DisplayUtils.dip2px(context, 33.0F) / 2) / (4 * 3 - 1);
        }
    }

    public interface ColorPickListener {
        void onColorPicked(int position, ColorPickItem item);
    }

    public void setOnColorPickListener(ColorPickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder only ever creates ColorViewHolder.
        bindItem((ColorViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null array is treated as an empty list.
        return colorItems == null ? 0 : colorItems.length;
    }

    public ColorViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        return new ColorViewHolder(LayoutInflater.from(context).inflate(R.layout.mini_lyric_color_item, viewGroup, false));
    }

    public void bindItem(ColorViewHolder holder, int position) {
        ColorPickItem item = colorItems[position];
        // Padding is set again on every bind because recycled views move between positions.
        holder.rootView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        holder.colorImage.setColors(item.highlightColor(), item.textColor());
        if (selectedIndex == position) {
            holder.colorImage.setPick(true);
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            holder.colorImage.setPick(false);
            holder.selectedImage.setVisibility(View.GONE);
        }
        // The listener field is read at click time, so a listener set after binding still gets
        // taps. The captured position stays current because setSelectedIndex rebinds every row.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorPicked(position, item);
                }
            }
        });
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        RoundBgImageView colorImage;
        ImageView selectedImage;
        View rootView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.mini_lyric_color_root_view);
            colorImage = itemView.findViewById(R.id.mini_lyric_color_image_view);
            selectedImage = itemView.findViewById(R.id.mini_lyric_color_selected_image_view);
        }
    }
}
