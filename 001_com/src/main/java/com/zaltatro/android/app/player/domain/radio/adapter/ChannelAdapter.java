/*
 * A RecyclerView adapter that shows at most six FM channels, each row showing the channel name or
 * a fixed label for category -1. The row whose channelId equals selectedId is highlighted with a
 * background color filter, a text color and a visible indicator. All rows share one click
 * listener, and each row carries its position in tags so the listener can look up the channel
 * through getChannel.
 */
package com.zaltatro.android.app.player.domain.radio.adapter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.player.domain.radio.RadioChannelData.ChannelInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.FrameAnimationView;
import com.zaltatro.viper.R;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter {
    private Context context;
    private View.OnClickListener clickListener;
    private List<ChannelInfo> channels;

    /**
     * Compared with ChannelInfo.channelId, not with a row position, when a row is bound.
     */
    private int selectedId;
    private int selectedTextColor;
    private ColorFilter selectedFilter;
    /**
     * The indicator of the most recently bound selected row; it is set only when a selected row
     * binds and is not cleared when a row rebinds as unselected.
     */
    private FrameAnimationView selectedIndicator;

    class ChannelHolder extends RecyclerView.ViewHolder {

        View container;
        TextView title;
        FrameAnimationView indicator;

        public ChannelHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.channel_list_container);
            title = itemView.findViewById(androidx.media.R.id.text);
            indicator = itemView.findViewById(androidx.media.R.id.icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChannelHolder) holder, position);
    }

    /**
     * Returns the same id, 0, for every position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns null only when no list is set; a position past the list end makes List.get throw.
     */
    public ChannelInfo getChannel(int i){
        return channels != null ? channels.get(i) : null;
    }

    @Override
    public int getItemCount() {
        // Capped at six rows, so ten channels show only the first six; a null list shows no rows.
        return channels != null ? Math.min(channels.size(), 6) : 0;
    }

    public ChannelHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.player_radio_panel_item_layout, parent, false);
        return new ChannelHolder(view);
    }

    public void bindHolder(ChannelHolder holder, int position){

        if (DebugLog.isDebug) {
            DebugLog.e("rlee", "position@" + position);
        }

        holder.container.setOnClickListener(clickListener);
        holder.indicator.setColorFilter(selectedFilter);

        // The position tags tell the shared click listener which row was tapped.
        holder.indicator.setTag(position);
        holder.container.setTag(position);

        ChannelInfo channel = getChannel(position);
        boolean channelSelected = channel.channelId == selectedId;

        // Category -1 shows a fixed label in place of the channel name.
        holder.title.setText(channel.categoryId == -1 ? "全部" : channel.name);

        if (channelSelected) {
            // The filter is applied to the background drawable. The else branch resets it to null
            // because a recycled holder may still carry the filter from an earlier selected row.
            holder.container.getBackground().setColorFilter(selectedFilter);
            holder.title.setTextColor(selectedTextColor);
            holder.indicator.setVisibility(View.VISIBLE);
            selectedIndicator = holder.indicator; // 记录当前选中频道的指示器
        } else {
            holder.container.getBackground().setColorFilter(null);
            holder.title.setTextColor(context.getResources().getColor(R.color.kg_player_text_color));
            holder.indicator.setVisibility(View.GONE);
        }
    }
}
