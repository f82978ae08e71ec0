/*
 * Stores and reads the user's personal FM setting songs through the app's content resolver, and
 * every write, delete and query is limited to the current user's id. insertSong and deleteSong
 * change single rows and clearSongs removes all of the user's rows. countSongs and getSongs read
 * the rows back with a raw SQL statement passed in the selection slot of a monitored query. When
 * no user is logged in the id is -1, so logged-out rows share that id. Each method catches and
 * prints exceptions instead of throwing, so a failed write is silent and a failed read yields 0 or
 * an empty list.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSongSources.RecommendSongItem;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.database.MvRecentContract;
import com.zaltatro.framework.database.PersonalFmSettingSongContract;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;

public class RecommendSettingDao {

    /**
     * A null item is ignored. add_time is stamped with the current clock here, so any add time
     * already on the item is not stored.
     */
    public static void insertSong(RecommendSongItem item) {
        if (item == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("song_hash",
                item.getSongHash());
        values.put("add_time",
                System.currentTimeMillis());
        values.put("display_name",
                item.getDisplayName());
        values.put("from_type",
                item.getFromType());
        values.put("weight",
                item.getWeight());
        // 保存用户id
        values.put("user_id",
                getCurrentUserId());
        try {
            KGCommonApplication.getContext().getContentResolver().insert(PersonalFmSettingSongContract.contentUri,
                    values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the row matching both this hash and the current user's id; an empty or null
     * hash does nothing.
     */
    public static void deleteSong(String songHash) {
        if (TextUtils.isEmpty(songHash)) {
            return;
        }
        try {
            KGCommonApplication.getContext().getContentResolver().delete(PersonalFmSettingSongContract.contentUri,
                    "song_hash =? and user_id=?",
                    new String[]{songHash, String.valueOf(getCurrentUserId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearSongs() {
        try {
            KGCommonApplication.getContext().getContentResolver().delete(PersonalFmSettingSongContract.contentUri,
                    "user_id=?",
                    new String[]{String.valueOf(getCurrentUserId())});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the row count the query yields for the current user, or 0 when the cursor is null,
     * empty or the query throws.
     */
    public static int countSongs() {
        String sql = "select * from " + "personal_fm_setting_song"
                + " where " +
                "personal_fm_setting_song.user_id" + " = ?";
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(
                    KGCommonApplication.getContext().getContentResolver(),
                    PersonalFmSettingSongContract.authorityUri,
                    null,
                    sql,
                    new String[]{String.valueOf(getCurrentUserId())},
                    null);

            // moveToFirst fails on an empty cursor, so that case falls through to the 0 below.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns at most 50 items for the current user, newest add_time first. addFromType ORs into a
     * zero field, so each item's fromType equals the stored value. An empty list comes back when
     * the cursor is null, has no rows or the query throws before any row is read.
     */
    public static ArrayList<RecommendSongItem> getSongs() {
        ArrayList<RecommendSongItem> resultList = new ArrayList<>();
        String sql = "select * from " + "personal_fm_setting_song"
                + " where " +
                "personal_fm_setting_song.user_id" + " = ?" +
                " order by " +
                "personal_fm_setting_song.add_time" + " DESC" +
                " LIMIT 50 ";
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(
                    KGCommonApplication.getContext().getContentResolver(),
                    MvRecentContract.altTableUri,
                    null,
                    sql,
                    new String[]{String.valueOf(getCurrentUserId())},
                    null);

            if (cursor == null) {
                return resultList;
            }
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    final RecommendSongItem item = new RecommendSongItem();
                    // getColumnIndexOrThrow throws if a column is absent; that lands in the catch
                    // and returns the items built so far.
                    item.setSongHash(cursor.getString(cursor.getColumnIndexOrThrow(
                            "song_hash")));
                    item.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(
                            "display_name")));
                    item.setAddTime(cursor.getLong(cursor.getColumnIndexOrThrow(
                            "add_time")));
                    item.addFromType(cursor.getInt(cursor.getColumnIndexOrThrow(
                            "from_type")));
                    item.setWeight(cursor.getInt(cursor.getColumnIndexOrThrow(
                            "weight")));
                    resultList.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }

    /**
     * Any logged-out state maps to -1, which is also the user_id under which songs are stored
     * while logged out.
     */
    private static long getCurrentUserId() {
        return UserVipHelper.hasLoginUser() ? UserVipHelper.getLoginUserId() : -1;
    }


}
