package com.zaltatro.common.filemanager.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileHolderColumns;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.utils.BatchOperationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the file_holder table: who (download, listen cache, local music, ...) holds a file.
 */
public class FileHolderDao {

    /** The holders of one file, oldest first. */
    public static List<FileHolder> getHolders(long fileId) {
        return query("SELECT * FROM file_holder WHERE fileid = ? ORDER BY _id", new String[]{String.valueOf(fileId)});
    }

    /** The holders of the files stored under a file key. */
    public static List<FileHolder> getHoldersByKey(String fileKey) {
        return query("SELECT file_holder.* FROM file_holder LEFT JOIN file ON file.fileid = file_holder.fileid"
                + " WHERE file.fileuserkey = ? ORDER BY file_holder._id", new String[]{fileKey == null ? "" : fileKey});
    }

    /** The holders of the files of a song (by mix id, else by hash) in one quality. */
    public static List<FileHolder> queryByMixId(long mixId, String hash, int quality) {
        if (mixId > 0) {
            return query("SELECT file_holder.* FROM file_holder LEFT JOIN file ON file.fileid = file_holder.fileid"
                    + " WHERE file.mix_id = ? AND file.qualitytype = ? ORDER BY file_holder._id",
                    new String[]{String.valueOf(mixId), String.valueOf(quality)});
        }
        return query("SELECT file_holder.* FROM file_holder LEFT JOIN file ON file.fileid = file_holder.fileid"
                + " WHERE file.musichash = ? AND file.qualitytype = ? ORDER BY file_holder._id",
                new String[]{hash == null ? "" : hash, String.valueOf(quality)});
    }

    /** Every row of the holder's type and name, oldest first. */
    public static List<FileHolder> queryHolders(FileHolder holder) {
        return query("SELECT * FROM file_holder WHERE holdertype = ? AND holdername = ? ORDER BY _id",
                new String[]{String.valueOf(holder.getHolderType()), holder.getHolderName()});
    }

    /** Adds one holder row of the given type and name to each file. */
    public static int addHolderIds(Collection<Long> fileIds, int holderType, String holderName) {
        if (fileIds == null || fileIds.isEmpty()) {
            return 0;
        }
        ContentValues[] values = new ContentValues[fileIds.size()];
        int i = 0;
        for (Long fileId : fileIds) {
            values[i] = new ContentValues();
            values[i].put("fileid", fileId);
            values[i].put("holdertype", holderType);
            values[i].put("holdername", holderName);
            i++;
        }
        return BatchOperationUtil.bulkInsert(KGCommonApplication.getContext(), FileHolderColumns.holderUriWithName, values);
    }

    /** The holders of the files stored under a file key, of one holder type. */
    public static List<FileHolder> getHoldersByKeyAndType(String fileKey, int holderType) {
        return query("SELECT file_holder.* FROM file_holder LEFT JOIN file ON file.fileid = file_holder.fileid"
                + " WHERE file.fileuserkey = ? AND file_holder.holdertype = ? ORDER BY file_holder._id",
                new String[]{fileKey == null ? "" : fileKey, String.valueOf(holderType)});
    }

    /** Every holder row of one type. */
    public static List<FileHolder> getHoldersByType(int holderType) {
        return query("SELECT * FROM file_holder WHERE holdertype = ? ORDER BY _id", new String[]{String.valueOf(holderType)});
    }

    /** The types of the holders of one file. */
    public static List<FileHolderType> getHolderTypes(long fileId) {
        List<FileHolderType> types = new ArrayList<>();
        for (FileHolder holder : getHolders(fileId)) {
            types.add(FileHolderType.fromCode(holder.getHolderType()));
        }
        return types;
    }

    /** For each file id, the types of its holders (files without holders are left out). */
    public static Map<Long, List<FileHolderType>> getHolderTypeMap(List<Long> fileIds) {
        Map<Long, List<FileHolderType>> map = new HashMap<>();
        if (fileIds == null) {
            return map;
        }
        for (Long fileId : fileIds) {
            List<FileHolderType> types = getHolderTypes(fileId);
            if (!types.isEmpty()) {
                map.put(fileId, types);
            }
        }
        return map;
    }

    public static boolean containsHolder(long fileId, FileHolder holder) {
        return !query("SELECT * FROM file_holder WHERE fileid = ? AND holdertype = ? AND holdername = ?",
                new String[]{String.valueOf(fileId), String.valueOf(holder.getHolderType()), holder.getHolderName()}).isEmpty();
    }

    /** Gives each file the holder. */
    public static int addHolders(long[] fileIds, FileHolder holder) {
        List<Long> ids = new ArrayList<>();
        if (fileIds != null) {
            for (long fileId : fileIds) {
                ids.add(fileId);
            }
        }
        return addHolderIds(ids, holder.getHolderType(), holder.getHolderName());
    }

    public static int addHolder(long fileId, FileHolder holder) {
        return addHolders(new long[]{fileId}, holder);
    }

    /** Takes the holder from one file. */
    public static int removeHolder(long fileId, FileHolder holder) {
        return delete("fileid = ? AND holdertype = ? AND holdername = ?",
                new String[]{String.valueOf(fileId), String.valueOf(holder.getHolderType()), holder.getHolderName()});
    }

    /** Takes the holder from every file. */
    public static int deleteHolder(FileHolder holder) {
        return delete("holdertype = ? AND holdername = ?",
                new String[]{String.valueOf(holder.getHolderType()), holder.getHolderName()});
    }

    /** Removes every holder row of one type. */
    public static int removeHoldersByType(int holderType) {
        return delete("holdertype = ?", new String[]{String.valueOf(holderType)});
    }

    /**
     * Moves the holders of one file onto another (a local copy replaced by its download). A holder
     * the new file already has is dropped from the old one instead of being written twice.
     */
    public static int replaceFileId(long oldFileId, long newFileId) {
        if (oldFileId <= 0 || newFileId <= 0 || oldFileId == newFileId) {
            return 0;
        }
        for (FileHolder holder : getHolders(oldFileId)) {
            if (containsHolder(newFileId, holder)) {
                removeHolder(oldFileId, holder);
            }
        }
        ContentValues values = new ContentValues();
        values.put("fileid", newFileId);
        try {
            return KGCommonApplication.getContext().getContentResolver().update(FileHolderColumns.holderUriWithName, values,
                    "fileid = ?", new String[]{String.valueOf(oldFileId)});
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    private static int delete(String where, String[] args) {
        try {
            return KGCommonApplication.getContext().getContentResolver().delete(FileHolderColumns.holderUriWithName, where, args);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    private static List<FileHolder> query(String sql, String[] args) {
        List<FileHolder> holders = new ArrayList<>();
        Cursor c = null;
        try {
            c = KGCommonApplication.getContext().getContentResolver().query(FileHolderColumns.holderUriAlt, null, sql, args, null);
            while (c != null && c.moveToNext()) {
                FileHolder holder = new FileHolder(c.getInt(c.getColumnIndexOrThrow("holdertype")),
                        c.getString(c.getColumnIndexOrThrow("holdername")));
                holder.setFileId(c.getLong(c.getColumnIndexOrThrow("fileid")));
                holders.add(holder);
            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return holders;
    }
}
