package com.zaltatro.framework.database.utils;

import android.database.Cursor;

/**
 * Reads of columns that older tables may lack: a column the cursor does not hold reads as 0.
 */
public class CursorUtil {

    public static long readLongOrZero(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    /** The song's mix id (column mix_id). */
    public static long getMixId(Cursor cursor) {
        return readLongOrZero(cursor, "mix_id");
    }

    /**
     * The song columns a record row keeps beyond the ones read one by one: "mix_id" and
     * "mv_match_time" (0 where the table lacks them).
     */
    public static android.os.Bundle readExtras(Cursor cursor) {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putLong("mix_id", getMixId(cursor));
        extras.putLong("mv_match_time", readLongOrZero(cursor, "mv_match_time"));
        return extras;
    }

    /** When the song was added to its playlist (column addtime). */
    public static long readTimestamp(Cursor cursor) {
        return readLongOrZero(cursor, "addtime");
    }
}
