package com.zaltatro.common.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.contract.ProviderContract;

/**
 * The crash that a feedback sent from the crash screen is about: the newest record of the crash
 * log table, which the crash reporter fills.
 */
public class CrashInfoUtils {

    /**
     * The newest crash record as its time, crash key and exception text, one per line (empty parts
     * left out); "" when the table holds none or cannot be read.
     */
    public static String getCrashInfo() {
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(
                    ProviderContract.CrashLog.tableUri,
                    new String[]{"_crash_time", "_class_name", "_exception_info"},
                    null, null, "_id DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return "";
            }
            StringBuilder info = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                String part = cursor.getString(i);
                if (!TextUtils.isEmpty(part)) {
                    if (info.length() > 0) {
                        info.append('\n');
                    }
                    info.append(part);
                }
            }
            return info.toString();
        } catch (Exception e) {
            DebugLog.printException(e);
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
