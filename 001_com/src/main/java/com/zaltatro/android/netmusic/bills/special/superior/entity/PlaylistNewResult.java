package com.zaltatro.android.netmusic.bills.special.superior.entity;

import com.zaltatro.android.common.entity.PlaylistWithGlobal;

import java.util.List;

/**
 * A playlist's info as PlaylistInfoProtocol parses it (also cached as JSON): status 1 with the
 * playlists in data, or the server's error_code.
 */
public class PlaylistNewResult {

    public int status;
    public int error_code;
    public List<PlaylistWithGlobal> data;
}
