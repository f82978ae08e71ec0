/*
 * Maps MusicCloudFile and MusicCloudUploadFile objects to and from rows behind
 * MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI. It serves two kinds of row: finished cloud
 * entries, which have upload_status 3, and queued uploads, which have any other status. Most
 * selections limit rows to a userid equal to UserVipHelper's login user id. Columns that a table
 * may lack are probed once by detectColumns and cached in static Boolean fields, which the has*
 * accessors fill on first use and which putOptionalColumns and readOptionalColumns consult on
 * every write and read. Single-file updates and deletes pick their key in the order file path, row
 * id, mix id, hash, and multi-row writes are collected as ContentProviderOperations and handed to
 * BatchOperationUtil.applyBatch.
 */
package com.zaltatro.framework.database.musiccloud;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音乐云盘信息
 */
public class MusicCloudDao {

    /**
     * Returns the login user's rows with upload_status 3, the status that insertMusicFiles writes,
     * by delegating with an empty second argument.
     */
    public static ArrayList<MusicCloudFile> getUploadedMusicFiles() {
        return queryMusicFilesByStatus(3, "");
    }

    /**
     * Same status-3 query as getUploadedMusicFiles, with the caller's argument passed through to
     * queryMusicFilesByStatus.
     */
    public static ArrayList<MusicCloudFile> getUploadedMusicFilesByArg(String sortArg) {
        return queryMusicFilesByStatus(3, sortArg);
    }

