/*
 * Keeps each user's recently played playlists and albums in one content-provider table, with the
 * is_album column telling the two apart. Reads filter on is_album and user_id and sort by
 * lastplaytime, newest first. parsePlaylists then turns each row into an AlbumItem and closes the
 * cursor. Writes go through insertOrUpdatePlaylist: it calls existsPlaylist to choose between
 * update and insert, and before an insert it trims that user's rows of the same type past the
 * 100th. After a successful write it can post a CountHolder on EventBus. The remaining methods
 * rename or delete rows by list id, type flag or row id.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.model2.CountHolder;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.migration2.GlobalIdMigration;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *         最近听过的歌单
 *
 */
public class PlaylistDao {
    /**
     * Returns at most 100 rows of one type for the user, newest first; the LIMIT is appended to
     * the sort-order string. A failed query leaves cursor null, so the caller gets an empty list
     * rather than an exception.
     */
    public static List<AlbumItem> getRecentAlbumPlaylists(int isAlbum, long userId) {
        String selection = "is_album" + "=" + isAlbum + " and " + "user_id" + "=" + userId;
        String order = "lastplaytime DESC" + " LIMIT 100";
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), RecentPlaylistContract.contentUri,
                    null, selection, null, order);
        } catch (Exception e) {
        }
        return parsePlaylists(cursor);
    }

    /**
     * Same filter and order with no row limit; insertOrUpdatePlaylist uses this full list to find
     * the rows beyond the 100th that it removes.
     */
    public static List<AlbumItem> getAllAlbumPlaylists(int isAlbum, long userId) {
        String selection = "is_album" + "=" + isAlbum + " and " + "user_id" + "=" + userId;
        String order = "lastplaytime DESC";
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), RecentPlaylistContract.contentUri,
                    null, selection, null, order);
        } catch (Exception e) {
        }
        return parsePlaylists(cursor);
    }

    /**
     * Saves a list played from a page (HistoryMainFragment.saveRecentList): its name, image, author,
     * count, play time and type go to the fields the recent-list rows are written from.
     */
    public static long save(AlbumItem item, boolean postEvent) {
        // The general fields are copied into the list-specific fields because
        // insertOrUpdatePlaylist only reads the latter.
        item.setListName(item.getName());
        item.setListImg(item.getImageUrl());
        item.setSingerName(item.getAuthorName());
        item.setListCount(item.getCount());
        item.setLastPlayTime(item.getPlayTime());
        item.setIsAlbum(item.getType());
        // The result is the new row id after an insert, the changed-row count after an update, or
        // -1 when the write failed.
        return insertOrUpdatePlaylist(item, postEvent);
    }

    /**
     * 上报专辑 、 歌单 的接口
     */
    public static long insertOrUpdatePlaylist(AlbumItem albumEntity, boolean postEvent) {
        // list_count is only put when positive. On update, a zero or negative count therefore
        // leaves the stored count as it was; on insert, the column is left unset.
        ContentValues values = new ContentValues();
        values.put("list_id", albumEntity.getListId());
        values.put("list_name", albumEntity.getListName());
        if (albumEntity.getListCount() > 0) {
            values.put("list_count", albumEntity.getListCount());
        }

        values.put("list_user_id", albumEntity.getListUserId());
        values.put("source_type", albumEntity.getSourceType());
        values.put("list_source", albumEntity.getListSource());
        values.put("list_type", albumEntity.getListType());
        values.put("list_img", albumEntity.getListImg());
        values.put("lastplaytime", albumEntity.getLastPlayTime());
        values.put("user_id", albumEntity.getUserId());
        values.put("special_id", albumEntity.getSpecialId());
        // global_id is written only when GlobalIdMigration reports that the column exists, so the
        // same code runs before and after that column is added.
        if (GlobalIdMigration.hasGlobalIdColumn()) {
            values.put("global_id", albumEntity.getGlobalId());
        }
        values.put("singer_name", albumEntity.getSingerName());
        values.put("is_album", albumEntity.getIsAlbum());
        values.put("musiclib_id", albumEntity.getMusiclibId());
        // result stays -1 if the write throws. Otherwise it becomes the number of updated rows or
        // the id parsed from the insert URI.
        long result = -1;
        // A row is identified by list_id, is_album, source_type and user_id together;
        // existsPlaylist and the update below bind the same four values in the same order.
        if (existsPlaylist(albumEntity)) {
            try {
                result = KGCommonApplication.getContext().getContentResolver()
                        .update(RecentPlaylistContract.contentUri,
                                values, "list_id =? and is_album =? and source_type =? and user_id =?",
                                new String[]{albumEntity.getListId() + "", albumEntity.getIsAlbum() + "",
                                        albumEntity.getSourceType() + "", albumEntity.getUserId()+""});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Every row of this type for the user is loaded, newest first, and rows from index 100
            // onward are deleted before the insert. Example: with 103 rows, indices 100, 101 and
            // 102 are the three oldest, and their _id values are deleted.
            List<AlbumItem> categories = getAllAlbumPlaylists(albumEntity.getIsAlbum(), albumEntity.getUserId());
            int size = categories.size();

            // 超过100条时删除最早的记录
            if (size > 100) {
                List<Integer> delList = new ArrayList<Integer>();
                for (int index = 100; index < categories.size(); index++) {
                    AlbumItem cf = categories.get(index);
                    delList.add(cf.getId());
                }
                // deleteByIdList turns these _id values into one "_id in (...)" delete.
                deleteByIdList(delList);
            }
            try {
                Uri insertUri = KGCommonApplication.getContext().getContentResolver().insert(RecentPlaylistContract.contentUri, values);
                if (insertUri != null) {
                    // parseId reads the trailing numeric path segment of the returned URI as the
                    // new row id.
                    result = ContentUris.parseId(insertUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The event carries the row's is_album value, so listeners can tell which kind of list
        // changed. It is posted only when postEvent is set and the write reported a positive
        // result.
        if (result > 0) {
            if (postEvent)
                EventBus.getDefault().post(new CountHolder(albumEntity.getIsAlbum()));
        }
        return result;
    }
    /**
     * 更新该用户创建的歌单的歌手名
     */
    public static long updateSingerNameByUser(long userId, String singerName,boolean postEvent) {
        // The match is on list_user_id, the list's creator, with no user_id filter. Rows saved by
        // any listening user for lists this user created all get the new singer name.
        ContentValues values = new ContentValues();
        values.put("singer_name", singerName);
        long result = -1;
        try {
            result = KGCommonApplication.getContext().getContentResolver()
                    .update(RecentPlaylistContract.contentUri,
                            values,"list_user_id =?",
                            new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event always carries 1 as its type value here, whatever rows were changed.
        if (result > 0) {
            if (postEvent)
                EventBus.getDefault().post(new CountHolder(1));
        }
        return result;
    }

    /**
     * Runs the four-key query and reports whether any row came back. Any exception yields false,
     * which sends insertOrUpdatePlaylist down the insert path. The cursor is closed in finally.
     */
    public static boolean existsPlaylist(AlbumItem entity) {
        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), RecentPlaylistContract.contentUri, null,
                    "list_id =? and is_album =? and source_type =? and user_id =?",
                    new String[]{entity.getListId() + "", entity.getIsAlbum() + "", entity.getSourceType() + "", entity.getUserId()+""},
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0)
                    isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Only rows whose is_album equals AlbumItem.ALBUM_FLAG and whose source_type is 3 are touched.
     * The flag is concatenated into the SQL, while list id and source type are bound. Resolver
     * exceptions are not caught and reach the caller.
     */
    public static int updateSingerNameByListId(int listId, String singerName) {
        String where = "list_id =? and source_type =? and is_album =" + AlbumItem.ALBUM_FLAG;
        ContentValues values = new ContentValues();
        values.put("singer_name", singerName);
        int result = KGCommonApplication.getContext().getContentResolver().update(RecentPlaylistContract.contentUri, values, where, new String[]{listId + "", "3"});
        return result;

    }

    /**
     * Both user_id and list_user_id are bound to the logged-in user id, so only lists this user
     * both saved and created are renamed.
     */
    public static int updateListNameByListId(int listId, String listName) {
        String where = "list_id =? and user_id =? and list_user_id =? and is_album =" + AlbumItem.ALBUM_FLAG;
        ContentValues values = new ContentValues();
        values.put("list_name", listName);
        int result = KGCommonApplication.getContext().getContentResolver().update(RecentPlaylistContract.contentUri, values, where, new String[]{listId + "", UserVipHelper.getLoginUserId() + "", UserVipHelper.getLoginUserId() + ""});
        return result;

    }

    /**
     * Deletes every row of one type for the logged-in user and returns the count the resolver
     * reports.
     */
    public static int deleteByAlbumFlag(int isAlbum) {
        String where = "is_album=" + isAlbum + " and user_id =" + UserVipHelper.getLoginUserId();
        return KGCommonApplication.getContext().getContentResolver().delete(RecentPlaylistContract.contentUri, where, null);
    }

    /**
     * Removes rows with is_album 1 for the logged-in user, keyed by the playlist id and a second
     * bound value compared with list_user_id.
     */
    public static int deletePlaylist(Playlist playlist) {
        String where = "list_id =? and is_album =1 and list_user_id =? and user_id =" + UserVipHelper.getLoginUserId();
        return KGCommonApplication.getContext().getContentResolver().delete(RecentPlaylistContract.contentUri, where, new String[]{playlist.getPlaylistId() + "", playlist.getCreateTime() + ""});
    }

    /**
     * Wraps the single row id in an array so the shared id-list delete is reused.
     */
    public static int deletePlaylistById(int id) {
        return deleteByIdArray(new int[]{id});
    }

    /**
     * Null or empty input returns -1 without touching the table, which keeps it apart from a
     * delete that matched zero rows.
     */
    public static int deleteByIdList(List<Integer> ids) {
        if (ids == null || ids.size() == 0) {
            return -1;
        }
        // Each id is appended with a trailing comma, and the last comma is removed before closing.
        // Example: ids 4 and 9 give "_id in (4,9)".
        StringBuilder where = new StringBuilder();
        where.append("_id");
        where.append(" in (");
        for (int i = 0; i < ids.size(); i++) {
            where.append(ids.get(i));
            where.append(",");
        }
        where.deleteCharAt(where.length() - 1);
        where.append(")");

        return KGCommonApplication.getContext().getContentResolver().delete(RecentPlaylistContract.contentUri, where.toString(), null);
    }

    /**
     * Same clause building as deleteByIdList, for a primitive array; it also returns -1 on null or
     * empty input.
     */
    public static int deleteByIdArray(int[] ids) {
        if (ids == null || ids.length == 0) {
            return -1;
        }
        StringBuilder where = new StringBuilder();
        where.append("_id");
        where.append(" in (");
        for (int i = 0; i < ids.length; i++) {
            where.append(ids[i]);
            where.append(",");
        }
        where.deleteCharAt(where.length() - 1);
        where.append(")");

        return KGCommonApplication.getContext().getContentResolver().delete(RecentPlaylistContract.contentUri, where.toString(), null);
    }

    /**
     * Walks the rows from first to last, so an empty cursor gives an empty list.
     * getColumnIndexOrThrow throws on a missing column; that is caught, and the rows read so far
     * are returned. The cursor is closed here, so callers must not use it afterwards.
     */
    private static List<AlbumItem> parsePlaylists(Cursor cursor) {
        List<AlbumItem> list = new ArrayList<AlbumItem>();

        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AlbumItem item = new AlbumItem();
                    item.setId(cursor.getInt(cursor
                            .getColumnIndexOrThrow("_id")));
                    item.setListId(cursor.getInt(cursor
                            .getColumnIndexOrThrow("list_id")));
                    item.setListName(cursor.getString(cursor
                            .getColumnIndexOrThrow("list_name")));
                    item.setListSource(cursor.getInt(cursor
                            .getColumnIndexOrThrow("list_source")));
                    item.setSourceType(cursor.getInt(cursor
                            .getColumnIndexOrThrow("source_type")));
                    item.setListCount(cursor.getInt(cursor
                            .getColumnIndexOrThrow("list_count")));
                    item.setListImg(cursor.getString(cursor
                            .getColumnIndexOrThrow("list_img")));
                    item.setSingerName(cursor.getString(cursor
                            .getColumnIndexOrThrow("singer_name")));
                    item.setListType(cursor.getInt(cursor
                            .getColumnIndexOrThrow("list_type")));
                    item.setUserId(cursor.getLong(cursor
                            .getColumnIndexOrThrow("user_id")));
                    item.setSpecialId(cursor.getInt(cursor
                            .getColumnIndexOrThrow("special_id")));
                    // Reads global_id only under the same column check used when writing, so the
                    // read also works before that column exists.
                    if (GlobalIdMigration.hasGlobalIdColumn()) {
                        item.setGlobalId(cursor.getString(cursor
                                .getColumnIndexOrThrow("global_id")));
                    }
                    item.setListUserId(cursor.getLong(cursor
                            .getColumnIndexOrThrow("list_user_id")));
                    item.setLastPlayTime(cursor.getLong(cursor
                            .getColumnIndexOrThrow("lastplaytime")));
                    item.setIsAlbum(cursor.getInt(cursor
                            .getColumnIndexOrThrow("is_album")));
                    item.setMusiclibId(cursor.getInt(cursor
                            .getColumnIndexOrThrow("musiclib_id")));
                    list.add(item);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return list;
    }

    /**
     * Asks the provider for a single count(*) column and reads it from the first row. A failure or
     * an empty cursor yields 0.
     */
    public static int countPlaylists(int isAlbum, long userId) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), RecentPlaylistContract.contentUri,
                    new String[]{"count(*) as count"}, "is_album=" + isAlbum + " and user_id=" + userId, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            // The finally block closes the cursor even after the early return from inside try.
            CursorUtils.close(cursor);
        }
        return 0;
    }
}
