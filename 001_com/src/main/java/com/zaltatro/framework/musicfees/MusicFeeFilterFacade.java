/*
 * Static entry point that sends every call through one shared MusicFeeFilter, so the elapsed time
 * it logs counts from class initialization.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;

import java.util.Collection;
import java.util.List;

public class MusicFeeFilterFacade {
    private static MusicFeeFilter filter = new MusicFeeFilter();

    public static Collection<KGSong> filterSongs(Collection<KGSong> songs, int quality, List<FeeTaskItem<KGSong>> feeTaskItems, boolean isCloud) {
        return filter.filterSongs(songs, quality, feeTaskItems, isCloud);
    }
}
