package com.zaltatro.framework.database.utils;

import android.content.Context;

import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * Looks up the song hash stored for a local file.
 */
public class LocalHashDao {

    /** The music hash of the file id's record; null when there is no such record. */
    public static String queryHash(Context context, long fileId) {
        KGFile file = KGFileDao.findById(fileId);
        return file != null ? file.getMusicHash() : null;
    }
}
