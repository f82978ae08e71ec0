package com.zaltatro.android.app.player.domain.rec.entity;

/**
 * A playlist (special) in the player's recommend panel, with what its detail page opens with and
 * the cover that the player menu shows.
 */
public class RecSpecial {
    public int specialId;
    public int listId;
    public String specialName;
    public long userId;
    public int playCount;
    public int collectCount;
    public String coverUrl;
}
