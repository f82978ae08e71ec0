/*
 * Static checks on whether a song, identified by mix id and hash, is recorded in FeeLimitedFreeMgr
 * as bought for the logged-in user. Logged-out users and null songs always yield false.
 */
package com.zaltatro.framework.musicfees.limitedfree;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;

public class FeeLimitedFreeHelper {

    /**
     * The stored set counts a match on either the mix id or the hash.
     */
    public static boolean isBoughtMix(long mixId, String hash) {
        if (!UserVipHelper.hasLoginUser()) return false;
        return FeeLimitedFreeMgr.getInstance().isBought(UserVipHelper.getLoginUserId(), mixId, hash);
    }


    public static boolean isBoughtSong(FeeSong feeSong) {
        if (feeSong == null) return false;
        return isBoughtMix(feeSong.getMixId(), feeSong.getHash());
    }


    public static boolean isBoughtKGSong(KGSong kgSong) {

        if (kgSong == null) return false;
        return isBoughtMix(kgSong.getMixId(), kgSong.getHash());
    }

    public static void warmUp() {
    }
}
