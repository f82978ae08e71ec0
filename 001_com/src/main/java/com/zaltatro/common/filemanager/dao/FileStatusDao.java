package com.zaltatro.common.filemanager.dao;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.PlayCountContract;

/**
 * Keeps a file's play counter in the playcount table (read by FilePlayDao and by the local list's
 * "most played" order) up to date after a play is recorded.
 */
public class FileStatusDao {

    /** Counts one more play of the file; its counter row is made on its first play. */
    public static void refresh(long fileId) {
        if (fileId <= 0) {
            return;
        }
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            int count = FilePlayDao.getPlayCount(fileId);
            ContentValues values = new ContentValues();
            values.put("playcount", count + 1);
            int rows = resolver.update(PlayCountContract.contentUri, values, "fileid = ?",
                    new String[]{String.valueOf(fileId)});
            if (rows <= 0) {
                values.put("fileid", fileId);
                resolver.insert(PlayCountContract.contentUri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
