package com.zaltatro.android.netmusic.radio;

import android.content.Context;

import com.zaltatro.framework.netmusic.radio.RadioChannelLoader;

/**
 * The radio list page's channel loader: a RadioChannelLoader on the page's context. The page gives it its cache
 * choice and page path, which it does not keep: RadioChannelLoader.fetch takes both with each request.
 */
public class ChannelLoader extends RadioChannelLoader {

    public ChannelLoader(Context context, boolean cacheEnabled, String source) {
        super(context);
    }
}
