/*
 * Creates a MediaStore entry for a path and streams bytes into it through the content resolver.
 * create maps a numeric type to a collection and MIME type, inserts a row built from the path's
 * folder and file name, and opens an output stream on it before building the object, so a non-null
 * instance starts with an open stream. Callers then call writeBytes and close, or deleteItem to
 * drop the entry; finalize also closes the stream.
 */
package com.zaltatro.common.filemanager.downloadengine.b;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class MediaStoreWriter {
	private Uri collectionUri = null;
    /**
     * Row returned by insert; deleteItem sets it to null, so a second deleteItem does nothing.
     */
    private Uri itemUri = null;
	private String path = null;
    /**
     * Null after close, which makes writeBytes return false without writing.
     */
    private OutputStream stream = null;

    private MediaStoreWriter() {
    }

    @Override
    protected void finalize() throws Throwable {
        if (DebugLog.isDebug) {
            DebugLog.d("", "Release MediaStoreFile for " + path);
        }

        close();

        super.finalize();
    }

    public static MediaStoreWriter create(int type, String path) {
        if (DebugLog.isDebug) {
            DebugLog.d("", "new MediaStoreAccess type: " + type + ", path: " + path);
        }
        // An empty or null path returns null before the resolver is touched.
        if (TextUtils.isEmpty(path)) return null;

        String mimeType = "";
        Uri collectionUri = null;
        // Types 1 to 3 choose audio, video or image with a fixed MIME type. Type 4 uses Downloads
        // only from Android Q, so below Q create returns null. Type 5 uses the files table. Types
        // 4 and 5 keep an empty MIME type, and any other type returns null.
        if (type == 1) {
            collectionUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            mimeType = "audio/mpeg";
        } else if (type == 2) {
            collectionUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            mimeType = "video/mpeg";
        } else if (type == 3) {
            collectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI ;
            mimeType = "image/jpeg";
        } else if (type == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                collectionUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            }
        } else if (type == 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                collectionUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                collectionUri = MediaStore.Files.getContentUri("external");
            }
        }

        MediaStoreWriter access = null;
        if (collectionUri != null) {
            String relativePath = "";
            String displayName = "";
            try {
                // Splits at the last separator: "Music/song.mp3" gives relative path "Music" and
                // name "song.mp3". With no separator the index is -1, substring throws, and both
                // stay empty.
                int index = path.lastIndexOf(File.separator);
                relativePath = path.substring(0,  index);
                displayName = path.substring(index + 1);

            } catch (Exception e) {
                e.printStackTrace();
            }

            ContentValues values = new ContentValues();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
            }
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.TITLE, displayName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            }

            // A null insert result, or a FileNotFoundException from openOutputStream, leaves
            // access null, so create returns null.
            Uri itemUri = getContentResolver().insert(collectionUri, values);
            if (itemUri != null) {
                try {
                    OutputStream stream = getContentResolver().openOutputStream(itemUri);

                    access = new MediaStoreWriter();
                    access.collectionUri = collectionUri;
                    access.itemUri = itemUri;
                    access.path = path;
                    access.stream = stream;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return access;
    }

    private static ContentResolver getContentResolver() {
    	return KGCommonApplication.getContext().getContentResolver();
    }

    public void deleteItem() {
        close();

        if (itemUri != null) {
            // The delete(Uri, Bundle) overload exists only from Android R; on older versions no
            // row is deleted but itemUri is still cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getContentResolver().delete(itemUri, null);
            }

            itemUri = null;
        }
    }

    /**
     * Returns false when the stream is closed or the write throws; the exception is logged, not
     * rethrown.
     */
    public boolean writeBytes(byte[] bytes) {
        if (stream != null) {
            try {
                stream.write(bytes);
                return true;
            } catch (IOException e) {
                DebugLog.printException(e);
            }
        }

        return false;
    }

    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                DebugLog.printException(e);
            }
            // Set to null even when close throws, so repeated calls from deleteItem and finalize
            // are harmless.
            stream = null;
        }
    }
}
