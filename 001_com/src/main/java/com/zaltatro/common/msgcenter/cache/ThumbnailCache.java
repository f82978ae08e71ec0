package com.zaltatro.common.msgcenter.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;

/**
 * The thumbnails of chat messages (such as the map snapshot of a shared location) that lie in
 * local files, decoded once and kept in memory by path, up to an eighth of the heap.
 */
public final class ThumbnailCache {

    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private ThumbnailCache() {
    }

    /**
     * The thumbnail in the file at path; null for an empty path, a missing file or one that does
     * not decode (the caller then loads the picture from the network).
     */
    public static Bitmap getBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = CACHE.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        if (!new File(path).isFile()) {
            return null;
        }
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap != null) {
            CACHE.put(path, bitmap);
        }
        return bitmap;
    }
}
