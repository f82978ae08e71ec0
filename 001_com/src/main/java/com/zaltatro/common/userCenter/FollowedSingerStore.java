package com.zaltatro.common.userCenter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.userinfo.database.UserFollowSingerContract;

import java.util.ArrayList;

/**
 * The followed-singer list of each user, kept in the user_follow_singer table
 * (UserFollowSingerMigration): save replaces a user's rows with the fetched list,
 * getFollowedSingers reads them back, newest follow first, updateFansCount keeps a stored
 * singer's fans count current, and setFollowState adds or drops the singer that was just followed
 * or unfollowed (a new row holds only its ids until the list is fetched again).
 */
public class FollowedSingerStore {

    public static void save(ArrayList<FollowedSingerInfo> singers, long userId) {
        if (singers == null || userId <= 0) {
            return;
        }
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            resolver.delete(UserFollowSingerContract.FOLLOW_SINGER_ENTITY_URI, "user_id = ?",
                    new String[]{String.valueOf(userId)});
            for (FollowedSingerInfo info : singers) {
                ContentValues cv = new ContentValues();
                cv.put("user_id", userId);
                cv.put("singer_id", info.getSingerId());
                cv.put("singer_name", info.getSingerName() == null ? "" : info.getSingerName());
                cv.put("singer_pic", info.getAvatarUrl() == null ? "" : info.getAvatarUrl());
                cv.put("pingyin_name", info.getNameSpell());
                cv.put("pingyin_name_simple", info.getNameInitials());
                cv.put("singer_addtime", info.getFollowTime());
                cv.put("singer_fans_num", info.getFollowCount());
                cv.put("singer_user_id", info.getUserId());
                resolver.insert(UserFollowSingerContract.FOLLOW_SINGER_ENTITY_URI, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFollowState(long userId, long singerId, boolean following) {
        if (userId <= 0 || singerId <= 0) {
            return;
        }
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            String[] args = {String.valueOf(userId), String.valueOf(singerId)};
            resolver.delete(UserFollowSingerContract.FOLLOW_SINGER_ENTITY_URI, "user_id = ? and singer_id = ?", args);
            if (following) {
                ContentValues cv = new ContentValues();
                cv.put("user_id", userId);
                cv.put("singer_id", singerId);
                cv.put("singer_name", "");
                cv.put("singer_pic", "");
                cv.put("singer_addtime", System.currentTimeMillis());
                resolver.insert(UserFollowSingerContract.FOLLOW_SINGER_ENTITY_URI, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateFansCount(long userId, long fansCount, long singerId) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("singer_fans_num", fansCount);
            KGCommonApplication.getContext().getContentResolver().update(
                    UserFollowSingerContract.FOLLOW_SINGER_ENTITY_URI, cv, "user_id = ? and singer_id = ?",
                    new String[]{String.valueOf(userId), String.valueOf(singerId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<FollowedSingerInfo> getFollowedSingers(long userId) {
        ArrayList<FollowedSingerInfo> singers = new ArrayList<FollowedSingerInfo>();
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(
                    UserFollowSingerContract.FOLLOW_SINGER_ENTITY_URI, null, "user_id = ?",
                    new String[]{String.valueOf(userId)}, "singer_addtime DESC");
            while (cursor != null && cursor.moveToNext()) {
                FollowedSingerInfo info = new FollowedSingerInfo();
                info.setSingerId(cursor.getLong(cursor.getColumnIndexOrThrow("singer_id")));
                info.setSingerName(cursor.getString(cursor.getColumnIndexOrThrow("singer_name")));
                info.setAvatarUrl(cursor.getString(cursor.getColumnIndexOrThrow("singer_pic")));
                info.setNameSpell(cursor.getString(cursor.getColumnIndexOrThrow("pingyin_name")));
                info.setNameInitials(cursor.getString(cursor.getColumnIndexOrThrow("pingyin_name_simple")));
                info.setFollowTime(cursor.getLong(cursor.getColumnIndexOrThrow("singer_addtime")));
                info.setFollowCount(cursor.getLong(cursor.getColumnIndexOrThrow("singer_fans_num")));
                info.setUserId(cursor.getLong(cursor.getColumnIndexOrThrow("singer_user_id")));
                singers.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return singers;
    }
}
