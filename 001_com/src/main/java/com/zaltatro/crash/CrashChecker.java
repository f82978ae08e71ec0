package com.zaltatro.crash;

import android.content.Context;
import android.database.Cursor;

import com.zaltatro.crash.zip.CrashLogger;
import com.zaltatro.framework.database.contract.ProviderContract;

/**
 * Tells whether the crash log table holds records still to send.
 */
public final class CrashChecker {

    private CrashChecker() {
    }

    /**
     * @param includeSent   count records that were already sent too
     * @param pendingOnly   count only records that wait for the background process to flush them
     */
    public static boolean isPending(Context context, boolean includeSent, boolean pendingOnly) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProviderContract.CrashLog.tableUri,
                    new String[]{"_id"}, selection(includeSent, pendingOnly), null, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            CrashLogger.error("vz-CrashChecker", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The where clause for the records that isPending counts; null selects every record. */
    static String selection(boolean includeSent, boolean pendingOnly) {
        String where = includeSent ? null : "(_status_send & " + CrashRecord.STATUS_SENT + ") = 0";
        if (pendingOnly) {
            String pending = "(_status_send & " + CrashRecord.STATUS_PENDING + ") != 0";
            where = where == null ? pending : where + " AND " + pending;
        }
        return where;
    }
}
