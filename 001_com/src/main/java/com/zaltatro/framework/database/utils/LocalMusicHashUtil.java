package com.zaltatro.framework.database.utils;

import android.content.Context;

import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * Reads the song hash of a local file by its file id.
 */
public class LocalMusicHashUtil {

    /** The music hash stored for the file id; null when there is no such record. */
    public static String getHashByFileId(Context context, long fileId) {
        KGFile file = KGFileDao.findById(fileId);
        return file != null ? file.getMusicHash() : null;
    }
}
