/*
 * Stores images as files in a DiskLruCache that holds one value per entry, keyed by an MD5 hash of
 * the image URI. The constructor validates the limits and opens the cache, and retries once in a
 * fallback directory if the primary directory fails. Streams and bitmaps are written through a
 * buffered stream into the editor's file, then committed on success or aborted otherwise. A miss,
 * or a read error, comes back from getFile as null.
 */
package com.zaltatro.android.app.uiloader.cache;

import android.graphics.Bitmap;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.zaltatro.android.app.uiloader.utils.IoUtils;
import com.zaltatro.android.app.uiloader.utils.UiLoaderLog;
import com.zaltatro.common.utils.Md5Helper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 基于DiskLruCache的文件缓存，打开失败时尝试备用目录
 */
public class DiskCache implements FileCache {

    protected DiskLruCache diskLruCache;
    /**
     * The same size is used for the BufferedOutputStream and for the copy chunk passed to
     * IoUtils.copyStream.
     */
    protected int bufferSize = 32 * 1024;
    protected Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    /**
     * PNG is lossless and ignores the quality argument, so this matters only if compressFormat is
     * changed.
     */
    protected int quality = 100;

    /**
     * Default {@linkplain Bitmap.CompressFormat compress format} for caching bitmaps
     */
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    private File fallbackDir;

    public DiskCache(File cacheDir, File fallbackDir, long cacheMaxSize,
            int cacheMaxFileCount) throws IOException {
        if (cacheDir == null) {
            throw new IllegalArgumentException(
                    "cacheDir argument must be not null");
        }
        if (cacheMaxSize < 0) {
            throw new IllegalArgumentException(
                    "cacheMaxSize argument must be positive number");
        }
        if (cacheMaxFileCount < 0) {
            throw new IllegalArgumentException(
                    "cacheMaxFileCount argument must be positive number");
        }
        // Zero means no size limit and is turned into Long.MAX_VALUE.
        if (cacheMaxSize == 0) {
            cacheMaxSize = Long.MAX_VALUE;
        }
        this.fallbackDir = fallbackDir;
        openCache(cacheDir, fallbackDir, cacheMaxSize);
    }

    private void openCache(File cacheDir, File fallbackDir, long cacheMaxSize)
            throws IOException {
        try {
            // The version and the value count are both 1, so each entry holds exactly one file, at
            // index 0.
            diskLruCache = DiskLruCache.open(cacheDir, 1, 1,
                    cacheMaxSize);
        } catch (IOException e) {
            UiLoaderLog.logException((e));
            if (fallbackDir != null) {
                // The recursive call passes null as its fallback, so at most one retry happens; if
                // the fallback also fails, its own IOException propagates from here.
                openCache(fallbackDir, null, cacheMaxSize);
            }
            // Reached only when no fallback was given or the fallback opened; in the first case
            // the primary error is rethrown.
            if (diskLruCache == null) {
                throw e;
            }
        }
    }

    @Override
    public File getFile(String imageUri) {
        File file = null;

        try {
            // A null snapshot is a miss, and IOExceptions are logged and also reported as a miss.
            DiskLruCache.Value snapshot = diskLruCache
                    .get(hashKey(imageUri));
            if (snapshot != null) {
                file = snapshot.getFile(0);
            }

        } catch (IOException e) {
            UiLoaderLog.logException(e);
        }
        return file;
    }

    @Override
    public boolean putStream(String imageUri, InputStream imageStream,
            IoUtils.CopyProgressListener listener) throws IOException {
        // edit returns null while another edit of the same key is open, and that case is reported
        // as false.
        DiskLruCache.Editor editor = diskLruCache.edit(hashKey(imageUri));
        if (editor == null) {
            return false;
        }

        OutputStream os;
        try {
            os = new BufferedOutputStream(new FileOutputStream(
                    editor.getFile(0)), bufferSize);
        } catch (IOException e) {
            // Aborting releases the entry so that later edits of this key are not blocked.
            editor.abort();
            throw e;
        }
        boolean copied = false;
        try {
            // copyStream returns false when the listener stops the copy early, and an exception
            // leaves copied false; both cases reach abort in the finally.
            copied = IoUtils.copyStream(imageStream, os, listener, bufferSize);
        } finally {
            IoUtils.closeQuietly(os);
            // 写入成功则提交，否则放弃
            if (copied) {
                editor.commit();
            } else {
                editor.abort();
            }
        }
        return copied;
    }

    @Override
    public boolean putBitmap(String imageUri, Bitmap bitmap) throws IOException {
        DiskLruCache.Editor editor = diskLruCache.edit(hashKey(imageUri));
        if (editor == null) {
            return false;
        }
        OutputStream os;
        try {
            os = new BufferedOutputStream(new FileOutputStream(
                    editor.getFile(0)), bufferSize);
        } catch (IOException e) {
            editor.abort();
            throw e;
        }
        boolean savedSuccessfully = false;
        try {
            // compress returns false when encoding fails, and the entry is then aborted below.
            savedSuccessfully = bitmap.compress(compressFormat, quality, os);
        } finally {
            IoUtils.closeQuietly(os);
        }
        if (savedSuccessfully) {
            editor.commit();
        } else {
            editor.abort();
        }
        return savedSuccessfully;

    }

    /**
     * Every read and write goes through this hash, so the same URI always maps to the same entry.
     */
    private String hashKey(String key2) {
        String key = new Md5Helper().getMd5(key2);
        return key;
    }
}
