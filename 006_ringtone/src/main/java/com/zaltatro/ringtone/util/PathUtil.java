package com.zaltatro.ringtone.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The folder the ringtone pages work in, and the sounds the system uses now (call 1,
 * notification 2, alarm 4, as RingtoneManager types them) as the module's Ringtone entries.
 */
public final class PathUtil {
    private static String path;

    private PathUtil() {
    }

    /** Remembers the folder that getPath answers; an empty one leaves the module's own folder. */
    public static void setup(Context context, String defaultPath) {
        path = defaultPath;
    }

    public static String getPath(Context context) {
        return TextUtils.isEmpty(path) ? CommonConstants.RINGTONE_DIR : path;
    }

    /**
     * The system's current sound of this type, with its media id, title and file, flagged for
     * the slot it fills; null when none is set or the media store does not know it.
     */
    public static Ringtone getRingtone(int type, Context context) {
        Uri uri = DisplayUtils.getRingtoneUri(context, type);
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Ringtone ringtone = new Ringtone();
            ringtone.setId(String.valueOf(cursor.getLong(0)));
            ringtone.setName(cursor.getString(1));
            ringtone.setFilePath(cursor.getString(2));
            ringtone.setUri(uri.toString());
            ringtone.setType(type);
            ringtone.setCall(type == 1);
            ringtone.setNotification(type == 2);
            ringtone.setAlarm(type == 4);
            return ringtone;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
