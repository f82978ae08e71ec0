package com.zaltatro.framework.avatar.db;

import com.zaltatro.framework.database.singer.SongSingerDao;

import java.util.List;

/**
 * Singer lookups for avatars from the local authorid table (a song's hash or mix id with its
 * singers' ids).
 */
public class AvatarDbHelper {

    /**
     * The id of the song's first singer in the authorid table, found by its hash or mix id
     * (SongSingerDao.querySingerIds); 0 when the table knows none. The display name is not a key
     * of that table and only identifies the song in the caller.
     */
    public static int querySingerId(String hash, long mixId, String displayName) {
        List<Integer> ids = SongSingerDao.querySingerIds(hash, mixId, 0L);
        return ids.isEmpty() ? 0 : ids.get(0);
    }
}
