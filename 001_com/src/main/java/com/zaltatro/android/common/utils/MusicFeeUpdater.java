/*
 * Asks the fee service about a single song and copies what it returns into that song's KGMusic.
 * The request uses the "play" check and the server time. Type-coded sub-entries in the response
 * fill the album, singer, song, cover and lyric name and id, each only when that field is still
 * empty. The KGMusic passed in is changed in place, and the fee entry is returned to the caller.
 */
package com.zaltatro.android.common.utils;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListUtils;

import java.util.ArrayList;

public class MusicFeeUpdater
{
    /**
     * Requests fee data for this one song and copies into t only the fields that are still empty.
     * A null t or an albumAudioId of 0 or less does nothing. Returns the song's fee entry (its fee
     * state for the play check), or null when there is none.
     */
    public static FeeSong updateMusicFeeInfo(KGMusic t)
    {
        if((t == null) || (t.getAlbumAudioId() <= 0))
        {
            return null;
        }
        ArrayList<MediaItemEntity> items = new ArrayList<MediaItemEntity>();
        MediaItemEntity i = FeeChecker.mediaItemFromMusic(t);
        items.add(i);
        
        // The request list holds just this song, built by FeeChecker.mediaItemFromMusic.
        MusicFeesResponse res = new ListUtils().fetchFees(items, "", "play", 0, DisplayUtils.getServerTime());
        
        // Only a status of 1 with at least one song counts as success, and only the first song is
        // used.
        if((res == null) || (res.getStatus() != 1) || (res.getSongs() == null) || (res.getSongs().size() <= 0))
        {
            return null;
        }
        
        FeeSong song = (FeeSong) res.getSongs().get(0);

        // Charge info is copied only when the song's fee type is 0, so other fee types keep the
        // charge info they already have.
        if (t.getFeeType() == 0)
        {
            t.setChargeInfo(song.getPrivilege());
        }
        // Each sub-entry is tested against five type codes. A field is filled only while it is
        // empty, so once a non-empty value is set, later entries of that type are skipped.
        for (FeeSong subfs : song.getSubSongs())
        {

            // Type "5" fills the album. For example, value "X" with extra number 42 on an empty
            // album name sets the name to "X" and the album id to 42.
            if ((TextUtils.isEmpty(t.getAlbumName())) && ("5".equals(subfs.getType())))
            {

                if (!TextUtils.isEmpty(subfs.getValue()))
                {
                    t.setAlbumName(subfs.getValue());
                }
                // The continue skips only the id when extra is missing or 0. A sub-entry has a
                // single type, so the later checks could not match it anyway.
                if ((subfs.getExtra() == null) || (subfs.getExtra().getNumber() == 0))
                    continue;
                t.setAlbumId(subfs.getExtra().getNumber());
            }

            // Type "6" fills the singer name and id in the same way.
            if ((TextUtils.isEmpty(t.getSingerName())) && ("6".equals(subfs.getType())))
            {

                if (!TextUtils.isEmpty(subfs.getValue()))
                {
                    t.setSingerName(subfs.getValue());
                }
                if ((subfs.getExtra() == null) || (subfs.getExtra().getNumber() == 0))
                    continue;
                t.setSingerId(subfs.getExtra().getNumber());
            }

            // Type "7" fills the song name and id.
            if ((TextUtils.isEmpty(t.getSongName())) && ("7".equals(subfs.getType())))
            {

                if (!TextUtils.isEmpty(subfs.getValue()))
                {
                    t.setSongName(subfs.getValue());
                }
                if ((subfs.getExtra() == null) || (subfs.getExtra().getNumber() == 0))
                    continue;
                t.setSongId(subfs.getExtra().getNumber());
            }

            // Type "102" fills the cover url and cover id.
            if ((TextUtils.isEmpty(t.getCoverUrl())) && ("102".equals(subfs.getType())))
            {

                if (!TextUtils.isEmpty(subfs.getValue()))
                {
                    t.setCoverUrl(subfs.getValue());
                }
                if ((subfs.getExtra() == null) || (subfs.getExtra().getNumber() == 0))
                    continue;
                t.setCoverId(subfs.getExtra().getNumber());

            }

            // Type "101" fills the lyric url and lyric id.
            if ((TextUtils.isEmpty(t.getLyricUrl())) && ("101".equals(subfs.getType())))
            {

                if (!TextUtils.isEmpty(subfs.getValue()))
                {
                    t.setLyricUrl(subfs.getValue());
                }
                if ((subfs.getExtra() == null) || (subfs.getExtra().getNumber() == 0))
                    continue;
                t.setLyricId(subfs.getExtra().getNumber());
            }
        }
        // The fee entry is returned even when no field of t changed.
        return song;
    }
}
