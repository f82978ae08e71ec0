package com.zaltatro.framework.database.utils;

import android.content.Context;

import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * Reads a file record's path by its file id.
 */
public class FileDbHelper {

    /** The path stored for the file id; null when there is no such record. */
    public static String getPathById(Context context, long fileId) {
        KGFile file = KGFileDao.findById(fileId);
        return file != null ? file.getFilePath() : null;
    }
}
