package com.zaltatro.framework.musicfees;

import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicFeeUtils;

/**
 * Fee rules the screens ask about one song or album. Where the data can't tell, the fee stays in
 * force.
 */
public class MusicFeesUtil {

    /**
     * Download is off for goods with a download fee (FeeChecker.isDownloadFee) that no privilege
     * covers and that are not bought; no goods, no download.
     */
    public static boolean isDownloadDisabled(FeeSong song) {
        return song == null || (FeeChecker.isDownloadFee(song) && !FeeChecker.hasGoodsPrivilege(song)
                && !FeeChecker.isBought(song));
    }

    /**
     * The current song plays under the fee rules when its fee type asks for no payment
     * (FeeChecker.isPaidType); a song without a hash is not playable.
     */
    public static boolean isPlayable(long feeType, String hash) {
        return hash != null && hash.length() > 0 && !FeeChecker.isPaidType((int) feeType);
    }

    /**
     * An album's charge flags leave it without copyright. A charge of 0 or less is a free album;
     * bits 2 and 8 are the paid-album bits the album page reads (OldAlbumDetailFragment.isVipAlbum);
     * any other bit can't be told apart, so the album counts as without copyright.
     */
    public static boolean isNoCopyright(int charge) {
        if (charge <= 0) {
            return false;
        }
        return (charge & ~(2 | 8)) != 0;
    }

    /** Albums are sold only while the fee feature is on (MusicFeeHelper.isFeeEnabled). */
    public static boolean isAlbumBuyEnabled() {
        return MusicFeeHelper.isFeeEnabled();
    }

    /**
     * Free when no pay type applies to the song (pay type 0) or its privilege covers it
     * (MusicFeeUtils.isPrivileged); a song without a hash is not free.
     */
    public static boolean isFree(String hash, int privilege, int payType) {
        if (hash == null || hash.length() == 0) {
            return false;
        }
        return payType == 0 || MusicFeeUtils.isPrivileged(privilege);
    }
}
