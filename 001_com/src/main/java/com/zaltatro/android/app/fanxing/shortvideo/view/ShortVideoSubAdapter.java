/*
 * Binds ShortVideoItem rows into a RecyclerView list, each showing a Glide-loaded cover, a title,
 * a formatted play count, a publish date and a comment count. setData swaps in the full list. The
 * view holder fills its views on every bind, gives the first row extra top space, and tints the
 * count icons with the current skin's secondary text colour.
 */
package com.zaltatro.android.app.fanxing.shortvideo.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.fanxing.shortvideo.entity.ShortVideoItem;
import com.zaltatro.android.app.fanxing.shortvideo.util.ShortVideoUtils;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * 短视频二级列表
 */
public class ShortVideoSubAdapter extends AbstractKGRecyclerAdapter<ShortVideoItem> {
    /**
     * Used to inflate rows, convert dp to px and start Glide loads, so it must stay valid while
     * rows bind.
     */
    private Context context;

    public ShortVideoSubAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the rows with the whole list so far and redraws them. */
    public void setData(List<ShortVideoItem> items) {
        setList(items);
        notifyDataSetChanged();
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the layout attributes on the row's root are dropped;
        // bind sets the container height itself.
        View v = LayoutInflater.from(context).inflate(R.layout.short_video_sub_list_item, null);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(KGRecyclerView.ViewHolder viewHolder, int position) {
        // Null holders are skipped rather than bound.
        if (viewHolder != null) {
            viewHolder.bind(getItem(position), position);
        }
    }

    private class ItemViewHolder extends KGRecyclerView.ViewHolder<ShortVideoItem> {
        private ViewGroup itemContainer;
        private FrameLayout picLayout;
        private ImageView picImage;
        private TextView scanCountText;
        private TextView commentCountText;
        private TextView dateText;
        private TextView nameText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.sv_item_view);
            picLayout = itemView.findViewById(R.id.sv_pic_layout);
            picImage = itemView.findViewById(R.id.sv_pic_niv);
            scanCountText = itemView.findViewById(R.id.sv_scan_count);
            commentCountText = itemView.findViewById(R.id.sv_comment_count);
            dateText = itemView.findViewById(R.id.sv_date);
            nameText = itemView.findViewById(R.id.sv_name);
        }

        @Override
        public void bind(ShortVideoItem data, int position) {
            super.bind(data, position);

            // Both branches are applied on every bind because holders are recycled: a holder first
            // used at position 0 must go back to the 5 dp margin when it is reused elsewhere.
            if (picLayout != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) picLayout.getLayoutParams();
                int baseTopMargin = DisplayUtils.dip2px(context, 5.0F);
                // Row 0 gets 10 dp above the cover, and every other row gets 5 dp.
                layoutParams.setMargins(0, position == 0 ? baseTopMargin * 2 : baseTopMargin, 0, 0);
            }
            if (itemContainer != null) {
                ViewGroup.LayoutParams layoutParams = itemContainer.getLayoutParams();
                int baseTopMargin = DisplayUtils.dip2px(context, 5.0F);
                int baseHeight = DisplayUtils.dip2px(context, 86.0F);
                // Row 0 is 91 dp tall (86 + 5) to fit its extra margin, and other rows are 86 dp.
                if (layoutParams != null)
                    layoutParams.height = position == 0 ? baseHeight + baseTopMargin : baseHeight;
            }

            if (data != null) {
                // A non-empty title wins; otherwise the name is shown with its leading "singer - "
                // part removed by stripPrefix.
                if (!TextUtils.isEmpty(data.getTitle())) {
                    nameText.setText(data.getTitle());
                } else {
                    nameText.setText(stripPrefix(data.getName(), data.getSingerName()));
                }

                scanCountText.setText(ShortVideoUtils.formatCount(data.getPlayCount()));
                dateText.setText(DateFormatUtils.format(data.getPublishTime(), "yyyy-MM-dd"));
                commentCountText.setText(data.getCommentCount());

                // Colours are read from SkinEngine on each bind, so notifying the adapter after a
                // skin change re-tints the icons.
                int color = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
                ColorFilter colorFilter = SkinEngine.getInstance().createTintFilter(color);
                tintDrawables(scanCountText.getCompoundDrawables(), colorFilter);
                tintDrawables(commentCountText.getCompoundDrawables(), colorFilter);

                String pic = data.getCoverUrl();
                // The cover URL is rewritten to a sized variant before loading, and the load falls
                // back to the default small icon on error.
                pic = DisplayUtils.getSizedImageUrl(context, pic, 2, false);
                try {
                    Glide.with(context)
                            .load(pic)
                            .error(R.drawable.mv_v8_rec_item_default_small_icon)
                            .into(picImage);
                } catch (Exception e) {
                    // Exceptions from Glide are printed, and the row keeps whatever image it had.
                    e.printStackTrace();
                }
            }
            // Requests a new layout so the margin and height changes take effect.
            itemView.requestLayout();
        }

        private void tintDrawables(Drawable[] drawables, ColorFilter colorFilter) {
            if (drawables == null) return;
            for (Drawable drawable : drawables) {
                // mutate() gives each drawable its own state, so tinting here does not change
                // other views that share the same resource.
                if (drawable != null) drawable.mutate().setColorFilter(colorFilter);
            }
        }

        /**
         * 去掉名称前的 "前缀 - "
         */
        private String stripPrefix(String name, String prefix) {
            // An empty name returns null, which leaves the text view blank.
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            if (TextUtils.isEmpty(prefix)) {
                return name;
            }

            // Every occurrence of "prefix - " is removed: name "Singer - Song" with prefix
            // "Singer" gives "Song". If nothing is left, as with name "Singer - ", the full name
            // is kept.
            if (name.contains(prefix + " - ")) {
                String title = name.replace(prefix + " - ", "");
                if (TextUtils.isEmpty(title)) {
                    return name;
                } else {
                    return title;
                }
            }
            return name;
        }
    }
}
