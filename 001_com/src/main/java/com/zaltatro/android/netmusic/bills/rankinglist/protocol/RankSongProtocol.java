package com.zaltatro.android.netmusic.bills.rankinglist.protocol;

import android.content.Context;

import com.zaltatro.framework.netmusic.bills.entity.RankSongResult;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;

/**
 * Fetches one page of a ranking's songs through RankingListApi, on the calling thread. Each
 * song's source path is the source key given, so plays are counted under that ranking.
 */
public class RankSongProtocol {
    /** Songs per page, as NetRequestor asks for a ranking's songs. */
    private static final int PAGE_SIZE = 40;

    private final Context context;
    private final String sourceKey;

    public RankSongProtocol(Context context, String sourceKey) {
        this.context = context;
        this.sourceKey = sourceKey;
    }

    /**
     * page is the page number as text (1 is the first page). Throws when the request fails or the
     * server does not answer with status 1.
     */
    public RankSongResult request(int rankId, String page) throws Exception {
        BillsInfo info = new RankingListApi(context, rankId, 0, sourceKey).getRankingSongs(Integer.parseInt(page), PAGE_SIZE);
        if (info == null) {
            throw new Exception("ranking " + rankId + " page " + page + " could not be loaded");
        }
        RankSongResult result = new RankSongResult();
        result.setTitle(info.getTitle());
        result.setSongs(info.getSongs());
        result.setTotal(info.getTotal());
        return result;
    }
}
