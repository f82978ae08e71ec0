package com.zaltatro.android.mymusic.localmusic.albummatch;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.framework.database.LocalMusicDao;

import java.util.ArrayList;

/**
 * Finds the local library's current record of a song whose hash the share service no longer
 * knows: the record of its file (by path), else the newest record stored under its display name
 * or name, else the newest one under its hash. An empty LocalMusic (no hash, no path) when none
 * is found, so callers test getHash()/getFilePath() for emptiness.
 */
public class LocalMusicMatcher {

    public LocalMusic match(LocalMusic song) {
        LocalMusic found = null;
        if (song != null) {
            if (!TextUtils.isEmpty(song.getFilePath())) {
                found = LocalMusicDao.getByFilePath(song.getFilePath());
            }
            if (found == null) {
                found = newest(song.getDisplayName());
            }
            if (found == null) {
                found = newest(song.getName());
            }
            if (found == null) {
                found = LocalMusicDao.findLocalMusic(song.getHash());
            }
        }
        return found != null ? found : new LocalMusic();
    }

    private static LocalMusic newest(String displayName) {
        if (TextUtils.isEmpty(displayName)) {
            return null;
        }
        ArrayList<LocalMusic> musics = LocalMusicDao.queryMusicsByColumn("kugou_songs.display_name", displayName, 0, false);
        return musics == null || musics.isEmpty() ? null : musics.get(0);
    }
}
