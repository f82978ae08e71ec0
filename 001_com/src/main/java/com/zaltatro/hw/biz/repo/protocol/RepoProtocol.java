package com.zaltatro.hw.biz.repo.protocol;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.netmusic.bills.entity.SongListResult;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;

import java.util.ArrayList;

/**
 * The music library's album requests as song lists: the songs of an album, with the server's
 * total and the response of the request.
 */
public class RepoProtocol {

    /**
     * All songs of the album (HifiProtocol's album detail songs). Never null; a failed request
     * gives an empty, unsuccessful list.
     */
    public static SongListResult getAlbumSongs(int albumId, String albumName, int userId, String source,
            String sourceFO) throws Exception {
        BillsInfo info = HifiProtocol.getAlbumDetailSongs(albumId, albumName, userId, source, sourceFO);
        SongListResult result = new SongListResult();
        ArrayList<KGSong> songs = info != null ? info.getSongs() : null;
        result.setSongs(songs != null ? songs : new ArrayList<KGSong>());
        result.setSuccess(songs != null);
        if (info != null) {
            result.setTotal(info.getSongCount());
            result.setRequest(info.getCallback());
        }
        return result;
    }
}
