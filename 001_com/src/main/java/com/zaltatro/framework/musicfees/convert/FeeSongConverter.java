package com.zaltatro.framework.musicfees.convert;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;

/**
 * A song as the fee checks take it: its hash and name, and its fee info as the fee flag (the
 * flag KGSong keeps; 0 or less means no fee). Privileges and purchases are not known from a
 * KGSong, so checks that need them stay strict.
 */
public class FeeSongConverter {

    /** null for no song. */
    public static FeeSong convert(KGSong song) {
        if (song == null) {
            return null;
        }
        FeeSong feeSong = new FeeSong();
        feeSong.setHash(song.getHash());
        feeSong.setName(song.getDisplayName());
        feeSong.setFeeFlag(song.getFeeInfo());
        return feeSong;
    }
}
