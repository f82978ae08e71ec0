package com.zaltatro.framework.netmusic.search.channel;

/**
 * A song of an earlier result page that the search screen keeps while it stays open
 * (BaseSearchResult.cachedSongs, cleared when the search screen goes).
 */
public class CachedSong {
}
