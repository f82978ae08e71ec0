package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.contract.ProviderContract;

/**
 * The authors' full-screen avatar records in kugou_full_screen_avatar, one row per author id and
 * name: when the author's images were last fetched (last_download_time, avatar_down_num 0 when the
 * service has none), the small avatar's file and time, and whether the author uses the 720 (file
 * hash) images (set_photo_update_to_720).
 */
public class AvatarRecordDao {

    private static final String AUTHOR_WHERE = "author_id = ? AND artist_name = ?";

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    private static String[] authorArgs(int authorId, String authorName) {
        return new String[]{String.valueOf(authorId), authorName == null ? "" : authorName};
    }

    /** Updates the author's row with values, or inserts it when there is none. */
    private static void save(int authorId, String authorName, ContentValues values) {
        values.put("modified_date", System.currentTimeMillis());
        try {
            if (resolver().update(ProviderContract.FullScreenAvatar.tableUri, values, AUTHOR_WHERE,
                    authorArgs(authorId, authorName)) <= 0) {
                values.put("author_id", authorId);
                values.put("artist_name", authorName == null ? "" : authorName);
                values.put("add_date", System.currentTimeMillis());
                resolver().insert(ProviderContract.FullScreenAvatar.tableUri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The service answered that the author has no image to download. */
    public static void markNoAvatar(int authorId, String authorName) {
        ContentValues values = new ContentValues();
        values.put("avatar_down_num", 0);
        values.put("last_download_time", System.currentTimeMillis());
        save(authorId, authorName, values);
    }

    /**
     * The author's images were fetched again (images: their joined paths and hashes, which the
     * avatar folder holds; the record keeps the time).
     */
    public static void updateAuthorImages(int authorId, String authorName, String images) {
        ContentValues values = new ContentValues();
        values.put("last_download_time", System.currentTimeMillis());
        save(authorId, authorName, values);
    }

    /** The author's photo download finished. */
    public static void updateSingerPhoto(int authorId, String authorName) {
        updateAuthorImages(authorId, authorName, null);
    }

    /** The author's small avatar was saved as fileName (md5: the downloaded file's). */
    public static void saveSmallAvatar(String md5, int authorId, String fileName) {
        ContentValues values = new ContentValues();
        values.put("small_avatar_url", fileName);
        values.put("small_avatar_lastDown", System.currentTimeMillis());
        values.put("modified_date", System.currentTimeMillis());
        String[] args = new String[]{String.valueOf(authorId)};
        try {
            if (resolver().update(ProviderContract.FullScreenAvatar.tableUri, values, "author_id = ?", args) <= 0) {
                values.put("author_id", authorId);
                values.put("add_date", System.currentTimeMillis());
                resolver().insert(ProviderContract.FullScreenAvatar.tableUri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The author has HD images: from now on the 720 (file hash) kind is used. */
    public static void markHdAvatar(int authorId, String authorName) {
        ContentValues values = new ContentValues();
        values.put("set_photo_update_to_720", 1);
        save(authorId, authorName, values);
    }

    /** Whether the author's record uses the 720 (file hash) images. */
    public static boolean is720Record(int authorId, String authorName) {
        Cursor cursor = null;
        try {
            cursor = resolver().query(ProviderContract.FullScreenAvatar.tableUri,
                    new String[]{"set_photo_update_to_720"}, AUTHOR_WHERE, authorArgs(authorId, authorName), null);
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void deleteByAuthor(int authorId, String authorName) {
        try {
            resolver().delete(ProviderContract.FullScreenAvatar.tableUri, AUTHOR_WHERE, authorArgs(authorId, authorName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteAll() {
        try {
            resolver().delete(ProviderContract.FullScreenAvatar.tableUri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
