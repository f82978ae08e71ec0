/*
 * Records, per album, when its avatars were downloaded and how many there are, in the album_avatar
 * table. queryAlbumDownTime reads the first row for an album into a (down time, avatar count)
 * pair. markAlbumDownloaded calls it to choose between refreshing the time of an existing row and
 * inserting a new one, and clearAlbumDownloads drops every row. Invalid ids and failures come back
 * as a (0, 0) pair or false rather than an exception.
 */
package com.zaltatro.framework.database.album;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CursorUtils;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

public final class AlbumDownloadStore {
    /**
     * Returns (0, 0) for a non-positive id, when no row matches, or on any exception. Otherwise it
     * returns the first row ordered by _id; a row with time 5000 and 12 avatars gives (5000, 12).
     */
    @NonNull
    public static Pair<Long, Integer> queryAlbumDownTime(int albumId) {
        if (albumId <= 0) {
            return new Pair<>(0L, 0);
        }
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), AlbumAvatarTable.albumAvatarTableUri, new String[]{"album_id", "album_down_time", "avatar_num"}, "album_id =?", new String[]{String.valueOf(albumId)}, "_id");
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                long downTime = cursor.getLong(cursor.getColumnIndexOrThrow("album_down_time"));
                int avatarNum = cursor.getInt(cursor.getColumnIndexOrThrow("avatar_num"));
                return new Pair<>(Long.valueOf(downTime), Integer.valueOf(avatarNum));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early return of a found row.
            CursorUtils.closeCursor(cursor);
        }
        return new Pair<>(0L, 0);
    }

    public static boolean markAlbumDownloaded(int albumId, int avatarNum) {
        if (albumId <= 0) {
            return false;
        }
        try {
            // Presence is judged by a positive stored time rather than by the row existing, so a
            // stored time of 0 takes the insert branch.
            if (queryAlbumDownTime(albumId).first > 0L) {
                ContentValues values = new ContentValues(1);
                values.put("album_down_time", Long.valueOf(System.currentTimeMillis()));
                // This path only refreshes the time: the avatarNum argument is not written, and
                // every row with this album id is changed.
                KGCommonApplication.getContext().getContentResolver().update(AlbumAvatarTable.albumAvatarTableUri, values, "album_id = ?", new String[]{String.valueOf(albumId)});
                return true;
            }
            ContentValues values = new ContentValues(3);
            values.put("album_id", Integer.valueOf(albumId));
            values.put("album_down_time", Long.valueOf(System.currentTimeMillis()));
            values.put("avatar_num", Integer.valueOf(avatarNum));
            // The new row sets album_id, album_down_time and avatar_num.
            KGCommonApplication.getContext().getContentResolver().insert(AlbumAvatarTable.albumAvatarTableUri, values);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes all rows because no selection is given. Returns false only if the delete throws.
     */
    public static boolean clearAlbumDownloads() {
        try {
            KGCommonApplication.getContext().getContentResolver().delete(AlbumAvatarTable.albumAvatarTableUri, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
