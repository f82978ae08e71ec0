package com.zaltatro.android.netmusic.search.util;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The song search tab's play record: the keyword of the current search and the song last started
 * from its results (SongSearchResult sets them before each play from the list), reported as one
 * search-play trace per start.
 */
public class SearchPlayHelper {

    private final DelegateFragment fragment;
    private String keyword;
    private KGSong song;
    private String hash;
    private long mixId;
    private String displayName;

    public SearchPlayHelper(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /** Starts with no keyword and no song. */
    public void prepare() {
        keyword = null;
        song = null;
        hash = null;
        mixId = 0;
        displayName = null;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSong(KGSong song) {
        this.song = song;
    }

    /** The song last started from the results; null before the first play. */
    public KGSong getSong() {
        return song;
    }

    public void setSongKey(String hash, long mixId, String displayName) {
        this.hash = hash;
        this.mixId = mixId;
        this.displayName = displayName;
    }

    /** Reports the play with the keyword and the song's hash, mix id and name. */
    public void reportPlay() {
        if (hash == null && song == null) {
            return;
        }
        EasyTraceTask trace = new EasyTraceTask(fragment.getContext(), EasyTraceIds.SEARCH_PLAY_FROM_RESULT);
        trace.setSvar1(keyword == null ? "" : keyword);
        trace.setSvar2(hash + ":" + mixId);
        trace.setAbsSvar3(displayName);
        BackgroundServiceUtil.trackTask(trace);
    }
}
