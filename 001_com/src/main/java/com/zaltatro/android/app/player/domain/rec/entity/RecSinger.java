package com.zaltatro.android.app.player.domain.rec.entity;

/**
 * A singer that the player's recommend panel shows for the song that plays: the singer's id and
 * name, and the song's hash and file name with the avatar address, by which the avatar is found.
 */
public class RecSinger {
    public int singerId;
    public String singerName;
    public String musicHash;
    public String fileName;
    public String avatarUrl;
}
