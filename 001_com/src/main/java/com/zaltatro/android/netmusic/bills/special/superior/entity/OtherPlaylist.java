/*
 * Playlist subtype that carries one extra special id, read through getOtherSpecialId.
 */
package com.zaltatro.android.netmusic.bills.special.superior.entity;

import com.zaltatro.android.common.entity.Playlist;

public class OtherPlaylist extends Playlist {
    private long specialId;

    public long getOtherSpecialId() {
        return specialId;
    }
}
