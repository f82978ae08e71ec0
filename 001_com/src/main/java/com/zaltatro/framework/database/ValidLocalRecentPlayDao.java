/*
 * Records and reads played songs in the valid_local_recentplay table through the app's
 * ContentResolver. saveRecentPlay first asks existsRecentPlay whether a row already matches the
 * type and the song id or hash, then inserts or updates with the current time as lastplaytime.
 * loadValidRecentPlays reads rows newer than a configured number of days and merges each song's
 * types into one LocalMusicFlags through markLocalType. deleteBySongIds removes rows of one type
 * by song id, and toLocalType maps fixed flag codes onto the type numbers stored here.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.mymusic.LocalMusicFlags;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ErrorReporter;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidLocalRecentPlayDao {

    /**
     * 保存 1 ：下载 2 ：本地音乐 3 ：在线（第3方） 4：蓝牙
     *
     * @param songid    songid
     * @param hash      song hash
     * @param localType local_type
     */
    public static long saveRecentPlay(long songid, String hash, long mix_id, int localType) {
        ContentValues cv = new ContentValues();
        // Every save writes the current login user id, even for types other than 2, whose match
        // ignores userid. An update therefore also moves a matching row to the current user.
        cv.put("userid", UserVipHelper.getLoginUserId());
        cv.put("song_hash", hash);
        cv.put("mix_id",
                mix_id);
        cv.put("song_id", songid);
        cv.put("local_type", localType);
        // lastplaytime is the column loadValidRecentPlays filters on, so each save restarts the
        // row's window.
        cv.put("lastplaytime", System.currentTimeMillis());
        Uri result = null;

        // Inserts when no matching row exists, otherwise updates. Returns the new row id, or the
        // count of changed rows, or -1 on failure. The update matches the same rows as
        // existsRecentPlay.
        if (!existsRecentPlay(UserVipHelper.getLoginUserId(), songid, hash, localType)) {
            try {
                result = KGCommonApplication.getContext().getContentResolver().insert(ValidLocalRecentPlayContract.contentUri, cv);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report();
            }
            if (result != null) {
                DebugLog.debug("asset_valid", "insert ");
                return ContentUris.parseId(result);
            } else {
                DebugLog.debug("asset_valid", "insert 0");
                return -1;
            }
        } else {
            int i = 0;
            try {
                // Example: localType 3, songid 42 and hash abc give local_type = ? and ( song_id =
                // ? or song_hash = ? ) with args 3, 42 and abc. For localType 2, the userid clause
                // and a fourth arg are added. Several rows can match, since one may match by id
                // and another by hash, and all of them are rewritten.
                i = KGCommonApplication.getContext().getContentResolver().update(ValidLocalRecentPlayContract.contentUri, cv,
                        "local_type = ? and  ( song_id = ? or song_hash = ? )" + (localType == 2 ? " and userid = ?" : ""),
                        localType == 2 ? new String[]{String.valueOf(localType), String.valueOf(songid), hash, String.valueOf(UserVipHelper.getLoginUserId())} : new String[]{String.valueOf(localType), String.valueOf(songid), hash});
                DebugLog.debug("asset_valid", "change : " + i);
                return i;
            } catch (IllegalArgumentException e) {
                ErrorReporter.report();
                DebugLog.debug("asset_valid", "change : -1");
                return -1;
            }
        }
    }

    /**
     * Returns true when at least one row matches. The selection and args are built the same way as
     * in saveRecentPlay's update, so the two must change together. Nothing here catches the
     * query's exceptions, so they reach saveRecentPlay's caller, and the finally closes the cursor
     * either way.
     */
    private static boolean existsRecentPlay(long userId, long songId, String songHash, int localType) {

        String selection = "local_type = ? and  ( song_id = ? or song_hash = ? )";
        if (localType == 2){
            selection += " and " + "userid" + " = ?";
        }
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
                    ValidLocalRecentPlayContract.contentUri,
                    null,
                    selection,
                    localType == 2 ? new String[]{String.valueOf(localType), String.valueOf(songId), songHash, String.valueOf(userId)} : new String[]{String.valueOf(localType), String.valueOf(songId), songHash},
                    null
            );
            if (c != null && c.moveToFirst()) {
                return true;
            }
        } finally {
            if (c != null) {
                c.close();
            }

        }
        return false;
    }

    /**
     * 加载指定天数的有效资产列表
     */
    public static Map<Long, LocalMusicFlags> loadValidRecentPlays() throws Throwable {
        // The cutoff is the current time minus the configured day count. The 1L forces long
        // arithmetic: 30 days is 30*86,400,000 = 2,592,000,000 ms, which is past the int maximum
        // of 2,147,483,647. The whole statement is passed as the selection on authorityUri.
        String sql = "select * from valid_local_recentplay where lastplaytime > "
                + (System.currentTimeMillis() - (ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_OTHERPARAM_REPORT_VALID_MUSIC_ASSETS))*1L*24*60*60*1000);
        Map<Long, LocalMusicFlags> set = new HashMap<>();
        Cursor cursor = null;

        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
                    ValidLocalRecentPlayContract.authorityUri, null, sql, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                    // absent, and that leaves this method through the declared Throwable.
                    long songId = cursor.getLong(cursor.getColumnIndexOrThrow(
                            "song_id"));

                    int localType = cursor.getInt(cursor.getColumnIndexOrThrow(
                            "local_type"));

                    if (DebugLog.isDebug) {
                        DebugLog.debug("asset_valid", cursor.getCount() + "  songid : " + songId + " type : " + localType);
                    }

                    // Rows sharing a song_id merge into one flags object: rows for song 42 with
                    // local_type 1 and 3 give flags with both local and download set to true.
                    if (set.containsKey(songId)) {
                        LocalMusicFlags flags = set.get(songId);
                        set.put(songId, markLocalType(localType, flags));
                    } else {
                        LocalMusicFlags flags = new LocalMusicFlags();
                        set.put(songId, markLocalType(localType, flags));
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return set;
    }

    public static int deleteBySongIds(List<Long> songIds, int localType) {
        // Null or empty input returns -1 without reaching the resolver.
        if (songIds == null || songIds.size() == 0) {
            return -1;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("song_id");
        sb.append(" in (");
        for (Long id : songIds){
            sb.append(id);
            sb.append(",");
        }

        // Drops the comma after the last id. For example, ids 7 and 9 with type 2 build song_id in
        // (7,9) and local_type=2, with the values written into the string rather than bound as
        // args.
        sb.deleteCharAt(sb.length() - 1);

        sb.append(")");

        sb.append(" and ");
        sb.append("local_type");
        sb.append("=");
        sb.append(localType);
        if (DebugLog.isDebug) {
            DebugLog.debug("asset_valid", "del str : " + sb.toString());

        }
        try {
            int result = KGCommonApplication.getContext().getContentResolver().delete(ValidLocalRecentPlayContract.contentUri, sb.toString(), null);
            DebugLog.debug("asset_valid", "del " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.debug("asset_valid", "del 0");
        return -1;
    }

    /**
     * Sets one flag per type and returns the same object it was given: 1 sets local, 2 sets cloud,
     * 3 sets download and 4 sets recent, while any other value leaves the object unchanged. flags
     * must be non-null for types 1 to 4, since the field write would throw NullPointerException.
     */
    public static LocalMusicFlags markLocalType(int type, LocalMusicFlags flags) {
        switch (type) {
            case 1:
                flags.local = true;
                break;
            case 2:
                flags.cloud = true;
                break;
            case 3:
                flags.download = true;
                break;
            case 4:
                flags.recent = true;
                break;
            default:
                break;
        }
        return flags;
    }

    /**
     * 保存 1 ：下载 2 ：本地音乐 3 ：在线（第3方） 4：蓝牙
     *
     * @param flag flag
     * @return 本地类型 1 ：下载 2 ：本地音乐 3 ：在线（第3方） 4：蓝牙
     */
    public static int toLocalType(int flag) {
        int localType;

        // Codes 1001 to 1004 give 1, 1005 gives 4, 1006 gives 3, and 1007 to 1011 give 2. For
        // example, 1008 returns 2, and any other value, such as 1012, returns -1.
        switch (flag) {
            case 1001:
            case 1002:
            case 1003:
            case 1004:
                localType = 1;
                break;
            case 1005:
                localType = 4;
                break;
            case 1006:
                localType = 3;
                break;
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1011:
                localType = 2;
                break;
            default:
                localType = -1;
                break;
        }

        return localType;
    }
}
