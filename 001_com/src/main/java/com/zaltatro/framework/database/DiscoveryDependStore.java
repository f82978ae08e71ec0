/*
 * Keeps subscription dependency rows in the subscribe table through the app's content resolver,
 * keyed by the triple of depend id, depend type and extend id. Reads go through queryDepend, which
 * builds a SubscribeDepend from the first matching row. insertDepend and deleteDepend each call it
 * first, so an insert happens only when no row exists for the triple and a delete only when one
 * does.
 */
package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.SubscribeDepend;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;

public class DiscoveryDependStore {
    public static ArrayList<SubscribeDepend> cachedDepends = new ArrayList<>(0);

    /**
     * Returns null when no row matches or when the query throws. Rows come back ordered by
     * add_date, ascending by default, so when several rows share the triple the earliest added one
     * is returned.
     */
    public static SubscribeDepend queryDepend(int dependId, int extendId, int dependType) {
        // The argument order follows the placeholders in the selection (depend_id, depend_type,
        // depend_extend_id), not the parameter order, so extendId goes last; queryDepend(7, 2, 1)
        // sends {"7", "1", "2"}.
        String[] selectionArgs = {String.valueOf(dependId), String.valueOf(dependType), String.valueOf(extendId)};
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ProviderContract.Subscribe.tableUri, null, "depend_id= ? AND depend_type= ? AND depend_extend_id= ? ", selectionArgs, "add_date");
        } catch (Exception ignored) {
            // a failed query is treated as no match
        }
        try {
            // On a fresh cursor moveToNext moves to the first row, so this one call both tests for
            // an empty result and positions the cursor; the finally block still closes the cursor
            // on this early return.
            if (cursor == null || !cursor.moveToNext()) {
                return null;
            }
            SubscribeDepend depend = new SubscribeDepend();
            // getColumnIndexOrThrow throws if a column is absent; the null projection in the query
            // asks for every column.
            depend.setDependId(cursor.getInt(cursor.getColumnIndexOrThrow("depend_id")));
            depend.setDependType(cursor.getInt(cursor.getColumnIndexOrThrow("depend_type")));
            depend.setDependExtendId(cursor.getInt(cursor.getColumnIndexOrThrow("depend_extend_id")));
            depend.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            depend.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("list_image_url")));
            depend.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("detail_image_url")));
            return depend;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Uri insertDepend(int dependId, int extendId, int dependType, String title, String listImageUrl, String detailImageUrl) {
        // Both image URLs must be non-empty, and TextUtils.isEmpty treats null as empty; the title
        // is not checked. Returns the new row's Uri from the resolver, or null when the insert is
        // skipped.
        if (queryDepend(dependId, extendId, dependType) == null && !TextUtils.isEmpty(listImageUrl) && !TextUtils.isEmpty(detailImageUrl)) {
            ContentValues contentValues = new ContentValues(4);
            contentValues.put("depend_id", Integer.valueOf(dependId));
            contentValues.put("depend_type", Integer.valueOf(dependType));
            contentValues.put("depend_extend_id", Integer.valueOf(extendId));
            contentValues.put("title", title);
            contentValues.put("list_image_url", listImageUrl);
            contentValues.put("detail_image_url", detailImageUrl);
            return KGCommonApplication.getContext().getContentResolver().insert(ProviderContract.Subscribe.tableUri, contentValues);
        }
        return null;
    }

    public static int deleteDepend(int dependId, int extendId, int dependType) {
        // The existence check makes the method return 0 without a delete call when nothing
        // matches; otherwise it returns the resolver's count of deleted rows.
        if (queryDepend(dependId, extendId, dependType) != null) {
            String[] selectionArgs = {String.valueOf(dependId), String.valueOf(dependType), String.valueOf(extendId)};
            return KGCommonApplication.getContext().getContentResolver().delete(ProviderContract.Subscribe.tableUri, "depend_id= ? AND depend_type= ? AND depend_extend_id= ? ", selectionArgs);
        }
        return 0;
    }
}
