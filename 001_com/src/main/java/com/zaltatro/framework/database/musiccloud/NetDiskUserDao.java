/*
 * Stores and reads linked net disk accounts in the external disk user table through the app
 * ContentResolver, keyed on the user_id column. Each account travels in a CloudFileInfo whose
 * fields carry account data: user id in sampleRate, access token in album, refresh token in
 * artist, expiry in fileSize, and so on. toContentValues, cursorToUser and getAllUsers must keep
 * that mapping in step. saveUser picks update or insert via hasUser, and insertUser re-checks
 * hasUser under the class lock. For the status column, inserts set 1, getFirstUser looks for 1 and
 * updateStatus rewrites it.
 */
package com.zaltatro.framework.database.musiccloud;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.android.musiccloud.bean.CloudFileInfo;
import com.zaltatro.android.musiccloud.bean.CloudSyncInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;

public class NetDiskUserDao {

    /**
     * Returns every stored account, highest status first, e.g. status 1 before status 0. Unlike
     * cursorToUser it also copies status into channels. On an exception the rows read so far are
     * returned.
     */
    public static ArrayList<CloudFileInfo> getAllUsers() {

        ArrayList<CloudFileInfo> list = new ArrayList<>();
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(resolver, NetDiskUserContract.NET_DISK_USER_CONTENT_URI, null,
                    null, null,
                    "status desc ");//降序
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CloudFileInfo user = new CloudFileInfo();

                    user.setFileHash(cursor.getString(cursor.getColumnIndexOrThrow("baidu_code")));
                    user.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
                    user.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
                    user.setCoverPath(cursor.getString(cursor.getColumnIndexOrThrow("net_disk_name")));
                    user.setLyricPath(cursor.getString(cursor.getColumnIndexOrThrow("avatat_url")));
                    user.setBitRate(cursor.getInt(cursor.getColumnIndexOrThrow("vip_type")));
                    user.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("expires_in")));
                    user.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow("access_token")));
                    user.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("refresh_access_token")));
                    user.setChannels(cursor.getInt(cursor.getColumnIndexOrThrow("status")));

                    list.add(user);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            CursorUtils.safeClose(cursor);
        }
        return list;
    }

    /**
     * Builds an account from the first row only. On an empty cursor moveToFirst fails and
     * isAfterLast is true, so null comes back, as it does for a null cursor. status is not copied.
     */
    private static CloudFileInfo cursorToUser(Cursor cursor) {
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                CloudFileInfo user = new CloudFileInfo();
                user.setFileHash(cursor.getString(cursor.getColumnIndexOrThrow("baidu_code")));
                user.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
                user.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
                user.setCoverPath(cursor.getString(cursor.getColumnIndexOrThrow("net_disk_name")));
                user.setLyricPath(cursor.getString(cursor.getColumnIndexOrThrow("avatat_url")));
                user.setBitRate(cursor.getInt(cursor.getColumnIndexOrThrow("vip_type")));
                user.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("expires_in"))); //设置过期时间
                user.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow("access_token")));
                user.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("refresh_access_token")));
                return user;
            }
        }
        return null;
    }

    /**
     * Inserts one account unless its user_id is already stored, in which case it returns 0 without
     * writing. Being synchronized on the class, the check and the insert run as one step with
     * respect to other insertUser calls. A null user throws on getSampleRate.
     */
    public synchronized static int insertUser(CloudFileInfo user) {

        if (hasUser(user.getSampleRate()))//已经添加过
            return 0;

        ArrayList<ContentValues> list = new ArrayList<ContentValues>();

        ContentValues values = toContentValues(user);

        list.add(values);

        int count = 0;
        if (list.size() > 0) {
            ContentValues[] vals = list.toArray(new ContentValues[list.size()]);
            try {
                ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
                // Only IllegalArgumentException is caught. Other provider failures reach the
                // caller.
                count = resolver.bulkInsert(NetDiskUserContract.NET_DISK_USER_CONTENT_URI, vals);
                if (DebugLog.isDebug) {
                    DebugLog.debug("jdoe_mcloud", "count : " + count);
                }
            } catch (IllegalArgumentException e) {
                DebugLog.printError(e);
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug("jdoe_mcloud", "count + : " + 0);
            }
        }
        return count;
    }

    /**
     * status is forced to 1 for every inserted account, whatever the CloudFileInfo holds.
     */
    private static ContentValues toContentValues(CloudFileInfo user) {
        ContentValues values = new ContentValues();
        values.put("baidu_code", user.getFileHash());
        values.put("user_id", user.getSampleRate());
        values.put("user_name", user.getFilePath());

        values.put("net_disk_name", user.getCoverPath());
        values.put("vip_type", user.getBitRate());

        values.put("avatat_url", user.getLyricPath());
        values.put("expires_in", user.getFileSize());
        values.put("access_token", user.getAlbum());
        values.put("refresh_access_token", user.getArtist());
        values.put("status", 1);
        return values;
    }

    /**
     * Returns the first account whose status is 1, or null when none exists or the query throws.
     * The cursor is closed in finally on both paths.
     */
    public static CloudFileInfo getFirstUser() {
        CloudFileInfo user = null;
        Cursor cursor = null;
        String[] args = {String.valueOf(1)};
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            cursor =  ContactsMonitor.query(resolver, NetDiskUserContract.NET_DISK_USER_CONTENT_URI, null, "status = ? ", args, null);
            user = cursorToUser(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    //更改状态
    public static int updateStatus(int user_id, int status) {
        // Sets status on the account with this user_id and returns the number of rows changed, 0
        // if none match. Nothing is caught, so provider exceptions reach the caller.
        String whereClauses = "user_id = ? ";
        String[] selectionArgs = {String.valueOf(user_id)};

        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);

        return KGCommonApplication.getContext().getContentResolver().update(NetDiskUserContract.NET_DISK_USER_CONTENT_URI, contentValues, whereClauses, selectionArgs);
    }

    //更新token
    public static int updateToken(int user_id, CloudSyncInfo baiDuAuthBean) {
        // Maps CloudSyncInfo path to access_token, name to refresh_access_token and trackId to
        // expires_in. These are the columns CloudFileInfo reads back into album, artist and
        // fileSize. Exceptions reach the caller.
        String whereClauses = "user_id = ? ";
        String[] selectionArgs = {String.valueOf(user_id)};

        ContentValues contentValues = new ContentValues();
        contentValues.put("access_token", baiDuAuthBean.getPath());
        contentValues.put("refresh_access_token", baiDuAuthBean.getName());
        contentValues.put("expires_in", baiDuAuthBean.getTrackId());
        return KGCommonApplication.getContext().getContentResolver().update(NetDiskUserContract.NET_DISK_USER_CONTENT_URI, contentValues, whereClauses, selectionArgs);
    }

    /**
     * Returns one of four results: the update count for a known user_id, or the insert count for a
     * new one. It gives 0 when insertUser finds the user already stored, and -1 for a null user or
     * an update that throws.
     */
    public static long saveUser(CloudFileInfo user) {
        long id = -1;
        if (user == null) {
            return -1;
        }

        // status, user_id and the column filled from fileHash are not in these values, so an
        // update keeps what is stored there.
        ContentValues contentValues = new ContentValues();
        contentValues.put("access_token", user.getAlbum());
        contentValues.put("refresh_access_token", user.getArtist());
        contentValues.put("expires_in", user.getFileSize());
        contentValues.put("vip_type", user.getBitRate());

        contentValues.put("user_name", user.getFilePath());

        contentValues.put("net_disk_name", user.getCoverPath());
        contentValues.put("avatat_url", user.getLyricPath());


        // This check is outside the class lock, but insertUser repeats it under the lock. A
        // concurrent save of the same user_id therefore gets 0 instead of adding a second row.
        if (NetDiskUserDao.hasUser(user.getSampleRate())) {//更新
            try {
                id = KGCommonApplication.getContext().getContentResolver().update(NetDiskUserContract.NET_DISK_USER_CONTENT_URI,
                        contentValues, "user_id =? ", new String[]{String.valueOf(user.getSampleRate())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            id = insertUser(user);
        }
        return id;
    }

    /**
     * True when at least one row has this user_id. A null cursor or a query that throws counts as
     * false.
     */
    public static boolean hasUser(int user_id) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            cursor= ContactsMonitor.query(resolver, NetDiskUserContract.NET_DISK_USER_CONTENT_URI,
                    null, "user_id =? ", new String[]{String.valueOf(user_id)}, null);

            if (cursor != null && cursor.getCount() > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {

            if (cursor != null) {
                cursor.close();
            }

        }
        return flag;
    }

}
