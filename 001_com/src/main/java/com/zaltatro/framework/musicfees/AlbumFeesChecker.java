package com.zaltatro.framework.musicfees;

import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.List;

/**
 * Asks the media store what the user may buy of albums: one "buy" query for all of them, as the
 * album store page asks it (ListUtils.queryFees over FeeChecker.toFeeResources). The goods come
 * back in the answer's list; null when the request fails.
 */
public class AlbumFeesChecker {

    public MusicFeesResponse checkAlbums(List<SingerAlbum> albums, String module) {
        return new ListUtils().queryFees(FeeChecker.toFeeResources(albums), module, "buy", 0, 0, false);
    }
}
