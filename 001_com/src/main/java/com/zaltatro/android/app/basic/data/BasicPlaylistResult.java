/*
 * Holds a playlist-info reply: status 1 means success, error_code is set otherwise, and data holds
 * the parsed playlists.
 */
package com.zaltatro.android.app.basic.data;

import com.zaltatro.android.common.entity.PlaylistWithGlobal;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.List;

public class BasicPlaylistResult implements PtcBaseEntity {
    public int status;
    public int error_code;
    public List<PlaylistWithGlobal> data;
}
