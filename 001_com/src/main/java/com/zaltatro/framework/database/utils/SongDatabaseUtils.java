package com.zaltatro.framework.database.utils;

import android.content.Context;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.database.SongDao;

/**
 * Reads a song's hash from the song database by the song's row id.
 */
public class SongDatabaseUtils {

    /** The hash of the song row; null when there is no such row. */
    public static String getHashById(Context context, long songId) {
        KGMusic song = SongDao.findById(songId);
        return song != null ? song.getHashValue() : null;
    }
}
