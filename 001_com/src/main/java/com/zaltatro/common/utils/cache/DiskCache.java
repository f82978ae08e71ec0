package com.zaltatro.common.utils.cache;

import com.zaltatro.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A string cache on disk, one file per key under a directory, bounded in total size: a put that
 * goes over maxSize deletes the least recently written entries. The app version is part of each
 * file name, so entries of another version are not read.
 */
public class DiskCache {
    private final File directory;
    private final int appVersion;
    private final long maxSize;

    private DiskCache(File directory, int appVersion, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.maxSize = maxSize;
    }

    public static DiskCache open(File directory, int appVersion, long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create cache directory " + directory);
        }
        return new DiskCache(directory, appVersion, maxSize);
    }

    private File fileFor(String key) {
        return new File(directory, key + "." + appVersion);
    }

    /** The entry stored under key, or null when there is none. */
    public synchronized Entry get(String key) throws IOException {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        return new Entry(FileUtils.readFileText(file.getAbsolutePath()));
    }

    public synchronized void put(String key, String value) throws IOException {
        if (!FileUtils.writeText(fileFor(key).getAbsolutePath(), value == null ? "" : value)) {
            throw new IOException("cannot write cache entry " + key);
        }
        trimToSize();
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length - 1 && size > maxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    /** No file stays open between calls; closing trims the directory to maxSize once more. */
    public synchronized void close() {
        trimToSize();
    }

    public static class Entry {
        private final String value;

        Entry(String value) {
            this.value = value;
        }

        public String getString() {
            return value;
        }
    }
}
