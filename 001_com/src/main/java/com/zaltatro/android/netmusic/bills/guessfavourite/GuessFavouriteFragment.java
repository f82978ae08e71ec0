package com.zaltatro.android.netmusic.bills.guessfavourite;

import com.zaltatro.android.common.entity.KGSong;

import java.util.List;

/**
 * The "guess you like" list: songList is the last list of guessed songs that NetRequestor loaded
 * and handed to the player.
 */
public class GuessFavouriteFragment {

    public static List<KGSong> songList;
}
