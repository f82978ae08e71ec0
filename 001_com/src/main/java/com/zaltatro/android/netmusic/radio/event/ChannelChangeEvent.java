package com.zaltatro.android.netmusic.radio.event;

import com.zaltatro.android.common.entity.Channel;

/** Posted when a radio channel was saved anew, so the channel lists show it. */
public class ChannelChangeEvent {

    public final Channel channel;

    public ChannelChangeEvent(Channel channel) {
        this.channel = channel;
    }
}
