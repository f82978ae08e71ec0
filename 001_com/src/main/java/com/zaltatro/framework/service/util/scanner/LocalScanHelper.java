package com.zaltatro.framework.service.util.scanner;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.FileUtils;

import java.util.HashSet;

/**
 * Records the files a local scan finds in the file table (KGFileDao), one row per path, so the
 * scanner later finds the file record and updates it when it saves the song (SongScanner's
 * insertMusicAndFile: "文件已存在时更新文件记录"). A path that already has a row keeps it. The paths
 * recorded during one scan are remembered between init and release, so a file seen twice is
 * looked up once.
 */
public class LocalScanHelper {

    private static final HashSet<String> recordedPaths = new HashSet<String>();

    public static void init(Context context) {
        synchronized (recordedPaths) {
            recordedPaths.clear();
        }
    }

    public static void release() {
        synchronized (recordedPaths) {
            recordedPaths.clear();
        }
    }

    /**
     * Adds the file's row (path as file key, size, name, extension) when the table has none for the path.
     * The table has no columns for the special-file, scanner and cue-sheet flags, so they are not
     * stored.
     */
    public static long addScannedFile(String path, long size, String name, boolean isSpecial, boolean fromScanner,
                                      boolean hasCue) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        synchronized (recordedPaths) {
            if (!recordedPaths.add(path)) {
                return -1;
            }
        }
        KGFile existing = KGFileDao.findByPath(path);
        if (existing != null) {
            return existing.getFileId();
        }
        KGFile file = new KGFile();
        file.setFilePath(path);
        // The scanner finds the file record by this key (DownloadFacade.getFileByKey(path)).
        file.setFileUserKey(path);
        file.setFileKey(path);
        file.setFileSize(size);
        file.setMusicName(name);
        file.setExtension(FileUtils.getExtension(path));
        return KGFileDao.insertFile(file);
    }
}
