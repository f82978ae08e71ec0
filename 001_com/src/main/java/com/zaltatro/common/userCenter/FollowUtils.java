package com.zaltatro.common.userCenter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.userinfo.database.FriendsContract;
import com.zaltatro.common.userinfo.database.UserInfoRelationContract;
import com.zaltatro.common.utils.TextConvertUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The signed-in user's stored friend and follow lists. Each listed user is a userinfo_relation row
 * (user_id, self_user_id, relation, is_star, live_status) and a friends row holding the name,
 * head url and pinyin, as FriendTable and MsgParser keep them.
 */
public class FollowUtils {

    /**
     * Replaces self's stored rows of this relation with the list; returns how many were stored.
     */
    public static long insertFriends(ArrayList<FollowUser> users, long selfUserId, int relation) {
        if (users == null || selfUserId <= 0) {
            return 0;
        }
        long count = 0;
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            resolver.delete(UserInfoRelationContract.RELATION_ENTITY_URI, "self_user_id = ? and relation = ?",
                    new String[]{String.valueOf(selfUserId), String.valueOf(relation)});
            for (FollowUser user : users) {
                if (user == null || user.getUserId() <= 0) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("user_id", String.valueOf(user.getUserId()));
                cv.put("self_user_id", selfUserId);
                cv.put("relation", relation);
                cv.put("is_star", user.getIsStar());
                cv.put("live_status", user.getStatus());
                cv.put("add_time", System.currentTimeMillis());
                if (resolver.insert(UserInfoRelationContract.RELATION_ENTITY_URI, cv) != null) {
                    count++;
                }
                saveName(resolver, user.getUserId(), user.getNickname(), user.getPic());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    private static void saveName(ContentResolver resolver, long userId, String nickname, String pic) {
        ContentValues cv = new ContentValues();
        if (!TextUtils.isEmpty(nickname)) {
            String[] pinyin = TextConvertUtils.splitPinyin(nickname);
            cv.put("name_ting", nickname);
            cv.put("pingyin_name", pinyin[0]);
            cv.put("pingyin_name_simple", pinyin[1]);
        }
        if (!TextUtils.isEmpty(pic)) {
            cv.put("headurl_ting", pic);
        }
        String[] args = {String.valueOf(userId)};
        if (resolver.update(FriendsContract.FRIENDS_ENTITY_URI, cv, "friend_id =?", args) <= 0) {
            cv.put("friend_id", String.valueOf(userId));
            resolver.insert(FriendsContract.FRIENDS_ENTITY_URI, cv);
        }
    }

    /**
     * Self's stored users. Filter 1 keeps those not live (status below 1), filter 2 those live;
     * any other filter keeps all.
     */
    public static ArrayList<FollowUser> queryFriends(long selfUserId, int statusFilter) {
        ArrayList<FollowUser> users = new ArrayList<FollowUser>();
        String where = "self_user_id = ?";
        if (statusFilter == 1) {
            where += " and (live_status is null or live_status < 1)";
        } else if (statusFilter == 2) {
            where += " and live_status = 1";
        }
        Cursor cursor = null;
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            cursor = resolver.query(UserInfoRelationContract.RELATION_ENTITY_URI, null, where,
                    new String[]{String.valueOf(selfUserId)}, "add_time DESC");
            HashSet<Long> seen = new HashSet<Long>();
            while (cursor != null && cursor.moveToNext()) {
                long userId = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                if (!seen.add(userId)) {
                    continue;
                }
                FollowUser user = new FollowUser();
                user.setUserId(userId);
                user.setIsStar(cursor.getInt(cursor.getColumnIndexOrThrow("is_star")));
                user.setLiveStatus(cursor.getInt(cursor.getColumnIndexOrThrow("live_status")));
                readName(resolver, user);
                users.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return users;
    }

    private static void readName(ContentResolver resolver, FollowUser user) {
        Cursor c = resolver.query(FriendsContract.FRIENDS_ENTITY_URI,
                new String[]{"name_ting", "headurl_ting", "pingyin_name", "pingyin_name_simple"},
                "friend_id =?", new String[]{String.valueOf(user.getUserId())}, "_id");
        try {
            if (c != null && c.moveToFirst()) {
                user.setNickname(c.getString(0));
                user.setPic(c.getString(1));
                user.setPinyinFull(c.getString(2));
                user.setPinyinShort(c.getString(3));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The stored head url of the user, or null. */
    public static String getAvatarUrl(long userId) {
        Cursor c = null;
        try {
            c = KGCommonApplication.getContext().getContentResolver().query(FriendsContract.FRIENDS_ENTITY_URI,
                    new String[]{"headurl_ting"}, "friend_id =?", new String[]{String.valueOf(userId)}, "_id");
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /** Stores the user's nickname (an empty one clears it). */
    public static void updateNickName(long userId, String nickname) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("name_ting", nickname);
            KGCommonApplication.getContext().getContentResolver().update(FriendsContract.FRIENDS_ENTITY_URI, cv,
                    "friend_id =?", new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
