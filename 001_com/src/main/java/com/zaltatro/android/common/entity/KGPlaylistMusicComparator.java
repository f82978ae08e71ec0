package com.zaltatro.android.common.entity;

import java.util.Comparator;

/**
 * Orders playlist songs by their place in the playlist (sort index, ascending).
 */
public class KGPlaylistMusicComparator implements Comparator<KGPlaylistMusic> {

    @Override
    public int compare(KGPlaylistMusic v1, KGPlaylistMusic v2) {
        return Integer.compare(v1.getSortIndex(), v2.getSortIndex());
    }
}
