/*
 * Turns Hi-Res song and bill data into app-wide playback and playlist records. toKGSongs converts
 * fetched songs into playable KGSong objects and tags each with the bill's collection id.
 * sendBillToStats then saves that bill and its song count as a playlist entry through PlaylistDao.
 */
package com.zaltatro.hw.app.fragment.repo.hires2.bill;

import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;

import java.util.ArrayList;
import java.util.List;

public class BillHelper {

    /**
     * Returns a new list, never null, with one KGSong per input song in input order; a null or
     * empty input gives an empty list.
     */
    public static List<KGSong> toKGSongs(List<HifiSong> songs, Bill bill) {
        // This runs before the empty check, so the play source is set even when there are no
        // songs.
        UserVipHelper.setPlaySource("");
        List<KGSong> kgSongs = new ArrayList<>();
        if (songs == null || songs.size() == 0) {
            return kgSongs;
        }

        for (HifiSong hifiSong : songs) {
            KGSong kg_song = HifiProtocol.hifiSongToKGSong(hifiSong);
            // With a null bill, songs are still converted but get no special id.
            if (bill != null)
                kg_song.setSpecialId(bill.getCollectionId());
            kgSongs.add(kg_song);
        }
        return kgSongs;
    }

    /**
     * Needs a non-null bill and song list; the bill's collection id fills every id field, and the
     * list size becomes the count.
     */
    public static void sendBillToStats(Bill bill, List<KGSong> songs) {

        AlbumItem item = new AlbumItem();
        item.setListId(bill.getCollectionId());
        item.setSpecialId(bill.getCollectionId());
        item.setListType(2);
        item.setListSource(3);
        item.setListName(bill.getCollectionName());
        item.setBillId(bill.getCollectionId());
        item.setListImg(bill.getSizableCover());
        item.setUserId(UserVipHelper.getLoginUserId());
        item.setListCount(songs.size());
        item.setLastPlayTime(System.currentTimeMillis());
        item.setCategory(AlbumItem.DEFAULT_CATEGORY);
        item.setSourceListId(bill.getCollectionId());

        // Inserts a new entry or updates an existing one.
        PlaylistDao.insertOrUpdatePlaylist(item, true);
    }
}
