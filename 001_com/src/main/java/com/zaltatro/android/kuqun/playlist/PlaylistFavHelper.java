/*
 * Builds a SongState for each track wrapper, holding the song-found and favourite flags from
 * computeFlags. The result keeps the input order and length, and null input gives an empty array.
 */
package com.zaltatro.android.kuqun.playlist;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.kuqun.model.SongState;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

public class PlaylistFavHelper {
    public static SongState[] wrapWithFlags(KGMusicWrapper[] pData) {
        if (pData == null) {
            return new SongState[0];
        }
        SongState[] states = new SongState[pData.length];
        for (int i = 0; i < pData.length; i++) {
            KGMusicWrapper wrapper = pData[i];
            boolean[] flags = computeFlags(wrapper);
            SongState state = new SongState();
            state.setFlags(flags);
            state.setWrapper(wrapper);
            states[i] = state;
        }
        return states;
    }

    // [0]: song found in the database, [1]: song is in the favourites playlist
    public static boolean[] computeFlags(KGMusicWrapper wrapper) {
        boolean[] result = new boolean[]{true, false};
        if (wrapper == null) {
            result[0] = false;
            return result;
        }
        String hash = wrapper.getHash();
        // A hash that is not in the song table gives [false, false] and skips the playlist lookup.
        if (SongDao.findByHash(hash) == null) {
            result[0] = false;
            return result;
        }
        // The favourites playlist is looked up by name with argument 2 first. When no user is
        // logged in (id 0) or that list is missing, the playlist with id 1 is used instead.
        Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        if (UserVipHelper.getLoginUserId() == 0 || playlist == null) {
            playlist = KGPlayListDao.getPlaylistById(1L);
        }
        if (playlist != null) {
            // A positive id from the lookup means the hash is in that playlist; if neither
            // playlist exists, the flag stays false.
            result[1] = PlaylistSongDao.findPlaylistIdByHash(playlist.getPlaylistId(), hash) > 0;
        }
        return result;
    }

}
