/*
 * Mutable public holder for a single playlist record id.
 */
package com.zaltatro.android.netmusic.bills.special.superior.entity;

public class PlaylistRef {
    public long playlistId;
}
