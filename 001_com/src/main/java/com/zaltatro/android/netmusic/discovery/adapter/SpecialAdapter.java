package com.zaltatro.android.netmusic.discovery.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity.SpecialItem;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist grid of the discovery playlist tabs (followed, master, ...): cover, name and play
 * count per cell (layout kg_discovery_tag_special_item). A tap on the cell opens the playlist
 * through {@link SpecialAdapterListener#onItemClick}; a tap on its play button goes to
 * {@link SpecialAdapterListener#bindItem}, which plays it.
 */
public class SpecialAdapter extends BaseAdapter {

    public interface SpecialAdapterListener {
        /** The play button of the cell was tapped; view is that button. */
        void bindItem(View view, SpecialItem specialItem, int position);

        /** The cell was tapped. */
        void onItemClick(SpecialItem specialItem, int position);
    }

    private final Activity activity;
    private final LayoutInflater inflater;
    private final SpecialAdapterListener listener;
    private final RequestManager glideManager;
    private final List<SpecialItem> items = new ArrayList<>();
    /**
     * True when the grid grows page by page: addItems appends. Otherwise addItems replaces the
     * items shown.
     */
    private boolean expandable;

    public SpecialAdapter(Activity activity, SpecialAdapterListener listener, RequestManager glideManager) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
        this.glideManager = glideManager;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void addItems(List<SpecialItem> newItems) {
        if (!expandable) {
            items.clear();
        }
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    public List<SpecialItem> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
    }

    /** Same as {@link #clear()}. */
    public void clearData() {
        clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SpecialItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = convertView != null && convertView.getTag() instanceof Holder
                ? (Holder) convertView.getTag() : null;
        if (holder == null) {
            convertView = inflater.inflate(R.layout.kg_discovery_tag_special_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        final SpecialItem item = getItem(position);
        if (item == null) {
            return convertView;
        }
        String imageUrl = TextUtils.isEmpty(item.imageUrl) ? null
                : DisplayUtils.getSizedImageUrl(activity, item.imageUrl, 1, false);
        if (glideManager != null && holder.cover != null) {
            glideManager.load(imageUrl).error(R.drawable.playlist_default_icon).into(holder.cover);
        }
        if (holder.nameText != null) {
            holder.nameText.setText(item.specialName);
        }
        if (holder.listenText != null) {
            holder.listenText.setText(NumberFormatUtils.formatCount(item.playCount));
        }
        View.OnClickListener openClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        };
        (holder.container != null ? holder.container : convertView).setOnClickListener(openClick);
        if (holder.playButton != null) {
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.bindItem(v, item, position);
                    }
                }
            });
        }
        return convertView;
    }

    private static class Holder {
        final ImageView cover;
        final TextView nameText;
        final TextView listenText;
        final View container;
        final View playButton;

        Holder(View v) {
            cover = (ImageView) v.findViewById(R.id.tag_special_img);
            nameText = (TextView) v.findViewById(R.id.tag_special_name);
            listenText = (TextView) v.findViewById(R.id.tag_special_listen);
            container = v.findViewById(R.id.tag_special_item_container);
            playButton = v.findViewById(R.id.tag_special_play_icon);
        }
    }
}
