package com.zaltatro.common.filemanager.dao;

import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.PlayCountContract;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

/**
 * Reads the playcount table through the PlayCountContract provider: one counter row per file id.
 */
public class FilePlayDao {

    /**
     * The play count of one file; 0 when it has no row or the query fails.
     */
    public static int getPlayCount(long fileId) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlayCountContract.contentUri,
                    new String[]{"playcount"}, "fileid = ?", new String[]{String.valueOf(fileId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
