/*
 * Reports whether a song hash is in the favourites playlist, choosing that playlist by the same
 * name-or-id-1 rule as AddFavoriteTask.
 */
package com.zaltatro.android.audioidentify.helper;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;

public class FavoriteChecker {
    public static boolean isFavorite(String hash) {
        KGMusic song = SongDao.findFirstByHash(hash);
        // A hash with no local song row can't be in any playlist.
        if (song == null) {
            return false;
        }

        song.setSourceType(2730);
        song.setAddType(3);
        Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        long userId = UserVipHelper.getLoginUserId();
        if (userId == 0L || playlist == null) {
            playlist = KGPlayListDao.getPlaylistById(1L);
        }
        // A positive id means the hash has an entry in the chosen playlist, and zero or less
        // counts as not a favourite.
        long levelId = PlaylistSongDao.findPlaylistIdByHash(playlist.getPlaylistId(), hash);
        return levelId > 0L;
    }
}
