/*
 * Keeps one string per key on disk, in a file named key plus "." plus appVersion inside the given
 * directory; for key "feed" and version 3 the file is "feed.3". get and put both hold one lock
 * object per instance, so calls on the same instance never overlap, but separate instances over
 * the same directory do not coordinate. Changing appVersion makes older files unreachable by name
 * without deleting them.
 */
package com.zaltatro.fanxing.pro.http;

import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.fanxing.util2.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskCache {

    private File directory;
    private int appVersion;
    private int valueCount;
    private final Object lock = new Object();

    /**
     * Creates the directory first and ignores whether that succeeded; put creates it again if it
     * is still missing.
     */
    public static DiskCache open(File dir, int appVersion, int valueCount) {
        dir.mkdirs();
        return new DiskCache(dir, appVersion, valueCount);
    }

    private DiskCache(File dir, int appVersion, int valueCount) {
        directory = dir;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
    }

    private File fileFor(String key) {
        return new FileHelper2(directory, key + "." + appVersion);
    }

    /**
     * Returns null when the file is missing, cannot be opened or reading it runs out of memory;
     * otherwise it returns the text plus the file's modification time.
     */
    public CacheEntry get(String key) {
        synchronized(lock) {
            File file = fileFor(key);
            if (!file.exists())
                return null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                String content = StreamUtils.readToString(fis);
                CacheEntry entry = new CacheEntry();
                entry.data = content;
                entry.lastModified = file.lastModified();
                return entry;
            } catch(FileNotFoundException e) {
                e.printStackTrace();
            } catch(OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(fis);
            }
            return null;
        }
    }

    public void put(String key, String value) {
        synchronized(lock) {
            File file = fileFor(key);
            if(file.exists()){
                // The old file is deleted before writing. A failed write can therefore leave a
                // missing entry.
                FileUtils.deleteFile(file);
            }else {
                // Parent creation is only needed when no file existed, since an existing file
                // implies its directory exists.
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // Uses the platform default charset. Write errors are printed and the partial file removed.
                fos.write(value.getBytes());
                fos.flush();
            } catch(IOException e) {
                e.printStackTrace();
                StreamUtils.closeQuietly(fos);
                file.delete();
            } finally {
                StreamUtils.closeQuietly(fos);
            }
        }
    }

    public static class CacheEntry {
        public String data;
        public long lastModified;
    }
}
