/*
 * Binds channel entries to single text rows and turns a tap into a channel switch. getView reuses
 * rows through a view holder and puts the bound CategoryItem in the text view's tag, so the click
 * handler reads the entry back from the tapped view. A tap is ignored when there is no network or
 * no listener. Otherwise the listener hears of the tap first, and then the selected flag moves to
 * the tapped entry. selectChannel sets the flags from a channel id instead, and getView copies
 * each entry's flag into the view's selected state.
 */
package com.zaltatro.android.app.fanxing.spv;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.spv.entity.CategoryItem;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 频道列表，点击后切换选中的频道
 */
public class ChannelAdapter extends AbstractKGAdapter<CategoryItem> {
    private LayoutInflater inflater;
    private OnChannelSelectedListener selectedListener = null;
    /**
     * Kept for the network check that each tap runs before anything else.
     */
    private Context context = null;

    public ChannelAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnChannelSelectedListener(OnChannelSelectedListener listener) {
        this.selectedListener = listener;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        if (DebugLog.isDebug) DebugLog.d("log.test", "position:" + position);
        View view;
        ChannelViewHolder holder;
        // A new row is inflated against the parent but not attached to it, and its holder rides in
        // the view tag so a recycled row skips the findViewById lookup.
        if (null == convertView) {
            holder = new ChannelViewHolder();
            view = inflater.inflate(R.layout.kg_kan_special_video_channel_item, parent, false);
            holder.channelName = view.findViewById(R.id.tv_channel);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ChannelViewHolder) convertView.getTag();
        }

        final CategoryItem item = getItem(position);
        if (item != null && !TextUtils.isEmpty(item.getName())) {
            holder.channelName.setText(item.getName());
            // The entry stored here is what the click handler reads, so a tap always acts on the
            // entry the row shows at that moment.
            holder.channelName.setTag(item);
            holder.channelName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.ensureNetworkAvailable(context)) {
                        return;
                    }
                    if (null == selectedListener) {
                        return;
                    }

                    Object tag = v.getTag();
                    if (tag == null || !(tag instanceof CategoryItem)) {
                        return;
                    }

                    CategoryItem channel = (CategoryItem) tag;
                    selectedListener.onChannelSelected(channel);
                    // clearSelection runs before the flag is set, so the tapped entry ends up
                    // selected even if it was already the selected one.
                    clearSelection();
                    channel.setSelected(true);
                }
            });
            // Selection is shown through the view's selected state, taken from the entry's flag on
            // every bind.
            holder.channelName.setSelected(item.isSelected());
        }
        return view;
    }

    /**
     * Marks every entry whose id equals channelId as selected and all the others as not selected.
     * For example, ids 3, 5 and 7 with channelId 5 leave only the second one selected, and an id
     * that matches none clears them all.
     */
    public void selectChannel(long channelId) {
        if (getCount() > 0) {
            ArrayList<CategoryItem> datas = getDatas();
            if (null != datas) {
                for (CategoryItem channel : datas) {
                    if (null != channel && channelId == channel.getId()) {
                        channel.setSelected(true);
                    } else {
                        channel.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Clears only the first selected entry it finds and then returns, so if two entries are
     * flagged, the second stays selected.
     */
    private void clearSelection() {
        ArrayList<CategoryItem> datas = getDatas();
        if (null == datas || datas.size() < 1) {
            return;
        }

        for (CategoryItem channel : datas) {
            if (channel.isSelected()) {
                channel.setSelected(false);
                return;
            }
        }
    }

    private static class ChannelViewHolder {
        public TextView channelName;
    }

    public interface OnChannelSelectedListener {
        void onChannelSelected(CategoryItem category);
    }
}
