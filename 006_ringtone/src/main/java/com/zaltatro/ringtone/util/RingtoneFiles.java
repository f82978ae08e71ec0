package com.zaltatro.ringtone.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.framework.database.utils.DatabaseQuery;

import java.io.File;

/**
 * Ringtone files on disk: naming a downloaded file, and making a file the system call, notification
 * or alarm sound. Setting a sound needs the "modify system settings" permission; without it, or
 * when the file is missing, the setters return false.
 */
public final class RingtoneFiles {
    private RingtoneFiles() {
    }

    /**
     * File for the ringtone in dir, named after the ringtone (characters not allowed in file names
     * become "_"), with the extension of its URL when it has one and ".mp3" otherwise. The file is
     * not created on disk.
     */
    public static File createFile(File dir, Ringtone ringtone) {
        String base = ringtone == null ? null : ringtone.getName();
        if (TextUtils.isEmpty(base) && ringtone != null) {
            base = ringtone.getId();
        }
        if (TextUtils.isEmpty(base)) {
            base = "ringtone_" + System.currentTimeMillis();
        }
        base = base.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        return new File(dir, base + extensionOf(ringtone == null ? null : ringtone.getUrl()));
    }

    static String extensionOf(String url) {
        if (url != null) {
            String path = url;
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            int dot = path.lastIndexOf('.');
            int slash = path.lastIndexOf('/');
            if (dot > slash && path.length() - dot <= 5 && path.length() - dot > 1) {
                return path.substring(dot).toLowerCase();
            }
        }
        return ".mp3";
    }

    public static boolean setCallRingtone(Context context, Ringtone ringtone) {
        return apply(context, ringtone, RingtoneManager.TYPE_RINGTONE);
    }

    public static boolean setNotificationRingtone(Context context, Ringtone ringtone) {
        return apply(context, ringtone, RingtoneManager.TYPE_NOTIFICATION);
    }

    public static boolean setAlarmRingtone(Context context, Ringtone ringtone) {
        return apply(context, ringtone, RingtoneManager.TYPE_ALARM);
    }

    private static boolean apply(Context context, Ringtone ringtone, int type) {
        if (context == null || ringtone == null || TextUtils.isEmpty(ringtone.getFilePath())) {
            return false;
        }
        File file = new File(ringtone.getFilePath());
        if (!file.exists()) {
            return false;
        }
        try {
            Uri uri = mediaUri(context, file, type);
            if (uri == null) {
                return false;
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            return true;
        } catch (Exception e) {
            // SecurityException without the write-settings permission, or a media store failure.
            return false;
        }
    }

    /**
     * Media store entry of the file, added when missing (DatabaseQuery.queryIdsByPath), with the flag of the given
     * sound type switched on.
     */
    private static Uri mediaUri(Context context, File file, int type) {
        long id = DatabaseQuery.queryIdsByPath(context, file.getAbsolutePath())[0];
        if (id <= 0) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        ContentValues values = new ContentValues();
        if (type == RingtoneManager.TYPE_RINGTONE) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        } else {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }
        context.getContentResolver().update(uri, values, null, null);
        return uri;
    }
}
