package com.zaltatro.common.filemanager.dao;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileHolderColumns;
import com.zaltatro.common.utils.DebugLog;

/**
 * Playback's hold on cached files: clearing the listen cache drops the holder rows of one type
 * from every file but the one still playing.
 */
public class FileHolderCleaner {

    /** Removes the holder rows of holderType from all files except keepFileId (-1: none kept). */
    public static int clearExcept(int holderType, long keepFileId) {
        try {
            return KGCommonApplication.getContext().getContentResolver().delete(FileHolderColumns.holderUriWithName,
                    "holdertype = ? AND fileid != ?",
                    new String[]{String.valueOf(holderType), String.valueOf(keepFileId)});
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
