package com.zaltatro.android.netmusic.bills.adapter;

import android.view.View;

import com.zaltatro.android.netmusic.discovery.DiscoveryData;

/**
 * What a list of similar playlists tells its page.
 */
public class AlbumAdapter {

    public interface Listener {
        /** A shared tag was tapped: its tag page opens. */
        void onTagClick(View view, DiscoveryData.SimilarTag data);

        /** A similar playlist was tapped: its page opens. */
        void onItemClick(View view, DiscoveryData.SimilarItem data);

        /** A similar playlist's play button was tapped. */
        void onPlayClick(View view, DiscoveryData.SimilarItem data);
    }
}
