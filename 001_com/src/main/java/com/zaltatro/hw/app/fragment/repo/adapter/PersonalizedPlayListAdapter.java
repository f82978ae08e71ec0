/*
 * Shows personalized playlist cards in a RecyclerView, each with a cover, a title of up to two
 * lines and a play button. The inner ViewHolder reads the adapter's items, Glide manager, callback
 * and source tag directly. Taps on the play button go to onPlayClick, and taps on the card
 * container go to onItemClick.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalizedPlayListAdapter extends RecyclerView.Adapter<PersonalizedPlayListAdapter.ViewHolder> {

    /**
     * Public and replaced as a whole by setItems; it may become null, which getItemCount treats as
     * empty.
     */
    public List<DiscoverySpecialItemEntity.SpecialItem> items = new ArrayList<>();
    private Context context;
    private com.bumptech.glide.RequestManager glide;
    private RecommendAdapter.RecAdapterCallback listener;
    private String sourceTag;

    public PersonalizedPlayListAdapter(Context context, com.bumptech.glide.RequestManager glide, LayoutInflater inflater,
                                       String sourceTag, RecommendAdapter.RecAdapterCallback listener) {
        this.context = context;
        this.glide = glide;
        this.listener = listener;
        this.sourceTag = sourceTag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Inflates with the constructor's context and attachToRoot false, so the RecyclerView adds the
     * view itself.
     */
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.viper_daily_playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(ViewHolder holder, int position) {
        if (holder != null) {
            holder.bind(position);
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, and does not notify, so callers need to call
     * notifyDataSetChanged for the RecyclerView to show the new list.
     */
    public void setItems(List<DiscoverySpecialItemEntity.SpecialItem> list) {
        items = list;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView cover;
        private TextView title;
        private View itemContainer;
        private View playButton;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (RoundedImageView) itemView.findViewById(R.id.cover_iv);
            title = (TextView) itemView.findViewById(R.id.title_tv);
            itemContainer = itemView.findViewById(R.id.item_view); // generic item container
            playButton = itemView.findViewById(R.id.iv_daily_playlist_play);
        }

        /**
         * position is an index into items. A null entry binds nothing, so a recycled holder keeps
         * the cover, title and listeners of the item it showed before.
         */
        public void bind(int position) {
            final DiscoverySpecialItemEntity.SpecialItem item = items.get(position);
            if (item != null) {
                // The cover URL is sized through getSizedImageUrl with 400, and the same default
                // drawable serves as both placeholder and error image.
                glide.load(StringUtils.getSizedImageUrl(item.imageUrl, 400))
                        .placeholder(R.drawable.viper_special_default_bg2).error(R.drawable.viper_special_default_bg2)
                        .into(cover);
                title.setText(item.specialName);
                title.setMaxLines(2);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPlayClick(sourceTag, v, item);
                        }
                    }
                });
                itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(sourceTag, v, item);
                        }
                    }
                });
            }
        }
    }
}
