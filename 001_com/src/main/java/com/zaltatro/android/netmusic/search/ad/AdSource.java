package com.zaltatro.android.netmusic.search.ad;

/** A source of the search page's ads. */
public interface AdSource {
}
