package com.zaltatro.android.netmusic.discovery;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlists recommended beside a playlist: the similar playlists and the tags they share.
 */
public class SpecialRecommendResult {
    public List<DiscoveryData.SimilarItem> specials = new ArrayList<DiscoveryData.SimilarItem>();
    public List<DiscoveryData.SimilarTag> tags = new ArrayList<DiscoveryData.SimilarTag>();
}
