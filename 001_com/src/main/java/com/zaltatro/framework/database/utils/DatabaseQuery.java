package com.zaltatro.framework.database.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zaltatro.android.common.entity.TagGroup;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.LocalMusicDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries through the content resolver, and the folders that hold music: those of the system's
 * media library and those of the app's local songs.
 */
public class DatabaseQuery {

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /** The folders of the media library's audio files, each with the ids of its files. */
    public static List<TagGroup> queryMediaFolders(Context context) {
        Map<String, ArrayList<Integer>> folders = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                String parent = path == null ? null : new File(path).getParent();
                if (parent != null) {
                    addToFolder(folders, parent, cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return toGroups(folders);
    }

    /** The folders of the app's local songs, each with the positions of its songs. */
    public static ArrayList<TagGroup> getScannedFolders(Context context) {
        Map<String, ArrayList<Integer>> folders = new LinkedHashMap<>();
        ArrayList<String> paths = LocalMusicDao.getAllFilePaths();
        for (int i = 0; i < paths.size(); i++) {
            String parent = new File(paths.get(i)).getParent();
            if (parent != null) {
                addToFolder(folders, parent, i);
            }
        }
        return toGroups(folders);
    }

    /**
     * The media library ids of the file at path, or of the copy added for it before (same name and size). A file
     * the library does not hold yet is added to it as the platform takes it; {0} when it can't be.
     */
    public static long[] queryIdsByPath(Context context, String path) {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor cursor = null;
        File file = new File(path);
        try {
            cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ? OR ("
                            + MediaStore.Audio.Media.DISPLAY_NAME + " = ? AND " + MediaStore.Audio.Media.SIZE + " = ?)",
                    new String[]{path, file.getName(), String.valueOf(file.length())}, null);
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (ids.isEmpty()) {
            return new long[]{file.isFile() ? addToLibrary(context, file) : 0};
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * Adds the file to the media library: an entry with its display name, type (from its extension) and size,
     * then its bytes written through the entry's URI. The new id, or 0 when the library refuses it.
     */
    private static long addToLibrary(Context context, File file) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Audio.Media.MIME_TYPE, FileUtils.getMimeType(file.getPath()));
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return 0;
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return ContentUris.parseId(uri);
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return 0;
        }
    }

    private static void addToFolder(Map<String, ArrayList<Integer>> folders, String folder, int item) {
        ArrayList<Integer> items = folders.get(folder);
        if (items == null) {
            items = new ArrayList<>();
            folders.put(folder, items);
        }
        items.add(item);
    }

    private static ArrayList<TagGroup> toGroups(Map<String, ArrayList<Integer>> folders) {
        ArrayList<TagGroup> groups = new ArrayList<>(folders.size());
        for (Map.Entry<String, ArrayList<Integer>> entry : folders.entrySet()) {
            groups.add(new TagGroup(entry.getKey(), entry.getValue()));
        }
        return groups;
    }
}
