package com.zaltatro.common.msgcenter.store;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.MsgFilter;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.MsgCursor;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgSyncInfo;
import com.zaltatro.common.msgcenter.entity.MsgTypes;
import com.zaltatro.common.msgcenter.utils.MsgParser;
import com.zaltatro.common.msgcenter.utils.MsgStateCache;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.userinfo.friendstore.FriendTable;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.MessageDatabaseHelper;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgDao {
    private static SQLiteOpenHelper dbHelper;

    public static long insertMsg(MsgEntity newMsg) {
        if (newMsg == null) {
            return -1L;
        }
        ContentValues newMsgValues = toContentValues(newMsg);
        Uri result = KGCommonApplication.getContext().getContentResolver().insert(MsgTable.emptyPathUri, newMsgValues);
        if (result != null) {
            return ContentUris.parseId(result);
        }
        return -1L;
    }

    public static int bulkInsertMsgs(List<MsgEntity> newMsgs) {
        if (newMsgs == null || newMsgs.size() == 0) {
            return -1;
        }
        int len = newMsgs.size();
        ContentValues[] valuesArray = new ContentValues[len];
        for (int i = 0; i < len; i++) {
            valuesArray[i] = toContentValues(newMsgs.get(i));
        }
        int count = KGCommonApplication.getContext().getContentResolver().bulkInsert(MsgTable.emptyPathUri, valuesArray);
        return count;
    }

    public static void saveMsg(MsgEntity newMsg) {
        long id = insertMsg(newMsg);
        if (id > 0) {
            return;
        }
        // the insert failed: drop the existing row with the same id and try again
        int row = deleteMsgRows(newMsg.tag, newMsg.myuid, newMsg.msgid);
        if (row > 0) {
            insertMsg(newMsg);
        }
    }

    public static int getSendState(String tag, long uid, long msgId) {
        try {
            if (msgId == 0) {
                return -1;
            }
            String[] selectionArgs = {String.valueOf(msgId), String.valueOf(uid), String.valueOf(tag)};
            Cursor cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MsgTable.emptyPathUri, null, "msgid = ? AND myuid = ? AND tag = ?", selectionArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex("sendstate");
                        return cursor.getInt(columnIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            return -1;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /** The row id of the message with this id in the user's conversation, or -1 when it is not stored. */
    public static long findMsg(String tag, long uid, long msgId) {
        String[] selectionArgs = {String.valueOf(msgId), String.valueOf(uid), String.valueOf(tag)};
        Cursor cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MsgTable.emptyPathUri, new String[]{"_id"}, "msgid = ? AND myuid = ? AND tag = ?", selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return -1;
    }

    public static boolean updateSendState(long userId, String tag, long msgId, MsgEntity entity, int sendState) {
        SQLiteDatabase db;
        SQLiteOpenHelper helper = getHelper();
        if (helper == null || (db = helper.getWritableDatabase()) == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("sendstate", Integer.valueOf(sendState));
        if (entity != null) {
            values.put("msgid", Long.valueOf(entity.msgid));
            values.put("addtime", Long.valueOf(entity.addtime));
        }
        String where = "myuid = ? AND tag = ? AND msgid = ?";
        String[] whereArgs = {String.valueOf(userId), tag, String.valueOf(msgId)};
        int count = db.update("msg", values, where, whereArgs);
        return count > 0;
    }

    public static boolean updateShowType(long uid, long msgId, int showType) {
        Uri uri = MsgTable.emptyPathUri;
        ContentValues values = new ContentValues();
        values.put("showType", Integer.valueOf(showType));
        String where = "myuid = ? AND msgid = ?";
        String[] selectionArgs = {String.valueOf(uid), String.valueOf(msgId)};
        int row = KGCommonApplication.getContext().getContentResolver().update(uri, values, where, selectionArgs);
        return row > 0;
    }

    public static boolean deleteMsg(long uid, String tag, long msgId) {
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            MsgEntity newMsg = null;
            List<MsgEntity> tmpMsgs = queryMsgs(tag, uid, -1L, 1, true, false, false);
            if (tmpMsgs != null && tmpMsgs.size() > 0) {
                MsgEntity oldMsg = tmpMsgs.get(0);
                if (oldMsg != null && !TextUtils.isEmpty(oldMsg.tag) && oldMsg.tag.startsWith("chat:")) {
                    String tmpMsg = "{\"source\":" + MsgParser.quote(oldMsg.message) + "}";
                    newMsg = MsgEntity.buildEmptyMsg(oldMsg.tag, oldMsg.myuid, oldMsg.addtime, oldMsg.type, oldMsg.uid, tmpMsg);
                }
            }
            if (newMsg != null) {
                saveMsg(newMsg);
            }
            ContentValues values = new ContentValues();
            values.put("isdelete", (Integer) 1);
            if (msgId == 0) {
                String where = "myuid = ? AND tag = ?";
                String[] selectionArgs = {String.valueOf(uid), tag};
                int updatedRows = db.update("msg", values, where, selectionArgs);
                return updatedRows > 0;
            }
            String where = "myuid = ? AND tag = ? AND msgid = ?";
            String[] selectionArgs = {String.valueOf(uid), tag, String.valueOf(msgId)};
            int updatedRows = db.update("msg", values, where, selectionArgs);
            return updatedRows > 0;
        }
        return false;
    }

    public static Set<Long> getDeletedMsgIds(Set<Long> msgIds, long userId) {
        if (msgIds == null || msgIds.size() == 0) {
            return null;
        }
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return null;
        }
        Pair<String, List<String>> pair = buildInClause(msgIds);
        if (pair == null) {
            return null;
        }
        String where = "msgid" + ((String) pair.first) + " AND isdelete = 1 AND myuid = ? ";
        List<String> selectionArgsList = (List) pair.second;
        selectionArgsList.add(String.valueOf(userId));
        Cursor cursor = db.query("msg", new String[]{"msgid"}, where, (String[]) selectionArgsList.toArray(new String[selectionArgsList.size()]), null, null, null);
        Set<Long> delIds = new HashSet<>();
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    delIds.add(Long.valueOf(id));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return delIds;
    }

    public static boolean markMsgDone(long uid, String tag, long msgId) {
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("isMsgDone", (Integer) 1);
        String where = "myuid = ? AND tag = ? AND msgid = ?";
        String[] selectionArgs = {String.valueOf(uid), tag, String.valueOf(msgId)};
        int update = db.update("msg", values, where, selectionArgs);
        return update > 0;
    }

    /** Marks one message of the user deleted, whatever its tag. */
    public static boolean deleteMsgById(long uid, long msgId) {
        SQLiteOpenHelper helper = getHelper();
        SQLiteDatabase db = helper == null ? null : helper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("isdelete", (Integer) 1);
        return db.update("msg", values, "myuid = ? AND msgid = ?",
                new String[]{String.valueOf(uid), String.valueOf(msgId)}) > 0;
    }

    /** Marks every message of the user deleted. */
    public static boolean deleteUserMsgs(long uid) {
        SQLiteOpenHelper helper = getHelper();
        SQLiteDatabase db = helper == null ? null : helper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("isdelete", (Integer) 1);
        return db.update("msg", values, "myuid = ?", new String[]{String.valueOf(uid)}) > 0;
    }

    public static boolean deleteAllMsgs(long uid, String tag) {
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("isdelete", (Integer) 1);
        String where = "myuid = ? AND tag = ?";
        String[] selectionArgs = {String.valueOf(uid), tag};
        int update = db.update("msg", values, where, selectionArgs);
        return update > 0;
    }

    public static boolean migrateOldCommentMsgs() {
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        db.beginTransaction();
        boolean isSuccess = true;
        Cursor queryCursor2 = null;
        try {
            List<String> argsList = new ArrayList<>();
            argsList.add("ucomments");
            argsList.add("k_review");
            argsList.add("k_star");
            String where = "tag = ? OR tag = ? OR tag = ?";
            String[] selectionArgs = (String[]) argsList.toArray(new String[argsList.size()]);
            queryCursor2 = db.query("msg", null, where, selectionArgs, null, null, "msgid DESC ", String.valueOf(200));
            List<MsgEntity> oldMsgs = readMsgs(queryCursor2);
            if (oldMsgs == null || oldMsgs.size() <= 0) {
                db.setTransactionSuccessful();
                return isSuccess;
            }
            List<Long> needUpdateUid = new ArrayList<>();
            if (DebugLog.enabled) {
                DebugLog.d("wuhq", "updateOldCommentMsg - queryOldCommentSize:" + oldMsgs.size());
            }
            for (MsgEntity item : oldMsgs) {
                if (!needUpdateUid.contains(Long.valueOf(item.myuid))) {
                    needUpdateUid.add(Long.valueOf(item.myuid));
                }
                if (TextUtils.equals("ucomments", item.tag)) {
                    item.message = "{\"bztype\":\"music\"," + item.message.substring(1, item.message.length());
                    String type = MsgParser.parseType(item.message);
                    if ("1".equals(type)) {
                        item.tag = "comments";
                    } else if ("2".equals(type)) {
                        item.tag = "star";
                    }
                } else if (TextUtils.equals("k_review", item.tag)) {
                    item.tag = "comments";
                    item.message = "{\"bztype\":\"ktv\"," + item.message.substring(1, item.message.length());
                } else if (TextUtils.equals("k_star", item.tag)) {
                    item.tag = "star";
                    item.message = "{\"bztype\":\"ktv\"," + item.message.substring(1, item.message.length());
                }
            }
            int updateSuccessRows = bulkInsertMsgs(oldMsgs);
            if (DebugLog.enabled) {
                DebugLog.d("wuhq", "updateOldCommentMsg - updateSuccessRows:" + updateSuccessRows);
            }
            if (updateSuccessRows == oldMsgs.size()) {
                int deleteMsgRow = deleteOldCommentMsgs();
                int delConCount = deleteOldConRows();
                int delExtraCount = deleteOldExtraRows();
                if (DebugLog.enabled) {
                    DebugLog.d("wuhq", "updateOldCommentMsg - deleteMsgRow:" + deleteMsgRow + "|delConCount:" + delConCount + "|delExtraCount:" + delExtraCount);
                }
                for (Long l : needUpdateUid) {
                    long userId = l.longValue();
                    MsgManager.getInstance().markRead(userId, "comments", -1L, true, true);
                    MsgManager.getInstance().markRead(userId, "star", -1L, true, true);
                }
                db.setTransactionSuccessful();
                return true;
            }
            db.setTransactionSuccessful();
            return false;
        } catch (Exception e) {
            CursorUtils.close(queryCursor2);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public static int deleteOldCommentMsgs() {
        String whereExtra = "tag = ? OR tag = ? OR tag = ?";
        String[] whereArgsExtra = {"ucomments", "k_review", "k_star"};
        int result = KGCommonApplication.getContext().getContentResolver().delete(MsgTable.emptyPathUri, whereExtra, whereArgsExtra);
        return result;
    }

    public static int deleteOldConRows() {
        String whereExtra = "tag = ? OR tag = ? OR tag = ?";
        String[] whereArgsExtra = {"ucomments", "k_review", "k_star"};
        int result = KGCommonApplication.getContext().getContentResolver().delete(MsgConTable.emptyPathUri, whereExtra, whereArgsExtra);
        return result;
    }

    public static int deleteOldExtraRows() {
        String whereExtra = "tag = ? OR tag = ? OR tag = ?";
        String[] whereArgsExtra = {"ucomments", "k_review", "k_star"};
        int result = KGCommonApplication.getContext().getContentResolver().delete(MsgExtraTable.emptyPathUri, whereExtra, whereArgsExtra);
        return result;
    }

    public static boolean markLast(long userId, String msgTag, long msgId) {
        if (!TextUtils.isEmpty(msgTag) && msgId > 0) {
            ContentValues value = new ContentValues();
            value.put("islast", (Boolean) true);
            String where = "myuid = ? AND tag = ? AND msgid = ? ";
            String[] whereArgs = {String.valueOf(userId), msgTag, String.valueOf(msgId)};
            int row = KGCommonApplication.getContext().getContentResolver().update(MsgTable.emptyPathUri, value, where, whereArgs);
            return row > 0;
        }
        return false;
    }

    private static ContentValues toContentValues(MsgEntity newMsg) {
        ContentValues value = new ContentValues();
        value.put("uid", Long.valueOf(newMsg.uid));
        value.put("tag", newMsg.tag);
        value.put("msgid", Long.valueOf(newMsg.msgid));
        value.put("message", newMsg.message);
        value.put("addtime", Long.valueOf(newMsg.addtime));
        value.put("myuid", Long.valueOf(newMsg.myuid));
        value.put("islast", Boolean.valueOf(newMsg.isLast));
        value.put("type", Integer.valueOf(newMsg.type));
        value.put("sendstate", Integer.valueOf(newMsg.sendState));
        value.put("isdelete", Boolean.valueOf(newMsg.isDelete));
        value.put("isMsgDone", Boolean.valueOf(newMsg.isMsgDone));
        value.put("showType", Integer.valueOf(newMsg.showType));
        value.put("msgtype", Integer.valueOf(newMsg.msgtype));
        return value;
    }

    private static ContentValues newIdValues(long newid) {
        ContentValues value = new ContentValues();
        value.put("newid", Long.valueOf(newid));
        return value;
    }

    private static ContentValues conValues(long myuid, String tag, long oldid, long newid) {
        ContentValues value = new ContentValues();
        value.put("myuid", Long.valueOf(myuid));
        value.put("tag", tag);
        value.put("oldid", Long.valueOf(oldid));
        value.put("newid", Long.valueOf(newid));
        return value;
    }

    private static ContentValues extraValues(MsgExtra extra) {
        ContentValues value = new ContentValues();
        value.put("tag", extra.tag);
        value.put("myuid", Long.valueOf(extra.myUid));
        value.put("loc_rd_msgid", Long.valueOf(extra.locRdMsgId));
        value.put("ser_max_msgid", Long.valueOf(extra.serMaxMsgId));
        value.put("ser_rd_msgid", Long.valueOf(extra.serRdMsgId));
        value.put("ser_unread_count", Integer.valueOf(extra.serUnreadCount));
        return value;
    }

    private static SQLiteOpenHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = MessageDatabaseHelper.getHelper(KGCommonApplication.getContext());
        }
        return dbHelper;
    }

    public static long getMaxMsgId(String tag, long myuid) {
        try {
            String[] selectionArgs = {tag, String.valueOf(myuid)};
            String[] projection = {"Max(msgid) as maxid"};
            long maxId = -1;
            Cursor cursor = null;
            try {
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MsgTable.emptyPathUri, projection, "tag = ? AND myuid = ?", selectionArgs, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        maxId = cursor.getLong(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return maxId;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static long getMaxMsgIdByTag(String tag) {
        try {
            String[] selectionArgs = {tag};
            String[] projection = {"Max(msgid) as maxid"};
            Cursor cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MsgTable.emptyPathUri, projection, "tag = ?", selectionArgs, null);
            long maxId = -1;
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        maxId = cursor.getLong(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return maxId;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static long getMaxAddtime(String tag, long myuid) {
        try {
            String[] selectionArgs = {tag, String.valueOf(myuid)};
            String[] projection = {"Max(addtime) as maxAddtime"};
            long maxAddtime = -1;
            Cursor cursor = null;
            try {
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MsgTable.emptyPathUri, projection, "tag = ? AND myuid = ?", selectionArgs, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        maxAddtime = cursor.getLong(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return maxAddtime;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static MsgExtra.Range queryConPair(String tag, long myuid, long newid) {
        try {
            String[] selectionArgs = {tag, String.valueOf(myuid), String.valueOf(newid)};
            Cursor cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MsgConTable.emptyPathUri, null, "tag = ? AND myuid = ? AND newid = ? ", selectionArgs, null);
            MsgExtra.Range range = null;
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        long oldid2 = cursor.getLong(cursor.getColumnIndexOrThrow("oldid"));
                        long newid2 = cursor.getLong(cursor.getColumnIndexOrThrow("newid"));
                        range = new MsgExtra.Range(oldid2, newid2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            return range;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private static MsgExtra.Range readConPair(Cursor cursor) {
        MsgExtra.Range range = null;
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    long oldid = cursor.getLong(cursor.getColumnIndexOrThrow("oldid"));
                    long newid = cursor.getLong(cursor.getColumnIndexOrThrow("newid"));
                    range = new MsgExtra.Range(oldid, newid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return range;
    }

    public static List<MsgEntity> queryMsgs(String tag, long myuidOrDelete, long maxMsgId, int limit, boolean loadDelete, boolean isShowCenter, boolean includeLoadingMsg) {
        List<MsgEntity> msgs = null;
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        boolean systemMsg = MsgTypes.isSystemSender(tag);
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return null;
        }
        db.beginTransaction();
        Cursor msgCursor = null;
        Cursor extraCursor = null;
        try {
            MsgExtra.Range pair = null;
            if (!loadDelete) {
                List<String> extraArgs = new ArrayList<>();
                String extraSelection = "tag = ? ";
                extraArgs.add(tag);
                if (myuidOrDelete > 0) {
                    extraSelection = extraSelection + "AND myuid = ? ";
                    extraArgs.add(String.valueOf(myuidOrDelete));
                }
                if (maxMsgId > 0) {
                    extraSelection = extraSelection + "AND newid >= ? AND oldid <= ? ";
                    extraArgs.add(String.valueOf(maxMsgId));
                    extraArgs.add(String.valueOf(maxMsgId));
                }
                String[] extraArgsArr = (String[]) extraArgs.toArray(new String[extraArgs.size()]);
                extraCursor = db.query("msg_con", null, extraSelection, extraArgsArr, null, null, "newid DESC");
                pair = readConPair(extraCursor);
            }
            List<String> msgArgs = new ArrayList<>();
            String msgSelection = "tag = ? AND (myuid = ?";
            msgArgs.add(tag);
            msgArgs.add(String.valueOf(myuidOrDelete));
            if (systemMsg) {
                msgSelection = msgSelection + " OR (myuid <= 0 AND type = ? )";
                msgArgs.add(String.valueOf(1));
            }
            String msgSelection2 = msgSelection + ")";
            if (maxMsgId > 0) {
                msgSelection2 = msgSelection2 + " AND msgid < ? ";
                msgArgs.add(String.valueOf(maxMsgId));
            }
            String msgSelection3 = msgSelection2 + " AND isdelete <> 1";
            String msgSelection4 = msgSelection3 + " AND type <> 4";
            if (!includeLoadingMsg) {
                msgSelection4 = msgSelection4 + " AND msgid > 0";
            }
            if (isShowCenter) {
                msgSelection4 = msgSelection4 + " AND showType & 1 = 0";
            }
            String[] msgArgsArr = (String[]) msgArgs.toArray(new String[msgArgs.size()]);
            msgCursor = db.query("msg", null, msgSelection4, msgArgsArr, null, null, "msgid DESC ", String.valueOf(limit));
            msgs = readMsgs(msgCursor);
            if (msgs != null) {
                List<MsgEntity> tmpMsgs = new ArrayList<>();
                for (MsgEntity item : msgs) {
                    if (loadDelete || (pair != null && item.msgid >= pair.oldId) || (pair == null && (item.isTypeYunyinKind() || item.sendState != 0 || MsgFilter.isNewCommentMsg(item.tag)))) {
                        tmpMsgs.add(item);
                    }
                }
                msgs = tmpMsgs;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.e("torahlog ex", e);
            }
            CursorUtils.close(extraCursor);
            CursorUtils.close(msgCursor);
        } finally {
            db.endTransaction();
        }
        return msgs;
    }

    public static List<MsgEntity> queryMsgsInRange(String tag, long uid, long maxMsgId, long minMsgId, int limit) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return null;
        }
        boolean systemMsg = MsgTypes.isSystemSender(tag);
        List<String> msgArgs = new ArrayList<>();
        String msgSelection = "tag = ? ";
        msgArgs.add(tag);
        String msgSelection2 = msgSelection + "AND ";
        String msgSelection3 = (msgSelection2 + "(") + "(myuid = ?";
        String msgSelection4 = msgSelection3 + " AND (sendstate in ( ?, ? ))";
        String msgSelection5 = msgSelection4 + " OR (type = ? AND myuid = ?))";
        msgArgs.add(String.valueOf(uid));
        msgArgs.add(String.valueOf(1));
        msgArgs.add(String.valueOf(3));
        msgArgs.add(String.valueOf(3));
        msgArgs.add(String.valueOf(uid));
        if (systemMsg) {
            msgSelection5 = msgSelection5 + " OR (myuid <= 0 AND type = ? )";
            msgArgs.add(String.valueOf(1));
        }
        String msgSelection6 = msgSelection5 + ")";
        if (maxMsgId > 0) {
            msgSelection6 = msgSelection6 + " AND msgid < ? ";
            msgArgs.add(String.valueOf(maxMsgId));
        }
        String msgSelection7 = msgSelection6 + " AND msgid >= ? ";
        msgArgs.add(String.valueOf(minMsgId));
        String msgSelection8 = msgSelection7 + " AND isdelete <> 1";
        String msgSelection9 = msgSelection8 + " AND type <> 4";
        String[] msgArgsArr = (String[]) msgArgs.toArray(new String[msgArgs.size()]);
        Cursor msgCursor = db.query("msg", null, msgSelection9, msgArgsArr, null, null, "msgid DESC ", minMsgId <= 0 ? String.valueOf(limit) : null);
        List<MsgEntity> msgs = readMsgs(msgCursor);
        return msgs;
    }

    public static boolean insertMsgsWithCon(String tag, long myuid, List<MsgEntity> msgs) {
        if (msgs == null || msgs.size() == 0 || TextUtils.isEmpty(tag)) {
            return false;
        }
        long oldid = -1;
        long newid = -1;
        for (MsgEntity item : msgs) {
            if (item.type != 1 && item.type != 3) {
                if (oldid == -1 || item.msgid < oldid) {
                    oldid = item.msgid;
                }
                if (newid == -1 || item.msgid > newid) {
                    newid = item.msgid;
                }
            }
        }
        return insertMsgsAndCon(tag, myuid, msgs, oldid, newid);
    }

    public static boolean insertMsgsAndCon(String tag, long myuid, List<MsgEntity> msgs, long oldid, long newid) {
        if (msgs == null || msgs.size() == 0 || TextUtils.isEmpty(tag)) {
            return false;
        }
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
        if (db == null) {
            return false;
        }
        try {
            db.beginTransaction();
            insertMsgRows(db, msgs);
            if (oldid > 0 && newid > 0) {
                mergeCon(db, tag, myuid, oldid, newid);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
        }
    }

    public static boolean insertCon(String tag, long myuid, long oldid, long newid) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        try {
            db.beginTransaction();
            mergeCon(db, tag, myuid, oldid, newid);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    // Replaces every stored range overlapping [oldid, newid] with one range covering all of them.
    private static void mergeCon(SQLiteDatabase db, String tag, long myuid, long oldid, long newid) {
        String where = "tag = ? AND myuid = ? AND newid >= ? AND ? >= oldid";
        String[] selectionArgs = {tag, String.valueOf(myuid), String.valueOf(oldid), String.valueOf(newid)};
        Cursor cursor = db.query("msg_con", null, where, selectionArgs, null, null, null);
        List<MsgExtra.Range> pairs = readConPairs(cursor);
        if (pairs != null && pairs.size() > 0) {
            long minOldId = oldid;
            long maxNewId = newid;
            for (MsgExtra.Range pair : pairs) {
                if (minOldId == -1 || pair.oldId <= minOldId) {
                    minOldId = pair.oldId;
                }
                if (maxNewId == -1 || pair.newId >= maxNewId) {
                    maxNewId = pair.newId;
                }
            }
            String whereBand = "";
            List<String> argsList = new ArrayList<>();
            for (MsgExtra.Range pair2 : pairs) {
                if (!TextUtils.isEmpty(whereBand)) {
                    whereBand = whereBand + ",";
                }
                whereBand = whereBand + " ? ";
                argsList.add(String.valueOf(pair2.id));
            }
            String where2 = "_id in (" + whereBand + ")";
            String[] whereArgs = (String[]) argsList.toArray(new String[argsList.size()]);
            db.delete("msg_con", where2, whereArgs);
            ContentValues values = conValues(myuid, tag, minOldId, maxNewId);
            db.insert("msg_con", null, values);
            return;
        }
        ContentValues values2 = conValues(myuid, tag, oldid, newid);
        db.insert("msg_con", null, values2);
    }

    private static void insertMsgRows(SQLiteDatabase db, List<MsgEntity> msgs) {
        for (MsgEntity item : msgs) {
            if (!item.isVisitorMsg()) {
                String table = "msg";
                ContentValues values = toContentValues(item);
                db.insertWithOnConflict(table, null, values, 4);
            }
        }
    }

    public static boolean insertContinuousMsgs(long myuid, List<MsgEntity> msgs, boolean isInHeadCon, MsgExtra.Range range) {
        if (msgs == null || msgs.size() == 0) {
            return false;
        }
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        db.beginTransaction();
        try {
            insertMsgRows(db, msgs);
            if (range != null && range.oldId > 0) {
                MsgEntity first = msgs.get(0);
                if (isInHeadCon) {
                    ContentValues value = conValues(myuid, first.tag, range.oldId, range.newId);
                    db.insert("msg_con", null, value);
                } else {
                    String where = "myuid = ? AND tag = ? AND (oldid = ? OR (oldid<= ? AND newid >= ? AND newid < ? ))";
                    String[] whereArgs = {String.valueOf(myuid), first.tag, String.valueOf(range.oldId), String.valueOf(range.oldId), String.valueOf(range.oldId), String.valueOf(range.newId)};
                    ContentValues value2 = newIdValues(range.newId);
                    int update = db.update("msg_con", value2, where, whereArgs);
                    if (update != 1 && DebugLog.enabled) {
                        DebugLog.w("torahlog MsgDao", "insertContinuousMsgs -更新连续消息区间-- update:" + update);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public static List<MsgEntity> queryMsgsByTag(String tag, long myuid) {
        try {
            String[] selectionArgs = {String.valueOf(tag)};
            Cursor cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MsgTable.emptyPathUri, null, "tag = ? ", selectionArgs, "addtime DESC");
            List<MsgEntity> msgs = readMsgs(cursor);
            return msgs;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static boolean hasMsgs(long myuid) {
        try {
            String[] selectionArgs = {String.valueOf(myuid)};
            String[] projection = {"count(*)"};
            Cursor cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MsgTable.emptyPathUri, projection, "myuid = ? ", selectionArgs, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    int count = cursor.getInt(0);
                    return count > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            return false;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static boolean deleteConversation(String tag, long uid) {
        int msgCount = deleteMsgRows(tag, uid, -1L);
        deleteConRows(tag, uid);
        return msgCount > 0;
    }

    public static int deleteMsgRows(String tag, long uid, long leqMsgId) {
        Pair<String, String[]> pair = buildSelection(tag, uid, leqMsgId);
        String where = (String) pair.first;
        String[] selectionArgs = (String[]) pair.second;
        int result = KGCommonApplication.getContext().getContentResolver().delete(MsgTable.emptyPathUri, where, selectionArgs);
        return result;
    }

    public static int deleteConRows(String tag, long uid) {
        Pair<String, String[]> pair = buildSelection(tag, uid, -1L);
        String where = (String) pair.first;
        String[] selectionArgs = (String[]) pair.second;
        int result = KGCommonApplication.getContext().getContentResolver().delete(MsgConTable.emptyPathUri, where, selectionArgs);
        return result;
    }

    public static void removeMsgRows(String tag, long uid, long leqMsgId) {
        deleteMsgRows(tag, uid, leqMsgId);
    }

    public static boolean deleteConEntry(String tag, long myuid, long oldid) {
        String where;
        String[] whereArgs;
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        if (oldid > 0) {
            where = "tag = ? AND myuid = ? AND oldid = ? AND newid = ?";
            whereArgs = new String[]{tag, String.valueOf(myuid), String.valueOf(oldid), String.valueOf(oldid)};
        } else {
            where = "tag = ? AND myuid = ?";
            whereArgs = new String[]{tag, String.valueOf(myuid)};
        }
        int result = db.delete("msg_con", where, whereArgs);
        return result > 0;
    }

    public static boolean saveMsgExtra(long myuid, MsgCursor msgCursor) {
        if (msgCursor == null) {
            return false;
        }
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        // keeps the locally stored read id while replacing the server values
        String sql = "INSERT OR REPLACE INTO msg_extra (myuid, tag, ser_rd_msgid, loc_rd_msgid, ser_max_msgid, ser_unread_count)  VALUES ( ?, ?, ?, (SELECT loc_rd_msgid FROM msg_extra WHERE myuid = ? AND tag = ?), ?, ?);";
        db.beginTransaction();
        try {
            String[] args = {String.valueOf(myuid), msgCursor.tag, String.valueOf(msgCursor.readId), String.valueOf(myuid), msgCursor.tag, String.valueOf(msgCursor.maxId), String.valueOf(msgCursor.unread)};
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static boolean saveSerMaxMsgId(long userId, String tag, long msgId) {
        if (msgId <= 0 || TextUtils.isEmpty(tag)) {
            return false;
        }
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        // only the local read id changes, the server values are carried over
        String sql = "INSERT OR REPLACE INTO msg_extra (myuid, tag, ser_rd_msgid, loc_rd_msgid, ser_max_msgid, ser_unread_count)  VALUES ( ?, ?, (SELECT ser_rd_msgid FROM msg_extra WHERE myuid = ? AND tag = ?), ?, (SELECT ser_max_msgid FROM msg_extra WHERE myuid = ? AND tag = ?), (SELECT ser_unread_count FROM msg_extra WHERE myuid = ? AND tag = ?));";
        String[] args = {String.valueOf(userId), tag, String.valueOf(userId), tag, String.valueOf(msgId), String.valueOf(userId), tag, String.valueOf(userId), tag};
        db.execSQL(sql, args);
        return true;
    }

    public static List<MsgExtra> getUnreadExtras(long userId) {
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return null;
        }
        String where = "loc_rd_msgid IS NOT NULL AND loc_rd_msgid > ser_rd_msgid AND myuid = ? ";
        String[] selectionArgs = {String.valueOf(userId)};
        Cursor cursor = db.query("msg_extra", null, where, selectionArgs, null, null, null);
        List<MsgExtra> extras = readExtras(cursor);
        return extras;
    }

    public static int countUnreadForTags(long myuid, String[] tags, boolean includePushCenter, boolean needCountLoadingMsg) {
        if (tags == null || tags.length == 0) {
            return -1;
        }
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return -1;
        }
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            DebugLog.e(e);
            return -1;
        }
        if (db == null) {
            return -1;
        }
        int count = 0;
        for (String tag : tags) {
            if (!includePushCenter) {
                List<String> tagList = getTagsByPrefix(myuid, tag);
                if (tagList != null) {
                    for (String tmpTag : tagList) {
                        count += countUnreadMsgs(db, myuid, tmpTag, needCountLoadingMsg);
                    }
                }
            } else {
                count += countUnreadMsgs(db, myuid, tag, needCountLoadingMsg);
            }
        }
        return count;
    }

    public static List<FriendEntity> getChatFriends(long myUid) {
        if (myUid <= 0) {
            return null;
        }
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return null;
        }
        String[] columns = {"tag"};
        String[] selectionArgs = {String.valueOf(myUid), "chat:%"};
        String groupBy = "tag";
        String sortOrder = "msgid DESC";
        List<FriendEntity> friends = null;
        Cursor cursor = db.query("msg", columns, "myuid = ? AND tag LIKE ?", selectionArgs, groupBy, null, sortOrder);
        if (cursor != null) {
            try {
                friends = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                    FriendEntity friend = FriendTable.queryFriend(String.valueOf(MsgChatDependInfo.parseChatId(tag)), 0);
                    friends.add(friend);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return friends;
    }

    public static List<String> getTagsByPrefix(long myuid, String tagPrex) {
        if (TextUtils.isEmpty(tagPrex)) {
            return null;
        }
        String tagPrex2 = tagPrex.trim();
        if (!tagPrex2.endsWith(":")) {
            tagPrex2 = tagPrex2 + ":";
        }
        String tagPattern = tagPrex2 + "%";
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return null;
        }
        String[] selectionArgs = {String.valueOf(myuid), tagPattern};
        List<String> tagList = null;
        Cursor cursor = db.query("msg", new String[]{"tag"}, "myuid = ? AND tag LIKE ?", selectionArgs, "tag", null, null);
        if (cursor != null) {
            try {
                tagList = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    tagList.add(cursor.getString(cursor.getColumnIndexOrThrow("tag")));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return tagList;
    }

    private static Pair<String, List<String>> buildInClause(Set<Long> ids) {
        String[] selectionArgs = new String[ids.size()];
        int i = 0;
        Iterator<Long> it = ids.iterator();
        while (it.hasNext()) {
            Long id = it.next();
            selectionArgs[i] = String.valueOf(id);
            i++;
        }
        Pair<String, List<String>> pair = buildInClause(selectionArgs);
        return pair;
    }

    private static Pair<String, List<String>> buildInClause(String[] selectionArgs) {
        if (selectionArgs == null || selectionArgs.length == 0) {
            return null;
        }
        String inClause = "";
        List<String> selectionArgsList = new ArrayList<>();
        for (String item : selectionArgs) {
            if (inClause.length() != 0) {
                inClause = inClause + ",";
            }
            inClause = inClause + "?";
            selectionArgsList.add(item);
        }
        String msgSelection2 = " in ( " + inClause + " ) ";
        Pair<String, List<String>> pair = new Pair<>(msgSelection2, selectionArgsList);
        return pair;
    }

    public static boolean hasExtra(long myuid, String tag) {
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        Cursor cursor = db.query("msg_extra", null, "myuid = ? AND tag = ? ", new String[]{String.valueOf(myuid), tag}, null, null, null);
        MsgExtra extra = readExtra(cursor);
        return extra != null;
    }

    public static int countUnreadMsgs(SQLiteDatabase db, long uid, String tag, boolean needCountLoadingMsg) {
        boolean ret = true;
        int count = 0;
        Cursor cursor = db.query("msg_extra", null, "myuid = ? AND tag = ? ", new String[]{String.valueOf(uid), tag}, null, null, null);
        MsgExtra extra = readExtra(cursor);
        if (MsgTypes.isSystemSender(tag) && uid != 0) {
            Cursor cursor2 = db.query("msg_extra", null, "myuid = ? AND tag = ? ", new String[]{String.valueOf(0), tag}, null, null, null);
            MsgExtra systemExtra = readExtra(cursor2);
            if (systemExtra != null && extra == null) {
                systemExtra.serMaxMsgId = 0L;
                systemExtra.serRdMsgId = 0L;
                systemExtra.serUnreadCount = 0;
                extra = systemExtra;
            } else if (systemExtra != null && extra != null && systemExtra.locRdMsgId > extra.locRdMsgId) {
                extra.locRdMsgId = systemExtra.locRdMsgId;
            }
        }
        if (extra != null) {
            if (extra.locRdMsgId > 0 && extra.locRdMsgId >= extra.serMaxMsgId) {
                count = countMsgs(db, uid, tag, extra.locRdMsgId, 0L, needCountLoadingMsg);
            } else if (extra.serUnreadCount >= 0) {
                count = extra.serUnreadCount + countMsgs(db, uid, tag, extra.serMaxMsgId, 0L, needCountLoadingMsg);
                if (extra.locRdMsgId > 0 && extra.serRdMsgId > 0 && extra.serRdMsgId < extra.locRdMsgId) {
                    count -= countMsgs(db, uid, tag, extra.serRdMsgId, extra.locRdMsgId, needCountLoadingMsg);
                }
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret ? count : countMsgs(db, uid, tag, 0L, 0L, needCountLoadingMsg);
    }

    public static List<Pair<MsgEntity, Integer>> getConversationList(long myUid, boolean needCheckDelete) {
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return null;
        }
        List<Pair<MsgEntity, Integer>> list = new ArrayList<>();
        String sql = "select * from msg a  inner join (";
        String sql2 = sql + " select _id, max(msgid) from ";
        String sql3 = (sql2 + "msg where ") + "(myuid = ? OR ((myuid IS NULL OR myuid <= 0 ) AND type = 1) ) ";
        String sql4 = sql3 + " AND tag <> 'mcomment2' ";
        String sql5 = (sql4 + " AND isdelete <> 1 AND type <> 4") + " group by tag";
        String sql6 = sql5 + ") b on a._id = b._id";
        String sql7 = sql6 + " order by addtime desc";
        Cursor cursor = db.rawQuery(sql7, new String[]{String.valueOf(myUid)});
        List<MsgEntity> msgs = readMsgs(cursor);
        if (msgs != null) {
            for (MsgEntity item : msgs) {
                long maxMsg = MsgStateCache.getCachedMsgId(item.tag, myUid);
                boolean lastDeleted = false;
                if (item.msgid > 0 && item.msgid <= maxMsg) {
                    lastDeleted = true;
                } else if (item.isDelete || (!item.canShowMsgCenter() && needCheckDelete)) {
                    List<MsgEntity> tmpMsgs = queryMsgs(item.tag, item.myuid, item.msgid, 1, true, true, true);
                    if (tmpMsgs == null || tmpMsgs.size() == 0) {
                        lastDeleted = true;
                    } else {
                        item = tmpMsgs.get(0);
                    }
                }
                if (!lastDeleted) {
                    int count = countUnreadMsgs(db, myUid, item.tag, true);
                    list.add(new Pair<>(item, Integer.valueOf(count)));
                }
            }
        }
        return list;
    }

    public static List<MsgExtra> getExtras(long myUid, String tag) {
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return null;
        }
        if (myUid != 0 && !StringUtils.isEmpty(tag)) {
            StringBuilder sql2 = new StringBuilder("SELECT * FROM ").append("msg_extra").append(" WHERE ").append("myuid").append(" = ? AND ").append("tag").append(" = ?").append(" ORDER BY ").append("ser_rd_msgid").append(" DESC");
            String[] selectionArgs = {String.valueOf(myUid), tag};
            return readExtras(db.rawQuery(sql2.toString(), selectionArgs));
        }
        return null;
    }

    private static int countMsgs(SQLiteDatabase db, long uid, String tag, long afterId, long beforeId, boolean containsLoadingMsg) {
        return countMsgsRange(db, uid, tag, afterId, beforeId, containsLoadingMsg, false);
    }

    private static int countMsgsRange(SQLiteDatabase db, long uid, String tag, long afterId, long beforeId, boolean containsLoadingMsg, boolean ofCustomerService) {
        List<String> selectionArgsList = new ArrayList<>();
        String countSQL = "COUNT(*) as COUNT";
        String msgSelection = "tag = ? ";
        selectionArgsList.add(tag);
        boolean systemMsg = MsgTypes.isSystemSender(tag);
        String msgSelection2 = msgSelection + " AND ";
        String msgSelection3 = msgSelection2 + "(myuid = ? ";
        selectionArgsList.add(String.valueOf(uid));
        if (systemMsg && uid > 0) {
            msgSelection3 = msgSelection3 + " OR (myuid <= 0 AND type = ? )";
            selectionArgsList.add(String.valueOf(1));
        }
        String msgSelection4 = msgSelection3 + " )";
        if (afterId < 0) {
            afterId = 0;
        }
        String msgSelection5 = msgSelection4 + " AND msgid > ? ";
        selectionArgsList.add(String.valueOf(afterId));
        if (beforeId > 0) {
            msgSelection5 = msgSelection5 + " AND msgid <= ? ";
            selectionArgsList.add(String.valueOf(beforeId));
        }
        String msgSelection6 = msgSelection5 + " AND isdelete <> 1";
        String msgSelection7 = msgSelection6 + " AND type <> 4";
        String msgSelection8 = msgSelection7 + " AND sendstate = 0";
        if (containsLoadingMsg) {
            msgSelection8 = ofCustomerService ? msgSelection8 + " AND showType & 4 = 1 AND type <> 6" : msgSelection8 + " AND showType & 4 = 0";
        }
        String[] projection = {countSQL};
        String[] selectionArgs = (String[]) selectionArgsList.toArray(new String[selectionArgsList.size()]);
        Cursor cursor = db.query("msg", projection, msgSelection8, selectionArgs, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndexOrThrow("COUNT"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    private static List<MsgExtra> readExtras(Cursor cursor) {
        List<MsgExtra> extras = null;
        if (cursor != null) {
            try {
                extras = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MsgExtra extra = new MsgExtra();
                    extra.myUid = cursor.getLong(cursor.getColumnIndexOrThrow("myuid"));
                    extra.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                    extra.serMaxMsgId = cursor.getLong(cursor.getColumnIndexOrThrow("ser_max_msgid"));
                    extra.serRdMsgId = cursor.getLong(cursor.getColumnIndexOrThrow("ser_rd_msgid"));
                    extra.serUnreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("ser_unread_count"));
                    extra.locRdMsgId = cursor.getLong(cursor.getColumnIndexOrThrow("loc_rd_msgid"));
                    extras.add(extra);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return extras;
    }

    private static MsgExtra readExtra(Cursor cursor) {
        MsgExtra extra = null;
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    extra = new MsgExtra();
                    extra.myUid = cursor.getLong(cursor.getColumnIndexOrThrow("myuid"));
                    extra.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                    extra.serMaxMsgId = cursor.getLong(cursor.getColumnIndexOrThrow("ser_max_msgid"));
                    extra.serRdMsgId = cursor.getLong(cursor.getColumnIndexOrThrow("ser_rd_msgid"));
                    extra.serUnreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("ser_unread_count"));
                    extra.locRdMsgId = cursor.getLong(cursor.getColumnIndexOrThrow("loc_rd_msgid"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return extra;
    }

    private static Pair<String, String[]> buildSelection(String tag, long myuidOrDelete, long leqMsgId) {
        String where = "";
        List<String> tmp = new ArrayList<>();
        if (leqMsgId >= 0) {
            where = "msgid = ? ";
            tmp.add(String.valueOf(leqMsgId));
        }
        if (!TextUtils.isEmpty(tag)) {
            if (!TextUtils.isEmpty(where)) {
                where = where + " and ";
            }
            where = where + "tag = ? ";
            tmp.add(tag);
        }
        if (myuidOrDelete >= 0) {
            if (!TextUtils.isEmpty(where)) {
                where = where + " and ";
            }
            if (myuidOrDelete > 0) {
                where = where + "(myuid = ? OR myuid IS NULL OR myuid <= 0) ";
            } else {
                where = where + "myuid = ?";
            }
            tmp.add(String.valueOf(myuidOrDelete));
        }
        String[] selectionArgs = (String[]) tmp.toArray(new String[tmp.size()]);
        Pair<String, String[]> pair = new Pair<>(where, selectionArgs);
        return pair;
    }

    private static List<MsgEntity> readMsgs(Cursor cursor) {
        List<MsgEntity> msgs = new ArrayList<>();
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MsgEntity newMsg = new MsgEntity();
                    newMsg.uid = cursor.getInt(cursor.getColumnIndexOrThrow("uid"));
                    newMsg.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                    newMsg.msgid = cursor.getLong(cursor.getColumnIndexOrThrow("msgid"));
                    newMsg.message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
                    newMsg.addtime = cursor.getLong(cursor.getColumnIndexOrThrow("addtime"));
                    newMsg.myuid = cursor.getLong(cursor.getColumnIndexOrThrow("myuid"));
                    int isLast = cursor.getInt(cursor.getColumnIndexOrThrow("islast"));
                    newMsg.isLast = isLast != 0;
                    newMsg.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    newMsg.sendState = cursor.getInt(cursor.getColumnIndexOrThrow("sendstate"));
                    newMsg.isDelete = cursor.getInt(cursor.getColumnIndexOrThrow("isdelete")) != 0;
                    newMsg.isMsgDone = cursor.getInt(cursor.getColumnIndexOrThrow("isMsgDone")) != 0;
                    newMsg.showType = cursor.getInt(cursor.getColumnIndexOrThrow("showType"));
                    newMsg.msgtype = cursor.getInt(cursor.getColumnIndexOrThrow("msgtype"));
                    // older rows keep the message type only inside the JSON body
                    if (newMsg.msgtype == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(newMsg.message);
                            newMsg.msgtype = jsonObject.optInt("msgtype", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    msgs.add(newMsg);
                    cursor.moveToNext();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return msgs;
    }

    private static List<MsgExtra.Range> readConPairs(Cursor cursor) {
        List<MsgExtra.Range> ranges = new ArrayList<>();
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int fid = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    long oldid = cursor.getLong(cursor.getColumnIndexOrThrow("oldid"));
                    long newid = cursor.getLong(cursor.getColumnIndexOrThrow("newid"));
                    MsgExtra.Range range = new MsgExtra.Range(oldid, newid);
                    range.id = fid;
                    ranges.add(range);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return ranges;
    }

    public static void clearInvalidCon() {
        String where = "myuid= '0' ";
        int count = KGCommonApplication.getContext().getContentResolver().delete(MsgConTable.emptyPathUri, where, null);
        if (DebugLog.enabled) {
            DebugLog.d("clearCache", "受影响的行" + count);
        }
    }

    public static void clearInvalidMsgs() {
        String where = "myuid='0'";
        int count = KGCommonApplication.getContext().getContentResolver().delete(MsgTable.emptyPathUri, where, null);
        if (DebugLog.enabled) {
            DebugLog.d("clearCache", "受影响的行" + count);
        }
    }

    public static ArrayList<MsgSyncInfo> getMsgGroups(long myuid, long lastId, int needNum) {
        SQLiteOpenHelper helper = getHelper();
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return null;
        }
        String[] args = {String.valueOf(myuid), String.valueOf(lastId)};
        ArrayList<MsgSyncInfo> msgSyncInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select msg_con.*, count(*) as count from msg_con join msg msgcount on msgcount.myuid = msg_con.myuid and msg_con.tag = msgcount.tag where msg_con.myuid = ? and msgcount.addtime >= ? and (msgcount.type < 1 or msgcount.type > 4) and msg_con.newid <> msg_con.oldid and msgcount.msgid <= msg_con.newid and msgcount.msgid >= msg_con.oldid group by msg_con._id order by newid desc", args);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                    if (count > 1) {
                        MsgSyncInfo msgSyncInfo = new MsgSyncInfo();
                        msgSyncInfo.total = String.valueOf(count);
                        msgSyncInfo.minMsgId = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("oldid")));
                        msgSyncInfo.maxMsgId = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("newid")));
                        msgSyncInfo.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                        msgSyncInfos.add(msgSyncInfo);
                    }
                    if (msgSyncInfos.size() >= needNum) {
                        break;
                    }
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
        int size = msgSyncInfos.size();
        if (size > 0) {
            ArrayList<MsgSyncInfo> needRemoveMsgGroups = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                MsgSyncInfo group = msgSyncInfos.get(i);
                if (!fillGroupRange(group, db, myuid)) {
                    needRemoveMsgGroups.add(group);
                }
                if (DebugLog.enabled) {
                    DebugLog.w("xinshenMSG", "tag : " + group.tag + ", min : " + group.minMsgId + ", max : " + group.maxMsgId + ", total : " + group.total);
                }
            }
            if (needRemoveMsgGroups.size() > 0) {
                msgSyncInfos.removeAll(needRemoveMsgGroups);
            }
        }
        return msgSyncInfos;
    }

    // Sets the group's min id to the id of the oldest of its last "total" messages.
    private static boolean fillGroupRange(MsgSyncInfo msgSyncInfo, SQLiteDatabase db, long loginUid) {
        if (msgSyncInfo == null || db == null || loginUid == 0) {
            return false;
        }
        boolean hadFill = false;
        int offset = Integer.parseInt(msgSyncInfo.total);
        String maxMsgId = msgSyncInfo.maxMsgId;
        String tag = msgSyncInfo.tag;
        String sql = "select msgid from msg where msg.myuid = ? and msg.tag = ? and msg.msgid <= ? and (msg.type < 1 or msg.type > 4) order by msgid desc limit 1 offset " + (offset - 1);
        String[] selectionArgs = {String.valueOf(loginUid), tag, maxMsgId};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                msgSyncInfo.minMsgId = String.valueOf(cursor.getLong(0));
                hadFill = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hadFill;
    }

    public static void restoreBackup() {
        try {
            List<MsgEntity> msgs = readMsgs(ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MsgTable.altUri, null, null, null, null));
            if (msgs != null && msgs.size() > 0) {
                int len = msgs.size();
                ContentValues[] valuesArray = new ContentValues[len];
                for (int i = 0; i < len; i++) {
                    valuesArray[i] = toContentValues(msgs.get(i));
                }
                KGCommonApplication.getContext().getContentResolver().bulkInsert(MsgTable.emptyPathUri, valuesArray);
            }
            List<MsgExtra> extras = readExtras(ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MsgExtraTable.altUri, null, null, null, null));
            if (extras != null && extras.size() > 0) {
                int len2 = extras.size();
                ContentValues[] valuesArray2 = new ContentValues[len2];
                for (int i2 = 0; i2 < len2; i2++) {
                    valuesArray2[i2] = extraValues(extras.get(i2));
                }
                KGCommonApplication.getContext().getContentResolver().bulkInsert(MsgExtraTable.emptyPathUri, valuesArray2);
            }
            Cursor cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MsgConTable.altUri, null, null, null, null);
            KGCommonApplication.getContext().getContentResolver().bulkInsert(MsgConTable.emptyPathUri, toConValues(cursor));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private static ContentValues[] toConValues(Cursor cursor) {
        List<ContentValues> list = new ArrayList<>();
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ContentValues values = new ContentValues();
                    cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    long myuid = cursor.getLong(cursor.getColumnIndexOrThrow("myuid"));
                    String tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                    long oldId = cursor.getLong(cursor.getColumnIndexOrThrow("oldid"));
                    long newId = cursor.getLong(cursor.getColumnIndexOrThrow("newid"));
                    values.put("myuid", Long.valueOf(myuid));
                    values.put("tag", tag);
                    values.put("oldid", Long.valueOf(oldId));
                    values.put("newid", Long.valueOf(newId));
                    list.add(values);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return (ContentValues[]) list.toArray(new ContentValues[list.size()]);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
