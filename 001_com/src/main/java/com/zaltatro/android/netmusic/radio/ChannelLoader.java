package com.zaltatro.android.netmusic.radio;

import android.content.Context;

import com.zaltatro.framework.netmusic.radio.RadioChannelLoader;

/**
 * The radio list page's channel loader: RadioChannelLoader for one page path (the source its
 * requests report), with or without the list cache.
 */
public class ChannelLoader extends RadioChannelLoader {

    private final boolean cacheEnabled;
    private final String source;

    public ChannelLoader(Context context, boolean cacheEnabled, String source) {
        super(context);
        this.cacheEnabled = cacheEnabled;
        this.source = source;
    }
}
