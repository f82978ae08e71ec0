package com.zaltatro.framework.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.lyric.entiy.LyricListBean;

import java.util.List;

/**
 * Stored values the player page reads for its traces: a song's bitrate by its album id, and the
 * song hash of a lyric file.
 */
public class PlayerDao {

    private PlayerDao() {
    }

    /** The bitrate of the stored song with the album id, or 0 when none is stored. */
    public static int getBitrate(long albumId) {
        if (albumId <= 0) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
                    SongsDatabase.SONGS_PROVIDER_URI, null, "album_id =?", new String[]{String.valueOf(albumId)}, "_id");
        } catch (Exception e) {
            return 0;
        }
        List<KGMusic> songs = SongDao.cursorToSongs(cursor);
        return songs != null && !songs.isEmpty() ? songs.get(0).getBitrate() : 0;
    }

    /** The hash of the song whose lyric is stored in the file, or null when the file is not recorded. */
    public static String getLyricHash(String lyricPath) {
        if (TextUtils.isEmpty(lyricPath)) {
            return null;
        }
        LyricListBean bean = LyricListDao.findByFileName(lyricPath);
        return bean != null ? bean.getHash() : null;
    }
}
