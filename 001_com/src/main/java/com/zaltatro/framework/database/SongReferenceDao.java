package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.utils.BatchOperationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Repoints the song references that no other DAO moves when a song row is replaced: the listen
 * cache's songid, the pending playlist operations' musicId and the valid local recent plays'
 * song_id.
 */
public class SongReferenceDao {
    private static final Uri[] URIS = {ListenCacheContract.contentUri, PlaylistOperateUris.playlistOperateTagUri,
            ValidLocalRecentPlayContract.contentUri};
    private static final String[] COLUMNS = {"songid", "musicId", "song_id"};

    public static void replaceSongId(long oldId, long newId) {
        HashMap<Long, Long> mapping = new HashMap<Long, Long>();
        mapping.put(oldId, newId);
        replaceSongIds(mapping);
    }

    /** Entries whose old and new ids are equal are skipped. All updates go out in one batch. */
    public static void replaceSongIds(HashMap<Long, Long> mapping) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (Map.Entry<Long, Long> entry : mapping.entrySet()) {
            if (entry.getKey().longValue() == entry.getValue().longValue()) {
                continue;
            }
            for (int i = 0; i < URIS.length; i++) {
                ContentValues values = new ContentValues();
                values.put(COLUMNS[i], entry.getValue());
                operations.add(ContentProviderOperation.newUpdate(URIS[i]).withValues(values)
                        .withSelection(COLUMNS[i] + " = ?", new String[]{String.valueOf(entry.getKey())}).build());
            }
        }
        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
    }
}
