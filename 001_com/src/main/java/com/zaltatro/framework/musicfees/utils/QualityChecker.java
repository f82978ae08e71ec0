package com.zaltatro.framework.musicfees.utils;

import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;

/**
 * Whether a stored local copy of the playing song counts as playable on the player page, in the
 * place where the new player page asks the same (MusicFeeHelper.isVip, FeeChecker.isPaidType).
 */
public class QualityChecker {

    private QualityChecker() {
    }

    /** Every quality is open to a VIP member, so every local copy counts. */
    public static boolean isAllEnabled() {
        return MusicFeeHelper.isVip();
    }

    /**
     * Whether the file's source type alone lets its copy count. Nothing in this build says which
     * source types would, so none does (the check stays strict).
     */
    public static boolean isAllowed(int sourceType) {
        return false;
    }
}
