package com.zaltatro.framework.musicfees.privilege;

import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;

/**
 * Privilege rules the quality dialog asks about one quality's goods.
 */
public class PrivilegeUtils {

    /** The privilege lets the quality through (MusicFeeUtils.isPrivileged). */
    public static boolean hasPrivilege(int privilege) {
        return MusicFeeUtils.isPrivileged(privilege);
    }

    /** Goods that carry privilege bits (a positive privilege); no goods are none. */
    public static boolean isPrivilegeGoods(FeeSong goods) {
        return goods != null && goods.getPrivilege() > 0;
    }
}
