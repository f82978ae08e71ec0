package com.zaltatro.android.netmusic.bills.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.discovery.DiscoveryData;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The similar playlists under a playlist page: a row of the shared tags first (when there are
 * any), then one row per playlist with its cover, name and a play button. Taps go to the listener.
 * Rows are built in code.
 */
public class SpecialListAdapter extends BaseAdapter {

    private static final int TYPE_TAGS = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final AlbumAdapter.Listener listener;
    private final RequestManager requestManager;
    private final List<DiscoveryData.SimilarTag> tags = new ArrayList<DiscoveryData.SimilarTag>();
    private final List<DiscoveryData.SimilarItem> items = new ArrayList<DiscoveryData.SimilarItem>();

    public SpecialListAdapter(Context context, AlbumAdapter.Listener listener, RequestManager requestManager) {
        this.context = context;
        this.listener = listener;
        this.requestManager = requestManager;
    }

    public void setData(DiscoveryData data) {
        tags.clear();
        items.clear();
        if (data != null) {
            if (data.tags != null) {
                tags.addAll(data.tags);
            }
            if (data.specials != null) {
                items.addAll(data.specials);
            }
        }
    }

    private int tagRows() {
        return tags.isEmpty() ? 0 : 1;
    }

    @Override
    public int getCount() {
        return tagRows() + items.size();
    }

    @Override
    public Object getItem(int position) {
        return position < tagRows() ? tags : items.get(position - tagRows());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < tagRows() ? TYPE_TAGS : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_TAGS) {
            return bindTags();
        }
        ItemHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ItemHolder)) {
            holder = new ItemHolder();
            convertView = createItemRow(holder);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        final DiscoveryData.SimilarItem item = items.get(position - tagRows());
        holder.name.setText(item.name);
        if (!TextUtils.isEmpty(item.imageUrl) && requestManager != null) {
            requestManager.load(item.imageUrl).error(R.drawable.kg_playlist_default_item_icon).into(holder.cover);
        } else {
            holder.cover.setImageResource(R.drawable.kg_playlist_default_item_icon);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            }
        });
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(v, item);
                }
            }
        });
        return convertView;
    }

    private View bindTags() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int padding = DisplayUtils.dip2px(context, 8);
        row.setPadding(padding, padding, padding, padding);
        for (final DiscoveryData.SimilarTag tag : tags) {
            TextView tagView = new TextView(context);
            tagView.setText(tag.name);
            tagView.setPadding(padding, 0, padding, 0);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(v, tag);
                    }
                }
            });
            row.addView(tagView);
        }
        return row;
    }

    private View createItemRow(ItemHolder holder) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dip2px(context, 8);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        int size = DisplayUtils.dip2px(context, 48);
        holder.cover = new ImageView(context);
        holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(holder.cover, new LinearLayout.LayoutParams(size, size));
        holder.name = new TextView(context);
        holder.name.setSingleLine(true);
        holder.name.setPadding(padding, 0, padding, 0);
        row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        holder.play = new TextView(context);
        holder.play.setText(R.string.ku_countersign_play);
        row.addView(holder.play, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static class ItemHolder {
        ImageView cover;
        TextView name;
        TextView play;
    }
}
