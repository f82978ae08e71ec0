package com.zaltatro.framework.database.singer;

import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.author.AuthorIdContract;

import java.util.ArrayList;
import java.util.List;

/** The singers of a song, from the authorid table (a song's hash or mix id with a singer's id). */
public class SongSingerDao {

    /**
     * The ids of the song's singers, each once, found by its hash or its mix song id (the album
     * audio id stands in when the song has no mix id). Never null; the caller may change the list.
     */
    public static List<Integer> querySingerIds(String hash, long mixId, long albumAudioId) {
        List<Integer> ids = new ArrayList<Integer>();
        long songId = mixId > 0 ? mixId : albumAudioId;
        if (TextUtils.isEmpty(hash) && songId <= 0) {
            return ids;
        }
        String selection = "hash = ? OR (mixsongid > 0 AND mixsongid = ?)";
        String[] args = new String[]{hash == null ? "" : hash, String.valueOf(songId)};
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
                    AuthorIdContract.baseUri, new String[]{"authorId"}, selection, args, null);
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(0);
                if (id > 0 && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }
}