    /**
     * 获得状态的全部歌曲
     */
    public static ArrayList<MusicCloudFile> queryMusicFilesByStatus(int status, String sortArg) {
        // queryList receives every row read. list receives only the rows whose pinyin fields were
        // empty and had to be computed here, so that they can be written back to the table once
        // the cursor is closed.
        final ArrayList<MusicCloudFile> queryList = new ArrayList<MusicCloudFile>();
        final ArrayList<MusicCloudFile> list = new ArrayList<MusicCloudFile>();
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        // Both values are bound as selection arguments, so they travel as strings: for user 123
        // and status 3 the arguments are {"123", "3"}.
        StringBuffer where = new StringBuffer("userid").append(" = ? ")
                .append(" and ").append("upload_status").append(" = ?");

        Cursor c = null;
        try {
            // All columns are requested and rows come back with the highest cloud_file_id first. A
            // null cursor skips the loop, so the caller gets an empty list and no write-back is
            // scheduled.
            c = ContactsMonitor.query(resolver, MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, null, where.toString(), new String[]{
                            String.valueOf(UserVipHelper.getLoginUserId()), String.valueOf(status)},
                    "cloud_file_id DESC "
            );
            if (c != null) {
                while (c.moveToNext()) {
                    MusicCloudFile fi = new MusicCloudFile();
                    // hash_value is held in a local rather than set at once, because it is only
                    // used when non-empty and otherwise falls back to file_hash.
                    final String hashValue = c.getString(c.getColumnIndexOrThrow("hash_value"));
                    final String fileHash = c.getString(c.getColumnIndexOrThrow("file_hash"));
                    fi.setRowId(c.getLong(c.getColumnIndexOrThrow("_id")));// 数据库id
                    fi.setSongId(c.getLong(c.getColumnIndexOrThrow("song_id")));// 本地song_id
                    fi.setCloudFileId(c.getLong(c.getColumnIndexOrThrow("cloud_file_id")));// 云端歌曲id
                    fi.setTrackName(c.getString(c.getColumnIndexOrThrow("track_name")));// 云端歌名
                    fi.setExtName(c.getString(c.getColumnIndexOrThrow("ext")));// 云端后缀名
                    // The single ext column fills both the ext name and the cloud ext name.
                    // readOptionalColumns later strips "." plus the cloud ext from file_name to
                    // make the display name.
                    fi.setCloudExtName(c.getString(c.getColumnIndexOrThrow("ext")));// 云端后缀名
                    fi.setSingerName(c.getString(c.getColumnIndexOrThrow("singer_name")));// 云端歌手
                    fi.setFileHash(fileHash);// 文件hash
                    // Example: hash_value null or "" and file_hash "ab12" gives a hash value of
                    // "ab12"; a non-empty hash_value is kept as stored.
                    fi.setHashValue(TextUtils.isEmpty(hashValue) ? fileHash : hashValue); // hash_value 为空时取 file_hash
                    // Guarded by a direct index lookup instead of the cached flag. getColumnIndex
                    // returns -1 for a column the cursor lacks, so in that case the read is
                    // skipped and the local file hash keeps whatever the new object started with.
                    if (c.getColumnIndex("local_file_hash") > 0) {
                        fi.setLocalFileHash(c.getString(c.getColumnIndexOrThrow("local_file_hash")));// 本地文件hash
                    }
                    fi.setMixId(c.getLong(c.getColumnIndexOrThrow("mix_id")));// mixid
                    fi.setQualityType(c.getInt(c.getColumnIndexOrThrow("quality_type"))); // 云端文件质量

                    fi.setDuration(c.getLong(c.getColumnIndexOrThrow("time_Len")));// 云端歌时长
                    // Every row read here gets the same fixed source type and source name,
                    // whatever its stored values.
                    fi.setSourceType(1016);// 云端统计类型
                    fi.setFileSize(c.getLong(c.getColumnIndexOrThrow("file_size")));// 云端文件大小
                    fi.setAudioId(c.getLong(c.getColumnIndexOrThrow("audio_id")));// 云端audio_id
                    // 云端统计类型
                    fi.setSourceName("音乐云盘");
                    // album_id is read as an int here. readOptionalColumns, called next, replaces
                    // it with the long value and its string form when the album_id column has been
                    // detected.
                    fi.setAlbumId((long) c.getInt(c.getColumnIndexOrThrow("album_id")));
                    fi.setAlbumName(c.getString(c.getColumnIndexOrThrow("album_name")));
                    // Must run before buildCloudInfoWithTime, because it sets the file name that
                    // the call receives. It also needs singer, track and cloud ext to be set
                    // already, since it builds the display name from them.
                    readOptionalColumns(c, fi);
                    // The cloud info is derived from eight values already on the object: mix id,
                    // audio id, file hash, size, quality, cloud ext, file name and cloud file id.
                    // Its result is stored back on the same file.
                    fi.setCloudInfo(MusicCloudManager.getInstance().buildCloudInfoWithTime(fi.getMixId(), fi.getAudioId(), fi.getFileHash(), fi.getFileSize(), fi.getQualityType(), fi.getCloudExtName(), fi.getFileName(), fi.getCloudFileId()));

                    final String singerPinyinName = c.getString(c.getColumnIndexOrThrow("singer_pinyin_name"));
                    final String singerPinyinNameSimple = c.getString(c.getColumnIndexOrThrow("singer_pinyin_name_simple"));
                    final String singerDigitName = c.getString(c.getColumnIndexOrThrow("singer_digit_name"));
                    final String singerDigitNameSimple = c.getString(c.getColumnIndexOrThrow("singer_digit_name_simple"));

                    final String songPinyinName = c.getString(c.getColumnIndexOrThrow("song_pinyin_name"));
                    final String songPinyinNameSimple = c.getString(c.getColumnIndexOrThrow("song_pinyin_name_simple"));
                    final String songDigitName = c.getString(c.getColumnIndexOrThrow("song_digit_name"));
                    final String songDigitNameSimple = c.getString(c.getColumnIndexOrThrow("song_digit_name_simple"));

                    // Only singer_pinyin_name decides the branch. If it is empty, all eight name
                    // fields are recomputed by MusicCloudUtils.fillFileNames from the singer and
                    // track names, and the file is queued for write-back. Otherwise all eight are
                    // copied from the row as stored, even if some of the other seven are empty.
                    if (TextUtils.isEmpty(singerPinyinName)) {
                        // 拼音字段未生成，补齐后异步写回数据库
                        MusicCloudUtils.fillFileNames(fi.getSingerName(), fi.getTrackName(), fi);
                        list.add(fi);
                    } else {
                        fi.setSingerPinyinName(singerPinyinName);
                        fi.setSingerPinyinNameSimple(singerPinyinNameSimple);
                        fi.setSingerDigitName(singerDigitName);
                        fi.setSingerDigitNameSimple(singerDigitNameSimple);

                        fi.setSongPinyinName(songPinyinName);
                        fi.setSongPinyinNameSimple(songPinyinNameSimple);
                        fi.setSongDigitName(songDigitName);
                        fi.setSongDigitNameSimple(songDigitNameSimple);
                    }
                    // Each row joins the returned list whichever branch it took, so recomputed
                    // files are returned at once, before their names reach the table.
                    queryList.add(fi);
                }
                onFilesLoaded(queryList);
            }
        } catch (Exception e) {
            // Any exception during the query or the reading is logged. Rows read before it are
            // still returned, and those of them needing pinyin still get written back.
            DebugLog.logException(e);
        } finally {
            // The cursor is closed on every path, including the early failure of the query itself.
            CursorUtils.closeQuietly(c);
        }
        // The write-back runs on TaskExecutor after the cursor is closed, so the caller receives
        // its list without waiting for the update batch.
        if (list.size() > 0) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    updatePinyinNames(list);
                }
            });
        }
        return queryList;
    }

    /**
     * 云端歌曲计数
     */
    public static int countMusicFiles() {
        // Counts every row for the login user whatever its upload_status, so queued uploads are
        // counted along with finished entries.
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        StringBuffer where = new StringBuffer("userid").append(" = ?");
        Cursor c = null;
        try {
            // The projection "count(*) as count" makes the provider return a single row whose
            // first column holds the total.
            c = ContactsMonitor.query(resolver, MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, new String[]{"count(*) as count"},
                    where.toString(), new String[]{String.valueOf(UserVipHelper.getLoginUserId())},
                    null);
            // A null cursor or an empty cursor gives 0, as does any exception, which is logged
            // first.
            if (c == null || !c.moveToFirst()) {
                return 0;
            } else {
                return c.getInt(0);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            return 0;
        } finally {
            CursorUtils.closeQuietly(c);
        }
    }

    /**
     * Builds one ContentValues per file, each with upload_status 3, and inserts them all with a
     * single bulkInsert. It returns the provider's count, or 0 when the list is empty or
     * bulkInsert throws IllegalArgumentException.
     */
    public static int insertMusicFiles(ArrayList<MusicCloudFile> insertList) {
        ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (MusicCloudFile musicCloudFile : insertList) {
            valuesList.add(buildInsertValues(musicCloudFile));
        }

        int count = 0;
        // An empty input list never reaches the provider and only logs the zero count in debug
        // builds.
        if (valuesList.size() > 0) {
            try {
                ContentValues[] cloud = valuesList.toArray(new ContentValues[valuesList.size()]);
                count = KGCommonApplication.getContext().getContentResolver().bulkInsert(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, cloud);
                if (DebugLog.isDebug) {
                    DebugLog.log("zhpu_mcloud", "count : " + count);
                }
            } catch (IllegalArgumentException e) {
                // Only IllegalArgumentException is caught here; any other exception from
                // bulkInsert propagates to the caller.
                DebugLog.logError(e);
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.log("zhpu_mcloud", "count + : " + count);
            }
        }
        return count;
    }

    /**
     * Values for a finished cloud entry: userid always comes from the login user and upload_status
     * is always 3. Unlike buildValues, hash_value and file_hash are put as given, with no
     * emptiness check and no lowercasing.
     */
    private static ContentValues buildInsertValues(MusicCloudFile sci) {
        ContentValues cv = new ContentValues();
        cv.put("userid", Long.valueOf(UserVipHelper.getLoginUserId()));
        cv.put("song_id", Long.valueOf(sci.getSongId()));
        cv.put("cloud_file_id", Long.valueOf(sci.getCloudFileId()));
        cv.put("track_name", sci.getTrackName());
        cv.put("ext", sci.getExtName());
        cv.put("singer_name", sci.getSingerName());
        cv.put("hash_value", sci.getHashValue());
        cv.put("file_hash", sci.getFileHash());
        cv.put("file_size", Long.valueOf(sci.getFileSize()));
        cv.put("mix_id", Long.valueOf(sci.getMixId()));
        cv.put("quality_type", Integer.valueOf(sci.getQualityType()));
        cv.put("time_Len", Long.valueOf(sci.getDuration()));
        cv.put("file_size", Long.valueOf(sci.getFileSize()));
        cv.put("upload_status", Integer.valueOf(3));
        cv.put("audio_id", Long.valueOf(sci.getAudioId()));
        // Optional columns are appended last, and only those that detectColumns found in the
        // table.
        putOptionalColumns(cv, sci);
        return cv;
    }

    // 各可选列是否存在于表中，null 表示尚未检测
    private static Boolean hasExtParams;
    private static Boolean hasLocalFileHash;
    private static Boolean hasAlbumId;
    private static Boolean hasAlbumName;
    private static Boolean hasAlbumCover;
    private static Boolean hasFileName;
    private static Boolean hasNewMixId;
    private static Boolean hasDiskFsid;
    private static Boolean hasFileDlink;
    /**
     * These flags are static, so one detection serves every caller in the process. detectColumns
     * assigns all ten together, so the first has* call that finds its field null fills every field
     * at once.
     */
    private static Boolean hasLocalFileId;

    /**
     * Adds each optional column only when its flag says the table has it, so the values never name
     * a column the table lacks. album_cover, local_file_hash and file_dlink are also skipped when
     * empty, which leaves the stored value untouched on update. The numeric columns and file_name
     * or album_name are written whenever their column exists, even when zero or null.
     */
    private static void putOptionalColumns(ContentValues cv, MusicCloudFile sci) {
        if (hasFileName()) {
            cv.put("file_name", sci.getFileName());
        }

        if (hasAlbumId()) {
            cv.put("album_id", Long.valueOf(sci.getAlbumId()));
        }

        if (hasAlbumName()) {
            cv.put("album_name", sci.getAlbumName());
        }

        if (hasAlbumCover()) {
            if (!TextUtils.isEmpty(sci.getAlbumCover())) {
                cv.put("album_cover", sci.getAlbumCover());
            }
        }
        if (hasNewMixId()) {
            cv.put("new_mix_id", Long.valueOf(sci.getNewMixId()));
        }
        if (hasLocalFileHash()) {
            if (!TextUtils.isEmpty(sci.getLocalFileHash())) {
                // The local hash is stored in lower case, so "AB12" is written as "ab12".
                cv.put("local_file_hash", sci.getLocalFileHash().toLowerCase());
            }
        }
        if (hasDiskFsid()) {
            cv.put("disk_fsid", Long.valueOf(sci.getDiskFsid()));
        }
        if (hasFileDlink()) {
            if (!TextUtils.isEmpty(sci.getFileDlink())) {
                cv.put("file_dlink", sci.getFileDlink());
            }
        }
        if (hasLocalFileId()) {
            cv.put("local_file_id", Long.valueOf(sci.getLocalFileId()));
        }
    }

    /**
     * The read-side counterpart of putOptionalColumns, filling the object from each optional
     * column that was detected. The caller must already have set singer name, track name and cloud
     * ext, because the display name is built from them. local_file_hash and ext_params are not
     * read here; callers read them themselves.
     */
    private static void readOptionalColumns(Cursor c, MusicCloudFile fi) {
        if (hasFileName()) {
            final String fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
            // With an empty file_name, the display name and the file name both become "singer -
            // track". For example, singer "A" and track "B" give "A - B".
            if (TextUtils.isEmpty(fileName)) {
                fi.setDisplayName(fi.getSingerName() + " - " + fi.getTrackName());
                fi.setFileName(fi.getDisplayName());
            } else {
                fi.setFileName(fileName);
                // Otherwise the display name is the file name with every "." plus cloud ext
                // removed. For example, "song.mp3" with ext "mp3" gives "song".
                fi.setDisplayName(fi.getFileName().replace("." + fi.getCloudExtName(), ""));
            }
        }
        if (hasAlbumId()) {
            final long albumId = c.getLong(c.getColumnIndexOrThrow("album_id"));
            fi.setAlbumId(albumId);
            // The same album id is set twice, once as a long and once as its decimal string,
            // through the two setter overloads.
            fi.setAlbumId(String.valueOf(albumId));
        }
        if (hasAlbumName()) {
            fi.setAlbumName(c.getString(c.getColumnIndexOrThrow("album_name")));
        }
        if (hasAlbumCover()) {
            fi.setAlbumCover(c.getString(c.getColumnIndexOrThrow("album_cover")));
        }
        if (hasNewMixId()) {
            fi.setNewMixId(c.getLong(c.getColumnIndexOrThrow("new_mix_id")));
        }
        if (hasDiskFsid()) {
            fi.setDiskFsid(c.getLong(c.getColumnIndexOrThrow("disk_fsid")));
        }
        if (hasFileDlink()) {
            fi.setFileDlink(c.getString(c.getColumnIndexOrThrow("file_dlink")));
        }
        if (hasLocalFileId()) {
            fi.setLocalFileId(c.getLong(c.getColumnIndexOrThrow("local_file_id")));
        }
    }

    /**
     * Queues one insert per upload file and applies them all in one batch. Each row starts from
     * buildValues and then adds file path, the file's own upload status and error code, and the
     * optional upload columns. The status is not forced to 3 as it is in buildInsertValues.
     */
    public static void batchInsertUploadFiles(ArrayList<MusicCloudUploadFile> uploadFiles) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (MusicCloudUploadFile uploadFile : uploadFiles) {
            ContentValues cv = buildValues(uploadFile);
            cv.put("file_path", uploadFile.getFilePath());
            cv.put("upload_status", uploadFile.getStatus());
            cv.put("upload_error", uploadFile.getErrorCode());
            // ext_params is written only on this insert path and read back only in
            // queryUploadingFiles.
            if (hasExtParams()) {
                cv.put("ext_params", uploadFile.getExtParams());
            }
            if (hasDiskFsid()) {
                cv.put("disk_fsid", Long.valueOf(uploadFile.getDiskFsid()));
            }
            // Here file_dlink is put even when empty, replacing whatever putOptionalColumns placed
            // under that key; putOptionalColumns itself skips an empty value.
            if (hasFileDlink()) {
                cv.put("file_dlink", uploadFile.getFileDlink());
            }
            if (hasLocalFileId()) {
                cv.put("local_file_id", uploadFile.getLocalFileId());
            }
            ContentProviderOperation operation = ContentProviderOperation
                    .newInsert(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI)
                    .withValues(cv).build();
            operations.add(operation);
        }
        // Every insert goes to BatchOperationUtil in a single call. An empty input list still
        // reaches it, with no operations.
        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
    }

    /**
     * Rewrites song_id from oldId to newId on every matching row, with no userid condition, so
     * rows of any user change. It returns true when at least one row was updated; for example, 5
     * to 9 with no row holding song_id 5 returns false.
     */
    public static boolean replaceSongId(long oldId, long newId) {
        ContentValues values = new ContentValues();
        values.put("song_id", Long.valueOf(newId));
        int i = KGCommonApplication.getContext().getContentResolver().update(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI,
                values, "song_id = ?",
                new String[]{String.valueOf(oldId)});
        return i > 0;
    }

    /**
     * Each has* accessor runs detectColumns the first time its field is null and then returns the
     * cached value. After the first detection no further query is made.
     */
    private static boolean hasExtParams() {
        if (hasExtParams == null) {
            detectColumns();
        }
        return hasExtParams.booleanValue();
    }

    private static boolean hasLocalFileHash() {
        if (hasLocalFileHash == null) {
            detectColumns();
        }
        return hasLocalFileHash.booleanValue();
    }

    private static boolean hasAlbumId() {
        if (hasAlbumId == null) {
            detectColumns();
        }
        return hasAlbumId.booleanValue();
    }

    /**
     * Besides detecting, this accessor writes false to CommonSettingPrefs' album-info setting
     * every time it finds the column absent, on every call and not only the first.
     */
    private static boolean hasAlbumName() {
        if (hasAlbumName == null) {
            detectColumns();
        }
        if (!hasAlbumName) {
            CommonSettingPrefs.getInstance().setAlbuminfoInMusicCloudDao(false);
        }
        return hasAlbumName.booleanValue();
    }

    private static boolean hasAlbumCover() {
        if (hasAlbumCover == null) {
            detectColumns();
        }
        return hasAlbumCover.booleanValue();
    }

    private static boolean hasFileName() {
        if (hasFileName == null) {
            detectColumns();
        }
        return hasFileName.booleanValue();
    }

    private static boolean hasNewMixId() {
        if (hasNewMixId == null) {
            detectColumns();
        }
        // Returns the Boolean field through auto-unboxing, where the other accessors call
        // booleanValue; the result is the same.
        return hasNewMixId;
    }

    private static boolean hasDiskFsid() {
        if (hasDiskFsid == null) {
            detectColumns();
        }
        return hasDiskFsid.booleanValue();
    }

    private static boolean hasFileDlink() {
        if (hasFileDlink == null) {
            detectColumns();
        }
        return hasFileDlink.booleanValue();
    }

    private static boolean hasLocalFileId() {
        if (hasLocalFileId == null) {
            detectColumns();
        }
        return hasLocalFileId.booleanValue();
    }

    /**
     * 查询一个空结果集，检测表中存在哪些可选列
     */
    public static void detectColumns() {
        // Reads the table's column list with a query that returns no rows. All ten flags are
        // assigned together from the same cursor.
        Cursor cursor = null;
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            // "_id limit 0" is passed as the sort order, which appends a zero-row limit to the
            // statement, so the cursor carries the column names but no data.
            cursor = ContactsMonitor.query(resolver, MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, null, null, null, "_id"
                    + " limit 0");
            if (cursor != null) {
                // getColumnIndex returns -1 for a column that is absent, and a flag is true only
                // for an index above 0. For example, album_id at index 5 sets hasAlbumId to true.
                hasAlbumId = cursor.getColumnIndex("album_id") > 0;
                hasAlbumName = cursor.getColumnIndex("album_name") > 0;
                hasAlbumCover = cursor.getColumnIndex("album_cover") > 0;
                hasFileName = cursor.getColumnIndex("file_name") > 0;
                hasNewMixId = cursor.getColumnIndex("new_mix_id") > 0;
                hasLocalFileHash = cursor.getColumnIndex("local_file_hash") > 0;
                hasExtParams = cursor.getColumnIndex("ext_params") > 0;
                hasDiskFsid = cursor.getColumnIndex("disk_fsid") > 0;
                hasFileDlink = cursor.getColumnIndex("file_dlink") > 0;
                hasLocalFileId = cursor.getColumnIndex("local_file_id") > 0;
            }
        } catch (Exception e) {
            // On any exception the flags keep their earlier values, since none of them is assigned
            // before the cursor is read.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Queues one song_id update per map entry, from key to value, and returns the batch results
     * from BatchOperationUtil. Entries whose old and new ids are equal are skipped: {5→9, 7→7}
     * yields a single operation. No userid condition is added.
     */
    public static ArrayList<ContentProviderResult> batchReplaceSongIds(HashMap<Long, Long> pairs) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (Map.Entry<Long, Long> entry : pairs.entrySet()) {
            long oldId = entry.getKey();
            long newId = entry.getValue();
            if (oldId == newId) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("song_id", Long.valueOf(newId));
            ContentProviderOperation operation = ContentProviderOperation
                    .newUpdate(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI)
                    .withValues(values)
                    .withSelection("song_id = ?",
                            new String[]{String.valueOf(oldId)}).build();
            operations.add(operation);
        }

        return BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
    }

    /**
     * Base values for a new row: user, song and cloud ids, names, the mix id, quality, duration
     * and size. The two hashes are added only when non-empty and are stored in lower case. The
     * optional columns follow, and batchInsertUploadFiles adds its upload columns on top.
     */
    @NonNull
    private static ContentValues buildValues(MusicCloudFile uploadFile) {
        ContentValues cv = new ContentValues();
        cv.put("userid", Long.valueOf(UserVipHelper.getLoginUserId()));
        cv.put("song_id", Long.valueOf(uploadFile.getSongId()));
        cv.put("cloud_file_id", Long.valueOf(uploadFile.getCloudFileId()));
        cv.put("track_name", uploadFile.getTrackName());
        cv.put("ext", uploadFile.getExtName());
        cv.put("singer_name", uploadFile.getSingerName());
        if (!TextUtils.isEmpty(uploadFile.getHashValue())) {
            cv.put("hash_value", uploadFile.getHashValue().toLowerCase());
        }
        if (!TextUtils.isEmpty(uploadFile.getFileHash())) {
            cv.put("file_hash", uploadFile.getFileHash().toLowerCase());
        }
        cv.put("mix_id", Long.valueOf(uploadFile.getMixId()));
        cv.put("quality_type", Integer.valueOf(uploadFile.getQualityType()));
        cv.put("time_Len", Long.valueOf(uploadFile.getDuration()));
        cv.put("file_size", Long.valueOf(uploadFile.getFileSize()));
        putOptionalColumns(cv, uploadFile);
        return cv;
    }

    /**
     * Deletes the login user's rows whose cloud_file_id is in the given list, whatever their
     * status. The user id and the list go into the SQL text verbatim, so cloudFileIds must be
     * comma-separated numbers as joinCloudFileIds builds them: "11,12" becomes "cloud_file_id in (
     * 11,12 )". Any exception is logged and 0 returned.
     */
    public static int deleteByCloudFileIds(String cloudFileIds) {
        int count = 0;
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        String userId = String.valueOf(UserVipHelper.getLoginUserId());

        StringBuffer where = new StringBuffer("userid");
        where.append(" =  ").append(userId).append(" and ").append("cloud_file_id")
                .append(" in ( ").append(cloudFileIds).append(" )");
        Cursor c = null;
        try {
            count = resolver.delete(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, where.toString(), null);
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            CursorUtils.closeQuietly(c);
        }
        if (DebugLog.isDebug) {
            DebugLog.log("zhpu_mcloud", "del count : " + count + " where " + where);
        }

        return count;
    }

    /**
     * 删除云端已有的文件
     */
    public static int deleteDuplicates(MusicCloudFile sci) {
        // A null file deletes nothing and reports 0.
        if (sci == null)
            return 0;

        int count = 0;
        final long songId = sci.getSongId();
        final long cloudFileId = sci.getCloudFileId();
        long mixId = sci.getMixId();

        String arg;
        // The key follows the file's identity. A mix id above 0 matches rows with that mix id;
        // otherwise rows with the same song id and no mix id (mix_id of 0 or less) match.
        if (mixId > 0) {
            arg = "mix_id" + " =  " + mixId;
        } else {
            arg = "song_id" + " = " + songId + " and "
                    + "mix_id" + " <= 0 ";
        }
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        // Only finished rows (status 3) are removed, and the row carrying the file's own
        // cloud_file_id is kept. For example, mix id 42 and cloud id 7 delete the user's status-3
        // rows with mix_id 42 except the one with cloud_file_id 7.
        StringBuffer where = new StringBuffer("userid");
        where.append(" = ? ").append(" and ").append(arg).append(" and ")
                .append("cloud_file_id").append(" != ?").append(" and ")
                .append("upload_status")
                .append(" = ").append(3);
        Cursor c = null;
        try {
            count = resolver.delete(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, where.toString(), new String[]{
                    String.valueOf(UserVipHelper.getLoginUserId()),
                    String.valueOf(cloudFileId)});
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            CursorUtils.closeQuietly(c);
        }
        if (DebugLog.isDebug) {
            DebugLog.log("zhpu_mcloud", "del path count : " + count);
        }

        return count;
    }

    /**
     * 删除未完成的文件
     */
    public static void deleteNonUploaded(List<MusicCloudUploadFile> files) {
        // Queues one delete per file for the login user's rows that are not at status 3, keyed as
        // in deleteDuplicates: by mix id when above 0, else by song id among rows with mix_id of 0
        // or less. Any exception, including one from the batch, is logged and swallowed.
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < files.size(); i++) {
                final long songId = files.get(i).getSongId();
                final long mixId = files.get(i).getMixId();

                String arg;
                if (mixId > 0) {
                    arg = "mix_id" + " = " + mixId;
                } else {
                    arg = "song_id" + " = " + songId + " and "
                            + "mix_id" + " <= 0 ";
                }
                StringBuffer where = new StringBuffer("userid");
                where.append(" = ? ").append(" and ").append(arg)
                        .append(" and ")
                        .append("upload_status")
                        .append(" != ").append(3);

                ContentProviderOperation operation = ContentProviderOperation
                        .newDelete(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI)
                        .withSelection(where.toString(),
                                new String[]{String.valueOf(UserVipHelper.getLoginUserId())}).build();
                operations.add(operation);
            }
            BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 删除未上传的文件
     */
    public static int deleteUploadFile(MusicCloudUploadFile sci, boolean checkStatus) {
        // Chooses the key in the order file path, row id, mix id, hash value. For example, an
        // empty path, row id 0 and mix id 8 leads to deleteByMixId(8, checkStatus). The file-path
        // branch ignores checkStatus, and a file with none of the four keys returns -1 without
        // touching the table.
        if (!TextUtils.isEmpty(sci.getFilePath())) {
            return deleteByFilePath(sci.getFilePath());
        } else if (sci.getRowId() > 0) {
            return deleteById(sci.getRowId(), checkStatus);
        } else if (sci.getMixId() > 0) {
            return deleteByMixId(sci.getMixId(), checkStatus);
        } else if (!TextUtils.isEmpty(sci.getHashValue())) {
            return deleteByHash(sci.getHashValue(), checkStatus);
        }
        return -1;
    }

    /**
     * Deletes the login user's row with the given _id. With checkStatus true, a row at status 3 is
     * kept and the method returns 0 for it. Any exception is logged and 0 returned.
     */
    public static int deleteById(long id, boolean checkStatus) {
        int count = 0;
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();

        StringBuffer where = new StringBuffer("userid");
        where.append(" = ? ")
                .append(" and ")
                .append("_id")
                .append(" =  ? ");
        if (checkStatus) {
            where.append(" and ")
                    .append("upload_status")
                    .append(" != ")
                    .append(3);
        }
        try {
            count = resolver.delete(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, where.toString(),
                    new String[]{String.valueOf(UserVipHelper.getLoginUserId()), String.valueOf(id)});
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        if (DebugLog.isDebug) {
            DebugLog.log("zhpu_mcloud", "del path count : " + count);
        }

        return count;
    }

    /**
     * Matches hash_value only among rows whose mix_id is exactly 0. Rows with a negative mix id
     * are not matched here, though deleteDuplicates and deleteNonUploaded treat them as lacking a
     * mix id.
     */
    public static int deleteByHash(String hash, boolean checkStatus) {
        int count = 0;
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();

        StringBuffer where = new StringBuffer("userid");
        where.append(" = ? ")
                .append(" and ")
                .append("mix_id")
                .append(" = ")
                .append(" 0 ")
                .append(" and ")
                .append("hash_value")
                .append(" =  ? ");
        if (checkStatus) {
            where.append(" and ")
                    .append("upload_status")
                    .append(" != ")
                    .append(3);
        }
        try {
            count = resolver.delete(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, where.toString(),
                    new String[]{String.valueOf(UserVipHelper.getLoginUserId()), hash});
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        if (DebugLog.isDebug) {
            DebugLog.log("zhpu_mcloud", "del path count : " + count);
        }

        return count;
    }

    /**
     * Deletes the login user's rows with the given mix id; with checkStatus true, status-3 rows
     * are left in place.
     */
    public static int deleteByMixId(long mixId, boolean checkStatus) {
        int count = 0;
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();

        StringBuffer where = new StringBuffer("userid");
        where.append(" = ? ")
                .append(" and ")
                .append("mix_id")
                .append(" =  ? ");
        if (checkStatus) {
            where.append(" and ")
                    .append("upload_status")
                    .append(" != ")
                    .append(3);
        }
        try {
            count = resolver.delete(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, where.toString(),
                    new String[]{String.valueOf(UserVipHelper.getLoginUserId()), String.valueOf(mixId)});
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        if (DebugLog.isDebug) {
            DebugLog.log("zhpu_mcloud", "del path count : " + count);
        }

        return count;
    }

    /**
     * Matches on file_path alone, with no status condition, so a finished row with the same path
     * is deleted too. String.valueOf turns a null path into the text "null", which is then matched
     * literally.
     */
    public static int deleteByFilePath(String path) {
        int count = 0;
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();

        StringBuffer where = new StringBuffer("userid");
        where.append(" = ? ").append(" and ").append("file_path").append(" =  ? ");
        try {
            count = resolver.delete(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, where.toString(),
                    new String[]{String.valueOf(UserVipHelper.getLoginUserId()), String.valueOf(path)});
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        if (DebugLog.isDebug) {
            DebugLog.log("zhpu_mcloud", "del path count : " + count);
        }

        return count;
    }

    /**
     * Removes every row of the login user that is not at status 3, leaving only finished cloud
     * entries, and returns the number deleted.
     */
    public static int deleteAllNonUploaded() {
        int count = 0;
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();

        StringBuffer where = new StringBuffer("userid");
        where.append(" = ? ")
                .append(" and ")
                .append("upload_status")
                .append(" != ")
                .append(3);
        try {
            count = resolver.delete(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, where.toString(),
                    new String[]{String.valueOf(UserVipHelper.getLoginUserId())});
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        if (DebugLog.isDebug) {
            DebugLog.log("zhpu_mcloud", "del path count : " + count);
        }

        return count;
    }

    /**
     * 按数据库id批量删除未上传完成的文件
     */
    public static void deleteByIdsBatch(List<MusicCloudUploadFile> files) {
        // Queues one delete per file by row id, each limited to rows of the login user that are
        // not at status 3. The row id is written into the SQL text, while the user id is bound as
        // an argument.
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < files.size(); i++) {
                final long id = files.get(i).getRowId();

                String arg;
                arg = "_id" + " = " + id;
                StringBuffer where = new StringBuffer("userid");
                where.append(" = ? ").append(" and ").append(arg)
                        .append(" and ")
                        .append("upload_status")
                        .append(" != ").append(3);

                ContentProviderOperation operation = ContentProviderOperation
                        .newDelete(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI)
                        .withSelection(where.toString(),
                                new String[]{String.valueOf(UserVipHelper.getLoginUserId())}).build();
                operations.add(operation);
            }
            BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Moves the login user's rows at status 0 or 1 to status 4 and returns the number changed. For
     * example, three rows at 0, one at 1 and one at 2 give 4. Nothing here catches an exception
     * from update.
     */
    public static int markPendingAsFailed() {
        final StringBuffer where = new StringBuffer("userid")
                .append(" = ? ").append(" and ").append("upload_status").append(" in ( ")
                .append(0).append(", ").append(1).append(")");
        ContentValues values = new ContentValues(1);
        values.put("upload_status", Integer.valueOf(4));
        return KGCommonApplication.getContext().getContentResolver()
                .update(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, values, where.toString(), new String[]{String.valueOf(UserVipHelper.getLoginUserId())});
    }

    /**
     * All of the login user's rows that are not at status 3, with no pause filter and no
     * local-file filter (-100 disables the latter).
     */
    public static ArrayList<MusicCloudUploadFile> getUploadingFiles() {
        return queryUploadingFiles(false, -100L);
    }

    /**
     * The user's upload rows still queued (any status but 3) with that row id; a row id of 0 or less
     * (the task was given none) filters nothing, as -100 does for the local file id.
     */
    public static ArrayList<MusicCloudUploadFile> queryUploadFiles(long rowId) {
        ArrayList<MusicCloudUploadFile> files = queryUploadingFiles(false, -100L);
        if (rowId <= 0) {
            return files;
        }
        // The filtering happens in memory, after every queued row has been loaded and built. For
        // rowId 15 the result holds at most the rows whose _id is 15.
        ArrayList<MusicCloudUploadFile> result = new ArrayList<MusicCloudUploadFile>();
        for (MusicCloudUploadFile file : files) {
            if (file.getRowId() == rowId) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * A localFileId of -100 is the no-filter value, so passing it returns every queued row.
     */
    public static ArrayList<MusicCloudUploadFile> getUploadingFilesByLocalFileId(long localFileId) {
        return queryUploadingFiles(false, localFileId);
    }

    /**
     * With pause false this is the same query as getUploadingFiles. With true it also drops paused
     * rows and rows whose upload_error is -5 or -9.
     */
    public static ArrayList<MusicCloudUploadFile> getUploadingFilesByPause(boolean pause) {
        return queryUploadingFiles(pause, -100L);
    }

    /**
     * @param localFileId 为 -100 时不按本地文件id过滤
     */
    public static ArrayList<MusicCloudUploadFile> queryUploadingFiles(boolean pause, long localFileId) {
        final ArrayList<MusicCloudUploadFile> list = new ArrayList<MusicCloudUploadFile>();
        final ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        StringBuffer where = new StringBuffer("userid");
        where.append(" = ? ").append(" and ").append("upload_status")
                .append(" != ").append(3);
        // is_pause = 0 keeps only rows that are not paused; the two error codes are excluded by
        // value.
        if (pause) {
            where.append(" and ").append("is_pause").append(" = 0").append(" and ")
                    .append("upload_error").append(" != ").append(-5)
                    .append(" and ").append("upload_error").append(" != ").append(-9);
        }
        // The local_file_id placeholder is appended only for a real id, and the query below passes
        // a second argument only in the same case, so the count of "?" always matches the count of
        // arguments.
        if (localFileId != -100L) {
            where.append(" and ").append("local_file_id").append(" = ? ");
        }
        Cursor c = null;
        try {
            if (DebugLog.isDebug) {
                DebugLog.log("cwf_debug_cloud_music", "getUploadingMusicCloudFiles  where:" + where.toString()
                        + "  \n userId:" + UserVipHelper.getLoginUserId());
            }
            if (localFileId != -100L) {
                c = ContactsMonitor.query(resolver, MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, null, where.toString(), new String[]{
                        String.valueOf(UserVipHelper.getLoginUserId()), String.valueOf(localFileId)
                }, null);
            } else {
                c = ContactsMonitor.query(resolver, MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, null, where.toString(), new String[]{
                        String.valueOf(UserVipHelper.getLoginUserId())}, null);
            }
            if (c != null) {
                while (c.moveToNext()) {
                    MusicCloudUploadFile sci = new MusicCloudUploadFile();
                    sci.setSongId(c.getLong(c.getColumnIndexOrThrow("song_id")));// 本地song_id
                    // Album, file-name, new mix id, fsid, dlink and local-id columns are read
                    // first through the detected flags. The core columns that follow are read with
                    // getColumnIndexOrThrow, so a missing one throws.
                    readOptionalColumns(c, sci);
                    if (hasExtParams()) {
                        sci.setExtParams(c.getString(c.getColumnIndexOrThrow("ext_params")));
                    }
                    // rowid
                    sci.setRowId(c.getLong(c.getColumnIndexOrThrow("_id")));
                    // 云端歌曲id
                    sci.setCloudFileId(c.getLong(c.getColumnIndexOrThrow("cloud_file_id")));
                    // 云端歌名
                    sci.setTrackName(c.getString(c.getColumnIndexOrThrow("track_name")));
                    // 云端后缀名
                    sci.setExtName(c.getString(c.getColumnIndexOrThrow("ext")));
                    // 云端后缀名
                    sci.setCloudExtName(c.getString(c.getColumnIndexOrThrow("ext")));
                    // 云端歌手
                    sci.setSingerName(c.getString(c.getColumnIndexOrThrow("singer_name")));
                    // 文件hash
                    sci.setHashValue(c.getString(c.getColumnIndexOrThrow("hash_value")));
                    // 云端文件hash
                    sci.setFileHash(c.getString(c.getColumnIndexOrThrow("file_hash")));
                    // 云端id
                    sci.setMixId(c.getLong(c.getColumnIndexOrThrow("mix_id")));
                    // 云端文件质量
                    sci.setQualityType(c.getInt(c.getColumnIndexOrThrow("quality_type")));
                    // 歌曲时长
                    sci.setDuration(c.getLong(c.getColumnIndexOrThrow("time_Len")));
                    // 文件路径
                    sci.setFilePath(c.getString(c.getColumnIndexOrThrow("file_path")));
                    // 上传状态
                    sci.setStatus(c.getInt(c.getColumnIndexOrThrow("upload_status")));
                    // 上传错误
                    sci.setErrorCode(c.getInt(c.getColumnIndexOrThrow("upload_error")));
                    // 上传网络中的错误
                    sci.setUploadNetErrorCode(c.getInt(c.getColumnIndexOrThrow("upload_net_error_code")));
                    // 上传进度
                    sci.setUploadedBytes(c.getLong(c.getColumnIndexOrThrow("uploaded_length")));
                    sci.setUploadId(c.getLong(c.getColumnIndexOrThrow("upload_id")));
                    // 上传host
                    sci.setHost(c.getString(c.getColumnIndexOrThrow("upload_host")));
                    // 文件大小
                    sci.setFileSize(c.getLong(c.getColumnIndexOrThrow("file_size")));
                    // 是否暂停
                    sci.setPause(c.getInt(c.getColumnIndexOrThrow("is_pause")) == 1);

                    sci.setSongId(c.getLong(c.getColumnIndexOrThrow("song_id")));// 本地song_id

                    if (hasDiskFsid()) {
                        sci.setDiskFsid(c.getLong(c.getColumnIndexOrThrow("disk_fsid")));
                    }

                    if (hasFileDlink()) {
                        sci.setFileDlink(c.getString(c.getColumnIndexOrThrow("file_dlink")));
                    }
                    if (hasLocalFileId()) {
                        sci.setLocalFileId(c.getLong(c.getColumnIndexOrThrow("local_file_id")));
                    }

                    list.add(sci);
                }
            }
        } catch (Exception e) {
            // An exception stops the loop. The rows built so far are returned, and the cursor is
            // still closed.
            DebugLog.logException(e);
        } finally {
            CursorUtils.closeQuietly(c);
        }
        return list;
    }

    /**
     * 拼接云端id
     */
    public static String joinCloudFileIds(List<? extends MusicCloudFile> list) {
        // Joins the cloud file ids with commas, skipping null entries, and removes the trailing
        // comma. For example, [11, null, 12] gives "11,12". An empty list or a list of only nulls
        // gives "".
        StringBuilder sb = new StringBuilder();
        if (list.size() > 0) {
            for (MusicCloudFile file : list) {
                if (file != null) {
                    sb.append(file.getCloudFileId()).append(",");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Sorts each file into the first group whose key it has, in the order path, row id, mix id,
     * hash, and skips files with none. Each non-empty group is applied as its own batch in that
     * order, under the given userId rather than the login user.
     */
    public static void updateByType(List<MusicCloudUploadFile> list, boolean clearPause, long userId) {
        List<MusicCloudUploadFile> pathList = new ArrayList<MusicCloudUploadFile>();
        List<MusicCloudUploadFile> idList = new ArrayList<MusicCloudUploadFile>();
        List<MusicCloudUploadFile> mixIdList = new ArrayList<MusicCloudUploadFile>();
        List<MusicCloudUploadFile> hashList = new ArrayList<MusicCloudUploadFile>();

        for (MusicCloudUploadFile file : list) {
            if (!TextUtils.isEmpty(file.getFilePath())) {
                pathList.add(file);
            } else if (file.getRowId() > 0) {
                idList.add(file);
            } else if (file.getMixId() > 0) {
                mixIdList.add(file);
            } else if (!TextUtils.isEmpty(file.getHashValue())) {
                hashList.add(file);
            }
        }
        if (!pathList.isEmpty()) {
            updateByFilePathBatch(pathList, clearPause, userId);
        }
        if (!idList.isEmpty()) {
            updateByIdBatch(idList, clearPause, userId);
        }
        if (!mixIdList.isEmpty()) {
            updateByMixIdBatch(mixIdList, clearPause, userId);
        }
        if (!hashList.isEmpty()) {
            updateByHashBatch(hashList, clearPause, userId);
        }
    }

    /**
     * The single-file wrappers each put one file in a list and use the current login user id.
     * Their rows therefore match the same selection as the batch method they call.
     */
    public static void updateById(MusicCloudUploadFile sci, boolean clearPause) {
        List<MusicCloudUploadFile> list = new ArrayList<MusicCloudUploadFile>();
        list.add(sci);
        updateByIdBatch(list, clearPause, UserVipHelper.getLoginUserId());
    }

    public static void updateByHash(MusicCloudUploadFile sci, boolean clearPause) {
        List<MusicCloudUploadFile> list = new ArrayList<MusicCloudUploadFile>();
        list.add(sci);
        updateByHashBatch(list, clearPause, UserVipHelper.getLoginUserId());
    }

    public static void updateByMixId(MusicCloudUploadFile sci, boolean clearPause) {
        List<MusicCloudUploadFile> list = new ArrayList<MusicCloudUploadFile>();
        list.add(sci);
        updateByMixIdBatch(list, clearPause, UserVipHelper.getLoginUserId());
    }

    public static void updateByFilePath(MusicCloudUploadFile sci, boolean clearPause) {
        List<MusicCloudUploadFile> list = new ArrayList<MusicCloudUploadFile>();
        list.add(sci);
        updateByFilePathBatch(list, clearPause, UserVipHelper.getLoginUserId());
    }

    /**
     * Picks the update key in the same order as deleteUploadFile. A file with no path, no positive
     * row id or mix id, and no hash is not written at all.
     */
    public static void updateUploadFile(MusicCloudUploadFile sci, boolean clearPause) {
        if (!TextUtils.isEmpty(sci.getFilePath())) {
            updateByFilePath(sci, clearPause);
        } else if (sci.getRowId() > 0) {
            updateById(sci, clearPause);
        } else if (sci.getMixId() > 0) {
            updateByMixId(sci, clearPause);
        } else if (!TextUtils.isEmpty(sci.getHashValue())) {
            updateByHash(sci, clearPause);
        }
    }

    /**
     * Values for updating a queued row. Ids, names, hashes, sizes and progress are added only when
     * positive or non-empty, so a partly filled object does not blank stored data. Quality, upload
     * status, error code and net error code are always written, so zero values do overwrite.
     * Hashes are stored in lower case.
     */
    private static ContentValues buildUploadValues(MusicCloudUploadFile sci, boolean clearPause) {
        ContentValues cv = new ContentValues();
        if (sci.getMixId() > 0) {
            cv.put("mix_id", Long.valueOf(sci.getMixId()));
        }
        if (!TextUtils.isEmpty(sci.getTrackName())) {
            cv.put("track_name", sci.getTrackName());
        }
        if (!TextUtils.isEmpty(sci.getExtName())) {
            cv.put("ext", sci.getExtName());
        }
        if (!TextUtils.isEmpty(sci.getSingerName())) {
            cv.put("singer_name", sci.getSingerName());
        }
        if (!TextUtils.isEmpty(sci.getHashValue())) {
            cv.put("hash_value", sci.getHashValue().toLowerCase());
        }
        if (!TextUtils.isEmpty(sci.getFileHash())) {
            cv.put("file_hash", sci.getFileHash().toLowerCase());
        }
        cv.put("quality_type", Integer.valueOf(sci.getQualityType()));
        if (sci.getDuration() > 0) {
            cv.put("time_Len", Long.valueOf(sci.getDuration()));
        }
        if (sci.getCloudFileId() > 0) {
            cv.put("cloud_file_id", Long.valueOf(sci.getCloudFileId()));
        }
        if (sci.getAudioId() > 0) {
            cv.put("audio_id", Long.valueOf(sci.getAudioId()));
        }
        if (sci.getFileSize() > 0) {
            cv.put("file_size", Long.valueOf(sci.getFileSize()));
        }
        if (!TextUtils.isEmpty(sci.getUploadHost())) {
            cv.put("upload_host", sci.getUploadHost());
        }
        if (sci.getUploadedBytes() > 0) {
            cv.put("uploaded_length", Long.valueOf(sci.getUploadedBytes()));
        }
        if (sci.getUploadId() > 0) {
            cv.put("upload_id", Long.valueOf(sci.getUploadId()));
        }
        if (!TextUtils.isEmpty(sci.getFileName())) {
            cv.put("file_name", sci.getFileName());
        }
        // putOptionalColumns adds the detected optional columns after the fields above. Its
        // numeric columns are written whenever present in the table, even when the object holds 0.
        putOptionalColumns(cv, sci);

        cv.put("upload_status", sci.getStatus());
        cv.put("upload_error", sci.getErrorCode());
        // is_pause is written only when clearPause is set, and then takes the file's current pause
        // state. Without it the stored pause flag is left as it was.
        if (clearPause) {
            cv.put("is_pause", Boolean.valueOf(sci.isPause()));
        }
        if (sci.getSongId() > 0) {
            cv.put("song_id", Long.valueOf(sci.getSongId()));
        }

        cv.put("upload_net_error_code", sci.getUploadNetErrorCode());
        return cv;
    }

    /**
     * One selection string is built before the loop and shared by every operation; only the bound
     * user id and hash differ. It matches rows with mix_id exactly 0 that are not at status 3, so
     * finished entries are never changed here.
     */
    public static void updateByHashBatch(List<MusicCloudUploadFile> list, boolean clearPause, long userId) {
        StringBuffer where = new StringBuffer("userid");//第一个参数
        where.append(" = ? ")
                .append(" and ")
                .append("hash_value")
                .append(" =  ? ")
                .append(" and ")
                .append("mix_id")
                .append(" = ")
                .append(" 0 ")
                .append(" and ")
                .append("upload_status")
                .append(" !=  ")
                .append(3);
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < list.size(); i++) {
                MusicCloudUploadFile file = list.get(i);
                ContentValues cv = buildUploadValues(file, clearPause);
                ContentProviderOperation operation = ContentProviderOperation
                        .newUpdate(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI)
                        .withValues(cv)
                        .withSelection(
                                where.toString(),
                                new String[]{String.valueOf(userId), String.valueOf(file.getHashValue())}).build();
                operations.add(operation);
            }
            // Exceptions from building values or from the batch are logged and swallowed, so the
            // caller gets no sign that a row was not updated.
            BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Updates each file's row by _id, under the given user and only while the row is not at status
     * 3. For example, row 15 already at status 3 stays unchanged.
     */
    public static void updateByIdBatch(List<MusicCloudUploadFile> list, boolean clearPause, long userId) {
        StringBuffer where = new StringBuffer("userid");//第一个参数
        where.append(" = ? ")
                .append(" and ")
                .append("_id")
                .append(" =  ? ")
                .append(" and ")
                .append("upload_status")
                .append(" !=  ")
                .append(3);
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < list.size(); i++) {
                MusicCloudUploadFile file = list.get(i);
                ContentValues cv = buildUploadValues(file, clearPause);
                ContentProviderOperation operation = ContentProviderOperation
                        .newUpdate(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI)
                        .withValues(cv)
                        .withSelection(
                                where.toString(),
                                new String[]{String.valueOf(userId), String.valueOf(file.getRowId())}).build();
                operations.add(operation);
            }
            BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Updates rows by mix id for the given user, skipping rows at status 3. Every not-yet-finished
     * row sharing a file's mix id receives that file's values.
     */
    public static void updateByMixIdBatch(List<MusicCloudUploadFile> list, boolean clearPause, long userId) {
        StringBuffer where = new StringBuffer("userid");//第一个参数
        where.append(" = ? ")
                .append(" and ")
                .append("mix_id")
                .append(" =  ? ")
                .append(" and ")
                .append("upload_status")
                .append(" !=  ")
                .append(3);
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < list.size(); i++) {
                MusicCloudUploadFile file = list.get(i);
                ContentValues cv = buildUploadValues(file, clearPause);
                ContentProviderOperation operation = ContentProviderOperation
                        .newUpdate(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI)
                        .withValues(cv)
                        .withSelection(
                                where.toString(),
                                new String[]{String.valueOf(userId), String.valueOf(file.getMixId())}).build();
                operations.add(operation);
            }
            BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Updates rows by file path for the given user, skipping rows at status 3. String.valueOf
     * makes a null path match the literal text "null".
     */
    public static void updateByFilePathBatch(List<MusicCloudUploadFile> list, boolean clearPause, long userId) {
        StringBuffer where = new StringBuffer("userid");//第一个参数
        where.append(" = ? ")
                .append(" and ")
                .append("file_path")
                .append(" =  ? ")
                .append(" and ")
                .append("upload_status")
                .append(" !=  ")
                .append(3);
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < list.size(); i++) {
                MusicCloudUploadFile file = list.get(i);
                ContentValues cv = buildUploadValues(file, clearPause);
                ContentProviderOperation operation = ContentProviderOperation
                        .newUpdate(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI)
                        .withValues(cv)
                        .withSelection(
                                where.toString(),
                                new String[]{String.valueOf(userId), String.valueOf(file.getFilePath())}).build();
                operations.add(operation);
            }

            BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Clears the resumable upload state (host to "", uploaded length and upload id to 0) for the
     * login user's rows with each file's path. No status condition applies, so finished rows with
     * the same path are reset too.
     */
    public static void resetUploadProgress(List<MusicCloudUploadFile> list) {
        StringBuffer where = new StringBuffer("userid");//第一个参数
        where.append(" = ? ")
                .append(" and ")
                .append("file_path")
                .append(" =  ? ");
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < list.size(); i++) {
                MusicCloudUploadFile file = list.get(i);
                ContentValues cv = new ContentValues();
                cv.put("upload_host", "");
                cv.put("uploaded_length", 0);
                cv.put("upload_id", 0);
                ContentProviderOperation operation = ContentProviderOperation
                        .newUpdate(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI)
                        .withValues(cv)
                        .withSelection(
                                where.toString(),
                                new String[]{String.valueOf(UserVipHelper.getLoginUserId()), String.valueOf(file.getFilePath())}).build();
                operations.add(operation);
            }

            BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Writes the eight computed pinyin and digit name fields back for each file. The login user id
     * and the song id are written into the selection text, so every row of that user with that
     * song id gets the same names. Null entries are skipped, and a null or empty list does
     * nothing.
     */
    public static void updatePinyinNames(ArrayList<MusicCloudFile> files) {
        if (files != null && files.size() > 0) {
            ContentValues cv = new ContentValues();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < files.size(); i++) {
                MusicCloudFile file = files.get(i);
                if (file != null) {
                    cv.put("singer_pinyin_name", file.getSingerPinyinName());
                    cv.put("singer_pinyin_name_simple", file.getSingerPinyinNameSimple());
                    cv.put("singer_digit_name", file.getSingerDigitName());
                    cv.put("singer_digit_name_simple", file.getSingerDigitNameSimple());

                    cv.put("song_pinyin_name", file.getSongPinyinName());
                    cv.put("song_pinyin_name_simple", file.getSongPinyinNameSimple());
                    cv.put("song_digit_name", file.getSongDigitName());
                    cv.put("song_digit_name_simple", file.getSongDigitNameSimple());

                    long uid = UserVipHelper.getLoginUserId();
                    long songId = file.getSongId();
                    ContentProviderOperation operation = ContentProviderOperation
                            .newUpdate(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI)
                            .withValues(cv)
                            .withSelection("userid" + "=" + uid + " AND " + "song_id" + "=" + songId,
                                    null).build();
                    operations.add(operation);
                }
            }
            BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
        }
    }

    private static void onFilesLoaded(ArrayList<MusicCloudFile> files) {
    }

    /**
     * Deletes the login user's rows with the given status and returns the count. For example, 3
     * removes finished entries. Both values go into the SQL text, and any exception is logged and
     * 0 returned.
     */
    public static int deleteByUploadStatus(int uploadStatus) {
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        String userId = String.valueOf(UserVipHelper.getLoginUserId());

        StringBuffer where = new StringBuffer("userid");
        where.append(" =  ").append(userId).append(" and ").append("upload_status")
                .append(" = ").append(uploadStatus);
        Cursor c = null;
        try {
            return resolver.delete(MusicCloudMigrations.MUSIC_CLOUD_CONTENT_URI, where.toString(), null);
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            CursorUtils.closeQuietly(c);
        }
        return 0;
    }


}
