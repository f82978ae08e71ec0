package com.zaltatro.common.filemanager.dao;

import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileManagerSql;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

/**
 * Reads the mvplaycount table through the provider: one play counter row per MV hash, as
 * FilePlayDao reads the playcount table per file id.
 */
public class VideoPlayDao {

    /** The play count of one MV; 0 when it has no row or the query fails. */
    public static int getPlayCount(String mvHash) {
        if (mvHash == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileManagerSql.mvPlayCountUri,
                    new String[]{"playcount"}, "mvhash = ?", new String[]{mvHash}, null);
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
