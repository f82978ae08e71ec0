package com.zaltatro.android.app.player.domain.rec.entity;

/**
 * An album in the player's recommend panel, with what its detail page opens with.
 */
public class RecAlbum {
    public int albumId;
    public String albumName;
    public String publishTime;
    public String singerName;
    public int singerId;
}
