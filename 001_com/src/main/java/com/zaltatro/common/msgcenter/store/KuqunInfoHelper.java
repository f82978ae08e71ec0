/*
 * Reads and writes group info rows (groupid, name, url) through the content resolver at
 * KuqunInfoTable.infoUri. getKuqunInfo wraps a single id in a set and passes it to
 * queryByGroupIds. That method builds a parameterized IN clause, runs the query and hands the
 * cursor to readCursor, which maps each row to a GroupInfoItem and closes the cursor. insertAll
 * converts items with toContentValues and writes them in one bulkInsert.
 */
package com.zaltatro.common.msgcenter.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.entity.GroupInfoItem;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KuqunInfoHelper {
    /**
     * Non-positive ids return null without querying. Otherwise the result is the first row the
     * query returns, or null when no row matches.
     */
    public static GroupInfoItem getKuqunInfo(int groupId) {
        if (groupId <= 0) {
            return null;
        }
        Set<Integer> groupIds = new HashSet<Integer>();
        groupIds.add(groupId);
        List<GroupInfoItem> items = queryByGroupIds(groupIds);
        if (items != null && items.size() > 0)
            return items.get(0);
        return null;
    }
    
    public static List<GroupInfoItem> queryByGroupIds(Set<Integer> groupIds) {
        if (groupIds == null || groupIds.size() == 0) {
            return null;
        }
        Pair<String, List<String>> p = buildInClause(groupIds);
        String clause = p.first;
        List<String> args = p.second;
        // For ids {5, 9} this becomes "groupid in (?,?)" with args ["5","9"]. The set's iteration
        // order decides the argument order, which does not change which rows match.
        String selection = "groupid in (" + clause + ")";
        String[] selectionArgs = args.toArray(new String[args.size()]);
        try {
            return readCursor(ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
                    KuqunInfoTable.infoUri, null, selection, selectionArgs,
                    null));
        } catch (Throwable t) {
            // rethrow throws the original throwable unchanged, so checked exceptions from the
            // query reach the caller without being wrapped or declared.
            throw rethrow(t);
        }
    }

    /**
     * Returns null only for a null cursor. A mapping error is printed and the rows read so far are
     * returned, and the cursor is closed in every case.
     */
    private static List<GroupInfoItem> readCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<GroupInfoItem> list = new ArrayList<GroupInfoItem>();
        try {
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GroupInfoItem item = new GroupInfoItem();
                item.groupId = cursor.getInt(cursor
                        .getColumnIndexOrThrow("groupid"));
                item.name = cursor.getString(cursor
                        .getColumnIndexOrThrow("name"));
                item.url = cursor.getString(cursor
                        .getColumnIndexOrThrow("url"));
                list.add(item);

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return list;
    }

    // Builds "?,?,..." placeholders with one argument per id
    private static Pair<String, List<String>> buildInClause(Set<Integer> ids) {
        String clause = "";
        List<String> args = new ArrayList<String>();
        for (Integer id : ids) {
            if (clause.length() != 0) {
                clause += ",";
            }
            clause += "?";
            args.add(String.valueOf(id));
        }
        return new Pair<String, List<String>>(clause, args);
    }

    public static void insertAll(List<GroupInfoItem> items) {
        if (items == null || items.size() == 0)
            return;
        List<ContentValues> resetList = new ArrayList<ContentValues>();
        for (GroupInfoItem item : items) {
            ContentValues cv = toContentValues(item);
            if (cv != null) {
                resetList.add(cv);
            }
        }

        // Null items are dropped by toContentValues. If every item is null, bulkInsert still runs
        // with an empty array.
        KGCommonApplication.getContext().getContentResolver()
                .bulkInsert(KuqunInfoTable.infoUri, resetList.toArray(new ContentValues[resetList.size()]));
    }
    
    private static ContentValues toContentValues(GroupInfoItem item){
        if (item == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put("groupid", item.groupId);
        cv.put("name", item.name);
        cv.put("url", item.url);
        return cv;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
