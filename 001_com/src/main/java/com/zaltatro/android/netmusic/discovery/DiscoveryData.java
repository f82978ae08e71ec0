package com.zaltatro.android.netmusic.discovery;

/**
 * The similar playlists of a playlist page, with the tags a tap opens as a tag page.
 */
public class DiscoveryData extends SpecialRecommendResult {

    /** A tag shared by the similar playlists. */
    public static class SimilarTag {
        public int id;
        public String name;
    }

    /** One similar playlist, with what its own page is opened with. */
    public static class SimilarItem {
        public int specialId;
        public int listId;
        public long userId;
        public String name;
        public String imageUrl;
        public long playCount;
        public int collectCount;
    }

    /** No similar playlist and no tag. */
    public boolean isEmpty() {
        return (specials == null || specials.isEmpty()) && (tags == null || tags.isEmpty());
    }
}
