package com.zaltatro.android.netmusic.bills.guessfavourite;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.netmusic.bills.entity.SongListResult;
import com.zaltatro.framework.netmusic.search.GuessFavouriteFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The "guess you like" songs of the user: the seed is the user's most played local songs, whose
 * hashes go to the guess request (GuessFavouriteFetcher); the answer is the guessed songs.
 */
public class GuessFavouriteLoader {

    /** How many seed songs one request carries. */
    private static final int SEED_COUNT = 20;

    private final Context context;
    private final String sourceName;
    private List<LocalMusic> songs;

    public GuessFavouriteLoader(Context context, String sourceName) {
        this.context = context;
        this.sourceName = sourceName;
    }

    /** The seed: the user's local songs by play count, deleted ones left out. */
    public List<LocalMusic> getSongs() {
        if (songs == null) {
            songs = LocalMusicDao.getMostPlayedNotDeleted();
            if (songs == null) {
                songs = new ArrayList<LocalMusic>(0);
            }
        }
        return songs;
    }

    /** The hashes of the first SEED_COUNT seed songs, joined with ","; "" without any. */
    public String getCacheKey() {
        StringBuilder hashes = new StringBuilder();
        int count = 0;
        for (LocalMusic music : getSongs()) {
            if (music == null || TextUtils.isEmpty(music.getHash())) {
                continue;
            }
            if (hashes.length() > 0) {
                hashes.append(',');
            }
            hashes.append(music.getHash());
            if (++count >= SEED_COUNT) {
                break;
            }
        }
        return hashes.toString();
    }

    /** The first page of up to count songs guessed from the hash list; empty when the request fails. */
    public ArrayList<KGSong> loadSongs(String hashList, int count) {
        SongListResult result = new GuessFavouriteFetcher(context, sourceName).fetch(hashList, 1, count);
        if (result == null || result.getSongs() == null) {
            return new ArrayList<KGSong>(0);
        }
        return result.getSongs();
    }
}
