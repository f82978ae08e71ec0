/*
 * Reads and writes lyric records in the lyriclist table through the app's content resolver,
 * converting between LyricListBean and table rows. toContentValues and fromCursor mirror each
 * other over the same column names, so a bean written by insert reads back with the same fields.
 * putAuthors and splitToList pair up in the same way to store the author list as four
 * semicolon-terminated text columns. Lookups return the first matching row or null, and most
 * writes catch and print their exceptions instead of throwing, so a failure shows up only as -1,
 * null, false or no change.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.lyric.entiy.LyricListBean;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.Iterator;

public class LyricListDao {
    /**
     * Builds the row for insert. Several bean fields go into columns whose names differ from the
     * field: priority goes to lyric_audit_status, the download URL to lyric_song_name, the file
     * size to lyric_song_duration, and so on. fromCursor reads the same columns back, so changing
     * one side means changing the other.
     */
    private static ContentValues toContentValues(LyricListBean lyricListBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("lyric_id", Integer.valueOf(lyricListBean.getLyricId()));
        contentValues.put("is_user_set", Integer.valueOf(lyricListBean.isUserSet() ? 1 : 0));
        contentValues.put("is_user_closed", Integer.valueOf(lyricListBean.isUserClosed() ? 1 : 0));
        contentValues.put("default_offset", Long.valueOf(lyricListBean.getOffset()));
        contentValues.put("lyric_file_name", lyricListBean.getFileName());
        // The time is stored as whatever text the bean holds; getLastDownloadTime later parses it
        // as a long.
        contentValues.put("last_download_time", lyricListBean.getLastDownTime());
        contentValues.put("recommend_heat", lyricListBean.getRecommendHeat());
        contentValues.put("lyric_song_hash", lyricListBean.getHash());
        contentValues.put("lyric_audit_status", Integer.valueOf(lyricListBean.getPriority()));
        contentValues.put("lyric_upload_status", Integer.valueOf(lyricListBean.getDownloadCount()));
        contentValues.put("lyric_song_name", lyricListBean.getDownloadUrl());
        contentValues.put("lyric_artist_name", lyricListBean.getSavePath());
        contentValues.put("lyric_song_display_name", lyricListBean.getSingerName());
        contentValues.put("lyric_song_duration", Long.valueOf(lyricListBean.getFileSize()));
        // Authors are added only when the list is non-empty; otherwise the four author columns are
        // left out of the row.
        putAuthors(contentValues, lyricListBean.getAuthors());
        return contentValues;
    }

    /**
     * Flattens the authors into four parallel strings, one per column, with a semicolon after each
     * value. For two authors with ids 7 and 9, lyric_user_id becomes "7;9;". Only position ties a
     * nickname to its avatar, date and id, so all four strings must be built in the same loop. A
     * null or empty list puts nothing.
     */
    public static void putAuthors(ContentValues contentValues, ArrayList<LyricAuthorBean> authors) {
        if (authors == null || authors.size() <= 0) {
            return;
        }
        StringBuilder userIds = new StringBuilder();
        StringBuilder nickNames = new StringBuilder();
        StringBuilder dates = new StringBuilder();
        StringBuilder avatars = new StringBuilder();
        Iterator<LyricAuthorBean> it = authors.iterator();
        while (it.hasNext()) {
            LyricAuthorBean author = it.next();
            // A null value is appended as the text "null", and a value that contains a semicolon
            // is split into two entries when it is read back.
            userIds.append(author.getUserId());
            userIds.append(";");
            nickNames.append(author.getNickName());
            nickNames.append(";");
            dates.append(author.getDate());
            dates.append(";");
            avatars.append(author.getAvatar());
            avatars.append(";");
        }
        contentValues.put("lyric_user_id", userIds.toString());
        contentValues.put("lyric_user_nick_name", nickNames.toString());
        contentValues.put("lyric_user_date", dates.toString());
        contentValues.put("lyric_user_nick_avatar", avatars.toString());
    }

    /**
     * Reverses putAuthors for one column. Null or empty text gives null, not an empty list.
     * String.split drops trailing empty strings, so the final semicolon adds no entry: "7;9;"
     * gives [7, 9], while "a;;b;" keeps the empty string in the middle and gives three entries.
     * Any exception is reported and also gives null.
     */
    public static ArrayList<String> splitToList(String text) {
        try {
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            String[] split = text.split(";");
            ArrayList<String> items = new ArrayList<>();
            for (int i = 0; i < split.length; i++) {
                items.add(split[i]);
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report();
            return null;
        }
    }

    /**
     * Maps the current cursor row back to a bean, so the cursor must already be on a row.
     * getColumnIndexOrThrow makes a missing column throw, and the find methods catch that and
     * return null.
     */
    private static LyricListBean fromCursor(Cursor cursor) {
        LyricListBean lyricListBean = new LyricListBean();
        lyricListBean.setLyricId(cursor.getInt(cursor.getColumnIndexOrThrow("lyric_id")));
        lyricListBean.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("lyric_file_name")));
        lyricListBean.setLastDownTime(cursor.getString(cursor.getColumnIndexOrThrow("last_download_time")));
        lyricListBean.setRecommendHeat(cursor.getString(cursor.getColumnIndexOrThrow("recommend_heat")));
        lyricListBean.setUserSet(cursor.getInt(cursor.getColumnIndexOrThrow("is_user_set")) == 1);
        lyricListBean.setUserClosed(cursor.getInt(cursor.getColumnIndexOrThrow("is_user_closed")) == 1);
        lyricListBean.setOffset(cursor.getLong(cursor.getColumnIndexOrThrow("default_offset")));
        lyricListBean.setHash(cursor.getString(cursor.getColumnIndexOrThrow("lyric_song_hash")));
        lyricListBean.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("lyric_audit_status")));
        lyricListBean.setDownloadCount(cursor.getInt(cursor.getColumnIndexOrThrow("lyric_upload_status")));
        lyricListBean.setSavePath(cursor.getString(cursor.getColumnIndexOrThrow("lyric_artist_name")));
        lyricListBean.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("lyric_song_name")));
        lyricListBean.setSingerName(cursor.getString(cursor.getColumnIndexOrThrow("lyric_song_display_name")));
        lyricListBean.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("lyric_song_duration")));
        ArrayList<String> nickNames = splitToList(cursor.getString(cursor.getColumnIndexOrThrow("lyric_user_nick_name")));
        ArrayList<String> avatars = splitToList(cursor.getString(cursor.getColumnIndexOrThrow("lyric_user_nick_avatar")));
        ArrayList<String> dates = splitToList(cursor.getString(cursor.getColumnIndexOrThrow("lyric_user_date")));
        // String.valueOf turns a NULL column into the text "null", so this list is never null;
        // such a column gives the one-element list ["null"].
        ArrayList<String> userIds = splitToList(String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("lyric_user_id"))));
        boolean hasNickNames = nickNames != null && nickNames.size() > 0;
        boolean hasAvatars = avatars != null && avatars.size() > 0;
        boolean hasDates = dates != null && dates.size() > 0;
        boolean hasUserIds = userIds != null && userIds.size() > 0;
        // Authors are rebuilt only when all four lists have entries; if any one column is empty,
        // the bean gets no author list.
        if (hasNickNames && hasAvatars && hasDates && hasUserIds) {
            ArrayList<LyricAuthorBean> authors = new ArrayList<>();
            // The nickname list sets how many authors there are, and the other lists fill in by
            // position where they are long enough. With nicknames [a, b] and avatars [x], the
            // second author gets no avatar; entries past the nickname count are ignored.
            for (int i = 0; i < nickNames.size(); i++) {
                LyricAuthorBean lyricAuthorBean = new LyricAuthorBean();
                lyricAuthorBean.setNickName(nickNames.get(i));
                if (avatars.size() > i) {
                    lyricAuthorBean.setAvatar(avatars.get(i));
                }
                if (dates.size() > i) {
                    lyricAuthorBean.setDate(dates.get(i));
                }
                if (userIds.size() > i) {
                    lyricAuthorBean.setUserId(userIds.get(i));
                }
                authors.add(lyricAuthorBean);
            }
            lyricListBean.setAuthors(authors);
        }
        return lyricListBean;
    }

    /**
     * Returns the new row's id, parsed from the URI the provider hands back. It returns -1 for a
     * null bean, a null URI or an IllegalArgumentException. ContentUris.parseId throws
     * NumberFormatException, a subclass of IllegalArgumentException, when the last segment is not
     * a number, so that case also gives -1.
     */
    public static long insert(LyricListBean lyricListBean) {
        if (lyricListBean == null) {
            return -1L;
        }
        try {
            Uri uri = KGCommonApplication.getContext().getContentResolver().insert(LyricListTable.contentUri, toContentValues(lyricListBean));
            if (uri != null) {
                return ContentUris.parseId(uri);
            }
            return -1L;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Deletes every row with this exact file name; errors are printed and swallowed.
     */
    public static void deleteByFileName(String fileName) {
        try {
            KGCommonApplication.getContext().getContentResolver().delete(LyricListTable.contentUri, "lyric_file_name =?", new String[]{fileName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored time is text and is parsed as a long. A missing row (findById returns null), a
     * null value or non-numeric text each end in the catch and give 0.
     */
    public static long getLastDownloadTime(int lyricId) {
        LyricListBean bean = findById(lyricId);
        try {
            return Long.parseLong(bean.getLastDownTime());
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * maxAge is the maximum age in milliseconds and the comparison is strict. For example, stored
     * 1000, now 5000 and maxAge 3000 give 4000 > 3000, so the result is expired. A missing row counts
     * as time 0, so it is expired for any maxAge below the current time.
     */
    public static boolean isDownloadExpired(int lyricId, int maxAge) {
        return System.currentTimeMillis() - getLastDownloadTime(lyricId) > ((long) maxAge);
    }

    // True when no row matches, or when the query fails.
    public static boolean notExistsByIdAndHash(int lyricId, String hash) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), LyricListTable.contentUri, null, "lyric_id=? AND lyric_song_hash =?", new String[]{String.valueOf(lyricId), hash}, null);
            return cursor == null || cursor.getCount() <= 0;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * False both when the row is missing and when its flag is off.
     */
    public static boolean isUserSet(int lyricId) {
        LyricListBean bean = findById(lyricId);
        if (bean == null) {
            return false;
        }
        return bean.isUserSet();
    }

    /**
     * Updates every row with this lyric id; if no row has it, nothing is written and no row is
     * created.
     */
    public static void updateLastDownloadTime(int lyricId, String time) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("last_download_time", time);
            KGCommonApplication.getContext().getContentResolver().update(LyricListTable.contentUri, contentValues, "lyric_id =?", new String[]{String.valueOf(lyricId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null or empty author list putAuthors adds nothing, so the update is sent with no
     * columns.
     */
    public static void updateAuthors(int lyricId, ArrayList<LyricAuthorBean> authors) {
        try {
            ContentValues contentValues = new ContentValues();
            putAuthors(contentValues, authors);
            KGCommonApplication.getContext().getContentResolver().update(LyricListTable.contentUri, contentValues, "lyric_id =?", new String[]{String.valueOf(lyricId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches rows by file name, not by id, and writes both values, so it also sets lyricId on
     * every row with that name.
     */
    public static void updateDefaultOffset(String fileName, int lyricId, long offset) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("lyric_id", Integer.valueOf(lyricId));
            contentValues.put("default_offset", Long.valueOf(offset));
            KGCommonApplication.getContext().getContentResolver().update(LyricListTable.contentUri, contentValues, "lyric_file_name =?", new String[]{fileName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames all rows named fileName to newFileName and sets their song hash to hash.
     */
    public static void updateFileNameAndHash(String fileName, String newFileName, String hash) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("lyric_file_name", newFileName);
            contentValues.put("lyric_song_hash", hash);
            KGCommonApplication.getContext().getContentResolver().update(LyricListTable.contentUri, contentValues, "lyric_file_name =?", new String[]{fileName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hash is the song hash that must match together with the id, and newFileName is the new file
     * name.
     */
    public static void updateFileName(int lyricId, String hash, String newFileName) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("lyric_file_name", newFileName);
            KGCommonApplication.getContext().getContentResolver().update(LyricListTable.contentUri, contentValues, "lyric_id =? AND lyric_song_hash =?", new String[]{String.valueOf(lyricId), hash});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the rows with this file name except those whose lyric_id is lyricId. The text argument
     * is compared under the column's integer affinity, so "5" matches 5.
     */
    public static void deleteByFileNameExcludingId(String fileName, String lyricId) {
        try {
            KGCommonApplication.getContext().getContentResolver().delete(LyricListTable.contentUri, "lyric_file_name = ? AND lyric_id <> ?", new String[]{fileName, lyricId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty name returns -1 without querying. Otherwise it returns the id of the first row with
     * that name, or -1 when there is none.
     */
    public static int getLyricId(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return -1;
        }
        LyricListBean bean = findByFileName(fileName);
        return bean != null ? bean.getLyricId() : -1;
    }

    /**
     * Returns -1 when no row has this name, so a stored offset of -1 looks the same to the caller.
     */
    public static long getDefaultOffset(String fileName) {
        LyricListBean bean = findByFileName(fileName);
        if (bean == null) {
            return -1L;
        }
        return bean.getOffset();
    }

    /**
     * Returns the first row with this id, or null when none matches or the query throws. The sort
     * order is null, so when several rows match, the provider decides which comes first. Every
     * path closes the cursor before returning. The outer Throwable handler covers errors that are
     * not Exceptions and rethrows them after closing.
     */
    public static LyricListBean findById(int lyricId) {
        Cursor cursor = null;
        try {
            try {
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), LyricListTable.contentUri, null, "lyric_id =?", new String[]{String.valueOf(lyricId)}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor == null || cursor.isClosed()) {
                        return null;
                    }
                    cursor.close();
                    return null;
                }
                LyricListBean bean = fromCursor(cursor);
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor == null || cursor.isClosed()) {
                    return null;
                }
                cursor.close();
                return null;
            }
        } catch (Throwable th) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * The row stored for the song with this hash (the lyric chosen for it), or null when there is
     * none or the query fails.
     */
    public static LyricListBean findByHash(String hash) {
        if (StringUtils.isEmpty(hash)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), LyricListTable.contentUri, null, "lyric_song_hash =?", new String[]{hash}, null);
            return cursor != null && cursor.moveToFirst() ? fromCursor(cursor) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // finally runs after the return expression is evaluated, so fromCursor has already
            // read the row before the cursor is closed.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * The lyric id stored for the song with this hash, -1 when there is none.
     */
    public static int getLyricIdByHash(String hash) {
        LyricListBean bean = findByHash(hash);
        return bean != null ? bean.getLyricId() : -1;
    }

    /**
     * Exact, case-sensitive match on the file name, with the same first-row, null-on-failure and
     * close-on-every-path behaviour as findById.
     */
    public static LyricListBean findByFileName(String fileName) {
        Cursor cursor = null;
        try {
            try {
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), LyricListTable.contentUri, null, "lyric_file_name =?", new String[]{fileName}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor == null || cursor.isClosed()) {
                        return null;
                    }
                    cursor.close();
                    return null;
                }
                LyricListBean bean = fromCursor(cursor);
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor == null || cursor.isClosed()) {
                    return null;
                }
                cursor.close();
                return null;
            }
        } catch (Throwable th) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Same as findByFileName except for COLLATE NOCASE, which in SQLite folds only ASCII letters:
     * "ABC" matches "abc", but non-ASCII letters that differ only in case do not match.
     */
    public static LyricListBean findByFileNameIgnoreCase(String fileName) {
        Cursor cursor = null;
        try {
            try {
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), LyricListTable.contentUri, null, "lyric_file_name =? COLLATE NOCASE", new String[]{fileName}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor == null || cursor.isClosed()) {
                        return null;
                    }
                    cursor.close();
                    return null;
                }
                LyricListBean bean = fromCursor(cursor);
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor == null || cursor.isClosed()) {
                    return null;
                }
                cursor.close();
                return null;
            }
        } catch (Throwable th) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Removes rows whose lyric_id is greater than 0, so rows with 0, negative or NULL ids stay.
     * Returns true whenever the call does not throw, even if nothing was deleted.
     */
    public static boolean deleteAllValid() {
        try {
            KGCommonApplication.getContext().getContentResolver().delete(LyricListTable.contentUri, "lyric_id > ?", new String[]{String.valueOf(0)});
            return true;
        } catch (Exception unused) {
            return false;
        }
    }
}
