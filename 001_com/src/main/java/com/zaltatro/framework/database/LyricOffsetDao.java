package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.contract.ProviderContract;

/**
 * The time offsets of lyric files in kugou_lyr_offsets, one row per lyric path.
 */
public class LyricOffsetDao {

    /** Stores the offset (ms) of the lyric file at path, replacing the one it had. */
    public static void saveOffset(String path, long offset) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("offset", offset);
        values.put("modified_date", System.currentTimeMillis());
        try {
            if (resolver.update(ProviderContract.LyrOffsets.tableUri, values, "path = ?", new String[]{path}) <= 0) {
                values.put("path", path);
                resolver.insert(ProviderContract.LyrOffsets.tableUri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
