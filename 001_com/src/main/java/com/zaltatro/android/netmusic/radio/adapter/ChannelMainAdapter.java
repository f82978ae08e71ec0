package com.zaltatro.android.netmusic.radio.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.radio.widget.view.RadioListNewFragment;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel list of the radio page: one row per channel (cover, name, description) with a
 * marker on the channel that plays. A row tap goes to the item listener with the row's position;
 * the page's presenter answers with onItemClick, which asks the page whether the channel may be
 * chosen and then loads and plays it through NetRequestor.
 */
public class ChannelMainAdapter extends AbstractKGAdapter<Channel> implements NetRequestor.RequestCallback {

    public interface ChannelItemListener {
        /** A row was tapped; position is the row's adapter position. */
        void onItemAction(int position, View v);
    }

    /** NetRequestor's request code for playing a radio channel from this adapter. */
    private static final int SOURCE_RADIO = 5;

    private final DelegateFragment fragment;
    private final String userKey;
    private final RadioListNewFragment.ChannelCallback channelCallback;
    private final boolean compact;
    private final LayoutInflater inflater;
    private NetRequestor requestor;
    private ChannelItemListener itemListener;
    private Channel playingChannel;
    private Channel playingGroupChannel;
    private Channel playingSubChannel;
    private Channel selectedChannel;
    private boolean playError;

    /**
     * @param compact rows without the description line
     */
    public ChannelMainAdapter(DelegateFragment fragment, String userKey,
                              RadioListNewFragment.ChannelCallback channelCallback, boolean compact) {
        this.fragment = fragment;
        this.userKey = userKey;
        this.channelCallback = channelCallback;
        this.compact = compact;
        this.inflater = LayoutInflater.from(fragment.getActivity());
        this.requestor = new NetRequestor(fragment, this, "电台");
    }

    public void setItemListener(ChannelItemListener listener) {
        this.itemListener = listener;
    }

    @Override
    public ArrayList<Channel> getDatas() {
        return super.getDatas();
    }

    /** The data rows that belong to a parent channel (non-zero parent id). */
    public List<Channel> getSubChannels() {
        List<Channel> subs = new ArrayList<Channel>();
        for (Channel channel : getDatas()) {
            String parentId = channel == null ? null : channel.getParentId();
            if (!TextUtils.isEmpty(parentId) && !"0".equals(parentId)) {
                subs.add(channel);
            }
        }
        return subs;
    }

    public void setPlayingChannel(Channel channel) {
        playingChannel = channel;
        notifyDataSetChanged();
    }

    public void setPlayingGroupChannel(Channel channel) {
        playingGroupChannel = channel;
        notifyDataSetChanged();
    }

    public void setPlayingSubChannel(Channel channel) {
        playingSubChannel = channel;
        notifyDataSetChanged();
    }

    /** The channel NetRequestor is loading; null when the load failed. */
    public void setChannel(Channel channel) {
        playingChannel = channel;
    }

    public void setSelectedChannel(Channel channel) {
        selectedChannel = channel;
    }

    /** Whether the playing channel failed to play; its marker is then hidden. */
    public void setPlayError(boolean error) {
        playError = error;
        notifyDataSetChanged();
    }

    /**
     * Plays the channel at position, unless the page turns it down. The tapped view is where the
     * fly-in animation starts.
     */
    public void onItemClick(View itemView, int position) {
        Channel channel = getItem(position);
        if (channel == null) {
            return;
        }
        if (channelCallback != null && !channelCallback.canSelectChannel(channel)) {
            return;
        }
        selectedChannel = channel;
        playError = false;
        requestor.setChannel(channel);
        requestor.setPendingTitle(!TextUtils.isEmpty(channel.getChannelName()) ? channel.getChannelName() : channel.getName());
        requestor.clickPlayRequestFromAdapter(itemView, channel.getChannelId(), channel.getType(), SOURCE_RADIO, this);
        notifyDataSetChanged();
    }

    @Override
    public void onSongsLoaded(KGSong[] songList) {
    }

    /** Runs on NetRequestor's thread: the channel now holds its songs, and the queue takes them. */
    @Override
    public void onRadioSongsLoaded(KGSong[] songList, int channelId, int fmType, Channel channel) {
        if (channel == null || songList == null || songList.length == 0 || fragment.getContext() == null) {
            return;
        }
        PlaybackServiceUtil.playChannel(channel, fragment.getSourcePath(), fragment.getContext().getMusicFeesDelegate());
    }

    @Override
    public void onPlaylistSongsLoaded(KGSong[] songList, long listId, int type) {
    }

    private boolean isPlaying(Channel channel) {
        return matches(channel, playingChannel) || matches(channel, playingSubChannel)
                || matches(channel, playingGroupChannel);
    }

    private static boolean matches(Channel a, Channel b) {
        return a != null && b != null && a.getChannelId() == b.getChannelId()
                && a.getChannelType() == b.getChannelType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kg_radio_channel_main_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Channel channel = getItem(position);
        if (channel == null) {
            return convertView;
        }
        holder.name.setText(!TextUtils.isEmpty(channel.getChannelName()) ? channel.getChannelName() : channel.getName());
        holder.desc.setVisibility(compact ? View.GONE : View.VISIBLE);
        holder.desc.setText(channel.getDescription());
        Glide.with(fragment).load(channel.getImgUrl()).into(holder.image);
        boolean playing = !playError && (isPlaying(channel)
                || "2".equals(channel.getPlayState()) || "3".equals(channel.getPlayState()));
        holder.playing.setVisibility(playing ? View.VISIBLE : View.GONE);
        convertView.setSelected(matches(channel, selectedChannel));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemAction(position, v);
                }
            }
        });
        return convertView;
    }

    /** Stops the channel requests of this adapter. */
    public void release() {
        if (requestor != null) {
            requestor.release();
        }
        if (channelCallback != null) {
            channelCallback.onReset();
        }
    }

    /** Lets go of the rows and the playing state, after release. */
    public void recycle() {
        clearData();
        playingChannel = null;
        playingGroupChannel = null;
        playingSubChannel = null;
        selectedChannel = null;
    }

    private static class Holder {
        final ImageView image;
        final ImageView playing;
        final TextView name;
        final TextView desc;

        Holder(View view) {
            image = (ImageView) view.findViewById(R.id.radio_channel_item_image);
            playing = (ImageView) view.findViewById(R.id.radio_channel_item_playing);
            name = (TextView) view.findViewById(R.id.radio_channel_item_name);
            desc = (TextView) view.findViewById(R.id.radio_channel_item_desc);
        }
    }
}
